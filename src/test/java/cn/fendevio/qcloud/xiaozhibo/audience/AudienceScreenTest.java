/*
 * Drives the audience screen's own controls end to end and checks their effects. Each test opens
 * TCAudienceActivity through AudienceTestBase.open, acts on a view, and then checks one of four
 * things: the TXLivePlayer that LiveRoom holds, the views, the maps recorded from the Tools
 * callbacks, or what ChatService keeps for the room. Covered here are playback, heart taps, shop
 * pages, picture-in-picture, the login prompt, closing, and the two WeChat entry activities.
 */
package cn.fendevio.qcloud.xiaozhibo.audience;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import chatservice.ChatService;
import cn.lorvodex.R;
import cn.lorvodex.WXPageActivity;
import cn.lorvodex.wxapi.WXEntryActivity;
import cn.lorvodex.wxapi.WXPayEntryActivity;
import com.tencent.rtmp.TXLivePlayer;

public class AudienceScreenTest extends AudienceTestBase {

    @Test
    public void opensAndPlaysTheFlvFormOfTheUrl() {
        // With joins true, open returns only after the detail is shown and the viewer is a room
        // member, so playback has already been started.
        open(PLAY_URL, true);
        assertTrue(player().isPlaying());
        // The rtmp address is expected to be played as http on the same host and path with ".flv"
        // appended, and as the live FLV type.
        assertEquals("http://live.example.com/live/room309.flv", player().getPlayUrl());
        assertEquals(TXLivePlayer.PLAY_TYPE_LIVE_FLV, player().getPlayType());
        assertEquals(view(R.id.anchor_video_view), player().getPlayerView());
    }

    @Test
    public void heartTapsFloatCountAndPraiseAtMostTwiceASecond() {
        open("rtmp://live.example.com/live/room_empty", true);
        // The three taps are made without advancing the clock, so they all fall within one second.
        for (int i = 0; i < 3; i++) view(R.id.heart).performClick();
        assertEquals(3, ((ViewGroup) view(R.id.heart_layout)).getChildCount());
        assertEquals("3", text(R.id.heart_count));
        // Every tap floats a heart and counts up the label, but only two praise messages
        // (userAction 4) reach the room; the third is held back by the twice-a-second limit.
        long praises = roomMessages("room_empty").stream().filter(m -> m.contains("\"userAction\":\"4\"")).count();
        assertEquals(2, praises);
    }

    @Test
    public void pagesGoThroughTheHostCallback() {
        signIn("token-alice", "alice");
        open(PLAY_URL, true);
        view(R.id.gouwuche).performClick();
        // pages holds what the activity passed to Tools.pageCallback, in order, so index 0 is the
        // purchase list opened by the shop button; every page also starts WXPageActivity.
        assertEquals("purchaseList", ((Map<?, ?>) pages.get(0)).get("pageName"));
        assertEquals(WXPageActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        view(R.id.car).performClick();
        ListView list = activity.findViewById(R.id.pro_list);
        // Position 1 is the list's second product, expected to be id 102.
        shadowOf(list).performItemClick(1);
        Map<?, ?> detail = (Map<?, ?>) pages.get(1);
        assertEquals("goodsDetail", detail.get("pageName"));
        assertEquals(102, ((Map<?, ?>) detail.get("params")).get("id"));
        assertEquals(WXPageActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void pictureInPictureHidesOverlaysAndAStopInItLeaves() {
        // The shop button enters picture-in-picture only on a device that reports the feature, so
        // the test turns it on first.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_PICTURE_IN_PICTURE, true);
        signIn("token-alice", "alice");
        open(PLAY_URL, true);
        view(R.id.gouwuche).performClick();
        assertTrue(activity.isInPictureInPictureMode());
        assertEquals(WXPageActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // Mode changes are delivered by hand: true must hide the bottom bar and the message list,
        // and false must show them and the close button again.
        activity.onPictureInPictureModeChanged(true, new Configuration());
        assertEquals(View.GONE, view(R.id.botton_box).getVisibility());
        assertEquals(View.GONE, view(R.id.im_msg_listview).getVisibility());
        activity.onPictureInPictureModeChanged(false, new Configuration());
        assertEquals(View.VISIBLE, view(R.id.botton_box).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.btn_close).getVisibility());

        activity.onPictureInPictureModeChanged(true, new Configuration());
        // Stopping while in picture-in-picture must finish the screen and leave the room.
        controller.pause().stop();
        assertTrue(activity.isFinishing());
        assertTrue(ChatService.members(ROOM).isEmpty());
    }

    @Test
    public void inputAsksAnAnonymousViewerToLogIn() {
        open(PLAY_URL, true);
        // No viewer is stored, so the tap must toast that sending needs a login and raise the
        // login callback with cmd "live".
        view(R.id.input).performClick();
        assertEquals("未登录不能发送消息", ShadowToast.getTextOfLatestToast());
        assertEquals("live", ((Map<?, ?>) logins.get(0)).get("cmd"));
        assertEquals(WXPageActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void closeReportsTheCountsAndLeavesTheRoom() {
        open(PLAY_URL, true);
        view(R.id.btn_close).performClick();
        // The extras are read with -1 as the default, so a missing extra fails the check rather
        // than passing as zero.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals(0L, result.getLongExtra("member_count", -1));
        assertEquals(0L, result.getLongExtra("heart_count", -1));
        assertTrue(result.hasExtra("pusher_id"));
        assertTrue(activity.isFinishing());
        assertTrue(ChatService.members(ROOM).isEmpty());
        // The first thing the room got is the leave notice, userAction 3 with an empty msg.
        assertTrue(roomMessages(ROOM).get(0).endsWith("\"userAction\":\"3\",\"msg\":\"\"}"));
        assertFalse(player().isPlaying());
    }

    @Test
    public void weChatCallbacksCloseAndPayAnswersUnpaid() {
        // The WeChat login entry must finish at once, and the pay entry must finish with
        // RESULT_CANCELED.
        assertTrue(Robolectric.buildActivity(WXEntryActivity.class).setup().get().isFinishing());
        WXPayEntryActivity pay = Robolectric.buildActivity(WXPayEntryActivity.class).setup().get();
        assertTrue(pay.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(pay).getResultCode());
    }
}
