package com.telvitor.lande.oupai_no_login.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.telvitor.lande.oupai_no_login.obj.ArsTips;

/**
 * 故障提示状态表：ArsTips.FAULT_NAME_IDS 中每个故障一行（按位号），记录自上次绑定以来是否已提示过
 */
public class ArsTipsDBManager {
    private static final String DB_NAME = "ars_tips.db";
    private static final int DB_VERSION = 1;
    private static final String TABLE = "ars_tips";
    private static final String COL_BIT = "bit";
    private static final String COL_REPORTED = "reported";

    private final DBHelper mHelper;
    private final SQLiteDatabase mDb;

    public ArsTipsDBManager(Context context) {
        mHelper = new DBHelper(context);
        mDb = mHelper.getWritableDatabase();
    }

    /**
     * 为故障表中的每个故障建一行，均为未提示
     */
    public void initDb() {
        mDb.beginTransaction();
        try {
            for (int bit = 0; bit < ArsTips.FAULT_NAME_IDS.length; bit++) {
                mDb.execSQL("INSERT OR REPLACE INTO " + TABLE + " (" + COL_BIT + ", " + COL_REPORTED
                        + ") VALUES (?, 0)", new Object[]{bit});
            }
            mDb.setTransactionSuccessful();
        } finally {
            mDb.endTransaction();
        }
    }

    public int getDbCount() {
        Cursor c = mDb.rawQuery("SELECT COUNT(*) FROM " + TABLE, null);
        int count = c.moveToFirst() ? c.getInt(0) : 0;
        c.close();
        return count;
    }

    /**
     * 每次绑定成功后清除全部提示标记
     */
    public void resetArsTipsStatus() {
        mDb.execSQL("UPDATE " + TABLE + " SET " + COL_REPORTED + " = 0");
    }

    public boolean isReported(int bit) {
        Cursor c = mDb.rawQuery("SELECT " + COL_REPORTED + " FROM " + TABLE + " WHERE " + COL_BIT + " = ?",
                new String[]{String.valueOf(bit)});
        boolean reported = c.moveToFirst() && c.getInt(0) != 0;
        c.close();
        return reported;
    }

    public void setReported(int bit) {
        mDb.execSQL("UPDATE " + TABLE + " SET " + COL_REPORTED + " = 1 WHERE " + COL_BIT + " = ?",
                new Object[]{bit});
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
            db.execSQL("CREATE TABLE " + TABLE + " (" + COL_BIT + " INTEGER PRIMARY KEY, "
                    + COL_REPORTED + " INTEGER NOT NULL DEFAULT 0)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
