/*
 * Broadcast state with its counters in Tails. Gson fills it from the live_status event, and it is
 * only read here.
 */
package cn.lorvodex.message;

/**
 * 直播：status 为 0 时商品列表可用，live_status 1 直播中、0 已停止
 */
public class Live {
    private int id;
    private int status;
    private int live_status;
    private Tails tails;

    public int getId() {
        return id;
    }

    public int getStatus() {
        return status;
    }

    public int getLive_status() {
        return live_status;
    }

    public Tails getTails() {
        return tails;
    }
}
