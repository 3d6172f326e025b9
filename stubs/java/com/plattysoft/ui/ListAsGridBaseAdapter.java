// Stands in for ListAsGridBaseAdapter of com.plattysoft.ui, a list-as-grid helper library that
// no repository serves: it shows a ListView's items as a grid, each list row holding one row of
// cells.
package com.plattysoft.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

public abstract class ListAsGridBaseAdapter extends BaseAdapter {
	private final Context mContext;
	private int mNumColumns = 1;
	private GridItemClickListener mListener;

	public ListAsGridBaseAdapter(Context context) {
		mContext = context;
	}

	/** The number of items (not rows). */
	public abstract int getItemCount();

	/** The view of the item at index position, recycling convertView when given. */
	protected abstract View getItemView(int position, View convertView, ViewGroup parent);

	public void setNumColumns(int numColumns) {
		mNumColumns = numColumns;
	}

	/** Taps on cells go to listener; null makes them do nothing. */
	public void setOnGridClickListener(GridItemClickListener listener) {
		mListener = listener;
	}

	/** The number of rows. */
	@Override
	public int getCount() {
		return (getItemCount() + mNumColumns - 1) / mNumColumns;
	}

	/** A horizontal row of equally wide cells; a missing cell at the row's end is left empty. */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LinearLayout row = (LinearLayout) convertView;
		if (row == null) {
			row = new LinearLayout(mContext);
			row.setOrientation(LinearLayout.HORIZONTAL);
			row.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
					AbsListView.LayoutParams.WRAP_CONTENT));
		}
		for (int column = 0; column < mNumColumns; column++) {
			View old = row.getChildAt(column);
			final int index = position * mNumColumns + column;
			View cell;
			if (index < getItemCount()) {
				cell = getItemView(index, old instanceof Placeholder ? null : old, parent);
				cell.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (mListener != null) {
							mListener.onGridItemClicked(v, index, getItemId(index));
						}
					}
				});
			} else {
				cell = old instanceof Placeholder ? old : new Placeholder(mContext);
			}
			if (cell != old) {
				if (old != null) {
					row.removeViewAt(column);
				}
				row.addView(cell, column, new LinearLayout.LayoutParams(0,
						LinearLayout.LayoutParams.WRAP_CONTENT, 1));
			}
		}
		return row;
	}

	/** The invisible filler of a missing cell; never handed to getItemView. */
	private static class Placeholder extends View {
		Placeholder(Context context) {
			super(context);
			setVisibility(View.INVISIBLE);
		}
	}
}
