/*
 * Gives insert, update, delete, list and single-row lookup access to the userList table in
 * userList.db, keyed by memberSeq. Each method opens the database from the helper, runs one
 * statement and closes it, so the db field only holds the current call's handle. The userId column
 * that the helper creates is never written or read here, so inserted rows carry only memberSeq and
 * info.
 */
package com.dalnorex.sunjincnsfa.sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

public class UserDatabaseController {

    UserDatabaseOpenHelper helper;
    SQLiteDatabase db;

    public UserDatabaseController(Context context) {
        helper = new UserDatabaseOpenHelper(context, "userList.db", null, 1);
    }

    public void insert(int memberSeq, String info) {
        db = helper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("memberSeq", memberSeq);
        values.put("info", info);
        // An explicit memberSeq takes the place of the autoincrement key; if that memberSeq
        // already exists, the insert fails in the database and no row is written.
        db.insert("userList", null, values);
        db.close();
    }

    public void update(int memberSeq, String info) {
        db = helper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("info", info);
        db.update("userList", values, "memberSeq=?", new String[]{String.valueOf(memberSeq)});
        db.close();
    }

    public void delete(int memberSeq) {
        db = helper.getWritableDatabase();
        db.delete("userList", "memberSeq=?", new String[]{String.valueOf(memberSeq)});
        db.close();
    }

    public ArrayList<String> selectAll() {
        db = helper.getReadableDatabase();
        Cursor cursor = db.query("userList", null, null, null, null, null, null);
        ArrayList<String> list = new ArrayList<>();
        while (cursor.moveToNext()) {
            String info = cursor.getString(cursor.getColumnIndex("info"));
            list.add(info);
        }
        db.close();
        cursor.close();

        return list;
    }

    public String select(int memberSeq) {
        db = helper.getReadableDatabase();
        // Builds the query text with the key inlined, e.g. memberSeq 7 gives "select info from
        // userList where memberSeq = 7;".
        String sql = "select info from userList where memberSeq = " + memberSeq + ";";
        Cursor cursor = db.rawQuery(sql, null);
        String info = null;
        // Only the first matching row is read; with no match the method returns null.
        if (cursor.moveToFirst()) {
            info = cursor.getString(0);
        }

        db.close();
        cursor.close();

        return info;
    }
}
