package com.garvanex.mobitrader.helper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * The local database db.sqlite: the ads of the last search ("post") and the district and town
 * names, which come from assets/places.txt when the database is first made.
 */
public class DBHelper {

    private static String DB_NAME = "db.sqlite";

    private Context context;
    private String path;

    public DBHelper(Context context) {
        this.context = context;
        // the path that Search_Mobiles opens for its queries
        path = "/data/data/" + context.getPackageName() + "/databases/" + DB_NAME;
    }

    /** Makes the database with its tables and names, unless it is there already. */
    public void createDataBase() throws IOException {
        File file = new File(path);
        if (file.exists()) {
            return;
        }
        file.getParentFile().mkdirs();
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(file, null);
        try {
            db.beginTransaction();
            // columns are read by position: 0 id, 1 title, 2 price, 3 date, 4 lat, 5 lng, 6 brand
            db.execSQL("CREATE TABLE post (id INTEGER PRIMARY KEY, title TEXT, price TEXT, date TEXT,"
                    + " lat TEXT, lng TEXT, brand TEXT)");
            db.execSQL("CREATE TABLE district (id INTEGER PRIMARY KEY, name TEXT)");
            db.execSQL("CREATE TABLE town (id INTEGER PRIMARY KEY, name TEXT)");
            BufferedReader reader = new BufferedReader(
                    new InputStreamReader(context.getAssets().open("places.txt"), "UTF-8"));
            String line;
            while ((line = reader.readLine()) != null) {
                if (line.startsWith("#")) {
                    continue;
                }
                String[] fields = line.split("\t");
                ContentValues values = new ContentValues();
                values.put("id", fields[1]);
                values.put("name", fields[2]);
                db.insertOrThrow(fields[0], null, values);
            }
            reader.close();
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
            db.close();
        }
    }

    private SQLiteDatabase open() {
        return SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READWRITE);
    }

    public void DeleteAllPost() {
        SQLiteDatabase db = open();
        db.delete("post", null, null);
        db.close();
    }

    /** The number of stored posts. */
    public int CheckPost() {
        SQLiteDatabase db = open();
        int count = (int) DatabaseUtils.queryNumEntries(db, "post");
        db.close();
        return count;
    }

    /** Stores one ad; an id stored before is replaced. */
    public void AddPostAds(String id, String title, String price, String date, String lat, String lng,
            String brand) {
        ContentValues values = new ContentValues();
        values.put("id", id);
        values.put("title", title);
        values.put("price", price);
        values.put("date", date);
        values.put("lat", lat);
        values.put("lng", lng);
        values.put("brand", brand);
        SQLiteDatabase db = open();
        db.replace("post", null, values);
        db.close();
    }

    public String getDistrictname(String id) {
        return getName("district", id);
    }

    public String gettownname(String id) {
        return getName("town", id);
    }

    /** The name under the id, or "" when the table has no such id. */
    private String getName(String table, String id) {
        SQLiteDatabase db = open();
        Cursor cursor = db.rawQuery("SELECT name FROM " + table + " WHERE id = ?", new String[]{id});
        String name = cursor.moveToFirst() ? cursor.getString(0) : "";
        cursor.close();
        db.close();
        return name;
    }
}
