/* ListView with a pull-to-refresh header (always at position 0) and a "load more" footer
 * that can be clicked or loads by itself when the end of the list is reached. */
package com.vellavex.test.view;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.vellavex.test.R;

public class CustomListView extends ListView implements AbsListView.OnScrollListener {

	public interface OnRefreshListener {
		void onRefresh();
	}

	public interface OnLoadMoreListener {
		void onLoadMore();
	}

	private static final int DONE = 0, PULL_TO_REFRESH = 1, RELEASE_TO_REFRESH = 2, REFRESHING = 3;
	/** Finger travel is divided by this to move the header. */
	private static final int RATIO = 3;

	private View headView, footView;
	private ImageView arrowImageView;
	private ProgressBar headProgressBar, footProgressBar;
	private TextView tipsTextView, lastUpdatedTextView, loadMoreTextView;
	private RotateAnimation flipAnimation, reverseAnimation, spinAnimation;
	private int headHeight;

	private OnRefreshListener refreshListener;
	private OnLoadMoreListener loadMoreListener;
	private boolean canRefresh, canLoadMore, autoLoadMore, footerAdded;
	private int state = DONE;
	private boolean loading, recording, arrowFlipped;
	private float startY;
	/** Data rows when load-more last fired; auto-load waits until this changes (-1: none). */
	private int lastLoadCount = -1;
	/** A refresh or load-more has completed since setAdapter: before the first answer, no auto-load. */
	private boolean answered;

	private final Runnable checkAutoLoad = new Runnable() {
		@Override
		public void run() {
			checkAutoLoadMore();
		}
	};

	public CustomListView(Context context) {
		super(context);
		init(context);
	}

	public CustomListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		LayoutInflater inflater = LayoutInflater.from(context);
		headView = inflater.inflate(R.layout.head, this, false);
		arrowImageView = (ImageView) headView.findViewById(R.id.head_arrowImageView);
		headProgressBar = (ProgressBar) headView.findViewById(R.id.head_progressBar);
		tipsTextView = (TextView) headView.findViewById(R.id.head_tipsTextView);
		lastUpdatedTextView = (TextView) headView.findViewById(R.id.head_lastUpdatedTextView);
		headView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		headHeight = headView.getMeasuredHeight();
		setHeadPadding(-headHeight);
		addHeaderView(headView, null, false);

		footView = inflater.inflate(R.layout.listfooter_more, this, false);
		loadMoreTextView = (TextView) footView.findViewById(R.id.load_more);
		footProgressBar = (ProgressBar) footView.findViewById(R.id.pull_to_refresh_progress);
		footView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!loading && state != REFRESHING) {
					startLoadMore();
				}
			}
		});

		flipAnimation = new RotateAnimation(0, -180, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		flipAnimation.setDuration(250);
		flipAnimation.setFillAfter(true);
		reverseAnimation = new RotateAnimation(-180, 0, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		reverseAnimation.setDuration(250);
		reverseAnimation.setFillAfter(true);
		spinAnimation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		spinAnimation.setDuration(800);
		spinAnimation.setRepeatCount(Animation.INFINITE);
		spinAnimation.setInterpolator(new LinearInterpolator());

		super.setOnScrollListener(this);
	}

	private void setHeadPadding(int top) {
		headView.setPadding(headView.getPaddingLeft(), top, headView.getPaddingRight(), headView.getPaddingBottom());
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		refreshListener = listener;
		canRefresh = listener != null;
	}

	public void setOnLoadListener(OnLoadMoreListener listener) {
		loadMoreListener = listener;
		setCanLoadMore(listener != null);
	}

	public void setCanRefresh(boolean canRefresh) {
		this.canRefresh = canRefresh;
	}

	public void setCanLoadMore(boolean canLoadMore) {
		this.canLoadMore = canLoadMore;
		if (canLoadMore && !footerAdded) {
			addFooterView(footView, null, false);
			footerAdded = true;
		} else if (!canLoadMore && footerAdded) {
			removeFooterView(footView);
			footerAdded = false;
		}
	}

	public void setAutoLoadMore(boolean autoLoadMore) {
		this.autoLoadMore = autoLoadMore;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		lastLoadCount = -1;
		answered = false;
		super.setAdapter(adapter);
	}

	/** Shows the header in the refreshing state and calls onRefresh. */
	public void triggerRefresh() {
		if (refreshListener == null) {
			return;
		}
		setSelection(0);
		setState(REFRESHING);
		refreshListener.onRefresh();
	}

	public void onRefreshComplete() {
		lastUpdatedTextView.setText(getContext().getString(R.string.p2refresh_refresh_lasttime)
				+ new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(new Date()));
		lastLoadCount = -1;
		answered = true;
		setState(DONE);
		post(checkAutoLoad);
	}

	public void onLoadMoreComplete() {
		loading = false;
		answered = true;
		footProgressBar.setVisibility(View.GONE);
		loadMoreTextView.setText(R.string.p2refresh_end_click_load_more);
		post(checkAutoLoad);
	}

	private int getDataCount() {
		return getCount() - getHeaderViewsCount() - getFooterViewsCount();
	}

	private void startLoadMore() {
		if (loadMoreListener == null) {
			return;
		}
		loading = true;
		lastLoadCount = getDataCount();
		footProgressBar.setVisibility(View.VISIBLE);
		loadMoreTextView.setText(R.string.p2refresh_doing_end_refresh);
		loadMoreListener.onLoadMore();
	}

	/** Loads more when the footer is on screen, once per change of the row count. */
	private void checkAutoLoadMore() {
		if (!autoLoadMore || !canLoadMore || !footerAdded || loading || state == REFRESHING || !answered) {
			return;
		}
		int count = getDataCount();
		if (count > 0 && count != lastLoadCount && getChildCount() > 0
				&& getLastVisiblePosition() >= getCount() - 1) {
			startLoadMore();
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (scrollState == SCROLL_STATE_IDLE) {
			checkAutoLoadMore();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// Also called from layoutChildren, so a short list loads more without any scrolling.
		if (visibleItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount) {
			removeCallbacks(checkAutoLoad);
			post(checkAutoLoad);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!canRefresh || refreshListener == null || state == REFRESHING) {
			return super.onTouchEvent(ev);
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			recording = getFirstVisiblePosition() == 0;
			startY = ev.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			if (!recording && getFirstVisiblePosition() == 0) {
				recording = true;
				startY = ev.getY();
			}
			if (recording) {
				int dy = (int) ((ev.getY() - startY) / RATIO);
				if (dy <= 0) {
					setState(DONE);
				} else if (dy >= headHeight) {
					setState(RELEASE_TO_REFRESH);
				} else {
					setState(PULL_TO_REFRESH);
				}
				if (dy > 0) {
					setHeadPadding(dy - headHeight);
					setSelection(0);
					return true;
				}
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			recording = false;
			if (state == DONE) {
				break;
			}
			// A pull is no tap: the list must not click the row under the finger.
			ev.setAction(MotionEvent.ACTION_CANCEL);
			if (state == RELEASE_TO_REFRESH) {
				setState(REFRESHING);
				refreshListener.onRefresh();
			} else {
				setState(DONE);
			}
			break;
		}
		return super.onTouchEvent(ev);
	}

	private void setState(int newState) {
		switch (newState) {
		case RELEASE_TO_REFRESH:
			if (!arrowFlipped) {
				arrowImageView.clearAnimation();
				arrowImageView.startAnimation(flipAnimation);
				arrowFlipped = true;
			}
			tipsTextView.setText(R.string.p2refresh_release_refresh);
			break;
		case PULL_TO_REFRESH:
			if (arrowFlipped) {
				arrowImageView.clearAnimation();
				arrowImageView.startAnimation(reverseAnimation);
				arrowFlipped = false;
			}
			tipsTextView.setText(R.string.p2refresh_pull_to_refresh);
			break;
		case REFRESHING:
			arrowImageView.clearAnimation();
			arrowImageView.setVisibility(View.GONE);
			headProgressBar.setVisibility(View.VISIBLE);
			headProgressBar.startAnimation(spinAnimation);
			tipsTextView.setText(R.string.p2refresh_doing_head_refresh);
			setHeadPadding(0);
			break;
		default:
			arrowImageView.clearAnimation();
			arrowImageView.setVisibility(View.VISIBLE);
			arrowFlipped = false;
			headProgressBar.clearAnimation();
			headProgressBar.setVisibility(View.GONE);
			tipsTextView.setText(R.string.p2refresh_pull_to_refresh);
			setHeadPadding(-headHeight);
			break;
		}
		state = newState;
	}
}
