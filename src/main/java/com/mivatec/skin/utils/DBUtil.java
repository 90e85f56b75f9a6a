/*
 * Keeps one SQLite database for the app and maps three value classes to tables named by each
 * class's simple name. Opening the helper builds or rebuilds those tables through createTables,
 * which drops each table and recreates its schema with the inherited generateSql. query turns rows
 * back into objects of the requested class through Cursor2Object, while delete, getCount and
 * insert take the table name as a string. Callers share one instance from getInstance.
 */
package com.mivatec.skin.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.soltazo.common.utils.CacheCommon;
import com.soltazo.common.utils.CommonDBUtility;
import com.soltazo.common.utils.Cursor2Object;
import com.mivatec.skin.vo.Keyword;
import com.mivatec.skin.vo.TipMessageVo;

import java.util.ArrayList;
import java.util.Locale;

public class DBUtil extends CommonDBUtility {
	/**
	 * Any change to this number makes onUpgrade drop and recreate every table, losing the stored
	 * rows.
	 */
	private static final int DATABASE_VERSION = 8;
	private static final String DATABASE_NAME = "skin_doctor.db";
	private static DBUtil dbUtil;

	private SQLiteDatabase db;

	/**
	 * Each class becomes one table named by its simple name, so renaming a class renames its
	 * table.
	 */
	private static final Class<?>[] tables = {
			Keyword.class,CacheCommon.class,TipMessageVo.class};

	/**
	 * The context is used only on the first call; later calls return the existing instance
	 * whatever context is passed.
	 */
	public static DBUtil getInstance(Context context) {
		if ((null == dbUtil)) {
			dbUtil = new DBUtil(context);
		}
		return dbUtil;
	}

	public DBUtil(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		// Opening the database here runs onCreate or onUpgrade first when needed, so db is ready
		// before the other methods use it.
		db = getWritableDatabase();
	}

	/**
	 * Does not open the database; db is set only if onCreate later runs for this instance.
	 */
	public DBUtil(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Stored before createTables because that method works on the field, not the parameter.
		this.db = db;
		createTables();
	}

	public void createTables() {
		try {
			for (Class<?> tableClass : tables) {
				tableClass.getSimpleName();
				db.execSQL("DROP TABLE IF EXISTS "+ tableClass.getSimpleName());
				// Both the exact and the lower-case name are dropped, so a table under either
				// spelling is replaced.
				db.execSQL("DROP TABLE IF EXISTS "+ tableClass.getSimpleName().toLowerCase(Locale.getDefault()));
				{
					// Each table has its own try, so a failing CREATE statement still lets the
					// remaining tables be built.
					try {
						db.execSQL(generateSql(tableClass));
					} catch (Exception e) {
						e.printStackTrace();
				}}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		if (oldVersion != newVersion) {
			onCreate(db);
		
		}
	}

	@Override
	@SuppressWarnings("unchecked")
	public <T> ArrayList<T> query(Class<T> clazz, String[] columns,
			String selection, String[] selectionArgs, String orderBy) {
		ArrayList<T> list = new ArrayList<>();
		Cursor cursor = null;
		try {
			// Reads from the table named by the class, e.g. Keyword.class reads table Keyword; on
			// any error the rows parsed so far are returned.
			cursor = db.query(clazz.getSimpleName(), columns, selection,
					selectionArgs, null, null, orderBy);
			while (cursor.moveToNext()) {
				T t = (T) Cursor2Object.parseDataSource(clazz, cursor);
				list.add(t);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeCursor(cursor);
		}
		return list;
	}

	public void delete(String tableName, String whereClause,
			String[] whereArgs) {
		Cursor cursor = null;
		try {
			// whereClause is appended with no space, so it must carry its own leading space and
			// WHERE, e.g. " where keyword=?" on Keyword gives "delete from Keyword where
			// keyword=?".
			StringBuilder sql = new StringBuilder("delete from ");
			sql.append(tableName);
			if (whereClause != null)
				sql.append(whereClause);
			if (whereArgs == null)
				db.execSQL(sql.toString());
			else
				db.execSQL(sql.toString(), whereArgs);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeCursor(cursor);
		}
	}

	public int getCount(String tableName, String selection, String[] selectionArgs) {
		int count = 0;
		Cursor cursor = null;
		try {
			StringBuilder sql = new StringBuilder("select count(*) from ");
			sql.append(tableName);
			// A space is added here, so selection starts with the WHERE keyword, e.g. "where
			// keyword=?" with args {"a"} counts matching rows; any error leaves the count at 0.
			if (selection != null)
				sql.append(" ").append(selection);
			cursor = db.rawQuery(sql.toString(), selectionArgs);
			if (cursor != null && cursor.getCount() > 0) {
				cursor.moveToFirst();
				count = cursor.getInt(0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeCursor(cursor);
		}
		return count;
	}

	public synchronized long insert(String table, ContentValues values)
	{
	  // Returns the new row id, or -1 when SQLite rejects the row.
	  return db.insert(table, null, values);
	}

	void closeCursor(Cursor cursor) {
		if (!CommonUtility.isNull(cursor) && !cursor.isClosed()) {
			cursor.close();
		}
	}

	public void release() {
		if (!CommonUtility.isNull(db) && db.isOpen()) {
			db.close();
		}
	}

	public void deleteDB() {
		// Only the reference is cleared; the connection stays open and the next getInstance builds
		// a new helper.
		if (dbUtil != null)
			dbUtil = null;

	}
}
