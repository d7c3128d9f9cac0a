/*
 * An input row built from an inflated layout: an edit field, a clear button and an optional label
 * on the right. The clear button shows while the field holds text and hides when the field loses
 * focus, and pressing it empties the field. One optional outside TextWatcher receives every text
 * event; in afterTextChanged it runs after the button has been updated. Hint, text and right label
 * may come from XML attributes.
 */
package com.veltevio.cloudmachine.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.veltevio.cloudmachine.R;

/*
 * 带清除文字按钮
 */
public class GameInputView extends RelativeLayout {
	EditText editText;
	ImageView clearButton;
	TextView rightTextView;
	private RelativeLayout rootLayout;
	/**
	 * Only one outside watcher is held; setTextWatcher replaces it.
	 */
	private TextWatcher textWatcher;

	public GameInputView(Context context) {
		this(context, null);
	}

	public GameInputView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public GameInputView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		// Views must be inflated before attributes are applied, because setHint, setText and
		// setRightText write into them.
		initViews(context);
		initAttributes(context, attrs);
	}

	private void initViews(Context context) {
		LayoutInflater.from(context).inflate(R.layout.widget_game_input_view,
				this);
		clearButton = (ImageView) findViewById(R.id.widget_game_input_btn_clear_text);
		rightTextView = (TextView) findViewById(R.id.widget_game_input_right_text);
		editText = (EditText) findViewById(R.id.widget_game_input_edit);
		rootLayout = (RelativeLayout) findViewById(R.id.root);

		// Hidden until there is text.
		clearButton.setVisibility(GONE);
		clearButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Emptying the field fires afterTextChanged, which hides this button.
				editText.setText("");
			}
		});

		editText.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				if (textWatcher != null) {
					textWatcher.beforeTextChanged(s, start, count, after);
				}
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (textWatcher != null) {
					textWatcher.onTextChanged(s, start, before, count);
				}
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Shows the button for any non-empty text, even when the field is not focused.
				if (s != null && s.toString().length() > 0) {
					clearButton.setVisibility(VISIBLE);
				} else {
					clearButton.setVisibility(GONE);
				}
				if (textWatcher != null) {
					textWatcher.afterTextChanged(s);
				}
			}
		});

		editText.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Gaining focus while there is text shows the button; losing focus always hides
				// it.
				if (hasFocus && !editText.getText().toString().isEmpty()) {
					clearButton.setVisibility(VISIBLE);
				} else {
					clearButton.setVisibility(GONE);
				}
			}
		});

	}

	private void initAttributes(Context context, AttributeSet attrs) {
		TypedArray typedArray = context.obtainStyledAttributes(attrs,
				R.styleable.GameInputView);
		// Attributes by position: 0 is the hint, 1 the text, 2 the right label. A missing or empty
		// right label hides that view.
		String hint = typedArray.getString(0);
		if (!TextUtils.isEmpty(hint)) {
			setHint(hint);
		}
		String text = typedArray.getString(1);
		if (!TextUtils.isEmpty(text)) {
			setText(text);
		}
		String rightText = typedArray
				.getString(2);
		if (!TextUtils.isEmpty(rightText)) {
			setRightText(rightText);
		} else {
			rightTextView.setVisibility(GONE);
		}

		typedArray.recycle();
	}

	public void setLeftRightPadding(int padding) {
		// Only the left and right padding change; top and bottom keep their values.
		rootLayout.setPadding(padding, rootLayout.getPaddingTop(), padding,
				rootLayout.getPaddingBottom());
	}

	public void setTextWatcher(TextWatcher watcher) {
		this.textWatcher = watcher;
	}

	public boolean requestInputFocus() {
		return editText.requestFocus();
	}

	public EditText getEditText() {
		return editText;
	}

	public void setText(CharSequence text) {
		editText.setText(text);
	}

	public void setHint(CharSequence text) {
		editText.setHint(text);
	}

	public void setHint(int resid) {
		editText.setHint(resid);
	}

	public String getText() {
		return editText.getText().toString();
	}

	public void setInputType(int inputType) {
		editText.setInputType(inputType);
	}

	public void setInputMaxLength(int maxLength) {
		// Replaces every existing input filter with a single length limit.
		InputFilter[] filters = { new InputFilter.LengthFilter(maxLength) };
		editText.setFilters(filters);
	}

	public void setRightTextEnabled(boolean enabled) {
		rightTextView.setEnabled(enabled);
	}

	public void setRightText(CharSequence text) {
		// Empty or null text hides the label instead of showing it blank.
		if (TextUtils.isEmpty(text)) {
			rightTextView.setVisibility(GONE);
		} else {
			rightTextView.setVisibility(VISIBLE);
			rightTextView.setText(text);
		}
	}

	public void setRightTextColor(int color) {
		rightTextView.setTextColor(color);
	}

	public void setRightTextClickListener(OnClickListener listener) {
		rightTextView.setOnClickListener(listener);
	}
}
