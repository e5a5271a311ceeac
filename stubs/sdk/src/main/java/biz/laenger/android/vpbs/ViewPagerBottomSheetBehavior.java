// Stand-in for biz.laenger.android.vpbs (not served by any registry): a material BottomSheetBehavior whose nested-scrolling child is taken from the ViewPager's current page.
package biz.laenger.android.vpbs;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.ViewCompat;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;

/**
 * A bottom sheet that holds a ViewPager. Material's behaviour drags the sheet together with the
 * first nested-scrolling view it finds; this one looks only inside the ViewPager page that is
 * on screen, so the sheet follows the list of the current page. {@link BottomSheetUtils#setupViewPager}
 * makes the sheet look again whenever the page changes.
 */
public class ViewPagerBottomSheetBehavior<V extends View> extends BottomSheetBehavior<V> {

    private static Field sNestedScrollingChildRef;

    private WeakReference<V> mSheetRef;

    public ViewPagerBottomSheetBehavior() {
        super();
    }

    public ViewPagerBottomSheetBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onLayoutChild(CoordinatorLayout parent, V child, int layoutDirection) {
        boolean handled = super.onLayoutChild(parent, child, layoutDirection);
        mSheetRef = new WeakReference<>(child);
        setScrollingChild(findScrollingChildOfCurrentPage(child));
        return handled;
    }

    /**
     * Looks for the scrolling child again, for instance after the ViewPager changed page.
     */
    void invalidateScrollingChild() {
        V sheet = mSheetRef != null ? mSheetRef.get() : null;
        if (sheet != null) {
            setScrollingChild(findScrollingChildOfCurrentPage(sheet));
        }
    }

    private static View findScrollingChildOfCurrentPage(View view) {
        if (ViewCompat.isNestedScrollingEnabled(view)) {
            return view;
        }
        if (view instanceof ViewPager) {
            View page = currentPage((ViewPager) view);
            return page != null ? findScrollingChildOfCurrentPage(page) : null;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0, count = group.getChildCount(); i < count; i++) {
                View scrollingChild = findScrollingChildOfCurrentPage(group.getChildAt(i));
                if (scrollingChild != null) {
                    return scrollingChild;
                }
            }
        }
        return null;
    }

    /**
     * The page of the current item is the one laid out at currentItem * (width + page margin);
     * the non-decor child closest to that offset is taken.
     */
    static View currentPage(ViewPager viewPager) {
        int expectedLeft = viewPager.getCurrentItem()
                * (viewPager.getMeasuredWidth() - viewPager.getPaddingLeft() - viewPager.getPaddingRight()
                + viewPager.getPageMargin()) + viewPager.getPaddingLeft();
        View best = null;
        int bestDistance = Integer.MAX_VALUE;
        for (int i = 0, count = viewPager.getChildCount(); i < count; i++) {
            View child = viewPager.getChildAt(i);
            ViewGroup.LayoutParams lp = child.getLayoutParams();
            if (lp instanceof ViewPager.LayoutParams && ((ViewPager.LayoutParams) lp).isDecor) {
                continue;
            }
            int distance = Math.abs(child.getLeft() - expectedLeft);
            if (distance < bestDistance) {
                bestDistance = distance;
                best = child;
            }
        }
        return best;
    }

    private void setScrollingChild(View scrollingChild) {
        try {
            if (sNestedScrollingChildRef == null) {
                Field field = BottomSheetBehavior.class.getDeclaredField("nestedScrollingChildRef");
                field.setAccessible(true);
                sNestedScrollingChildRef = field;
            }
            sNestedScrollingChildRef.set(this, new WeakReference<>(scrollingChild));
        } catch (ReflectiveOperationException | RuntimeException e) {
            // Material keeps the scrolling child it found itself.
        }
    }

    public void setBottomSheetCallback(BottomSheetCallback callback) {
        super.setBottomSheetCallback(callback);
    }

    /**
     * Callback for the sheet's state and slide changes.
     */
    public abstract static class BottomSheetCallback extends BottomSheetBehavior.BottomSheetCallback {
    }

    /**
     * Returns the behavior of a view inside a CoordinatorLayout.
     *
     * @throws IllegalArgumentException if the view is not a child of a CoordinatorLayout or its
     *                                  behavior is not a ViewPagerBottomSheetBehavior
     */
    @SuppressWarnings("unchecked")
    public static <V extends View> ViewPagerBottomSheetBehavior<V> from(V view) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (!(params instanceof CoordinatorLayout.LayoutParams)) {
            throw new IllegalArgumentException("The view is not a child of CoordinatorLayout");
        }
        CoordinatorLayout.Behavior<?> behavior = ((CoordinatorLayout.LayoutParams) params).getBehavior();
        if (!(behavior instanceof ViewPagerBottomSheetBehavior)) {
            throw new IllegalArgumentException("The view is not associated with ViewPagerBottomSheetBehavior");
        }
        return (ViewPagerBottomSheetBehavior<V>) behavior;
    }

    /**
     * Finds the ViewPagerBottomSheetBehavior of the nearest ancestor sheet of a view, or null.
     */
    static ViewPagerBottomSheetBehavior<?> findParentBehavior(View view) {
        ViewParent parent = view.getParent();
        View current = view;
        while (current != null) {
            ViewGroup.LayoutParams params = current.getLayoutParams();
            if (params instanceof CoordinatorLayout.LayoutParams) {
                CoordinatorLayout.Behavior<?> behavior = ((CoordinatorLayout.LayoutParams) params).getBehavior();
                if (behavior instanceof ViewPagerBottomSheetBehavior) {
                    return (ViewPagerBottomSheetBehavior<?>) behavior;
                }
            }
            current = parent instanceof View ? (View) parent : null;
            parent = current != null ? current.getParent() : null;
        }
        return null;
    }
}
