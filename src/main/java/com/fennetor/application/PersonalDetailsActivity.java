/*
 * Shows the current user's profile from the shared LJApp.currentUser and sends each change to the
 * backend. Name and bio are edited in child screens, gender in a bottom dialog and the photo wall
 * in a grid. Every path ends in saveUserInfo, which posts the whole profile; the server's answer
 * replaces currentUser, the screen is redrawn from it and a local broadcast goes out. Adding a
 * photo chains a gallery pick, an upload-token request and a file upload before that save, and the
 * tokenCall and updateCall fields tell onResponseParsed which request answered.
 */
package com.fennetor.application;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import cn.finalteam.rxgalleryfinal.RxGalleryFinal;
import cn.finalteam.rxgalleryfinal.bean.MediaBean;
import cn.finalteam.rxgalleryfinal.imageloader.ImageLoaderType;
import cn.finalteam.rxgalleryfinal.rxbus.RxBusResultDisposable;
import cn.finalteam.rxgalleryfinal.rxbus.event.ImageMultipleResultEvent;

import com.common.lib.DensityUtils;
import com.facebook.drawee.view.SimpleDraweeView;
import com.fennetor.application.adpter.PhotoWallAdapter;
import com.fennetor.application.base.HttpAppActivity;
import com.fennetor.application.base.LocalBroadcastHelper;
import com.fennetor.application.bean.Num;
import com.fennetor.application.bean.Response;
import com.fennetor.application.bean.User;
import com.fennetor.application.http.AppHttpRequest;
import com.fennetor.application.view.BottomDialog;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.pridevik.lib.Logger;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.support.adapter.OnItemClickListener;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

import okhttp3.Call;

import org.json.JSONObject;

/**
 * 个人资料：头像、昵称、个人简介、性别、手机号、照片墙；每次修改都保存到后台（user/updateUserInfo）
 */
public class PersonalDetailsActivity extends HttpAppActivity {
    /**
     * Both codes only start the child screens; onActivityResult does not tell them apart.
     */
    private static final int REQUEST_NAME = 1;
    private static final int REQUEST_SYNOPSIS = 2;

    private SimpleDraweeView logoView;
    private TextView nameText;
    private TextView synopsisText;
    private TextView phoneText;
    private TextView sexText;
    private TextView editText;
    /**
     * This is the same list instance the adapter holds, so it is cleared and refilled in place. It
     * mirrors the comma-separated nPhotoWall string, so "a,b" becomes [a, b].
     */
    private List<String> photos = new ArrayList<>();
    private PhotoWallAdapter photoAdapter;
    /**
     * Toggled by the right title text and passed to the adapter to switch the delete buttons on
     * and off.
     */
    private boolean editMode;
    /**
     * Holds the image picked in the gallery until the token arrives and uploadPhoto reads its
     * path.
     */
    private MediaBean photo;

    private Gson gson = new Gson();
    /**
     * Hold the latest call of each kind. onResponseParsed matches by reference, so once a newer
     * call replaces a field, the older call's answer is ignored.
     */
    private Call tokenCall, updateCall;

    @Override
    protected void onContentCreated(@Nullable Bundle savedInstanceState) {
        super.onContentCreated(savedInstanceState);
        setTitleLayout(R.layout.title_right_text_layout);
        setBodyLayout(R.layout.personal_details_activity);

        ((TextView) findViewById(R.id.titleTv)).setText("个人资料");
        findViewById(R.id.backIv).setOnClickListener(clickListener);
        logoView = (SimpleDraweeView) findViewById(R.id.logoSv);
        nameText = (TextView) findViewById(R.id.nameTv);
        synopsisText = (TextView) findViewById(R.id.synopsisTv);
        phoneText = (TextView) findViewById(R.id.phoneTv);
        sexText = (TextView) findViewById(R.id.sexTv);
        editText = (TextView) findViewById(R.id.rightTv);
        editText.setText("编辑");
        editText.setOnClickListener(clickListener);
        findViewById(R.id.nameLayout).setOnClickListener(clickListener);
        findViewById(R.id.synopsisLayout).setOnClickListener(clickListener);
        findViewById(R.id.sexLayout).setOnClickListener(clickListener);

        RecyclerView photoRecyclerView = (RecyclerView) findViewById(R.id.photoRv);
        photoRecyclerView.setLayoutManager(new GridLayoutManager(this, 3));
        photoAdapter = new PhotoWallAdapter(this, photos);
        // 最后一格添加照片，其余是编辑状态下的删除按钮
        photoAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View itemView, int position) {
                // With two photos, position 2 is the add cell. Any lower position deletes that
                // photo and saves at once, without confirmation.
                if (position == photos.size()) {
                    pickPhoto();
                } else {
                    photos.remove(position);
                    saveUserInfo();
                }
            }
        });
        photoRecyclerView.setAdapter(photoAdapter);
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.backIv:
                    finish();
                    break;
                case R.id.nameLayout:
                    startActivityForResult(new Intent(PersonalDetailsActivity.this, UpdateNikeNameActivity.class), REQUEST_NAME);
                    break;
                case R.id.synopsisLayout:
                    startActivityForResult(new Intent(PersonalDetailsActivity.this, IndividualResumeActivity.class), REQUEST_SYNOPSIS);
                    break;
                case R.id.sexLayout:
                    BottomDialog dialog = new BottomDialog();
                    dialog.setGenderListener(new BottomDialog.OnGenderSelectListener() {
                        @Override
                        public void onGenderSelected(int gender) {
                            // The dialog's index is shifted by one and written straight into
                            // currentUser before the server confirms it.
                            LJApp.currentUser.userModel.nSex = gender + 1;//1 男，2 女
                            saveUserInfo();
                        }
                    });
                    dialog.show(getSupportFragmentManager(), "gender");
                    break;
                case R.id.rightTv:
                    editMode = !editMode;
                    editText.setText(editMode ? "完成" : "编辑");
                    photoAdapter.setEditMode(editMode);
                    break;
            }
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        // Redraws from currentUser every time the screen comes back to the front.
        showUserInfo();
    }

    private void showUserInfo() {
        User.UserModelBean user = LJApp.currentUser.userModel;
        logoView.setImageURI(user.nLogo);
        nameText.setText(user.nName);
        synopsisText.setText(user.nSynopsis);
        phoneText.setText(user.nUsername);
        // Any value other than 1 or 2 shows an empty label.
        sexText.setText(user.nSex == 1 ? "男" : user.nSex == 2 ? "女" : "");
        photos.clear();
        // Splitting an empty string would give one blank entry, so an empty wall leaves the list
        // empty instead.
        if (!TextUtils.isEmpty(user.nPhotoWall)) {
            photos.addAll(Arrays.asList(user.nPhotoWall.split(",")));
        }
        photoAdapter.notifyDataSetChanged();
    }

    /**
     * 选择一张照片，取得七牛token后上传
     */
    private void pickPhoto() {
        // Multiple mode capped at one image yields a list result holding a single pick.
        RxGalleryFinal.with(this)
                .image()
                .multiple()
                .maxSize(1)
                .imageLoader(ImageLoaderType.FRESCO)
                .subscribe(new RxBusResultDisposable<ImageMultipleResultEvent>() {
                    @Override
                    protected void onEvent(ImageMultipleResultEvent result) {
                        // An empty result does nothing, so no loading dialog is left open.
                        if (result.getResult().size() > 0) {
                            photo = result.getResult().get(0);
                            DensityUtils.showLoading(PersonalDetailsActivity.this);
                            // The dialog stays up through the token request and the upload. It is
                            // closed in the upload callback, on a failed token answer or on a
                            // failed request.
                            tokenCall = get(new AppHttpRequest("http://192.168.2.139:8080/neighbour-goods/qiniu/getToken"));
                        }
                    }
                }).openGallery();
    }

    /**
     * 上传到七牛，成功后把地址加到照片墙
     */
    private void uploadPhoto(String uploadToken) {
        // The object key joins the user id, Unix seconds and a random int, with no separator
        // between the last two. User 7 at 1000 seconds with random 42 gives ".../7/100042"; a
        // negative random number adds a minus sign.
        final String key = "neighbour-goods/photoWall/" + LJApp.currentUser.userModel.nId + "/" + System.currentTimeMillis() / 1000 + new Random().nextInt();
        LJApp.uploadManager.put(new File(photo.getOriginalPath()), key, uploadToken, new UpCompletionHandler() {
            @Override
            public void complete(String responseKey, ResponseInfo info, JSONObject response) {
                // The dialog is closed before the result is checked, so the save that follows runs
                // without it.
                DensityUtils.dismissLoading();
                if (info.isOK()) {
                    // The stored entry is the key's file address after toBackend; saving then
                    // posts the new wall.
                    photos.add(AppHttpRequest.toBackend("http://files.example/" + key));
                    saveUserInfo();
                } else {
                    Logger.info("qiniu:Upload Fail " + info);
                    DensityUtils.showToast(PersonalDetailsActivity.this, info.error);
                }
            }
        }, null);
    }

    /**
     * 把昵称、简介、性别、照片墙保存到后台
     */
    private void saveUserInfo() {
        // Sends the whole editable profile rather than just the changed field, with the photos
        // joined back into one comma-separated string.
        User.UserModelBean user = LJApp.currentUser.userModel;
        AppHttpRequest request = new AppHttpRequest("http://192.168.2.139:8080/neighbour-goods/user/updateUserInfo");
        request.addForm("nId", user.nId);
        request.addForm("nName", user.nName);
        request.addForm("nSynopsis", user.nSynopsis);
        request.addForm("nSex", user.nSex);
        request.addForm("nPhotoWall", TextUtils.join(",", photos));
        // The answer arrives in onResponseParsed and is matched against updateCall.
        updateCall = post(request);
    }

    @Override
    public void onResponseParsed(Call call, String json) {
        super.onResponseParsed(call, json);
        // Each branch parses the JSON into the response type its own request returns.
        if (call == tokenCall) {
            Response<Num> response = gson.fromJson(json, new TypeToken<Response<Num>>() {
            }.getType());
            // Status 1 means success; any other status shows the server's msg and closes the
            // dialog.
            if (response.status == 1) {
                uploadPhoto(response.data.token);
            } else {
                DensityUtils.dismissLoading();
                DensityUtils.showToast(this, response.msg);
            }
        } else if (call == updateCall) {
            Response<User> response = gson.fromJson(json, new TypeToken<Response<User>>() {
            }.getType());
            if (response.status == 1) {
                // The server copy replaces the shared user object, so a field the server did not
                // accept reverts on the redraw.
                LJApp.currentUser = response.data;
                showUserInfo();
                // 通知“我的”页面刷新
                LocalBroadcastHelper.sendBroadcast(this, "com.fennetor.application.AppBroadcastReceiver.USER_INFO");
            } else {
                DensityUtils.showToast(this, response.msg);
            }
        }
    }

    @Override
    public void onRequestFailed(Call call) {
        super.onRequestFailed(call);
        // Either request failing closes the dialog; nothing else is reset.
        DensityUtils.dismissLoading();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // requestCode is not checked: any child screen that returns RESULT_OK causes a redraw from
        // currentUser and a full save.
        if (resultCode == RESULT_OK) {
            showUserInfo();
            saveUserInfo();
        }
    }
}
