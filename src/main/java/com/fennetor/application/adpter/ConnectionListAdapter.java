/*
 * Shows invite records in a RecyclerView, where each row is either a direct invite or a
 * second-level one. The adapter holds the caller's list and a context for inflation. The holder's
 * bind chooses the contribution label by the item's runtime type, and taps on the row layout reach
 * the adapter's item listener with the current adapter position.
 */
package com.fennetor.application.adpter;

import android.content.Context;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.fennetor.application.R;
import com.fennetor.application.base.SnakeAdapter;
import com.fennetor.application.bean.ConnectionList;
import com.fennetor.application.bean.SecondConnectionList;
import com.pridevik.lib.Logger;

import java.util.List;

public class ConnectionListAdapter<T> extends SnakeAdapter {
    private Context context;
    private List<T> items;

    public ConnectionListAdapter(Context context, List<T> items) {
        super(context);
        this.context = context;
        // Kept by reference, so the row count follows later changes to the caller's list.
        this.items = items;
    }

    @Override
    public int getDataCount() {
        return items.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateDataViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.connection_item, parent, false);
        return new ConnectionViewHolder(view);
    }

    @Override
    public void onBindDataViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((ConnectionViewHolder) holder).bind(items.get(position));
    }

    private class ConnectionViewHolder extends RecyclerView.ViewHolder {
        private SimpleDraweeView photoView;
        private TextView contributionView;
        private TextView nameView;
        private TextView timeView;
        private TextView moneyView;
        private ConstraintLayout itemLayout;

        public ConnectionViewHolder(View itemView) {
            super(itemView);
            photoView = itemView.findViewById(R.id.userPhotoIvFirst);
            contributionView = itemView.findViewById(R.id.contribution);
            nameView = itemView.findViewById(R.id.userName_connection);
            timeView = itemView.findViewById(R.id.createTime_connection);
            moneyView = itemView.findViewById(R.id.connection_first_money);
            itemLayout = itemView.findViewById(R.id.firstConnectionLayout);
            // This attaches the holder's own itemClickListener field, not the adapter's. Field
            // initializers run before this body, so the field is already non-null here. Only the
            // inner layout is clickable, not the whole item view.
            itemLayout.setOnClickListener(itemClickListener);
        }

        public void bind(T data) {
            // Anything that is not a first-level invite is cast to the second-level type, so an
            // element of a third type throws ClassCastException here.
            if (data instanceof ConnectionList.InviteDtosBean) {
                ConnectionList.InviteDtosBean inviteDtosBean = (ConnectionList.InviteDtosBean) data;
                nameView.setText(inviteDtosBean.nName);
                contributionView.setText("贡献");
                timeView.setText(inviteDtosBean.nCreateTime);
                moneyView.setText(inviteDtosBean.nAccount);
                photoView.setImageURI(inviteDtosBean.nLogo);
            } else {
                SecondConnectionList.InviteDtosBean inviteDtosBean = (SecondConnectionList.InviteDtosBean) data;
                nameView.setText(inviteDtosBean.nName);
                contributionView.setText("间接贡献");
                // The second-level creation time goes through String.valueOf before display, while
                // the first-level one is set as is.
                timeView.setText(String.valueOf(inviteDtosBean.nCreateTime));
                moneyView.setText(inviteDtosBean.nAccount);
                photoView.setImageURI(inviteDtosBean.nLogo);
            }
        }

        private View.OnClickListener itemClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Qualified with the outer class because the holder's field of the same name
                // shadows the adapter's listener. A null adapter listener makes taps do nothing,
                // and the log line only runs when a listener is set.
                if (ConnectionListAdapter.this.itemClickListener != null) {
                    ConnectionListAdapter.this.itemClickListener.onItemClick(view, getAdapterPosition());
                    Logger.info("-------adapter--------"+"点item"+getAdapterPosition());
                }
            }
        };
    }
}
