/*
 * Wraps insert, update, delete and list access to the deptList table through
 * DeptDatabaseOpenHelper, and reads rows back as their info text. Each method opens the database
 * from the helper, runs one statement and closes it, so no connection is held between calls. The
 * db field only holds the handle for the current call and is overwritten on every call.
 */
package com.dalnorex.sunjincnsfa.sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

public class DeptDatabaseController {

    DeptDatabaseOpenHelper helper;
    SQLiteDatabase db;

    public DeptDatabaseController(Context context) {
        // Opens deptList.db at version 1; raising this number makes the helper's onUpgrade drop
        // and recreate the table.
        helper = new DeptDatabaseOpenHelper(context, "deptList.db", null, 1);
    }

    public void insert(int division, String info) {
        db = helper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("division", division);
        values.put("info", info);
        db.insert("deptList", null, values);
        db.close();
    }

    public void update(int division, String info) {
        db = helper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("info", info);
        // Matches rows by division only; if no row matches, nothing is written.
        db.update("deptList", values, "division=?", new String[]{String.valueOf(division)});
        db.close();
    }

    public void delete(int division) {
        db = helper.getWritableDatabase();
        db.delete("deptList", "division=?", new String[]{String.valueOf(division)});
        db.close();
    }

    public ArrayList<String> selectAll() {
        db = helper.getReadableDatabase();
        Cursor cursor = db.query("deptList", null, null, null, null, null, null);
        ArrayList<String> list = new ArrayList<>();
        // Collects info values in the order the query yields rows; an empty table gives an empty
        // list.
        while (cursor.moveToNext()) {
            String info = cursor.getString(cursor.getColumnIndex("info"));
            list.add(info);
        }
        db.close();
        cursor.close();

        return list;
    }
}
