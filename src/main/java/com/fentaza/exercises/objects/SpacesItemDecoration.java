/*
 * Item decoration that pads each item by one fixed pixel amount.
 */
package com.fentaza.exercises.objects;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Leaves the same space around every item of a list, with no double gap between two items.
 */
public class SpacesItemDecoration extends RecyclerView.ItemDecoration {
	private final int space;

	public SpacesItemDecoration(int space) {
		this.space = space;
	}

	@Override
	public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
		outRect.left = space;
		outRect.right = space;
		outRect.bottom = space;
		// Only the first item gets top space; every other item's top gap comes from the bottom
		// space of the item above, so each gap stays one space wide.
		if (parent.getChildAdapterPosition(view) == 0) {
			outRect.top = space;
		}
	}
}
