/*
 * Holds the SQL for the library's three tables and the create, reset and upgrade steps
 * KPDatabaseHelper runs. An upgrade drops and recreates categories and collections, so their
 * content must be loaded again. myvault keeps the user's rows.
 */
package com.zalsator.libcommon.db;

import android.database.sqlite.SQLiteDatabase;

/**
 * The tables of KPDatabaseHelper. The column order is the one the helper reads by index.
 */
public class KPDBTable {
    private static final String CREATE_CATEGORIES = "CREATE TABLE IF NOT EXISTS categories ("
            + "_id INTEGER PRIMARY KEY, parent_id INTEGER, icon TEXT, title TEXT, sort_weight INTEGER)";
    /**
     * user_voted and user_fav hold the strings 'true' or 'false', not integers; new rows start as
     * 'false'.
     */
    private static final String CREATE_COLLECTIONS = "CREATE TABLE IF NOT EXISTS collections ("
            + "_id INTEGER PRIMARY KEY, category_id INTEGER, descr TEXT, answer TEXT,"
            + " total_up_vote INTEGER DEFAULT 0, total_down_vote INTEGER DEFAULT 0,"
            + " user_voted TEXT DEFAULT 'false', user_fav TEXT DEFAULT 'false')";
    /**
     * With AUTOINCREMENT, ids of deleted vault rows are never reused.
     */
    private static final String CREATE_MYVAULT = "CREATE TABLE IF NOT EXISTS myvault ("
            + "_id INTEGER PRIMARY KEY AUTOINCREMENT, descr TEXT, answer TEXT, user_fav TEXT,"
            + " didsent TEXT, isflaged TEXT, created INTEGER, updated INTEGER)";

    public static void onCreate(SQLiteDatabase db) {
        db.execSQL(CREATE_CATEGORIES);
        db.execSQL(CREATE_COLLECTIONS);
        db.execSQL(CREATE_MYVAULT);
    }

    /**
     * Empties the content tables by recreating them; the user's vault stays.
     */
    public static void onDropAndCreateTable(SQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS categories");
        db.execSQL("DROP TABLE IF EXISTS collections");
        onCreate(db);
    }

    public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any version change, in either direction, resets the content tables; the version numbers
        // are not read.
        onDropAndCreateTable(db);
    }
}
