package org.veldevia.yslf.billlist.todo_list;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class TodoDbHelper extends SQLiteOpenHelper {

	public TodoDbHelper(Context context, String dbName) {
		// Passing a null factory uses the default cursor. onUpgrade runs only when this version
		// exceeds the stored one.
		super(context, dbName, null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// The quoted '0' defaults are stored as integer 0 through INTEGER affinity.
		String sql 	="CREATE TABLE `todo_list` (" +
				"  `id` INTEGER PRIMARY KEY AUTOINCREMENT," +
				"  `text` TEXT," +
				"  `state` INTEGER DEFAULT '0'," +
				"  `time` TEXT DEFAULT NULL," +
				"  `location` TEXT DEFAULT NULL," +
				"  `index` INTEGER DEFAULT '0'," +
				"  `delete` INTEGER DEFAULT '0'," +
				"  `info` TEXT" +
				") ;";
		db.execSQL(sql);

		sql 	="CREATE TABLE `tomato_clock` (" +
				"  `id` INTEGER PRIMARY KEY AUTOINCREMENT," +
				"  `type` INTEGER DEFAULT '0'," +
				"  `interval` INTEGER DEFAULT '0'," +
				"  `time` TEXT DEFAULT NULL," +
				"  `week` TEXT DEFAULT NULL," +
				"  `delete` INTEGER DEFAULT '0'," +
				"  `info` TEXT" +
				") ;";
		db.execSQL(sql);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
