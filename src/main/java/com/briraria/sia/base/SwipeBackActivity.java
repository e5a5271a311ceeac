package com.briraria.sia.base;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;

import com.briraria.sia.views.SwipeBackLayout;

/**
 * An activity whose content sits in a SwipeBackLayout, so dragging it away from the drag edge
 * (setDragEdge) dismisses the screen; setEnableSwipe turns the gesture on and off. The settings
 * may be made before or after setContentView.
 */
public class SwipeBackActivity extends AppCompatActivity {

    private SwipeBackLayout swipeBackLayout;
    private SwipeBackLayout.DragEdge dragEdge = SwipeBackLayout.DragEdge.TOP;
    private boolean enableSwipe = true;

    @Override
    public void setContentView(int layoutResID) {
        SwipeBackLayout layout = createSwipeBackLayout();
        getLayoutInflater().inflate(layoutResID, layout, true);
        super.setContentView(layout);
    }

    @Override
    public void setContentView(View view) {
        setContentView(view, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        SwipeBackLayout layout = createSwipeBackLayout();
        layout.addView(view, params);
        super.setContentView(layout);
    }

    public void setDragEdge(SwipeBackLayout.DragEdge dragEdge) {
        this.dragEdge = dragEdge;
        if (swipeBackLayout != null) {
            swipeBackLayout.setDragEdge(dragEdge);
        }
    }

    public void setEnableSwipe(boolean enableSwipe) {
        this.enableSwipe = enableSwipe;
        if (swipeBackLayout != null) {
            swipeBackLayout.setEnableSwipe(enableSwipe);
        }
    }

    /**
     * The activity itself, so Kotlin subclasses can read it as the `context` property.
     */
    public Context getContext() {
        return this;
    }

    private SwipeBackLayout createSwipeBackLayout() {
        swipeBackLayout = new SwipeBackLayout(this);
        swipeBackLayout.setDragEdge(dragEdge);
        swipeBackLayout.setEnableSwipe(enableSwipe);
        return swipeBackLayout;
    }
}
