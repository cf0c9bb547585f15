/*
 * Creates the deptList table that DeptDatabaseController uses, with division as an autoincrement
 * integer key and info as a text column.
 */
package com.dalnorex.sunjincnsfa.sqlite;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DeptDatabaseOpenHelper extends SQLiteOpenHelper {

    public DeptDatabaseOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("create table deptList (" +
                "division integer primary key autoincrement, " +
                "info text);");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any version change drops all stored rows before onCreate builds the empty table again.
        db.execSQL("drop table if exists deptList");
        onCreate(db);
    }
}
