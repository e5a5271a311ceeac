// Stand-in for org.zakariya.stickyheaders SectioningAdapter (not served by any registry): a RecyclerView adapter that lays sections out as header, items, footer.
package org.zakariya.stickyheaders;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.Arrays;

/**
 * A RecyclerView adapter over sections. Subclasses say how many sections there are, how many
 * items each holds and whether it has a header or footer; this class maps every adapter
 * position to (section, header | item index | footer) and calls the matching
 * onCreate...ViewHolder / onBind...ViewHolder.
 * <p>
 * Adapter positions: for each section in order, its header (if any), its items, its footer
 * (if any).
 */
public class SectioningAdapter extends RecyclerView.Adapter<SectioningAdapter.ViewHolder> {

    public static final int TYPE_HEADER = 0;
    public static final int TYPE_GHOST_HEADER = 1;
    public static final int TYPE_ITEM = 2;
    public static final int TYPE_FOOTER = 3;

    /** Base type in the low 8 bits of a view type, the subclass's user type above them. */
    private static final int BASE_TYPE_BITS = 8;
    private static final int BASE_TYPE_MASK = 0xFF;

    /** Adapter position where each section starts; one extra entry holds the total count. */
    private int[] sectionStarts = new int[]{0};
    private boolean[] sectionHasHeader = new boolean[0];
    private boolean[] sectionHasFooter = new boolean[0];
    private int[] sectionItemCounts = new int[0];

    // ---- what a subclass describes ----

    public int getNumberOfSections() {
        return 0;
    }

    public int getNumberOfItemsInSection(int sectionIndex) {
        return 0;
    }

    public boolean doesSectionHaveHeader(int sectionIndex) {
        return false;
    }

    public boolean doesSectionHaveFooter(int sectionIndex) {
        return false;
    }

    public int getSectionHeaderUserType(int sectionIndex) {
        return 0;
    }

    public int getSectionItemUserType(int sectionIndex, int itemIndex) {
        return 0;
    }

    public int getSectionFooterUserType(int sectionIndex) {
        return 0;
    }

    public ItemViewHolder onCreateItemViewHolder(ViewGroup parent, int itemUserType) {
        return null;
    }

    public HeaderViewHolder onCreateHeaderViewHolder(ViewGroup parent, int headerUserType) {
        return null;
    }

    public FooterViewHolder onCreateFooterViewHolder(ViewGroup parent, int footerUserType) {
        return null;
    }

    /**
     * Placeholder the original library puts in the list while a header is pinned. Headers stay in
     * the list here, so no ghost rows are made.
     */
    public GhostHeaderViewHolder onCreateGhostHeaderViewHolder(ViewGroup parent) {
        View ghostView = new View(parent.getContext());
        return new GhostHeaderViewHolder(ghostView);
    }

    public void onBindItemViewHolder(ItemViewHolder viewHolder, int sectionIndex, int itemIndex, int itemUserType) {
    }

    public void onBindHeaderViewHolder(HeaderViewHolder viewHolder, int sectionIndex, int headerUserType) {
    }

    public void onBindFooterViewHolder(FooterViewHolder viewHolder, int sectionIndex, int footerUserType) {
    }

    /**
     * Call after the sections changed in any way; re-reads the section layout and redraws.
     */
    public void notifyAllSectionsDataSetChanged() {
        buildIndex();
        notifyDataSetChanged();
    }

    // ---- position mapping ----

    private void buildIndex() {
        int sections = Math.max(0, getNumberOfSections());
        int[] starts = new int[sections + 1];
        boolean[] headers = new boolean[sections];
        boolean[] footers = new boolean[sections];
        int[] counts = new int[sections];
        int position = 0;
        for (int s = 0; s < sections; s++) {
            starts[s] = position;
            headers[s] = doesSectionHaveHeader(s);
            footers[s] = doesSectionHaveFooter(s);
            counts[s] = Math.max(0, getNumberOfItemsInSection(s));
            position += (headers[s] ? 1 : 0) + counts[s] + (footers[s] ? 1 : 0);
        }
        starts[sections] = position;
        sectionStarts = starts;
        sectionHasHeader = headers;
        sectionHasFooter = footers;
        sectionItemCounts = counts;
    }

    /**
     * Returns the section holding an adapter position.
     *
     * @throws IndexOutOfBoundsException if the position is outside the adapter
     */
    public int getSectionForAdapterPosition(int adapterPosition) {
        int total = sectionStarts[sectionStarts.length - 1];
        if (adapterPosition < 0 || adapterPosition >= total) {
            throw new IndexOutOfBoundsException("adapterPosition " + adapterPosition + " not in 0.." + total);
        }
        int index = Arrays.binarySearch(sectionStarts, 0, sectionStarts.length - 1, adapterPosition);
        if (index < 0) {
            index = -index - 2;
        } else {
            // Empty sections share a start with the next one; take the last section starting here.
            while (index + 1 < sectionStarts.length - 1 && sectionStarts[index + 1] == adapterPosition) {
                index++;
            }
        }
        return index;
    }

    /**
     * Returns the index within its section of the item at an adapter position, or -1 if that
     * position is the section's header or footer.
     */
    public int getPositionOfItemInSection(int sectionIndex, int adapterPosition) {
        int offset = adapterPosition - sectionStarts[sectionIndex] - (sectionHasHeader[sectionIndex] ? 1 : 0);
        return offset >= 0 && offset < sectionItemCounts[sectionIndex] ? offset : -1;
    }

    private int baseTypeAt(int position, int section) {
        int offset = position - sectionStarts[section];
        if (sectionHasHeader[section]) {
            if (offset == 0) {
                return TYPE_HEADER;
            }
            offset--;
        }
        return offset < sectionItemCounts[section] ? TYPE_ITEM : TYPE_FOOTER;
    }

    // ---- RecyclerView.Adapter ----

    @Override
    public int getItemCount() {
        // Re-read on every count so a plain notifyDataSetChanged also picks up the new layout.
        buildIndex();
        return sectionStarts[sectionStarts.length - 1];
    }

    @Override
    public int getItemViewType(int position) {
        int section = getSectionForAdapterPosition(position);
        int baseType = baseTypeAt(position, section);
        int userType;
        switch (baseType) {
            case TYPE_HEADER:
                userType = getSectionHeaderUserType(section);
                break;
            case TYPE_FOOTER:
                userType = getSectionFooterUserType(section);
                break;
            default:
                userType = getSectionItemUserType(section, getPositionOfItemInSection(section, position));
                break;
        }
        return (userType << BASE_TYPE_BITS) | baseType;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        int baseType = viewType & BASE_TYPE_MASK;
        int userType = viewType >> BASE_TYPE_BITS;
        switch (baseType) {
            case TYPE_HEADER:
                return onCreateHeaderViewHolder(parent, userType);
            case TYPE_GHOST_HEADER:
                return onCreateGhostHeaderViewHolder(parent);
            case TYPE_FOOTER:
                return onCreateFooterViewHolder(parent, userType);
            default:
                return onCreateItemViewHolder(parent, userType);
        }
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        int section = getSectionForAdapterPosition(position);
        int userType = holder.getItemViewType() >> BASE_TYPE_BITS;
        holder.section = section;
        switch (baseTypeAt(position, section)) {
            case TYPE_HEADER:
                holder.positionInSection = -1;
                onBindHeaderViewHolder((HeaderViewHolder) holder, section, userType);
                break;
            case TYPE_FOOTER:
                holder.positionInSection = -1;
                onBindFooterViewHolder((FooterViewHolder) holder, section, userType);
                break;
            default:
                int item = getPositionOfItemInSection(section, position);
                holder.positionInSection = item;
                onBindItemViewHolder((ItemViewHolder) holder, section, item, userType);
                break;
        }
    }

    // ---- view holders ----

    public static class ViewHolder extends RecyclerView.ViewHolder {
        int section = -1;
        int positionInSection = -1;

        public ViewHolder(View itemView) {
            super(itemView);
        }

        /** The section this holder was last bound to. */
        public int getSection() {
            return section;
        }
    }

    public static class ItemViewHolder extends ViewHolder {
        public ItemViewHolder(View itemView) {
            super(itemView);
        }

        /** The item index within its section this holder was last bound to. */
        public int getPositionInSection() {
            return positionInSection;
        }
    }

    public static class HeaderViewHolder extends ViewHolder {
        public HeaderViewHolder(View itemView) {
            super(itemView);
        }
    }

    public static class GhostHeaderViewHolder extends ViewHolder {
        public GhostHeaderViewHolder(View itemView) {
            super(itemView);
        }
    }

    public static class FooterViewHolder extends ViewHolder {
        public FooterViewHolder(View itemView) {
            super(itemView);
        }
    }
}
