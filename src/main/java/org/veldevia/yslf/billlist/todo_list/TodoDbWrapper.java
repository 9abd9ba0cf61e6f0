package org.veldevia.yslf.billlist.todo_list;

import android.content.Context;
import android.content.ContextWrapper;

public class TodoDbWrapper extends ContextWrapper {

	public TodoDbWrapper(Context base) {
		super(base);
	}
}
