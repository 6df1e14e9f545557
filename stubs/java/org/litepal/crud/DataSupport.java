// Stand-in for LitePal 1.x (org.litepal.crud.DataSupport), which no registry serves. Written from
// the app's calls only. Each entity class gets its own table in Android's SQLite (database
// "litepal.db" in the context LitePalApplication holds), made on first use from the class's
// non-static, non-transient fields of simple types; a field named id is the row id. A List field
// of entities gives the element's table a "<owner>_id" column, as LitePal does. Values are always
// bound as parameters.
package org.litepal.crud;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import org.litepal.LitePalApplication;
import org.litepal.annotation.Column;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class DataSupport {

    /** Row id once saved or loaded; 0 while the object is not in its table. */
    long baseObjId;

    private static Context dbContext;
    private static SQLiteDatabase db;
    private static final Set<Class<?>> tables = new HashSet<>();

    /** Opens the database of the current context and makes the class's table when first used. */
    static synchronized SQLiteDatabase db(Class<?> c) {
        Context context = LitePalApplication.getContext();
        if (db == null || dbContext != context || !db.isOpen()) {
            // The database name is fixed here and no litepal.xml is read, while LitePal takes the
            // name, version and mapped classes from that file.
            db = context.openOrCreateDatabase("litepal.db", Context.MODE_PRIVATE, null);
            dbContext = context;
            tables.clear();
        }
        if (tables.add(c)) {
            // A table made earlier stays as it is, so a field added to the class later gets no
            // column here; LitePal alters its tables when the version in litepal.xml rises.
            StringBuilder sql = new StringBuilder("create table if not exists " + table(c) + " (id integer primary key autoincrement");
            for (Field f : fields(c)) {
                Column col = f.getAnnotation(Column.class);
                if (f.getName().equals("id")) continue;
                sql.append(", \"").append(f.getName()).append("\" ").append(sqlType(f.getType()));
                if (col != null && col.unique()) sql.append(" unique");
                if (col != null && !col.defaultValue().isEmpty()) sql.append(" default '").append(col.defaultValue().replace("'", "''")).append("'");
            }
            db.execSQL(sql.append(")").toString());
            for (Field f : c.getDeclaredFields()) {
                Type t = f.getGenericType();
                Type element = t instanceof ParameterizedType && List.class == f.getType() ? ((ParameterizedType) t).getActualTypeArguments()[0] : null;
                if (element instanceof Class && DataSupport.class.isAssignableFrom((Class<?>) element)) {
                    db((Class<?>) element);
                    try {
                        db.execSQL("alter table " + table((Class<?>) element) + " add column " + c.getSimpleName().toLowerCase() + "_id integer");
                    } catch (SQLException alreadyThere) {
                        // made before
                    }
                }
            }
            Class<?> outer = c.getEnclosingClass();
            if (outer != null && DataSupport.class.isAssignableFrom(outer)) db(outer);
        }
        return db;
    }

    static String table(Class<?> c) {
        return "\"" + c.getSimpleName() + "\"";
    }

    static String sqlType(Class<?> t) {
        if (t == String.class) return "text";
        if (t == double.class || t == float.class || t == Double.class || t == Float.class) return "real";
        if (t == int.class || t == long.class || t == boolean.class || t == Integer.class || t == Long.class || t == Boolean.class) return "integer";
        // Other field types, java.util.Date among them, get no column in this stub and are neither
        // saved nor loaded, while LitePal also stores Date fields.
        return null;
    }

    static List<Field> fields(Class<?> c) {
        List<Field> list = new ArrayList<>();
        for (; c != DataSupport.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                int m = f.getModifiers();
                if (!Modifier.isStatic(m) && !Modifier.isTransient(m) && !f.isSynthetic() && sqlType(f.getType()) != null) {
                    f.setAccessible(true);
                    list.add(f);
                }
            }
        }
        return list;
    }

    static <T> List<T> query(Class<T> c, String sql, String[] args) {
        List<T> list = new ArrayList<>();
        Cursor cursor = db(c).rawQuery(sql, args);
        try {
            Constructor<T> constructor = c.getDeclaredConstructor();
            constructor.setAccessible(true);
            List<Field> fields = fields(c);
            while (cursor.moveToNext()) {
                T o = constructor.newInstance();
                ((DataSupport) o).baseObjId = cursor.getLong(cursor.getColumnIndex("id"));
                for (Field f : fields) {
                    int i = cursor.getColumnIndex(f.getName());
                    if (i >= 0 && !cursor.isNull(i)) f.set(o, read(f.getType(), cursor, i));
                }
                list.add(o);
            }
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        } finally {
            cursor.close();
        }
        return list;
    }

    static Object read(Class<?> t, Cursor c, int i) {
        if (t == int.class || t == Integer.class) return c.getInt(i);
        if (t == long.class || t == Long.class) return c.getLong(i);
        if (t == boolean.class || t == Boolean.class) return c.getInt(i) != 0;
        if (t == double.class || t == Double.class) return c.getDouble(i);
        if (t == float.class || t == Float.class) return c.getFloat(i);
        return c.getString(i);
    }

    /** The fields' values: without nulls on insert; only the non-default ones for updateAll. */
    ContentValues values(boolean insert, boolean skipDefaults) {
        ContentValues values = new ContentValues();
        try {
            for (Field f : fields(getClass())) {
                Object v = f.get(this);
                if (f.getName().equals("id") || (v == null && insert)
                        || (skipDefaults && (v == null || Boolean.FALSE.equals(v) || (v instanceof Number && ((Number) v).doubleValue() == 0)))) continue;
                if (v == null) values.putNull(f.getName());
                else if (v instanceof Boolean) values.put(f.getName(), (Boolean) v ? 1 : 0);
                else if (v instanceof Double || v instanceof Float) values.put(f.getName(), ((Number) v).doubleValue());
                else if (v instanceof Number) values.put(f.getName(), ((Number) v).longValue());
                else values.put(f.getName(), v.toString());
            }
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
        return values;
    }

    static String clause(String[] conditions) {
        return conditions.length > 0 ? conditions[0] : null;
    }

    static String[] args(String[] conditions) {
        return conditions.length > 1 ? Arrays.copyOfRange(conditions, 1, conditions.length) : null;
    }

    /** Inserts the object, or updates its row once it is saved. */
    public boolean save() {
        SQLiteDatabase d = db(getClass());
        if (baseObjId > 0) {
            d.update(table(getClass()), values(false, false), "id = ?", new String[]{String.valueOf(baseObjId)});
            return true;
        }
        long id = d.insert(table(getClass()), null, values(true, false));
        if (id == -1) return false;
        baseObjId = id;
        try {
            for (Field f : fields(getClass())) {
                if (f.getName().equals("id")) f.set(this, f.getType() == int.class || f.getType() == Integer.class ? (Object) (int) id : (Object) id);
            }
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
        return true;
    }

    public int delete() {
        // Only this object's own row is removed here, while LitePal's delete also removes
        // associated rows in other tables that refer to it.
        if (baseObjId <= 0) return 0;
        int rows = db(getClass()).delete(table(getClass()), "id = ?", new String[]{String.valueOf(baseObjId)});
        baseObjId = 0;
        return rows;
    }

    /** Writes the fields that do not hold their type's default value to the matching rows. */
    public int updateAll(String... conditions) {
        ContentValues values = values(false, true);
        return values.size() == 0 ? 0 : db(getClass()).update(table(getClass()), values, clause(conditions), args(conditions));
    }

    public static ClusterQuery where(String... conditions) {
        return new ClusterQuery(conditions);
    }

    public static <T> List<T> findAll(Class<T> modelClass, long... ids) {
        String[] args = new String[ids.length];
        StringBuilder in = new StringBuilder();
        for (int i = 0; i < ids.length; i++) {
            args[i] = String.valueOf(ids[i]);
            in.append(i == 0 ? "?" : ",?");
        }
        return query(modelClass, "select * from " + table(modelClass) + (ids.length == 0 ? "" : " where id in (" + in + ")"), args);
    }

    public static int deleteAll(Class<?> modelClass, String... conditions) {
        return db(modelClass).delete(table(modelClass), clause(conditions), args(conditions));
    }

    public static int updateAll(Class<?> modelClass, ContentValues values, String... conditions) {
        return db(modelClass).update(table(modelClass), values, clause(conditions), args(conditions));
    }

    public static <T extends DataSupport> void saveAll(Collection<T> collection) {
        if (collection == null || collection.isEmpty()) return;
        SQLiteDatabase d = db(collection.iterator().next().getClass());
        d.beginTransaction();
        try {
            for (T t : collection) t.save();
            d.setTransactionSuccessful();
        } finally {
            d.endTransaction();
        }
    }
}
