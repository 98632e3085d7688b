/*
 * Shows scrolling comment lines: setBarrages adds one TextView per item, puts it on a row chosen
 * by its index, and starts a linear animator moving it from the right edge to just past the left
 * edge. Each animator stays in the animators list until it ends, when its listener drops it and
 * removes its view; destroy cancels whatever is still listed and clears the layout.
 */
package com.jalnetix.alalamp.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.animation.LinearInterpolator;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.kd.easybarrage.Barrage;
import com.kd.easybarrage.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * 弹幕层:每条弹幕一个TextView,从右向左飘过,依次错开出发
 */
public class BarrageView extends RelativeLayout {
    private static final long DURATION = 8000;
    private static final long GAP = 1500;
    private final List<ObjectAnimator> animators = new ArrayList<>();
    private final Random random = new Random();
    private int maxTextSize;
    private int minTextSize;
    private int lineHeight;

    public BarrageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.BarrageView);
        maxTextSize = ta.getInt(R.styleable.BarrageView_max_text_size, 18);
        minTextSize = ta.getInt(R.styleable.BarrageView_min_text_size, 14);
        lineHeight = ta.getDimensionPixelSize(R.styleable.BarrageView_line_height,
                (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 28, getResources().getDisplayMetrics()));
        ta.recycle();
    }

    public void setBarrages(List<Barrage> barrages) {
        // The view may just have turned visible and not be measured yet: use the screen width.
        int width = getWidth() > 0 ? getWidth() : getResources().getDisplayMetrics().widthPixels;
        // Rows that fit the current height; an unmeasured height of 0 still gives one row.
        // Example: height 280px with lineHeight 84px gives 3 rows.
        int lines = Math.max(1, getHeight() / lineHeight);
        for (int i = 0; i < barrages.size(); i++) {
            Barrage barrage = barrages.get(i);
            final TextView tv = new TextView(getContext());
            tv.setText(barrage.getContent());
            tv.setSingleLine(true);
            tv.setTextColor(getResources().getColor(barrage.getColor()));
            // Random size from min to max inclusive: 14 and 18 give nextInt(5), so 14 to 18 sp;
            // maxTextSize must not be below minTextSize, or nextInt gets a non-positive bound and
            // throws.
            tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, minTextSize + random.nextInt(maxTextSize - minTextSize + 1));
            LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            // Items cycle through the rows: with 3 rows, item 4 lands on row 1 at topMargin 84px.
            lp.topMargin = (i % lines) * lineHeight;
            // Starting off the right edge keeps a delayed item hidden until its animator runs.
            tv.setTranslationX(width);
            addView(tv, lp);
            float textWidth = tv.getPaint().measureText(barrage.getContent());
            // Ending at minus the text width lets the whole text leave the left edge before the
            // view is removed.
            ObjectAnimator animator = ObjectAnimator.ofFloat(tv, "translationX", width, -textWidth);
            animator.setDuration(DURATION);
            // Item i waits i times 1.5 s, so item 4 starts 6 s after the call.
            animator.setStartDelay(i * GAP);
            animator.setInterpolator(new LinearInterpolator());
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    animators.remove(animation);
                    removeView(tv);
                }
            });
            animators.add(animator);
            animator.start();
        }
    }

    public void destroy() {
        // Iterates a copy because cancel also fires onAnimationEnd, whose listener removes from
        // animators.
        for (ObjectAnimator animator : new ArrayList<>(animators)) {
            animator.cancel();
        }
        animators.clear();
        removeAllViews();
    }
}
