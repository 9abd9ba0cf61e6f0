/*
 * Model of one to-do entry: the full constructor also records text, state and index as raw values,
 * so callers can compare current values against raw ones to see which fields changed since
 * loading. Gson builds objects through the empty constructor, which leaves the raw values at null
 * and 0, and because they are transient they are never serialised.
 */
package org.veldevia.yslf.billlist.todo_list;

/**
 * 一条待办事项. state: 0未完成, 1完成, 2标记删除.
 * raw*为从数据库读出时的值, 用于只写回改动的字段; transient使其不进入备份json.
 */
public class TodoItem {

    private int id;
    private String text;
    private int state;
    private String time;
    private long index;

    // 读取时的原始值
    private transient String rawText;
    private transient int rawState;
    private transient long rawIndex;

    // 供Gson使用
    public TodoItem() {
    }

    public TodoItem(int id, String text, int state, String time, long index) {
        this.id = id;
        this.text = text;
        this.state = state;
        this.time = time;
        this.index = index;

        this.rawText = text;
        this.rawState = state;
        this.rawIndex = index;
    }

    // 状态循环 0 → 1 → 2 → 0
    public void gotoNextState() {
        // Wraps with modulo 3: state 2 gives (2+1)%3 = 0, and an out-of-range 4 gives 2.
        state = (state + 1) % 3;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public long getIndex() {
        return index;
    }

    public void setIndex(long index) {
        this.index = index;
    }

    public String getRawText() {
        return rawText;
    }

    public int getRawState() {
        return rawState;
    }

    public long getRawIndex() {
        return rawIndex;
    }

    /**
     * Only rawIndex has a setter, so the index baseline can be moved after an update while rawText
     * and rawState keep their constructor values.
     */
    public void setRawIndex(long rawIndex) {
        this.rawIndex = rawIndex;
    }
}
