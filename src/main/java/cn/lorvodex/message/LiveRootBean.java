/*
 * Response wrapper for live details: a code plus Data, which pairs the Live with its product list.
 */
package cn.lorvodex.message;

import java.util.List;

/**
 * /live/detail 的返回
 */
public class LiveRootBean {
    private int code;
    private Data data;

    public int getCode() {
        return code;
    }

    public Data getData() {
        return data;
    }

    /**
     * Nested type so the data object's two keys map onto one class.
     */
    public static class Data {
        private Live live;
        private List<Live_product> live_product;

        public Live getLive() {
            return live;
        }

        public List<Live_product> getLive_product() {
            return live_product;
        }
    }
}
