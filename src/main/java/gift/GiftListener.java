/*
 * Callback carrying a gift sender's avatar, nickname and message text.
 */
package gift;

/**
 * 收到礼物
 */
public interface GiftListener {
    void onGiftReceived(String headPic, String nickname, String message);
}
