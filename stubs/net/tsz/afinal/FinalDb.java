/*
 * Stand-in for the afinal library (not served by any registry), written for this app.
 * Keeps plain model objects in a SQLite database: each non-static field is a column of the
 * model's table (@Table's name, else the class's simple name); the @Id field, or a field named
 * id, is the integer key, assigned by SQLite when it is 0. Values go in as bound parameters;
 * the where-strings the app passes are used as they come.
 */
package net.tsz.afinal;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.tsz.afinal.annotation.sqlite.Id;
import net.tsz.afinal.annotation.sqlite.Table;

public class FinalDb {

	private static final String TAG = "FinalDb";
	private final SQLiteDatabase db;
	private final boolean debug;
	private final Set<Class<?>> tables = new HashSet<Class<?>>();

	private FinalDb(SQLiteDatabase db, boolean debug) {
		this.db = db;
		this.debug = debug;
	}

	public static FinalDb create(Context context, String dbName, boolean isDebug) {
		return new FinalDb(context.openOrCreateDatabase(dbName, Context.MODE_PRIVATE, null), isDebug);
	}

	public <T> List<T> findAll(Class<T> clazz) {
		return findAllByWhere(clazz, null);
	}

	public <T> List<T> findAllByWhere(Class<T> clazz, String strWhere) {
		checkTable(clazz);
		log("select from " + tableName(clazz) + " where " + strWhere);
		List<T> list = new ArrayList<T>();
		Cursor cursor = db.query(tableName(clazz), null, strWhere, null, null, null, null);
		List<Field> fields = columns(clazz);
		int[] indexes = new int[fields.size()];
		for (int k = 0; k < indexes.length; k++) {
			indexes[k] = cursor.getColumnIndex(columnName(fields.get(k)));
		}
		try {
			while (cursor.moveToNext()) {
				T entity = clazz.getDeclaredConstructor().newInstance();
				for (int k = 0; k < indexes.length; k++) {
					if (indexes[k] >= 0) {
						read(cursor, indexes[k], fields.get(k), entity);
					}
				}
				list.add(entity);
			}
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		} finally {
			cursor.close();
		}
		return list;
	}

	public void save(Object entity) {
		checkTable(entity.getClass());
		ContentValues values = values(entity, true);
		log("insert into " + tableName(entity.getClass()) + " " + values);
		db.insertOrThrow(tableName(entity.getClass()), null, values);
	}

	public void update(Object entity, String strWhere) {
		checkTable(entity.getClass());
		ContentValues values = values(entity, false);
		log("update " + tableName(entity.getClass()) + " set " + values + " where " + strWhere);
		db.update(tableName(entity.getClass()), values, strWhere, null);
	}

	/** Updates the entity's own row, the one its key names. */
	public void update(Object entity) {
		checkTable(entity.getClass());
		try {
			for (Field f : columns(entity.getClass())) {
				if (isKey(f)) {
					log("update " + tableName(entity.getClass()) + " where " + columnName(f) + " = " + f.get(entity));
					db.update(tableName(entity.getClass()), values(entity, false), columnName(f) + " = ?",
							new String[] { String.valueOf(f.get(entity)) });
				}
			}
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
	}

	public void deleteByWhere(Class<?> clazz, String strWhere) {
		checkTable(clazz);
		log("delete from " + tableName(clazz) + " where " + strWhere);
		db.delete(tableName(clazz), strWhere, null);
	}

	private void log(String sql) {
		if (debug) {
			Log.d(TAG, sql);
		}
	}

	private void checkTable(Class<?> clazz) {
		if (tables.contains(clazz)) {
			return;
		}
		StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ")
				.append(tableName(clazz)).append(" (");
		String sep = "";
		for (Field f : columns(clazz)) {
			sql.append(sep).append(columnName(f)).append(' ').append(sqlType(f.getType()));
			if (isKey(f)) {
				sql.append(" PRIMARY KEY");
			}
			sep = ", ";
		}
		db.execSQL(sql.append(')').toString());
		tables.add(clazz);
	}

	private static ContentValues values(Object entity, boolean withKey) {
		ContentValues values = new ContentValues();
		try {
			for (Field f : columns(entity.getClass())) {
				Object v = f.get(entity);
				if (isKey(f) && (!withKey || ((Number) v).longValue() == 0)) {
					continue;
				}
				String name = columnName(f);
				if (v == null) {
					values.putNull(name);
				} else if (v instanceof Boolean) {
					values.put(name, (Boolean) v ? 1 : 0);
				} else if (v instanceof Float || v instanceof Double) {
					values.put(name, ((Number) v).doubleValue());
				} else if (v instanceof Number) {
					values.put(name, ((Number) v).longValue());
				} else {
					values.put(name, v.toString());
				}
			}
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
		return values;
	}

	private static void read(Cursor c, int i, Field f, Object entity) throws IllegalAccessException {
		Class<?> t = f.getType();
		if (t == String.class) {
			f.set(entity, c.getString(i));
		} else if (t == int.class || t == Integer.class) {
			f.set(entity, c.getInt(i));
		} else if (t == long.class || t == Long.class) {
			f.set(entity, c.getLong(i));
		} else if (t == boolean.class || t == Boolean.class) {
			f.set(entity, c.getInt(i) != 0);
		} else if (t == float.class || t == Float.class) {
			f.set(entity, c.getFloat(i));
		} else if (t == double.class || t == Double.class) {
			f.set(entity, c.getDouble(i));
		}
	}

	private static List<Field> columns(Class<?> clazz) {
		List<Field> fields = new ArrayList<Field>();
		for (Field f : clazz.getDeclaredFields()) {
			if (!Modifier.isStatic(f.getModifiers()) && !Modifier.isTransient(f.getModifiers())
					&& !f.isSynthetic()) {
				f.setAccessible(true);
				fields.add(f);
			}
		}
		return fields;
	}

	private static boolean isKey(Field f) {
		return f.isAnnotationPresent(Id.class) || "id".equals(f.getName());
	}

	private static String columnName(Field f) {
		Id id = f.getAnnotation(Id.class);
		return id != null && !id.column().isEmpty() ? id.column() : f.getName();
	}

	private static String sqlType(Class<?> t) {
		if (t == String.class) {
			return "TEXT";
		}
		if (t == float.class || t == double.class || t == Float.class || t == Double.class) {
			return "REAL";
		}
		return "INTEGER";
	}

	private static String tableName(Class<?> clazz) {
		Table table = clazz.getAnnotation(Table.class);
		return table != null ? table.name() : clazz.getSimpleName();
	}
}
