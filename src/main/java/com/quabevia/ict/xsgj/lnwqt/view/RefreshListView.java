/*
 * A four-value state (DONE, PULL_TO_REFRESH, RELEASE_TO_REFRESH, REFRESHING) drives the header.
 * onTouchEvent moves the header by changing its top padding and picks the state from how far the
 * finger has travelled. setState and showState then update the arrow, spinner and tip text. A
 * release past the header's height starts a refresh, which lasts until the owner calls
 * onRefreshComplete. Load-more starts from a footer tap or from scrolling to the end and lasts
 * until onLoadMoreComplete. Both listeners must be set before the user can trigger them, since
 * they are called directly.
 */
package com.quabevia.ict.xsgj.lnwqt.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.quabevia.ict.xsgj.lnwqt.activity.R;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * A ListView with one pull-to-refresh header and a load-more footer. Neither can be clicked as
 * an item, so item positions start at 1.
 */
public class RefreshListView extends ListView implements AbsListView.OnScrollListener {

	public interface IOnRefreshListener {
		void OnRefresh();
	}

	public interface IOnLoadMoreListener {
		void OnLoadMore();
	}

	private static final int DONE = 0;
	private static final int PULL_TO_REFRESH = 1;
	private static final int RELEASE_TO_REFRESH = 2;
	private static final int REFRESHING = 3;
	/** Finger travel per pixel the header moves. */
	private static final int RATIO = 3;

	private View headView;
	private ImageView arrowImageView;
	private ProgressBar progressBar;
	private TextView tipsTextView;
	private TextView lastUpdatedTextView;
	/**
	 * Measured once in the constructor; a top padding of -headHeight hides the header exactly.
	 */
	private int headHeight;
	private int state = DONE;
	/**
	 * True while a gesture that began at, or reached, the top of the list is being followed as a
	 * pull.
	 */
	private boolean tracking;
	/**
	 * Finger Y where tracking began; the pull distance is measured from here.
	 */
	private float startY;
	private RotateAnimation upAnimation;
	private RotateAnimation downAnimation;

	private View loadMoreView;
	private TextView loadMoreTv;
	private View loadingLayout;
	/**
	 * Set from loadMore until onLoadMoreComplete; while it is true both a second load and a pull
	 * are blocked.
	 */
	private boolean loadingMore;
	/**
	 * Set through onLoadMoreComplete; once it is true, loadMore returns at once.
	 */
	private boolean allLoaded;

	private IOnRefreshListener refreshListener;
	private IOnLoadMoreListener loadMoreListener;

	public RefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater inflater = LayoutInflater.from(context);

		headView = inflater.inflate(R.layout.layout_head, this, false);
		arrowImageView = (ImageView) headView.findViewById(R.id.head_arrowImageView);
		progressBar = (ProgressBar) headView.findViewById(R.id.head_progressBar);
		tipsTextView = (TextView) headView.findViewById(R.id.head_tipsTextView);
		lastUpdatedTextView = (TextView) headView.findViewById(R.id.head_lastUpdatedTextView);
		// The header has not been laid out yet, so it is measured unconstrained to learn its
		// natural height.
		headView.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
		headHeight = headView.getMeasuredHeight();
		headView.setPadding(0, -headHeight, 0, 0);
		// Passing false makes the header unselectable, so taps on it do not reach the item click
		// listener.
		addHeaderView(headView, null, false);

		View footer = inflater.inflate(R.layout.layout_loadmore, this, false);
		loadMoreView = footer.findViewById(R.id.load_more_view);
		loadMoreTv = (TextView) footer.findViewById(R.id.load_more_tv);
		loadingLayout = footer.findViewById(R.id.loading_layout);
		loadMoreView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				loadMore();
			}
		});
		addFooterView(footer, null, false);

		// upAnimation turns the arrow 180 degrees when the release distance is reached and
		// downAnimation turns it back; fillAfter keeps the final angle.
		upAnimation = rotation(0, -180);
		downAnimation = rotation(-180, 0);
		setOnScrollListener(this);
		// Sets the first tip text and hides the spinner for the DONE state.
		showState();
	}

	private static RotateAnimation rotation(float from, float to) {
		RotateAnimation animation = new RotateAnimation(from, to,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		animation.setDuration(250);
		animation.setFillAfter(true);
		return animation;
	}

	public void setOnRefreshListener(IOnRefreshListener listener) {
		refreshListener = listener;
	}

	public void setOnLoadMoreListener(IOnLoadMoreListener listener) {
		loadMoreListener = listener;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// A pull is tracked only if the gesture starts with the first row, the header, in
			// view.
			tracking = getFirstVisiblePosition() == 0;
			startY = ev.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			// A gesture that scrolls back to the top partway through starts tracking there and
			// measures from that point.
			if (!tracking && getFirstVisiblePosition() == 0) {
				tracking = true;
				startY = ev.getY();
			}
			// No pull while a page is loading more, so a refresh never overlaps a load-more.
			if (tracking && state != REFRESHING && !loadingMore) {
				// A 300 px finger move gives pulled = 100. With headHeight 80 that selects
				// RELEASE_TO_REFRESH, while a 60 px move gives 20 and PULL_TO_REFRESH.
				int pulled = (int) (ev.getY() - startY) / RATIO;
				setState(pulled > headHeight ? RELEASE_TO_REFRESH : pulled > 0 ? PULL_TO_REFRESH : DONE);
				// A padding of pulled - headHeight reveals pulled pixels of the header; an upward
				// move clamps to fully hidden.
				headView.setPadding(0, Math.max(pulled, 0) - headHeight, 0, 0);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			tracking = false;
			// Released past the threshold, the header stays fully shown while refreshing; released
			// short of it, the header snaps back out of view.
			if (state == RELEASE_TO_REFRESH) {
				setState(REFRESHING);
				headView.setPadding(0, 0, 0, 0);
				refreshListener.OnRefresh();
			} else if (state == PULL_TO_REFRESH) {
				setState(DONE);
				headView.setPadding(0, -headHeight, 0, 0);
			}
			break;
		}
		// The event always goes on to ListView, so the list still scrolls normally during a pull.
		return super.onTouchEvent(ev);
	}

	/** Ends a refresh: hides the header and notes the time. */
	public void onRefreshComplete() {
		setState(DONE);
		headView.setPadding(0, -headHeight, 0, 0);
		// The stamp uses the device's default locale and time zone.
		lastUpdatedTextView.setText("最近更新:" + new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()));
	}

	/** Ends a load-more; once allLoaded the footer hides and no more pages are asked for. */
	public void onLoadMoreComplete(boolean allLoaded) {
		this.allLoaded = allLoaded;
		loadingMore = false;
		// Restores the footer text and hides its spinner, undoing what loadMore showed.
		loadMoreTv.setVisibility(View.VISIBLE);
		loadingLayout.setVisibility(View.GONE);
		loadMoreView.setVisibility(allLoaded ? View.GONE : View.VISIBLE);
	}

	private void loadMore() {
		// Also absorbs duplicate triggers when a footer tap and a scroll to the end arrive
		// together.
		if (loadingMore || allLoaded || state == REFRESHING) {
			return;
		}
		loadingMore = true;
		loadMoreTv.setVisibility(View.GONE);
		loadingLayout.setVisibility(View.VISIBLE);
		loadMoreListener.OnLoadMore();
	}

	/** A list scrolled to its end loads more; a list that fits on screen waits for a tap. */
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// getCount() includes the header and footer, so the last position is the footer. A list
		// that stays at position 0 never reaches the second condition.
		if (scrollState == SCROLL_STATE_IDLE && getFirstVisiblePosition() > 0
				&& getLastVisiblePosition() == getCount() - 1) {
			loadMore();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}

	private void setState(int newState) {
		if (newState == state) {
			return;
		}
		int old = state;
		state = newState;
		// Only the move from release back to pull turns the arrow back; for DONE and REFRESHING,
		// showState clears its animation instead.
		if (old == RELEASE_TO_REFRESH && newState == PULL_TO_REFRESH) {
			arrowImageView.startAnimation(downAnimation);
		} else if (newState == RELEASE_TO_REFRESH) {
			arrowImageView.startAnimation(upAnimation);
		}
		showState();
	}

	private void showState() {
		// Runs after every state change and once at construction.
		boolean refreshing = state == REFRESHING;
		progressBar.setVisibility(refreshing ? View.VISIBLE : View.GONE);
		if (refreshing || state == DONE) {
			arrowImageView.clearAnimation();
		}
		arrowImageView.setVisibility(refreshing ? View.GONE : View.VISIBLE);
		// PULL_TO_REFRESH and DONE share the same text; the hidden header in DONE shows it for the
		// next pull.
		tipsTextView.setText(refreshing ? "正在刷新..." : state == RELEASE_TO_REFRESH ? "松开刷新" : "下拉刷新");
	}
}
