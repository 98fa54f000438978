/*
 * Keeps one scroll position in pixels and derives the current item from it in moveTo, which every
 * scroll path goes through and which notifies the changing listeners. Touch goes to a
 * GestureDetector. Drags move the position directly, while flings hand it to a Scroller stepped by
 * the animation runnable. After either, a second Scroller run justifies the wheel onto the nearest
 * item. Scrolling listeners hear a start on the first drag or fling, and a finish only once the
 * wheel rests exactly on an item. An adapter must be set before setCurrentItem or any touch, since
 * moveTo reads its item count.
 */
package com.quabevia.ict.xsgj.lnwqt.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;

import com.quabevia.ict.xsgj.lnwqt.activity.R;
import com.quabevia.ict.xsgj.lnwqt.adapter.WheelAdapter;
import com.quabevia.ict.xsgj.lnwqt.listener.OnWheelChangedListener;
import com.quabevia.ict.xsgj.lnwqt.listener.OnWheelScrollListener;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertical wheel of the adapter's items. Dragging or flinging scrolls it; it comes to rest on
 * the item nearest the centre, which is the current item.
 */
public class WheelView extends View {
	/**
	 * Rows used for the measured height; drawing adds one more row above and below.
	 */
	private static final int VISIBLE_ITEMS = 5;
	/**
	 * About 60 steps a second for the animation runnable.
	 */
	private static final int FRAME_DELAY = 16;
	private static final int JUSTIFY_DURATION = 300;

	private WheelAdapter adapter;
	private int currentItem;
	/** Scroll position in pixels: item i sits at the centre when position == i * itemHeight. */
	private int position;
	private final int itemHeight;
	private boolean scrolling;

	private final Paint itemPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint valuePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Drawable centerDrawable;
	private final Scroller scroller;
	private final GestureDetector gestureDetector;

	private final List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();
	private final List<OnWheelScrollListener> scrollingListeners = new ArrayList<OnWheelScrollListener>();

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		float textSize = 18 * getResources().getDisplayMetrics().scaledDensity;
		// Each row is twice the text size, e.g. 18 sp at scaledDensity 2 gives 36 px text and 72
		// px rows.
		itemHeight = (int) (textSize * 2);
		itemPaint.setTextSize(textSize);
		itemPaint.setTextAlign(Paint.Align.CENTER);
		itemPaint.setColor(Color.GRAY);
		// valuePaint copies size and alignment and differs only in colour and boldness; it is used
		// for the centre item.
		valuePaint.set(itemPaint);
		valuePaint.setColor(Color.BLACK);
		valuePaint.setFakeBoldText(true);
		centerDrawable = context.getDrawable(R.drawable.wheel_val);
		scroller = new Scroller(context);
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				// A new touch stops any fling or justification in progress so the finger takes
				// over.
				scroller.forceFinished(true);
				removeCallbacks(animation);
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				startScrolling();
				// distanceY is the last move's delta, positive when the finger moves up, which
				// scrolls toward later items.
				moveTo(position + (int) distanceY);
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				startScrolling();
				// The velocity is negated because position grows as the content moves up; the
				// fling is bounded to 0..maxPosition.
				scroller.fling(0, position, 0, (int) -velocityY, 0, 0, 0, maxPosition());
				postDelayed(animation, FRAME_DELAY);
				return true;
			}
		});
	}

	/** Steps a fling or a justification on; once it ends the wheel rests on an item. */
	private final Runnable animation = new Runnable() {
		@Override
		public void run() {
			// Each tick advances the Scroller, justifies a resting position that is off an item,
			// or, once aligned, ends the scroll. So a fling finishes with a justify step before
			// the listeners hear the end.
			if (scroller.computeScrollOffset()) {
				moveTo(scroller.getCurrY());
				postDelayed(this, FRAME_DELAY);
			} else if (position != currentItem * itemHeight) {
				justify();
			} else if (scrolling) {
				scrolling = false;
				for (OnWheelScrollListener listener : scrollingListeners) {
					listener.onScrollingFinished(WheelView.this);
				}
			}
		}
	};

	public void setAdapter(WheelAdapter adapter) {
		this.adapter = adapter;
		requestLayout();
		// A shorter adapter clamps the current item to its last index; otherwise moveTo clamps the
		// position again against the new range.
		if (currentItem >= adapter.getItemsCount()) {
			setCurrentItem(adapter.getItemsCount() - 1);
		} else {
			moveTo(position);
		}
	}

	public int getCurrentItem() {
		return currentItem;
	}

	public void setCurrentItem(int index) {
		scroller.forceFinished(true);
		// Jumps without animation and without telling the scroll listeners.
		moveTo(index * itemHeight);
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	public void addScrollingListener(OnWheelScrollListener listener) {
		scrollingListeners.add(listener);
	}

	private int maxPosition() {
		// E.g. 12 items of 72 px give a range of 0..792 px.
		return (adapter.getItemsCount() - 1) * itemHeight;
	}

	/** Moves to a scroll position within the items and makes the item nearest the centre current. */
	private void moveTo(int newPosition) {
		position = Math.max(0, Math.min(newPosition, maxPosition()));
		// Rounds to the nearest row: with 72 px rows, position 35 stays item 0 and 36 becomes item
		// 1.
		int item = (position + itemHeight / 2) / itemHeight;
		if (item != currentItem) {
			int old = currentItem;
			currentItem = item;
			// Listeners run inside moveTo and see currentItem already updated.
			for (OnWheelChangedListener listener : changingListeners) {
				listener.onChanged(this, old, item);
			}
		}
		invalidate();
	}

	private void startScrolling() {
		if (!scrolling) {
			scrolling = true;
			for (OnWheelScrollListener listener : scrollingListeners) {
				listener.onScrollingStarted(this);
			}
		}
	}

	private void justify() {
		// Scrolls by the remaining offset to the current item's exact position over 300 ms.
		scroller.startScroll(0, position, 0, currentItem * itemHeight - position, JUSTIFY_DURATION);
		postDelayed(animation, FRAME_DELAY);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// A lift the detector does not consume, that is not a fling, justifies the wheel; a
		// fling's own run justifies when it stops.
		if (!gestureDetector.onTouchEvent(event) && event.getAction() == MotionEvent.ACTION_UP) {
			justify();
		}
		// Always consumed so the view keeps getting the rest of the gesture.
		return true;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Width is estimated as characters times text size, with 4 characters when no adapter is
		// set or its length is negative.
		int chars = adapter == null || adapter.getMaximumLength() < 0 ? 4 : adapter.getMaximumLength();
		int width = (int) (chars * itemPaint.getTextSize()) + getPaddingLeft() + getPaddingRight();
		setMeasuredDimension(resolveSize(width, widthMeasureSpec),
				resolveSize(itemHeight * VISIBLE_ITEMS, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int centerY = getHeight() / 2;
		centerDrawable.setBounds(0, centerY - itemHeight / 2, getWidth(), centerY + itemHeight / 2);
		centerDrawable.draw(canvas);
		if (adapter == null) {
			return;
		}
		// Half of ascent plus descent is the offset that centres the text vertically on y;
		// subtracting it moves the baseline down.
		float baseline = (itemPaint.descent() + itemPaint.ascent()) / 2;
		// Two rows each side of the centre plus one extra are drawn, so rows partly scrolled in at
		// the edges still show.
		int first = Math.max(0, currentItem - VISIBLE_ITEMS / 2 - 1);
		int last = Math.min(adapter.getItemsCount() - 1, currentItem + VISIBLE_ITEMS / 2 + 1);
		for (int i = first; i <= last; i++) {
			String text = adapter.getItem(i);
			if (text != null) {
				// Item i is offset from the view centre by i * itemHeight - position, which is
				// zero for the current item once aligned.
				float y = centerY + i * itemHeight - position - baseline;
				canvas.drawText(text, getWidth() / 2f, y, i == currentItem ? valuePaint : itemPaint);
			}
		}
	}
}
