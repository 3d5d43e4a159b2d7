/*
 * Draws a row of five star bitmaps, the first mRating of them full and the rest grey, centred
 * vertically in the view.
 */
package mobi.zendanix.sdk.poster;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import mobi.zendanix.sdk.utils.ResourceLoader;

public class RatingView extends View{
	/*
	 * 记录评分, 0 ~ 5
	 */
	int mRating = 0;
	Context mContext;
	Paint mPaint;
	
	private final static Bitmap mStar = ResourceLoader.getBitmapInSDK("star.png");
	private final static Bitmap mStarGray = ResourceLoader.getBitmapInSDK("star_gray.png");
	
	int mWidth; 
	int mHeight;
	
	public RatingView(Context ctx){
		this(ctx, null);
	}
	
	public RatingView(Context ctx, AttributeSet attrs) {
		super(ctx, attrs);
		mContext = ctx;
		
		mPaint = new Paint();
		
		// Each star slot is the bitmap width plus a 2-pixel gap.
		mWidth = mStar.getWidth() + 2;
		mHeight = mStar.getHeight();
	}
	
	/**
	 * Clamps the value to 0 to 5, so 7 becomes 5 and -1 becomes 0. It does not call invalidate, so
	 * the new value appears at the next redraw.
	 */
	public void setRating(int rating){
		mRating = rating;
		if(mRating > 5){
			mRating = 5;
		}else if(mRating < 0){
			mRating = 0;
		}
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int h = (getHeight() - mHeight) / 2;
		
		int i = 0;
		// With rating 3, full stars go at x = 0, w and 2w, and the grey loop continues at 3w and
		// 4w, because i ends at 3.
		for(i = 0; i<mRating; i++){
			canvas.drawBitmap(mStar, mWidth*i , h, mPaint);
		}
		
		for(int j = 0; j<5 - mRating; j++){
			canvas.drawBitmap(mStarGray, mWidth*(i+j), h, mPaint);
		}
	}
	
	
	
}
