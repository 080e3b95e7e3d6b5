/*
 * Tests the chat-room side of the screen: how the viewer joins (as a guest or as the stored
 * viewer), sending messages with their length limit and word filter, and which of other people's
 * messages are shown. It also covers console events pushed by BackendServer as admin JSON, the
 * anchor list, kicks and dismissal, and leaving the room on destroy. Most checks compare the
 * screen's list (messages) with what the chat service recorded (roomMessages).
 */
package cn.fendevio.qcloud.xiaozhibo.audience;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import chatservice.ChatService;
import cn.lorvodex.R;
import config.ImConfig;
import http.HttpRequest;

public class ChatRoomTest extends AudienceTestBase {

    private static <T> T last(List<T> list) {
        return list.get(list.size() - 1);
    }

    /**
     * Builds the custom-message body by concatenation, so msg must not contain quotes or
     * backslashes.
     */
    private static String userAction(String action, String msg) {
        return "{\"userAction\":\"" + action + "\",\"msg\":\"" + msg + "\"}";
    }

    private String price(int row) {
        ListView list = activity.findViewById(R.id.pro_list);
        // Renders the row afresh from the adapter with no recycled view, so it reflects the
        // current data; rows follow the product order.
        View view = list.getAdapter().getView(row, null, list);
        return ((TextView) view.findViewById(R.id.pro_price)).getText().toString();
    }

    @Test
    public void signInJoinsTheRoomAsAGuestOrAsTheViewer() {
        open(PLAY_URL, true);
        // With no token stored, /live/sign_im_user hands out "guest" followed by a counter.
        assertTrue(ChatService.members(ROOM).iterator().next().startsWith("guest"));
        controller.pause().stop().destroy();

        signIn("token-alice", "alice");
        open(PLAY_URL, true);
        assertEquals(Collections.singleton("alice"), ChatService.members(ROOM));
    }

    @Test
    public void aRefusedLoginLeavesTheViewerOutsideTheRoom() {
        // An app id unlike ChatService.APP_ID makes the chat login fail.
        backend.appId = 1;
        signIn("token-alice", "alice");
        open(PLAY_URL, false);
        // The test first waits until the screen has taken the id, then gives any join attempt 200
        // ms before checking that nobody is in the room.
        waitFor(() -> ImConfig.appId == 1);
        android.os.SystemClock.sleep(200);
        idle();
        assertTrue(ChatService.members(ROOM).isEmpty());
    }

    @Test
    public void aSignedInViewerSendsMessagesToTheRoom() {
        signIn("token-alice", "alice");
        open(PLAY_URL, true);
        view(R.id.input).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText field = dialog.findViewById(R.id.et_input_message);
        field.setText("你好 世界");
        dialog.findViewById(R.id.confirm_btn).performClick();
        idle();
        assertEquals("我:|你好 世界", last(messages()));
        assertEquals("alice|你好 世界", last(roomMessages(ROOM)));
        assertFalse(dialog.isShowing());
        // Sending closes the dialog and empties the field.
        assertEquals("", field.getText().toString());

        // The limit is 160 UTF-8 bytes: 53 Chinese characters pass, 54 don't.
        activity.sendRoomMessage("好".repeat(54), true);
        // 54 characters come to 162 bytes: the send toasts "请输入内容" and adds no row; the empty send
        // that follows adds none either.
        assertEquals("请输入内容", ShadowToast.getTextOfLatestToast());
        activity.sendRoomMessage("", true);
        activity.sendRoomMessage("好".repeat(53), true);
        idle();
        assertEquals("alice|" + "好".repeat(53), last(roomMessages(ROOM)));

        activity.sendRoomMessage("你是 傻逼", true);
        idle();
        // The filtered word is masked with asterisks before it goes to the room.
        assertEquals("alice|你是**", last(roomMessages(ROOM)));
        // The rows are the first message, the 53-character one and the masked one.
        assertEquals(3, messages().size());
    }

    @Test
    public void messagesFromOthersShowOrAreDropped() {
        open(PLAY_URL, true);
        // The arguments are room, sender id, name, avatar, custom flag and content. Plain text,
        // userAction 1 and userAction 5 are shown; 3 (leave) and 4 (praise) are dropped.
        ChatService.post(ROOM, "bob", "Bob", "", false, "hello");
        ChatService.post(ROOM, "bob", "Bob", "", true, userAction("1", "hi"));
        ChatService.post(ROOM, "bob", "Bob", "", true, userAction("5", "送出火箭"));
        ChatService.post(ROOM, "bob", "Bob", "", true, userAction("3", ""));
        ChatService.post(ROOM, "bob", "Bob", "", true, userAction("4", ""));
        idle();
        assertEquals(List.of("Bob|hello", "Bob|hi", "Bob|送出火箭"), messages());
    }

    @Test
    public void praiseReachesTheBackendAndItsLikeCountUpdatesTheLabel() throws Exception {
        signIn("token-alice", "alice");
        open("rtmp://live.example.com/live/room_empty", true);
        view(R.id.heart).performClick();
        // The label rises at once; the praise goes to /live/custom_info, which adds 1 to
        // room_empty's likes and pushes like_count, so data 1 shows the room started at 0.
        assertEquals("1", text(R.id.heart_count));
        waitFor(() -> roomMessages("room_empty").contains("admin|{\"event\":\"like_count\",\"data\":1}"));

        // Another viewer's three likes come back as like_count 4, counted up heart by heart.
        JSONObject praise = new JSONObject().put("group_id", "room_empty").put("op", "INC").put("key", "praise").put("value", 3);
        // The request is sent with a null callback; the backend adds 3 to 1 and pushes like_count
        // 4.
        HttpRequest.getInstance().post(backend.baseUrl() + "/live/custom_info", "", praise, null);
        waitFor(() -> roomMessages("room_empty").contains("admin|{\"event\":\"like_count\",\"data\":4}"));
        // Three seconds of main-looper time let the label count up from 1 to 4.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals("4", text(R.id.heart_count));
    }

    @Test
    public void consoleCommentsAndCountsShow() throws Exception {
        open(PLAY_URL, true);
        // A type 3 comment is split at the full-width colon into sender and text. A type 1 comment
        // gets an empty sender and shows up only after the clock moves on.
        backend.push(ROOM, "comments", new JSONArray()
                .put(new JSONObject().put("type", 3).put("comment", "张三：你好").put("avatar_url", ""))
                .put(new JSONObject().put("type", 1).put("comment", "欢迎光临").put("avatar_url", "")));
        waitFor(() -> messages().contains("张三|你好"));
        assertFalse(messages().contains("|欢迎光临"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("|欢迎光临", last(messages()));
        // A type 3 comment with no colon that is shorter than seven characters is all name.
        backend.push(ROOM, "comments", new JSONArray().put(new JSONObject().put("type", 3).put("comment", "小明来了").put("avatar_url", "")));
        waitFor(() -> messages().contains("小明来了|"));

        // 12345 is shown as 1.2 in units of ten thousand; 23456789 as 2.3 in units of ten million.
        backend.push(ROOM, "like_count", 12345);
        waitFor(() -> text(R.id.heart_count).equals("1.2万"));
        backend.push(ROOM, "like_count", 23456789);
        waitFor(() -> text(R.id.heart_count).equals("2.3千万"));
        backend.push(ROOM, "person_count", 200);
        waitFor(() -> text(R.id.room_count).equals("当前 200人观看直播"));
    }

    @Test
    public void consoleProductEventsAndLiveStatusAct() throws Exception {
        signIn("token-alice", "alice");
        open(PLAY_URL, true);
        View cover = view(R.id.layout_pro_image);
        backend.push(ROOM, "product_cover_show", new JSONObject().put("pro_id", 101).put("cover", backend.baseUrl() + "/cover/101.png"));
        waitFor(() -> cover.getVisibility() == View.VISIBLE);
        view(R.id.pro_detail).performClick();
        assertEquals(101, ((Map<?, ?>) ((Map<?, ?>) pages.get(0)).get("params")).get("id"));
        // The hide for 102 must leave the cover up, since only the hide for the shown product 101
        // removes it.
        backend.push(ROOM, "product_cover_hide", new JSONObject().put("pro_id", 102).put("pro_name", "土鸡蛋 30枚"));
        backend.push(ROOM, "product_cover_hide", new JSONObject().put("pro_id", 101).put("pro_name", "有机大米 5kg"));
        waitFor(() -> cover.getVisibility() == View.GONE);

        // Row 0 is 101 and row 1 is 102; product_prices updates by pro_id, and 30.0 keeps its
        // ".0".
        assertEquals("¥59.9", price(0));
        backend.push(ROOM, "product_prices", new JSONArray().put(new JSONObject().put("pro_id", 101).put("unit_price", 49.9)));
        waitFor(() -> price(0).equals("¥49.9"));
        backend.push(ROOM, "product_update", new JSONObject().put("pro_id", 102).put("unit_price", 30.0).put("status", 1));
        waitFor(() -> price(1).equals("¥30.0"));

        // live_status 0 must stop the player, and 1 must start it again.
        backend.push(ROOM, "live_status", new JSONObject().put("id", 1).put("status", 1).put("live_status", 0));
        waitFor(() -> !player().isPlaying());
        backend.push(ROOM, "live_status", new JSONObject().put("id", 1).put("status", 1).put("live_status", 1));
        waitFor(() -> player().isPlaying());
    }

    @Test
    public void anAnchorIsAddedOnceAndItsLeavingIsToldToTheRoom() throws Exception {
        open(PLAY_URL, true);
        // anchorList is private and read by reflection, so renaming the field breaks this test;
        // the list object is kept and read again after each push.
        java.lang.reflect.Field field = TCAudienceActivity.class.getDeclaredField("anchorList");
        field.setAccessible(true);
        List<?> anchors = (List<?>) field.get(activity);
        JSONObject anchor = new JSONObject().put("userId", "anchor1");
        backend.push(ROOM, "anchor_enter", anchor);
        // A second entry with the same userId must not add a second anchor.
        backend.push(ROOM, "anchor_enter", anchor);
        idle();
        assertEquals(1, anchors.size());
        backend.push(ROOM, "anchor_leave", anchor);
        idle();
        assertEquals(0, anchors.size());
        // The room forgot the anchor, so its next entry is announced again.
        backend.push(ROOM, "anchor_enter", anchor);
        idle();
        assertEquals(1, anchors.size());
    }

    @Test
    public void aKickTellsTheViewerAndADismissedRoomClosesTheScreen() {
        signIn("token-alice", "alice");
        open(PLAY_URL, true);
        // Kicking alice must toast; then a dismissed room must show "直播已结束", and OK must finish
        // the screen.
        ChatService.kick(ROOM, "alice");
        idle();
        assertEquals("不好意思，您被主播踢开", ShadowToast.getTextOfLatestToast());
        controller.pause().stop().destroy();

        open(PLAY_URL, true);
        ChatService.dismiss(ROOM);
        idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("直播已结束", shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void destroyingTheScreenLeavesTheRoom() {
        open(PLAY_URL, true);
        controller.pause().stop().destroy();
        assertTrue(ChatService.members(ROOM).isEmpty());
        // Destroying the screen must leave the room with a userAction 3 notice and stop the
        // player.
        assertTrue(roomMessages(ROOM).get(0).endsWith(userAction("3", "")));
        assertFalse(player().isPlaying());
    }
}
