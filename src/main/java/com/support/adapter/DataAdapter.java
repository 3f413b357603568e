package com.support.adapter;

import android.support.annotation.NonNull;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

/**
 * RecyclerView.Adapter 封装适配器,新增头 、尾部适配器
 */
public abstract class DataAdapter extends RecyclerView.Adapter {
    /**
     * Header and footer view types are large negative values so they never clash with the
     * non-negative data types from getRealItemViewType; subclasses must not return these two
     * values.
     */
    protected final int TYPE_HEADER = -100000000;
    protected final int TYPE_FOOTER = -100000001;

    /**
     * 头部个数 (0 或 1)
     */
    private int headerCount = 0;

    /**
     * 尾部个数 (0 或 1)
     */
    private int footerCount = 0;

    /**
     * 头部适配器
     */
    private EdgeViewHolder headerView;

    /**
     * 尾部适配器
     */
    private EdgeViewHolder footerView;

    /**
     * 点击事件
     */
    public OnItemClickListener itemClickListener;

    /**
     * 设置头部适配器
     *
     * @param headerView 头部 ViewHolder
     */
    public void setHeaderView(EdgeViewHolder headerView) {
        this.headerView = headerView;
        // The header count stays 0 or 1 in step with the holder, and passing null removes the
        // header. Nothing here notifies observers, so the caller must refresh the list.
        this.headerCount = (this.headerView == null) ? 0 : 1;
    }

    /**
     * 设置尾部适配器
     *
     * @param footerView 尾部 ViewHolder
     */
    public void setFooterView(EdgeViewHolder footerView) {
        this.footerView = footerView;
        this.footerCount = (this.footerView == null) ? 0 : 1;
    }

    /**
     * 根据 position 得知是否为头部   </br>
     * headerCount=1 并且 position=0 时为顶部; 否则全部为数据
     *
     * @param position 数据条目
     * @return boolean
     */
    public boolean isHeader(int position) {
        // When a header is set, adapter position 0 is always the header.
        return headerCount != 0 && position == 0;
    }

    /**
     * 返回 当前头部 visible 属性
     *
     * @return int
     */
    public int getHeaderCount() {
        return this.headerCount;
    }

    /**
     * 根据 position 得知是否为尾部 </br>
     * footerCount 不为0 && position 为数据总和+顶部Visible
     *
     * @param position 数据条目
     * @return boolean
     */
    public boolean isFooter(int position) {
        // The footer sits right after the last data row. With a header and 5 data items, the
        // positions are 0 header, 1 to 5 data, 6 footer.
        return footerCount != 0 && position == (headerCount + getDataCount());
    }

    /**
     * 返回 当前尾部 visible 属性
     *
     * @return int
     */
    public int getFooterCount() {
        return this.footerCount;
    }

    /**
     * 重写 getItemViewType
     */
    @Override
    public int getItemViewType(int position) {
        // Header and footer are checked first, so only data positions are shifted and passed to
        // the subclass.
        return isHeader(position) ? TYPE_HEADER : (isFooter(position) ? TYPE_FOOTER : getRealItemViewType(getRealPosition(position)));
    }

    /**
     * 子类实现 返回数据类型
     *
     * @param position 数据条目
     * @return int
     */
    public int getRealItemViewType(int position) {
        // By default each data row gets its own view type equal to its data position, which is
        // always at least 0 and so never a header or footer type.
        return position;
    }

    /**
     * getItemCount   </br><br><br>
     * <p>
     * 如果有头部 则返回 DataCount+1; </br>
     * 如果有头部 又有 尾部则 返回 DataCount+1+1; </br>
     * 如果都没有  则直接 返回 DataCount</br>
     *
     * @return Item总数
     */
    @Override
    public int getItemCount() {
        // For example, a header, a footer and 10 data items give 12 rows.
        return headerCount + footerCount + getDataCount();
    }

    /**
     * 获取真实position(去掉头部之后的position)
     *
     * @param position 原始数据position
     * @return 当前真实数据position
     */
    public int getRealPosition(int position) {
        // Only the header is subtracted: with a header, adapter position 3 is data position 2.
        return position - getHeaderCount();
    }

    /**
     * onCreateViewHolder
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        // Header and footer return the one holder instance given to the setters instead of
        // creating a new one.
        return viewType == TYPE_HEADER ? headerView : (viewType == TYPE_FOOTER ? footerView : onCreateDataViewHolder(parent, viewType));
    }

    /**
     * onBindViewHolder
     */
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        int viewType = getItemViewType(position);
        if (viewType == TYPE_HEADER) {
            // This binds the stored holder, which is the same instance onCreateViewHolder returned
            // for this type.
            headerView.bind();
        } else if (viewType == TYPE_FOOTER) {
            footerView.bind();
        } else {
            onBindDataViewHolder(holder, getRealPosition(position));
        }
    }

    /**
     * 子类实现 返回真实数据个数
     *
     * @return 真实数据个数
     */
    public abstract int getDataCount();

    /**
     * 子类实现 onCreateViewHolder
     *
     * @param parent   parent
     * @param position position
     * @return ViewHolder
     */
    public abstract RecyclerView.ViewHolder onCreateDataViewHolder(ViewGroup parent, int position);

    /**
     * 子类实现 onBindDataViewHolder
     *
     * @param holder   holder
     * @param position 真实 position
     */
    public abstract void onBindDataViewHolder(RecyclerView.ViewHolder holder, int position);


    /**
     * 设置条目点击监听
     *
     * @param itemClickListener 条目点击监听
     */
    public void setOnItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    /**
     * 重写 onAttachedToRecyclerView
     *
     * @param recyclerView data RecyclerView
     */
    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        // The span lookup is installed only if a GridLayoutManager is already set when the adapter
        // attaches; a manager set later keeps its default lookup.
        super.onAttachedToRecyclerView(recyclerView);
        RecyclerView.LayoutManager lm = recyclerView.getLayoutManager();
        if (lm instanceof GridLayoutManager) {
            GridLayoutManager gridLayoutManager = (GridLayoutManager) lm;
            gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    // Header and footer fill the whole row and data cells take one span. The
                    // counts are read on every call, so later setter changes apply.
                    return (isHeader(position) || isFooter(position)) ? gridLayoutManager.getSpanCount() : 1;
                }
            });
        }
    }
}
