package com.app.lottery.live.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.app.lottery.live.R;
import com.app.lottery.live.utils.UtilityFunctions;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Shows the image given as the intent's data with a crop frame the user can move (drag inside) and
 * resize (drag a corner). Done writes the framed part as JPEG to getOutputMediaFile(1) and returns
 * RESULT_OK; back returns RESULT_CANCELED.
 */
public class CropActivity extends BaseActivity implements View.OnClickListener {

	private Bitmap mBitmap;
	private CropView mCropView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setStatusBarTint();
		setContentView(R.layout.activity_crop);
		try {
			InputStream in = getContentResolver().openInputStream(getIntent().getData());
			mBitmap = BitmapFactory.decodeStream(in);
			in.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		if (mBitmap == null) {
			displayToast(getString(R.string.error_please_try_again));
			setResult(RESULT_CANCELED);
			finish();
			return;
		}
		mCropView = new CropView(this, mBitmap);
		((FrameLayout) findViewById(R.id.crop_area)).addView(mCropView);
		findViewById(R.id.back).setOnClickListener(this);
		findViewById(R.id.btn_done).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_done:
			RectF frame = mCropView.getImageFrame();
			Bitmap cropped = Bitmap.createBitmap(mBitmap, (int) frame.left, (int) frame.top,
					Math.max(1, (int) frame.width()), Math.max(1, (int) frame.height()));
			try {
				FileOutputStream out = new FileOutputStream(UtilityFunctions.getOutputMediaFile(1));
				cropped.compress(Bitmap.CompressFormat.JPEG, 95, out);
				out.close();
				setResult(RESULT_OK);
			} catch (IOException e) {
				e.printStackTrace();
				setResult(RESULT_CANCELED);
			}
			finish();
			break;

		case R.id.back:
			setResult(RESULT_CANCELED);
			finish();
			break;

		default:
			break;
		}
	}

	/** Draws the image fitted to the view and the frame over it, in view coordinates. */
	static class CropView extends View {
		private static final float TOUCH_SLOP = 48f;
		private final Bitmap mImage;
		private final Paint mFramePaint = new Paint();
		private final RectF mImageRect = new RectF();
		private final RectF mFrame = new RectF();
		private float mLastX, mLastY;
		private int mCorner = -1; // -1 none, 0 top-left, 1 top-right, 2 bottom-left, 3 bottom-right, 4 move

		CropView(Context context, Bitmap image) {
			super(context);
			mImage = image;
			mFramePaint.setColor(Color.YELLOW);
			mFramePaint.setStyle(Paint.Style.STROKE);
			mFramePaint.setStrokeWidth(4f);
		}

		@Override
		protected void onSizeChanged(int w, int h, int oldw, int oldh) {
			float scale = Math.min((float) w / mImage.getWidth(), (float) h / mImage.getHeight());
			float iw = mImage.getWidth() * scale, ih = mImage.getHeight() * scale;
			mImageRect.set((w - iw) / 2, (h - ih) / 2, (w + iw) / 2, (h + ih) / 2);
			mFrame.set(mImageRect);
		}

		@Override
		protected void onDraw(Canvas canvas) {
			canvas.drawBitmap(mImage, null, mImageRect, null);
			canvas.drawRect(mFrame, mFramePaint);
		}

		@Override
		public boolean onTouchEvent(MotionEvent event) {
			float x = event.getX(), y = event.getY();
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				mCorner = near(x, mFrame.left) && near(y, mFrame.top) ? 0
						: near(x, mFrame.right) && near(y, mFrame.top) ? 1
						: near(x, mFrame.left) && near(y, mFrame.bottom) ? 2
						: near(x, mFrame.right) && near(y, mFrame.bottom) ? 3
						: mFrame.contains(x, y) ? 4 : -1;
				break;
			case MotionEvent.ACTION_MOVE:
				float dx = x - mLastX, dy = y - mLastY;
				if (mCorner == 4) {
					dx = Math.max(mImageRect.left - mFrame.left, Math.min(mImageRect.right - mFrame.right, dx));
					dy = Math.max(mImageRect.top - mFrame.top, Math.min(mImageRect.bottom - mFrame.bottom, dy));
					mFrame.offset(dx, dy);
				} else if (mCorner >= 0) {
					if (mCorner == 0 || mCorner == 2) {
						mFrame.left = Math.max(mImageRect.left, Math.min(mFrame.right - TOUCH_SLOP, mFrame.left + dx));
					} else {
						mFrame.right = Math.min(mImageRect.right, Math.max(mFrame.left + TOUCH_SLOP, mFrame.right + dx));
					}
					if (mCorner == 0 || mCorner == 1) {
						mFrame.top = Math.max(mImageRect.top, Math.min(mFrame.bottom - TOUCH_SLOP, mFrame.top + dy));
					} else {
						mFrame.bottom = Math.min(mImageRect.bottom, Math.max(mFrame.top + TOUCH_SLOP, mFrame.bottom + dy));
					}
				}
				invalidate();
				break;
			default:
				break;
			}
			mLastX = x;
			mLastY = y;
			return true;
		}

		private static boolean near(float a, float b) {
			return Math.abs(a - b) < TOUCH_SLOP;
		}

		/** The frame in image pixels. */
		RectF getImageFrame() {
			float scale = mImage.getWidth() / mImageRect.width();
			RectF r = new RectF((mFrame.left - mImageRect.left) * scale, (mFrame.top - mImageRect.top) * scale,
					(mFrame.right - mImageRect.left) * scale, (mFrame.bottom - mImageRect.top) * scale);
			r.intersect(0, 0, mImage.getWidth(), mImage.getHeight());
			return r;
		}
	}
}
