/*
 * Maps Java classes onto SQLite tables by reflection: a class's simple name is the table name and
 * its declared field names are text columns. It uses that mapping for a key-value cache kept in
 * the CacheCommon table. Every operation opens the shared db field lazily through
 * getReadableDatabase and reuses it on later calls. Query methods walk a cursor and hand each row
 * to Cursor2Object, closing the cursor afterwards. Most failures are printed and swallowed, so
 * callers get empty lists, zero counts or skipped writes instead of exceptions. onCreate creates
 * nothing, so a caller must run a create statement, such as the one from generateSql, before any
 * table is used.
 */
package com.soltazo.common.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.lang.reflect.Field;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class CommonDBUtility extends SQLiteOpenHelper {
	/**
	 * Set on first use by whichever method runs first, then shared by all later calls; release
	 * closes only the database it is passed.
	 */
	public SQLiteDatabase db;
	/**
	 * Starts with a space so it can be appended straight after a field name, e.g. "data" becomes
	 * "data text".
	 */
	private static final String FIELDTYPE_TEXT = " text";

	public CommonDBUtility(Context context, String name, SQLiteDatabase.CursorFactory factory,
			int version) {
		super(context, name, factory, version);
	}

	/**
	 * Creates no tables, so each mapped class's table must be created by the caller before the
	 * methods below use it.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {

	}

	/**
	 * Does nothing on a version change, so existing tables and rows are left as they are.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}

	/**
	 * 返回指定类型的所有结果集
	 * 
	 * @param <T>
	 * @param tClass
	 * @return
	 */
	public <T> ArrayList<T> query(Class<T> tClass) {
		ArrayList<T> array_list = new ArrayList<T>();
		if (CommonUtility.isNull(db)) {
			db = this.getReadableDatabase();
		}
		Cursor cursor = null;
		try {
			String class_name = tClass.getSimpleName();
			// The table name is the simple class name, so same-named classes in different packages
			// share one table; the null arguments select every column of every row.
			cursor = db.query(class_name, null, null, null, null, null, null);
			while (cursor.moveToNext()) {
				T t = Cursor2Object.parseDataSource(tClass, cursor);
				array_list.add(t);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (!CommonUtility.isNull(cursor)) {
				cursor.close();
			}
		}
		return array_list;
	}

	/**
	 * Passes columns, selection, its ? arguments and orderBy straight to SQLiteDatabase.query;
	 * groupBy and having are always null.
	 */
	public <T> ArrayList<T> query(Class<T> tClass, String[] columns,
			String selection, String[] selectionArgs, String orderBy) {
		ArrayList<T> array_list = new ArrayList<T>();
		if (CommonUtility.isNull(db)) {
			db = this.getReadableDatabase();
		}
		Cursor cursor = null;
		try {
			String class_name = tClass.getSimpleName();
			cursor = db.query(class_name, columns, selection, selectionArgs,
					null, null, orderBy);
			while (cursor.moveToNext()) {
				T t = Cursor2Object.parseDataSource(tClass, cursor);
				array_list.add(t);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (!CommonUtility.isNull(cursor)) {
				cursor.close();
			}
		}
		return array_list;
	}

	/**
	 * 可根据类型查询该类型所有内容，封装到扩展类型中
	 * 
	 * @param tClass
	 *            查询的类型
	 * @param columns
	 *            指定的字段
	 * @param selection
	 * @param selectionArgs
	 * @param orderBy
	 * @param destClass
	 *            返回指定类型的扩展类集合
	 * @return
	 */
	public <T> ArrayList<T> query(Class<?> tClass, String[] columns,
			String selection, String[] selectionArgs, String orderBy,
			Class<T> destClass) {
		ArrayList<T> array_list = new ArrayList<T>();
		if (CommonUtility.isNull(db)) {
			db = this.getReadableDatabase();
		}
		Cursor cursor = null;
		try {
			String class_name = tClass.getSimpleName();
			cursor = db.query(class_name, columns, selection, selectionArgs,
					null, null, orderBy);
			while (cursor.moveToNext()) {
				// The table comes from tClass but each row is parsed as destClass, so the two
				// types may differ.
				T t = Cursor2Object.parseDataSource(destClass, cursor);
				array_list.add(t);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (!CommonUtility.isNull(cursor)) {
				cursor.close();
			}
		}
		return array_list;
	}

	/**
	 * 根据指定类型查询该表中所有内容封装到JSONArray中
	 * 
	 * @param tClass
	 * @return
	 */
	public JSONArray queryRJsonArray(Class<?> tClass) {
		// Null columns, selection, arguments and order select every column of every row.
		return this.queryRJsonArray(tClass, null, null, null, null);
	}

	/**
	 * 根据指定类型查询该表中的内容封装到JSONArray中
	 * 
	 * @param tClass
	 * @param columns
	 * @param selection
	 * @param selectionArgs
	 * @param orderBy
	 * @return
	 */
	public JSONArray queryRJsonArray(Class tClass, String[] columns,
			String selection, String[] selectionArgs, String orderBy) {
		JSONArray array = new JSONArray();
		if (CommonUtility.isNull(db)) {
			db = this.getReadableDatabase();
		}
		Cursor cursor = null;
		try {
			String class_name = tClass.getSimpleName();
			cursor = db.query(class_name, columns, selection, selectionArgs,
					null, null, orderBy);
			while (cursor.moveToNext()) {
				// Each row becomes one JSONObject built from tClass, appended in cursor order.
				JSONObject json_object = Cursor2Object
						.parseDataSourceJSONObject(tClass, cursor);
				array.put(json_object);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (!CommonUtility.isNull(cursor)) {
				cursor.close();
			}
		}
		return array;
	}

	/**
	 * Not an SQL UPDATE: it deletes every row matching whereClause and then inserts values as a
	 * single new row. The new row gets a new autoincrement id, and columns absent from values
	 * become NULL. If no row matched it still inserts, and if three rows matched they are replaced
	 * by one. The steps run in no transaction, so if the insert fails the deletion remains.
	 */
	public void update(Class<?> object, ContentValues values,
			String whereClause, String[] whereArgs) {
		if (CommonUtility.isNull(db)) {
			db = this.getReadableDatabase();
		}
		try {
			this.delete(object, whereClause, whereArgs);
			this.insert(object, values);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Unlike update, this is a real SQL UPDATE on the table named by the string, so ids and
	 * untouched columns are kept; exceptions are not caught here.
	 */
	public void updata(String object, ContentValues values,
			String whereClause, String[] whereArgs) {
		if (CommonUtility.isNull(db)) {
			db = this.getReadableDatabase();
		}
		db.update(object, values, whereClause, whereArgs);
	}

	public int getCount(Class<?> clazz, String whereClause, String[] whereArgs) {
		int count = 0;
		if (CommonUtility.isNull(db)) {
			db = this.getReadableDatabase();
		}
		Cursor cursor = null;
		try {
			// whereClause is appended right after the table name, so it must bring its own leading
			// space and WHERE keyword, e.g. " where dataIdentity=?".
			StringBuilder sql = new StringBuilder("select count(*) from ");
			sql.append(clazz.getSimpleName());
			if (whereClause != null) {
				sql.append(whereClause);
			}
			cursor = db.rawQuery(sql.toString(), whereArgs);
			// count(*) returns one row, read from column 0; count stays 0 only when the query
			// fails.
			if (!CommonUtility.isNull(cursor) && cursor.getCount() > 0) {
				cursor.moveToFirst();
				count = cursor.getInt(0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Passing null keeps the shared db open and closes only the cursor.
			release(null, cursor);
		}
		return count;
	}

	public void delete(Class<?> object, String whereClause, String[] whereArgs) {
		if (CommonUtility.isNull(db)) {
			db = this.getReadableDatabase();
		}
		try {
			// A null whereClause deletes every row in the table.
			db.delete(object.getSimpleName(), whereClause, whereArgs);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Synchronized only against other insert calls on this object; returns the new row id, or -1
	 * from SQLiteDatabase.insert when the insert fails.
	 */
	public synchronized long insert(Class<?> object, ContentValues content_values) {
		if (CommonUtility.isNull(db)) {
			db = this.getReadableDatabase();
		}
		return db.insert(object.getSimpleName(), null, content_values);
	}

	/**
	 * 释放数据库连接
	 * 
	 * @param mdb
	 * @param cursor
	 */
	public void release(SQLiteDatabase mdb, Cursor cursor) {
		if (!CommonUtility.isNull(cursor)) {
			if (!cursor.isClosed()) {
				cursor.close();
			}
		}
		// If the shared db object is passed here it is closed for this helper too.
		if (!CommonUtility.isNull(mdb)) {
			if (mdb.isOpen()) {
				mdb.close();
			}
		}
	}

	/**
	 * 根据类型生成对应表的sql语句
	 * 
	 * @param clazz
	 * @return
	 */
	public String generateSql(Class<?> clazz) {
		StringBuilder builder = new StringBuilder();
		Field[] fields = clazz.getDeclaredFields();
		// For CacheCommon this gives "create table CacheCommon(id integer primary key
		// autoincrement, dataIdentity text,dataBindIdentity text,identityBak1 text,data text)",
		// with columns in whatever order getDeclaredFields returns.
		builder.append("create table ");
		builder.append(clazz.getSimpleName());
		builder.append("(");
		builder.append("id integer primary key autoincrement, ");
		for (int i = 0, len = fields.length; i < len; i++) {
			Field field = fields[i];
			String field_name = field.getName();
			if (field_name.equals("serialVersionUID")) {
				continue;
			}
			builder.append(field_name);
			builder.append(FIELDTYPE_TEXT);
			if (i == (len - 1)) {
				// when last element
			} else {
				builder.append(",");
			}
		}
		// Trims the comma left when the last declared field is serialVersionUID, e.g. fields a
		// then serialVersionUID leave "a text," before this step.
		if (builder.charAt(builder.length() - 1) == ',') {
			builder.setLength(builder.length() - 1);
		}
		builder.append(")");
		return builder.toString();
	}

	/**
	 * 根据扩展类型生成ContentValues对象,方便存入数据库中
	 * 
	 * @param obj
	 * @return
	 */
	public ContentValues generateContentValues(Object obj) {
		Field[] fields = obj.getClass().getDeclaredFields();
		ContentValues conten_values = new ContentValues();
		for (Field field : fields) {
			if (field.getName().equals("serialVersionUID")) {
				continue;
			}
			Object field_value = null;
			try {
				// field.get is called without setAccessible, so a private field throws
				// IllegalAccessException here and is stored as an empty string.
				field_value = field.get(obj);
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}
			// Null becomes an empty string rather than SQL NULL, and every other value is stored
			// as its toString text.
			String value = "";
			if (!CommonUtility.isNull(field_value)) {
				value = field_value.toString();
			}
			conten_values.put(field.getName(), value);
		}
		return conten_values;
	}

	public ContentValues generateContentValues(Class<?> clazz, JSONObject object) {
		Field[] fields = clazz.getDeclaredFields();
		ContentValues conten_values = new ContentValues();
		for (Field field : fields) {
			String field_name = field.getName();
			if (field.getName().equals("serialVersionUID")) {
				continue;
			}
			String field_value = null;
			try {
				// getString throws when the key is missing; that exception is caught below, so
				// absent keys are stored as empty strings and numbers are stored as text.
				field_value = object.getString(field_name);
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			String value = "";
			if (!CommonUtility.isNull(field_value)) {
				value = field_value.toString();
			}
			conten_values.put(field_name, value);
		}
		return conten_values;
	}

	/**
	 * A null argument throws on its toString call and the exception is only printed, so nothing is
	 * deleted or written.
	 */
	public void saveOrUpdate(Object identity, Object cacheData,
			Object dataBindIdentity, Object identityBak1) {
		try {
			ContentValues contentValues = new ContentValues();
			contentValues.put("data", cacheData.toString());
			contentValues.put("dataIdentity", identity.toString());
			contentValues.put("dataBindIdentity", dataBindIdentity.toString());
			contentValues.put("identityBak1", identityBak1.toString());
			// Replaces every row matching all three identities with one row holding the new data.
			this.update(CacheCommon.class, contentValues,
					"dataIdentity=? and dataBindIdentity=? and identityBak1=?",
					new String[] { identity.toString(),
							dataBindIdentity.toString(), identityBak1.toString() });
		} catch (Exception e) {
			e.printStackTrace();

		}
	}

	/**
	 * Deletes by dataIdentity and dataBindIdentity whatever identityBak1 holds, so it also removes
	 * rows written by the three-key version; the inserted row has identityBak1 NULL.
	 */
	public void saveOrUpdate(Object identity, Object cacheData,
			Object dataBindIdentity) {
		try {
			ContentValues contentValues = new ContentValues();
			contentValues.put("data", cacheData.toString());
			contentValues.put("dataIdentity", identity.toString());
			contentValues.put("dataBindIdentity", dataBindIdentity.toString());
			this.update(CacheCommon.class, contentValues,
					"dataIdentity=? and dataBindIdentity=?",
					new String[] { identity.toString(),
							dataBindIdentity.toString() });
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void getData(Object identity, Object dataBindIdentity) {
		this.query(CacheCommon.class,
				null, "dataIdentity=? and dataBindIdentity=?", new String[] {
						identity.toString(), dataBindIdentity.toString() }, null);

	}

	/**
	 * Matches on two keys whatever identityBak1 holds, so it can return several rows written by
	 * the three-key saveOrUpdate.
	 */
	public ArrayList<CacheCommon> queryCache(Object identity,
			Object dataBindIdentity) {
		return this.query(CacheCommon.class, null,
				"dataIdentity=? and dataBindIdentity=?", new String[] {
						identity.toString(), dataBindIdentity.toString() }, null);
	}

	/**
	 * Matches the same three-key set that the three-key saveOrUpdate replaces.
	 */
	public ArrayList<CacheCommon> queryCache(Object identity,
			Object dataBindIdentity, Object identityBak1) {
		return this
				.query(CacheCommon.class, null,
						"dataIdentity=? and dataBindIdentity=? and identityBak1=?",
						new String[] { identity.toString(),
								dataBindIdentity.toString(),
								identityBak1.toString() }, null);
	}

	/**
	 * Deletes every row with this dataIdentity, whatever its other identities, and inserts one row
	 * whose dataBindIdentity and identityBak1 are NULL. The two-key queryCache never finds such a
	 * row, since NULL never equals a ? argument.
	 */
	public void saveOrUpdate(Object identity, Object cacheData) {
		try {
			ContentValues contentValues = new ContentValues();
			contentValues.put("data", cacheData.toString());
			contentValues.put("dataIdentity", identity.toString());
			this.update(CacheCommon.class, contentValues, "dataIdentity=?",
					new String[] { identity.toString() });
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns every row for this identity whatever the other two columns hold.
	 */
	public ArrayList<CacheCommon> queryCache(Object identity) {
		return this.query(CacheCommon.class, null, "dataIdentity=? ",
				new String[] { identity.toString() }, null);
	}
}
