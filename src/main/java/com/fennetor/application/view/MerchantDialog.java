/*
 * Shows a seller's profile and goods list in a bottom sheet. The constructor inflates the layout,
 * clears the sheet's background and sets up the RecyclerView. bindData then fills the views from
 * either a GoodsInfo or a XianYu object and installs a new CommodityTitle adapter on each call.
 * Item taps open GoodsDetailsActivity with ids and a userType of 0 or 1. The focus icon is used
 * only for GoodsInfo and reports the seller id and focus state to the ViewReadyListener.
 * setDialogWidth stores a width that onStart applies to the window.
 */
package com.fennetor.application.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomSheetDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.fennetor.application.GoodsDetailsActivity;
import com.fennetor.application.LJApp;
import com.fennetor.application.R;
import com.fennetor.application.adpter.CommodityTitle;
import com.fennetor.application.base.ViewReadyListener;
import com.fennetor.application.bean.GoodsInfo;
import com.fennetor.application.bean.XianYu;
import com.pridevik.lib.Logger;
import com.support.adapter.DataListDecoration;
import com.support.adapter.OnItemClickListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 商家弹出对话框
 */
public class MerchantDialog extends BottomSheetDialog {

    private Context context;
    private RelativeLayout advLayout;
    private SimpleDraweeView userPhoto;
    private TextView userName;
    private ImageView authIcon;
    private SimpleDraweeView focusIcon;
    private RecyclerView recyclerView;

    private CommodityTitle adapter;

    private ViewReadyListener callback;
    private int dialogWidth = 0;
    public MerchantDialog(@NonNull final Context context, ViewReadyListener observer) {
        super(context);
        this.context = context;
        this.callback = observer;
		View view = getLayoutInflater().inflate(R.layout.merchant_view, null);

		setContentView(view);

        // The inflated view's parent is the sheet container, and making it transparent leaves only
        // the layout's own background visible.
        ViewGroup bg = (ViewGroup) view.getParent();
        bg.setBackgroundResource(android.R.color.transparent);

        advLayout = (RelativeLayout) findViewById(R.id.advLayout);
        userPhoto = (SimpleDraweeView) findViewById(R.id.userPhotoIv);
        userName = (TextView) findViewById(R.id.userNameTv);
        authIcon = (ImageView) findViewById(R.id.rzhengIv);
        focusIcon = (SimpleDraweeView) findViewById(R.id.focusIv);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);

        DataListDecoration dataListDecoration = new DataListDecoration(getContext(), R.color.black1);
        recyclerView.addItemDecoration(dataListDecoration);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(mLayoutManager);
    }

	/**
	 * An object that is neither a GoodsInfo nor a XianYu leaves the dialog unchanged. Every other
	 * call replaces the adapter and the click listeners set by the previous call.
	 */
	public void bindData(Object o) {
        if (o instanceof GoodsInfo) {
            focusIcon.setVisibility(View.VISIBLE);

            final GoodsInfo goodsInfo = (GoodsInfo) o;

            userPhoto.setImageURI(goodsInfo.userAndGoodsDto.nLogo);
            userName.setText(goodsInfo.userAndGoodsDto.nName);

            // Only an nIsRealName of exactly 1 shows the authenticated icon, and any other value
            // shows the unverified one.
            if (goodsInfo.userAndGoodsDto.nIsRealName == 1) {
                authIcon.setImageResource(R.drawable.ic_authenticated);
            } else {
                authIcon.setImageResource(R.drawable.ic_unverified);
            }
            if (goodsInfo.userAndGoodsDto.focus) {
                focusIcon.setImageResource(R.drawable.ic_focus_0);
            } else {
                focusIcon.setImageResource(R.drawable.ic_focus_1);
            }
            final List<GoodsInfo.UserAndGoodsDtoBean.GoodsSynopsisDtosBean> synopsisList = goodsInfo.userAndGoodsDto.goodsSynopsisDtos;
            adapter = new CommodityTitle(getContext(), synopsisList);
            recyclerView.setAdapter(adapter);

            adapter.setOnItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(View v, int position) {
                    Logger.info("-----------点击事件" + position);

                    // goodsId comes from the synopsis at the clicked position, while goodsUserId
                    // is the seller's nId. userType 0 separates this branch from the XianYu
                    // branch, which passes 1.
                    Intent acIntent = new Intent(context, GoodsDetailsActivity.class);
                    acIntent.putExtra("goodsUserId", goodsInfo.userAndGoodsDto.nId);
                    acIntent.putExtra("goodsId", synopsisList.get(position).nGoodsId);
                    acIntent.putExtra("userType", 0);
                    context.startActivity(acIntent);

                }
            });

            focusIcon.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The bundle reaches the callback only when LJApp.ensureLoggedIn returns true.
                    // The dialog itself changes neither the icon nor the stored focus flag here.
                    if (LJApp.ensureLoggedIn(getContext())) {
                        Bundle bundle = new Bundle();
                        bundle.putInt("ID", goodsInfo.userAndGoodsDto.nId);
                        // FOCUS carries the state as it was bound, so the receiver sees the value
                        // from before the tap.
                        bundle.putBoolean("FOCUS", goodsInfo.userAndGoodsDto.focus);
                        callback.onViewReady(v, bundle);
                    }
                }
            });
        } else if (o instanceof XianYu) {
            final XianYu xianYu = (XianYu) o;

            userPhoto.setImageURI(xianYu.goodsDataDtosBean.userpic);
            userName.setText(xianYu.goodsDataDtosBean.user);
            // INVISIBLE rather than GONE keeps the icon's space in the layout.
            focusIcon.setVisibility(View.INVISIBLE);

            final XianYu.GoodsDataDtoBean goodsData = xianYu.goodsDataDto;
            // The single goods entry is wrapped in a one-element list for the adapter, so the only
            // position is 0 and the click handler does not use it.
            List<XianYu.GoodsDataDtoBean> list = new ArrayList<>();
            list.add(goodsData);

            adapter = new CommodityTitle(getContext(), list);
            recyclerView.setAdapter(adapter);

            adapter.setOnItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(View v, int position) {
                    Logger.info("-----------点击咸鱼ID:" + goodsData.id);
                    Intent acIntent = new Intent(context, GoodsDetailsActivity.class);
                    acIntent.putExtra("goodsId", goodsData.id);
                    acIntent.putExtra("userType", 1);//咸鱼固定传1
                    context.startActivity(acIntent);
                }
            });
        }

    }

    /**
     * Width of the dialog window in pixels, applied when it is shown.
     */
    public void setDialogWidth(int width) {
        dialogWidth = width;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // A width of 0 or less, which is the default, leaves the window size untouched. Otherwise
        // only the width changes and the current height attribute is kept. A width set while the
        // dialog is showing takes effect at the next onStart.
        if (dialogWidth > 0) {
            getWindow().setLayout(dialogWidth, getWindow().getAttributes().height);
        }
    }
}
