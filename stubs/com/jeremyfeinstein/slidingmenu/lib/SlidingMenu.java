// Stand-in for the SlidingMenu library (com.jeremyfeinstein.slidingmenu.lib.SlidingMenu): a small
// sliding menu holding the menu ("behind") under the window content ("above"), which slides aside
// by the behind width to show the menu. It moves at once, without animation.
package com.jeremyfeinstein.slidingmenu.lib;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {
	public static final int SLIDING_WINDOW = 0;
	public static final int LEFT = 0;
	public static final int TOUCHMODE_FULLSCREEN = 1;

	public interface OnOpenListener {
		void onOpen();
	}

	public interface OnCloseListener {
		void onClose();
	}

	public interface OnClosedListener {
		void onClosed();
	}

	private View mAbove, mBehind;
	private boolean mShowing;
	private int mBehindWidth;
	private int mShadowWidth;
	private Drawable mShadow;
	private OnOpenListener mOpenListener;
	private OnCloseListener mCloseListener;
	private OnClosedListener mClosedListener;

	public SlidingMenu(Context context) {
		super(context);
		mBehindWidth = context.getResources().getDisplayMetrics().widthPixels * 3 / 4;
	}

	/**
	 * Moves the window's current content into this view as the content layer and puts this view in
	 * its place, so the content and the menu both stay inside the window's view tree.
	 */
	public void attachToActivity(Activity activity, int slideStyle) {
		// slideStyle is ignored and the window style is always used; the library's SLIDING_CONTENT
		// moves only the content, keeping the action bar fixed.
		ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
		View content = decor.getChildAt(0);
		decor.removeView(content);
		mAbove = content;
		addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		decor.addView(this, 0, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
	}

	/** Inflates the menu layout as the layer under the content, hidden while the menu is closed. */
	public void setMenu(int layoutRes) {
		if (mBehind != null) {
			removeView(mBehind);
		}
		mBehind = LayoutInflater.from(getContext()).inflate(layoutRes, this, false);
		addView(mBehind, 0, new LayoutParams(mBehindWidth, LayoutParams.MATCH_PARENT));
		place();
	}

	public void setBehindWidth(int width) {
		mBehindWidth = width;
		if (mBehind != null) {
			mBehind.getLayoutParams().width = width;
			mBehind.requestLayout();
		}
		place();
	}

	public void setShadowWidthRes(int resId) {
		mShadowWidth = getResources().getDimensionPixelSize(resId);
		invalidate();
	}

	public void setShadowDrawable(int resId) {
		mShadow = getResources().getDrawable(resId);
		invalidate();
	}

	// This stand-in has no touch dragging and no in-between frames, and its menu lies at the left
	// (LEFT), so these settings have nothing to act on.
	public void setSlidingEnabled(boolean enabled) {
	}

	public void setMode(int mode) {
	}

	public void setTouchModeAbove(int mode) {
	}

	public void setBehindScrollScale(float scale) {
	}

	public void setFadeDegree(float degree) {
	}

	public void setOnOpenListener(OnOpenListener listener) {
		mOpenListener = listener;
	}

	public void setOnCloseListener(OnCloseListener listener) {
		mCloseListener = listener;
	}

	public void setOnClosedListener(OnClosedListener listener) {
		mClosedListener = listener;
	}

	public boolean isMenuShowing() {
		return mShowing;
	}

	public void showMenu() {
		if (mShowing) {
			return;
		}
		mShowing = true;
		if (mOpenListener != null) {
			mOpenListener.onOpen();
		}
		place();
	}

	public void showContent() {
		if (!mShowing) {
			return;
		}
		if (mCloseListener != null) {
			mCloseListener.onClose();
		}
		mShowing = false;
		place();
		if (mClosedListener != null) {
			mClosedListener.onClosed();
		}
	}

	private void place() {
		if (mAbove != null) {
			mAbove.setTranslationX(mShowing ? mBehindWidth : 0);
		}
		if (mBehind != null) {
			mBehind.setVisibility(mShowing ? View.VISIBLE : View.INVISIBLE);
		}
		invalidate();
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (mShowing && mShadow != null && mAbove != null && mShadowWidth > 0) {
			int edge = mAbove.getLeft() + (int) mAbove.getTranslationX();
			mShadow.setBounds(edge - mShadowWidth, mAbove.getTop(), edge, mAbove.getBottom());
			mShadow.draw(canvas);
		}
	}
}
