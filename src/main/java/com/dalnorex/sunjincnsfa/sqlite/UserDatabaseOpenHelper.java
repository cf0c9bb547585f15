/*
 * Defines the userList schema for UserDatabaseController: an autoincrement memberSeq key plus
 * userId and info text columns, created when the file is first opened.
 */
package com.dalnorex.sunjincnsfa.sqlite;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class UserDatabaseOpenHelper extends SQLiteOpenHelper {
    public UserDatabaseOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("create table userList (" +
                "memberSeq integer primary key autoincrement, " +
                "userId text, " +
                "info text);");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // On any version change the table and all its rows are dropped and the schema is rebuilt
        // empty.
        db.execSQL("drop table if exists userList");
        onCreate(db);
    }
}
