/*
 * Draws a filled vertical bar, with rounded or square ends, at the left edge of a text view,
 * spanning about one line of text. Color, width, visibility, end style and the gap to the text
 * come from styled attributes read by index. The left padding is set to gap plus bar width so the
 * text starts after the bar. buildPath turns the line height and font descent into a Path, and
 * onDraw paints it on top of the normal text drawing.
 */
package com.veltevio.cloudmachine.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

import com.veltevio.cloudmachine.R;
import com.veltevio.cloudmachine.util.DensityUtils;

/**
 * TextView with quote sign displayed on it.
 */
public class QuoteTextView extends AppCompatTextView {
	private Paint paint;
	private Path quotePath;

	private float quoteWidth;
	private int quoteColor;
	private boolean roundedEnds;
	private boolean showQuote;

	private int verticalInset = 0;
	private int textHeight;

	public QuoteTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.QuoteTextView);
		quoteColor = ta.getColor(1, getResources().getColor(R.color.common_green));
		quoteWidth = ta.getDimension(2, DensityUtils.dipToPx(context, 3f));
		showQuote = ta.getBoolean(0, true);
		roundedEnds = ta.getBoolean(4, true);
		// With the defaults, a 10 dp gap plus a 3 dp bar gives 13 dp of left padding, converted to
		// pixels and cut to an int.
		int padding = (int) (ta.getDimension(3,
				DensityUtils.dipToPx(context, 10f)) + quoteWidth);
		setPadding(padding, getPaddingTop(), getPaddingRight(), getPaddingBottom());
		ta.recycle();
		buildPath();
	}

	public QuoteTextView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	private void buildPath() {
		paint = new Paint();
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(quoteColor);
		paint.setAntiAlias(true);

		// The path uses the line height at the time of the call; only the constructor and
		// setQuoteWidth call buildPath.
		textHeight = getLineHeight();
		// Example: line height 40 and descent 9 give verticalInset (int) 4.5 = 4, then textHeight
		// 40 - 8 = 32, then verticalInset 8, so the bar runs from y 8 to y 40.
		verticalInset = (int) (getPaint().descent() / 2f);
		textHeight -= (verticalInset * 2);
		verticalInset *= 2;

		// use a path
		quotePath = new Path();

		// start at the top right
		quotePath.moveTo(quoteWidth, quoteWidth / 2f);
		// top end, rounded or square
		if(roundedEnds)
		quotePath.arcTo(new RectF(0, verticalInset, quoteWidth, quoteWidth
				+ verticalInset), 0f, -180f, false);
		else{
			quotePath.lineTo(quoteWidth, verticalInset);
			quotePath.lineTo(0, verticalInset);
			quotePath.lineTo(0,quoteWidth/2+verticalInset);
		}

		// left edge
		quotePath.lineTo(0, verticalInset + textHeight - quoteWidth / 2f);

		// bottom end, rounded or square
		if(roundedEnds)
		quotePath.arcTo(new RectF(0, verticalInset + textHeight
				- quoteWidth, quoteWidth, verticalInset + textHeight), -180f,
				-180f, false);
		else{
			quotePath.lineTo(0, verticalInset+textHeight);
			quotePath.lineTo(quoteWidth,verticalInset+textHeight);
			quotePath.lineTo(quoteWidth,verticalInset+textHeight-quoteWidth/2);
		}
		// Closes the outline by running back up the right edge to the starting point.
		quotePath.lineTo(quoteWidth, verticalInset + quoteWidth / 2f);
	}

	public int getQuoteColor() {
		return quoteColor;
	}

	public void setQuoteColor(int quoteColor) {
		this.quoteColor = quoteColor;
		// Only the paint changes; the path keeps its shape.
		paint.setColor(quoteColor);
		invalidate();
	}

	public float getQuoteWidth() {
		return quoteWidth;
	}

	public void setQuoteWidth(int quoteWidth) {
		// The left padding keeps its gap and takes the new bar width in place of the old one.
		setPadding(getPaddingLeft() - (int) this.quoteWidth + quoteWidth, getPaddingTop(), getPaddingRight(), getPaddingBottom());
		// setPadding above reads the old width, so this assignment must follow it. Example:
		// padding 13 with a bar of 3 and a new width of 5 gives 13 - 3 + 5 = 15.
		this.quoteWidth = quoteWidth;
		buildPath();
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		// showQuote is set only from the attribute, in the constructor.
		if (showQuote) {
			canvas.drawPath(quotePath, paint);
		}
	}
}
