/*
 * Drives a screen for listing a goods item: the user picks up to nine images, enters a title, a
 * detail, two prices, a contact and optional labels, and chooses a category and a location. On
 * start it asks the server for the label list. Every server reply arrives in onResponseParsed,
 * which tells replies apart by comparing the Call against the stored labelCall, tokenCall and
 * createCall fields. submit checks the fields and then starts a Handler chain: message 0 fetches
 * an upload token, and each message 1 uploads the next image or, once all are uploaded, posts the
 * goods form. The category and location screens return their picks through onActivityResult.
 */
package com.fennetor.application;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.finalteam.rxgalleryfinal.RxGalleryFinal;
import cn.finalteam.rxgalleryfinal.bean.MediaBean;
import cn.finalteam.rxgalleryfinal.imageloader.ImageLoaderType;
import cn.finalteam.rxgalleryfinal.rxbus.RxBusResultDisposable;
import cn.finalteam.rxgalleryfinal.rxbus.event.ImageMultipleResultEvent;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.common.lib.DensityUtils;
import com.common.lib.keyboardnum.NumKeyboardHelper;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.fennetor.application.adpter.GoodsLabelAdapter;
import com.fennetor.application.adpter.HorAdapter;
import com.fennetor.application.base.HttpAppActivity;
import com.fennetor.application.bean.Label;
import com.fennetor.application.bean.Num;
import com.fennetor.application.bean.Response;
import com.fennetor.application.http.AppHttpRequest;
import com.pridevik.lib.Logger;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.support.adapter.EdgeViewHolder;
import com.support.adapter.OnItemClickListener;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import okhttp3.Call;

import org.json.JSONObject;

/**
 * 发送商品
 */
public class SendGoodsActivity extends HttpAppActivity {

    private RecyclerView labelRecyclerView;//label

    private TextView locationText;//位置

    private RecyclerView imageRecyclerView;//图片View

    private HorAdapter imageAdapter;//adapter

    /**
     * This list is shared with imageAdapter and filled by the gallery result. The upload chain
     * indexes into it by uploadIndex, so it must not change while a submit is running.
     */
    private List<MediaBean> images = new ArrayList<>();//图片数据

    private ImageView addImageView;//没有图片时候，add view

    private TextView sendButton;//提交按钮

    private TextView titleText;//标题
    private String title;

    private TextView detailText;//描述
    private String detail;

    private EditText contactEdit;//联系人
    private String contact;

    private ImageView checkIv;//勾
    private boolean checked = true;//是否勾选

    private RelativeLayout checkLayout;//勾选布局

    /**
     * Collects one comma-terminated URL per uploaded image. submit clears it, and createGoods
     * trims the last comma before sending.
     */
    private String imageUrls = "";//网络图片路径

    /**
     * There are three form rows: row 0 opens the price dialog, row 1 opens the category screen,
     * and row 2 holds the contact field.
     */
    private RelativeLayout[] rows = new RelativeLayout[3];
    private TextView[] rowTitleViews = new TextView[3];
    private TextView[] rowValueViews = new TextView[3];
    private ImageView[] rowArrows = new ImageView[3];

    private LatLng location;

    /**
     * Has four entries, but the loop in initViews reads only the first three, one per row.
     */
    private String[] rowTitles = {"", "", "", ""};

    private String classifyId;//商品分类ID

    private List<Label> labels;//labels
    private GoodsLabelAdapter labelAdapter;

    /**
     * Rebuilt from the selected labels on every submit, for example "3,7".
     */
    private String labelIds = "";//选择的label ID字符串拼接，以，分割

    private View bgView;
    private LinearLayout dialogLayout;
    private EditText moneyTrueEdit;//输入的金额
    private EditText moneyOriginalEdit;//原价输入框
    private NumKeyboardHelper keyboardHelper;

    /**
     * Set only by the keyboard's confirm callback. Both prices start at or stay at 0 until
     * entered, so submit rejects them until the user fills them in.
     */
    private double money; //砍后价格
    private double costMoney = 0;//原价

    //request code
    public int classifyRequestCode = 999;
    /**
     * Lets onActivityResult tell the category result apart from the location result.
     */
    public int locationRequestCode = 998;



    /**
     * Kept so that onResponseParsed can match each reply to its request by identity.
     */
    private Call tokenCall;
    private Call createCall;
    /**
     * Cached after the first successful fetch. Later submits skip the token request while it is
     * non-empty.
     */
    private String uploadToken;

    private Gson gson;

    @Override
    protected void onContentCreated(@Nullable Bundle savedInstanceState){
        super.onContentCreated(savedInstanceState);
        setTitleLayout(R.layout.title_right_text_layout);
        setBodyLayout(R.layout.send_goods_activity);

        gson = new Gson();

        initTitleBar();
        initMoneyInput();
        initViews();

        // Runs after initViews because the asynchronous reply fills labels and refreshes
        // labelAdapter, and both are created there.
        requestLabels();

    }

    private Call labelCall;
    private void requestLabels(){
        AppHttpRequest request = new AppHttpRequest("http://203.0.113.10:8080/neighbour-goods/label/getAll");
        labelCall = get(request);
    }

    /**
     * 初始化标题栏
     */

    private void initTitleBar(){
        ImageView backView = (ImageView)findViewById(R.id.backIv);
        TextView titleText = (TextView)findViewById(R.id.titleTv);
        titleText.setText("");
        backView.setOnClickListener(clickListener);
    }

    /**
     * 初始化金额输入框
     */

    private void initMoneyInput(){
        bgView = findViewById(R.id.bgView);
        dialogLayout = (LinearLayout)findViewById(R.id.dialogLayout);
        moneyTrueEdit = (EditText)findViewById(R.id.moneyTrueTv);
        moneyOriginalEdit = (EditText)findViewById(R.id.moneyOriginalTv);

        bgView.setOnClickListener(clickListener);
        dialogLayout.setVisibility(View.GONE);

        keyboardHelper = new NumKeyboardHelper(this);
        // On confirm the dialog hides and both fields are read. For example, "12.5" sets money to
        // 12.5 and row 0 shows "12.5". An empty price field clears row 0's text but leaves money
        // at its previous value. An empty original-price field leaves costMoney unchanged.
        keyboardHelper.setOnConfirmListener(new NumKeyboardHelper.OnConfirmListener(){
            @Override
            public void onConfirm(){
                dialogLayout.setVisibility(View.GONE);
                String moneyText = moneyTrueEdit.getText().toString().trim();
                String costMoneyText = moneyOriginalEdit.getText().toString().trim();
                if(!TextUtils.isEmpty(moneyText)){
                    money = Double.parseDouble(moneyText);
                    rowValueViews[0].setText(money + "");
                }else{
                    rowValueViews[0].setText("");
                }

                if(!TextUtils.isEmpty(costMoneyText)){
                    costMoney = Double.parseDouble(costMoneyText);
                }
            }
        });

        // Returns false so the EditText still gets the touch for its normal handling after the
        // number keyboard is shown.
        moneyTrueEdit.setOnTouchListener(new View.OnTouchListener(){
            @Override
            public boolean onTouch(View v, MotionEvent event){
                keyboardHelper.show(moneyTrueEdit);
                return false;
            }
        });

        moneyOriginalEdit.setOnTouchListener(new View.OnTouchListener(){
            @Override
            public boolean onTouch(View v, MotionEvent event){
                keyboardHelper.show(moneyOriginalEdit);
                return false;
            }
        });

    }

    /**
     * 初始化views
     */

    private void initViews(){
        checkLayout = (RelativeLayout)findViewById(R.id.checkLayout);
        checkIv = (ImageView)findViewById(R.id.checkIv);
        titleText = (TextView)findViewById(R.id.goodsTitleTv);
        detailText = (TextView)findViewById(R.id.goodsDataTv);
        locationText = (TextView)findViewById(R.id.locationIv);

        // Starts from the app's last known location, so LJApp.lastLocation must be set before this
        // screen opens. A pick from LocationActivity replaces it.
        location = new LatLng(LJApp.lastLocation.getLatitude(), LJApp.lastLocation.getLongitude());
        locationText.setText(LJApp.lastLocation.getAddrStr());

        addImageView = (ImageView)findViewById(R.id.addImageIv);
        sendButton = (TextView)findViewById(R.id.sendBtn);

        checkLayout.setOnClickListener(clickListener);
        locationText.setOnClickListener(clickListener);
        addImageView.setOnClickListener(clickListener);
        sendButton.setOnClickListener(clickListener);

        labels = new ArrayList<>();
        labelAdapter = new GoodsLabelAdapter(labels, this);
        labelRecyclerView = (RecyclerView)findViewById(R.id.labelRv);
        LinearLayoutManager labelLayoutManager = new LinearLayoutManager(this);
        labelLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        labelRecyclerView.setLayoutManager(labelLayoutManager);
        labelRecyclerView.setAdapter(labelAdapter);
        labelAdapter.setOnItemClickListener(new OnItemClickListener(){
            @Override
            public void onItemClick(View view, int position){
                // Flips the label's selection. submit reads isSelect to build labelIds.
                if(labels.get(position).isSelect){
                    labels.get(position).isSelect = false;
                }else{
                    labels.get(position).isSelect = true;
                }
                labelAdapter.notifyDataSetChanged();
            }
        });

        imageAdapter = new HorAdapter(this, images);

        imageRecyclerView = (RecyclerView)findViewById(R.id.recyclerView);
        View headView = LayoutInflater.from(this).inflate(R.layout.image_add_photo_item, null);
        ImageView imageView = (ImageView)headView.findViewById(R.id.image);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)imageView.getLayoutParams();
        // Makes the add-photo tile square at one fifth of the screen width; a 1080 px wide screen
        // gives 216 × 216.
        params.width = DensityUtils.getScreenWidth(this) / 5;
        params.height = params.width;
        imageView.setLayoutParams(params);
        imageAdapter.setHeaderView(new HeadViewHolder(headView));
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        imageRecyclerView.setLayoutManager(linearLayoutManager);
        imageRecyclerView.setAdapter(imageAdapter);
        imageAdapter.setOnItemClickListener(new OnItemClickListener(){
            @Override
            public void onItemClick(final View view, int position){
                // Only taps on the delete icon change the list. Removing the last image hides the
                // list and shows the add button again, which is the reverse of the gallery
                // callback.
                if(view.getId() == R.id.deleteIv){
                    images.remove(position);
                    if(images.size() == 0){
                        addImageView.setVisibility(View.VISIBLE);
                        imageRecyclerView.setVisibility(View.INVISIBLE);
                    }
                    imageAdapter.notifyDataSetChanged();
                }
            }
        });

        rows[0] = (RelativeLayout)findViewById(R.id.layout0);
        rows[1] = (RelativeLayout)findViewById(R.id.layout1);
        rows[2] = (RelativeLayout)findViewById(R.id.layout2);

        rows[0].setOnClickListener(clickListener);
        rows[1].setOnClickListener(clickListener);
        rows[2].setOnClickListener(clickListener);

        for(int i = 0 ; i < rows.length ; i++){
            rowTitleViews[i] = (TextView)rows[i].findViewById(R.id.tv0);
            rowValueViews[i] = (TextView)rows[i].findViewById(R.id.tv1);
            rowArrows[i] = (ImageView)rows[i].findViewById(R.id.iv);

            rowTitleViews[i].setText(rowTitles[i]);

            // Row 2 is the contact row: its arrow is hidden and its EditText is shown and kept as
            // contactEdit, which submit reads.
            if(i == 2){
                rowArrows[i].setVisibility(View.INVISIBLE);
                contactEdit = (EditText)rows[i].findViewById(R.id.et);
                contactEdit.setVisibility(View.VISIBLE);
            }
        }

        ((TextView)findViewById(R.id.tv3)).setText("");
        rowTitleViews[0].setHint("");

    }

    /**
     * One listener serves every clickable view and dispatches on the view id.
     */
    private View.OnClickListener clickListener = new View.OnClickListener(){
        @Override
        public void onClick(View v){
            switch(v.getId()){
                case R.id.backIv:
                    finish();
                    break;

                case R.id.layout0:
                    // Opens the price dialog with the custom keyboard on the true-price field. A
                    // tap on bgView or a confirm closes it again.
                    dialogLayout.setVisibility(View.VISIBLE);
                    keyboardHelper.show(moneyTrueEdit);
                    break;

                case R.id.layout1:
                    Intent intent = new Intent(SendGoodsActivity.this, ClassifyGoodsActivity.class);
                    startActivityForResult(intent, classifyRequestCode);
                    break;

                case R.id.sendBtn:
                    submit();
                    break;

                case R.id.addImageIv:
                    pickImages();
                    break;

                case R.id.locationIv:
                    Intent locationIntent = new Intent(SendGoodsActivity.this, LocationActivity.class);
                    startActivityForResult(locationIntent, locationRequestCode);
                    break;

                case R.id.bgView:
                    keyboardHelper.hide();
                    dialogLayout.setVisibility(View.GONE);
                    break;

                case R.id.checkLayout:
                    // Flips the flag and swaps the tick icon to match.
                    if(checked){
                        checked = false;
                        checkIv.setImageResource(R.drawable.ic_tick_0);
                    }else{
                        checked = true;
                        checkIv.setImageResource(R.drawable.ic_tick_1);
                    }
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * 选择照片
     */

    private void pickImages(){
        RxGalleryFinal rxGalleryFinal = RxGalleryFinal.with(this)
                    .image()
                    .multiple();
        // 已选图片回传给相册
        if(images != null && !images.isEmpty()){
            rxGalleryFinal.selected(images);
        }

        rxGalleryFinal.maxSize(9)
                .imageLoader(ImageLoaderType.FRESCO)
                .subscribe(new RxBusResultDisposable<ImageMultipleResultEvent>(){
                    @Override
                    protected void onEvent(ImageMultipleResultEvent result){
                        Logger.error("");
                        Logger.error("" + result.getResult());
                        // The result is the whole new selection, not an addition, so the list is
                        // replaced rather than appended to.
                        images.clear();
                        images.addAll(result.getResult());
                        if(images.size() > 0){
                            addImageView.setVisibility(View.INVISIBLE);
                            imageRecyclerView.setVisibility(View.VISIBLE);
                        }else{
                            addImageView.setVisibility(View.VISIBLE);
                            imageRecyclerView.setVisibility(View.INVISIBLE);
                        }
                        imageAdapter.notifyDataSetChanged();
                        Toast.makeText(getBaseContext(),"" + images.size() + "", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onError(Throwable e){
                        super.onError(e);
                        Logger.error("--------onError:" + e.getLocalizedMessage());
                    }

                    @Override
                    public void onComplete(){
                        super.onComplete();
                        Logger.error("---------------orver");
                        Toast.makeText(getBaseContext(), "OVER", Toast.LENGTH_SHORT).show();
                    }
                }).openGallery();
    }


    /**
     * Index of the next image to upload. submit resets it to 0.
     */
    private int uploadIndex = 0;
    // what == 0：先获取上传token；否则逐张上传，全部上传后创建商品
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg){
            super.handleMessage(msg);
            if (msg.what == 0) {
                requestUploadToken();
            } else if(uploadIndex < images.size()){
                // The index moves on as soon as the asynchronous upload starts, so the message
                // sent by its success picks the next image.
                uploadImage(uploadIndex);
                uploadIndex++;
            }else{
                createGoods();
            }
        }
    };

    private void requestUploadToken(){
        AppHttpRequest request = new AppHttpRequest("http://203.0.113.10:8080/neighbour-goods/qiniu/getToken");
        tokenCall = get(request);
    }

    /**
     * 上传图片
     */

    private void uploadImage(final int index){
        Random random = new Random();
        final int rand = random.nextInt();
        // The key joins the user id, the current time in seconds and a random int with no
        // separator between the last two. For example, seconds 1000 and rand 7 give ".../1000"
        // followed by "7", that is "10007".
        final String key = "neighbour-goods/goods/" + LJApp.currentUser.userModel.nId + "/" + System.currentTimeMillis() / 1000 + rand;
        File data = new File(images.get(index).getOriginalPath());
        LJApp.uploadManager.put(data, key, uploadToken, new UpCompletionHandler(){
            @Override
            public void complete(String responseKey, ResponseInfo info, JSONObject response){

                // On success the URL is appended and message 1 continues the chain. On failure the
                // loading dialog is dismissed and no message is sent, so the chain stops. The next
                // submit resets imageUrls and the index.
                if(info.isOK()){
                    String url = AppHttpRequest.toBackend("http://files.example/" + key) + ",";
                    imageUrls += url;

                    Logger.info("qiniu:Upload Success:" + url);

                    handler.sendEmptyMessage(1);
                }else{
                    Logger.info("qiniu:Upload Fail");
                    Logger.info(info + "");
                    DensityUtils.dismissLoading();
                    DensityUtils.showToast(SendGoodsActivity.this, info.error);
                }
                Logger.info("qiniu:response:" + response);

            }
        },null);
    }

    private void createGoods(){
        // Drops the trailing separator, so "a,b," becomes "a,b".
        if(imageUrls.endsWith(",")){
            imageUrls = imageUrls.substring(0, imageUrls.length() - 1);
        }
        AppHttpRequest request = new AppHttpRequest("http://203.0.113.10:8080/neighbour-goods/goods/createGoods");
        request.addForm("", LJApp.currentUser.userModel.nId);
        request.addForm("nTitle", title);
        request.addForm("nDetail", detail);
        request.addForm("nImageUrl", imageUrls);
        request.addForm("nLongitude", location.longitude);
        request.addForm("nLatitude", location.latitude);
        request.addForm("", contact);//联系人
        request.addForm("nMoney", money);//砍后价
        request.addForm("nLabel", labelIds);
        request.addForm("nCostMoney", costMoney);//原价
        request.addForm("nGoodsClassifyId", classifyId);

        // Stored so onResponseParsed can recognise the create reply.
        createCall = post(request);
    }


    /**
     * 提交
     */
    private void submit(){

        // The checks run in this order, and the first one that fails shows a toast and returns
        // before any network call.
        if(images.size() <= 0){
            DensityUtils.showToast(this, "");
            return;
        }

        title = titleText.getText().toString().trim();
        if (TextUtils.isEmpty(title)) {
            DensityUtils.showToast(this, "");
            return;
        }

        detail = detailText.getText().toString().trim();
        if (TextUtils.isEmpty(detail)) {
            DensityUtils.showToast(this, "");
            return;
        }

        // Both prices must be strictly positive. Since they start at 0, an untouched price dialog
        // blocks submit.
        if(money <= 0){
            DensityUtils.showToast(this, "");
            return;
        }

        if(costMoney <= 0){
            DensityUtils.showToast(this, "");
            return;
        }

        if(TextUtils.isEmpty(classifyId)){
            DensityUtils.showToast(this, "");
            return;
        }

        contact = contactEdit.getText().toString().trim();
        if(TextUtils.isEmpty(contact)) {
            DensityUtils.showToast(this, "");
            return;
        }

        // Joins the ids of the selected labels with commas, then cuts the last comma. Ids 3 and 7
        // give "3,7," and then "3,7". With no selection the string stays empty.
        labelIds = "";
        for (Label label : labels) {
            if (label.isSelect) {
                labelIds += label.nId + ",";
            }
        }
        if (!TextUtils.isEmpty(labelIds)){
            labelIds = labelIds.substring(0, labelIds.length() - 1);
        }

        // Resets the upload state so a repeated submit starts again from the first image with an
        // empty URL list.
        uploadIndex = 0;
        imageUrls = "";
        DensityUtils.showLoading(this);
        // Message 0 fetches a token first. With a cached token the chain starts uploading at once
        // with message 1.
        if(TextUtils.isEmpty(uploadToken)){
            handler.sendEmptyMessage(0);
        }else{
            handler.sendEmptyMessage(1);
        }

    }

    @Override
    public void onResponseParsed(Call call, String content){
        super.onResponseParsed(call, content);

        // Matches by reference, so a reply is handled only if its Call is still the one stored in
        // the field.
        if(call == tokenCall){

            Type type = new TypeToken<Response<Num>>(){}.getType();
            Response<Num> response = gson.fromJson(content, type);

            // Status 1 means success: the token is cached and message 1 starts the uploads. Any
            // other status ends the loading dialog and shows the server's message.
            if(response.status == 1){
                uploadToken = response.data.token;
                handler.sendEmptyMessage(1);
            }else{
                DensityUtils.dismissLoading();
                DensityUtils.showToast(this, response.msg);
            }

        }else if(call == labelCall){

            Type type = new TypeToken<Response<List<Label>>>(){}.getType();
            Response<List<Label>> response = gson.fromJson(content, type);

            // On success the list is replaced and every label starts unselected. A reply with any
            // other status is ignored.
            if(response.status == 1){
                labels.clear();
                labels.addAll(response.data);

                for(Label label : labels){
                    label.isSelect = false;
                }

                labelAdapter.notifyDataSetChanged();
            }

        }
        else if(call == createCall){
            Type type = new TypeToken<Response>(){}.getType();
            Response response = gson.fromJson(content, type);

            // On success the screen shows the server's message, closes the loading dialog and
            // finishes. On failure it stays open so the user can try again.
            if(response.status == 1){
                DensityUtils.showToast(this, response.msg);
                DensityUtils.dismissLoading();
                finish();
            }else{
                DensityUtils.dismissLoading();
                DensityUtils.showToast(this, response.msg);
            }

        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data){
        super.onActivityResult(requestCode, resultCode, data);
        // Both branches need RESULT_OK. The category screen returns the extras NAME and ID, and
        // the location screen returns a parcelable POIINFO whose name and coordinates replace the
        // current ones.
        if(resultCode == Activity.RESULT_OK && requestCode == classifyRequestCode){
            rowValueViews[1].setText(data.getStringExtra("NAME"));
            classifyId = data.getStringExtra("ID");
        }else if(resultCode == Activity.RESULT_OK && requestCode == locationRequestCode){
            PoiInfo info = data.getParcelableExtra("POIINFO");
            locationText.setText(info.getName());
            location = info.getLocation();
        }
    }

    /**
     * Header of the image list. As an inner class it can call the activity's pickImages when the
     * add-photo image is tapped.
     */
    public class HeadViewHolder extends EdgeViewHolder{
        private ImageView imageView;

        public HeadViewHolder(@NonNull View headView){
            super(headView);
            imageView = (ImageView)headView.findViewById(R.id.image);
            imageView.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v){
                    pickImages();
                }
            });
        }
    }

}
