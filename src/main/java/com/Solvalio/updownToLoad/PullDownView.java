package com.Solvalio.updownToLoad;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * A list with pull-to-refresh and load-more: a hint row on top (下拉刷新 / 松开刷新 / 正在刷新...),
 * then a ScrollOverListView whose footer (更多 / 加载中... / 没有更多了) loads the next page when
 * clicked, or when the list is scrolled to its end with auto fetch enabled.
 */
public class PullDownView extends LinearLayout implements ScrollOverListView.OnScrollOverListener {

	public interface OnPullDownListener {
		void onRefresh();

		void onLoadMore();
	}

	private LinearLayout mHeader;
	private ProgressBar mHeaderBar;
	private TextView mHeaderText;
	private ScrollOverListView mListView;
	private TextView mFooterText;
	private OnPullDownListener mOnPullDownListener;
	private boolean mAutoFetchMore;
	private int mFetchIndex;
	private boolean mRefreshing;
	private boolean mLoadingMore;
	private boolean mNoMore = true;// no load-more before the first data
	private boolean mPulledEnough;
	private int mPad;
	private int mPullDistance;// pulled this far, a release refreshes

	public PullDownView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		float density = getResources().getDisplayMetrics().density;
		mPad = (int) (10 * density);
		mPullDistance = (int) (60 * density);

		mHeader = new LinearLayout(context);
		mHeader.setGravity(Gravity.CENTER);
		mHeaderBar = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
		mHeader.addView(mHeaderBar);
		mHeaderText = new TextView(context);
		mHeaderText.setPadding(mPad, 0, 0, 0);
		mHeader.addView(mHeaderText);
		mHeader.setVisibility(View.GONE);
		addView(mHeader, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

		mListView = new ScrollOverListView(context);
		mListView.setOnScrollOverListener(this);
		mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// scrolled by the user to within mFetchIndex rows of the footer
				if (mAutoFetchMore && view.getLastVisiblePosition() >= view.getCount() - 1 - mFetchIndex)
					loadMore();
			}

			@Override
			public void onScroll(AbsListView view, int first, int visible, int total) {
			}
		});
		// the text sits in a holder so that hiding it leaves no empty row
		LinearLayout footer = new LinearLayout(context);
		mFooterText = new TextView(context);
		mFooterText.setGravity(Gravity.CENTER);
		mFooterText.setPadding(mPad, mPad, mPad, mPad);
		mFooterText.setVisibility(View.GONE);
		footer.addView(mFooterText, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		footer.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				loadMore();
			}
		});
		// not selectable: the callers' item clicks never see it, so positions index their data
		mListView.addFooterView(footer, null, false);
		addView(mListView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public ScrollOverListView getListView() {
		return mListView;
	}

	public void setOnPullDownListener(OnPullDownListener listener) {
		mOnPullDownListener = listener;
	}

	/** enable: load more when scrolled to the end; index: rows before the footer that count as the end */
	public void enableAutoFetchMore(boolean enable, int index) {
		mAutoFetchMore = enable;
		mFetchIndex = index;
	}

	/** Shows 正在刷新... while the caller loads by itself; pulls are ignored till it is hidden. */
	public void exceHeaderLoad() {
		mRefreshing = true;
		showHeader(true, "正在刷新...", 0);
	}

	public void exceHeaderHidden() {
		mRefreshing = false;
		mHeader.setVisibility(View.GONE);
	}

	public void notifyDidDataLoad(boolean isNoMore) {
		exceHeaderHidden();
		setNoMore(isNoMore);
	}

	public void notifyDidRefresh(boolean isNoMore) {
		exceHeaderHidden();
		setNoMore(isNoMore);
	}

	public void notifyDidLoadMore(boolean isNoMore) {
		mLoadingMore = false;
		setNoMore(isNoMore);
	}

	private void setNoMore(boolean isNoMore) {
		mNoMore = isNoMore;
		mFooterText.setText(isNoMore ? "没有更多了" : "更多");
		mFooterText.setVisibility(View.VISIBLE);
	}

	private void loadMore() {
		if (mNoMore || mRefreshing || mLoadingMore || mOnPullDownListener == null)
			return;
		mLoadingMore = true;
		mFooterText.setText("加载中...");
		mOnPullDownListener.onLoadMore();
	}

	private void showHeader(boolean loading, String text, int extra) {
		mHeader.setPadding(0, mPad + extra, 0, mPad);
		mHeaderBar.setVisibility(loading ? View.VISIBLE : View.GONE);
		mHeaderText.setText(text);
		mHeader.setVisibility(View.VISIBLE);
	}

	@Override
	public boolean onPull(int dy) {
		if (mRefreshing || mLoadingMore || mOnPullDownListener == null)
			return false;
		mPulledEnough = dy >= mPullDistance;
		showHeader(false, mPulledEnough ? "松开刷新" : "下拉刷新", dy / 3);
		return true;
	}

	@Override
	public void onRelease() {
		if (mPulledEnough) {
			mPulledEnough = false;
			exceHeaderLoad();
			mOnPullDownListener.onRefresh();
		} else {
			exceHeaderHidden();
		}
	}
}
