/*
 * Stores, claims, marks and deletes event rows in one SQLite table through a single shared
 * instance. initialize must run first to create the open helper. After that, each synchronized
 * method opens the database, runs its statements and closes it again on normal return. Rows move
 * through two flags: queryPending claims unsent rows by setting queryStatus to 1, resetQueryStatus
 * gives them back, and markSubmitted followed by deleteSubmitted removes rows that were sent.
 */
package com.talbetix.datacollector.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.talbetix.datacollector.ExceptionLogger;
import com.talbetix.datacollector.base.DbConstants;
import com.talbetix.datacollector.bean.EventDao;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 管理数据库
 */
public class EventDbManager {

    private static EventDbManager instance;
    private final Class tag = EventDbManager.class;
    private CollectDbHelper helper;
    private SQLiteDatabase db;

    private EventDbManager() {
    }

    public static EventDbManager getInstance() {
        if (instance == null) {
            instance = new EventDbManager();
        }
        return instance;
    }

    /**
     * The lock covers only opening and closing; the public methods are synchronized, so the
     * statements run in between on the shared db field do not overlap.
     */
    private void openDb() {
        synchronized (DbConstants.lock) {
            db = helper.getWritableDatabase();
        }
    }

    private void closeDb() {
        synchronized (DbConstants.lock) {
            if (db != null && db.isOpen()) {
                db.close();
            }
        }
    }

    /**
     * A second call keeps the helper created by the first, so any later context is ignored.
     */
    public void initialize(Context ctx) {
        if (ctx != null) {
            if (helper == null) {
                helper = new CollectDbHelper(ctx);
            }
        } else {
            new ExceptionLogger(new IllegalArgumentException("context is null !"));
        }
    }

    public synchronized void insert(EventDao dao) {
        openDb();
        String insertStatement = "insert into tb_record(eventType, eventName,otherParams, phoneName, operationSystem, ip, appVersion, collectTime) " +
                "values(?,?,?,?,?,?,?,?)";
        // Values are bound as arguments in column order; otherParams is stored as its JSON text,
        // or as NULL when absent.
        db.execSQL(insertStatement, new Object[]{
                dao.getEventType(),
                dao.getEventName(),
                (dao.getOtherParams() == null) ? null : dao.getOtherParams().toString(),
                dao.getPhoneName(),
                dao.getOperationSystem(),
                dao.getIp(),
                dao.getAppVersion(),
                dao.getCollectTime(),
        });
        closeDb();
    }


    public synchronized void markSubmitted(List<EventDao> list) {
        openDb();
        // All updates run in one transaction, so either every row in the list gets status 1 or, if
        // an update throws, none does.
        db.beginTransaction();
        try {
            for (int i = 0; i < list.size(); i++) {
                db.execSQL("update tb_record set " +
                        "status=1 where _id=?", new String[]{"" + list.get(i).get_id()});
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        closeDb();
    }

    /**
     * Returns up to size unclaimed rows, oldest collectTime first, and claims them in the same
     * call so that a later call skips them. When nothing is unclaimed, it returns an empty list
     * without updating anything.
     */
    public synchronized List<EventDao> queryPending(int size) {
        List<EventDao> pendingList = new ArrayList<>();
        openDb();
        String statement = "select * from tb_record" +
                " where queryStatus = 0 order by collectTime limit ?";
        Cursor cursor = db.rawQuery(statement, new String[]{
                String.valueOf(size)
        });
        if (cursor.getCount() == 0) {
            cursor.close();
            closeDb();
            return pendingList;
        }
        // The update selects by the same filter, order and limit as the query above. For example,
        // with size 100 and 250 unclaimed rows, the 100 oldest get queryStatus 1 and the next call
        // starts at the 101st.
        String updateStatement = "update tb_record" +
                " set queryStatus = 1 where queryStatus = 0" +
                " and _id in " +
                "(select _id from tb_record" +
                " where queryStatus = 0 order by collectTime" +
                " limit " + size + "); ";
        db.execSQL(updateStatement);

        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            EventDao dao = new EventDao();
            dao.set_id(cursor.getInt(cursor.getColumnIndex("_id")));
            dao.setEventType(cursor.getString(cursor.getColumnIndex("eventType")));
            dao.setEventName(cursor.getString(cursor.getColumnIndex("eventName")));
            try {
                String otherParams = cursor.getString(cursor.getColumnIndex("otherParams"));
                // Empty or NULL text gives a null otherParams; unparsable JSON is printed and
                // otherParams is left unset.
                if (otherParams != null && !"".equals(otherParams)) {
                    dao.setOtherParams(new JSONObject(otherParams));
                } else {
                    dao.setOtherParams(null);
                }
            } catch (JSONException e){
                e.printStackTrace();
            }
            dao.setPhoneName(cursor.getString(cursor.getColumnIndex("phoneName")));
            dao.setOperationSystem(cursor.getString(cursor.getColumnIndex("operationSystem")));
            dao.setIp(cursor.getString(cursor.getColumnIndex("ip")));
            dao.setAppVersion(cursor.getString(cursor.getColumnIndex("appVersion")));
            dao.setCollectTime(cursor.getLong(cursor.getColumnIndex("collectTime")));
            pendingList.add(dao);
            cursor.moveToNext();
        }
        cursor.close();
        closeDb();
        return pendingList;
    }

    public synchronized void resetQueryStatus(String finalIdList) {
        openDb();
        // Expects ids joined by commas, such as "4,5,9", which are placed into the SQL text as
        // given.
        String statement = "update tb_record set queryStatus = 0 where _id in(" + finalIdList + ")";
        db.execSQL(statement);
        closeDb();
    }

    public synchronized void deleteSubmitted() {
        openDb();
        // Removes every row with status 1, not only the rows marked by the last markSubmitted
        // call.
        String statement = "delete from tb_record where status = 1";
        db.execSQL(statement);
        closeDb();
    }

    /**
     * Returns every row whatever its flags, mapped the same way as in queryPending, without
     * claiming any of them.
     */
    public synchronized List<EventDao> queryAll() {
        List<EventDao> eventList = new ArrayList<>();
        openDb();
        String statement = "select * from tb_record";
        Cursor cursor = db.rawQuery(statement, new String[0]);
        if (cursor.getCount() == 0) {
            cursor.close();
            closeDb();
            return eventList;
        }
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            EventDao dao = new EventDao();
            dao.set_id(cursor.getInt(cursor.getColumnIndex("_id")));
            dao.setEventType(cursor.getString(cursor.getColumnIndex("eventType")));
            dao.setEventName(cursor.getString(cursor.getColumnIndex("eventName")));
            try{
                String otherParams = cursor.getString(cursor.getColumnIndex("otherParams"));
                if (otherParams != null && !"".equals(otherParams)) {
                    dao.setOtherParams(new JSONObject(otherParams));
                } else {
                    dao.setOtherParams(null);
                }
            } catch (JSONException e){
                e.printStackTrace();
            }
            dao.setPhoneName(cursor.getString(cursor.getColumnIndex("phoneName")));
            dao.setOperationSystem(cursor.getString(cursor.getColumnIndex("operationSystem")));
            dao.setIp(cursor.getString(cursor.getColumnIndex("ip")));
            dao.setAppVersion(cursor.getString(cursor.getColumnIndex("appVersion")));
            dao.setCollectTime(cursor.getLong(cursor.getColumnIndex("collectTime")));
            eventList.add(dao);
            cursor.moveToNext();
        }
        cursor.close();
        closeDb();
        return eventList;
    }

    public synchronized int getCount() {
       openDb();
        // Counts all rows, including claimed rows still being uploaded; the long result is cast to
        // int.
        String statement = "select count(*) from tb_record;";
        Cursor cursor = db.rawQuery(statement, null);
        cursor.moveToFirst();
        long count = cursor.getLong(0);
        cursor.close();
        closeDb();
        return (int) count;
    }

}
