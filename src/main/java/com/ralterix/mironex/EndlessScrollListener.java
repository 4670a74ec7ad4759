package com.ralterix.mironex;

import android.widget.AbsListView;

/**
 * Asks for the next page when a list or grid scrolls near its end. The caller loads page 1 itself,
 * so the first call gets page 2, then 3, and so on: one call per growth of the item count. When the
 * item count drops (the adapter was cleared for a reload), counting starts again from page 1.
 */
public abstract class EndlessScrollListener implements AbsListView.OnScrollListener {

	/** How many items may remain below the visible ones before the next page is asked for. */
	private int visibleThreshold = 5;
	/** The last page that has arrived. */
	private int currentPage = 0;
	/** The item count after the last page arrived. */
	private int previousTotalItemCount = 0;
	/** True while waiting for a page (at the start, for the page the caller loads). */
	private boolean loading = true;

	/**
	 * Assumes the caller has already asked for page 1. The listener starts out waiting for it, and
	 * the first growth of the item count marks it as arrived.
	 */
	public EndlessScrollListener() {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		if (totalItemCount < previousTotalItemCount) {
			// The list was cleared for a reload: empty, it waits for the caller's page 1; already
			// refilled, it holds page 1.
			previousTotalItemCount = totalItemCount;
			currentPage = totalItemCount == 0 ? 0 : 1;
			loading = totalItemCount == 0;
		}
		// A grown count means the awaited page has arrived. It is counted only once, even if the
		// count grows again before the next request.
		if (loading && totalItemCount > previousTotalItemCount) {
			loading = false;
			previousTotalItemCount = totalItemCount;
			currentPage++;
		}
		// Example: 20 items with 6 visible from item 9 gives 9 + 6 + 5 = 20, which reaches 20, so
		// page currentPage + 1 is asked for.
		if (!loading && firstVisibleItem + visibleItemCount + visibleThreshold >= totalItemCount) {
			// Set before the call, so later scroll callbacks ask for nothing until the item count
			// grows.
			loading = true;
			onLoadMore(currentPage + 1, totalItemCount);
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	/**
	 * Loads the given page and appends it to the adapter.
	 */
	public abstract void onLoadMore(int page, int totalItemsCount);
}
