package com.veltevio.cloudmachine.report;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The events waiting for upload, in a database of the app (report.db), oldest first. Each call opens
 * and closes the database (DataReportUtil makes a new store for each step).
 */
public class ReportStore extends SQLiteOpenHelper {
    private static final String TABLE = "report_event";

    public ReportStore(Context context) {
        super(context, "report.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE
                + " (id INTEGER PRIMARY KEY AUTOINCREMENT, time INTEGER, type INTEGER, data BLOB)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public synchronized void insert(int time, int type, byte[] data) {
        ContentValues values = new ContentValues();
        values.put("time", time);
        values.put("type", type);
        values.put("data", data);
        getWritableDatabase().insert(TABLE, null, values);
        close();
    }

    public synchronized CopyOnWriteArrayList<ReportRecord> loadRecords() {
        CopyOnWriteArrayList<ReportRecord> records = new CopyOnWriteArrayList<>();
        Cursor cursor = getReadableDatabase().query(TABLE, new String[]{"id", "type", "data"},
                null, null, null, null, "id");
        try {
            while (cursor.moveToNext()) {
                records.add(new ReportRecord(cursor.getInt(0), cursor.getInt(1), cursor.getBlob(2)));
            }
        } finally {
            cursor.close();
            close();
        }
        return records;
    }

    /** Removes the records with ids from firstId to lastId (both included). */
    public synchronized void deleteRange(int firstId, int lastId) {
        getWritableDatabase().delete(TABLE, "id >= ? AND id <= ?",
                new String[]{String.valueOf(firstId), String.valueOf(lastId)});
        close();
    }
}
