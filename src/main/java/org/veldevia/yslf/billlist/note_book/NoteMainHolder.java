/*
 * Holds a row's root view, text view and icon, looked up once per inflated row, for
 * NoteMainAdapter to fill in.
 */
package org.veldevia.yslf.billlist.note_book;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.veldevia.yslf.billlist.R;

public class NoteMainHolder extends RecyclerView.ViewHolder {
	public View rootView;
	public TextView textView;
	public ImageView imageView;

	public NoteMainHolder(View itemView) {		
		super(itemView);
		rootView=itemView;
		textView=itemView.findViewById(R.id.main_item_text);
		imageView=itemView.findViewById(R.id.main_item_icon);
	}
}
