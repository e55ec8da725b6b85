/*
 * Persists annotated beans in one SQLite database by reflection. The fields marked with Column,
 * superclass fields included, are gathered once per class and shared by every instance. Before a
 * class's table is used, prepare checks it once per open database: it creates the table on a
 * write, or adds the columns it lacks. Writes turn a bean into ContentValues field by field. Reads
 * build each bean through its no-argument constructor and fill the fields whose column is present
 * and not NULL. init must run before any other call, since every statement goes through the
 * database it opens.
 */
package com.zenvatro.table;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stores the {@link Column} fields of {@link Table} beans in SQLite. A table is created on its
 * first write, an older table gets the columns it lacks, and a read of a table that does not
 * exist answers empty. Values always go in as parameters.
 */
public class TableDao {

    /**
     * Static, so the reflected field lists are shared by all instances; a class's fields do not
     * change at run time.
     */
    private static final Map<Class<?>, List<Field>> COLUMNS = new ConcurrentHashMap<>();
    /**
     * Classes whose table has already been created or widened in the current database; per
     * instance, and emptied whenever another file is opened.
     */
    private final Set<Class<?>> checked = ConcurrentHashMap.newKeySet();
    private SQLiteDatabase db;

    /**
     * Leaves db null, so init must be called before any query or write.
     */
    public TableDao() {
    }

    public TableDao(Context context, String name) {
        init(context, name);
    }

    /** Opens (or creates) the database file of that name; a second call for the same file keeps it open. */
    public synchronized void init(Context context, String name) {
        String path = context.getDatabasePath(name).getPath();
        // The name is resolved to a full path first, so calling init again with the same name on
        // an open database keeps both the handle and the checked set.
        if (db != null && db.isOpen() && path.equals(db.getPath())) return;
        if (db != null) db.close();
        // Tables checked in the previous file say nothing about the new one, so every class is
        // checked again.
        checked.clear();
        db = context.openOrCreateDatabase(name, Context.MODE_PRIVATE, null);
    }

    public void close() {
        // db and checked stay as they are; a later init for the same name sees the handle closed
        // and reopens it.
        if (db != null) db.close();
    }

    public static String getTableName(Class<?> cls) {
        Table table = cls.getAnnotation(Table.class);
        // A class Note without Table maps to the table "Note".
        return table == null ? cls.getSimpleName() : table.value();
    }

    public boolean hasTable(Class<?> cls) {
        // The table name is bound as a parameter, and count(*) always answers exactly one row.
        try (Cursor c = db.rawQuery("SELECT count(*) FROM sqlite_master WHERE type='table' AND name=?",
                new String[]{getTableName(cls)})) {
            return c.moveToFirst() && c.getInt(0) > 0;
        }
    }

    public void dropTable(Class<?> cls) {
        db.execSQL("DROP TABLE IF EXISTS " + quote(getTableName(cls)));
        // Forgetting the class makes the next write create the table again instead of trusting the
        // dropped one.
        checked.remove(cls);
    }

    public <T> List<T> queryAll(Class<T> cls) {
        return query(cls, null, null);
    }

    /** where may end with its own "order by ... limit n"; null reads every row. */
    public <T> List<T> query(Class<T> cls, String where, String[] args) {
        List<T> list = new ArrayList<>();
        // A missing table gives an empty list without creating it.
        if (!prepare(cls, false)) return list;
        // where is pasted in as SQL and args fill its ? marks in order; for example, where "age>?
        // order by age limit 5" with args {"18"}.
        String sql = "SELECT * FROM " + quote(getTableName(cls)) + (TextUtils.isEmpty(where) ? "" : " WHERE " + where);
        try (Cursor c = db.rawQuery(sql, args)) {
            while (c.moveToNext()) list.add(read(cls, c));
        }
        return list;
    }

    /** The row whose primary key is id, or null. */
    public <T> T find(Class<T> cls, String id) {
        // primary throws IllegalArgumentException for a class without a primary column before any
        // query runs.
        List<T> list = query(cls, quote(primary(cls).getAnnotation(Column.class).value()) + "=?", new String[]{id});
        return list.isEmpty() ? null : list.get(0);
    }

    /** Inserts each bean, replacing the row with the same primary key. */
    public void save(Object... beans) {
        for (Object bean : beans) {
            // Each bean uses its own class, so one call may write to several tables, and each
            // table is created on first use.
            prepare(bean.getClass(), true);
            // CONFLICT_REPLACE removes the row holding the same primary key and inserts the new
            // one in its place.
            db.insertWithOnConflict(quote(getTableName(bean.getClass())), null, values(bean), SQLiteDatabase.CONFLICT_REPLACE);
        }
    }

    public int update(Class<?> cls, ContentValues values, String where, String[] args) {
        // Creates a missing table first, so the count returned is 0 for a new empty table; the
        // keys of values are column names.
        prepare(cls, true);
        return db.update(quote(getTableName(cls)), values, where, args);
    }

    public int delete(Class<?> cls, String id) {
        // Answers 0 for a missing table without creating it.
        if (!prepare(cls, false)) return 0;
        return db.delete(quote(getTableName(cls)), quote(primary(cls).getAnnotation(Column.class).value()) + "=?", new String[]{id});
    }

    /** Deletes each bean's row by its primary key. */
    public void delete(Object[] beans) {
        for (Object bean : beans) {
            try {
                // The primary field is read by reflection and bound as text; a Long 42 becomes
                // "42".
                Object id = primary(bean.getClass()).get(bean);
                delete(bean.getClass(), id == null ? null : id.toString());
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** The statement is run at once (the cursor is filled), so an UPDATE given here takes effect too. */
    public Cursor rawQuery(String sql, String[] args) {
        Cursor c = db.rawQuery(sql, args);
        c.getCount();
        return c;
    }

    /**
     * Use in the order begin, setTransactionSuccessful, then endTransaction in a finally block;
     * ending without marking success rolls back.
     */
    public void beginTransaction() {
        db.beginTransaction();
    }

    public void setTransactionSuccessful() {
        db.setTransactionSuccessful();
    }

    public void endTransaction() {
        db.endTransaction();
    }

    /** Adds the missing columns of an existing table; creates a missing one when create is set. Answers whether it exists now. */
    private boolean prepare(Class<?> cls, boolean create) {
        if (checked.contains(cls)) return true;
        String table = quote(getTableName(cls));
        if (hasTable(cls)) {
            List<String> existing = new ArrayList<>();
            try (Cursor c = db.rawQuery("PRAGMA table_info(" + table + ")", null)) {
                while (c.moveToNext()) existing.add(c.getString(c.getColumnIndexOrThrow("name")));
            }
            for (Field f : columns(cls)) {
                String name = f.getAnnotation(Column.class).value();
                // Only adds columns: columns of removed fields stay, a changed field type is not
                // applied, and an added column gets no PRIMARY KEY clause.
                if (!existing.contains(name)) db.execSQL("ALTER TABLE " + table + " ADD COLUMN " + quote(name) + " " + type(f));
            }
        } else if (create) {
            // With a String primary id and an int count, this builds CREATE TABLE IF NOT EXISTS
            // "Note" ("id" TEXT PRIMARY KEY,"count" INTEGER,) and the next step trims the trailing
            // comma.
            StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(table).append(" (");
            for (Field f : columns(cls)) {
                Column column = f.getAnnotation(Column.class);
                sql.append(quote(column.value())).append(' ').append(type(f)).append(column.isPrimary() ? " PRIMARY KEY," : ",");
            }
            db.execSQL(sql.deleteCharAt(sql.length() - 1).append(')').toString());
        } else {
            return false;
        }
        if (!db.inTransaction()) checked.add(cls); // a rollback may undo what was made here
        return true;
    }

    private static List<Field> columns(Class<?> cls) {
        // Fields are listed subclass first, then each superclass up to Object; setAccessible lets
        // private fields be read and written.
        return COLUMNS.computeIfAbsent(cls, k -> {
            List<Field> list = new ArrayList<>();
            for (Class<?> c = k; c != null && c != Object.class; c = c.getSuperclass()) {
                for (Field f : c.getDeclaredFields()) {
                    // Static fields are skipped even when annotated.
                    if (f.isAnnotationPresent(Column.class) && !Modifier.isStatic(f.getModifiers())) {
                        f.setAccessible(true);
                        list.add(f);
                    }
                }
            }
            return list;
        });
    }

    private static Field primary(Class<?> cls) {
        for (Field f : columns(cls)) {
            // The first primary field in column order wins, so a subclass's primary field shadows
            // a superclass's.
            if (f.getAnnotation(Column.class).isPrimary()) return f;
        }
        throw new IllegalArgumentException(cls.getName() + " has no primary column");
    }

    private static String type(Field f) {
        Class<?> t = f.getType();
        // Float and double, boxed or not, map to REAL; String maps to TEXT; every other type,
        // booleans included, maps to INTEGER.
        if (t == double.class || t == float.class || t == Double.class || t == Float.class) return "REAL";
        return t == String.class ? "TEXT" : "INTEGER";
    }

    private static String quote(String name) {
        // Double quotes make names that are SQL keywords, such as order, usable as table and
        // column names.
        return '"' + name + '"';
    }

    private static ContentValues values(Object bean) {
        ContentValues values = new ContentValues();
        try {
            for (Field f : columns(bean.getClass())) {
                String name = f.getAnnotation(Column.class).value();
                Object v = f.get(bean);
                // A null field stores NULL; true is stored as 1 and false as 0; Float and Double
                // go in as double; other Numbers go in as long, so an Integer 7 becomes 7L;
                // anything else is stored as its toString.
                if (v == null) values.putNull(name);
                else if (v instanceof Boolean) values.put(name, (Boolean) v ? 1 : 0);
                else if (v instanceof Double || v instanceof Float) values.put(name, ((Number) v).doubleValue());
                else if (v instanceof Number) values.put(name, ((Number) v).longValue());
                else values.put(name, v.toString());
            }
        } catch (IllegalAccessException e) {
            // Reflection failures are rethrown unchecked, so callers need no try block.
            throw new IllegalStateException(e);
        }
        return values;
    }

    private static <T> T read(Class<T> cls, Cursor c) {
        try {
            // The bean needs a no-argument constructor of any visibility; without one the
            // NoSuchMethodException comes back wrapped in IllegalStateException.
            Constructor<T> constructor = cls.getDeclaredConstructor();
            constructor.setAccessible(true);
            T bean = constructor.newInstance();
            for (Field f : columns(cls)) {
                // The index comes from the column's name, so the order of columns in SELECT * does
                // not matter.
                int i = c.getColumnIndex(f.getAnnotation(Column.class).value());
                // A column missing from the result, or a NULL value, leaves the field at whatever
                // the constructor gave it, for example 0 for an int.
                if (i < 0 || c.isNull(i)) continue;
                // Fields of types not listed here, such as byte, char or other objects, are never
                // filled.
                Class<?> t = f.getType();
                if (t == String.class) f.set(bean, c.getString(i));
                else if (t == int.class || t == Integer.class) f.set(bean, c.getInt(i));
                else if (t == long.class || t == Long.class) f.set(bean, c.getLong(i));
                else if (t == boolean.class || t == Boolean.class) f.set(bean, c.getInt(i) != 0);
                else if (t == double.class || t == Double.class) f.set(bean, c.getDouble(i));
                else if (t == float.class || t == Float.class) f.set(bean, c.getFloat(i));
                else if (t == short.class || t == Short.class) f.set(bean, c.getShort(i));
            }
            return bean;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
