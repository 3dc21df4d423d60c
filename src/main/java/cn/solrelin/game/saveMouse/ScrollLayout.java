/*
 * Lays its children out as full-size pages in a row and pages between them by scrolling its own
 * content. Touches pass to the children until a horizontal move exceeds the touch slop. After
 * that, onTouchEvent drags the content with the finger, and on release snapToScreen animates to
 * the chosen page through the Scroller, stepped by mScrollStep on each frame. mCurScreen is shared
 * by layout, snapping, touch handling and the listener.
 */
package cn.solrelin.game.saveMouse;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

/**
 * Horizontal pager: every child fills the layout and they stand side by side. A swipe moves one
 * page, a short drag snaps back, and the listener is told the page after each change.
 */
public class ScrollLayout extends ViewGroup {
	/**
	 * Fling speed in pixels per second, as computeCurrentVelocity(1000) measures it. Above it, a
	 * release turns the page whatever the distance.
	 */
	private static final int SNAP_VELOCITY = 600;
	private Scroller mScroller;
	private VelocityTracker mVelocityTracker;
	private int mCurScreen;
	private int mTouchSlop;
	private float mLastMotionX;
	private float mDownX;
	private boolean bDragging;
	private OnItemSelectedListener mListener;

	public ScrollLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		mScroller = new Scroller(context);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setOnItemSelectedListener(OnItemSelectedListener listener) {
		mListener = listener;
	}

	public int getCurScreen() {
		return mCurScreen;
	}

	/** Moves to the page at once, also before the first layout. */
	public void setCurScreen(int whichScreen) {
		mScroller.forceFinished(true);
		// Clamped to the pages present: with no children, min gives -1 and max lifts it to 0.
		// Before the first layout getWidth() is 0, so onLayout later scrolls to the page, because
		// the scroller was just forced finished.
		mCurScreen = Math.max(0, Math.min(whichScreen, getChildCount() - 1));
		scrollTo(mCurScreen * getWidth(), 0);
		notifyPage();
	}

	private void snapToScreen(int whichScreen) {
		mCurScreen = Math.max(0, Math.min(whichScreen, getChildCount() - 1));
		int iDelta = mCurScreen * getWidth() - getScrollX();
		// The animation lasts two milliseconds per pixel, so snapping a full 800-pixel page takes
		// 1600 ms.
		mScroller.startScroll(getScrollX(), 0, iDelta, 0, Math.abs(iDelta) * 2);
		postOnAnimation(mScrollStep);
		// The listener hears the target page as the animation starts, also when a snap-back
		// returns to the same page.
		notifyPage();
	}

	private void notifyPage() {
		if (mListener != null)
			mListener.onItemSelected(mCurScreen);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int iWidth = MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY);
		int iHeight = MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY);
		for (int i = 0; i < getChildCount(); i++)
			getChildAt(i).measure(iWidth, iHeight);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int iWidth = r - l;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.layout(i * iWidth, 0, (i + 1) * iWidth, b - t);
		}
		// A layout pass during a snap leaves the scroll to the animation; otherwise the offset is
		// realigned to the current page at the new width.
		if (mScroller.isFinished())
			scrollTo(mCurScreen * iWidth, 0);
	}

	/** One step of the snap, on each animation frame until it ends. */
	private final Runnable mScrollStep = new Runnable() {
		public void run() {
			if (mScroller.computeScrollOffset()) {
				scrollTo(mScroller.getCurrX(), 0);
				postOnAnimation(this);
			}
		}
	};

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			mDownX = mLastMotionX = ev.getX();
			bDragging = false;
		} else if (ev.getAction() == MotionEvent.ACTION_MOVE && Math.abs(ev.getX() - mDownX) > mTouchSlop) {
			// Once this returns true, the children get a cancel and the rest of the gesture goes
			// to onTouchEvent. That method never saw the down, so it relies on the mDownX and
			// mLastMotionX set here.
			bDragging = true;
		}
		return bDragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (mVelocityTracker == null)
			mVelocityTracker = VelocityTracker.obtain();
		mVelocityTracker.addMovement(event);
		float x = event.getX();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mScroller.forceFinished(true);
			mDownX = mLastMotionX = x;
			break;
		case MotionEvent.ACTION_MOVE:
			// The offset grows when the finger moves left, toward the next page. The first move
			// after interception covers the whole distance from the down point.
			scrollBy((int) (mLastMotionX - x), 0);
			mLastMotionX = x;
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mVelocityTracker.computeCurrentVelocity(1000);
			float fVelocity = mVelocityTracker.getXVelocity();
			// A fast fling or a drag past a third of the page turns it; anything shorter snaps back.
			if ((fVelocity > SNAP_VELOCITY || x - mDownX > getWidth() / 3) && mCurScreen > 0) {
				snapToScreen(mCurScreen - 1);
			} else if ((fVelocity < -SNAP_VELOCITY || mDownX - x > getWidth() / 3)
					&& mCurScreen < getChildCount() - 1) {
				snapToScreen(mCurScreen + 1);
			} else {
				snapToScreen(mCurScreen);
			}
			mVelocityTracker.recycle();
			mVelocityTracker = null;
			bDragging = false;
			break;
		}
		return true;
	}
}
