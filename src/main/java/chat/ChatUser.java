/*
 * Holds one chat user's id, nickname and avatar as public fields, all set by the constructor.
 */
package chat;

/**
 * 聊天室中的用户
 */
public class ChatUser {
    public String userId;
    public String nickname;
    public String headPic;

    public ChatUser(String userId, String nickname, String headPic) {
        this.userId = userId;
        this.nickname = nickname;
        this.headPic = headPic;
    }
}
