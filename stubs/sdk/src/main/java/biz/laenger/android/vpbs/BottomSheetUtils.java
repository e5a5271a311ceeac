// Stand-in for biz.laenger.android.vpbs BottomSheetUtils (not served by any registry): makes the enclosing ViewPagerBottomSheetBehavior follow the ViewPager's current page.
package biz.laenger.android.vpbs;


import androidx.viewpager.widget.ViewPager;

public final class BottomSheetUtils {

    private BottomSheetUtils() {
    }

    /**
     * After every page change the sheet that holds the ViewPager takes its scrolling child from
     * the newly selected page.
     */
    public static void setupViewPager(final ViewPager viewPager) {
        final ViewPagerBottomSheetBehavior<?> behavior = ViewPagerBottomSheetBehavior.findParentBehavior(viewPager);
        if (behavior == null) {
            return;
        }
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // The new page may still be scrolling into place; look again once it is laid out.
                viewPager.post(new Runnable() {
                    @Override
                    public void run() {
                        behavior.invalidateScrollingChild();
                    }
                });
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                if (state == ViewPager.SCROLL_STATE_IDLE) {
                    behavior.invalidateScrollingChild();
                }
            }
        });
    }
}
