/*
 * Opens the local account database through FinalDb and migrates the UserInfo table when the schema
 * version rises. Each getDb call builds a fresh config with the same name, version and upgrade
 * listener, then makes sure the UserInfo table exists. On upgrade the listener compares the
 * table's columns with the fields declared on UserInfo and adds any that are missing. It then
 * applies two fixed changes keyed to versions 2 and 3.
 */
package com.dalvadex.login.common.db;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.dh.framework.DHFramework;
import com.dh.framework.exception.DHException;
import com.dh.logsdk.log.Log;
import com.dalvadex.login.common.db.entities.UserInfo;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;

import net.tsz.afinal.FinalDb;
import net.tsz.afinal.db.table.TableInfo;

/**
 * 帐号存储
 */
public final class UserDatabase {

	private static String dbName = "dhuser.db";
	// 当表字段有增加时，需要增加dbVersion，以方便DbUpdateListener中进行更新
	private final static int dbVersion = (int) Long.parseLong("2.3.11".replace(".", ""));

	private static DbUpgradeListener upgradeListener = new DbUpgradeListener();

	public static FinalDb getDb(Context context) {
		FinalDb.DaoConfig config = new FinalDb.DaoConfig();
		config.setContext(context);
		config.setDbName(dbName);
		config.setDbVersion(dbVersion);
		config.setDbUpdateListener(upgradeListener);
		config.setDebug(DHFramework.getInstance().getConf(context).DATA.getBoolean("dh_log"));
		FinalDb finalDb = FinalDb.create(config);
		finalDb.checkTableExist(UserInfo.class); //确保此表创建
		return finalDb;
	}

	private static boolean tableExists(SQLiteDatabase sqliteDatabase, TableInfo table) {
		// The flag cached on TableInfo skips the sqlite_master query once the table has been seen.
		if (table.isCheckDatabese()) {
			return true;
		}
		String sql = "SELECT COUNT(*) AS c FROM sqlite_master WHERE type ='table' AND name ='"
				+ table.getTableName() + "' ";
		Cursor cursor = null;
		try {
			cursor = sqliteDatabase.rawQuery(sql, null);
			if (cursor != null && cursor.moveToNext()) {
				int count = cursor.getInt(0);
				if (count > 0) {
					table.setCheckDatabese(true);
					return true;
				}
			}
		} catch (Exception e) {
			// A failed query is logged and treated as the table being absent.
			new DHException(e).log();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return false;
	}

	private final static class DbUpgradeListener implements FinalDb.DbUpdateListener {

		@Override
		public final void onUpgrade(SQLiteDatabase sqliteDatabase, int oldVersion, int newVersion) {
			Log.d("oldVersion:" + oldVersion + ", newVersion:" + newVersion);
			TableInfo table = TableInfo.get(UserInfo.class);
			// With no UserInfo table there is nothing to alter, and the version-specific steps are
			// skipped as well.
			if (tableExists(sqliteDatabase, table)) {
				Cursor cursor = null;
				try {
					// Column names come from the cursor itself, so this works even when the table
					// has no rows.
					cursor = sqliteDatabase.rawQuery("select * from DHUserInfo", null);
					List<String> dbColumns = Arrays.asList(cursor.getColumnNames());
					Log.d(dbColumns.toString());

					//比较结构体中的所有成员变量
					Field[] fields = UserInfo.class.getDeclaredFields();
					if (fields != null && fields.length > 0) {
						Log.d(" UserInfo: fields " + fields.length);
						String fieldName;
						Class<?> fieldType;
						for (Field field : fields) {
							fieldName = field.getName();
							// serialVersionUID is a Java field, not a column, so it is never
							// added.
							if (dbColumns.contains(fieldName) || fieldName.equals("serialVersionUID")) {
								continue;
							}
							fieldType = field.getType();
							Log.d(" UserInfo: className " + fieldType.toString());

							// Only String, int, long and float fields get a column; a field of any
							// other type is left out.
							if (fieldType == String.class) {
								sqliteDatabase.execSQL("alter table DHUserInfo add column " + fieldName
										+ " varchar(500)");
								Log.d("add " + fieldName);
							} else if (fieldType == int.class) {
								sqliteDatabase.execSQL("alter table DHUserInfo add column " + fieldName
										+ " integer");
								Log.d("add " + fieldName);
							} else if (fieldType == long.class) {
								sqliteDatabase.execSQL("alter table DHUserInfo add column " + fieldName
										+ " bigint");
								Log.d("add " + fieldName);
							} else if (fieldType == float.class) {
								sqliteDatabase.execSQL("alter table DHUserInfo add column " + fieldName
										+ " float");
								Log.d("add " + fieldName);
							}
						}
					}
				} finally {
					if (cursor != null) {
						cursor.close();
					}
				}

				// These steps run only when the new version is exactly 2 or 3. Version 3 adds
				// userinfo only when upgrading from 2.
				if (newVersion == 2) {
					try {
						sqliteDatabase.execSQL("alter table DHUserInfo add column region varchar(100)");
						Log.d("add region");
						return;
					}
					catch (SQLException e) {
						new DHException(e).log();
					}
				}
				else if (newVersion == 3) {
					try {
						if (oldVersion == 2) {
							sqliteDatabase.execSQL("alter table DHUserInfo add column userinfo varchar(500)");
							Log.d("add userinfo");
						}
						else {
							Log.e("oldVersion 不等于2");
						}
						return;
					}
					catch (SQLException e) {
						new DHException(e).log();
					}
				}
			}
		}

	}

}
