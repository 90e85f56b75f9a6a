/*
 * TextView that shrinks its text, one sp at a time, until it fits the width inside the padding,
 * and hides itself when even the minimum size is too wide. Text changes and width changes both
 * call refitText; a Paint copied from the view's paint does the measuring, so trial sizes never
 * touch the displayed text.
 */
package cn.o.app.ui;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import cn.o.app.util.DisplayUtil;

public class OFontFitTextView extends TextView 
{

	protected float MIN_TEXTSIZE = 12;	
	protected Paint mPaint;
	protected float mMinTextSize;
	
	public OFontFitTextView(Context context, AttributeSet attrs, int defStyle) 
	{
		super(context, attrs, defStyle);
		init();
	}

	public OFontFitTextView(Context context, AttributeSet attrs) 
	{
		super(context, attrs);
		init();
	}
	
	public OFontFitTextView(Context context) {
		super(context);
		init();
	}
	
	protected void init()
	{
		mPaint = new Paint();
		mPaint.set(this.getPaint());
		mMinTextSize = MIN_TEXTSIZE;
	}
	
	protected void refitText(String text, int textViewWidth)
	{
		// Width is 0 before layout, including for text set during construction, so refitting waits
		// until onSizeChanged supplies a real width.
		if (textViewWidth > 0) 
		{
			int availableWidth = textViewWidth - this.getPaddingLeft() - this.getPaddingRight();
			mPaint.setTextSize(DisplayUtil.sp2px(getContext(), mMinTextSize));
			if (mPaint.measureText(text) > availableWidth)
			{
				this.setTextSize(mMinTextSize);
				this.setVisibility(View.INVISIBLE);
			}
			else
			{
				this.setVisibility(View.VISIBLE);
				int trySize = DisplayUtil.px2sp(getContext(), this.getTextSize());
				mPaint.setTextSize(this.getTextSize());
				// Only shrinks: with 190 px available and a start of 20 sp where the text measures
				// 230 px, it tries 19, 18 and so on until the text fits or the minimum is reached.
				while (mPaint.measureText(text) > availableWidth && trySize > mMinTextSize) 
				{
					--trySize;
					mPaint.setTextSize(DisplayUtil.sp2px(getContext(), trySize));
				}
				this.setTextSize(trySize);				
			}
		}      
	}	
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) 
	{
		if (w != oldw) 
		{
            refitText(this.getText().toString(), w);    
		}
	}
	
	@Override
    protected void onTextChanged(final CharSequence text, final int start,
            final int before, final int after) 
	{
        refitText(text.toString(), this.getWidth());
    }
	
	public float getmMinTextSize() {
		return mMinTextSize;
	}

	public void setmMinTextSize(float mMinTextSize) {
		this.mMinTextSize = mMinTextSize;
	}
}
