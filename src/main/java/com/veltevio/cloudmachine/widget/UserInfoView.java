/*
 * A settings-style row with an icon, a title, optional value text, an arrow and a red dot,
 * inflated from a layout. The shorter setItem overloads end in the six-argument one with the arrow
 * shown and the red dot hidden. setValue and setRedDotVisibility change single parts afterwards.
 */
package com.veltevio.cloudmachine.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.veltevio.cloudmachine.R;
import com.veltevio.cloudmachine.util.AppContext;

public class UserInfoView extends FrameLayout {
	private ImageView iconView;
	private TextView titleView;
	private TextView valueView;
	private ImageView arrowView;
	private ImageView redDotView;

	public UserInfoView(Context context) {
		super(context);
		initView();
	}

	public UserInfoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	public UserInfoView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initView();
	}

	private void initView() {
		// Inflates with the application context from AppContext rather than with this view's own
		// context.
		LayoutInflater.from(AppContext.getContext()).inflate(
				R.layout.view_item_user_info, this);

		iconView = (ImageView) findViewById(R.id.item_user_info_icon);
		titleView = (TextView) findViewById(R.id.item_user_info_title);
		valueView = (TextView) findViewById(R.id.item_user_info_value);
		arrowView = (ImageView) findViewById(R.id.item_user_info_arrow);
		redDotView = (ImageView) findViewById(R.id.item_user_info_red_dot);
	}

	public void setItem(int iconResId, CharSequence titleText,
			OnClickListener listener, String value) {
		setItem(iconResId, titleText, true, false, listener, value);
	}

	public void setValue(String v) {
		// An empty or null value hides the value text.
		if (!TextUtils.isEmpty(v)) {
			valueView.setVisibility(VISIBLE);
			valueView.setText(v);
		} else {
			valueView.setVisibility(GONE);
		}
	}

	public void setItem(int iconResId, CharSequence titleText,
			OnClickListener listener) {
		setItem(iconResId, titleText, listener, "");
	}

	public void setItem(int iconResId, CharSequence titleText,
			boolean showArrow, boolean showRedDot, OnClickListener listener,
			String value) {
		// An icon id of 0 or below leaves the current icon unchanged.
		if (iconView != null && iconResId > 0) {
			iconView.setImageResource(iconResId);
		}
		if (titleView != null) {
			titleView.setText(titleText);
		}
		
		if(arrowView != null) {
			arrowView.setVisibility(showArrow ? VISIBLE : GONE);
		}
		
		if (redDotView != null) {
			redDotView.setVisibility(showRedDot ? VISIBLE : GONE);
		}

		// Unlike setValue, an empty value here leaves the value view as it was instead of hiding
		// it.
		if (!TextUtils.isEmpty(value)) {
			valueView.setVisibility(VISIBLE);
			valueView.setText(value);
		}

		// The listener is set on the whole row; passing null removes the earlier listener.
		setOnClickListener(listener);
	}

	/**
	 * Takes a View visibility constant such as VISIBLE or GONE.
	 */
	public void setRedDotVisibility(int visibility) {
		if (redDotView != null) {
			redDotView.setVisibility(visibility);
		}
	}
}
