package org.veldevia.yslf.billlist.todo_list;

import android.content.Intent;
import android.widget.RemoteViewsService;

public class TodoNewSetService extends RemoteViewsService {

    public TodoNewSetService() {
    }

    @Override
    public RemoteViewsFactory onGetViewFactory(Intent intent) {
        // A new factory per request, using the application context.
        return new TodoNewSetFactory(getApplicationContext());
    }

}
