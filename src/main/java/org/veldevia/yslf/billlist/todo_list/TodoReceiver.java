package org.veldevia.yslf.billlist.todo_list;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

public class TodoReceiver extends BroadcastReceiver {
    public static final String	TODO_ACTION = "org.veldevia.yslf.trueself.action.TODO_ACTION";

    @Override
    public void onReceive(Context context, Intent intent) {
        Toast.makeText(context, "received", Toast.LENGTH_SHORT).show();
    }
}
