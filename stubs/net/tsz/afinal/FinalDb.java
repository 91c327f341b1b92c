/*
 * Replacement for the afinal library's FinalDb (not served by any registry): a small ORM over
 * android.database.sqlite. Rows map to entity fields by name; values always go in as parameters.
 */
package net.tsz.afinal;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import net.tsz.afinal.db.table.TableInfo;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public class FinalDb {
    private static final ConcurrentHashMap<String, FinalDb> DATABASES = new ConcurrentHashMap<>();

    private final SQLiteDatabase db;

    private FinalDb(final DaoConfig config) {
        db = new SQLiteOpenHelper(config.context.getApplicationContext(), config.dbName, null, config.dbVersion) {
            @Override
            public void onCreate(SQLiteDatabase database) {
            }

            @Override
            public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
                if (config.listener != null) {
                    config.listener.onUpgrade(database, oldVersion, newVersion);
                }
            }
        }.getWritableDatabase();
    }

    /** One instance per database name. */
    public static FinalDb create(DaoConfig config) {
        return DATABASES.computeIfAbsent(config.dbName, name -> new FinalDb(config));
    }

    public void checkTableExist(Class<?> type) {
        TableInfo table = TableInfo.get(type);
        if (table.isCheckDatabese()) {
            return;
        }
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS \"").append(table.getTableName()).append("\" (");
        Field id = table.getId();
        boolean numericId = id.getType() == int.class || id.getType() == long.class
                || id.getType() == Integer.class || id.getType() == Long.class;
        sql.append('"').append(id.getName()).append(numericId ? "\" INTEGER PRIMARY KEY AUTOINCREMENT" : "\" TEXT PRIMARY KEY");
        for (Field column : table.getColumns()) {
            sql.append(", \"").append(column.getName()).append('"');
        }
        db.execSQL(sql.append(')').toString());
        table.setCheckDatabese(true);
    }

    /** Inserts the entity, or replaces the row with its key; true when a row was written. */
    public boolean addOrUpdate(Object entity) {
        TableInfo table = TableInfo.get(entity.getClass());
        checkTableExist(entity.getClass());
        ContentValues values = new ContentValues();
        try {
            put(values, table.getId(), entity);
            for (Field column : table.getColumns()) {
                put(values, column, entity);
            }
        } catch (IllegalAccessException e) {
            return false;
        }
        return db.insertWithOnConflict(table.getTableName(), null, values, SQLiteDatabase.CONFLICT_REPLACE) != -1;
    }

    /** Every row, in orderBy's order ("time DESC LIMIT 5" may carry a limit); never null. */
    public <T> List<T> findAll(Class<T> type, String orderBy) {
        TableInfo table = TableInfo.get(type);
        checkTableExist(type);
        ArrayList<T> list = new ArrayList<>();
        try (Cursor cursor = db.rawQuery("SELECT * FROM \"" + table.getTableName() + "\" ORDER BY " + orderBy, null)) {
            while (cursor.moveToNext()) {
                list.add(read(cursor, type, table));
            }
        }
        return list;
    }

    public <T> T findById(Object id, Class<T> type) {
        TableInfo table = TableInfo.get(type);
        checkTableExist(type);
        try (Cursor cursor = db.rawQuery("SELECT * FROM \"" + table.getTableName() + "\" WHERE \""
                + table.getId().getName() + "\" = ?", new String[]{String.valueOf(id)})) {
            return cursor.moveToNext() ? read(cursor, type, table) : null;
        }
    }

    public void deleteById(Class<?> type, Object id) {
        TableInfo table = TableInfo.get(type);
        checkTableExist(type);
        db.delete("\"" + table.getTableName() + "\"", "\"" + table.getId().getName() + "\" = ?", new String[]{String.valueOf(id)});
    }

    public void deleteAll(Class<?> type) {
        checkTableExist(type);
        db.delete("\"" + TableInfo.get(type).getTableName() + "\"", null, null);
    }

    private static void put(ContentValues values, Field field, Object entity) throws IllegalAccessException {
        Object value = field.get(entity);
        if (value == null) {
            values.putNull(field.getName());
        } else if (value instanceof Boolean) {
            values.put(field.getName(), (Boolean) value ? 1 : 0);
        } else {
            values.put(field.getName(), String.valueOf(value));
        }
    }

    private static <T> T read(Cursor cursor, Class<T> type, TableInfo table) {
        try {
            T entity = type.getDeclaredConstructor().newInstance();
            List<Field> fields = new ArrayList<>(table.getColumns());
            fields.add(table.getId());
            for (Field field : fields) {
                int index = cursor.getColumnIndex(field.getName());
                if (index < 0 || cursor.isNull(index)) {
                    continue;
                }
                Class<?> t = field.getType();
                if (t == int.class || t == Integer.class) {
                    field.set(entity, cursor.getInt(index));
                } else if (t == long.class || t == Long.class) {
                    field.set(entity, cursor.getLong(index));
                } else if (t == float.class || t == Float.class) {
                    field.set(entity, cursor.getFloat(index));
                } else if (t == double.class || t == Double.class) {
                    field.set(entity, cursor.getDouble(index));
                } else if (t == boolean.class || t == Boolean.class) {
                    field.set(entity, cursor.getInt(index) != 0);
                } else {
                    field.set(entity, cursor.getString(index));
                }
            }
            return entity;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot read " + type.getName(), e);
        }
    }

    public interface DbUpdateListener {
        void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion);
    }

    public static class DaoConfig {
        private Context context;
        private String dbName = "afinal.db";
        private int dbVersion = 1;
        private DbUpdateListener listener;

        public void setContext(Context context) {
            this.context = context;
        }

        public void setDbName(String dbName) {
            this.dbName = dbName;
        }

        public void setDbVersion(int dbVersion) {
            this.dbVersion = dbVersion;
        }

        public void setDbUpdateListener(DbUpdateListener listener) {
            this.listener = listener;
        }

        /**
         * The flag is ignored in this stub, so no SQL is logged, unlike afinal, which logs its
         * statements when debugging is on.
         */
        public void setDebug(boolean debug) {
        }
    }
}
