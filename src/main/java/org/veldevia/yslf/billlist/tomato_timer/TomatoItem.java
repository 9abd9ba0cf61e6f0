/*
 * Holds one tomato record: a type code, a length in minutes, a yyyy-MM-dd HH:mm:ss timestamp, a
 * weekday name and optional info. It is built either from a database row or fresh, stamped with
 * the current time. It also gives the display strings the adapter uses and orders records newest
 * first.
 */
package org.veldevia.yslf.billlist.tomato_timer;

import android.support.annotation.NonNull;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import org.veldevia.yslf.billlist.tools.all.StaticMethod;

public class TomatoItem implements Comparable<TomatoItem> {

    /**
     * These codes also serve as indexes into TomatoFragment's labels and TomatoDb.getAllDataInfo's
     * totals.
     */
    public static final int TYPE_STUDY = 0;
    public static final int TYPE_WORK = 1;
    public static final int TYPE_THINK = 2;
    public static final int TYPE_OTHER = 3;

    @Retention(RetentionPolicy.SOURCE)
    public @interface TomatoState {}


    private int id;

    private int type;
    /**
     * Length of the tomato in minutes.
     */
    private int interval;

    /**
     * yyyy-MM-dd HH:mm:ss, a fixed width, so string order matches time order.
     */
    private String time;
    private String week;

    // 备注信息，目前用于“其他”类型
    private String info;


    public TomatoItem() {
    }

    public TomatoItem(int id, int type, int interval, String time, String week, String info) {
        this.id = id;
        this.type = type;
        this.interval = interval;
        this.time = time;
        this.week = week;
        this.info = info;
    }

    public TomatoItem(int type, int interval, String info) {
        this.type = type;
        this.interval = interval;
        this.info = info;

        // id stays 0 for a freshly built record.
        id = 0;
        time = StaticMethod.formatTime("yyyy-MM-dd HH:mm:ss");
        // "EEEE" gives the full weekday name in the default locale.
        week = StaticMethod.formatTime("EEEE");
    }

    @Override
    public int compareTo(@NonNull TomatoItem another) {
        // Negates the string comparison, so sorting puts later times first.
        return 0 - time.compareTo(another.time);
    }

    public String getIntervalString() {
        // Values up to 60 stay in minutes, so 60 gives "60分钟". Above that, 90 gives "1小时30分钟" and
        // 120 gives "2小时0分钟".
        if (interval <= 60) {
            return interval + "分钟";
        } else {
            return interval / 60 + "小时" + interval % 60 + "分钟";
        }
    }

    public String getTimeString() {
        // 1999-01-01 00:00:00
        if (time.length() == 19) {
            return time.substring(0, time.length() - 3);
        } else {
            return time;
        }
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getInterval() {
        return interval;
    }

    public void setInterval(int interval) {
        this.interval = interval;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getWeek() {
        return week;
    }

    public void setWeek(String week) {
        this.week = week;
    }

    @NonNull
    public String getInfo() {
        // A NULL info column arrives as null, and it is returned as "" so callers can compare
        // without null checks.
        if (info == null) {
            return "";
        }
        return info;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    @Override
    public String toString() {
        return "TomatoItem{" +
                "id=" + id +
                ", type=" + type +
                ", interval=" + interval +
                ", time='" + time + '\'' +
                ", week='" + week + '\'' +
                ", info='" + info + '\'' +
                '}';
    }
}
