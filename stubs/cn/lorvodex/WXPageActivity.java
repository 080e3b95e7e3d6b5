package cn.lorvodex;

import android.app.Activity;

/**
 * Stand-in for the uni-app host's page container. The page named through Tools.pageCallback is
 * drawn by the host, so here it is an empty screen.
 */
public class WXPageActivity extends Activity {
}
