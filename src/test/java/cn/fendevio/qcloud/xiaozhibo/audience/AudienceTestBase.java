/*
 * Shared Robolectric fixture for the audience tests. Before each test it starts BackendServer and
 * points the static Tools hooks at it and at two recording lists. A test may store a viewer with
 * signIn, then opens the screen with open. Because backend and chat replies arrive on other
 * threads and take effect only once the main looper runs, the test polls with waitFor. The
 * remaining helpers read views, the player, the message list and the room's chat record.
 */
package cn.fendevio.qcloud.xiaozhibo.audience;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import backend.BackendServer;
import chat.ChatMessage;
import chatservice.ChatService;
import cn.lorvodex.module.Tools;
import cn.lorvodex.util.SPUtils;
import com.tencent.rtmp.TXLivePlayer;
import liveroom.LiveRoom;

/**
 * What every audience test needs: the backend stand-in, the uni-app host's part (Tools and the stored
 * viewer), the screen opened from an intent, and waiting for the worker threads.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AudienceTestBase {
    /**
     * ROOM is the last path segment of PLAY_URL, which is how open derives the room for any URL.
     */
    static final String ROOM = "room309";
    static final String PLAY_URL = "rtmp://live.example.com/live/" + ROOM;

    protected BackendServer backend;
    /**
     * These lists are instance fields, so each test starts with them empty; they collect the
     * objects handed to the page and login callbacks, and tests read them as maps.
     */
    protected final List<Object> pages = new ArrayList<>();
    protected final List<Object> logins = new ArrayList<>();
    protected ActivityController<TCAudienceActivity> controller;
    protected TCAudienceActivity activity;

    @Before
    public void startBackend() throws Exception {
        // start() also calls ChatService.start() before it loads its data.
        backend = BackendServer.start();
        // The Tools fields are static, so every test overwrites them with its own server's port
        // and its own lists.
        Tools.baseUrl = backend.baseUrl();
        Tools.linkMan = "4008001234";
        Tools.pageCallback = pages::add;
        Tools.loginEventCallback = logins::add;
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    /** Stores the viewer as the uni-app host does after a login. */
    void signIn(String token, String userId) {
        Context context = RuntimeEnvironment.getApplication();
        // commit() writes synchronously; tests that store an empty token expect to be treated as
        // signed out.
        context.getSharedPreferences(SPUtils.NAME, Context.MODE_PRIVATE).edit()
                .putString("shortToken", token).putString("user_id", userId)
                .putString("mNickname", userId).putString("mAvatar", "").commit();
    }

    /** Opens the screen and waits until it has the live detail and, where it can, has joined the room. */
    TCAudienceActivity open(String playUrl, boolean joins) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TCAudienceActivity.class)
                .putExtra("play_url", playUrl);
        // setup() takes the activity through create, start, resume and visible before returning.
        controller = Robolectric.buildActivity(TCAudienceActivity.class, intent).setup();
        activity = controller.get();
        String room = playUrl.substring(playUrl.lastIndexOf('/') + 1);
        // room_count becomes visible once the detail reply has been applied, which is the sign
        // that the first backend call is done.
        waitFor(() -> view(cn.lorvodex.R.id.room_count).getVisibility() == View.VISIBLE);
        // Tests whose join is meant to be refused pass false, since this wait would otherwise time
        // out.
        if (joins) waitFor(() -> ChatService.members(room).size() == 1);
        idle();
        return activity;
    }

    static void waitFor(BooleanSupplier condition) {
        // The timeout is measured in wall-clock time; the main looper is idled before every check
        // so that results posted from worker threads are applied, and the test fails with "timed
        // out" after 5 seconds.
        long end = System.currentTimeMillis() + 5000;
        while (true) {
            idle();
            if (condition.getAsBoolean()) return;
            assertTrue("timed out", System.currentTimeMillis() < end);
            SystemClock.sleep(20);
        }
    }

    static void idle() {
        // Runs only the main-looper tasks already due, without moving the clock; delayed steps
        // such as animations need idleFor, as the tests use.
        shadowOf(Looper.getMainLooper()).idle();
    }

    String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    View view(int id) {
        return activity.findViewById(id);
    }

    TXLivePlayer player() {
        // The player checked is the one LiveRoom returns for this activity.
        return LiveRoom.getInstance(activity).getPlayer();
    }

    /** The rows of the message list as "sender|content". */
    List<String> messages() {
        ListView list = activity.findViewById(cn.lorvodex.R.id.im_msg_listview);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            ChatMessage m = (ChatMessage) list.getAdapter().getItem(i);
            // Rows the viewer sent show the sender as "我:", so the row reads "我:|text".
            rows.add(m.getSenderName() + "|" + m.getContent());
        }
        return rows;
    }

    /** The contents of what the room has had, as the chat service keeps them. */
    List<String> roomMessages(String room) {
        List<String> contents = new ArrayList<>();
        // Reads the service side, so it sees everything sent to the room, including rows the
        // screen drops; console events appear as "admin|{json}".
        for (ChatService.Message m : ChatService.messages(room)) contents.add(m.sender + "|" + m.content);
        return contents;
    }

    /** A finger's tap on the view, through the activity, as a person gives it. */
    void tap(View v) {
        // Dispatches touch events instead of calling performClick, so the touch handlers run: a
        // down and an up 50 ms apart at the view's centre in window coordinates.
        int[] xy = new int[2];
        v.getLocationInWindow(xy);
        float x = xy[0] + v.getWidth() / 2f, y = xy[1] + v.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        activity.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        activity.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }
}
