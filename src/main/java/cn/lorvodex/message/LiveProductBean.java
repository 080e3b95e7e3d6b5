/*
 * Response wrapper holding a result code and the list of live products.
 */
package cn.lorvodex.message;

import java.util.List;

/**
 * /live/live_product_list 的返回
 */
public class LiveProductBean {
    private int code;
    private List<Live_product> data;

    public int getCode() {
        return code;
    }

    public List<Live_product> getData() {
        return data;
    }
}
