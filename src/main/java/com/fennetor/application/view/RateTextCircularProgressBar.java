/*
 * Stacks a CircularProgressBar, a percent label and an image in one FrameLayout, with each later
 * child drawn on top of the earlier ones. The widget registers itself as the bar's progress
 * listener, so each progress change rewrites the label. setMax and setProgress go to the bar, and
 * click listeners go to the image.
 */
package com.fennetor.application.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * 显示进度的百分比的控件
 */
public class RateTextCircularProgressBar extends FrameLayout implements CircularProgressBar.OnProgressChangeListener {

	private CircularProgressBar progressBar;
	private TextView label;

	private ImageView rateImage;
	private OnClickListener clickListener;

	public RateTextCircularProgressBar(Context context) {
		super(context);
		initViews();
	}

	public RateTextCircularProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews();
	}

	private void initViews() {
		progressBar = new CircularProgressBar(getContext());
		addView(progressBar);
		// The bar and the label share this one params object, full size and centred. The image
		// gets its own copy with 5-pixel margins.
		FrameLayout.LayoutParams clp = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.FILL_PARENT,
				FrameLayout.LayoutParams.FILL_PARENT);
		clp.gravity = Gravity.CENTER;
		progressBar.setLayoutParams(clp);

		label = new TextView(getContext());
		addView(label);
		label.setLayoutParams(clp);
		label.setGravity(Gravity.CENTER);
		label.setTextColor(0xffff0000);
		// setTextSize(float) takes scaled pixels, so the default label is red text at 20sp.
		label.setTextSize(20);
		label.setVisibility(GONE); //初始化的时候不显示 百分比

		clp = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.FILL_PARENT,
				FrameLayout.LayoutParams.FILL_PARENT);
		clp.gravity = Gravity.CENTER;
		clp.setMargins(5, 5, 5 ,5);
		rateImage = new ImageView(getContext());
		rateImage.setLayoutParams(clp);
		addView(rateImage);

		progressBar.setOnProgressChangeListener(this);
	}

	public void setMax(int max)
	{
		progressBar.setMax(max);
	}

	public void setProgress(int value)
	{
		progressBar.setProgress(value);
	}

	public CircularProgressBar  getCircularProgressBar(){
		return progressBar;
	}

	public void setTextSize(float size) {
		label.setTextSize(size);
	}
	
	public void setTextColor(int color) {
		label.setTextColor(color);
	}

	
	@Override
	public void onProgressChanged(int max, int progress, float rate) {
		//当进度变化是，应该设置相应的百分比
		label.setText((int)(rate * 100) + "%");
	}

	public void setRateImageView(int drawableId) {
		rateImage.setImageResource(drawableId);
	}

	@Override
	public void setOnClickListener(View.OnClickListener listener) {
		clickListener = listener;
		rateImage.setOnClickListener(clickListener);
	}
}
