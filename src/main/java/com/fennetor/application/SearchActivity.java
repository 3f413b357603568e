/*
 * Searches goods by keyword in one of two modes chosen by the "skip" extra. Mode 0 queries an
 * external search API, which needs a key that is first fetched from the backend; any other value
 * posts to the backend's goods search. startSearch records the keyword in the shared
 * LJApp.keywords history, resets paging and calls search. onResponseParsed routes each response by
 * Call identity, fills the results list shared with the adapter, and sets hasMore, which the
 * scroll listener checks before loading the next page.
 */
package com.fennetor.application;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.fennetor.application.adpter.ProductsAdapter;
import com.fennetor.application.adpter.SearchKeyAdapter;
import com.fennetor.application.base.HttpAppActivity;
import com.fennetor.application.bean.RecommendGoods;
import com.fennetor.application.bean.Response;
import com.fennetor.application.bean.VeKey;
import com.fennetor.application.bean.taobao.SuperSearch;
import com.fennetor.application.http.AppHttpRequest;
import com.support.adapter.OnDataScrollListener;
import com.support.adapter.OnItemClickListener;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

/**
 * 搜索：skip 0 淘宝商品，1 闲置商品
 */
public class SearchActivity extends HttpAppActivity {
    /**
     * Besides choosing the endpoint, the mode decides what type the items in results are cast to
     * on click.
     */
    private int skip;
    private String keyword;
    /**
     * Page numbers start at 1. pageSize is sent only to the external API, yet it sets hasMore in
     * both modes.
     */
    private int page = 1;
    private int pageSize = 10;
    private boolean hasMore = false;

    private EditText searchEdit;
    private RecyclerView keywordRecyclerView;
    private RecyclerView recyclerView;
    private ProductsAdapter<Object> adapter;
    /**
     * The adapter is given this same list, so adding to or clearing it changes what is shown after
     * notifyDataSetChanged.
     */
    private List<Object> results;

    private Call searchCall, vekeyCall;
    private Gson gson;

    @Override
    protected void onContentCreated(@Nullable Bundle savedInstanceState) {
        super.onContentCreated(savedInstanceState);
        setTitleLayout(R.layout.title_right_text_layout);
        setBodyLayout(R.layout.search_activity);
        gson = new Gson();
        // Defaults to mode 0 when the extra is missing.
        skip = getIntent().getIntExtra("skip", 0);

        findViewById(R.id.backIv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        searchEdit = (EditText) findViewById(R.id.searchEt);
        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the search action is consumed; other actions return false and keep their
                // default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    startSearch(searchEdit.getText().toString().trim());
                    return true;
                }
                return false;
            }
        });

        keywordRecyclerView = (RecyclerView) findViewById(R.id.keywordRv);
        // The history grid has 4 columns and appears only if some history exists; with none, it
        // stays hidden.
        if (LJApp.keywords != null) {
            keywordRecyclerView.setLayoutManager(new GridLayoutManager(this, 4));
            SearchKeyAdapter keyAdapter = new SearchKeyAdapter(this, LJApp.keywords);
            keyAdapter.setOnItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    // Tapping a history entry fills the box and runs the same search as typing it.
                    searchEdit.setText(LJApp.keywords.get(position));
                    startSearch(LJApp.keywords.get(position));
                }
            });
            keywordRecyclerView.setAdapter(keyAdapter);
        } else {
            keywordRecyclerView.setVisibility(View.GONE);
        }

        results = new ArrayList<>();
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new ProductsAdapter<>(this, results);
        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                Intent intent;
                // Mode 0 items are SuperSearch.ResultListBean and are passed whole. Other items
                // are RecommendGoods, and only their id, owner and classify are passed.
                if (skip == 0) {
                    intent = new Intent(SearchActivity.this, MoneyGoodsDetailsActivity.class);
                    intent.putExtra("superSearch", (SuperSearch.ResultListBean) results.get(position));
                } else {
                    RecommendGoods goods = (RecommendGoods) results.get(position);
                    intent = new Intent(SearchActivity.this, GoodsDetailsActivity.class);
                    intent.putExtra("goodsId", goods.nId);
                    intent.putExtra("goodsUserId", goods.nUserId);
                    intent.putExtra("userType", goods.classify);
                }
                startActivity(intent);
            }
        });
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(scrollListener);
    }

    private OnDataScrollListener scrollListener = new OnDataScrollListener() {
        @Override
        public void onReachEnd() {
            super.onReachEnd();
            if (hasMore) {
                // Clearing hasMore before page++ means repeated end-of-list events during the
                // pending request cannot skip pages; the response sets it again.
                hasMore = false;
                page++;
                search();
            }
        }
    };

    private void startSearch(String key) {
        // Empty keywords are ignored; the editor path has already trimmed the text, so a blank
        // entry is ignored too.
        if (TextUtils.isEmpty(key)) {
            return;
        }
        // 搜索历史：最新的在前，不重复
        if (LJApp.keywords == null) {
            LJApp.keywords = new ArrayList<>();
        }
        // Removing before inserting moves a repeated key to the front without duplicating it, e.g.
        // [a, b, c] searching b becomes [b, a, c].
        LJApp.keywords.remove(key);
        LJApp.keywords.add(0, key);
        keyword = key;
        page = 1;
        hasMore = false;
        // Hides the history grid and the keyboard, so the results are visible.
        keywordRecyclerView.setVisibility(View.GONE);
        ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
                .hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);
        search();
    }

    private void search() {
        AppHttpRequest request;
        if (skip == 0) {
            // With no key yet, only the key request is sent. Its handler calls search again, so
            // the same keyword and page are then requested.
            if (LJApp.veKey == null) {
                vekeyCall = get(new AppHttpRequest("http://192.168.2.139:8080/neighbour-goods/system/getVekey"));
                return;
            }
            request = new AppHttpRequest("http://apis.vephp.com/super");
            request.addQuery("vekey", LJApp.veKey.nSystemParameter);
            request.addQuery("para", keyword);
            // Page and page size go in the query string along with the key and keyword.
            request.addQuery("page", page);
            request.addQuery("pagesize", pageSize);
            request.addQuery("sort", LJApp.SORT_DEFAULT);
            searchCall = get(request);
        } else {
            request = new AppHttpRequest("http://192.168.2.139:8080/neighbour-goods/goods/searchGoods");
            // The backend receives only the keyword and page, as form fields; its page size is set
            // on the server.
            request.addForm("keyword", keyword);
            request.addForm("nPage", page);
            searchCall = post(request);
        }
    }

    @Override
    public void onResponseParsed(Call call, String json) {
        super.onResponseParsed(call, json);
        if (call == vekeyCall) {
            Type type = new TypeToken<Response<VeKey>>() {
            }.getType();
            Response<VeKey> response = gson.fromJson(json, type);
            // A failed status or a missing key shows the error layout instead of searching.
            if (response.status == 1 && response.data != null) {
                LJApp.veKey = response.data;
                search();
            } else {
                setHttpLayout(R.layout.error_layout);
            }
        } else if (call == searchCall) {
            List<?> data;
            if (skip == 0) {
                SuperSearch superSearch = gson.fromJson(json, SuperSearch.class);
                // Guards against a null parse result; null data then falls into the empty branch
                // below.
                data = superSearch == null ? null : superSearch.result_list;
            } else {
                Type type = new TypeToken<Response<List<RecommendGoods>>>() {
                }.getType();
                Response<List<RecommendGoods>> response = gson.fromJson(json, type);
                // A failed backend status shows the error layout and leaves the current list
                // untouched.
                if (response.status != 1) {
                    setHttpLayout(R.layout.error_layout);
                    return;
                }
                data = response.data;
            }
            // Only page 1 clears the list, so a new search replaces old results while later pages
            // append.
            if (page == 1) {
                results.clear();
            }
            if (data != null && data.size() > 0) {
                results.addAll(data);
                // A full page suggests more may follow: 10 items at pageSize 10 sets it true,
                // while 7 sets it false. A full last page leads to one more request that returns
                // empty and hides the footer.
                hasMore = data.size() >= pageSize;
                if (hasMore) {
                    adapter.showFooter();
                } else {
                    adapter.hideFooter();
                }
                clearHttpLayout();
            } else {
                hasMore = false;
                adapter.hideFooter();
                // The no-data layout appears only for an empty first page; an empty later page
                // keeps the list already loaded.
                if (page == 1) {
                    setHttpLayout(R.layout.no_data_layout);
                }
            }
            adapter.notifyDataSetChanged();
        }
    }
}
