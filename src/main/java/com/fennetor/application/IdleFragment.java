/*
 * Shows goods categories as tabs over a pager. The category list is requested in onCreate, and the
 * reply fills the same list the pager adapter holds before the adapter is notified. The search
 * field in the title cannot be edited; tapping it opens SearchActivity instead.
 */
package com.fennetor.application;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.fennetor.application.adpter.TabFragmentPagerAdapter;
import com.fennetor.application.base.HttpAppFragment;
import com.fennetor.application.bean.Response;
import com.fennetor.application.bean.Classify;
import com.fennetor.application.http.AppHttpRequest;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

/**
 * 闲置
 */
public class IdleFragment extends HttpAppFragment {
    private EditText searchEdit;
    private TextView rightText;

    private int page = 1;
    /**
     * True when the last successful reply carried 10 or more categories; it also decides whether
     * the next reply clears the list first.
     */
    private boolean hasMore = false;
    private TabFragmentPagerAdapter pagerAdapter;
    private Gson gson;
    private Call classifyCall;
    private List<Classify> classifyList;
    private List<Object> dataList;


    @Override
    protected void onContentCreated(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onContentCreated(inflater, container, savedInstanceState);
        setTitleLayout(R.layout.money_title_layout, false);
        setBodyLayout(R.layout.idle_fragment);
        initViews();
        ViewPager viewPager = findRootChild(R.id.tabs_viewpager);
        TabLayout tabLayout = findRootChild(R.id.tabs);
        tabLayout.setupWithViewPager(viewPager);
        // The adapter keeps this same classifyList instance, so categories added later appear
        // after notifyDataSetChanged.
        pagerAdapter = new TabFragmentPagerAdapter(getFragmentManager(), classifyList);
        viewPager.setAdapter(pagerAdapter);

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        gson = new Gson();
        classifyList = new ArrayList<>();
        dataList = new ArrayList<>();
        requestClassify();
    }

    /**
     * 初始化控件
     */
    private void initViews() {
        searchEdit = findRootChild(R.id.titleEt);
        // Because the field cannot take focus, no keyboard opens and the tap reaches
        // searchClickListener.
        searchEdit.setFocusable(false);
        searchEdit.setOnClickListener(searchClickListener);
        rightText = findRootChild(R.id.tv_right);
        rightText.setVisibility(View.GONE);
    }

    //搜索点击事件
    View.OnClickListener searchClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.titleEt:
                    Intent intent = new Intent(getContext(), SearchActivity.class);
                    // SearchActivity receives the extra skip set to 1.
                    intent.putExtra("skip", 1);
                    startActivity(intent);
                    break;
            }
        }
    };

    /**
     * 请求商品分类数据
     */
    private void requestClassify() {
        classifyCall = get(new AppHttpRequest("http://192.168.2.139:8080/neighbour-goods/goodsClassify/getAll"));
    }

    @Override
    public void onResponseParsed(Call call, String result) {
        super.onResponseParsed(call, result);
        if (call == classifyCall) {
            Type type = new TypeToken<Response<List<Classify>>>() {
            }.getType();
            Response<List<Classify>> response = gson.fromJson(result, type);
            if (response.status == 1) {
                if (hasMore) {
                    classifyList.clear();
                }
                if (response.data == null || response.data.size() <= 0) {
                    //数据为空
                    hasMore = false;
                    setHttpLayout(R.layout.no_data_layout);
                } else {
                    classifyList.addAll(response.data);
                    hasMore = true;
                    if (response.data.size() < 10) {
                        hasMore = false;
                    }
                }
                pagerAdapter.notifyDataSetChanged();
            } else {
                hasMore = false;
                setHttpLayout(R.layout.error_layout);
            }
        }
    }

}
