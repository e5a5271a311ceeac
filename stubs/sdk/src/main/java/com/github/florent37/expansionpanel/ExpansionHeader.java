// Stand-in for com.github.florent37 expansionpanel ExpansionHeader (not served by any registry): a header that toggles an ExpansionLayout when tapped.
package com.github.florent37.expansionpanel;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;

/**
 * The tappable header of an expansion panel. It toggles the ExpansionLayout given to
 * {@link #setExpansionLayout(ExpansionLayout)}, or else the first ExpansionLayout after it in
 * the same parent (layouts need no custom attribute).
 */
public class ExpansionHeader extends FrameLayout {

    private ExpansionLayout expansionLayout;

    public ExpansionHeader(Context context) {
        super(context);
        init();
    }

    public ExpansionHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ExpansionHeader(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ExpansionLayout layout = getExpansionLayout();
                if (layout != null) {
                    layout.toggle(true);
                }
            }
        });
    }

    public void setExpansionLayout(ExpansionLayout expansionLayout) {
        this.expansionLayout = expansionLayout;
    }

    public ExpansionLayout getExpansionLayout() {
        if (expansionLayout != null) {
            return expansionLayout;
        }
        ViewParent parent = getParent();
        if (parent instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) parent;
            for (int i = group.indexOfChild(this) + 1; i < group.getChildCount(); i++) {
                View sibling = group.getChildAt(i);
                if (sibling instanceof ExpansionLayout) {
                    return (ExpansionLayout) sibling;
                }
            }
        }
        return null;
    }
}
