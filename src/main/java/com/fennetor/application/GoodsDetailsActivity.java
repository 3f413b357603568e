/*
 * Shows the details of one goods item as the header of a RecyclerView whose rows are a paged list
 * of recommended goods. userType decides whether the item is loaded as GoodsDetails (0) or
 * XianYuDetails (any other value). onContentCreated reads goodsId, goodsUserId and userType from
 * the Intent, wires the views, then calls requestGoodsDetail. Every request goes through post(),
 * and onResponseParsed sorts each reply by comparing its Call with the stored Call fields. A
 * successful detail reply binds the header, sets the collect icon and starts the recommend
 * request. Small scrolls fill a circular reading ring, saved in LJApp.preferences between onPause
 * and onStart; a full ring triggers the auto-reading request, whose reply plays a gold animation
 * and then resets the ring.
 */
package com.fennetor.application;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.common.lib.DateUtils;
import com.common.lib.DensityUtils;
import com.common.lib.StringUtils;
import com.common.lib.UriCallback;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.fennetor.application.adpter.CommodityTitle;
import com.fennetor.application.base.HttpAppActivity;
import com.fennetor.application.base.LocalBroadcastHelper;
import com.fennetor.application.base.OnScrollDistanceListener;
import com.fennetor.application.bean.GoodsDetails;
import com.fennetor.application.bean.Num;
import com.fennetor.application.bean.RecommendGoods;
import com.fennetor.application.bean.Response;
import com.fennetor.application.bean.XianYuDetails;
import com.fennetor.application.http.AppHttpRequest;
import com.fennetor.application.tool.AppUpdateManager;
import com.fennetor.application.tool.FrescoBitmapLoader;
import com.fennetor.application.tool.RecycleViewDivider;
import com.fennetor.application.view.CircularProgressBar;
import com.fennetor.application.view.RateTextCircularProgressBar;
import com.pridevik.lib.Logger;
import com.support.adapter.EdgeViewHolder;
import com.support.adapter.OnItemClickListener;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

/**
 * The Activity is its own click listener for the call-phone text and the collect layout; the other
 * views get anonymous listeners in onContentCreated.
 */
public class GoodsDetailsActivity extends HttpAppActivity implements View.OnClickListener
{

    /**
     * @user_type     :用户类型,0是临家,1时闲鱼
     * @animImage     :动画;
     * @animLayout    :动画布局;
     * @progressBar   :进度条;
     * @recommendGoods:推荐商品列表;
     * @commodityAdapter:适配器;
     * @goodsDetails  :商品详情;
     * @xianYuDetails :闲鱼详情;
     */
    private RateTextCircularProgressBar progressBar;
    private SwipeRefreshLayout swipeRefreshLayout = null;
    private RecyclerView recyclerView;
    private SimpleDraweeView animImage;
    private RelativeLayout animLayout;
    private List<RecommendGoods> recommendGoods = new ArrayList<>();
    private CommodityTitle commodityAdapter;
    private GoodsDetailsHeaderHolder headerHolder;
    /**
     * One of these two is filled per screen, picked by userType, and the other stays null, which
     * is why the collect click checks both before acting.
     */
    private GoodsDetails goodsDetails;
    private XianYuDetails xianYuDetails;

    /**
     * maxProgress is the count at which the ring is full, and progress is the working count that
     * onSmallScroll raises by one. It is saved under "PROGRESS" in onPause and reloaded in
     * onStart, so with max 500 and a fresh start, 500 small scrolls fill the ring.
     */
    private int maxProgress = 500, progress = 0;
    private LocalBroadcastHelper broadcastManager;
    /**
     * Each post() result is kept so onResponseParsed can tell replies apart by identity; a newer
     * request of the same kind replaces the field, so the reply to the older request matches no
     * branch.
     */
    private Call goodsDetailCall, recommendListCall, autoReadingCall, cancelCollectCall;
    private Call addCollectCall;
    private int goodsId;
    private int goodsUserId;
    /**
     * 0 selects GoodsDetails and its endpoint; any other value selects XianYuDetails.
     */
    private int userType;
    /**
     * Set true only when a recommend page returns items; onReachEnd clears it before asking for
     * the next page, so reaching the end again while that request is pending sends nothing.
     */
    private boolean hasMoreData = false;
    /**
     * Page number sent as nPage, starting at 1; only pull-to-refresh sets it back to 1, and
     * onReachEnd raises it.
     */
    private int page = 1;
    private Gson gson;
    private TextView goldText;
    private TextView callPhoneText;
    private RelativeLayout collectLayout;
    private ImageView collectImage;
    private TextView collectText;
    /**
     * 下次 将要开始 自动阅读
     */
    private boolean readyToAutoRead = true;

    /**
     * 登录广播
     */
    private LocalBroadcastHelper.ReceiverCallback loginReceiver = new LocalBroadcastHelper.ReceiverCallback()
    {
        @Override
        public void onReceive(Intent intent)
        {
            // Only the login action is registered, so after a login the details are fetched again
            // with the new user id, which refreshes the isCollect state and the collect icon.
            switch (intent.getAction())
            {
                case "com.fennetor.application.AppBroadcastReceiver.ACTION_LOGIN":
                    requestGoodsDetail();
                    break;
            }
        }
    };

    @Override
    protected void onContentCreated(@Nullable Bundle savedInstanceState)
    {
        // Missing extras default to 0, so an Intent without userType takes the GoodsDetails path
        // and one without goodsId asks for item 0.
        goodsId = getIntent().getIntExtra("goodsId", 0);
        goodsUserId = getIntent().getIntExtra("goodsUserId", 0);
        userType = getIntent().getIntExtra("userType", 0);
        Logger.info("-GoodsDetailsActivity---商品id---" + goodsId);
        Logger.info("-GoodsDetailsActivity---用户id---" + goodsUserId);
        Logger.info("-GoodsDetailsActivity---类型---" + userType);

        super.onContentCreated(savedInstanceState);

        gson = new Gson();

        // Registered here and unregistered in onDestroy, so the login receiver is active for the
        // whole life of the Activity.
        broadcastManager = new LocalBroadcastHelper(this, loginReceiver);
        broadcastManager.addAction("com.fennetor.application.AppBroadcastReceiver.ACTION_LOGIN");
        broadcastManager.register();

        // Both layouts must be set before the findViewById calls below, which look up views inside
        // them.
        setBodyLayout(R.layout.commodity_details_activity);
        setTitleLayout(R.layout.title_right_text_layout);

        TextView textView = (TextView) findViewById(R.id.titleTv);
        textView.setText("");
        ImageView backImage = (ImageView) findViewById(R.id.backIv);
        backImage.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                finish();
            }
        });

        collectImage = (ImageView) findViewById(R.id.collectIv);
        collectText = (TextView) findViewById(R.id.collectTv);

        animImage = (SimpleDraweeView) findViewById(R.id.gifImage);
        animLayout = (RelativeLayout) findViewById(R.id.animLayout);
        goldText = (TextView) findViewById(R.id.goldTv);
        collectLayout = (RelativeLayout) findViewById(R.id.collectLayout);
        callPhoneText = (TextView) findViewById(R.id.callPhoneTv);
        callPhoneText.setOnClickListener(this);
        collectLayout.setOnClickListener(this);
        progressBar = (RateTextCircularProgressBar) findViewById(R.id.rate_progress_bar);
        progressBar.setMax(maxProgress);                                     // 设置最大进度
        progressBar.getCircularProgressBar().setCircleWidth(7f);             // 设置圆环宽度
        progressBar.setRateImageView(R.drawable.ic_gold);  // 设置进度图标
        // The gold animation image is prepared now; showAnimation later only makes its layout
        // visible and slides it in.
        loadAnimImage();
        // Runs on every progress change. Auto-reading is requested only when a user is logged in,
        // the ring is full and readyToAutoRead is true. The flag is cleared before the request and
        // set again only when the reward animation ends, so later scrolls on a full ring send no
        // second request during one reward cycle.
        progressBar.getCircularProgressBar().setOnProgressChangeListener(new CircularProgressBar.OnProgressChangeListener()
        {
            @Override
            public void onProgressChanged(int max, int progress, float rate)
            {
                if (LJApp.currentUser != null && progress >= max)
                {
                    if (readyToAutoRead)
                    {
                        readyToAutoRead = false;
                        requestAutoReading();
                    }

                }
            }
        });
        // A tap first makes sure a user is logged in; with a full ring it sends the auto-reading
        // request directly, without looking at readyToAutoRead.
        progressBar.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (!LJApp.ensureLoggedIn(GoodsDetailsActivity.this))
                    return;

                if (progressBar.getCircularProgressBar().getProgress() >= maxProgress)
                {
                    requestAutoReading();
                }
            }
        });

        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
        // The adapter shares the recommendGoods list, so replies change that list in place and
        // then call notifyDataSetChanged.
        commodityAdapter = new CommodityTitle<>(getApplicationContext(), recommendGoods);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));         // 设置布局管理器
        recyclerView.addOnScrollListener(scrollListener);                     // 设置滚动监听
        recyclerView.addItemDecoration(new RecycleViewDivider(this, LinearLayoutManager.VERTICAL));
        recyclerView.setAdapter(commodityAdapter);                            // 设置适配器
        // The footer is shown from the start and hidden once a recommend page comes back empty.
        commodityAdapter.showFooter();
        commodityAdapter.setOnItemClickListener(new OnItemClickListener()
        {
            @Override
            public void onItemClick(View view, int position)
            {
                Logger.info(position - 1 + "");
                // Adapter positions are one ahead of list indexes, for the header view set below;
                // tapping adapter position 3 opens recommendGoods.get(2).
                RecommendGoods bean = recommendGoods.get(position - 1);

                // Opens a new instance of this same screen for the chosen item; classify is passed
                // as userType, so it picks the endpoint and bean the new screen uses.
                Intent intent = new Intent(GoodsDetailsActivity.this, GoodsDetailsActivity.class);
                intent.putExtra("goodsId", bean.nId);
                intent.putExtra("goodsUserId", bean.nUserId);
                intent.putExtra("userType", bean.classify);//闲鱼的classify是1，临家的classify是0
                startActivity(intent);
            }
        });
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener()
        {
            @Override
            public void onRefresh()
            {
                // Resetting page to 1 makes the reply clear the list before adding rows; the
                // spinner is stopped right away rather than when the reply arrives.
                page = 1;
                requestRecommendGoods();
                swipeRefreshLayout.setRefreshing(false);
            }
        });


        // 商品详情头部
        View headerView = View.inflate(GoodsDetailsActivity.this, R.layout.commodity_details_head_view, null);
        // The header holder must exist before requestGoodsDetail runs, because the detail reply
        // binds its data into headerHolder.
        headerHolder = new GoodsDetailsHeaderHolder(headerView);
        commodityAdapter.setHeaderView(headerHolder);
        requestGoodsDetail();
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        // Restores the saved count (0 on first use) and posts message 1 so the ring shows it.
        progress = LJApp.preferences.getInt("PROGRESS", 0);
        handler.sendEmptyMessage(1);
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        broadcastManager.unregister();
    }

    @Override
    protected void onPause()
    {
        // Saves the ring's own value rather than the progress field; after message 2 both are 0.
        int progress = progressBar.getCircularProgressBar().getProgress(); // 获取进度

        LJApp.preferences.putInt("PROGRESS", progress);
        super.onPause();
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.callPhoneTv:
                // Dialing applies only to userType 0 items whose details have loaded; for the
                // other type a tap does nothing.
                if (userType == 0 && goodsDetails != null)
                {
                    //拨打电话
                    DensityUtils.dialPhone(goodsDetails.goods.nTel, this);
                }
                break;
            case R.id.collectLayout:
                // Stops when ensureLoggedIn returns false or no details have arrived yet, so the
                // isCollect reads below always have a loaded bean.
                if (!LJApp.ensureLoggedIn(this) || (goodsDetails == null && xianYuDetails == null)){
                    return;
                }
                //收藏/取消收藏
                if (userType == 0)
                {
                    // The current isCollect picks cancel or add; the flag itself is flipped only
                    // when the reply succeeds in onResponseParsed.
                    if (goodsDetails.isCollect)
                    {
                        cancelCollect();
                    }
                    else
                    {
                        addCollect();
                    }
                }
                else
                {
                    if (xianYuDetails.isCollect)
                    {
                        cancelCollect();
                    }
                    else
                    {
                        addCollect();
                    }
                }
                break;
        }
    }

    /**
     * 阅读完成显示金币获取成功的动画
     */
    private void showAnimation()
    {
        animLayout.setVisibility(View.VISIBLE);
        // Slides the layout vertically from 80 pixels below its place to 1 pixel below it, over
        // 800 ms.
        TranslateAnimation mAnimation = new TranslateAnimation(0f, 0f, 80f, 1f);
        mAnimation.setDuration(800);
        mAnimation.setAnimationListener(new Animation.AnimationListener()
        {
            @Override
            public void onAnimationStart(Animation animation)
            {

            }

            @Override
            public void onAnimationEnd(Animation animation)
            {
                // Re-enables auto-reading at animation end; message 2, three seconds later, hides
                // the layout and zeroes the progress, so the ring refills from 0.
                readyToAutoRead = true;
                handler.sendEmptyMessageDelayed(2, 3000);//动画播放完成3秒后隐藏
            }

            @Override
            public void onAnimationRepeat(Animation animation)
            {

            }
        });
        animLayout.setAnimation(mAnimation);
    }

    /**
     * 加载动画图
     */
    private void loadAnimImage()
    {
        // Builds a res: URI from the drawable's resource id so Fresco loads the bundled image and
        // plays its animation once loaded.
        Uri uri = new Uri.Builder().scheme("res").
                path(String.valueOf(R.drawable.anim_adv)).build();
        AbstractDraweeController mDraweeController = Fresco.newDraweeControllerBuilder().
                setUri(uri).setAutoPlayAnimations(true).build();
        animImage.setController(mDraweeController);
    }

    /**
     * All ring updates pass through here: message 1 copies the progress field onto the ring, and
     * message 2 hides the reward layout and sets both the field and the ring back to 0.
     */
    private Handler handler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);
            if (msg.what == 1)
            {
                progressBar.setProgress(progress);
            }
            else if (msg.what == 2)
            {
                animLayout.setVisibility(View.INVISIBLE);
                progress = 0;
                progressBar.getCircularProgressBar().setProgress(progress);
            }
        }
    };

    private OnScrollDistanceListener scrollListener = new OnScrollDistanceListener()
    {
        @Override
        public void onReachEnd()
        {
            // Example: with page 2 loaded and hasMoreData true, reaching the end clears the flag,
            // moves page to 3 and requests it; an empty page 3 leaves the flag false, so page 4 is
            // never asked for.
            if (hasMoreData)
            {
                hasMoreData = false;
                page++;
                requestRecommendGoods();
            }
        }

        @Override
        public void onSmallScroll()
        {
            super.onSmallScroll();
            // One small scroll adds one to the count, starting from the value restored in onStart.
            progress++;
            Message message = new Message();
            message.what = 1;
            handler.sendMessage(message);
        }
    };

    /**
     * 请求商品详情
     */
    private void requestGoodsDetail()
    {
        AppHttpRequest request;
        // Both user types send the same two values, the goods id and the current user's id, or 0
        // when nobody is logged in; only the endpoint differs.
        if (userType == 0)
        {
            request = new AppHttpRequest("http://192.168.2.139:8080/neighbour-goods/goods/findGoodsDetail");
            request.addParam("", goodsId);
            if (LJApp.currentUser != null)
            {
                request.addParam("", LJApp.currentUser.userModel.nId);
            }
            else
            {
                request.addParam("", 0);
            }
        }
        else
        {
            request = new AppHttpRequest("http://192.168.2.139:8080/neighbour-goods/xy/getXYDetail");
            request.addParam("", goodsId);
            if (LJApp.currentUser != null)
            {
                request.addParam("", LJApp.currentUser.userModel.nId);
            }
            else
            {
                request.addParam("", 0);
            }
        }
        goodsDetailCall = post(request);
    }

    /**
     * 请求推荐商品列表
     */
    private void requestRecommendGoods()
    {
        // Only the page number is sent; the reply does not depend on goodsId.
        AppHttpRequest request = new AppHttpRequest("http://192.168.2.139:8080/neighbour-goods/goods/groomData");
        request.addParam("nPage", page);
        Logger.debug(page + "");
        recommendListCall = post(request);
    }

    /**
     * 自动阅读
     */
    private void requestAutoReading()
    {
        // One timestamp feeds both the signature and createTime, so both carry the same time
        // string to the second.
        long timestamp = System.currentTimeMillis();
        String signature = buildSignature(timestamp);
        // parameterOne is the Base64 of this screen info string, and parameterTwo its MD5, because
        // pTwoData is just this string appended to an empty one.
        String value = DensityUtils.getScreenInfo();
        String createTime = DateUtils.formatTimestamp(timestamp, "yyyy-MM-dd HH:mm:ss");
        String pTwoData = "";

        // 开始进行 Base64 + MD5 编码

        pTwoData += value;

        AppHttpRequest request = new AppHttpRequest("http://192.168.2.139:8080/neighbour-goods/advert/autoReading");
        // Needs a logged-in user; both callers check login before reaching this method.
        request.addParam("", LJApp.currentUser.userModel.nId);
        request.addParam("", signature);
        request.addParam("createTime", createTime);
        request.addParam("parameterOne", StringUtils.base64Encode(value));
        request.addParam("parameterTwo", StringUtils.md5(pTwoData));

        autoReadingCall = post(request);
    }

    /**
     * 获取签名字符串
     */
    private String buildSignature(long timestamp)
    {
        // The signature is the MD5 of the user id, a comma and the formatted time, for example
        // "7,<yyyy-MM-dd HH:mm:ss>" for user 7.
        return StringUtils.md5(LJApp.currentUser.userModel.nId + "," + DateUtils.formatTimestamp(timestamp, "yyyy-MM-dd HH:mm:ss"));
    }

    /**
     * 取消收藏
     */
    private void cancelCollect()
    {
        // Sends the user id, the goods id and userType as nType; addCollect sends the same set to
        // its own endpoint, and both need a logged-in user.
        AppHttpRequest request = new AppHttpRequest("http://192.168.2.139:8080/neighbour-goods/collect/deleteCollectById");
        request.addParam("", LJApp.currentUser.userModel.nId);
        request.addParam("nGoodsId", goodsId);
        request.addParam("nType", userType);

        cancelCollectCall = post(request);
    }

    /**
     * 添加收藏
     */
    private void addCollect()
    {
        AppHttpRequest request = new AppHttpRequest("http://192.168.2.139:8080/neighbour-goods/collect/addCollect");
        request.addParam("", LJApp.currentUser.userModel.nId);
        request.addParam("nGoodsId", goodsId);
        request.addParam("nType", userType);

        addCollectCall = post(request);
    }

    @Override
    public void onResponseParsed(Call call, String text)
    {
        // Replies are sorted by Call identity; a reply that matches no stored Call is ignored here
        // after the base class has seen it.
        super.onResponseParsed(call, text);
        if (call == goodsDetailCall)
        {
            if (userType == 0)
            {
                Type type = new TypeToken<Response<GoodsDetails>>()
                {
                }.getType();
                Response<GoodsDetails> response = gson.fromJson(text, type);

                // Only status 1 changes state; on any other status the header and collect icon
                // keep what they showed.
                if (response.status == 1)
                {
                    // The old rows are cleared before the recommend request, so a repeated detail
                    // load, such as after login, does not show stale rows; page keeps its current
                    // value.
                    recommendGoods.clear();
                    goodsDetails = response.data;
                    headerHolder.bindGoodsDetails(goodsDetails);
                    requestRecommendGoods();
                    if (goodsDetails.isCollect)
                    {
                        collectText.setText("");
                        collectImage.setImageResource(R.drawable.ic_collect_1);
                    }
                    else
                    {
                        collectText.setText("");
                        collectImage.setImageResource(R.drawable.ic_collect_0);
                    }
                }
            }
            else
            {
                Type type = new TypeToken<Response<XianYuDetails>>()
                {
                }.getType();
                Response<XianYuDetails> response = gson.fromJson(text, type);
                if (response.status == 1)
                {
                    recommendGoods.clear();
                    xianYuDetails = response.data;
                    headerHolder.bindXianYuDetails(xianYuDetails);
                    requestRecommendGoods();
                    if (xianYuDetails.isCollect)
                    {
                        collectText.setText("");
                        collectImage.setImageResource(R.drawable.ic_collect_1);
                    }
                    else
                    {
                        collectText.setText("");
                        collectImage.setImageResource(R.drawable.ic_collect_0);
                    }
                }
            }
        }
        else if (call == recommendListCall)
        {
            // The TypeToken subclass keeps the generic type, so Gson builds a list of
            // RecommendGoods objects instead of untyped maps.
            Type type = new TypeToken<Response<List<RecommendGoods>>>()
            {
            }.getType();
            Response<List<RecommendGoods>> response = gson.fromJson(text, type);
            if (response.status == 1)
            {
                // Page 1 replaces the list; later pages are appended.
                if (page == 1)
                {
                    recommendGoods.clear();
                }
                // A non-empty page keeps paging open; a null or empty page ends it and hides the
                // footer, and the no-data layout is shown only when the list is empty as well.
                if (response.data != null && response.data.size() > 0)
                {
                    recommendGoods.addAll(response.data);
                    hasMoreData = true;
                }
                else
                {
                    if (recommendGoods.isEmpty())
                    {
                        setHttpLayout(R.layout.no_data_layout);
                    }
                    hasMoreData = false;
                    commodityAdapter.hideFooter();
                }
                commodityAdapter.notifyDataSetChanged();
            }
            else
            {
                // A failed status stops paging and shows the error layout.
                hasMoreData = false;
                setHttpLayout(R.layout.error_layout);
            }
        }
        else if (call == autoReadingCall)
        {
            Type type = new TypeToken<Response<Num>>()
            {
            }.getType();
            Response<Num> response = gson.fromJson(text, type);
            if (response.status == 1)
            {
                // Shows the awarded num with a plus sign before the animation starts, for example
                // num 5 shows "+5".
                goldText.setText("+" + response.data.num);
                showAnimation();
            }
        }
        else if (call == addCollectCall || call == cancelCollectCall)
        {
            // Add and cancel replies share this branch and just flip the local isCollect and icon;
            // if isCollect was true, cancelCollect was the request sent, so it becomes false.
            Type type = new TypeToken<Response>()
            {
            }.getType();
            Response response = gson.fromJson(text, type);
            if (response.status == 1)
            {
                if (userType == 0)
                {
                    if (goodsDetails.isCollect)
                    {
                        goodsDetails.isCollect = false;
                        collectText.setText("");
                        collectImage.setImageResource(R.drawable.ic_collect_0);
                    }
                    else
                    {
                        goodsDetails.isCollect = true;
                        collectText.setText("");
                        collectImage.setImageResource(R.drawable.ic_collect_1);
                    }
                }
                else
                {
                    if (xianYuDetails.isCollect)
                    {
                        xianYuDetails.isCollect = false;
                        collectText.setText("");
                        collectImage.setImageResource(R.drawable.ic_collect_0);
                    }
                    else
                    {
                        xianYuDetails.isCollect = true;
                        collectText.setText("");
                        collectImage.setImageResource(R.drawable.ic_collect_1);
                    }
                }
            }
        }
    }

    /**
     * 商品详情的头部列表
     */
    private class GoodsDetailsHeaderHolder extends EdgeViewHolder
    {
        /**
         * Views of the header layout; the two bind methods fill them from whichever details bean
         * arrived.
         */
        private TextView moneyTrueText, moneyText;
        private ImageView xyIcon;
        private TextView goodsTitleText, detailsText;
        private TextView titleText, showCollectText;
        private SimpleDraweeView userImage;
        private TextView userNameText, userDetailsText;
        private ImageView realNameIcon;
        private RecyclerView imageRecyclerView;
        private LinearLayout imageLayout;

        public GoodsDetailsHeaderHolder(@NonNull View itemView)
        {
            super(itemView);

            moneyTrueText = (TextView) itemView.findViewById(R.id.moneyTrueTv);
            moneyText = (TextView) itemView.findViewById(R.id.moneyTv);
            xyIcon = (ImageView) itemView.findViewById(R.id.xyIcon);
            goodsTitleText = (TextView) itemView.findViewById(R.id.goodsTitleTv);
            detailsText = (TextView) itemView.findViewById(R.id.detailsTv);
            titleText = (TextView) itemView.findViewById(R.id.titleTv);
            showCollectText = (TextView) itemView.findViewById(R.id.showCollectTv);
            userImage = (SimpleDraweeView) itemView.findViewById(R.id.userIv);
            userNameText = (TextView) itemView.findViewById(R.id.userNameTv);
            userDetailsText = (TextView) itemView.findViewById(R.id.userDetailsTv);
            realNameIcon = (ImageView) itemView.findViewById(R.id.rzehngIv);
            imageRecyclerView = (RecyclerView) itemView.findViewById(R.id.recyclerView);
            imageLayout = (LinearLayout) itemView.findViewById(R.id.imageViewsLayout);

            // Draws a line through the second price, nCostMoney for one type and the computed
            // higher price for the other.
            moneyText.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);// 删除线

        }

        private void bindGoodsDetails(GoodsDetails goodsDetails)
        {
            moneyTrueText.setText("" + StringUtils.formatDouble(goodsDetails.goods.nMoney));
            moneyText.setText("" + StringUtils.formatDouble(goodsDetails.goods.nCostMoney));
            goodsTitleText.setText(goodsDetails.goods.nTitle);
            detailsText.setText(goodsDetails.goods.nDetail);
            titleText.setText(DateUtils.getInstance().formatTime(goodsDetails.goods.nCreateTime, "yyyy-MM-dd") + "");
            showCollectText.setText("" + goodsDetails.goods.nCollectView + "" + goodsDetails.goods.nPageView + "");
            // nIsRealName of 1 picks ic_realname_1; any other value picks ic_realname_0.
            if (goodsDetails.userModel.nIsRealName == 1)
            {
                realNameIcon.setImageResource(R.drawable.ic_realname_1);
            }
            else
            {
                realNameIcon.setImageResource(R.drawable.ic_realname_0);
            }
            userImage.setImageURI(goodsDetails.userModel.nLogo);
            userNameText.setText(goodsDetails.userModel.nName);
            userDetailsText.setText(goodsDetails.userModel.nSynopsis);
            // Old images are removed first so a repeated bind does not add a second set; new ones
            // appear as each load succeeds in addImageView.
            imageLayout.removeAllViews();
            if (!TextUtils.isEmpty(goodsDetails.goods.nImageUrl))
            {
                String imgUrl = goodsDetails.goods.nImageUrl;
                Logger.info("" + imgUrl);
                // nImageUrl holds comma-separated URLs, each becoming one image view; for example
                // "a.jpg,b.jpg" gives two.
                List<String> imagePath = AppUpdateManager.getInstance().split(imgUrl, ",");
                for (int i = 0; i < imagePath.size(); i++)
                {
                    addImageView(imagePath.get(i));
                    Logger.info("" + imagePath.get(i));
                }
            }
        }

        private void bindXianYuDetails(XianYuDetails xianYuDetails)
        {
            moneyTrueText.setText("" + StringUtils.formatDouble(xianYuDetails.goodsDataDto.price));
            // This type has only one price, so the struck-through price is computed as 110% of it:
            // a price of 50.0 becomes 55.0 before formatting.
            moneyText.setText("" + StringUtils.formatDouble(xianYuDetails.goodsDataDto.price * 110.0 / 100.0));
            goodsTitleText.setText(xianYuDetails.goodsDataDto.title);
            detailsText.setText(xianYuDetails.goodsDataDto.content);

            titleText.setText(DateUtils.getInstance().formatTime((xianYuDetails.goodsDataDto.latestdate), "yyyy-MM-dd") + "");
            showCollectText.setText("" + xianYuDetails.goodsDataDto.xyGoodsCollect + "" + xianYuDetails.goodsDataDto.pageviews + "");
            userImage.setImageURI(xianYuDetails.goodsDataDto.userpic);
            userNameText.setText(xianYuDetails.goodsDataDto.user);
            userDetailsText.setText(xianYuDetails.goodsDataDto.userinfor);
            imageLayout.removeAllViews();
            if (!TextUtils.isEmpty(xianYuDetails.goodsDataDto.images))
            {
                String imgUrl = xianYuDetails.goodsDataDto.images;
                List<String> imagePath = AppUpdateManager.getInstance().split(imgUrl, ",");
                for (int i = 0; i < imagePath.size(); i++)
                {
                    addImageView(imagePath.get(i));
                }
            }
        }

        private void addImageView(String url)
        {

            // Full width, height from content, and a 5-pixel margin on each side.
            final SimpleDraweeView imageView = new SimpleDraweeView(GoodsDetailsActivity.this);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.leftMargin = 5;
            params.rightMargin = 5;
            params.topMargin = 5;
            params.bottomMargin = 5;
            imageView.setLayoutParams(params);
            // The view is added to imageLayout only in onSuccess; on error nothing is added, so a
            // failed URL leaves no empty slot.
            FrescoBitmapLoader.getInstance().loadBitmap(url, false, new UriCallback<Bitmap>()
            {
                @Override
                public void onStart(Uri uri)
                {

                }

                @Override
                public void onSuccess(Uri uri, Bitmap result)
                {
                    Logger.info(result.getWidth() + "");
                    Logger.info(result.getHeight() + "");
                    result.getHeight();
                    // Glide gets the decoded bitmap sized to its own pixel width and height, and
                    // the RESOURCE disk strategy caches the resized result.
                    Glide.with(getApplicationContext()).load(result).override(result.getWidth(), result.getHeight())
                            .diskCacheStrategy(DiskCacheStrategy.RESOURCE).into(imageView);
                    imageLayout.addView(imageView);
                }

                @Override
                public void onError(Uri uri, Throwable cause)
                {

                }
            });
        }

    }
}
