/*
 * Opens the app database and creates five tables. listinfo caches list replies by key, and
 * readitem holds read marks. The other three tables are generated from the public instance fields
 * of Listitem, part and XiaoQuItem. The generic insert and select copy those fields to and from
 * same-named text columns by reflection, and every Integer field is parsed back from text. One
 * helper is kept per ShareApplication.share context.
 */
package com.tellevan.dao;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.tellevan.app.ShareApplication;
import com.tellevan.entity.Listitem;
import com.tellevan.entity.part;
import com.zalbetix.entity.XiaoQuItem;

/**
 * The app's database. Tables listitemfa, part_list and xiaoqu_item have one text column per public
 * field of Listitem, part and XiaoQuItem, which insert/select map by reflection.
 */
public class DBHelper extends SQLiteOpenHelper {
	/**
	 * Together, these hold the helper and the context it was built for, so getDBHelper can detect
	 * a changed context.
	 */
	private static DBHelper dbHelper;
	private static Context context;

	private DBHelper(Context context) {
		super(context, "xiaoquzhushou.db", null, 1);
	}

	/** Bound to ShareApplication.share; a new app Context gets a new helper. */
	public static synchronized DBHelper getDBHelper() {
		// The context is compared by reference, and ShareApplication.share must be set before the
		// first call.
		if (dbHelper == null || context != ShareApplication.share) {
			context = ShareApplication.share;
			dbHelper = new DBHelper(context);
		}
		return dbHelper;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("create table listinfo (key text, json text, listtype text)");
		db.execSQL("create table readitem (n_mark text, shorturl text)");
		db.execSQL(table("listitemfa", Listitem.class, ""));
		db.execSQL(table("part_list", part.class, ""));
		// xiaoqu_item adds a type column with no matching field, so the generic insert and select
		// never fill it.
		db.execSQL(table("xiaoqu_item", XiaoQuItem.class, ", type text"));
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// version 1 only
	}

	// _id comes first, so select(table, "*", ...) finds a non-null value for any row
	private static String table(String name, Class<?> cls, String extra) {
		// For Listitem this produces "create table listitemfa (_id integer primary key, nid text,
		// title text, ...)", with one text column per field.
		String sql = "create table " + name + " (_id integer primary key" + extra;
		for (Field f : fields(cls)) {
			sql += ", " + f.getName() + " text";
		}
		return sql + ")";
	}

	private static List<Field> fields(Class<?> cls) {
		List<Field> list = new ArrayList<Field>();
		for (Field f : cls.getFields()) {
			// Static fields are skipped, so constants never become columns.
			if (!Modifier.isStatic(f.getModifiers())) {
				list.add(f);
			}
		}
		return list;
	}

	/** Caches a list reply under key (oldtype + page). */
	public void insert(String key, String json, String listtype) {
		SQLiteDatabase db = getWritableDatabase();
		// Deleting first keeps at most one cached reply per key.
		db.delete("listinfo", "key=?", new String[] { key });
		ContentValues cv = new ContentValues();
		cv.put("key", key);
		cv.put("json", json);
		cv.put("listtype", listtype);
		db.insert("listinfo", null, cv);
	}

	public <T> void insert(List<T> list, String table, Class<T> cls) throws Exception {
		SQLiteDatabase db = getWritableDatabase();
		for (T t : list) {
			ContentValues cv = new ContentValues();
			for (Field f : fields(cls)) {
				Object v = f.get(t);
				// A null field leaves its column NULL; select then skips it, and the object keeps
				// its default value.
				if (v != null) {
					cv.put(f.getName(), v.toString());
				}
			}
			db.insert(table, null, cv);
		}
	}

	public void delete(String table, String where, String[] args) {
		getWritableDatabase().delete(table, where, args);
	}

	public void deleteall(String[] tables) {
		for (String table : tables) {
			delete(table, null, null);
		}
	}

	/** The first value of column in the matching rows, or null. */
	public String select(String table, String column, String where, String[] args) {
		// The limit "1" reads a single row, and a missing table row yields null.
		Cursor c = getReadableDatabase().query(table, new String[] { column }, where, args, null, null, null, "1");
		try {
			return c.moveToFirst() ? c.getString(0) : null;
		} finally {
			c.close();
		}
	}

	public <T> ArrayList<T> select(String table, Class<T> cls, String where, int offset, int limit) throws Exception {
		return select(table, cls, where, null, offset, limit);
	}

	public <T> ArrayList<T> select(String table, Class<T> cls, String where, String[] args, int offset, int limit)
			throws Exception {
		ArrayList<T> list = new ArrayList<T>();
		// The limit is "offset,limit": for page 2 with count 20, the offset is 20 and the query
		// returns rows 21 to 40.
		Cursor c = getReadableDatabase().query(table, null, where, args, null, null, null, offset + "," + limit);
		try {
			while (c.moveToNext()) {
				// Each row class needs a public no-argument constructor.
				T t = cls.newInstance();
				for (Field f : fields(cls)) {
					int i = c.getColumnIndex(f.getName());
					if (i >= 0 && !c.isNull(i)) {
						String v = c.getString(i);
						// Only Integer fields are converted. Any other field must be a String,
						// because the text is assigned to it as is.
						f.set(t, f.getType() == Integer.class ? Integer.valueOf(v) : v);
					}
				}
				list.add(t);
			}
		} finally {
			c.close();
		}
		return list;
	}

	public int counts(String table, String where) {
		// A null where counts every row in the table.
		return (int) DatabaseUtils.queryNumEntries(getReadableDatabase(), table, where);
	}
}
