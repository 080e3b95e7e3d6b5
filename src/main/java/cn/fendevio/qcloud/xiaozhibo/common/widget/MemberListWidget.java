/*
 * Row of member views identified by their tags. removeMember scans the children and removes the
 * first whose tag equals the given id.
 */
package cn.fendevio.qcloud.xiaozhibo.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * 观众头像列表，每个视图以用户 id 为 tag
 */
public class MemberListWidget extends LinearLayout {
    public MemberListWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void removeMember(String userId) {
        for (int i = 0; i < getChildCount(); i++) {
            if (userId.equals(getChildAt(i).getTag())) {
                removeViewAt(i);
                // Stops after one removal, so a child with a duplicate tag stays.
                return;
            }
        }
    }
}
