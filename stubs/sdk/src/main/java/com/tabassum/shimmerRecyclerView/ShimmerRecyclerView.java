// Stand-in for com.tabassum ShimmerRecyclerView (not served by any registry): a RecyclerView that shows grey placeholder rows while loading and then puts the real adapter back.
package com.tabassum.shimmerRecyclerView;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

/**
 * {@link #showShimmerAdapter()} swaps in an adapter of placeholder rows;
 * {@link #hideShimmerAdapter()} puts back the adapter the app set. An adapter set while the
 * placeholder shows becomes the real adapter and replaces the placeholder at once.
 */
public class ShimmerRecyclerView extends RecyclerView {

    private static final int PLACEHOLDER_ROWS = 10;
    private static final int PLACEHOLDER_HEIGHT_DP = 72;

    private Adapter<?> actualAdapter;
    private final ShimmerAdapter shimmerAdapter = new ShimmerAdapter();

    public ShimmerRecyclerView(Context context) {
        super(context);
    }

    public ShimmerRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ShimmerRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void showShimmerAdapter() {
        super.setAdapter(shimmerAdapter);
    }

    public void hideShimmerAdapter() {
        if (getAdapter() == shimmerAdapter) {
            super.setAdapter(actualAdapter);
        }
    }

    @Override
    public void setAdapter(Adapter adapter) {
        actualAdapter = adapter;
        super.setAdapter(adapter);
    }

    /** Grey rows standing for content that is still loading. */
    private static final class ShimmerAdapter extends Adapter<ViewHolder> {

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View row = new View(parent.getContext());
            int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                    PLACEHOLDER_HEIGHT_DP, parent.getResources().getDisplayMetrics());
            RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, height);
            int margin = height / 8;
            params.setMargins(margin, margin, margin, margin);
            row.setLayoutParams(params);
            row.setBackgroundColor(Color.rgb(0xE0, 0xE0, 0xE0));
            return new ViewHolder(row) {
            };
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
        }

        @Override
        public int getItemCount() {
            return PLACEHOLDER_ROWS;
        }
    }
}
