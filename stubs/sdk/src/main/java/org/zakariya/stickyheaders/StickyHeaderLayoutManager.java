// Stand-in for org.zakariya.stickyheaders StickyHeaderLayoutManager (not served by any registry): a vertical LinearLayoutManager; section headers scroll with the list instead of staying pinned.
package org.zakariya.stickyheaders;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Lays a {@link SectioningAdapter}'s rows out top to bottom, headers included in the list.
 */
public class StickyHeaderLayoutManager extends LinearLayoutManager {

    public StickyHeaderLayoutManager() {
        // LinearLayoutManager does not use the context.
        super(null, RecyclerView.VERTICAL, false);
    }
}
