/*
 * Shows a block of text cut to a set number of lines, with a toggle label below it that expands
 * the text to full height and shrinks it back through a height animation. setText marks the
 * content for one fresh measurement. onMeasure then measures the full height, decides whether a
 * toggle is needed and records the collapsed height, and a posted runnable records how much of
 * that height is not text. onClick flips the state and starts ExpandAnimation between those
 * heights, and touches are blocked until it ends. The child views are built in findViews from
 * onFinishInflate, so setText and onClick expect inflation to have happened first.
 */
package com.veltevio.cloudmachine.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.util.SparseBooleanArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.veltevio.cloudmachine.R;
import com.veltevio.cloudmachine.util.DensityUtils;

/**
 * A TextView that expand text when click the Expand button and collapse text
 * when click the Collapse button
 */
public class ExpandableTextView extends LinearLayout implements View.OnClickListener {

    /**
     * Full text height including the compound padding, measured without a line limit.
     */
    private int fullHeight;

    /**
     * Called once for each accepted toggle click, before the state flips and the animation starts.
     */
    public interface OnExpandListener {
        void onToggle();
    }

    private OnExpandListener expandListener;
    private boolean animating;
    /**
     * Starts as true, so the first measurement limits the text to collapsedMaxLines and the toggle
     * offers to expand.
     */
    private boolean collapsed = true;

    /**
     * Height of everything in this layout except the text while collapsed (the toggle and its
     * margin), set by offsetUpdater; ExpandAnimation subtracts it when it sizes the text.
     */
    private int collapsedOffset;
    /**
     * Optional per-position store of collapsed flags, written on each toggle when it is present.
     */
    private SparseBooleanArray expandStates;
    private ForegroundColorSpan highlightSpan;

    private String expandText;
    private String collapseText;

    public void setOnExpandListener(OnExpandListener listener) {
        this.expandListener = listener;
    }

    /**
     * Rejects horizontal orientation so the toggle always sits under the text; initAttributes sets
     * vertical at construction.
     */
    public void setOrientation(int orientation) {
        if (LinearLayout.HORIZONTAL == orientation) {
            throw new IllegalArgumentException(
                    "ExpandableTextView only supports Vertical Orientation.");
        }
        super.setOrientation(orientation);
    }

    @Override
    public void onClick(View view) {
        // A hidden toggle means there is nothing to toggle, so the click is ignored.
        if (toggleView.getVisibility() != View.VISIBLE) {
            return;
        }

        if (expandListener != null) {
            expandListener.onToggle();
        }

        collapsed = !collapsed; // toggle expand status
        toggleView.setVisibility(View.GONE);
        // The label and icon offer the other state when the toggle shows again.
        toggleView.setText(collapsed ? expandText : collapseText);
        toggleView.setCompoundDrawablesWithIntrinsicBounds(null, null,
                collapsed ? expandIcon : collapseIcon, null);
        // Setting the text again as a plain String drops its spans, including the third-line color
        // added in onLayout, before the height changes.
        contentView.setText(contentView.getText().toString());

        // store expand/collapse status
        if (expandStates != null) {
            expandStates.put(position, collapsed);
        }

        animating = true;
        Animation animation;
        if (collapsed) {
            // Collapsing animates from the current height down to collapsedHeight, which onMeasure
            // recorded.
            animation = new ExpandAnimation(this, getHeight(), collapsedHeight);
        } else {
            // Expanding adds the height of the text that is missing: for example, a height of 300,
            // a text view of 250 and a fullHeight of 600 give a target of 300 + 600 - 250 = 650.
            animation = new ExpandAnimation(this, getHeight(), getHeight() + fullHeight
                    - contentView.getHeight());
        }
        // fillAfter keeps the last transformation applied once the animation stops.
        animation.setFillAfter(true);
        animation.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationEnd(Animation animation) {
                clearAnimation();
                animating = false;

                if (!collapsed) {
                    toggleView.setVisibility(View.GONE);
                }
            }

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        // Clears any earlier animation before starting this one on the whole layout.
        clearAnimation();
        startAnimation(animation);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // While a height animation runs, touch events stop here and never reach the children, so
        // the toggle cannot be clicked mid-animation.
        return animating;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The children are built here, after the constructor has read the attributes, so they get
        // the configured colors, size and labels.
        findViews();
    }

    private int collapsedMaxLines; // max lines when collapsed
    private boolean pendingMeasure; // whether should measure the original
                                    // content on next step

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // nothing to re-measure unless the text changed, or when gone
        if (!pendingMeasure || getVisibility() == GONE) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }

        // begin with everything visible so can get full-expanded height
        pendingMeasure = false;
        // The first pass has the toggle hidden and no line limit, so it gives the real line count.
        toggleView.setVisibility(View.GONE);
        contentView.setMaxLines(Integer.MAX_VALUE);

        // measure with full-expanded height
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Text within collapsedMaxLines needs no toggle, so the toggle stays hidden and this full
        // measurement stands. For example, 5 lines with a limit of 8 stop here.
        if (contentView.getLineCount() <= collapsedMaxLines) {
            // no need to collapse
            return;
        }
        // fullHeight is read now, while the text still has no line limit.
        fullHeight = measureTextHeight(contentView);

        // show with collapsed height if it was set to be collapsed
        if (collapsed) {
            contentView.setMaxLines(collapsedMaxLines);
        }

        // finally, show the expanded view and measure
        toggleView.setVisibility(View.VISIBLE);
        // The second pass includes the toggle and, when collapsed, the line limit.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (collapsed) {
            // Posted because getHeight and the text view's height are only final after layout;
            // offsetUpdater then stores the difference between them.
            contentView.post(offsetUpdater);
            // This measured height becomes the target when the user later collapses the text.
            collapsedHeight = getMeasuredHeight();
        } else {
            // The shrink in onClick needs the limited height of this text too.
            contentView.setMaxLines(collapsedMaxLines);
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            collapsedHeight = getMeasuredHeight();
            contentView.setMaxLines(Integer.MAX_VALUE);
            // Measuring last with no limit leaves the expanded size as the final result of this
            // pass.
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    private int collapsedHeight;
    private float lineSpacingMultiplier;
    /**
     * Runs after layout, so both heights are the laid-out ones.
     */
    private Runnable offsetUpdater = new Runnable() {
        @Override
        public void run() {
            collapsedOffset = getHeight() - contentView.getHeight();
        }
    };

    public void setText(CharSequence text) {
        // pendingMeasure is used to ensure that we always do the
        // calculations of measurements only once per setText.
        pendingMeasure = true;
        // A toggle's animation leaves a fixed height behind; the new text takes the height it needs.
        if (getLayoutParams() != null) {
            getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
        }
        contentView.setText(text);
        // Empty or null text hides the whole view. onMeasure skips a hidden view, so the pending
        // measurement waits until text appears.
        setVisibility(TextUtils.isEmpty(text) ? GONE : VISIBLE);
    }

    public CharSequence getText() {
        // Returns an empty string before the children exist.
        return contentView == null ? "" : contentView.getText();
    }

    /**
     * Changes the layout's height linearly with interpolated time between two heights, resizing
     * both the text view and this layout on every frame.
     */
    class ExpandAnimation extends Animation {
        private final View targetView;
        private final int fromHeight;
        private final int toHeight;

        public ExpandAnimation(View targetView, int fromHeight, int toHeight) {
            this.targetView = targetView;
            this.fromHeight = fromHeight;
            this.toHeight = toHeight;
            setDuration(animDuration);
        }

        @Override
        protected void applyTransformation(float interpolatedTime, Transformation transformation) {
            // For example, going from 300 to 650 at an interpolatedTime of 0.5 gives 475.
            int newHeight = (int) (fromHeight + (toHeight - fromHeight) * interpolatedTime);
            // The text's maximum height leaves room for the non-text part held in collapsedOffset.
            contentView.setMaxHeight(newHeight - collapsedOffset);
            if (toggleView.getVisibility() == View.GONE) {
                // With the toggle hidden, collapsedOffset is also taken off the layout height.
                targetView.getLayoutParams().height = newHeight - collapsedOffset;
            } else {
                targetView.getLayoutParams().height = newHeight;
            }
            // requestLayout makes the new height take effect for this frame.
            targetView.requestLayout();
        }

        @Override
        public void initialize(int width, int height, int parentWidth, int parentHeight) {
            super.initialize(width, height, parentWidth, parentHeight);
        }

        @Override
        public boolean willChangeBounds() {
            return true;
        }
    }

    protected TextView contentView;
    protected TextView toggleView;
    private Drawable expandIcon;
    private Drawable collapseIcon;
    private int toggleGravity;

    private int animDuration;
    private float textSize;
    private int textColor;
    private int toggleTextColor;

    private int position; // key for the stored expand state

    public ExpandableTextView(Context context) {
        this(context, null);
    }

    public ExpandableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(attrs);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public ExpandableTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(attrs);
    }

    private void initAttributes(AttributeSet attrs) {
        setOrientation(LinearLayout.VERTICAL);
        // Starts hidden; setText makes the view visible only for non-empty text.
        setVisibility(View.GONE);

        TypedArray typedArray = getContext().obtainStyledAttributes(attrs,
                R.styleable.ExpandableTextView);
        // Attributes are read by position in the styleable array. The defaults are 8 lines, 300
        // ms, 16 px text, a line spacing of 1.0 and toggle gravity 2 (end).
        collapsedMaxLines = typedArray.getInt(0, 8);
        animDuration = typedArray.getInt(1, 300);
        textSize = typedArray.getDimensionPixelSize(2, 16);
        lineSpacingMultiplier = typedArray.getFloat(4, 1.0f);
        textColor = typedArray.getColor(3, Color.BLACK);
        expandIcon = typedArray.getDrawable(5);
        collapseIcon = typedArray.getDrawable(7);
        toggleGravity = typedArray.getInt(11, 2);
        expandText = typedArray.getString(6);
        collapseText = typedArray.getString(8);
        toggleTextColor = typedArray.getColor(9, Color.BLACK);

        // Missing icons and labels fall back to app resources.
        if (expandIcon == null) {
            expandIcon = loadDrawable(getContext(), R.drawable.icon_expand);
        }

        if (collapseIcon == null) {
            collapseIcon = loadDrawable(getContext(), R.drawable.icon_expand);
        }

        if (expandText == null) {
            expandText = getContext().getString(R.string.script_text_expand);
        }

        if (collapseText == null) {
            collapseText = getContext().getString(R.string.script_text_collapse);
        }

        typedArray.recycle();
    }

    /*
     * 高亮
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (!collapsed) {
            return;
        }
        try {
            // getLayout is null before the text has been laid out; the catch logs any failure like
            // that instead of breaking layout.
            if (contentView.getText() == null || contentView.getLayout().getLineCount() < 4 ) {
                return;
            }
            // Line index 2 is the third line, and start and end are character offsets into the
            // text. For example, lines of 20 characters give 40 to 60.
            int start = contentView.getLayout().getLineStart(2);
            int end = contentView.getLayout().getLineEnd(2);
            Spannable string = SpannableString.valueOf(contentView.getText());
            // A single span object is reused, so setting it again moves it instead of adding
            // another.
            if (highlightSpan == null) {
                highlightSpan = new ForegroundColorSpan(
                        getResources().getColor(R.color.common_text_third_50));
            }
            string.setSpan(highlightSpan, start, end,
                    Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            contentView.setText(string);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void findViews() {

        // The children are created only once, but their styling is applied again on every call.
        if (null == contentView) {
            contentView = new TextView(getContext());
            contentView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            addView(contentView);
        }
        contentView.setTextColor(textColor);
        contentView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        // Only the multiplier is applied; the extra line spacing is zero.
        contentView.setLineSpacing(0.0F, lineSpacingMultiplier);

        if (null == toggleView) {
            toggleView = new TextView(getContext());
            LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT);
            // 0 means start, 1 centered and 2 end; any other value leaves the default gravity.
            if (toggleGravity == 0) {
                params.gravity = Gravity.START;
            } else if (toggleGravity == 1) {
                params.gravity = Gravity.CENTER_HORIZONTAL;
            } else if (toggleGravity == 2) {
                params.gravity = Gravity.END;
            }

            params.topMargin = DensityUtils.dipToPx(getContext(), 8.0F);
            toggleView.setLayoutParams(params);
            addView(toggleView);
        }

        // The label and icon offer the state opposite to the current one.
        toggleView.setText(collapsed ? expandText : collapseText);
        toggleView.setTextColor(toggleTextColor);
        toggleView.setCompoundDrawablesWithIntrinsicBounds(null, null,
                collapsed ? expandIcon : collapseIcon, null);
        toggleView.setCompoundDrawablePadding(DensityUtils.dipToPx(getContext(), 10.0F));
        toggleView.setOnClickListener(this);
    }

    private static boolean isLollipopOrLater() {
        return Build.VERSION.SDK_INT >= 21;
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private static Drawable loadDrawable(Context context, int resId) {
        Resources res = context.getResources();
        if (isLollipopOrLater()) {
            return res.getDrawable(resId, context.getTheme());
        } else {
            return res.getDrawable(resId);
        }
    }

    private static int measureTextHeight(TextView textView) {
        Layout layout = textView.getLayout();
        // getLineTop at lineCount is the bottom of the last line, which is the full text height.
        // It needs a layout, so call it only after a measure. For example, 10 lines of 40 px with
        // 8 px padding top and bottom give 400 + 16 = 416.
        int textH = layout.getLineTop(textView.getLineCount());
        int paddingH = textView.getCompoundPaddingTop() + textView.getCompoundPaddingBottom();

        return textH + paddingH;
    }
}
