/*
 * LiveRoom delivers the listener methods through its main-thread handler. The three nested
 * callbacks are different: enterRoom, exitRoom and the send methods invoke them directly on the
 * calling thread.
 */
package liveroom;

import android.os.Bundle;

import cn.fendevio.liteav.demo.lvb.liveroom.roomutil.commondef.AnchorInfo;
import cn.fendevio.liteav.demo.lvb.liveroom.roomutil.commondef.RoomInfo;

/**
 * 直播间回调，都在主线程
 */
public interface LiveRoomListener {
    interface EnterRoomCallback {
        void onSuccess();

        void onError(int code, String message);
    }

    interface ExitRoomCallback {
        void onSuccess();

        void onError(int code, String message);
    }

    interface SendTextMessageCallback {
        void onSuccess();

        void onError(int code, String message);
    }

    /**
     * Called once per anchor id, until handleAnchorExit or exitRoom forgets that id.
     */
    void addAnchor(AnchorInfo info);

    void onAnchorNotice(AnchorInfo info, String message);

    void onAnchorUpdated(AnchorInfo info);

    void onAnchorRequest(AnchorInfo info);

    void onAnchorLeave(AnchorInfo info);

    void onDebugMessage(String message);

    void onKickedOut();

    void onNoticeMessage(String groupId, String sender, String nickname, String headPic, String message);

    /**
     * Carries a user action: message is the msg value and userAction the action name, both read
     * with optString.
     */
    void onTypedNotice(String groupId, String sender, String nickname, String headPic, String message, String userAction);

    void onRoomError(int error, String errorMsg, Bundle extInfo);

    void onRoomWarning(int warning, String message, Bundle extInfo);

    void onLogMessage(String message);

    void onRoomInfoAdded(RoomInfo roomInfo);

    void onRoomInfoRemoved(RoomInfo roomInfo);
}
