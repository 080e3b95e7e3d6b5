/*
 * Runs the audience screen once. The setup installs printing host callbacks and, when a token
 * property is given, signs in with it. launch opens the play URL, prints the backend, room,
 * playback state, on-screen counts and messages, and saves a PNG of the window.
 */
package cn.fendevio.qcloud.xiaozhibo.audience;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import cn.lorvodex.R;
import cn.lorvodex.module.Tools;

/**
 * Starts the audience screen as the uni-app host would, against the stand-ins of stubs/:
 * mvn -q test -Dtest=AudienceLauncher [-Dplay_url=…] [-Dtoken=… -Duser_id=…]
 * It prints what the screen shows and writes target/audience.png. Not one of the tests.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AudienceLauncher extends AudienceTestBase {

    @Before
    public void host() {
        // Both host callbacks only print their data, so page and login requests from the screen
        // appear in the output.
        Tools.pageCallback = data -> System.out.println("pageCallback: " + data);
        Tools.loginEventCallback = data -> System.out.println("loginEventCallback: " + data);
        String token = System.getProperty("token", "");
        if (!token.isEmpty()) signIn(token, System.getProperty("user_id", ""));
    }

    @Test
    public void launch() throws Exception {
        String playUrl = System.getProperty("play_url", PLAY_URL);
        // The room id is the URL's last path segment; a URL ending in /live/abc gives abc.
        String room = playUrl.substring(playUrl.lastIndexOf('/') + 1);
        open(playUrl, true);
        System.out.println("backend:  " + Tools.baseUrl);
        System.out.println("room:     " + room + ", members " + chatservice.ChatService.members(room));
        System.out.println("playing:  " + (player().isPlaying() ? player().getPlayUrl() : "nothing"));
        System.out.println("cart:     " + text(R.id.car));
        System.out.println("likes:    " + text(R.id.heart_count));
        System.out.println("viewers:  " + text(R.id.room_count));
        System.out.println("messages: " + messages());

        View root = activity.getWindow().getDecorView();
        // The bitmap matches the decor view's laid-out size, so the window must already be
        // measured before drawing.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/audience.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: target/audience.png");
    }
}
