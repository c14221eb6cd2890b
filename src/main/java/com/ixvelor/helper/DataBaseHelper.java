package com.ixvelor.helper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.ixvelor.entity.MonitoringPoints;
import com.pelneren.tytraffic.MyApplication;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The app's one database. Tables are made by their users (createTable) when first needed, so the
 * database itself starts empty. Values always go in as arguments, never into the SQL text; table
 * and column names come from the code.
 */
public class DataBaseHelper extends SQLiteOpenHelper {

	private static final String DB_NAME = "HangZhouTong.db";
	/**
	 * Raising this calls onUpgrade, which changes nothing, so tables made by createTable stay as
	 * they are.
	 */
	private static final int DB_VERSION = 1;

	private static DataBaseHelper instance = null;

	/**
	 * Synchronized so two threads can't build two helpers. It is built on the application, so it
	 * holds no activity.
	 */
	public synchronized static DataBaseHelper getInstance() {
		if (instance == null) {
			instance = new DataBaseHelper(MyApplication.getInstance());
		}
		return instance;
	}

	private DataBaseHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	public boolean checkTableExist(String tableName) {
		Cursor cursor = getReadableDatabase().rawQuery(
				"select count(*) from sqlite_master where type = 'table' and name = ?",
				new String[] { tableName });
		try {
			// count(*) always returns one row; moveToFirst still guards an empty cursor.
			return cursor.moveToFirst() && cursor.getInt(0) > 0;
		} finally {
			cursor.close();
		}
	}

	/**
	 * Creates the table unless it exists. columns maps each column name to its type and
	 * constraints, e.g. "_name" to "text unique".
	 */
	public void createTable(String tableName, Map<String, String> columns) {
		// Columns follow the map's iteration order, so use a LinkedHashMap for a set order. An
		// empty map gives "()", which SQLite rejects.
		StringBuilder sql = new StringBuilder("create table if not exists ").append(tableName).append(" (");
		String separator = "";
		for (Map.Entry<String, String> column : columns.entrySet()) {
			sql.append(separator).append(column.getKey()).append(' ').append(column.getValue());
			separator = ", ";
		}
		sql.append(')');
		getWritableDatabase().execSQL(sql.toString());
	}

	public void DeleteTable(String tableName) {
		// Unlike a plain drop, a missing table raises no error.
		getWritableDatabase().execSQL("drop table if exists " + tableName);
	}

	/**
	 * The rows whose columns equal all the values of where; every row for a null or empty where.
	 */
	public Cursor select(Map<String, String> where, String tableName) {
		List<String> args = new ArrayList<String>();
		// whereClause fills args in the order of the ? marks it writes, so the clause and args
		// must come from this one call.
		return getReadableDatabase().query(tableName, null, whereClause(where, args),
				args.toArray(new String[args.size()]), null, null, null);
	}

	/**
	 * The new row id, or -1 when the row breaks a constraint (e.g. a unique column).
	 */
	public long insert(Map<String, String> values, String tableName) {
		// Every value goes in as text. An empty map also gives -1, since no nullColumnHack is
		// passed; a null map throws.
		return getWritableDatabase().insert(tableName, null, contentValues(values));
	}

	/**
	 * The number of rows deleted.
	 */
	public int delete(Map<String, String> where, String tableName) {
		List<String> args = new ArrayList<String>();
		// A null or empty where deletes every row.
		return getWritableDatabase().delete(tableName, whereClause(where, args),
				args.toArray(new String[args.size()]));
	}

	/**
	 * Sets values in the rows that match where, as select matches them; the number of rows changed.
	 */
	public int update(Map<String, String> where, Map<String, String> values, String tableName) {
		List<String> args = new ArrayList<String>();
		// An empty values map throws IllegalArgumentException; a null or empty where changes every
		// row.
		return getWritableDatabase().update(tableName, contentValues(values), whereClause(where, args),
				args.toArray(new String[args.size()]));
	}

	/**
	 * Stores the monitoring points in one transaction, in the columns of all_monitor_table.
	 */
	public void insertList(List<MonitoringPoints> points, String tableName) {
		SQLiteDatabase db = getWritableDatabase();
		// A row db.insert rejects returns -1 and is skipped. Only an exception ends the loop, and
		// then every row is rolled back.
		db.beginTransaction();
		try {
			for (MonitoringPoints point : points) {
				ContentValues values = new ContentValues();
				values.put("puid", point.getPuId());
				values.put("videoid", point.getId());
				values.put("monitor_name", point.getName());
				values.put("status", point.getStatus());
				// Stored as text from String.valueOf, e.g. "30.2382".
				values.put("x", String.valueOf(point.getX()));
				values.put("y", String.valueOf(point.getY()));
				values.put("link", point.getWap());
				db.insert(tableName, null, values);
			}
			// Without this mark, endTransaction rolls back every insert.
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * Adds a row of puid and time (ms) to the recently watched table.
	 */
	public long insertTable(String tableName, String puid, long time) {
		ContentValues values = new ContentValues();
		values.put("puid", puid);
		values.put("time", time);
		return getWritableDatabase().insert(tableName, null, values);
	}

	/**
	 * A query over tables (a join when several are named with commas), where given as SQL.
	 */
	public Cursor selectOrderby(String tables, String[] columns, String where, String orderBy, String limit) {
		// where and orderBy go into the SQL as given, with no argument array; limit is a count as
		// text, e.g. "10".
		return getReadableDatabase().query(tables, columns, where, null, null, null, orderBy, limit);
	}

	public void doSql(String sql) {
		// One statement per call.
		getWritableDatabase().execSQL(sql);
	}

	/**
	 * E.g. {puid: "7", time: "5"} gives "puid = ? and time = ?" and appends "7", "5" to args in
	 * that order.
	 */
	private static String whereClause(Map<String, String> where, List<String> args) {
		if (where == null || where.isEmpty()) {
			return null;
		}
		StringBuilder clause = new StringBuilder();
		for (Map.Entry<String, String> column : where.entrySet()) {
			if (clause.length() > 0) {
				clause.append(" and ");
			}
			clause.append(column.getKey()).append(" = ?");
			args.add(column.getValue());
		}
		return clause.toString();
	}

	/**
	 * A null value is stored as SQL NULL.
	 */
	private static ContentValues contentValues(Map<String, String> values) {
		ContentValues contentValues = new ContentValues();
		for (Map.Entry<String, String> column : values.entrySet()) {
			contentValues.put(column.getKey(), column.getValue());
		}
		return contentValues;
	}
}
