package org.veldevia.yslf.billlist.todo_list;

import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import java.util.List;

import org.veldevia.yslf.billlist.R;

public class TodoNewSetFactory implements RemoteViewsService.RemoteViewsFactory {
    private List<TodoItem> items;
    private Context context;

    public TodoNewSetFactory(Context context) {
        this.context = context;
    }

    private void initTodoItems() {
        items = TodoDb.getInstance().getTodoList();
    }

    @Override
    public void onCreate() {
        initTodoItems();
    }

    @Override
    public void onDataSetChanged() {
        initTodoItems();
    }

    @Override
    public void onDestroy() {

    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public RemoteViews getViewAt(int position) {
        // Returns null for an empty list or an out-of-range position instead of throwing.
        if(items==null || items.size()==0){
            return null;
        }

        if(position<0 || position>=items.size()){
            return null;
        }

        RemoteViews item = new RemoteViews(context.getPackageName(), R.layout.todo_wid_item);
        TodoItem todo = items.get(position);
        Intent template = new Intent(context, TodoNewService.class);
        template.putExtra("id", todo.getId());

        item.setTextViewText(R.id.todo_wid_item_text, todo.getText());
        item.setTextViewText(R.id.todo_wid_item_img,
                todo.getState() == 0 ? "▪" : todo.getState() == 1 ? "√" : "×");
        item.setOnClickFillInIntent(R.id.todo_wid_item_layout, template);

        return item;
    }

    @Override
    public RemoteViews getLoadingView() {
        return null;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }
}
