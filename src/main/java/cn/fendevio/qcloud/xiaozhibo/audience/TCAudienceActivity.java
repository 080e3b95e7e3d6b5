/*
 * Runs the audience side of a live broadcast: it plays the stream through the player held by the
 * shared LiveRoom, and joins the chat room once an IM sign-in from the HTTP backend succeeds. It
 * also shows chat, likes and viewer counts, and a product list with add-to-cart. onCreate reads
 * the "play_url" extra, derives an FLV URL and a stream id from it, builds the views, loads the
 * live detail, starts the IM sign-in and starts playback. Room and live-event callbacks then feed
 * chat lines, like and viewer counts, product prices and live status into the views, mostly
 * through mainHandler. Navigation to native pages goes through Tools.pageCallback, then either
 * into picture-in-picture, when the system allows it, or into WXPageActivity.
 */
package cn.fendevio.qcloud.xiaozhibo.audience;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.AppOpsManager;
import android.app.FragmentTransaction;
import android.app.PictureInPictureParams;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.util.Rational;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import chat.ChatMessage;
import chat.ChatUser;
import chat.MessageListAdapter;
import cn.lorvodex.LiveEventListener;
import cn.lorvodex.ProductListAdapter;
import cn.lorvodex.R;
import cn.lorvodex.ScreenUtils;
import cn.lorvodex.WXPageActivity;
import cn.lorvodex.message.Comment;
import cn.lorvodex.message.Live;
import cn.lorvodex.message.LiveProductBean;
import cn.lorvodex.message.LiveRootBean;
import cn.lorvodex.message.Live_product;
import cn.lorvodex.message.UtilDateGSON;
import cn.lorvodex.module.Tools;
import cn.lorvodex.util.LogUtils;
import cn.lorvodex.util.SPUtils;
import cn.lorvodex.util.SensitiveWordUtil;
import cn.fendevio.liteav.demo.lvb.liveroom.roomutil.commondef.AnchorInfo;
import cn.fendevio.qcloud.xiaozhibo.common.widget.InputTextDialog;
import cn.fendevio.qcloud.xiaozhibo.common.widget.MemberListWidget;
import cn.fendevio.qcloud.xiaozhibo.common.widget.like.TCHeartLayout;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.squareup.picasso.Picasso;
import com.tencent.rtmp.TXLivePlayer;
import com.tencent.rtmp.TXLog;
import com.tencent.rtmp.ui.TXCloudVideoView;

import config.ImConfig;
import dialog.ErrorDialogFragment;
import gift.GiftListener;
import helper.RoomErrorHelper;
import http.HttpRequest;
import im.ImLoginManager;
import liveroom.LiveRoom;
import liveroom.LiveRoomListener;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the room listener, the click handler for the close, like and input views, the receiver
 * of live events (covers, prices, status, comments, counts) and the send listener of the text
 * input dialog.
 */
public class TCAudienceActivity extends Activity implements LiveRoomListener,
        View.OnClickListener, LiveEventListener, InputTextDialog.OnTextSendListener {
    /**
     * Obtained once in onCreate through LiveRoom.getInstance(this); it supplies the TXLivePlayer
     * and every room message call used here.
     */
    private LiveRoom liveRoom;
    private static final String TAG = TCAudienceActivity.class.getSimpleName();

    private TXCloudVideoView videoView;
    /**
     * Filled from the intent in onCreate; the empty default makes parseStreamName and startPlay
     * skip it when no URL was passed.
     */
    private String playUrl = "";
    private String pusherId;
    private boolean pendingFlag;
    private boolean retryFlag;
    private long startTimeMillis;
    private long lastActionTime;

    /**
     * Feature id passed to the vendor isFeatureSupport method that hasFtNotch calls by reflection.
     */
    public static final int FT_NOTCH_FEATURE = 32;
    public static final int DEFAULT_LIMIT = 8;


    RelativeLayout playRootLayout;

    ImageView shoppingCartImage;

    private RelativeLayout bottomBox;

    private RelativeLayout heartAllLayout;

    private ListView productListView;

    private Button cartButton;
    RelativeLayout productListLayout;
    private ImageView closeImage;
    private View closeButton;
    private RecyclerView recyclerView;

    RelativeLayout productImageLayout;
    TextView addOneText;
    ImageView productImage;

    private ListView msgListView;
    private MessageListAdapter msgAdapter;
    /**
     * Backing list of msgAdapter; it is mutated only inside addMessage's posted runnable, and that
     * runnable also trims it.
     */
    private ArrayList<ChatMessage> messages = new ArrayList<>();
    /**
     * Bound to the main looper, so network callbacks and delayed work can touch views through it.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    private String roomId;
    /**
     * Set by enterImRoom and cleared by exitImRoom, so that a second exitImRoom call sends no
     * second leave message.
     */
    private boolean roomJoined = false;
    /**
     * enterImRoom returns at once while this is true.
     */
    private boolean imLoginPending = false;

    // 展示点赞动画
    private TCHeartLayout heartLayout;

    // 观众端输入框
    private InputTextDialog inputDialog;

    private MemberListWidget memberWidget;
    /**
     * Starts at 0, and initViews adds 1 for this viewer; onMemberExit never takes it below 0.
     */
    private long memberCount;
    /**
     * Counts likes from member notices and taps that passed the limiter; onClick reports it back
     * in the result intent when the close button is pressed.
     */
    private long heartCount;
    /**
     * Holds each anchor once, matched by userId ignoring case.
     */
    private List<AnchorInfo> anchorList = new ArrayList<>();
    /**
     * One dialog instance is reused; showErrorFragment checks isAdded so it is never added twice.
     */
    private ErrorDialogFragment loadingDialog = new ErrorDialogFragment();

    /**
     * Created lazily on the first like tap, then kept for later taps.
     */
    private FrequencyLimiter praiseLimiter;
    private String roomGroupId;
    ProductListAdapter productAdapter;
    /**
     * The Date adapter lets Date fields in the backend JSON be parsed by UtilDateGSON.
     */
    Gson gson = new GsonBuilder().registerTypeAdapter(Date.class, new UtilDateGSON()).create();
    /**
     * Shared by reference with productAdapter, so later loads change its contents rather than
     * replace it.
     */
    List<Live_product> products = new ArrayList<>();
    /**
     * Last path segment of playUrl, set in parseStreamName and sent as the group id to
     * loadLiveDetail.
     */
    private String streamId = "";


    @Override
    public void addAnchor(AnchorInfo info) {
        // Null info, a null userId or a null list make the call a no-op.
        if (info == null || info.userId == null || anchorList==null)return;
        boolean isAnchorExist = false;
        for (AnchorInfo item : anchorList) {
            // Case is ignored, so "Abc" and "abc" count as the same anchor and only the first one
            // is kept.
            if (info.userId.equalsIgnoreCase(item.userId)) {
                isAnchorExist = true;
                break;
            }
        }
        if (!isAnchorExist) {
            anchorList.add(info);
        }

    }

    @Override
    public void onAnchorNotice(AnchorInfo info, String message) {

    }

    @Override
    public void onAnchorUpdated(AnchorInfo info) {

    }

    @Override
    public void onAnchorRequest(AnchorInfo info) {

    }

    @Override
    public void onAnchorLeave(AnchorInfo info) {
        removeAnchor(info);
    }

    /**
     * Removes the first entry whose userId matches ignoring case; info.userId must be non-null.
     * liveRoom.handleAnchorExit runs even when no entry matched.
     */
    private void removeAnchor(AnchorInfo info) {
        if (anchorList != null) {
            Iterator<AnchorInfo> it = anchorList.iterator();
            while (it.hasNext()) {
                AnchorInfo item = it.next();
                if (info.userId.equalsIgnoreCase(item.userId)) {
                    it.remove();
                    break;
                }
            }
        }
        liveRoom.handleAnchorExit(info);
    }


    @Override
    public void onDebugMessage(String message) {

    }

    @Override
    public void onKickedOut() {
        // Only a long toast saying the anchor removed the viewer; the activity stays open.
        Toast.makeText(getApplicationContext(), "不好意思，您被主播踢开", Toast.LENGTH_LONG).show();
    }

    @Override
    public void onNoticeMessage(String groupId, String sender, String nickname, String headPic, String message) {
        appendMemberMessage(new ChatUser(sender, nickname, headPic), message);
    }

    @Override
    public void onTypedNotice(String groupId, String sender, String nickname, String headPic, String message, String userAction) {
        ChatUser sendMem = new ChatUser(sender, nickname, headPic);
        // userAction must be a decimal number, since Integer.valueOf throws on anything else. "1"
        // adds a chat line, "5" a gift notice, and other values are dropped.
        switch (Integer.valueOf(userAction)) {
            case 1:
                appendMemberMessage(sendMem, message);
                break;
            case 5:
                onGiftNotice(sendMem, message);
                break;
            default:
                break;
        }
    }



    @Override
    public void onRoomError(int error, String errorMsg, Bundle extInfo) {
        // Only error code -7 is handed to RoomErrorHelper; all other errors are ignored here.
        if (error == -7) {
            RoomErrorHelper.handleError(this);
        }
    }

    @Override
    public void onLogMessage(String message) {
        Log.d(TAG, message);
    }

    /**
     * Repeated exit notices for one member only log once the count is 0. The notice line uses the
     * nickname, or the userId when the nickname is empty, and has message type 2.
     */
    public void onMemberExit(ChatUser exitMember) {
        if (memberCount > 0) {
            memberCount--;
        } else {
            Log.d(TAG, "接受多次退出请求，目前人数为负数");
        }
        memberWidget.removeMember(exitMember.userId);
        ChatMessage msg = new ChatMessage();
        msg.setSenderName("通知");
        if (TextUtils.isEmpty(exitMember.nickname)) {
            msg.setContent(exitMember.userId + "退出直播");
        } else {
            msg.setContent(exitMember.nickname + "退出直播");
        }
        msg.setType(2);
        addMessage(msg);
    }

    /**
     * Plays one heart, raises heartCount and adds a type 1 notice line naming the member by
     * nickname, or by userId as a fallback.
     */
    public void onMemberLike(ChatUser likeMember) {
        ChatMessage msg = new ChatMessage();
        msg.setSenderName("通知");
        if (TextUtils.isEmpty(likeMember.nickname)) {
            msg.setContent(likeMember.userId + "点了个赞");
        } else {
            msg.setContent(likeMember.nickname + "点了个赞");
        }
        if (heartLayout != null) {
            heartLayout.addHeart();
        }
        heartCount++;
        msg.setType(1);
        addMessage(msg);
    }

    private GiftListener giftCallback;

    /**
     * The chat line is always added; the gift listener gets avatar, nickname and text only when
     * one has been set.
     */
    public void onGiftNotice(ChatUser user, String message) {
        appendMemberMessage(user, message);

        if (giftCallback != null) {
            giftCallback.onGiftReceived(user.headPic, user.nickname, message);
        }
    }

    /**
     * Type 0 marks an ordinary member line, and it carries the avatar for the adapter.
     */
    public void appendMemberMessage(ChatUser member, String message) {
        ChatMessage msg = new ChatMessage();
        msg.setSenderName(member.nickname);
        msg.setContent(message);
        msg.setType(0);
        msg.setHeadPic(member.headPic);
        addMessage(msg);
    }

    private void addMessage(final ChatMessage message) {
        // Posting keeps the list change and the notify on the main thread, so callers on any
        // thread can use this.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // Once the list passes 1000 entries it is cut to 900 from the oldest end. For
                // example, 1001 entries lose 101, and the new message makes 901.
                if (messages.size() > 1000) {
                    while (messages.size() > 900) {
                        messages.remove(0);
                    }
                }
                messages.add(message);
                msgAdapter.notifyDataSetChanged();
            }
        });
    }

    // 全局异常提示弹窗
    private void showErrorFragment(String errorMsg) {
        exitImRoom();
        Intent intent = new Intent();
        intent.putExtra("activity_result", errorMsg);
        if (loadingDialog.isAdded() || isFinishing()) {
            return;
        }

        Bundle bundle = new Bundle();
        bundle.putString("errorMsg", errorMsg);
        loadingDialog.setArguments(bundle);
        loadingDialog.setCancelable(false);
        FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
        fragmentTransaction.add(loadingDialog, "loading");
        fragmentTransaction.commitAllowingStateLoss();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_close) {
            Intent intent = new Intent();
            // memberCount includes this viewer, so one is taken off and the result is floored at
            // 0. For example, a count of 1 is reported as 0.
            long memCount = memberCount - 1;
            if (memCount < 0) memCount = 0;
            intent.putExtra("member_count", memCount);
            intent.putExtra("heart_count", heartCount);
            intent.putExtra("pusher_id", pusherId);
            // The counts and pusher id travel back in the result intent; the room is left before
            // finish.
            setResult(RESULT_CANCELED, intent);
            exitImRoom();
            finish();
        } else if (id == R.id.heart || id == R.id.heart_count) {//用户点赞
            // The heart, likeCount and the label change on every tap, with no limit.
            if (heartLayout != null) {
                heartLayout.addHeart();
                // 点一次赞，就加一个like_count
                likeCount++;
                if (heartCountText.getVisibility() == View.GONE){
                    heartCountText.setVisibility(View.VISIBLE);
                }
                heartCountText.setText(formatLikeCount());
            }
            // Built with configure(2, 1) on first use, then reused for later taps.
            if (praiseLimiter == null) {
                praiseLimiter = new FrequencyLimiter();
                praiseLimiter.configure(2, 1);
            }
            // Only taps the limiter accepts raise heartCount, add one to the room's "praise"
            // custom value and send custom message "4".
            if (praiseLimiter.tryAcquire()) {
                heartCount++;
                liveRoom.setCustomInfo(cn.fendevio.liteav.demo.lvb.liveroom.roomutil.commondef.CustomInfo.Operation.INC, "praise", 1, null);
                liveRoom.sendCustomMessage(String.valueOf(4), "", null);
            }
        } else if (id == R.id.input) {
            // 未登录不能发送消息
            if (anonymousUser){
                Toast.makeText(this, "未登录不能发送消息", Toast.LENGTH_SHORT).show();
                goToLogin();
            }else{
                showInputDialog();
            }
        }
    }

    /**
     * Stretches the dialog window to the display width and asks for the soft keyboard to show with
     * it.
     */
    private void showInputDialog() {
        Display defaultDisplay = getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams p = inputDialog.getWindow().getAttributes();
        p.width = defaultDisplay.getWidth();
        inputDialog.getWindow().setAttributes(p);

        inputDialog.setCancelable(true);
        inputDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        inputDialog.show();
    }

    // 输入框发送的文本消息在房间中广播
    @Override
    public void sendRoomMessage(final String content, boolean needFiltered) {
        // Empty text is dropped. Text above 160 UTF-8 bytes is refused with a toast: 53 Chinese
        // characters at 3 bytes each (159) pass, 54 (162) do not.
        if (content.length() == 0) return;
        try {
            if (content.getBytes("utf8").length > 160) {
                Toast.makeText(this, "请输入内容", Toast.LENGTH_SHORT).show();
                return;
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return;
        }
        // Sensitive words are checked on a copy with all whitespace removed. If masking changed
        // that copy, the masked copy, without its spaces, is sent. Otherwise the original text,
        // spaces included, is sent: "a b" with no hits goes out as "a b".
        String filtered = content.replaceAll("\\s*", "");
        String ret = SensitiveWordUtil.replaceSensitiveWord(filtered, "*");
        String text = content;
        if (!filtered.equals(ret.replaceAll("\\s*", ""))) text = ret;

        // 发送消息
        ChatMessage msg = new ChatMessage();
        // The local echo ("我:", that is "me") is added before sending, whatever the outcome; send
        // errors are only logged.
        msg.setSenderName("我:");
        msg.setHeadPic(SPUtils.init().getString("mAvatar"));
        msg.setContent(text);
        msg.setType(0);

        addMessage(msg);
        liveRoom.sendRoomTextMessage(text, new LiveRoomListener.SendTextMessageCallback() {
            @Override
            public void onError(int code, String message) {
                Log.d(TAG, "sendRoomTextMsg error:");
            }

            @Override
            public void onSuccess() {
                Log.d(TAG, "sendRoomTextMsg success:");
            }
        });

    }

    private Toast toast;
    private Timer toastTimer;
    private static final long TOAST_REPEAT_PERIOD_MS = 3000;

    private void showToastRepeatedly(String content) {
        if (toast == null) {
            toast = Toast.makeText(getApplicationContext(), content, Toast.LENGTH_LONG);
        }
        if (toastTimer == null) {
            toastTimer = new Timer();
        }
        toast.setText(content);
        toastTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                toast.show();
            }
        }, 0, TOAST_REPEAT_PERIOD_MS);
    }

    /**
     * Cancels and nulls both the toast and the timer, so a later use builds new ones; onDestroy
     * calls it.
     */
    private void releaseToast() {
        if (toast != null) {
            toast.cancel();
            toast = null;
        }
        if (toastTimer != null) {
            toastTimer.cancel();
            toastTimer = null;
        }
    }

    static public String sLastStreamName;

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode != 100) {
            return;
        }
        boolean granted = true;
        for (int ret : grantResults) {
            if (ret != PackageManager.PERMISSION_GRANTED) {
                granted = false;
                break;
            }
        }
    }

    @Override
    public void showProductCover(Integer product_id, String url) {
        // The id and URL are kept for hideProductCover's match, the detail and add-to-cart
        // buttons, and the cover reload after picture-in-picture.
        currentProductId = product_id;
        coverUrl = url;
        Picasso.with(this)
                .load(url)
                .placeholder(R.mipmap.bg_welcome)
                .error(R.mipmap.bg_welcome)
                .fit()
                .into(productImage);
        productImageLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideProductCover(Integer pro_id, String name) {
        // The cover hides only when the id matches the one last shown, so a hide for an older
        // product leaves a newer cover visible.
        if(pro_id.equals(currentProductId)){
            productImageLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Collects live prices by product id across calls; entries are never removed.
     */
    private Map<Integer,Live_product> liveProductPrices = new HashMap<>();
    @Override
    public void updateProductPrices(List<Live_product> proList) {
        for (Live_product pro : proList){
            liveProductPrices.put(pro.getPro_id(), pro);
        }
        int updateCount = -1;
        for (Live_product pro : products){
            Live_product livePro = liveProductPrices.get(pro.getPro_id());
            if(livePro!=null){
                pro.setLive_price(livePro.getUnit_price());
                updateCount++;
            }
        }
        if(updateCount>=0){
            productAdapter.notifyDataSetChanged();
        }

    }

    @Override
    public void onLiveStatusChanged(Live live) {
        // A non-zero status hides the list, empties it and shows "0" on the cart. Status 0 stores
        // the live id and reloads the products.
        if(live.getStatus()!=0){
            if (hideAnimatorSet!=null){
                hideAnimatorSet.start();
            }
            products.clear();
            productAdapter.notifyDataSetChanged();
            cartButton.setText("0");
        }else
           if (live.getStatus() == 0) {
               liveId = live.getId();
               loadProductList();
           }

        // Playback follows live_status on its own: 1 starts it, 0 stops it, and other values leave
        // the player as it is.
        if(live.getLive_status() == 1){//直播开始
            startPlay();
        }else //直播停止
            if(live.getLive_status() == 0){
            stopPlay();
        }
    }

    @Override
    public void onProductUpdated(Live_product pro) {
        Integer status = pro.getStatus();
        if(status.equals(0))return;
        int index = -1;
        for(int i=0; i<products.size(); i++){
            Live_product product = products.get(i);
            if(pro.getPro_id().equals(product.getPro_id())){
                product.setLive_price(pro.getUnit_price());
                index = i;
                break;
            }
        }
        if(index >=0){
            productAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Sends {"cmd":"live"} to the login callback when one is registered. It then uses the same
     * switch as product navigation: picture-in-picture needs the system feature, API 24 or later
     * and the app-ops grant, and every other case opens WXPageActivity.
     */
    public void goToLogin() {
        Map<String, Object> map = new HashMap<>();
        map.put("cmd", "live");
        if (Tools.loginEventCallback!=null){
            Tools.loginEventCallback.invokeAndKeepAlive(map);
        }
        if (packageManager.hasSystemFeature(PackageManager.FEATURE_PICTURE_IN_PICTURE) &&
                Build.VERSION.SDK_INT >= 24) {
            if (checkPipPermission()) {
                enterPictureInPicture();
            }else{
                openPurchasePage();
            }
        }else {
            openPurchasePage();
        }
    }
    private Integer currentProductId;
    String coverUrl;
    public int statusBarHeight = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must be set before initViews, because the click handlers built there use it.
        packageManager = this.getPackageManager();
        playUrl = getIntent().getStringExtra("play_url");
        if (!TextUtils.isEmpty(playUrl)) {
            flvUrl = playUrl.replace("rtmp", "http")+".flv";
        }

        // Must run before loadLiveDetail, which needs streamId.
        parseStreamName();

        startTimeMillis = System.currentTimeMillis();

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // The platform accepts requestWindowFeature only before setContentView, so this order is
        // required.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_audience_two);
        cartButton = (Button) findViewById(R.id.car);
        cartImage= (ImageView) findViewById(R.id.gwd);
        // The cart button's background must be an AnimationDrawable, or this cast throws.
        AnimationDrawable drawable = (AnimationDrawable) cartButton.getBackground();
        drawable.start();
        if (liveRoom == null) {
            liveRoom = LiveRoom.getInstance(this);
        }

        // These null checks make the view setup and the detail request run only while their fields
        // are still unset.
        if (playRootLayout == null) {
            initViews();
        }
        if (liveDetail == null) {
            loadLiveDetail(streamId);
        }
        // anonymousUser starts true, so sign-in runs on every create.
        if (anonymousUser || TextUtils.isEmpty(imUserToken)) {
            loginImUser();
        }
        if (!liveRoom.getPlayer().isPlaying()) {
            startPlay();
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    private void openPurchasePage() {
        Intent intent = new Intent(this, WXPageActivity.class);
        startActivity(intent);
    }

    /**
     * Finds the views, then wires the product navigation, cart and list animations and the chat
     * and product adapters. It also adds this viewer to memberCount and measures the notch state
     * and status bar height.
     */
    private void initViews() {
        playRootLayout = (RelativeLayout) findViewById(R.id.audience_play_root);

        shoppingCartImage = (ImageView) findViewById(R.id.gouwuche);
        roomCountText = (TextView) findViewById(R.id.room_count);
        heartCountText = (TextView) findViewById(R.id.heart_count);
        productAnimView = (ImageView) findViewById(R.id.pro_animator);
        addCarAnimView = findViewById(R.id.add_car_anim);

        // Asks the page callback for the "purchaseList" page, then enters picture-in-picture or
        // opens WXPageActivity, as goToLogin does.
        shoppingCartImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                HashMap<String, Object> map = new HashMap<>();
                map.put("pageName", "purchaseList");//为跳转的原生页面名称
                map.put("params", "");
                Tools.pageCallback.invokeAndKeepAlive(map);
                if (packageManager.hasSystemFeature(PackageManager.FEATURE_PICTURE_IN_PICTURE) &&
                        Build.VERSION.SDK_INT >= 24) {
                    if (checkPipPermission()) {
                        enterPictureInPicture();
                    }else{
                        openPurchasePage();
                    }
                }else {
                    openPurchasePage();
                }
            }
        });

        proDetailButton = (Button) findViewById(R.id.pro_detail);
        addCarButton = (Button) findViewById(R.id.add_car);

        // Opens the "goodsDetail" page for the product whose cover was last shown.
        proDetailButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HashMap<String, Object> map = new HashMap<>();
                HashMap<String,Object> params = new HashMap<>();
                params.put("id",currentProductId);
                map.put("pageName", "goodsDetail");//为跳转的原生页面名称
                map.put("params", params);
                Tools.pageCallback.invokeAndKeepAlive(map);
                if (packageManager.hasSystemFeature(PackageManager.FEATURE_PICTURE_IN_PICTURE) &&
                        Build.VERSION.SDK_INT >= 24) {
                    if (checkPipPermission()) {
                        enterPictureInPicture();
                    }else{
                        openPurchasePage();
                    }
                }else {
                    openPurchasePage();
                }
            }
        });

        addCarButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addToCart(currentProductId);
            }
        });

        bottomBox = (RelativeLayout) findViewById(R.id.botton_box);

        heartAllLayout = (RelativeLayout) findViewById(R.id.heart_all);

        closeButton = findViewById(R.id.btn_close);


        productImageLayout = (RelativeLayout) findViewById(R.id.layout_pro_image);
        addOneText = (TextView) findViewById(R.id.layout_add_one);
        productImage = (ImageView) findViewById(R.id.image_pro);


        videoView = (TXCloudVideoView) findViewById(R.id.anchor_video_view);
        videoView.setLogMargin(10, 10, 45, 55);

        msgListView = (ListView) findViewById(R.id.im_msg_listview);
        msgListView.setVisibility(View.VISIBLE);

        heartLayout = (TCHeartLayout) findViewById(R.id.heart_layout);

        // The dialog reports sent text back through sendRoomMessage.
        inputDialog = new InputTextDialog(this, R.style.TranDialog);
        inputDialog.setOnTextSendListener(this);
        memberCount += 1;
        msgAdapter = new MessageListAdapter(this, msgListView, messages);
        msgListView.setAdapter(msgAdapter);

        productListView = (ListView) findViewById(R.id.pro_list);
        productListLayout = (RelativeLayout) findViewById(R.id.pro_list_relativelayout);

        // Goes from 0 to 0, so inside both animator sets it just holds X at 0 while Y moves.
        productSlideAnimator = ObjectAnimator.ofFloat(productListLayout, "translationX",
                0, 0);

        //点击购物车按钮后 滑出商品列表
        cartButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 未登录时跳转登录
                if (anonymousUser) {
                    goToLogin();
                    return;
                }
                if (products != null && products.size() > 0) {
                    if (showAnimatorSet == null) {
                        if (screenSize == null) {
                            screenSize = ScreenUtils.getScreenSize(TCAudienceActivity.this);
                        }
                        showAnimatorSet = new AnimatorSet();

                        productShowAnimator = ObjectAnimator.ofFloat(productListLayout, "translationY",
                                screenSize.y, 0);

                        showAnimatorSet.playTogether(productSlideAnimator, productShowAnimator);
                        showAnimatorSet.setDuration(300);
                    }
                    if (productListLayout.getVisibility() == View.GONE) {
                        productListLayout.setVisibility(View.VISIBLE);
                    }
                    showAnimatorSet.start();
                } else {
                    Toast.makeText(TCAudienceActivity.this, "没有商品", Toast.LENGTH_SHORT).show();
                }


            }
        });

        // Runs after the first layout pass. It builds any missing hide and show sets and measures
        // the screen size once. The hide set hides cartImage when it starts, and the show set
        // shows it when it ends.
        playRootLayout.post(new Runnable() {
            @Override
            public void run() {
                if (hideAnimatorSet == null) {
                    if (screenSize == null) {
                        screenSize = ScreenUtils.getScreenSize(TCAudienceActivity.this);
                    }
                    hideAnimatorSet = new AnimatorSet();

                    productHideAnimator = ObjectAnimator.ofFloat(productListLayout, "translationY",
                            0, screenSize.y);

                    hideAnimatorSet.playTogether(productSlideAnimator, productHideAnimator);
                    hideAnimatorSet.setDuration(300);
                    hideAnimatorSet.addListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animator) {
                            cartImage.setVisibility(View.GONE);
                        }

                        @Override
                        public void onAnimationEnd(Animator animator) {

                        }

                        @Override
                        public void onAnimationCancel(Animator animator) {

                        }

                        @Override
                        public void onAnimationRepeat(Animator animator) {

                        }
                    });

                }
                if (showAnimatorSet == null) {
                    if (screenSize == null) {
                        screenSize = ScreenUtils.getScreenSize(TCAudienceActivity.this);
                    }
                    showAnimatorSet = new AnimatorSet();

                    productShowAnimator = ObjectAnimator.ofFloat(productListLayout, "translationY",
                            screenSize.y, 0);

                    showAnimatorSet.playTogether(productSlideAnimator, productShowAnimator);
                    showAnimatorSet.setDuration(300);
                    showAnimatorSet.addListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animator) {

                        }

                        @Override
                        public void onAnimationEnd(Animator animator) {
                            cartImage.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onAnimationCancel(Animator animator) {

                        }

                        @Override
                        public void onAnimationRepeat(Animator animator) {

                        }
                    });
                }
            }
        });

        // 点击商品列表的背景(非列表区域)，使商品列表消失
        productListLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (hideAnimatorSet == null) {
                    if (screenSize == null) {
                        screenSize = ScreenUtils.getScreenSize(TCAudienceActivity.this);
                    }
                    hideAnimatorSet = new AnimatorSet();

                    productHideAnimator = ObjectAnimator.ofFloat(productListLayout, "translationY",
                            0, screenSize.y);

                    hideAnimatorSet.playTogether(productSlideAnimator, productHideAnimator);
                    hideAnimatorSet.setDuration(300);
                }
                hideAnimatorSet.start();
            }
        });

        // Slides the list out, then opens "goodsDetail" for the tapped product with the same
        // picture-in-picture switch as the other product links.
        productListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int pos, long id) {
                hideAnimatorSet.start();
                HashMap<String, Object> map = new HashMap<>();
                HashMap<String,Object> params = new HashMap<>();
                params.put("id",products.get(pos).getPro_id());
                map.put("pageName", "goodsDetail");//为跳转的原生页面名称
                map.put("params", params);
                Tools.pageCallback.invokeAndKeepAlive(map);
                if (packageManager.hasSystemFeature(PackageManager.FEATURE_PICTURE_IN_PICTURE) &&
                        Build.VERSION.SDK_INT >= 24) {
                    if (checkPipPermission()) {
                        enterPictureInPicture();
                    }else{
                        openPurchasePage();
                    }
                }else {
                    openPurchasePage();
                }
            }
        });

        productAdapter = new ProductListAdapter(TCAudienceActivity.this, products);
        productListView.setAdapter(productAdapter);
        hasNotch = hasHuaweiNotch()||hasOppoNotch()||hasFtNotch();
         // Used as the top offset in the add-to-cart animation's Y positions.
         statusBarHeight = getStatusBarHeight();
    }
    public ImageView productAnimView;
    AnimatorSet addCarAnimatorSet;

    public View addCarAnimView;

    /**
     * A stored short token equal to the constant below sends the user to login without a request.
     * Otherwise it posts pro_id and quantity 1 to /cart/add and acts on the response code: 0 plays
     * the fly-to-cart animation, 401 sends the user to login, 4013 shows the qualification dialog,
     * 3003 reports out of stock or delisted, and any other code shows the server's message.
     */
    private void addToCart(Integer proId) {
        String shortToken = SPUtils.init().getString("shortToken");
        if ("6666-8888".equals(shortToken)){
            Toast.makeText(this, "登录后才能加采购单", Toast.LENGTH_SHORT).show();
            goToLogin();
            return;
        }
        JSONObject request = new JSONObject();
        try {
            request.put("pro_id", proId);
            request.put("quantity", 1);
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        HttpRequest.getInstance().post(Tools.baseUrl + "/cart/add", shortToken, request, new HttpRequest.Callback() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                System.out.println(jsonObject);
                try {
                    int code = jsonObject.getInt("code");
                    String message = jsonObject.getString("message");
                    if (code == 0) {//添加成功
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                //动画添加到采购单
                                if (cartImage.getVisibility() == View.VISIBLE) {
                                    hideAnimatorSet.start();
                                }
                                addCarAnimatorSet = new AnimatorSet();
                                addCarAnimatorSet.addListener(new Animator.AnimatorListener() {
                                    @Override
                                    public void onAnimationStart(Animator animator) {
                                        addCarAnimView.setVisibility(View.VISIBLE);
                                    }

                                    @Override
                                    public void onAnimationEnd(Animator animator) {
                                        addCarAnimView.setVisibility(View.GONE);
                                    }

                                    @Override
                                    public void onAnimationCancel(Animator animator) {

                                    }

                                    @Override
                                    public void onAnimationRepeat(Animator animator) {

                                    }
                                });
                                int[] viewLocation = new int[2];
                                shoppingCartImage.getLocationInWindow(viewLocation);
                                // The on-screen position overwrites the in-window one just read,
                                // so the target comes from screen coordinates.
                                shoppingCartImage.getLocationOnScreen(viewLocation);
                                // The view flies from the last touch to the cart icon, ending a
                                // quarter icon-width to its left, and shrinks to 0.2 over 800 ms.
                                // With the icon at (900, 1800), width 80 and a 60 px status bar,
                                // it ends at (880, 1740).
                                ObjectAnimator animatorX = ObjectAnimator.ofFloat(addCarAnimView, "translationX", lastTouchEvent.getX(), viewLocation[0]-shoppingCartImage.getWidth()/4);
                                ObjectAnimator animatorY = ObjectAnimator.ofFloat(addCarAnimView, "translationY", lastTouchEvent.getY()-statusBarHeight, viewLocation[1]-statusBarHeight);
                                ObjectAnimator animatorScaleX = ObjectAnimator.ofFloat(addCarAnimView, "scaleX", 1f, 0.2f);
                                ObjectAnimator animatorScaleY = ObjectAnimator.ofFloat(addCarAnimView, "scaleY", 1f, 0.2f);
                                addCarAnimatorSet.playTogether(animatorX, animatorY, animatorScaleX, animatorScaleY);
                                addCarAnimatorSet.setInterpolator(new DecelerateInterpolator());
                                addCarAnimatorSet.setDuration(800);
                                addCarAnimatorSet.start();
                            }
                        });

                    } else if (code == 401) {//未登录，跳转登陆
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                goToLogin();
                                Toast.makeText(TCAudienceActivity.this, "登录后才能加采购单", Toast.LENGTH_SHORT).show();
                            }
                        });
                    } else if (code == 4013) {//未提交资质或未通过审核
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                showUnqualifiedDialog();
                            }
                        });
                    } else if (code == 3003) {//下架或库存不足
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(TCAudienceActivity.this, "商品库存不足或已下架", Toast.LENGTH_SHORT).show();
                            }
                        });
                    }else{
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(TCAudienceActivity.this, message, Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                } catch (JSONException e) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(TCAudienceActivity.this, "添加失败，请稍后重试", Toast.LENGTH_SHORT).show();
                        }
                    });
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int code, String message) {
                System.out.println(message);
            }
        });
    }

    private void loadProductList() {
        // liveId stays 0 until a live detail or status event supplies one.
        if (liveId == 0) return;
        JSONObject request = new JSONObject();
        try {
            request.put("live_id", liveId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String shortToken = SPUtils.init().getString("shortToken");
        HttpRequest.getInstance().post(Tools.baseUrl + "/live/live_product_list", shortToken, request, new HttpRequest.Callback() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                System.out.println(jsonObject.toString());
                LiveProductBean bean = gson.fromJson(jsonObject.toString(), LiveProductBean.class);
                // Products are replaced in place so the adapter keeps its reference to the same
                // list, on the main looper and together with the notify, so the list view never
                // sees the list change without it.
                if (bean.getCode() == 0) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (products != null) {
                                products.clear();
                                products.addAll(bean.getData());
                            }else {
                                products = bean.getData();
                            }
                            if (productAdapter==null) {
                                productAdapter = new ProductListAdapter(TCAudienceActivity.this, products);
                                productListView.setAdapter(productAdapter);
                            }else{
                                productAdapter.notifyDataSetChanged();
                            }
                            cartButton.setText(""+products.size());
                        }
                    });
                }
            }

            @Override
            public void onFailure(int code, String message) {
                System.out.println(message);
            }
        });
    }

    LiveRootBean liveDetail;
    int liveId = 0;
    /**
     * Posts the group id to /live/detail. The UI work is posted to the main thread only when the
     * response code is 0; other codes and failures only print or do nothing.
     */
    void loadLiveDetail(String roomGroupId){
        if (TextUtils.isEmpty(roomGroupId)) return;
        JSONObject request = new JSONObject();
        try {
            request.put("group_id", roomGroupId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String shortToken = SPUtils.init().getString("shortToken");
        HttpRequest.getInstance().post(Tools.baseUrl + "/live/detail", shortToken, request, new HttpRequest.Callback() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                liveDetail = gson.fromJson(jsonObject.toString(), LiveRootBean.class);
                if (liveDetail.getCode()==0) {
                    Live live = liveDetail.getData().getLive();
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // With no live record, playback stops, the products clear, and the
                            // counters reset to 0 likes and 1 viewer. updateLikeCount(0) leaves
                            // the label empty, since formatLikeCount gives "" for 0.
                            if (live==null){
                                stopPlay();
                                cartButton.setText("0");
                                if (products!=null){
                                    products.clear();
                                }
                                if (productAdapter!=null) {
                                    productAdapter.notifyDataSetChanged();
                                }
                                likeCount = 0;
                                personCount = 1;
                                updateLikeCount(0);
                                updatePersonCount(1);
                                return;
                            }
                            liveId = live.getId();
                            if (live.getLive_status()==0){
                                stopPlay();
                            }
                            // Products come from the detail only while status is 0; any other
                            // status shows "0" on the cart and leaves the list as it was.
                            if (live.getStatus()==0){
                                products.clear();
                                products.addAll(liveDetail.getData().getLive_product());
                                productAdapter.notifyDataSetChanged();
                                cartButton.setText(""+ products.size());
                            }else
                            cartButton.setText("0");

                            int like = liveDetail.getData().getLive().getTails().getLike_num();
                            // Like and viewer counts from the detail are applied only when
                            // positive, so a 0 from the server keeps the current values.
                            if (like > 0) {
                                likeCount = like;
                                updateLikeCount(like);
                            }
                            int pcount = liveDetail.getData().getLive().getTails().getPerson_num();
                            if (pcount > 0) {
                                personCount = pcount;
                                updatePersonCount(pcount);
                            }
                        }
                    });
                }
            }

            @Override
            public void onFailure(int code, String message) {
                System.out.println(message);
            }
        });
    }
    private String imUserToken ="";
    private String imUserId ="";
    private boolean anonymousUser = true;
    /**
     * Posts the stored user_id to /live/sign_im_user. On code 0 it stores the token, IM user id
     * and anonymous flag and sets the IM app id, then logs in to IM. Only after the IM login
     * succeeds does it enter the room and register for live events. Failures are only printed, so
     * anonymousUser stays true.
     */
    void loginImUser() {
        JSONObject request = new JSONObject();
        try {
            request.put("user_id", SPUtils.init().getString("user_id"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        String shortToken = SPUtils.init().getString("shortToken");
        HttpRequest.getInstance().post(Tools.baseUrl + "/live/sign_im_user", shortToken, request, new HttpRequest.Callback() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                System.out.println(jsonObject.optInt("code"));
                try {
                    int code = jsonObject.getInt("code");
                    if (code==0){
                        JSONObject dataObject = jsonObject.getJSONObject("data");
                        imUserToken = dataObject.getString("token");
                        imUserId = dataObject.getString("user_id");
                        anonymousUser = dataObject.getBoolean("anonymous");

                        ImConfig.appId = dataObject.getInt("app_id");
                        ImLoginManager.getInstance().login(imUserId, imUserToken, new HttpRequest.Callback() {
                            @Override
                            public void onSuccess(JSONObject jsonObject) {
                                enterImRoom();
                                liveRoom.setLiveEventListener(TCAudienceActivity.this);
                            }
                            @Override
                            public void onFailure(int code, String message) {
                                System.out.println("error");
                            }
                        });
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int code, String message) {
                System.out.println(message);
            }
        });
    }

    private String flvUrl = "";
    private void parseStreamName() {
        if (!TextUtils.isEmpty(playUrl)) {
            String []split = playUrl.split("/");
            streamId = split[split.length-1];
            roomIdText = streamId;
        }
    }

    AlertDialog.Builder contactDialog;
    /**
     * The builder is made once and reused, so every call shows a new dialog with the same buttons.
     * "联系客服" dials Tools.linkMan through a tel: URI, but only when it is non-empty.
     */
    public void showUnqualifiedDialog(){
        if (contactDialog==null) {
            contactDialog = new AlertDialog.Builder(this);
            contactDialog.setTitle("");
            contactDialog.setMessage("您未提交资质或资质未通过！");
            contactDialog.setPositiveButton("联系客服", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    if (!TextUtils.isEmpty(Tools.linkMan)){
                        Intent dialIntent = new Intent(Intent.ACTION_VIEW,Uri.parse("tel:"+Tools.linkMan));
                        startActivity(dialIntent);
                        dialog.dismiss();
                    }
                }
            });
            contactDialog.setNegativeButton("继续看直播", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }

            });
        }
        contactDialog.show();
    }

    /**
     * The animator sets are built lazily by whichever of the cart click, the posted setup or the
     * background click runs first.
     */
    AnimatorSet showAnimatorSet;
    AnimatorSet hideAnimatorSet;
    ObjectAnimator productHideAnimator;
    ObjectAnimator productShowAnimator;
    ObjectAnimator productSlideAnimator;
    /**
     * Measured once, on first need, and reused for every slide distance.
     */
    public Point screenSize;
    public ImageView cartImage;
    TextView roomCountText;
    TextView heartCountText;
    Button addCarButton;
    Button proDetailButton;

    PackageManager packageManager;

    private boolean reservedFlag = false;
    private boolean reservedSwitch = true;

    /**
     * 加入房间
     */
    private void enterImRoom() {
        if (imLoginPending) {
            return;
        }

        String nickName = SPUtils.init().getString("mNickname");
        String headPic = SPUtils.init().getString("mAvatar");

        liveRoom.setSelfProfile(nickName, headPic);
        liveRoom.setListener(this);
        liveRoom.enterRoom(roomIdText, new LiveRoomListener.EnterRoomCallback() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onError(int code, String message) {
            }
        });
        roomJoined = true;
    }

    /**
     * 退出房间
     */
    private void exitImRoom() {
        if (roomJoined) {
            if (liveRoom != null) {
                liveRoom.sendCustomMessage(String.valueOf(3), "", null);
                liveRoom.exitRoom(new LiveRoomListener.ExitRoomCallback() {
                    @Override
                    public void onError(int code, String message) {
                        TXLog.w(TAG, "exit room error : " + message);
                    }

                    @Override
                    public void onSuccess() {
                        TXLog.d(TAG, "exit room success ");
                    }
                });
                roomJoined = false;
                liveRoom.setListener(null);
            }
        }
    }

    @Override
    public void showComments(List<Comment> messages) {
        if (messages != null && messages.size() > 0) {
            int i = 0;
            int size = messages.size();
            for (final Comment notice : messages) {
                final ChatMessage message = new ChatMessage();
                String avatar = notice.getAvatar_url();
                if (notice.getType()==3) {
                    // Full-width colons become ASCII ones. The name is the text before the first
                    // colon, and the message is only the segment between the first and second
                    // colon.
                    String m = notice.getComment().replace("：",":");
                    String []split = m.split(":");
                    String userName;
                    String userMsg ;

                    if (split.length>=2){
                        userName = split[0];
                        userMsg =split[1];
                    }else{
                        // With no colon, the first six characters become the name and the message
                        // starts at index 7. "abcdefgXYZ" gives "abcdef" and "XYZ"; a short "abc"
                        // gives "abc" and "".
                        userName = m.substring(0, Math.min(6, m.length()));
                        userMsg =m.substring(Math.min(7, m.length()));
                    }

                    message.setSenderName(userName);
                    message.setContent(userMsg);
                }else {
                    message.setSenderName("");
                    message.setContent(notice.getComment());
                }
                message.setCommentType(notice.getType());
                message.setHeadPic(avatar);
                message.setType(0);
                mainHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        addMessage(message);
                    }
                }, i++ * commentDelayMs);
            }
        }
    }

    int commentDelayMs = 2000;
    @Override
    public void updateLikeCount(final Integer count) {
        if (heartCountText.getVisibility() == View.GONE){
            heartCountText.setVisibility(View.VISIBLE);
        }
        if (count == likeCount) {
            if (count!=0) {
                heartLayout.addHeart();
            }
            heartCountText.setText(formatLikeCount());
            return;
        }
        int delta = count - likeCount;
        if (delta > 500) {
            likeCount = count;
            heartLayout.addHeart();
            heartCountText.setText(formatLikeCount());
            return;
        }

        for (int i = 0; i < delta; i++) {
            // Delay i is i times a random fraction of a second. For 10 to 13, three runnables run
            // at 0, under 1000 and under 2000 ms, and each stops once likeCount has reached the
            // target.
            int delayMs = (int) ((i * Math.random()) * 1000);

            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (likeCount >= count) {
                        return;
                    }
                    likeCount++;
                    heartLayout.addHeart();
                    heartCountText.setText(formatLikeCount());

                }
            }, delayMs);
        }
    }
    int likeCount = 0;
    int personCount = 0;
    /**
     * A value of 0 or less gives "". Below 10000 the plain number is shown, below 10,000,000 it is
     * shown in 万 with one decimal (12345 gives "1.2万"), and above that in 千万 (25,000,000 gives
     * "2.5千万").
     */
    private String formatLikeCount() {
        if (likeCount > 0) {
            if (likeCount < 10000) {
                return likeCount + "";
            }
            if (likeCount < 10000000) {
                return String.format("%.1f万", likeCount / 10000f);
            }
            return String.format("%.1f千万", likeCount / 10000000f);
        } else {
            return "";
        }
    }

    @Override
    public void updatePersonCount(final Integer count) {
        String text = String.valueOf(count);
        String str = "当前 " + text + "人观看直播";
        SpannableString spannableString = new SpannableString(str);
        ForegroundColorSpan colorSpan = new ForegroundColorSpan(Color.parseColor("#ffcc00"));
        spannableString.setSpan(colorSpan, 3, 3 + text.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        if (!inPictureInPicture && roomCountText.getVisibility()==View.GONE ){
            roomCountText.setVisibility(View.VISIBLE);
        }
        roomCountText.setText(spannableString);
    }

    boolean hasNotch = false;

    /**
     * 判断是否是OPPO的水滴屏设备
     * @return true 是 ，false 不是
     */
    public boolean hasOppoNotch() {
        return getPackageManager().hasSystemFeature("com.oppo.feature.screen.heteromorphism");
    }

    /**
     * 通过 com.util.FtFeature 判断是否有刘海屏
     * @return true 是 ，false 不是
     */
    public boolean hasFtNotch() {
        boolean ret = false;
        // Reflection on a vendor class: where it is absent, or on any failure, the result is
        // false.
        try {
            ClassLoader cl = getClassLoader();
            Class ftFeature = cl.loadClass("com.util.FtFeature");
            Method get = ftFeature.getMethod("isFeatureSupport", int.class);
            ret = (boolean) get.invoke(ftFeature, FT_NOTCH_FEATURE);
        } catch (ClassNotFoundException e) {
            Log.e("test", "hasNotchInScreen ClassNotFoundException");
        } catch (NoSuchMethodException e) {
            Log.e("test", "hasNotchInScreen NoSuchMethodException");
        } catch (Exception e) {
            Log.e("test", "hasNotchInScreen Exception");
        } finally {
            return ret;
        }
    }


    /**
     * 判断是否是华为的刘海屏
     * @return true 是 ，false 不是
     */

    public boolean hasHuaweiNotch() {
        boolean ret = false;
        try {
            ClassLoader cl = getClassLoader();
            Class HwNotchSizeUtil = cl.loadClass("com.huawei.android.util.HwNotchSizeUtil");
            Method get = HwNotchSizeUtil.getMethod("hasNotchInScreen");
            ret = (boolean) get.invoke(HwNotchSizeUtil);
        } catch (ClassNotFoundException e) {
            Log.e("Notch", "hasNotchAtHuawei ClassNotFoundException");
        } catch (NoSuchMethodException e) {
            Log.e("Notch", "hasNotchAtHuawei NoSuchMethodException");
        } catch (Exception e) {
            Log.e("Notch", "hasNotchAtHuawei Exception");
        } finally {
            return ret;
        }

    }

    /**
     * Reads the platform's status_bar_height dimension; it gives 0 when the resource id is not
     * found.
     */
    public int getStatusBarHeight() {
        int result = 0;
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    private String lastRoomName="";
    private String lastCoverUrl="";
    private String lastAvatarUrl="";
    private String lastComment="";

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LogUtils.d("xxxxxxxxxxxx=====>","onDestroy");
        exitImRoom();
        releaseToast();

        liveRoom.exitRoom(new LiveRoomListener.ExitRoomCallback() {
            @Override
            public void onError(int code, String message) {

            }

            @Override
            public void onSuccess() {

            }
        });
    }

    @Override
    public void onRoomWarning(int warning, String message, Bundle extInfo) {

    }

    @Override
    public void onRoomInfoAdded(cn.fendevio.liteav.demo.lvb.liveroom.roomutil.commondef.RoomInfo roomInfo) {

    }

    @Override
    public void onRoomInfoRemoved(cn.fendevio.liteav.demo.lvb.liveroom.roomutil.commondef.RoomInfo roomInfo) {

    }

    /**
     * Does nothing with no player or one already playing. It prefers flvUrl over playUrl, and when
     * both are empty it shows the view without starting anything.
     */
    private void startPlay() {
        TXLivePlayer player = liveRoom.getPlayer();
        if (player==null || player.isPlaying()){
            return;
        }
        videoView.setVisibility(View.VISIBLE);

        player.setPlayerView(videoView);


        if (!TextUtils.isEmpty(flvUrl)) {
            player.startPlay(flvUrl, getPlayType(flvUrl));
        }else if (!TextUtils.isEmpty(playUrl)) {
            player.startPlay(playUrl, getPlayType(playUrl));
        }

    }

    /**
     * Only http or https URLs containing ".flv" get the FLV type; everything else, unknown schemes
     * included, is played as RTMP. The flvUrl built in onCreate therefore plays as FLV.
     */
    protected int getPlayType(String url) {
        int type = TXLivePlayer.PLAY_TYPE_LIVE_RTMP;
        if (url.startsWith("rtmp://")) {
            type = TXLivePlayer.PLAY_TYPE_LIVE_RTMP;
        } else if ((url.startsWith("http://") || url.startsWith("https://"))
                && url.contains(".flv")) {
            type = TXLivePlayer.PLAY_TYPE_LIVE_FLV;
        }

        return type;
    }

    /**
     * The view is hidden and detached from the player as well, so startPlay reattaches it next
     * time.
     */
    private void stopPlay() {
        TXLivePlayer player = liveRoom.getPlayer();
        if (player != null) {
            player.stopPlay(true);
            videoView.setVisibility(View.GONE);
            player.setPlayerView(null);
        }
    }


    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Only in picture-in-picture is playback restarted on start.
        if (inPictureInPicture){
            startPlay();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // A stop while in picture-in-picture leaves the room and finishes the activity instead of
        // keeping a hidden player.
        if (inPictureInPicture){
            exitImRoom();
            finish();
        }
    }
    private String roomIdText = "";
    private MotionEvent lastTouchEvent;

    boolean inPictureInPicture = false;

    @Override
    public void setPictureInPictureParams(@NonNull PictureInPictureParams params) {
        super.setPictureInPictureParams(params);
    }

    /**
     * Reads the app-ops picture-in-picture mode for this uid and package; only MODE_ALLOWED
     * counts, so ignored, denied or default modes give false.
     */
    private Boolean checkPipPermission() {
        AppOpsManager appOps = (AppOpsManager) getSystemService(Context.APP_OPS_SERVICE);
        int mode = appOps.checkOpNoThrow("android:picture_in_picture", android.os.Process.myUid(), getPackageName());
        return mode == AppOpsManager.MODE_ALLOWED;
    }

    /**
     * API 26 and above use a 9:16 portrait ratio, API 24 and 25 the call without arguments, and
     * lower levels skip picture-in-picture. WXPageActivity is started in every case, so the page
     * opens while the video floats.
     */
    private void enterPictureInPicture() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Rational aspectRatio = new Rational(9, 16);
            PictureInPictureParams.Builder mPictureInPictureParamsBuilder = new PictureInPictureParams.Builder();
            mPictureInPictureParamsBuilder.setAspectRatio(aspectRatio)
                    .build();
            enterPictureInPictureMode(mPictureInPictureParamsBuilder.build());
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            enterPictureInPictureMode();
        }
        startActivity(new Intent(this, WXPageActivity.class));
    }
    @Override
    public void onUserLeaveHint() {
        System.out.println("XXXXXXXXXX");
    }

    @Override
    public void onPictureInPictureModeChanged(boolean isInPictureInPictureMode, Configuration newConfig) {
        this.inPictureInPicture = isInPictureInPictureMode;
        if ((!inPictureInPicture) && (productImageLayout.getVisibility()==View.VISIBLE)){
            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Picasso.with(TCAudienceActivity.this)
                            .load(coverUrl)
                            .placeholder(R.mipmap.bg_welcome)
                            .error(R.mipmap.bg_welcome)
                            .fit()
                            .into(productImage);
                }
            },500);
        }
        if (isInPictureInPictureMode) {
            bottomBox.setVisibility(View.GONE);
            heartAllLayout.setVisibility(View.GONE);
            msgListView.setVisibility(View.GONE);
            roomCountText.setVisibility(View.GONE);
            closeButton.setVisibility(View.GONE);
        } else {
            bottomBox.setVisibility(View.VISIBLE);
            heartAllLayout.setVisibility(View.VISIBLE);
            msgListView.setVisibility(View.VISIBLE);
            roomCountText.setVisibility(View.VISIBLE);
            closeButton.setVisibility(View.VISIBLE);
            if (anonymousUser || TextUtils.isEmpty(imUserToken)) {
                loginImUser();
            }
        }
    }
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {

        // A copy is kept for the add-to-cart animation, which starts from the last touch; the
        // framework recycles the event itself once it is dispatched.
        if (lastTouchEvent != null) lastTouchEvent.recycle();
        lastTouchEvent = MotionEvent.obtain(ev);
        return super.dispatchTouchEvent(ev);
    }
}
