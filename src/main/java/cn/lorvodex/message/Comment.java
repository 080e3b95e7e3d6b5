/*
 * Comment from the anchor side. Gson fills the fields in LiveRoom, and they are only read here
 * through getters.
 */
package cn.lorvodex.message;

/**
 * 主播端推送的评论，type 为 3 时 comment 是 "昵称：内容"
 */
public class Comment {
    private String avatar_url;
    private int type;
    private String comment;

    public String getAvatar_url() {
        return avatar_url;
    }

    public int getType() {
        return type;
    }

    public String getComment() {
        return comment;
    }
}
