/*
 * Identifies an anchor by userId, which LiveRoom uses to drop repeated enter events.
 */
package cn.fendevio.liteav.demo.lvb.liveroom.roomutil.commondef;

/**
 * 房间中的主播
 */
public class AnchorInfo {
    public String userId;
}
