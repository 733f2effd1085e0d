package com.telvitor.lande.oupai_no_login.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.telvitor.lande.oupai_no_login.obj.ArsTips;

import java.util.ArrayList;
import java.util.List;

/**
 * 历史报警记录：每条保存故障位号和提示时间，读出时按位号换成 ArsTips.FAULT_NAME_IDS 中的名称
 */
public class ArsTipsHistoryDBManager {
    private static final String DB_NAME = "ars_history.db";
    private static final int DB_VERSION = 1;
    private static final String TABLE = "ars_history";
    private static final String COL_ID = "_id";
    private static final String COL_BIT = "bit";
    private static final String COL_DATE = "date";

    private final DBHelper mHelper;
    private final SQLiteDatabase mDb;

    public ArsTipsHistoryDBManager(Context context) {
        mHelper = new DBHelper(context);
        mDb = mHelper.getWritableDatabase();
    }

    public void insert(int bit, long dateMillis) {
        mDb.execSQL("INSERT INTO " + TABLE + " (" + COL_BIT + ", " + COL_DATE + ") VALUES (?, ?)",
                new Object[]{bit, dateMillis});
    }

    /**
     * 全部记录，最新的在前
     */
    public List<ArsTips> queryAll() {
        List<ArsTips> list = new ArrayList<ArsTips>();
        Cursor c = mDb.rawQuery("SELECT " + COL_BIT + ", " + COL_DATE + " FROM " + TABLE
                + " ORDER BY " + COL_DATE + " DESC, " + COL_ID + " DESC", null);
        while (c.moveToNext()) {
            list.add(new ArsTips(ArsTips.FAULT_NAME_IDS[c.getInt(0)], c.getLong(1)));
        }
        c.close();
        return list;
    }

    public void removeAll() {
        mDb.execSQL("DELETE FROM " + TABLE);
    }

    public void close() {
        mHelper.close();
    }

    private static class DBHelper extends SQLiteOpenHelper {

        DBHelper(Context context) {
            super(context, DB_NAME, null, DB_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE " + TABLE + " (" + COL_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + COL_BIT + " INTEGER NOT NULL, " + COL_DATE + " INTEGER NOT NULL)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
