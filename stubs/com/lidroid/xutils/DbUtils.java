// Stand-in for xUtils 2's DbUtils over SQLite: one table per entity class, made on first use.
// The table is @Table's name or the class name; a column is @Column's or @Id's name or the field's;
// the id is the @Id field or a field named id, auto-incremented unless @NoAutoIncrement.
package com.lidroid.xutils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.NoAutoIncrement;
import com.lidroid.xutils.db.annotation.NotNull;
import com.lidroid.xutils.db.annotation.Table;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class DbUtils {
    private static final Map<String, DbUtils> OPEN = new HashMap<String, DbUtils>();
    private final SQLiteDatabase db;
    private final Set<Class<?>> created = new HashSet<Class<?>>();

    private DbUtils(SQLiteDatabase db) {
        this.db = db;
    }

    /** One open database per file, shared by all its callers. */
    public static synchronized DbUtils create(Context context, String dbName) {
        String path = context.getDatabasePath(dbName).getPath();
        DbUtils dbUtils = OPEN.get(path);
        if (dbUtils == null) {
            dbUtils = new DbUtils(context.getApplicationContext().openOrCreateDatabase(dbName, Context.MODE_PRIVATE, null));
            OPEN.put(path, dbUtils);
        }
        return dbUtils;
    }

    public <T> T findFirst(Selector selector) throws DbException {
        List<T> list = findAll(selector.limit(1));
        return list.isEmpty() ? null : list.get(0);
    }

    @SuppressWarnings("unchecked")
    public <T> List<T> findAll(Selector selector) throws DbException {
        List<T> list = new ArrayList<T>();
        try {
            Class<?> type = selector.entityType;
            // xUtils 2 gives null from findAll when the entity's table does not exist yet; this
            // stub creates the table instead and returns an empty list.
            createTable(type);
            Cursor c = db.query(table(type), null, selector.where.length() == 0 ? null : selector.where.toString(),
                    selector.args.toArray(new String[0]), null, null, selector.orderBy, selector.getLimit());
            try {
                while (c.moveToNext()) {
                    Object bean = type.getDeclaredConstructor().newInstance();
                    for (Field f : fields(type)) {
                        int i = c.getColumnIndex(column(f));
                        if (i < 0 || c.isNull(i)) {
                            continue;
                        }
                        Class<?> t = f.getType();
                        if (t == int.class || t == Integer.class) {
                            f.set(bean, c.getInt(i));
                        } else if (t == long.class || t == Long.class) {
                            f.set(bean, c.getLong(i));
                        } else if (t == boolean.class || t == Boolean.class) {
                            f.set(bean, c.getInt(i) != 0);
                        } else if (t == double.class || t == Double.class) {
                            f.set(bean, c.getDouble(i));
                        } else if (t == float.class || t == Float.class) {
                            f.set(bean, c.getFloat(i));
                        } else {
                            // Any other field type is read back as a string here. A field such as
                            // a Date or byte[], which xUtils 2 stores through its column
                            // converters, fails in this stub and comes out as a DbException.
                            f.set(bean, c.getString(i));
                        }
                    }
                    list.add((T) bean);
                }
            } finally {
                c.close();
            }
        } catch (Exception e) {
            throw new DbException(e);
        }
        return list;
    }

    public void saveOrUpdate(Object entity) throws DbException {
        try {
            Class<?> type = entity.getClass();
            createTable(type);
            ContentValues values = new ContentValues();
            Field id = idField(type);
            for (Field f : fields(type)) {
                Object v = f.get(entity);
                if (f.equals(id) && autoIncrement(f) && ((Number) v).longValue() == 0) {
                    continue;
                }
                if (v == null) {
                    values.putNull(column(f));
                } else if (v instanceof Boolean) {
                    values.put(column(f), (Boolean) v ? 1 : 0);
                } else {
                    values.put(column(f), v.toString());
                }
            }
            long rowId = db.insertWithOnConflict(table(type), null, values, SQLiteDatabase.CONFLICT_REPLACE);
            if (rowId < 0) {
                throw new DbException(new IllegalStateException("not saved: " + entity));
            }
            if (id != null && autoIncrement(id) && ((Number) id.get(entity)).longValue() == 0) {
                id.set(entity, id.getType() == int.class ? (Object) (int) rowId : (Object) rowId);
            }
        } catch (DbException e) {
            throw e;
        } catch (Exception e) {
            throw new DbException(e);
        }
    }

    public void saveOrUpdateAll(List<?> entities) throws DbException {
        db.beginTransaction();
        try {
            for (Object o : entities) {
                saveOrUpdate(o);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    private void createTable(Class<?> type) {
        if (!created.add(type)) {
            return;
        }
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS \"" + table(type) + "\" (");
        Field id = idField(type);
        String sep = "";
        for (Field f : fields(type)) {
            Class<?> t = f.getType();
            boolean integer = t == int.class || t == long.class || t == boolean.class || t == Integer.class
                    || t == Long.class || t == Boolean.class;
            boolean real = t == double.class || t == float.class || t == Double.class || t == Float.class;
            sql.append(sep).append('"').append(column(f)).append("\" ").append(integer ? "INTEGER" : real ? "REAL" : "TEXT");
            if (f.equals(id)) {
                sql.append(" PRIMARY KEY").append(autoIncrement(f) ? " AUTOINCREMENT" : "");
            } else if (f.isAnnotationPresent(NotNull.class)) {
                sql.append(" NOT NULL");
            }
            sep = ", ";
        }
        db.execSQL(sql.append(')').toString());
    }

    private static String table(Class<?> type) {
        Table t = type.getAnnotation(Table.class);
        return t != null && t.name().length() > 0 ? t.name() : type.getName().replace('.', '_');
    }

    private static String column(Field f) {
        Id id = f.getAnnotation(Id.class);
        if (id != null && id.column().length() > 0) {
            return id.column();
        }
        Column c = f.getAnnotation(Column.class);
        return c != null && c.column().length() > 0 ? c.column() : f.getName();
    }

    private static boolean autoIncrement(Field f) {
        Class<?> t = f.getType();
        return !f.isAnnotationPresent(NoAutoIncrement.class) && (t == int.class || t == long.class);
    }

    private static Field idField(Class<?> type) {
        Field named = null;
        for (Field f : fields(type)) {
            if (f.isAnnotationPresent(Id.class)) {
                return f;
            }
            if (f.getName().equals("id") || f.getName().equals("_id")) {
                named = f;
            }
        }
        return named;
    }

    private static List<Field> fields(Class<?> type) {
        List<Field> list = new ArrayList<Field>();
        for (Field f : type.getDeclaredFields()) {
            int m = f.getModifiers();
            if (!Modifier.isStatic(m) && !Modifier.isTransient(m)) {
                f.setAccessible(true);
                list.add(f);
            }
        }
        return list;
    }
}
