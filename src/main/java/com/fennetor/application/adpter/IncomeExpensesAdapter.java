/*
 * Lists income and expense records grouped into collapsible month sections: each element of items
 * is an IncomeExpenses section whose commissions become its rows. SectionedRecyclerViewAdapter
 * asks for the section count and the per-section row counts, then calls the header and item create
 * and bind hooks, which forward to the helper methods here. expandedStates is the shared state:
 * getSectionItemCount reads it to show or hide rows, and a header tap flips it and refreshes the
 * whole list. No section has a footer.
 */
package com.fennetor.application.adpter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.common.lib.DateUtils;
import com.fennetor.application.R;
import com.fennetor.application.base.SectionedRecyclerViewAdapter;
import com.fennetor.application.bean.IncomeExpenses;
import com.fennetor.application.tool.ListUtils;
import com.support.adapter.OnItemClickListener;

import java.util.List;

public class IncomeExpensesAdapter<T> extends SectionedRecyclerViewAdapter {

    private LayoutInflater inflater;
    private List<T> items;
    private Context context;
    // Define listener member variable
    public OnItemClickListener listener;
    /**
     * Expanded flags keyed by section index; SparseBooleanArray.get returns false for a missing
     * key, so every section except the first starts collapsed.
     */
    private SparseBooleanArray expandedStates;


    @Override
    protected void onBindItemViewHolder(RecyclerView.ViewHolder holder, int section, int position) {
        bindItemHolder((DescHolder) holder, section, position);
    }

    @Override
    protected void onBindHeaderViewHolder(RecyclerView.ViewHolder holder, int section) {
        bindHeaderHolder((HeaderHolder) holder, section);
    }

    @Override
    protected RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int itemType) {
        return createItemHolder(parent, itemType);
    }

    @Override
    protected RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent, int headerType) {
        return createHeaderHolder(parent,headerType);
    }

    public IncomeExpensesAdapter(Context context, List<T> items) {
        this.context = context;
        this.items = items;
        inflater = LayoutInflater.from(context);
        expandedStates = new SparseBooleanArray();
        // Only section 0 opens expanded.
        expandedStates.put(0, true);
        notifyDataSetChanged();
    }

    public void setListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    protected int getSectionCount() {
        return ListUtils.isEmpty(items) ? 0 : items.size();
    }

    @Override
    protected int getSectionItemCount(int section) {
        IncomeExpenses commission = (IncomeExpenses) items.get(section);
        int adapterSize = commission.commissions.size();
        // A collapsed section contributes no rows and an expanded one shows all its commissions;
        // for example, a section with 3 commissions yields 0 rows until its header is tapped, then
        // 3.
        if(adapterSize >= 1 ){
            if (!expandedStates.get(section)) {
                adapterSize = 0;
            }
        }
        if (section == 0 ){
            if(expandedStates.get(section)){
                adapterSize = commission.commissions.size();
            }
        }

        return ListUtils.isEmpty(commission.commissions) ? 0 : adapterSize;
    }

    @Override
    protected boolean hasFooter(int section) {
        return false;
    }

    protected HeaderHolder createHeaderHolder(ViewGroup parent, int headerType) {
        View itemView = inflater.inflate(R.layout.income_expenses_time_item, parent, false);
        return new HeaderHolder(itemView);
    }

    @Override
    protected RecyclerView.ViewHolder onCreateFooterViewHolder(ViewGroup parent, int footerType) {
        return null;
    }

    protected DescHolder createItemHolder(ViewGroup parent, int itemType) {
        View itemView = inflater.inflate(R.layout.income_expenses_item, parent, false);
        return new DescHolder(itemView);
    }

    protected void bindHeaderHolder(HeaderHolder holder, final int section) {
        holder.timeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Expansion toggles only when a listener has been set through setListener. The
                // listener receives the header view and the section index, not an adapter
                // position.
                if (listener != null) {
                    listener.onItemClick(view, section);
                    boolean isExpanded = expandedStates.get(section);
                    expandedStates.put(section, !isExpanded);
                    // notifyDataSetChanged makes RecyclerView re-query the counts, so the flipped
                    // section's rows appear or disappear.
                    notifyDataSetChanged();
                }
            }
        });
        IncomeExpenses commission = (IncomeExpenses) items.get(section);
        // The header month comes from the first commission; a section without commissions shows none.
        holder.titleView.setText(ListUtils.isEmpty(commission.commissions) ? ""
                : DateUtils.formatTimestamp(commission.commissions.get(0).nCreateTime, "yyyy年MM月"));
        // The header total sums nCommissionNum over every commission in the section, whether
        // collapsed or not; for example, 1.5 and 2.0 give "提现￥3.5", and Java's double-to-string
        // prints a whole sum such as 3 as "3.0".
        double money = 0;
        for (int i = 0; i < commission.commissions.size(); i++){
            money += commission.commissions.get(i).nCommissionNum;
        }
        holder.drawView.setText("提现￥"+money);
    }

    @Override
    protected void onBindFooterViewHolder(RecyclerView.ViewHolder recyclerView, int i) {

    }

    protected void bindItemHolder(DescHolder holder, int section, int offset) {
        IncomeExpenses commission = (IncomeExpenses) items.get(section);
        // offset is the row's index within its section and is used directly as the index into that
        // section's commissions.
        IncomeExpenses.CommissionsBean expenses = commission.commissions.get(offset);
        holder.titleView.setText(expenses.nDetail);
        holder.timeView.setText(DateUtils.formatTimestamp(expenses.nCreateTime,  "MM-dd HH:mm"));
        holder.drawView.setText("￥"+expenses.nCommissionNum);
    }
}
