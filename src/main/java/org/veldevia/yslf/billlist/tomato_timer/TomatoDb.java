package org.veldevia.yslf.billlist.tomato_timer;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import org.veldevia.yslf.billlist.todo_list.TodoDb;
import org.veldevia.yslf.billlist.todo_list.TodoDbHelper;

public class TomatoDb {

    /**
     * volatile lets the unsynchronized first null check in getInstance see a fully constructed
     * object.
     */
    private static volatile TomatoDb instance = null;

    private TodoDbHelper helper;


    private TomatoDb() {
        helper = TodoDb.getInstance().getTodoDbHelper();
    }

    public static TomatoDb getInstance() {
        if (instance == null) {
            synchronized (TodoDb.class) {
                if (instance == null) {
                    instance = new TomatoDb();
                }
            }
        }
        return instance;
    }

    /**
     * 添加的其他类型
     */
    public void addTomatoItem(String text, int interval) {
        // The free text becomes the record's info, under the other type.
        addTomatoItem(new TomatoItem(TomatoItem.TYPE_OTHER, interval, text));
    }

    /**
     * 添加的非其他项
     */
    public void addTomatoItem(int type, int interval) {
        // Non-other records store an empty info string.
        addTomatoItem(new TomatoItem(type, interval, ""));
    }

    public void addTomatoItem(TomatoItem item) {
        SQLiteDatabase db = helper.getWritableDatabase();
        String sql = "INSERT INTO `tomato_clock`(`type`,`interval`,`time`,`week`,`info`) VALUES (?,?,?,?,?);";

        // Every value is bound as a string. Time and week come from the TomatoItem constructor,
        // which stamps the current time.
        db.execSQL(sql, new String[]{
                String.valueOf(item.getType()),
                String.valueOf(item.getInterval()),
                item.getTime(),
                item.getWeek(),
                item.getInfo()});
    }

    /**
     * 更新一个条目
     */
    public void updateOneTomatoItem(TomatoItem item) {
        SQLiteDatabase db = helper.getWritableDatabase();
        String sql = "UPDATE `tomato_clock` SET `type`=?,`interval`=?,`time`=?,`week`=?,`info`=? WHERE `id`=?;";

        // The row is matched by id. An item built with the (type, interval, info) constructor has
        // id 0.
        db.execSQL(sql, new String[]{
                String.valueOf(item.getType()),
                String.valueOf(item.getInterval()),
                item.getTime(),
                item.getWeek(),
                item.getInfo(),
                String.valueOf(item.getId())});
    }

    public List<TomatoItem> getTomatoList() {
        List<TomatoItem> list = new ArrayList<>();
        getTomatoList(list);
        return list;
    }

    /**
     * Refills the caller's list in place, so an adapter holding the same list sees the new
     * contents after notifyDataSetChanged. A null list is ignored, and the list is cleared before
     * loading. Times use the fixed-width yyyy-MM-dd HH:mm:ss form, so DESC on the string puts the
     * newest records first.
     */
    public void getTomatoList(List<TomatoItem> list) {
        if (list == null) {
            return;
        }

        list.clear();

        SQLiteDatabase db = helper.getReadableDatabase();
        String sql = "SELECT `id`,`type`,`interval`,`time`,`week`,`info` "
                + "FROM `tomato_clock` WHERE `delete`=0 ORDER BY `time` DESC;";
        Cursor c = db.rawQuery(sql, null);

        while (c.moveToNext()) {
            int id = c.getInt(0);
            int type = c.getInt(1);
            int interval = c.getInt(2);
            String time = c.getString(3);
            String week = c.getString(4);
            String info = c.getString(5);

            list.add(new TomatoItem(id, type, interval, time, week, info));
        }

        c.close();
    }

    /**
     * 获取全部积累数据，并分为四类，转化到int[]
     */
    public int[] getAllDataInfo() {
        // Minute totals indexed by type code. For example, rows (0,25), (0,30) and (3,10) give
        // {55, 0, 0, 10}. A type outside 0 to 3 would throw when used as an index.
        int[] datas = new int[]{0, 0, 0, 0};

        SQLiteDatabase db = helper.getReadableDatabase();
        // There is no delete filter here, so soft-deleted rows still count toward the totals.
        String sql = "SELECT `id`,`type`,`interval` FROM `tomato_clock`;";
        Cursor c = db.rawQuery(sql, null);

        while (c.moveToNext()) {
            int type = c.getInt(1);
            int interval = c.getInt(2);

            datas[type] += interval;
        }
        c.close();
        return datas;
    }

    public void delTomatoItemFromStateAll() {
        SQLiteDatabase db = helper.getWritableDatabase();
        // Flags every row but removes none, so getAllDataInfo still sees their minutes.
        String sql = "UPDATE `tomato_clock` SET `delete`=1;";

        db.execSQL(sql);
    }

    public void delTomatoItem(int id) {
        SQLiteDatabase db = helper.getWritableDatabase();
        String sql = "UPDATE `tomato_clock` SET `delete`=1 WHERE `id`=?;";

        db.execSQL(sql, new String[]{String.valueOf(id)});
    }

    /**
     * 获取未删除的番茄数据条数
     */
    public int getTomatoCount() {
        int count = 0;

        SQLiteDatabase db = helper.getReadableDatabase();
        String sql = "SELECT COUNT(1) FROM `tomato_clock` WHERE `delete`=0;";
        Cursor c = db.rawQuery(sql, null);

        // COUNT always yields one row. count stays 0 only if that row cannot be read.
        if (c.moveToNext()) {
            count = c.getInt(0);
        }
        c.close();
        return count;
    }
}
