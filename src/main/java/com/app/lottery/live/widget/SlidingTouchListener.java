/*
 * Lets the user swipe a ListView row left to reveal what lies under a child view with id viewId.
 * On down, the listener finds that child in the touched row; moves drag it horizontally; on up or
 * cancel, it records the row's open state in the adapter and animates the child either to minus
 * its width times ratio, or back to 0. The adapter's opened flags are the shared state. A down
 * while any row is open closes all rows, and isClosing makes the rest of that gesture do nothing.
 */
package com.app.lottery.live.widget;

import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListView;

import com.app.lottery.live.adapter.SlidingBaseAdapter;
import com.nineoldandroids.view.ViewHelper;
import com.nineoldandroids.view.ViewPropertyAnimator;

public class SlidingTouchListener implements View.OnTouchListener {
    int mDownPosition;
    /**
     * Touch slop: the distance a finger must travel before the move counts as a drag.
     */
    int mSlop;
    View mDownView = null;
    float mDownX = 0;
    float mDownY = 0;
    /**
     * Set once the drag passes list width / 2.2; on release it decides between opening and
     * closing.
     */
    boolean mIsMove = false; 
    boolean mSwiping = false;
    private ListView list;
    private SlidingBaseAdapter mAdapter;
    private int viewId;
    private boolean isPullToRefresh;
    private float ratio;
    private boolean isClosing;

    public SlidingTouchListener(ListView list, SlidingBaseAdapter adapter, int viewId, boolean isPullToRefresh, float ratio) {
        this.list = list;
        mAdapter = adapter;
        this.viewId = viewId;
        this.isPullToRefresh = isPullToRefresh;
        this.ratio = ratio;
        isClosing=false;
        ViewConfiguration vc = ViewConfiguration.get(
                list.getContext());
        mSlop = vc.getScaledTouchSlop();
    }


    @Override
    public boolean onTouch(View v, MotionEvent motionEvent) {
        boolean isConsume = false;
        switch (motionEvent.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: {
                // Consumes the down so the list does not treat it as a tap, and marks the gesture
                // so that later MOVE and UP events are ignored.
                if (mAdapter.isOpened()) {
                    mAdapter.closeAll();
                    isClosing=true;
                    return true;
                }

                isClosing=false;
                mIsMove = false;
                mDownView = null;
                mDownPosition = ListView.INVALID_POSITION;
                Rect rect = new Rect();
                int childCount = list.getChildCount();
                int[] listViewCoords = new int[2];
                list.getLocationOnScreen(listViewCoords);
                // Subtracting the list's screen origin from the raw screen position gives
                // list-relative coordinates, which is the frame the children's hit rects use.
                int x = (int) motionEvent.getRawX() - listViewCoords[0];
                int y = (int) motionEvent.getRawY() - listViewCoords[1];
                View child;
                // The loop does not stop at a hit, so if hit rects overlapped, the last matching
                // child would win.
                for (int i = 0; i < childCount; i++) {
                    child = list.getChildAt(i);
                    child.getHitRect(rect);
                    if (rect.contains(x, y)) {
                        mDownView = child.findViewById(viewId);
                    }
                }
                if (mDownView != null) {
                    if (list != null) {
                        mDownX = motionEvent.getRawX();
                        mDownY = motionEvent.getRawY();
                        if (mDownView != null) {
                            // A negative result means the view is not mapped to a list position,
                            // so mDownPosition stays invalid and UP does nothing to the row.
                            if (list.getPositionForView(mDownView) >= 0) {
                                mDownPosition = list.getPositionForView(mDownView);
                                // With a pull-to-refresh header counted first, adapter row = list
                                // position - 1; for example, list position 3 maps to adapter row
                                // 2.
                                if (isPullToRefresh) {
                                    mDownPosition = mDownPosition - 1;
                                }
                                if (mAdapter.isOpened(mDownPosition)) {
                                    mDownView = null;
                                }
                            }
                        }
                    }
                }
                // Passes the down to v's own handling so normal list behaviour starts; the method
                // still returns false.
                v.onTouchEvent(motionEvent);
                break;
            }

            // A gesture the system cancels ends like a release, so the row does not stay halfway.
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP: {
                if(!isClosing) {
                    if (mDownView != null && mDownPosition != ListView.INVALID_POSITION) {
                        // If the drag passed the open threshold, the row opens and slides to its
                        // resting offset; otherwise a tap or short drag closes it and snaps it
                        // back to 0. For example, with a 1000 px list, a drag of under about 455
                        // px snaps back.
                        if (mIsMove) {
                            if (!mAdapter.isOpened(mDownPosition)) {
                                mAdapter.setOpened(mDownPosition, true);
                                ViewPropertyAnimator.animate(mDownView).translationX(-(mDownView.getWidth() * ratio)).setDuration(200);
                            }
                            mIsMove = false;
                        } else {
                            mAdapter.setOpened(mDownPosition, false);
                            ViewPropertyAnimator.animate(mDownView).translationX(0).setDuration(200);
                        }
                    } else {
                        mIsMove = false;
                    }
                }
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                if(!isClosing) {
                    float x = motionEvent.getRawX() - mDownX;
                    float y = motionEvent.getRawY() - mDownY;
                    // A move counts as a swipe only if it is leftward, beyond the slop, more
                    // horizontal than vertical, and shorter than half the list width. With a 1000
                    // px list, a drag of 600 px fails the last test, so the row stops following
                    // the finger.
                    if ((-x) > mSlop && (-x) > Math.abs(y) && (-x) < list.getWidth() / 2) {
                        mSwiping = true;
                        // Stops the list from taking over the gesture as a vertical scroll while
                        // the row is being dragged.
                        list.requestDisallowInterceptTouchEvent(true);

                        // Cancel ListView's touch (un-highlighting the item)
                        MotionEvent cancelEvent = MotionEvent.obtain(motionEvent);
                        cancelEvent.setAction(MotionEvent.ACTION_CANCEL |
                                (motionEvent.getActionIndex()
                                        << MotionEvent.ACTION_POINTER_INDEX_SHIFT));
                        list.onTouchEvent(cancelEvent);
                        cancelEvent.recycle();
                    } else {
                        mSwiping = false;
                    }
                    if (mSwiping && mDownView != null) {
                        ViewHelper.setTranslationX(mDownView, x);
                        if((-x)>(list.getWidth()/2.2)){
                           mIsMove=true;
                        }
                        // Returns true only while a row is actually dragging, so other moves still
                        // reach the list's own scrolling.
                        isConsume = true;
                    }
                }

                break;
            }
        }
        return isConsume;
    }

}
