/*
 * Shows task-center entries in a list and starts the matching action when a task's button is
 * tapped. Items are either SprogTaskBean or TodayTaskBean; each view holder copies every item's
 * task type and task center ID into two parallel string lists, and the click listener reads them
 * by the row's layout position. Depending on the type, a click opens a screen, sends a tab-switch
 * message plus an EventBus event, or opens an invite-code dialog. That dialog posts the code with
 * OkHttp and reports the answer in a toast on the main thread.
 */
package com.fennetor.application.adpter;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.common.lib.DensityUtils;
import com.facebook.drawee.view.SimpleDraweeView;
import com.fennetor.application.HomepageActivity;
import com.fennetor.application.Invitation;
import com.fennetor.application.LJApp;
import com.fennetor.application.R;
import com.fennetor.application.RealNameAuthenticationActivity;
import com.fennetor.application.UploadImage;
import com.fennetor.application.WebpageActivity;
import com.fennetor.application.base.SnakeAdapter;
import com.fennetor.application.bean.TaskCentenList.SprogTaskBean;
import com.fennetor.application.bean.TaskCentenList.TodayTaskBean;
import com.fennetor.application.http.AppHttpRequest;
import com.fennetor.application.tool.EmptyPlaceholder;
import com.fennetor.application.view.InviteCodeDialog;
import com.pridevik.lib.Logger;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The item type T is not bounded; binding and the holder constructor only handle SprogTaskBean and
 * TodayTaskBean by instanceof checks and casts.
 */
public class TaskAdapter<T> extends SnakeAdapter {
    private List<T> items;
    private Context context;
    /**
     * Holds one entry per item, at the item's position, as the string form of its task type;
     * clicks parse it back to an int.
     */
    private List<String> taskAppoints;//任务类型
    /**
     * Kept parallel to taskAppoints: index i holds the center ID of the item at position i, sent
     * to the upload screen for type 1.
     */
    private List<String> taskCenterIds;//任务中心ID
    /**
     * Read once, when the adapter is built, from the static field on HomepageActivity; clicks on
     * types 3 to 5 send it a message whose code is the task type.
     */
    Handler handler = HomepageActivity.tabSwitchHandler;


    /**
     * 任务类型：
     * 0、淘宝授权
     * 1、上传图片
     * 2、邀请好友
     * 3、4、5、切换首页页面
     * 6、实名认证
     * 7、填写邀请码
     */


    public TaskAdapter(Context context, List<T> items) {
        super(context);
        this.context = context;
        this.items = items;
    }

    @Override
    public int getDataCount() {
        return items.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateDataViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.task_new_list_item, parent, false);
        return new TaskViewHolder(view);
    }

    @Override
    public void onBindDataViewHolder(RecyclerView.ViewHolder holder, int position) {
        TaskViewHolder taskViewHolder = (TaskViewHolder) holder;
        // The holder is cast without a check, so onCreateDataViewHolder must be the only source of
        // holders for data rows.
        taskViewHolder.bindTask(items.get(position));
    }

    private class TaskViewHolder extends RecyclerView.ViewHolder {
        private SimpleDraweeView logoView;//LOGO
        private TextView titleView;//标题
        private TextView awardView;//奖励
        private TextView completeButton;//完成任务按钮
        /**
         * One listener per holder, and it looks up the row at click time through
         * getLayoutPosition, so a recycled holder acts for whatever row it shows now.
         */
        private View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Example: a tap on row 2 whose entry is "1" opens UploadImage with taskId set to
                // taskCenterIds.get(2).
                switch (Integer.parseInt(taskAppoints.get(getLayoutPosition()))) {
                    case 0:
                        Intent intent = new Intent(context, WebpageActivity.class);
                        intent.putExtra("TITLE", "淘宝授权");
                        intent.putExtra("URL", "https://oauth.m.taobao.com/authorize?response_type=code&client_id=YOUR_TAOBAO_APP_KEY&redirect_uri=http://127.0.0.1:12345/error&view=wap");
                        context.startActivity(intent);
                        break;
                    case 1:
                        Intent uploadIntent = new Intent(context, UploadImage.class);
                        uploadIntent.putExtra("taskId", taskCenterIds.get(getLayoutPosition()));
                        context.startActivity(uploadIntent);
                        break;
                    case 2:
                        context.startActivity(new Intent(context, Invitation.class));
                        break;
                    case 3:
                        // After the message, an EmptyPlaceholder event is posted so EventBus
                        // subscribers are told as well; types 3, 4 and 5 differ only in the
                        // message code.
                        handler.sendEmptyMessage(3);
                        EventBus.getDefault().post(new EmptyPlaceholder());
                        break;
                    case 4:
                        handler.sendEmptyMessage(4);
                        EventBus.getDefault().post(new EmptyPlaceholder());
                        break;
                    case 5:
                        handler.sendEmptyMessage(5);
                        EventBus.getDefault().post(new EmptyPlaceholder());
                        break;
                    case 6:
                        context.startActivity(new Intent(context,RealNameAuthenticationActivity.class));
                        break;
                    case 7:
                        showInvitationDialog();
                        break;
                    default:
                        break;
                }
                // Logs the task type and row position after the action has been started, for every
                // type including unknown ones.
                Logger.info(taskAppoints.get(getLayoutPosition()) + "=========" + getLayoutPosition());
            }
        };

        public TaskViewHolder(View itemView) {
            super(itemView);
            completeButton = (TextView) itemView.findViewById(R.id.toCompelete);
            completeButton.setOnClickListener(clickListener);
            titleView = (TextView) itemView.findViewById(R.id.taskTitleTv);
            awardView = (TextView) itemView.findViewById(R.id.taskAward);
            logoView = (SimpleDraweeView) itemView.findViewById(R.id.taskLogo);
            // Both lists are rebuilt from the whole item list each time a holder is created and
            // replace the adapter-wide lists. The first item's class decides how every item is
            // cast, so the list must hold a single bean type, and an empty list makes items.get(0)
            // throw.
            taskAppoints = new ArrayList<>();
            taskCenterIds = new ArrayList<>();

            if (items.get(0) instanceof SprogTaskBean) {
                for (int i = 0; i < items.size(); i++) {
                    SprogTaskBean bean = (SprogTaskBean) items.get(i);
                    taskAppoints.add(String.valueOf(bean.taskAppoint));
                    taskCenterIds.add(String.valueOf(bean.taskCenterId));
                }
            } else {
                for (int i = 0; i < items.size(); i++) {
                    TodayTaskBean bean = (TodayTaskBean) items.get(i);
                    taskAppoints.add(String.valueOf(bean.taskAppoint));
                    taskCenterIds.add(String.valueOf(bean.taskCenterId));
                }
            }
        }

        public void bindTask(T task) {
            // Title, award text in the form "+N信用币" and logo URI come from the bean; the button
            // label is set only for the listed task types, and any other type leaves the button
            // text as it is.
            if (task instanceof SprogTaskBean) {
                SprogTaskBean sprogTaskBean = (SprogTaskBean) task;
                titleView.setText(sprogTaskBean.taskName);
                awardView.setText("+" + sprogTaskBean.taskCredit + "信用币");
                logoView.setImageURI(sprogTaskBean.taskImage);
                taskAppoints.add(String.valueOf(sprogTaskBean.taskAppoint));
                switch (sprogTaskBean.taskAppoint) {
                    case 6:
                        completeButton.setText("去认证");
                        break;
                    case 7:
                        completeButton.setText("去输入");
                        break;
                }
            } else if (task instanceof TodayTaskBean) {
                TodayTaskBean todayTaskBean = (TodayTaskBean) task;
                titleView.setText(todayTaskBean.taskName);
                awardView.setText("+" + todayTaskBean.taskCredit + "信用币");
                logoView.setImageURI(todayTaskBean.taskImage);
                taskAppoints.add(String.valueOf(todayTaskBean.taskAppoint));
                switch (todayTaskBean.taskAppoint) {
                    case 1:
                        completeButton.setText("去下载");
                        break;
                    case 2:
                        completeButton.setText("去邀请");
                        break;
                    case 3:
                        completeButton.setText("去购买");
                        break;
                    case 4:
                        completeButton.setText("去闲置");
                        break;
                }
            }
        }

        /**
         * The int array gives the dialog the IDs of its confirm button, cancel button and code
         * input field; the listener below handles only the confirm button.
         */
        public void showInvitationDialog() {
            final InviteCodeDialog inviteDialog = new InviteCodeDialog(context, R.layout.invitation_input,
                    new int[]{R.id.positiveButton, R.id.negativeButton, R.id.inputInvitationNumber});
            inviteDialog.setListener(new InviteCodeDialog.OnInputListener() {
                @Override
                public void onButtonClick(InviteCodeDialog dialog, View v) {
                    switch (v.getId()) {
                        case R.id.positiveButton:
                            // An empty code shows a toast and sends no request.
                            if (TextUtils.isEmpty(inviteDialog.getInputCode())) {
                                DensityUtils.showToast(context, "邀请码不能为空!");
                                break;
                            }
                            // The request carries the current user's ID and the typed code as form
                            // fields. enqueue returns at once, and OkHttp runs the callbacks on a
                            // background thread.
                            OkHttpClient client = new OkHttpClient();
                            FormBody.Builder formBodyBuilder = new FormBody.Builder();
                            // Needs LJApp.currentUser and its userModel to be set, or this line
                            // throws before any request is made.
                            formBodyBuilder.add("nUserId", "" + LJApp.currentUser.userModel.nId);
                            formBodyBuilder.add("nUserCode", inviteDialog.getInputCode());
                            client.newCall(new Request.Builder()
                                    .url(new AppHttpRequest("http://203.0.113.10:8080/neighbour-goods/invite/bindingUser").buildUrl())
                                    .post(formBodyBuilder.build())
                                    .build())
                                    .enqueue(new Callback() {
                                        @Override
                                        public void onFailure(Call call, IOException e) {
                                            // Any network or I/O failure ends in the same generic
                                            // failure toast.
                                            showOnMainThread("失败");
                                        }

                                        @Override
                                        public void onResponse(Call call, Response response) throws IOException {
                                            // The whole body is read into a string before it is
                                            // parsed.
                                            String responseString = response.body().string();
                                            JSONObject object = null;
                                            try {
                                                object = new JSONObject(responseString);
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                            // 响应不是JSON时按失败提示
                                            showOnMainThread(object != null ? object.optString("msg") : "失败");
                                        }
                                    });
                            break;
                    }
                }
            });
            inviteDialog.show();
        }

        // The answer comes on a network thread, so the toast is shown on the main thread.
        private void showOnMainThread(final String text) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    DensityUtils.showToast(context, text);
                }
            });
        }
    }
}
