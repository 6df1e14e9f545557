/*
 * Creates and upgrades the SQLite database that holds the event table, using the name and version
 * from the shared constants.
 */
package com.talbetix.datacollector.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.talbetix.datacollector.base.DbConstants;

/**
 * 创建数据库
 */
public class CollectDbHelper extends SQLiteOpenHelper {

    public CollectDbHelper(Context ctx) {
        super(ctx, DbConstants.databaseName, null, DbConstants.databaseVersion);
    }

    private void createTable(SQLiteDatabase db) {
        // Each row starts with status and queryStatus at 0; the database manager sets queryStatus
        // to 1 when a row is claimed for upload, and status to 1 once it has been sent.
        String createTableStatement = "CREATE TABLE IF NOT EXISTS tb_record(" +
                "_id integer primary key autoincrement, " +
                "eventType varchar(20), " +
                "eventName varchar(30), " +
                "otherParams varchar(300), " +
                "phoneName varchar(20), " +
                "operationSystem varchar(30)," +
                "ip varchar(30),"+
                "appVersion varchar(30), " +
                "collectTime long," +
                "status integer default 0," +
                "queryStatus integer default 0" +
                ")";
        db.execSQL(createTableStatement);
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        createTable(sqLiteDatabase);
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        // Any version increase drops the table and recreates it, so stored events that have not
        // been uploaded are lost.
        if (newVersion > oldVersion) {
            sqLiteDatabase.execSQL("DROP TABLE IF EXISTS tb_record");
            createTable(sqLiteDatabase);
        }
    }
}
