/*
 * Binds each tomato record to a row of the tomato_frag_item layout: an icon and label chosen by
 * type, the duration and timestamp text, and a date cell that shows the weekday or "今天". For
 * other-type records, that date cell also shows the custom title above the date. getLayoutRes and
 * getNewHolder supply the layout and holder that getView reads back through getViewHolder.
 */
package org.veldevia.yslf.billlist.tomato_timer;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import org.veldevia.yslf.billlist.R;
import org.veldevia.yslf.billlist.tools.all.StaticMethod;
import org.veldevia.yslf.billlist.tools.base.EasyListAdapter;

public class TomatoAdapter extends EasyListAdapter<TomatoItem> {

    /**
     * Date in yyyy-MM-dd form, computed once in the constructor. Rows are labelled "今天" against
     * this date, not against the date at the moment a row is drawn.
     */
    private String today;

    public TomatoAdapter(Context context, List<TomatoItem> items) {
        super(context, items);
        today = StaticMethod.formatTime("yyyy-MM-dd");
    }

    @Override
    protected View getView(View convertView, int position) {
        TomatoHolder holder = (TomatoHolder) getViewHolder(convertView);
        TomatoItem item = items.get(position);

        // The cases use the TomatoItem type codes 0 to 3. A type outside that range matches no
        // case, so this call sets neither the icon nor the name.
        switch (item.getType()) {
            case TomatoItem.TYPE_STUDY:
                holder.icon.setImageResource(R.drawable.icon_tomato_study);
                holder.name.setText("学习");
                break;
            case TomatoItem.TYPE_WORK:
                holder.icon.setImageResource(R.drawable.icon_tomato_work);
                holder.name.setText("工作");
                break;
            case TomatoItem.TYPE_THINK:
                holder.icon.setImageResource(R.drawable.icon_tomato_think);
                holder.name.setText("思考");
                break;
            case TomatoItem.TYPE_OTHER:
                holder.icon.setImageResource(R.drawable.icon_menu_user);
                holder.name.setText("其他");
                break;
        }

        holder.interval.setText(item.getIntervalString());
        holder.time.setText(item.getTimeString());

        // 设置条目日期（如果是今天，会变成“今天”两字）
        String time = item.getWeek();
        // Stored times start with the yyyy-MM-dd date, so a prefix match means the record was made
        // on the adapter's "today" date.
        if (item.getTime().startsWith(today)) {
            time = "今天";
        }
        // Only other-type records whose title is neither empty nor the default "其他" get the title
        // on a line above the date. getInfo turns null into "", so no null check is needed here.
        if (item.getType() == TomatoItem.TYPE_OTHER && !"".equals(item.getInfo()) && !"其他".equals(item.getInfo())) {
            time = item.getInfo() + "\n" + time;
        }
        holder.today.setText(time);

        return convertView;
    }

    @Override
    protected Object getNewHolder(View convertView) {
        return new TomatoHolder(convertView);
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.tomato_frag_item;
    }


    /**
     * Caches the five child views found once per row view, so a recycled row skips the
     * findViewById lookups.
     */
    private static class TomatoHolder {

        ImageView icon;
        TextView name;
        TextView interval;
        TextView time;
        TextView today;

        public TomatoHolder(View root) {
            icon = root.findViewById(R.id.tomato_item_iv_icon);
            name = root.findViewById(R.id.tomato_item_tv_name);
            interval = root.findViewById(R.id.tomato_item_tv_interval);
            time = root.findViewById(R.id.tomato_item_tv_time);
            today = root.findViewById(R.id.tomato_item_tv_today);
        }
    }
}
