/*
 * Shows an invite-code dialog built from a layout and an array of view ids given by the caller,
 * where index 2 is the text field and the earlier ids are clickable. Any click closes the dialog
 * and passes the dialog and the tapped view to the OnInputListener. That listener can then call
 * getInputCode to read the entered text.
 */
package com.fennetor.application.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.Toast;

import com.fennetor.application.R;

import java.util.ArrayList;

/**
 * 输入邀请码
 */
public class InviteCodeDialog extends Dialog implements View.OnClickListener {

	int layoutRes;// 布局文件
	int[] textIds;// 按钮id
	EditText codeEditText;
    
	public InviteCodeDialog(Context context, int layoutRes, int[] check) {
		super(context, R.style.MyDialog);
		this.context = context;
		this.layoutRes = layoutRes;
		textIds = check;

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow();
		setContentView(layoutRes);
		//选择dialog大小
		Display display = ((Activity) context).getWindowManager().getDefaultDisplay();
		WindowManager.LayoutParams params = getWindow().getAttributes();
		params.width = display.getWidth() * 4 / 5;

		getWindow().setAttributes(params);

		setCanceledOnTouchOutside(true);

		//初始化按钮及其事件
		new ArrayList<View>();
		codeEditText = (EditText) this.findViewById(textIds[2]); //输入码的 edittext
		// With a three-id array such as {ok, cancel, field}, indices 0 and 1 get the click
		// listener and index 2 stays the EditText.
		for (int i = 0; i < textIds.length - 1; i++) { //由于 多了一个edittext，所以要将数组的循环减一次。
			this.findViewById(textIds[i]).setOnClickListener(this);
		}
	}

	Context context;

	private OnInputListener listener;

	public void setListener(OnInputListener listener) {
		this.listener = listener;
	}

	public interface OnInputListener {
		void onButtonClick(InviteCodeDialog dialog, View view);
	}

	public String getInputCode()
	{
		String inCode = codeEditText.getText().toString();
		// Only an exactly empty string is rejected with a toast and a null return, so text made of
		// spaces passes through.
		if ("".equals(inCode)) { //不能为空
			Toast.makeText(context, "邀请码不能为空!", Toast.LENGTH_LONG).show();
			inCode = null;
		}
		return inCode;
	}

	@Override
	public void onClick(View view) {
		dismiss();
		listener.onButtonClick(this, view);
	}
}
