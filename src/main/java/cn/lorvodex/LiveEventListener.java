/*
 * Receives one callback per kind of live event. LiveRoom parses each event message and posts the
 * matching call to the main thread, only for messages of the current room.
 */
package cn.lorvodex;

import java.util.List;

import cn.lorvodex.message.Comment;
import cn.lorvodex.message.Live;
import cn.lorvodex.message.Live_product;

/**
 * 直播间事件：主播端推送到房间的评论、点赞数、观看人数、商品和直播状态
 */
public interface LiveEventListener {
    void showComments(List<Comment> messages);

    void updateLikeCount(Integer count);

    void updatePersonCount(Integer count);

    void showProductCover(Integer product_id, String url);

    void hideProductCover(Integer pro_id, String name);

    void updateProductPrices(List<Live_product> proList);

    void onLiveStatusChanged(Live live);

    void onProductUpdated(Live_product pro);
}
