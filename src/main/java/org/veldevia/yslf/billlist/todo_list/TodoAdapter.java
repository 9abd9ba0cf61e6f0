/*
 * Binds a list of to-do items to row views, each showing a mark chosen from the item's state plus
 * its text. One position can be marked hidden, so its row keeps its space but is invisible.
 * switchHideItem then moves that hidden item to another position by swapping list entries, so the
 * invisible slot travels through the list.
 */
package org.veldevia.yslf.billlist.todo_list;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import java.util.Collections;
import java.util.List;

import org.veldevia.yslf.billlist.R;
import org.veldevia.yslf.billlist.tools.base.EasyListAdapter;

public class TodoAdapter extends EasyListAdapter<TodoItem> {
	private List<TodoItem> items;
	/**
	 * -1 means no row is hidden; any negative value makes switchHideItem do nothing.
	 */
	private int hide_index = -1;

	public TodoAdapter(Context context, List<TodoItem> items) {
		super(context, items);
		// Keeps the same list reference handed to the superclass, so swaps here reorder the
		// caller's list too.
		this.items = items;
		hide_index = -1;
	}

	@Override
	protected Object getNewHolder(View view) {
		return new TodoViewHolder(view);
	}

	@Override
	protected View getView(View convertView, int position) {
		TodoViewHolder holder = (TodoViewHolder) getViewHolder(convertView);
		TodoItem item = items.get(position);

		// Visibility is reset on every bind because convertView may be a reused row that was
		// hidden earlier.
		holder.root.setVisibility(View.VISIBLE);
		if (hide_index == position) {
			holder.root.setVisibility(View.INVISIBLE);
		}

		// State 0 and state 1 each get their own mark; every other value gets a third.
		holder.start.setText(item.getState() == 0 ? "▪" : item.getState() == 1 ? "√" : "×");
		holder.show.setText(item.getText());

		return convertView;
	}

	public void setHideIndex(int position) {
		hide_index = position;
		notifyDataSetChanged();
	}

	public void switchHideItem(int index) {
		if (hide_index < 0) {
			return;
		}

		if (hide_index == index) {
			return;
		}

		// This is a swap, not a shift: with hide_index 2 and index 5, entries 2 and 5 trade places
		// and hide_index becomes 5.
		Collections.swap(items, hide_index, index);
		hide_index = index;

		notifyDataSetChanged();
	}

	public int getDragPointViewId() {
		return R.id.todo_item_tv_end;
	}

	@Override
	protected int getLayoutRes() {
		return R.layout.todo_main_item;
	}

	private static class TodoViewHolder {
		View root;

		TextView start;
		TextView end;
		TextView show;

		private TodoViewHolder(View view) {
			root = view;
			start = view.findViewById(R.id.todo_item_tv_start);
			end = view.findViewById(R.id.todo_item_tv_end);
			show = view.findViewById(R.id.todo_item_tv_show);
		}
	}
}
