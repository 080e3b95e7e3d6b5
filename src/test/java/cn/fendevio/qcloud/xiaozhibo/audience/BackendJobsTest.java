/*
 * Tests the screen's work against the backend: showing room details, adding to the cart with each
 * kind of refusal, the product list panel, and live_status reloads. Product covers are put on
 * screen with backend.push, and the effect on stock is read back with backend.stock, so each check
 * covers both the request the app sent and what it showed.
 */
package cn.fendevio.qcloud.xiaozhibo.audience;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import cn.lorvodex.R;

public class BackendJobsTest extends AudienceTestBase {

    private void showCover(int proId) throws Exception {
        // Pushes a product_cover_show console event for the product and waits for the cover; the
        // add-to-cart button then acts on that product.
        backend.push(ROOM, "product_cover_show", new JSONObject().put("pro_id", proId).put("cover", backend.baseUrl() + "/cover/" + proId + ".png"));
        waitFor(() -> view(R.id.layout_pro_image).getVisibility() == View.VISIBLE);
    }

    @Test
    public void openingARoomShowsItsDetail() {
        open(PLAY_URL, true);
        // The data expects room309 to have three products, 9876 likes and 128 viewers.
        assertEquals("3", text(R.id.car));
        assertEquals("9876", text(R.id.heart_count));
        assertEquals("当前 128人观看直播", text(R.id.room_count));
    }

    @Test
    public void anUnknownStreamStopsThePlayerAndResetsTheCounts() {
        // An unknown room gets a null live and an empty product list, so the player is expected to
        // stop and the viewer count to fall back to 1.
        open("rtmp://live.example.com/live/nosuch", true);
        assertFalse(player().isPlaying());
        assertEquals("0", text(R.id.car));
        assertEquals("当前 1人观看直播", text(R.id.room_count));
    }

    @Test
    public void addToCartPlaysTheAnimationAndTakesTheStock() throws Exception {
        signIn("token-alice", "alice");
        open(PLAY_URL, true);
        showCover(101);
        tap(view(R.id.add_car));
        // /cart/add takes one unit when no quantity is sent, so product 101 goes from 10 to 9.
        waitFor(() -> backend.stock(101) == 9);
        // The icon flies to the cart, shrinking to a fifth.
        waitFor(() -> {
            // Each try moves the main clock 10 ms so the animation advances; the scale falls below
            // 0.25 on its way down to a fifth.
            shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            return view(R.id.add_car_anim).getScaleX() < 0.25f;
        });
    }

    @Test
    public void addToCartRefusalsShowWhy() throws Exception {
        signIn("token-alice", "alice");
        open(PLAY_URL, true);
        // Product 103 is refused with code 3003 (off sale or short of stock) and a made-up id 999
        // with 3004; the toast shows the backend's message.
        showCover(103);
        view(R.id.add_car).performClick();
        waitFor(() -> "商品库存不足或已下架".equals(ShadowToast.getTextOfLatestToast()));

        showCover(999);
        view(R.id.add_car).performClick();
        waitFor(() -> "商品不存在".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void anUnqualifiedViewerIsOfferedTheServiceLine() throws Exception {
        // bob's user is not qualified, so /cart/add answers 4013; the dialog text ends in a
        // full-width exclamation mark that the backend message lacks.
        signIn("token-bob", "bob");
        open(PLAY_URL, true);
        showCover(101);
        view(R.id.add_car).performClick();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("您未提交资质或资质未通过！", shadowOf(dialog).getMessage().toString());
        // The positive button must open a tel: view intent for Tools.linkMan, and the stock must
        // stay at 10.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        Intent dial = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, dial.getAction());
        assertEquals("tel:4008001234", dial.getData().toString());
        assertEquals(10, backend.stock(101));
    }

    @Test
    public void addToCartWithoutLoginOpensLogin() throws Exception {
        open(PLAY_URL, true);
        showCover(101);
        view(R.id.add_car).performClick();
        // With no token the click raises the login callback; waitFor is needed before the toast
        // check.
        waitFor(() -> logins.size() == 1);
        assertEquals("登录后才能加采购单", ShadowToast.getTextOfLatestToast());

        // A token with an empty user id still counts as not logged in; the second login request is
        // counted right after the click, with no wait, and the backend is never charged.
        signIn("6666-8888", "");
        view(R.id.add_car).performClick();
        assertEquals(2, logins.size());
        assertEquals(10, backend.stock(101));
    }

    @Test
    public void theCartButtonSlidesTheListUpAndTheBackgroundHidesIt() {
        signIn("token-alice", "alice");
        open(PLAY_URL, true);
        View layout = view(R.id.pro_list_relativelayout);
        view(R.id.car).performClick();
        // The slide-up is expected to be over within 400 ms of main-looper time, leaving the panel
        // at translation 0 and showing room309's three products.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertEquals(View.VISIBLE, layout.getVisibility());
        assertEquals(0f, layout.getTranslationY(), 0.1f);
        assertEquals(3, ((ListView) view(R.id.pro_list)).getAdapter().getCount());

        layout.performClick();
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        // Tapping the background slides the panel back down, that is, to a positive translation.
        assertTrue(layout.getTranslationY() > 0);
    }

    @Test
    public void theCartButtonSaysWhenThereIsNothingOrAsksForLogin() {
        signIn("token-alice", "alice");
        open("rtmp://live.example.com/live/room_empty", true);
        view(R.id.car).performClick();
        // room_empty has no products, so the cart button only toasts.
        assertEquals("没有商品", ShadowToast.getTextOfLatestToast());
        // The first screen is destroyed so that it leaves the room before the second is opened.
        controller.pause().stop().destroy();

        // Empty token and user id: the cart button must ask for a login and leave the panel
        // hidden.
        signIn("", "");
        open(PLAY_URL, true);
        view(R.id.car).performClick();
        assertEquals("live", ((java.util.Map<?, ?>) logins.get(0)).get("cmd"));
        assertEquals(View.GONE, view(R.id.pro_list_relativelayout).getVisibility());
    }

    @Test
    public void liveStatusReloadsOrEmptiesTheProducts() throws Exception {
        open(PLAY_URL, true);
        // status 1 empties the products and sets the count to 0; status 0 brings the three back,
        // while live_status stays 1 throughout.
        backend.push(ROOM, "live_status", new JSONObject().put("id", 1).put("status", 1).put("live_status", 1));
        waitFor(() -> text(R.id.car).equals("0"));
        assertEquals(0, ((ListView) view(R.id.pro_list)).getAdapter().getCount());

        backend.push(ROOM, "live_status", new JSONObject().put("id", 1).put("status", 0).put("live_status", 1));
        waitFor(() -> text(R.id.car).equals("3"));
        assertEquals(3, ((ListView) view(R.id.pro_list)).getAdapter().getCount());
    }
}
