/*
 * Each addHeart call adds one heart view at the bottom centre and runs three animations on it
 * together for 2000 ms. The end listener removes that view, so finished hearts do not pile up as
 * children.
 */
package cn.fendevio.qcloud.xiaozhibo.common.widget.like;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.lorvodex.R;

/**
 * 点赞动画：每个心从底部升起、渐隐，结束后移除
 */
public class TCHeartLayout extends RelativeLayout {
    public TCHeartLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void addHeart() {
        final ImageView heart = new ImageView(getContext());
        heart.setImageResource(R.drawable.heart);
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.addRule(ALIGN_PARENT_BOTTOM);
        params.addRule(CENTER_HORIZONTAL);
        addView(heart, params);

        AnimatorSet set = new AnimatorSet();
        // Travel uses the layout's size at call time. The heart rises by the full height and
        // drifts up to half the width either way; a width of 1000 gives an offset from -500 to
        // 500. Before layout both sizes are 0, so the heart only fades.
        set.playTogether(ObjectAnimator.ofFloat(heart, "translationY", 0, -getHeight()),
                ObjectAnimator.ofFloat(heart, "translationX", 0, (float) (Math.random() - 0.5) * getWidth()),
                ObjectAnimator.ofFloat(heart, "alpha", 1f, 0f));
        set.setDuration(2000);
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                removeView(heart);
            }
        });
        set.start();
    }
}
