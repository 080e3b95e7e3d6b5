/*
 * Like and viewer counts. They are primitive ints, so missing values read as 0.
 */
package cn.lorvodex.message;

/**
 * 直播的点赞数和观看人数
 */
public class Tails {
    private int like_num;
    private int person_num;

    public int getLike_num() {
        return like_num;
    }

    public int getPerson_num() {
        return person_num;
    }
}
