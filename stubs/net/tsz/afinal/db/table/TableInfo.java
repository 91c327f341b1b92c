/*
 * Replacement for the afinal library (not served by any registry): an entity's table, its key and
 * its columns (every non-static field; the key is the @Id field, else "id").
 */
package net.tsz.afinal.db.table;

import net.tsz.afinal.annotation.sqlite.Id;
import net.tsz.afinal.annotation.sqlite.Table;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public class TableInfo {
    private static final ConcurrentHashMap<Class<?>, TableInfo> TABLES = new ConcurrentHashMap<>();

    private final String tableName;
    private Field id;
    private final List<Field> columns = new ArrayList<>();
    private boolean checkDatabese;

    private TableInfo(Class<?> type) {
        Table table = type.getAnnotation(Table.class);
        tableName = table != null ? table.name() : type.getName().replace('.', '_');
        for (Field field : type.getDeclaredFields()) {
            if (Modifier.isStatic(field.getModifiers()) || Modifier.isTransient(field.getModifiers())) {
                continue;
            }
            field.setAccessible(true);
            // Without @Id, only a field named id becomes the key here, unlike afinal, which also
            // accepts a field named _id.
            if (field.isAnnotationPresent(Id.class) || (id == null && field.getName().equals("id"))) {
                id = field;
            } else {
                columns.add(field);
            }
        }
    }

    public static TableInfo get(Class<?> type) {
        return TABLES.computeIfAbsent(type, TableInfo::new);
    }

    public String getTableName() {
        return tableName;
    }

    public Field getId() {
        return id;
    }

    public List<Field> getColumns() {
        return columns;
    }

    public boolean isCheckDatabese() {
        return checkDatabese;
    }

    public void setCheckDatabese(boolean checkDatabese) {
        this.checkDatabese = checkDatabese;
    }
}
