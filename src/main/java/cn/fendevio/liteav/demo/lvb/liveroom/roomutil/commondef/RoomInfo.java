package cn.fendevio.liteav.demo.lvb.liveroom.roomutil.commondef;

/**
 * 房间信息
 */
public class RoomInfo {
}
