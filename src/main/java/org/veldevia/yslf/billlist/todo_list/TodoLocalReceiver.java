package org.veldevia.yslf.billlist.todo_list;

import android.content.Context;
import android.content.Intent;

public class TodoLocalReceiver extends TodoReceiver {
    private TodoFragment tabLeft;

    public TodoLocalReceiver(TodoFragment tabLeft) {
        this.tabLeft = tabLeft;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        tabLeft.updateItems();
    }
}
