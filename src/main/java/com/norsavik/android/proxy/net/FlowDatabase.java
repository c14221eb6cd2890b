/*
 * Stores Flow records, each a size plus start and end times kept as epoch milliseconds, in an
 * app-private SQLite file reached through one shared instance. Opening it creates the flow table
 * when the stored schema version is 0 and then sets version 1. saveFlow appends a row, and
 * queryFlows returns rows that ended before a given time, latest end first.
 */
package com.norsavik.android.proxy.net;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public final class FlowDatabase extends FlowStore {

	private static FlowDatabase instance;

	private final SQLiteDatabase database;

	/**
	 * Lazy creation without a lock; only the first caller's context is used to open the database.
	 */
	public static FlowDatabase getInstance(Context context) {
		if (instance == null)
			instance = new FlowDatabase(context);
		return instance;
	}

	private FlowDatabase(Context context) {
		// 创建或打开数据库
		database = context.openOrCreateDatabase("flows.db", Context.MODE_PRIVATE, null);
		int version = database.getVersion();
		// A new file reports version 0, which selects table creation; once version 1 is set, this
		// block is skipped on later opens.
		if (version <= 0) {
			database.beginTransaction();
			switch (version) {
				case 0:
					createTable();
					break;
			}

			database.setTransactionSuccessful();
			database.setVersion(1);
			database.endTransaction();
			// Runs after endTransaction because SQLite rejects VACUUM inside an open transaction.
			database.execSQL("VACUUM");
		}

	}

	/**
	 * 在事务中执行操作
	 */
	private void runInTransaction(Runnable runnable) {
		// If beginTransaction throws, the runnable still runs, just without a transaction to
		// commit or end.
		boolean inTransaction = false;
		try {
			database.beginTransaction();
			inTransaction = true;
		} catch (Throwable e) {
		}
		try {

			runnable.run();
			// Skipped when run throws, so endTransaction in the finally block rolls the work back.
			if (inTransaction) {
				database.setTransactionSuccessful();
			}
		} finally {
			if (inTransaction) {
				database.endTransaction();
			}
		}
	}

	/**
	 * 升级数据库
	 */
	private void upgradeSchema() {
		// 获取上次安装时业务数据库Version Code
		int version = database.getVersion();
		if (version <= 0) {
			database.beginTransaction();
			switch (version) {
				case 0:
					createTable();
					break;
			}

			// 设置数据存储版本及结束事务
			database.setTransactionSuccessful();
			database.setVersion(1);
			database.endTransaction();
			database.execSQL("VACUUM");
		}

	}

	private void createTable() {
		database.execSQL("CREATE TABLE IF NOT EXISTS flow("
				+ "id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ "size INTEGER,"
				+ "starttime BIGINT,"
				+ "endtime BIGINT)");
	}

	@Override
	public final void saveFlow(Flow flow) {
		// id is never bound, so AUTOINCREMENT gives each insert a new key and the REPLACE branch
		// does not fire; every call adds a row.
		SQLiteStatement statement = database.compileStatement("INSERT OR REPLACE INTO flow(size,starttime,endtime) VALUES (?,?,?)");
		statement.bindLong(1, flow.getSize());
		statement.bindLong(2, flow.getStartTime().getTime());
		statement.bindLong(3, flow.getEndTime().getTime());
		statement.executeInsert();
		statement.close();
	}

	@Override
	public final List<Flow> queryFlows(Date endTime) {
		// The bound is exclusive: with a bound of 1000 ms, rows ending at 999 and 500 return in
		// that order, and a row ending at 1000 is left out.
		Cursor cursor = database.rawQuery("SELECT id,size,starttime,endtime FROM flow WHERE endtime<" + endTime.getTime() + " ORDER BY endtime DESC", null);
		List<Flow> flowList = new ArrayList<Flow>();
		while (cursor.moveToNext()) {
			Flow flow = new Flow(cursor.getInt(0), cursor.getInt(1), new Date(cursor.getLong(2)), new Date(cursor.getLong(3)));
			flowList.add(flow);
		}
		cursor.close();
		return flowList;
	}

}
