/*
 * Operations for room counters; LiveRoom sends the constant's name as "op".
 */
package cn.fendevio.liteav.demo.lvb.liveroom.roomutil.commondef;

/**
 * 房间自定义信息
 */
public class CustomInfo {
    public enum Operation {
        /** 计数加上给定的值 */
        INC
    }
}
