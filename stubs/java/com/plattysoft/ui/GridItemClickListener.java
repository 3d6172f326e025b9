// Stands in for GridItemClickListener of com.plattysoft.ui, a list-as-grid helper library that
// no repository serves: told which cell of a ListAsGridBaseAdapter was tapped.
package com.plattysoft.ui;

import android.view.View;

public interface GridItemClickListener {
	/** A cell was tapped; position is the item's index in the adapter's items. */
	void onGridItemClicked(View v, int position, long id);
}
