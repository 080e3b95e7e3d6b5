/*
 * Audience-side room built on the chat service and one player. enterRoom registers this object as
 * the chat listener, joins a group and remembers it as roomId. Incoming chat callbacks are
 * filtered by roomId, decoded, and posted to the main thread. Sends go to roomId. exitRoom, a kick
 * or a dismissal clears roomId, after which messages are ignored and sends fail.
 */
package liveroom;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.tencent.rtmp.TXLivePlayer;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Consumer;

import chatservice.ChatService;
import cn.fendevio.liteav.demo.lvb.liveroom.roomutil.commondef.AnchorInfo;
import cn.fendevio.liteav.demo.lvb.liveroom.roomutil.commondef.CustomInfo;
import cn.lorvodex.LiveEventListener;
import cn.lorvodex.message.Comment;
import cn.lorvodex.message.Live;
import cn.lorvodex.message.Live_product;
import cn.lorvodex.module.Tools;
import cn.lorvodex.util.SPUtils;
import http.HttpRequest;

/**
 * 直播间：一个应用一个，持有一个播放器。房间就是聊天服务的群组，群组 id 为流名。
 * 自定义消息 {"userAction":cmd,"msg":msg} 是观众的动作，{"event":name,"data":...} 是主播端推送的直播事件。
 * 当前房间收到的消息在主线程交给两个监听者。
 */
public class LiveRoom implements ChatService.Listener {
    private static LiveRoom instance;

    private final Context context;
    private final TXLivePlayer player;
    /**
     * All listener calls go through this handler, so they run on the main thread in the order they
     * were posted.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Gson gson = new Gson();
    /**
     * Anchor ids already announced through addAnchor. exitRoom clears them all, and
     * handleAnchorExit removes them one at a time.
     */
    private final Set<String> anchors = new HashSet<>();
    private LiveRoomListener listener;
    private LiveEventListener liveEventListener;
    /**
     * Group joined by enterRoom, or null when not in a room. Every incoming callback compares its
     * group against this value.
     */
    private String roomId;

    private LiveRoom(Context context) {
        this.context = context;
        player = new TXLivePlayer(context);
    }

    public static synchronized LiveRoom getInstance(Context context) {
        Context app = context.getApplicationContext();
        if (instance == null || instance.context != app) {
            instance = new LiveRoom(app);
        }
        return instance;
    }

    public TXLivePlayer getPlayer() {
        return player;
    }

    public void setSelfProfile(String nickname, String headPic) {
        ChatService.getInstance().setProfile(nickname, headPic);
    }

    public void setListener(LiveRoomListener listener) {
        this.listener = listener;
    }

    public void setLiveEventListener(LiveEventListener liveEventListener) {
        this.liveEventListener = liveEventListener;
    }

    public void enterRoom(String roomId, LiveRoomListener.EnterRoomCallback callback) {
        ChatService chat = ChatService.getInstance();
        // Registers this object before joining. Until roomId is assigned below, messages for the
        // group fail the group check and are dropped.
        chat.setListener(this);
        int code = chat.join(roomId);
        log("enter room " + roomId + ": " + code);
        if (code == 0) {
            this.roomId = roomId;
            // The enter callback runs synchronously on the caller's thread, unlike the listener
            // calls.
            callback.onSuccess();
        } else {
            callback.onError(code, "enter room failed");
        }
    }

    /**
     * 退出群组并停止播放
     */
    public void exitRoom(LiveRoomListener.ExitRoomCallback callback) {
        // Quits only when in a room, but the anchor reset, player stop and onSuccess always
        // happen. exitRoom can therefore be called twice or after a kick.
        if (roomId != null) {
            ChatService.getInstance().quit(roomId);
            log("exit room " + roomId);
            roomId = null;
        }
        anchors.clear();
        player.stopPlay(true);
        callback.onSuccess();
    }

    public void sendRoomTextMessage(String text, LiveRoomListener.SendTextMessageCallback callback) {
        send(false, text, callback);
    }

    public void sendCustomMessage(String cmd, String msg, LiveRoomListener.SendTextMessageCallback callback) {
        JSONObject json = new JSONObject();
        try {
            json.put("userAction", cmd);
            json.put("msg", msg);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        send(true, json.toString(), callback);
    }

    private void send(boolean custom, String content, LiveRoomListener.SendTextMessageCallback callback) {
        // Without a room the chat service is not called and the code is ERR_NOT_LOGGED_IN. A null
        // callback simply discards the code.
        int code = roomId == null ? ChatService.ERR_NOT_LOGGED_IN : ChatService.getInstance().send(roomId, custom, content);
        if (callback == null) return;
        if (code == 0) {
            callback.onSuccess();
        } else {
            callback.onError(code, "send failed");
        }
    }

    /**
     * 房间计数（如点赞数 praise）交给后台更新
     */
    public void setCustomInfo(CustomInfo.Operation op, String key, int value, HttpRequest.Callback callback) {
        JSONObject request = new JSONObject();
        try {
            // When roomId is null, JSONObject.put drops the key, so the request carries no
            // group_id.
            request.put("group_id", roomId);
            request.put("op", op.name());
            request.put("key", key);
            request.put("value", value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The callback runs on an HttpRequest worker thread, not the main thread. An absent
        // shortToken sends no token header.
        HttpRequest.getInstance().post(Tools.baseUrl + "/live/custom_info", SPUtils.init().getString("shortToken"), request, callback);
    }

    /**
     * 忘掉这个主播，它再次进入时会重新通知
     */
    public void handleAnchorExit(AnchorInfo info) {
        anchors.remove(info.userId);
    }

    @Override
    public void onText(String groupId, String sender, String nickname, String avatar, String text) {
        // Messages for any other group, or for any group while roomId is null, are ignored.
        if (!groupId.equals(roomId)) return;
        toRoom(l -> l.onNoticeMessage(groupId, sender, nickname, avatar, text));
    }

    @Override
    public void onCustom(String groupId, String sender, String nickname, String avatar, String data) {
        if (!groupId.equals(roomId)) return;
        try {
            JSONObject json = new JSONObject(data);
            // userAction is checked first, so a message carrying both keys is treated as an
            // action. A message with neither key is dropped silently.
            if (json.has("userAction")) {
                toRoom(l -> l.onTypedNotice(groupId, sender, nickname, avatar, json.optString("msg"), json.optString("userAction")));
            } else if (json.has("event")) {
                // data is passed on as text: an array or object becomes its JSON string and a
                // number its digits, so "data":12 gives "12".
                onEvent(json.getString("event"), String.valueOf(json.opt("data")));
            }
        } catch (JSONException e) {
            // Data that is not a JSON object is only logged here. So is any payload error that
            // onEvent raises as a JSONException.
            log("bad custom message: " + data);
        }
    }

    private void onEvent(String event, String data) throws JSONException {
        switch (event) {
            case "comments":
                List<Comment> comments = gson.fromJson(data, new TypeToken<List<Comment>>() {}.getType());
                toEvents(l -> l.showComments(comments));
                break;
            case "like_count":
                // The number is parsed inside the posted call, so parsing happens on the main
                // thread when that call runs.
                toEvents(l -> l.updateLikeCount(Integer.valueOf(data)));
                break;
            case "person_count":
                toEvents(l -> l.updatePersonCount(Integer.valueOf(data)));
                break;
            case "product_cover_show":
                JSONObject show = new JSONObject(data);
                toEvents(l -> l.showProductCover(show.optInt("pro_id"), show.optString("cover")));
                break;
            case "product_cover_hide":
                JSONObject hide = new JSONObject(data);
                toEvents(l -> l.hideProductCover(hide.optInt("pro_id"), hide.optString("pro_name")));
                break;
            case "product_prices":
                List<Live_product> prices = gson.fromJson(data, new TypeToken<List<Live_product>>() {}.getType());
                toEvents(l -> l.updateProductPrices(prices));
                break;
            case "live_status":
                Live live = gson.fromJson(data, Live.class);
                toEvents(l -> l.onLiveStatusChanged(live));
                break;
            case "product_update":
                Live_product product = gson.fromJson(data, Live_product.class);
                toEvents(l -> l.onProductUpdated(product));
                break;
            case "anchor_enter":
                AnchorInfo anchor = gson.fromJson(data, AnchorInfo.class);
                // Set.add returns false for a known id, so repeated enter events for the same
                // anchor reach addAnchor only once.
                if (anchors.add(anchor.userId)) toRoom(l -> l.addAnchor(anchor));
                break;
            case "anchor_leave":
                AnchorInfo leaving = gson.fromJson(data, AnchorInfo.class);
                // Leaving does not remove the id; only handleAnchorExit or exitRoom does. Until
                // then, a new enter event for that anchor is ignored.
                toRoom(l -> l.onAnchorLeave(leaving));
                break;
            default:
                log("unknown event " + event);
        }
    }

    @Override
    public void onKicked(String groupId) {
        if (!groupId.equals(roomId)) return;
        // Clearing roomId first makes later sends fail and makes exitRoom skip the quit call.
        roomId = null;
        toRoom(LiveRoomListener::onKickedOut);
    }

    @Override
    public void onDismissed(String groupId) {
        if (!groupId.equals(roomId)) return;
        roomId = null;
        toRoom(l -> l.onRoomError(-7, "room dismissed: " + groupId, new Bundle()));
    }

    private void log(String message) {
        // Log lines reach the room listener on the main thread like any other callback, and are
        // dropped when no listener is set.
        toRoom(l -> l.onLogMessage(message));
    }

    private void toRoom(Consumer<LiveRoomListener> call) {
        mainHandler.post(() -> {
            // The listener is read when the posted call runs, not when it was queued, so a
            // listener set in between receives the call.
            if (listener != null) call.accept(listener);
        });
    }

    private void toEvents(Consumer<LiveEventListener> call) {
        mainHandler.post(() -> {
            if (liveEventListener != null) call.accept(liveEventListener);
        });
    }
}
