// Stand-in for com.github.florent37 expansionpanel ExpansionLayout (not served by any registry): a container that shows its content when expanded and folds to zero height when collapsed.
package com.github.florent37.expansionpanel;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the expandable content (its first child). Collapsed, it measures to zero height;
 * expanded, to the height of its content. Starts collapsed. A tap on an {@link ExpansionHeader}
 * placed before it in the same parent toggles it.
 */
public class ExpansionLayout extends FrameLayout {

    private final List<Listener> listeners = new ArrayList<>();
    private boolean expanded = false;
    private ValueAnimator animator;
    /** Fraction of the content height shown, 0 (collapsed) to 1 (expanded). */
    private float openFraction = 0f;

    public ExpansionLayout(Context context) {
        super(context);
    }

    public ExpansionLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ExpansionLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        int contentHeight = getMeasuredHeight();
        setMeasuredDimension(getMeasuredWidth(), Math.round(contentHeight * openFraction));
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void toggle(boolean animated) {
        if (expanded) {
            collapse(animated);
        } else {
            expand(animated);
        }
    }

    public void expand(boolean animated) {
        if (expanded) {
            return;
        }
        expanded = true;
        moveTo(1f, animated);
        notifyListeners();
    }

    public void collapse(boolean animated) {
        if (!expanded && openFraction == 0f) {
            return;
        }
        boolean wasExpanded = expanded;
        expanded = false;
        moveTo(0f, animated);
        if (wasExpanded) {
            notifyListeners();
        }
    }

    public void addListener(Listener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    private void notifyListeners() {
        for (Listener listener : new ArrayList<>(listeners)) {
            listener.onExpansionChanged(this, expanded);
        }
    }

    private void moveTo(float target, boolean animated) {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
        if (!animated) {
            setOpenFraction(target);
            return;
        }
        animator = ValueAnimator.ofFloat(openFraction, target);
        animator.setDuration(300);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setOpenFraction((Float) animation.getAnimatedValue());
            }
        });
        final float end = target;
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                setOpenFraction(end);
            }
        });
        animator.start();
    }

    private void setOpenFraction(float fraction) {
        openFraction = fraction;
        requestLayout();
    }

    /**
     * Told when the layout expands or collapses.
     */
    public interface Listener {
        void onExpansionChanged(ExpansionLayout expansionLayout, boolean expanded);
    }
}
