/*
 * Lets the user pick one image, uploads it to cloud storage, then sends the stored image's URL to
 * the backend for a task. The upload button shows a loading indicator and requests an upload
 * token. The token response starts the upload through LJApp.uploadManager, its completion calls
 * submit, and the submit response hides the indicator and closes on success. Each failure branch
 * and onRequestFailed also hide the indicator. The picked image lives in one field, shared by the
 * picker callback, the button and the upload.
 */
package com.fennetor.application;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.finalteam.rxgalleryfinal.RxGalleryFinal;
import cn.finalteam.rxgalleryfinal.bean.MediaBean;
import cn.finalteam.rxgalleryfinal.imageloader.ImageLoaderType;
import cn.finalteam.rxgalleryfinal.rxbus.RxBusResultDisposable;
import cn.finalteam.rxgalleryfinal.rxbus.event.ImageMultipleResultEvent;

import com.bumptech.glide.Glide;
import com.common.lib.DensityUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.fennetor.application.base.HttpAppActivity;
import com.fennetor.application.bean.Num;
import com.fennetor.application.bean.Response;
import com.fennetor.application.http.AppHttpRequest;
import com.pridevik.lib.Logger;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;

import java.io.File;
import java.lang.reflect.Type;
import java.util.Random;

import okhttp3.Call;

import org.json.JSONObject;

/**
 * 任务：上传图片（taskId 任务中心ID）
 */
public class UploadImage extends HttpAppActivity {
    /**
     * Read from the "taskId" extra and sent as taskCenterId.
     */
    private String taskId;
    private ImageView imageView;
    /**
     * Null until the picker returns a result; while it is null, the upload button opens the picker
     * instead of uploading.
     */
    private MediaBean image;

    private Gson gson;
    private Call tokenCall, submitCall;

    @Override
    protected void onContentCreated(@Nullable Bundle savedInstanceState) {
        super.onContentCreated(savedInstanceState);
        setTitleLayout(R.layout.title_right_text_layout);
        setBodyLayout(R.layout.upload_image_activity);
        gson = new Gson();
        taskId = getIntent().getStringExtra("taskId");

        ((TextView) findViewById(R.id.titleTv)).setText("上传图片");
        findViewById(R.id.backIv).setOnClickListener(clickListener);
        imageView = (ImageView) findViewById(R.id.imageIv);
        imageView.setOnClickListener(clickListener);
        findViewById(R.id.uploadBtn).setOnClickListener(clickListener);
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.backIv:
                    finish();
                    break;
                case R.id.imageIv:
                    pickImage();
                    break;
                case R.id.uploadBtn:
                    if (image == null) {
                        pickImage();
                    } else {
                        DensityUtils.showLoading(UploadImage.this);
                        requestUploadToken();
                    }
                    break;
            }
        }
    };

    /**
     * 选择一张照片
     */
    private void pickImage() {
        // Multiple-selection mode is limited to one item, so only the first result is used.
        RxGalleryFinal.with(this)
                .image()
                .multiple()
                .maxSize(1)
                .imageLoader(ImageLoaderType.FRESCO)
                .subscribe(new RxBusResultDisposable<ImageMultipleResultEvent>() {
                    @Override
                    protected void onEvent(ImageMultipleResultEvent result) {
                        // An empty result leaves any previously picked image in place.
                        if (result.getResult().size() > 0) {
                            image = result.getResult().get(0);
                            Glide.with(UploadImage.this).load(new File(image.getOriginalPath())).into(imageView);
                        }
                    }
                }).openGallery();
    }

    private void requestUploadToken() {
        tokenCall = get(new AppHttpRequest("http://192.168.2.139:8080/neighbour-goods/qiniu/getToken"));
    }

    /**
     * 上传到七牛，成功后提交任务
     */
    private void uploadImage(String uploadToken) {
        // The parts are joined as text, left to right: user id, "/", whole seconds, then a random
        // int that may be negative. For example, user 42 at 5000123 ms with a random value of -15
        // gives ".../42/5000-15".
        final String key = "neighbour-goods/task/" + LJApp.currentUser.userModel.nId + "/" + System.currentTimeMillis() / 1000 + new Random().nextInt();
        LJApp.uploadManager.put(new File(image.getOriginalPath()), key, uploadToken, new UpCompletionHandler() {
            @Override
            public void complete(String responseKey, ResponseInfo info, JSONObject response) {
                // On success the URL is built from a fixed host plus the same key, and it goes
                // through AppHttpRequest.toBackend before being submitted.
                if (info.isOK()) {
                    submit(AppHttpRequest.toBackend("http://files.example/" + key));
                } else {
                    // A failed upload is logged, the indicator is hidden and the upload error is
                    // shown; the task is not submitted.
                    Logger.info("qiniu:Upload Fail " + info);
                    DensityUtils.dismissLoading();
                    DensityUtils.showToast(UploadImage.this, info.error);
                }
            }
        }, null);
    }

    private void submit(String imageUrl) {
        AppHttpRequest request = new AppHttpRequest("http://192.168.2.139:8080/neighbour-goods/task/uploadImage");
        request.addForm("nUserId", LJApp.currentUser.userModel.nId);
        request.addForm("taskCenterId", taskId);
        request.addForm("nImageUrl", imageUrl);
        submitCall = post(request);
    }

    @Override
    public void onResponseParsed(Call call, String json) {
        super.onResponseParsed(call, json);
        if (call == tokenCall) {
            Type type = new TypeToken<Response<Num>>() {
            }.getType();
            Response<Num> response = gson.fromJson(json, type);
            // Status 1 carries the upload token in data.token. Any other status ends the flow with
            // the server message.
            if (response.status == 1) {
                uploadImage(response.data.token);
            } else {
                DensityUtils.dismissLoading();
                DensityUtils.showToast(this, response.msg);
            }
        } else if (call == submitCall) {
            Response response = gson.fromJson(json, Response.class);
            DensityUtils.dismissLoading();
            DensityUtils.showToast(this, response.msg);
            // The page closes only when the backend accepts the image; otherwise the user can
            // retry with the same picked image.
            if (response.status == 1) {
                finish();
            }
        }
    }

    @Override
    public void onRequestFailed(Call call) {
        super.onRequestFailed(call);
        // Covers network failures of both the token request and the submit request.
        DensityUtils.dismissLoading();
    }
}
