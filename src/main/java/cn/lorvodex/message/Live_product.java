/*
 * Product in the live room, filled by Gson from the product events. The fields are boxed, so a key
 * missing from the JSON stays null, which lets ProductListAdapter fall back from live_price to
 * unit_price.
 */
package cn.lorvodex.message;

/**
 * 直播商品：live_price 为直播价，没有时按 unit_price 显示
 */
public class Live_product {
    private Integer pro_id;
    private String pro_name;
    private String cover;
    private Double unit_price;
    private Double live_price;
    private Integer status;

    public Integer getPro_id() {
        return pro_id;
    }

    public String getPro_name() {
        return pro_name;
    }

    public String getCover() {
        return cover;
    }

    public Double getUnit_price() {
        return unit_price;
    }

    public Double getLive_price() {
        return live_price;
    }

    public void setLive_price(Double live_price) {
        this.live_price = live_price;
    }

    public Integer getStatus() {
        return status;
    }
}
