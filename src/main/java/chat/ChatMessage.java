/*
 * Plain holder for one row of the message list. Only the sender name and content can be read back,
 * and MessageListAdapter shows those two; type, headPic and commentType are only ever set here.
 */
package chat;

/**
 * 消息列表中的一条消息。type: 0 聊天, 1 点赞通知, 2 退出通知
 */
public class ChatMessage {
    private String senderName;
    private String content;
    private int type;
    private String headPic;
    private int commentType;

    public String getSenderName() {
        return senderName;
    }

    public void setSenderName(String senderName) {
        this.senderName = senderName;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setHeadPic(String headPic) {
        this.headPic = headPic;
    }

    public void setCommentType(int commentType) {
        this.commentType = commentType;
    }
}
