package org.veldevia.yslf.billlist.todo_list;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import java.util.ArrayList;
import java.util.List;

import org.veldevia.yslf.billlist.allmain.BLApplication;
import org.veldevia.yslf.billlist.tools.all.StaticMethod;

public class TodoDb {
	/**
	 * volatile lets the double-checked locking in getInstance see a fully constructed object.
	 */
	private static volatile TodoDb instance;
	private TodoDbHelper helper;

	private TodoDb(Context context) {
		TodoDbWrapper wrapper = new TodoDbWrapper(context);
		this.helper = new TodoDbHelper(wrapper, "true_self.db");
	}

	/**
	 * The outer check skips locking once an instance exists. The inner check stops two threads
	 * from both constructing one. The application object supplies the context.
	 */
	public static TodoDb getInstance() {
		if (instance == null) {
			synchronized (TodoDb.class) {
				if (instance == null) {
					instance = new TodoDb(BLApplication.getInstance());
				}
			}
		}
		return instance;
	}

	public TodoDbHelper getTodoDbHelper() {
		return helper;
	}

	public long addTodoItem(String text) {
		// The current time in milliseconds becomes the index; because getTodoList sorts by index
		// descending, the newest item lists first.
		return addTodoItem(text, System.currentTimeMillis());
	}

	/**
	 * Returns the new row's id.
	 */
	public long addTodoItem(String text, long index) {
		// location is always NULL here, while state and delete take their column default of 0.
		String sql = "INSERT  INTO `todo_list`(`text`,`time`,`location`,`index`) VALUES (?,?,NULL,?);";
		SQLiteDatabase database = helper.getWritableDatabase();
		SQLiteStatement statement = database.compileStatement(sql);
		// The time column gets the formatted current time, not the index argument. The index
		// string is stored as an integer through the column's INTEGER affinity.
		statement.bindAllArgsAsStrings(new String[]{
				text, StaticMethod.formatTime("yyyy-MM-dd HH:mm:ss EEEE"), String.valueOf(index)});
		// executeInsert gives the new row id, or -1 if the insert failed.
		return statement.executeInsert();
	}

	public void updateOneTodoItem(TodoItem item) {
		String sql = "UPDATE `todo_list` SET `text`=?,`state`=?,`time`=?,`index`=? WHERE `id`=?;";
		SQLiteDatabase database = helper.getWritableDatabase();
		// Writes all four fields unconditionally, unlike the change-only writes in updateTodoItem.
		database.execSQL(sql, new String[]{
				item.getText(), String.valueOf(item.getState()), item.getTime(), String.valueOf(item.getIndex()), String.valueOf(item.getId())});
	}


	public void updateTodoIndex(TodoItem item) {
		updateTodoIndex(item.getId(), item.getIndex());
		// Records the written index as the raw one, so a later updateTodoItem does not write it
		// again.
		item.setRawIndex(item.getIndex());
	}

	public void updateTodoIndex(int id, long index) {
		String sql = "UPDATE `todo_list` SET `index`=? WHERE `id`=?;";
		SQLiteDatabase database = helper.getWritableDatabase();
		database.execSQL(sql, new String[]{String.valueOf(index), String.valueOf(id)});
	}

	public void updateTodoTime(int id, String time) {
		String sql = "UPDATE `todo_list` SET `time`=? WHERE `id`=?;";
		SQLiteDatabase database = helper.getWritableDatabase();
		database.execSQL(sql, new String[]{time, String.valueOf(id)});
	}

	public void updateTodoText(int id, String text) {
		String sql = "UPDATE `todo_list` SET `text`=? WHERE `id`=?;";
		SQLiteDatabase database = helper.getWritableDatabase();
		database.execSQL(sql, new String[]{text, String.valueOf(id)});
	}

	public void updateTodoStateNext(int id) {
		// Cycles the state 0→1→2→0; for example, a state of 2 becomes (2+1)%3 = 0.
		String sql = "UPDATE `todo_list` SET `state`=(`state`+1)%3 WHERE `id`=?;";
		SQLiteDatabase database = helper.getWritableDatabase();
		database.execSQL(sql, new String[]{String.valueOf(id)});
	}

	public void updateTodoState(int id, int states) {
		String sql = "UPDATE `todo_list` SET `state`=? WHERE `id`=?;";
		SQLiteDatabase database = helper.getWritableDatabase();
		database.execSQL(sql, new String[]{String.valueOf(states), String.valueOf(id)});
	}

	public void updateTodoItem(List<TodoItem> items) {
		if (items == null) {
			return;
		}
		String index_sql = "UPDATE `todo_list` SET `index`=? WHERE `id`=?;";
		String state_sql = "UPDATE `todo_list` SET `state`=? WHERE `id`=?;";
		String text_sql = "UPDATE `todo_list` SET `text`=? WHERE `id`=?;";

		// The database is opened only once some item has a change, so a list with no differences
		// never touches it.
		SQLiteDatabase database = null;
		for (TodoItem item : items) {
			String id = String.valueOf(item.getId());
			// Example: index 5 with raw index 3 issues one index UPDATE; if state and text match
			// their raw values, nothing else is written.
			if (item.getIndex() != item.getRawIndex()) {
				if (database == null) {
					database = helper.getWritableDatabase();
				}
				database.execSQL(index_sql, new String[]{String.valueOf(item.getIndex()), id});
			}
			if (item.getState() != item.getRawState()) {
				if (database == null) {
					database = helper.getWritableDatabase();
				}
				database.execSQL(state_sql, new String[]{String.valueOf(item.getState()), id});
			}
			// A null current text is never written, so this path cannot clear text to NULL.
			if (item.getText() != null && !item.getText().equals(item.getRawText())) {
				if (database == null) {
					database = helper.getWritableDatabase();
				}
				database.execSQL(text_sql, new String[]{item.getText(), id});
			}
		}
	}

	public void delTodoItemFromStateDel() {
		// Soft-deletes every state-2 row, which moves it into the history queries.
		String sql = "UPDATE `todo_list` SET `delete`=1 WHERE `state`=2;";
		SQLiteDatabase database = helper.getWritableDatabase();
		database.execSQL(sql);
	}

	public void delTodoItemFromStateFinish() {
		String sql = "UPDATE `todo_list` SET `delete`=1 WHERE `state`=1;";
		SQLiteDatabase database = helper.getWritableDatabase();
		database.execSQL(sql);
	}

	public void delTodoItemFromStateAll() {
		String sql = "UPDATE `todo_list` SET `delete`=1;";
		SQLiteDatabase database = helper.getWritableDatabase();
		database.execSQL(sql);
	}

	public void delTodoItem(int id) {
		String sql = "UPDATE `todo_list` SET `delete`=1 WHERE `id`=?;";
		SQLiteDatabase database = helper.getWritableDatabase();
		database.execSQL(sql, new String[]{String.valueOf(id)});
	}

	public int getTodoCount() {
		int count = 0;
		String sql = "SELECT COUNT(1) FROM `todo_list` WHERE `delete`=0;";
		SQLiteDatabase database = helper.getReadableDatabase();
		Cursor cursor = database.rawQuery(sql, null);
		// COUNT returns a single row; count stays 0 only if no row comes back.
		if (cursor.moveToNext()) {
			count = cursor.getInt(0);
		}
		cursor.close();

		return count;
	}

	public List<String> getTodoHistoryStringList(int page_num, int page_size) {
		List<TodoItem> temp = getTodoHistoryList(page_num, page_size);
		List<String> result = new ArrayList<>();

		for (TodoItem i : temp) {
			result.add(i.getText());
		}

		return result;
	}

	public List<TodoItem> getTodoHistoryList(int page_num, int page_size) {
		List<TodoItem> items = new ArrayList<>();
		// A negative page or a non-positive size returns an empty list without opening the
		// database.
		if (page_num < 0 || page_size <= 0) {
			return items;
		}

		String sql;
		String[] args;

		SQLiteDatabase database = helper.getReadableDatabase();
		Cursor cursor;

		if (page_num == 0) {
			sql = "SELECT * FROM `todo_list` WHERE `delete`=1 ORDER BY id DESC limit ?";
			args = new String[]{String.valueOf(page_size)};
			cursor = database.rawQuery(sql, args);
		} else {
			// Later pages exclude the ids of the newest page_num*page_size deleted rows, then take
			// the next page_size. Example: page 2 with size 10 skips the 20 newest and returns
			// those ranked 21 to 30.
			sql = "SELECT * FROM `todo_list` WHERE id NOT IN (SELECT id FROM (SELECT id FROM `todo_list` WHERE `delete`=1 ORDER BY id DESC LIMIT ?)tmp) AND `delete`=1 ORDER BY id DESC LIMIT ?";
			args = new String[]{String.valueOf(page_num * page_size), String.valueOf(page_size)};
			cursor = database.rawQuery(sql, args);
		}

		// SELECT * column order: id, text, state, time, location, index
		while (cursor.moveToNext()) {
			int id = cursor.getInt(0);
			String text = cursor.getString(1);
			int state = cursor.getInt(2);
			String time = cursor.getString(3);
			// Column 5 is index; column 4, location, is skipped.
			long index = cursor.getLong(5);
			items.add(new TodoItem(id, text, state, time, index));
		}
		cursor.close();

		return items;
	}

	public List<TodoItem> getTodoList() {
		List<TodoItem> items = new ArrayList<>();
		getTodoList(items);
		return items;
	}

	/**
	 * The caller's list is cleared and refilled in place, so anyone holding that reference sees
	 * the new rows. A null list returns without querying.
	 */
	public void getTodoList(List<TodoItem> items) {
		if (items == null) {
			return;
		}
		items.clear();

		String sql = "SELECT `id`,`text`,`state`,`time`,`index` FROM `todo_list` WHERE `delete`=0 ORDER BY `index` DESC;";
		SQLiteDatabase database = helper.getReadableDatabase();
		Cursor cursor = database.rawQuery(sql, null);
		while (cursor.moveToNext()) {
			int id = cursor.getInt(0);
			String text = cursor.getString(1);
			int state = cursor.getInt(2);
			String time = cursor.getString(3);
			long index = cursor.getLong(4);
			items.add(new TodoItem(id, text, state, time, index));
		}
		cursor.close();
	}

	private void destroySelf() {
		if (helper != null) {
			helper.close();
		}
		instance = null;
	}

	public static void destroy() {
		// Returns early when nothing exists, so it never creates an instance just to close it.
		if (instance == null) {
			return;
		}
		getInstance().destroySelf();
	}
}
