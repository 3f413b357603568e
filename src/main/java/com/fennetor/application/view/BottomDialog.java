/*
 * Shows a bottom-anchored choice between two genders, plus a cancel action, as a DialogFragment.
 * onCreateView inflates the layout and wires all three text views to one shared click listener.
 * That listener reports 0 or 1 to the registered OnGenderSelectListener and closes the dialog,
 * while cancel only closes it. onStart then restyles the dialog window, and setGenderListener must
 * have been called before a gender is tapped.
 */
package com.fennetor.application.view;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.fennetor.application.R;

/**
 * 底部弹窗
 */
public class BottomDialog extends DialogFragment {

    WindowManager.LayoutParams layoutParams;
    private Window window;


    //点击事件
    public  View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The gender callback fires before dismiss(), so the caller receives the value while
            // the dialog is still showing.
            switch (v.getId()){
                case R.id.tv_man:
                    genderListener.onGenderSelected(0);
                    dismiss();
                    break;

                case R.id.tv_woman:
                    genderListener.onGenderSelected(1);
                    dismiss();
                    break;

                case R.id.tv_cancel:
                    dismiss();
                    break;

                default :
                    break;

            }
        }
    };


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.dialog_fr_bottom, container, false);
        TextView manSelect = (TextView) v.findViewById(R.id.tv_man);
        TextView womanSelect = (TextView) v.findViewById(R.id.tv_woman);
        TextView cancel = (TextView) v.findViewById(R.id.tv_cancel);

        manSelect.setOnClickListener(clickListener);
        womanSelect.setOnClickListener(clickListener);
        cancel.setOnClickListener(clickListener);

        return v;
    }


    @Override
    public void onStart() {
        super.onStart();

        //设置window属性
        window =  getDialog().getWindow();
        window.setBackgroundDrawableResource(android.R.color.transparent); // 去掉dialog默认的padding
        window.setWindowAnimations(R.style.bottomDialog); // 设置dialog动画

        // Window changes are made here rather than in onCreateView because the dialog and its
        // window exist by the time onStart runs. Gravity BOTTOM and a width equal to the screen's
        // pixel width make the dialog span edge to edge at the bottom. setAttributes has to follow
        // these edits for them to take effect.
        layoutParams = window.getAttributes();
        layoutParams.gravity = Gravity.BOTTOM;
        layoutParams.width = getResources().getDisplayMetrics().widthPixels;

        window.setAttributes(layoutParams);
    }


    public interface OnGenderSelectListener{
       void onGenderSelected(int gender);
    }

    public OnGenderSelectListener genderListener;

    public void setGenderListener(OnGenderSelectListener genderListener) {
        this.genderListener = genderListener;
    }

}
