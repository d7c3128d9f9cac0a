/*
 * Inflates a title bar layout and offers setters for its centre title, an optional left text and
 * left image, and a right-hand container that takes text or image buttons. The left views start as
 * GONE, and each becomes visible the first time it gets content. Right buttons are built in code
 * from a TitleButton, appended to the container and recorded by id in rightViews.
 */
package com.veltevio.cloudmachine.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.veltevio.cloudmachine.R;
import com.veltevio.cloudmachine.util.DensityUtils;

public class TitleBar extends LinearLayout {

	private TextView titleText;
	private TextView leftText;
	private ViewGroup rightContainer;
	private ImageView leftImage;
	private SparseArray<View> rightViews;

	public TitleBar(Context context) {
		this(context, null);
	}

	public TitleBar(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public TitleBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initViews(context);
	}

	/**
	 * With a null context nothing is inflated and the view fields stay null; setTitle,
	 * setTitleColor and the left-side setters test their view for null before using it.
	 */
	private void initViews(Context context) {
		if (context != null) {
			LayoutInflater.from(context).inflate(R.layout.widget_title_bar, this);

			titleText = (TextView) findViewById(R.id.mid_title);
			leftText = (TextView) findViewById(R.id.left_text);
			rightContainer = (ViewGroup) findViewById(R.id.title_bar_right_layout);

			leftText.setVisibility(View.GONE);
            rightViews = new SparseArray<>();
			leftImage = (ImageView) findViewById(R.id.left_img);
			leftImage.setVisibility(View.GONE);
		}
	}

	/** 显示右侧导航 **/
	public void showRightContainer() {
		rightContainer.setVisibility(View.VISIBLE);
	}

	/** 隐藏右侧导航 **/
	public void hideRightContainer() {
		// INVISIBLE keeps the container's space in the layout, unlike GONE.
		rightContainer.setVisibility(View.INVISIBLE);
	}

	/** 标题 **/
	public void setTitle(int stringId) {
		// An id of 0 or below is ignored and the current title stays.
		if (stringId > 0 && titleText != null){
			titleText.setText(stringId);
        }
	}

	/** 标题 **/
	public void setTitle(String text) {
		// Null or empty text is ignored, so this method cannot clear the title.
		if (!TextUtils.isEmpty(text) && titleText != null) {
			titleText.setText(text);
		}
	}

    public void setTitleColor(int color){
        if(titleText != null) {
            titleText.setTextColor(color);
        }
    }

	/** 按钮默认放置在左侧 */
	public void setLeftImage(int resId, OnClickListener listener) {
		// With resId 0 or below nothing changes, and the listener is not set either.
		if (resId > 0 && leftImage != null) {
			leftImage.setImageResource(resId);
			if (leftImage.getVisibility() == View.GONE) {
				leftImage.setVisibility(View.VISIBLE);
			}
			if (listener != null) {
				leftImage.setOnClickListener(listener);
                // The same listener goes on the title, so tapping the title acts like tapping the
                // image.
                titleText.setOnClickListener(listener);
			}
		}
	}

	public void setLeftText(int stringId) {
		if (stringId > 0 && leftText != null) {
			leftText.setText(stringId);
			if (leftText.getVisibility() == View.GONE) {
				leftText.setVisibility(View.VISIBLE);
			}
		}
	}

	public void setLeftText(String text) {
		if (!TextUtils.isEmpty(text) && leftText != null) {
			leftText.setText(text);

			if (leftText.getVisibility() == View.GONE) {
				leftText.setVisibility(View.VISIBLE);
			}
		}
	}

    public void setTitleBarBackgroundColor(int color){
        // Looks up the layout root on each call, which needs the bar to have been inflated.
        findViewById(R.id.title_bar_root).setBackgroundColor(color);
    }

    public void addRightItem(ButtonType type, TitleButton titleButton){
        // Buttons are appended in call order. A repeated id replaces its entry in rightViews,
        // while the older view stays in the container.
        switch (type) {
            case TEXT:
                TextView textView = new TextView(getContext());
                LinearLayout.LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
                params.rightMargin = DensityUtils.dipToPx(getContext(), 15);
                textView.setLayoutParams(params);
                textView.setGravity(Gravity.CENTER);
                // The size is a pixel value from a dimension resource, set in PX units so it is
                // not scaled again as sp.
                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.pt_26));
                // -1 means no color was chosen, and the common_text_third color resource is used
                // instead.
                if(titleButton.textColor != -1)
                    textView.setTextColor(titleButton.textColor);
                else
                    textView.setTextColor(getResources().getColor(R.color.common_text_third));
                textView.setText(titleButton.text);
                textView.setOnClickListener(titleButton.getListener());
                rightViews.put(titleButton.id, textView);
                rightContainer.addView(textView);
                break;
            case IMAGE:
                ImageView imageView = new ImageView(getContext());
                // The image view is a square the height of the title bar, with the icon centred at
                // its own size rather than scaled.
                int imageWH = getResources().getDimensionPixelSize(R.dimen.common_title_bar_height);
                LinearLayout.LayoutParams imageParams = new LayoutParams(imageWH, imageWH);
                imageParams.rightMargin = DensityUtils.dipToPx(getContext(), 15);
                imageView.setLayoutParams(imageParams);
                imageView.setScaleType(ImageView.ScaleType.CENTER);
                imageView.setImageDrawable(titleButton.getIcon());
                imageView.setOnClickListener(titleButton.getListener());
                rightViews.put(titleButton.id, imageView);
                rightContainer.addView(imageView);
                break;
        }
    }

    public enum ButtonType{
        TEXT, IMAGE
    }

    /**
     * Settings for one right-side button, with chainable setters; icon has no setter and is set
     * through its public field.
     */
    public static class TitleButton{
        public int id;
        public String text;
        public Drawable icon;
        /**
         * -1 tells addRightItem to use its default text color.
         */
        public int textColor = -1;
        public OnClickListener listener;

        public TitleButton setId(int id) {
            this.id = id;
            return this;
        }

        public TitleButton setText(String text) {
            this.text = text;
            return this;
        }

        public Drawable getIcon() {
            return icon;
        }

        public TitleButton setTextColor(int textColor) {
            this.textColor = textColor;
            return this;
        }

        public OnClickListener getListener() {
            return listener;
        }

        public TitleButton setListener(OnClickListener listener) {
            this.listener = listener;
            return this;
        }
    }

}
