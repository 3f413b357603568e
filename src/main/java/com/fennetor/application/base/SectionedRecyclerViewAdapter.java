/*
 * Flattens sections into one RecyclerView list in which each section is a header, its items, then
 * an optional footer. Parallel arrays map each adapter position to its section, its item index and
 * a header or footer flag. They are rebuilt from the abstract section callbacks on attach, on a
 * full data change, or when first read while still null. View types send creation to the header,
 * item or footer factory, and binding uses the position arrays to give the subclass a section and
 * an item index.
 */
package com.fennetor.application.base;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

public abstract class SectionedRecyclerViewAdapter<H extends RecyclerView.ViewHolder,
        VH extends RecyclerView.ViewHolder,
        F extends RecyclerView.ViewHolder>
        extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private int[] sectionIndexes = null;
    private int[] itemIndexes = null;
    private boolean[] headerFlags = null;
    private boolean[] footerFlags = null;

    /**
     * Total row count from the last rebuild; getItemCount returns it without asking the subclass
     * again.
     */
    private int itemCount = 0;

    /**
     * Observing itself means that notifyDataSetChanged rebuilds the position arrays.
     */
    public SectionedRecyclerViewAdapter() {
        registerAdapterDataObserver(new DataChangeObserver());
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        rebuildItems();
    }

    @Override
    public int getItemCount() {
        return itemCount;
    }

    private void rebuildItems() {
        itemCount = countItems();
        allocateArrays(itemCount);
        assignItemPositions();
    }

    private int countItems() {
        int itemCount = 0;
        int sectionCount = getSectionCount();
        for (int i = 0; i < sectionCount; ++i) {
            // Each section adds one header plus its items, plus one footer when hasFooter is true.
            // Example: section 0 with 2 items and a footer and section 1 with no items and no
            // footer give 4 + 1 = 5 rows.
            int count = 1 + getSectionItemCount(i);
            itemCount += hasFooter(i) ? count + 1 : count;
        }
        return itemCount;
    }

    private void assignItemPositions() {
        int position = 0;
        int sectionCount = getSectionCount();
        // In that example, positions 0 to 4 become header 0, item 0/0, item 0/1, footer 0 and
        // header 1. Headers and footers store item index 0.
        for (int i = 0; i < sectionCount; ++i) {
            setItemInfo(position++, true, false, i, 0);
            for (int j = 0; j < getSectionItemCount(i); ++j) {
                setItemInfo(position++, false, false, i, j);
            }
            if (hasFooter(i)) {
                setItemInfo(position++, false, true, i, 0);
            }
        }
    }

    private void allocateArrays(int cacheSize) {
        sectionIndexes = new int[cacheSize];
        itemIndexes = new int[cacheSize];
        headerFlags = new boolean[cacheSize];
        footerFlags = new boolean[cacheSize];
    }

    private void setItemInfo(int position, boolean header, boolean footer, int sectionIndex, int itemIndex) {
        headerFlags[position] = header;
        footerFlags[position] = footer;
        sectionIndexes[position] = sectionIndex;
        itemIndexes[position] = itemIndex;
    }

    protected abstract int getSectionCount();
    protected abstract int getSectionItemCount(int section);
    protected abstract H onCreateHeaderViewHolder(ViewGroup parent, int viewType);
    protected abstract VH onCreateItemViewHolder(ViewGroup parent, int viewType);
    protected abstract F onCreateFooterViewHolder(ViewGroup parent, int viewType);
    protected abstract void onBindHeaderViewHolder(H holder, int section);
    protected abstract void onBindItemViewHolder(VH holder, int section, int position);
    protected abstract void onBindFooterViewHolder(F holder, int section);
    protected abstract boolean hasFooter(int section);

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (isHeaderViewType(viewType)) {
            return onCreateHeaderViewHolder(parent, viewType);
        } else if (isFooterViewType(viewType)) {
            return onCreateFooterViewHolder(parent, viewType);
        } else{
            return onCreateItemViewHolder(parent, viewType);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The arrays are read here without a null check; they are filled once the adapter is
        // attached to a RecyclerView.
        int section = sectionIndexes[position];
        int item = itemIndexes[position];

        if (isHeader(position)) {
            // These casts hold only while the routing in onCreateViewHolder has given this
            // position a holder of the matching kind.
            onBindHeaderViewHolder((H) holder, section);
        } else if (isFooter(position)) {
            onBindFooterViewHolder((F) holder, section);
        } else {
            onBindItemViewHolder((VH) holder, section, item);
        }
    }

    @Override
    public int getItemViewType(int position) {
        if (sectionIndexes == null) {
            rebuildItems();
        }

        int section = sectionIndexes[position];
        int item = itemIndexes[position];

        if (isHeader(position)) {
            return getHeaderViewType(section);
        }
        else if (isFooter(position)) {
            return getFooterViewType(section);
        } else {
            return getChildViewType(section, item);
        }
    }

    /**
     * Default view types are -1 for headers, -2 for footers and -3 for items; the header and
     * footer values must stay in step with the two view type tests.
     */
    protected int getHeaderViewType(int section) {
        return -1;
    }
    protected int getFooterViewType(int section) {
        return -2;
    }
    protected int getChildViewType(int section, int position) {
        return -3;
    }

    public boolean isHeader(int position) {
        if (headerFlags == null) {
            rebuildItems();
        }
        return headerFlags[position];
    }

    public boolean isFooter(int position) {
        if (footerFlags == null) {
            rebuildItems();
        }
        return footerFlags[position];
    }

    protected boolean isHeaderViewType(int viewType) {
        return viewType == -1;
    }

    protected boolean isFooterViewType(int viewType) {
        return viewType == -2;
    }

    /**
     * Only the full-change callback is overridden, so the arrays are rebuilt on
     * notifyDataSetChanged and not on item-range notifications.
     */
    class DataChangeObserver extends RecyclerView.AdapterDataObserver {
        @Override
        public void onChanged() {
            rebuildItems();
        }
    }
}
