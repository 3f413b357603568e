/*
 * Collects a real-name identity record and submits it. submit() checks the two text fields and
 * both card images, fills idCardInfo and requests an upload token. The token answer starts
 * uploadImage for the front, whose callback uploads the back with the same token, and that
 * callback posts the record through insertIdCard. The loading dialog opened in submit stays up
 * across the whole chain. It is closed by a failed token answer, a failed upload, a failed request
 * or the final response.
 */
package com.fennetor.application;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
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
import com.fennetor.application.bean.IdCardInfo;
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
 * 实名认证：姓名、身份证号、性别、身份证正反面照片
 */
public class RealNameAuthenticationActivity extends HttpAppActivity {
    private EditText nameEdit;
    private EditText numberEdit;
    private RadioGroup sexGroup;
    private ImageView positiveView;
    private ImageView negativeView;

    /**
     * Each image stays null until its side is chosen and is replaced by any later pick for that
     * side.
     */
    private MediaBean positiveImage;//正面
    private MediaBean negativeImage;//反面
    /**
     * Created fresh on each valid submit. The upload callbacks write the two image addresses into
     * it before insertIdCard reads all the fields.
     */
    private IdCardInfo idCardInfo;

    private Gson gson;
    /**
     * onResponseParsed compares incoming calls against these by reference to route each answer.
     */
    private Call tokenCall, submitCall;

    @Override
    protected void onContentCreated(@Nullable Bundle savedInstanceState) {
        super.onContentCreated(savedInstanceState);
        setTitleLayout(R.layout.title_right_text_layout);
        setBodyLayout(R.layout.real_name_activity);
        gson = new Gson();

        ((TextView) findViewById(R.id.titleTv)).setText("实名认证");
        findViewById(R.id.backIv).setOnClickListener(clickListener);
        nameEdit = (EditText) findViewById(R.id.nameEt);
        numberEdit = (EditText) findViewById(R.id.numberEt);
        sexGroup = (RadioGroup) findViewById(R.id.sexRg);
        positiveView = (ImageView) findViewById(R.id.positiveIv);
        negativeView = (ImageView) findViewById(R.id.negativeIv);
        positiveView.setOnClickListener(clickListener);
        negativeView.setOnClickListener(clickListener);
        findViewById(R.id.submitBtn).setOnClickListener(clickListener);
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.backIv:
                    finish();
                    break;
                case R.id.positiveIv:
                    pickImage(true);
                    break;
                case R.id.negativeIv:
                    pickImage(false);
                    break;
                case R.id.submitBtn:
                    submit();
                    break;
            }
        }
    };

    /**
     * 选择身份证照片，positive 为正面
     */
    private void pickImage(final boolean positive) {
        RxGalleryFinal.with(this)
                .image()
                .multiple()
                .maxSize(1)
                .imageLoader(ImageLoaderType.FRESCO)
                .subscribe(new RxBusResultDisposable<ImageMultipleResultEvent>() {
                    @Override
                    protected void onEvent(ImageMultipleResultEvent result) {
                        // A new pick overwrites the stored image for that side and previews it
                        // from the local file; an empty result changes nothing.
                        if (result.getResult().size() > 0) {
                            MediaBean image = result.getResult().get(0);
                            if (positive) {
                                positiveImage = image;
                            } else {
                                negativeImage = image;
                            }
                            Glide.with(RealNameAuthenticationActivity.this).load(new File(image.getOriginalPath()))
                                    .into(positive ? positiveView : negativeView);
                        }
                    }
                }).openGallery();
    }

    /**
     * 输入为空时提示该输入框的hint
     */
    private boolean checkEmpty(EditText edit) {
        // The text is trimmed, so spaces alone count as empty. The field's hint becomes the toast,
        // and focus moves to the field.
        boolean isEmpty = TextUtils.isEmpty(edit.getText().toString().trim());
        if (isEmpty) {
            DensityUtils.showToast(this, edit.getHint().toString());
            edit.requestFocus();
        }
        return isEmpty;
    }

    private void submit() {
        // The || stops at the first empty field, so only one toast shows and the number is checked
        // only after the name passes.
        if (checkEmpty(nameEdit) || checkEmpty(numberEdit)) {
            return;
        }
        // A missing image opens the gallery instead of submitting; the user has to press submit
        // again afterwards.
        if (positiveImage == null) {
            pickImage(true);
            return;
        }
        if (negativeImage == null) {
            pickImage(false);
            return;
        }
        idCardInfo = new IdCardInfo();
        idCardInfo.nUserId = LJApp.currentUser.userModel.nId;
        idCardInfo.nName = nameEdit.getText().toString().trim();
        idCardInfo.nNumber = numberEdit.getText().toString().trim();
        // Any checked id other than the female button, including none checked, gives 1.
        idCardInfo.nSex = sexGroup.getCheckedRadioButtonId() == R.id.femaleRb ? 2 : 1;//1 男，2 女
        DensityUtils.showLoading(this);
        // The upload chain continues in onResponseParsed once the token returns.
        tokenCall = get(new AppHttpRequest("http://192.168.2.139:8080/neighbour-goods/qiniu/getToken"));
    }

    /**
     * 先传正面，再传反面，都成功后提交
     */
    private void uploadImage(final String uploadToken, final boolean positive) {
        // The key joins the user id, Unix seconds and a random int. Front and back get separate
        // keys because each call builds its own.
        final String key = "neighbour-goods/idCard/" + LJApp.currentUser.userModel.nId + "/" + System.currentTimeMillis() / 1000 + new Random().nextInt();
        MediaBean image = positive ? positiveImage : negativeImage;
        LJApp.uploadManager.put(new File(image.getOriginalPath()), key, uploadToken, new UpCompletionHandler() {
            @Override
            public void complete(String responseKey, ResponseInfo info, JSONObject response) {
                // A failed upload on either side stops the chain and closes the dialog; idCardInfo
                // keeps whatever was filled in before the failure.
                if (!info.isOK()) {
                    Logger.info("qiniu:Upload Fail " + info);
                    DensityUtils.dismissLoading();
                    DensityUtils.showToast(RealNameAuthenticationActivity.this, info.error);
                } else if (positive) {
                    idCardInfo.nPositive = AppHttpRequest.toBackend("http://files.example/" + key);
                    // The back is uploaded only after the front succeeds, reusing the same token.
                    uploadImage(uploadToken, false);
                } else {
                    idCardInfo.nNegative = AppHttpRequest.toBackend("http://files.example/" + key);
                    // Reached only when both uploads succeeded, so both addresses are set.
                    insertIdCard();
                }
            }
        }, null);
    }

    private void insertIdCard() {
        AppHttpRequest request = new AppHttpRequest("http://192.168.2.139:8080/neighbour-goods/idCard/insertIdCard");
        // Posts all six fields as form values; the answer is matched on submitCall.
        request.addForm("nUserId", idCardInfo.nUserId);
        request.addForm("nName", idCardInfo.nName);
        request.addForm("nNumber", idCardInfo.nNumber);
        request.addForm("nSex", idCardInfo.nSex);
        request.addForm("nPositive", idCardInfo.nPositive);
        request.addForm("nNegative", idCardInfo.nNegative);
        submitCall = post(request);
    }

    @Override
    public void onResponseParsed(Call call, String json) {
        super.onResponseParsed(call, json);
        if (call == tokenCall) {
            Type type = new TypeToken<Response<Num>>() {
            }.getType();
            Response<Num> response = gson.fromJson(json, type);
            if (response.status == 1) {
                uploadImage(response.data.token, true);
            } else {
                DensityUtils.dismissLoading();
                DensityUtils.showToast(this, response.msg);
            }
        } else if (call == submitCall) {
            // Parsed as a raw Response because only status and msg are read. The message is shown
            // on success and failure alike, and only status 1 closes the screen.
            Response response = gson.fromJson(json, Response.class);
            DensityUtils.dismissLoading();
            DensityUtils.showToast(this, response.msg);
            if (response.status == 1) {
                finish();
            }
        }
    }

    @Override
    public void onRequestFailed(Call call) {
        super.onRequestFailed(call);
        // Closes the dialog when the token request or the submit request fails.
        DensityUtils.dismissLoading();
    }
}
