/*
 * Scroll listener that tracks a toolbar offset clamped between 0 and the toolbar height, which
 * subclasses apply through three callbacks. The offset is kept here, so one instance belongs with
 * one list.
 */
package com.fentaza.exercises.objects;

import android.content.Context;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Follows a list's scroll with a toolbar-high offset: onMoved while scrolling, then, when the list
 * stops, onHide if the toolbar is more than half gone, else onShow.
 */
public abstract class HidingScrollListener extends RecyclerView.OnScrollListener {
	private final int mToolbarHeight;
	private int mToolbarOffset = 0;

	public HidingScrollListener(Context context) {
		mToolbarHeight = Utils.getToolbarHeight(context);
	}

	@Override
	public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
		super.onScrolled(recyclerView, dx, dy);
		// Scrolling down adds dy and scrolling up subtracts it; e.g. with height 56, offset 50 and
		// dy 20, the offset is clamped to 56, never beyond.
		mToolbarOffset = Math.max(0, Math.min(mToolbarHeight, mToolbarOffset + dy));
		onMoved(mToolbarOffset);
	}

	@Override
	public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
		super.onScrollStateChanged(recyclerView, newState);
		if (newState == RecyclerView.SCROLL_STATE_IDLE) {
			// Snaps at the midpoint: with height 56, an offset of 29 hides and an offset of 28
			// shows.
			if (mToolbarOffset > mToolbarHeight / 2) {
				mToolbarOffset = mToolbarHeight;
				onHide();
			} else {
				mToolbarOffset = 0;
				onShow();
			}
		}
	}

	public abstract void onMoved(int distance);

	public abstract void onShow();

	public abstract void onHide();
}
