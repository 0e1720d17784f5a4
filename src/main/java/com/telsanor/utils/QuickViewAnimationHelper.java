package com.telsanor.utils;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.view.View;
import android.view.ViewGroup;

/**
 * Expands and collapses one section body by animating its height. A body that is VISIBLE when
 * the helper is built counts as open; a closed body is GONE.
 */
public class QuickViewAnimationHelper {

    private static final long DURATION = 300;

    private View body;
    private boolean expanded;
    private ValueAnimator running;

    public QuickViewAnimationHelper(View body) {
        this.body = body;
        this.expanded = body.getVisibility() == View.VISIBLE;
    }

    /**
     * Opens a closed body and closes an open one. A tap during an animation reverses it.
     */
    public void toggle() {
        if (expanded) {
            collapse();
        } else {
            expand();
        }
    }

    private void expand() {
        expanded = true;
        cancelRunning();
        View parent = (View) body.getParent();
        int width = parent == null ? 0 : parent.getWidth();
        body.measure(View.MeasureSpec.makeMeasureSpec(width, width > 0 ? View.MeasureSpec.EXACTLY : View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        final int target = body.getMeasuredHeight();
        body.getLayoutParams().height = 0;
        body.setVisibility(View.VISIBLE);
        animate(0, target, View.VISIBLE);
    }

    private void collapse() {
        expanded = false;
        cancelRunning();
        animate(body.getHeight(), 0, View.GONE);
    }

    private void animate(int from, int to, final int endVisibility) {
        running = ValueAnimator.ofInt(from, to);
        running.setDuration(DURATION);
        running.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                body.getLayoutParams().height = (Integer) animation.getAnimatedValue();
                body.requestLayout();
            }
        });
        running.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Back to its own height, so later changes of the content still fit.
                body.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
                body.setVisibility(endVisibility);
                body.requestLayout();
            }
        });
        running.start();
    }

    private void cancelRunning() {
        if (running != null) {
            // Its end listener runs here, so the body is settled before the next animation.
            running.cancel();
            running = null;
        }
    }
}
