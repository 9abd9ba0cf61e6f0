package org.veldevia.yslf.billlist.note_book;

import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

import org.veldevia.yslf.billlist.R;

public class NoteMainAdapter extends RecyclerView.Adapter<NoteMainHolder> {
	
	private NoteFragment fragment;
	private  List<NoteMainItem> items;
	
	public NoteMainAdapter(NoteFragment fragment,List<NoteMainItem> items){
		this.fragment=fragment;
		this.items=items;
	}
	
	@Override
	public NoteMainHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view=LayoutInflater.from(parent.getContext()).inflate(R.layout.noteact_item, parent,false);
		return new NoteMainHolder(view);
	}
	

	@Override
	public void onBindViewHolder(NoteMainHolder holder, int position) {
		NoteMainItem item=items.get(position);
		boolean is_title=item.getType()==0;
		holder.imageView.setImageResource(is_title?R.drawable.ic_launcher:R.drawable.ic_note_book);
		holder.textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, is_title?18:14);
		holder.textView.setMaxLines(is_title?1:2);
		holder.textView.setText(is_title?item.getText():dealNoteText(item.getText()));
		
		// The fragment's click handlers read this tag to find which item was touched, so it is
		// reset on every bind as holders are reused.
		holder.rootView.setTag(position);
		holder.rootView.setOnClickListener(fragment);
		holder.rootView.setOnLongClickListener(fragment);
	}

	@Override
	public int getItemCount() {
		return items.size();
	}
	
	private SpannableString dealNoteText(String content){
		content=content.replace("　", "\n");
		content=content.trim();
		String title_text;
		String first_text;
		if(TextUtils.isEmpty(content)){
			content="【空文件】";
		}
		if(content.split("\n").length==0){
			title_text=content;
		}else{
			title_text=content.split("\n")[0];
		}
		// This works because title_text is always a prefix of content.
		first_text=content.substring(title_text.length());
		first_text=first_text.trim().replace("\n", "　");
		if(!TextUtils.isEmpty(first_text)){
			first_text="\n"+first_text;
		}
		SpannableString span=new SpannableString(title_text+first_text);
		span.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), 0, title_text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		return span;
	}
}
