package com.tencent.rtmp;

import android.content.Context;

import com.tencent.rtmp.ui.TXCloudVideoView;

/**
 * Stand-in for the live-stream player SDK, which can't be had here: it keeps the url and whether it
 * is playing, and draws nothing.
 */
public class TXLivePlayer {
    public static final int PLAY_TYPE_LIVE_RTMP = 0;
    public static final int PLAY_TYPE_LIVE_FLV = 1;

    private String playUrl;
    private int playType;
    private boolean playing;
    private TXCloudVideoView playerView;

    public TXLivePlayer(Context context) {
    }

    public void setPlayerView(TXCloudVideoView view) {
        playerView = view;
    }

    /** 0, or -1 for an empty url. */
    public int startPlay(String url, int type) {
        // Only an empty url fails here; the SDK also rejects a malformed url or bad play type with
        // other codes.
        if (url == null || url.isEmpty()) return -1;
        playUrl = url;
        playType = type;
        playing = true;
        return 0;
    }

    public int stopPlay(boolean clearLastFrame) {
        playing = false;
        return 0;
    }

    public boolean isPlaying() {
        return playing;
    }

    public String getPlayUrl() {
        return playUrl;
    }

    public int getPlayType() {
        return playType;
    }

    public TXCloudVideoView getPlayerView() {
        return playerView;
    }
}
