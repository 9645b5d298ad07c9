/*
 * Provides one shared SQLite helper that installs a prebuilt database from the app's assets and
 * offers typed reads and writes for categories, collections and vault items. getInstance derives a
 * file name from the installed version code and deletes the file KPSettings recorded under a
 * different name. It then copies the asset into place if it is absent, records the new name and
 * opens one writable connection. The helper and its connection live in static fields, and every
 * query method reaches the database through db(), which reopens the connection lazily when it is
 * missing. The row-mapping methods turn rows into KPCategory, KPCollection and KPVaultItem objects
 * and close their cursors before returning; closeConnecion clears both statics so that the next
 * getInstance repeats the whole setup.
 */
package com.zalsator.libcommon.db;

import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Build;

import androidx.collection.SimpleArrayMap;
import androidx.core.content.pm.PackageInfoCompat;

import com.zalsator.libcommon.KPConstants;
import com.zalsator.libcommon.KPSettings;
import com.zalsator.libcommon.db.models.KPCategory;
import com.zalsator.libcommon.db.models.KPCollection;
import com.zalsator.libcommon.db.models.KPVaultItem;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Only getInstance constructs it, because the constructor is private. The static dbHelper and
 * sqldb fields are shared by all callers, so every public method works against the same open
 * connection.
 */
public class KPDatabaseHelper extends SQLiteOpenHelper {
	private static final String TAG = "KPDatabaseHelper";
	// Database variables
	private final static String DEFAULT_DB_NAME = "my_appdb";
	// This "CURRENT_DB_NAME" key is used in KPSettings
	private final static String CURRENT_DB_NAME = "CURRENT_DB_NAME";
	// Database Version
	private static final int DATABASE_VERSION = 1;
	// Private variables
	private static KPDatabaseHelper dbHelper;
	// To prevent open (connection) and close extra time thats why static
	// variable
	private static SQLiteDatabase sqldb;
	/**
	 * Folder that holds the database files, ending in a slash. The constructor sets it, so
	 * deleteDataBase and createDataBase depend on an instance having been built first.
	 */
	private static String DB_PATH;

	/**
	 * maintain database connection each time this following command executed
	 * 
	 * 
	 * @return {@link SQLiteDatabase}
	 */
	private SQLiteDatabase db() {
		// Returns the cached static connection and opens it through the singleton helper when it
		// is missing. If no singleton is recorded yet, this instance becomes the singleton.
		// Callers keep the returned database only for one call, so a cleared sqldb is simply
		// reopened on the next use.
		if (dbHelper != null) {
			if (sqldb == null) {
				sqldb = dbHelper.getWritableDatabase();
			}
		} else {
			dbHelper = this;
			if (sqldb == null) {
				sqldb = getWritableDatabase();// get access for create and upgrade method
			}
		}
		// The fallback matters only if the earlier open left sqldb null; by this point dbHelper is
		// non-null.
		if (sqldb != null)
			return sqldb;
		else
			return sqldb = dbHelper.getWritableDatabase();
	}

	/**
	 * The base helper compares DATABASE_VERSION with the version stored in the opened file to
	 * choose between onCreate and onUpgrade.
	 */
	private KPDatabaseHelper(Context context, String db_name) {
		super(context, db_name, null, DATABASE_VERSION);
		if (Build.VERSION.SDK_INT >= 4.2) {
			DB_PATH = context.getApplicationContext().getApplicationInfo().dataDir + "/databases/";
		} else {
			DB_PATH = "/data/data/" + context.getApplicationContext().getPackageName() + "/databases/";
		}
		// Registering this object as the singleton here lets db() and openConnection use it right
		// after construction.
		dbHelper = this;
	}

	/**
	 * Removes an old database file and its rollback journal. It tries the DB_PATH location first
	 * and checks Context.getDatabasePath only when no file exists there. A file missing from both
	 * places makes this a no-op, and delete failures are not reported.
	 */
	private void deleteDataBase(Context context, String database_name) {
		File database_file = new File(DB_PATH + database_name);
		if (database_file.exists()) {
			database_file.delete();
			// The journal is looked for only after the main file was found, so a journal left
			// without its database stays.
			File db_journal_file = new File(DB_PATH + database_name + "-journal");
			if (db_journal_file.exists()) {
				db_journal_file.delete();
			}
		} else {
			database_file = context.getApplicationContext().getDatabasePath(database_name);
			if (database_file != null && database_file.exists()) {
				database_file.delete();
				File db_journal_file = context.getApplicationContext().getDatabasePath(database_name + "-journal");
				if (db_journal_file != null && db_journal_file.exists()) {
					db_journal_file.delete();
				}
			}
		}
	}

	/**
	 * Makes sure a file named database_name exists, copying the asset when needed. It returns true
	 * if the DB_PATH file already exists or the copy there succeeds. Otherwise it repeats the same
	 * check and copy at Context.getDatabasePath, and returns false only when that also fails or no
	 * path comes back.
	 */
	private boolean createDataBase(Context context, String database_name) {
		File database_file = new File(DB_PATH + database_name);
		if (database_file.exists()) {
			return true;
		} else {
			if (copyDataBase(context, database_file.getAbsolutePath())) {
				return true;
			} else {
				database_file = context.getApplicationContext().getDatabasePath(database_name);
				if (database_file != null) {
					if (database_file.exists()) {
						return true;
					} else {
						return copyDataBase(context, database_file.getAbsolutePath());
					}
				} else {
					return false;
				}
			}
		}
	}

	/**
	 * Copies the asset named DEFAULT_DB_NAME byte for byte to the given absolute path, replacing
	 * any file there. Any exception, such as a missing asset or a folder that can't be written,
	 * yields false. A failure midway can leave a partly written file behind.
	 */
	private boolean copyDataBase(Context context, String database_absolutepath) {
		// Open your local db from assets folder as the input stream
		try (InputStream db_fileinputStream = context.getApplicationContext().getAssets()
					.open(KPDatabaseHelper.DEFAULT_DB_NAME);
			// Open the empty db as the output stream
			OutputStream db_fileoutputStream = new FileOutputStream(database_absolutepath)) {
			// transfer bytes from the input file to the output file
			byte[] buffer = new byte[1024];
			int length;
			// read returns -1 at the end of the stream, which ends the loop. Each chunk is at most
			// 1024 bytes, so a 3000-byte asset is written as 1024, 1024 and 952.
			while ((length = db_fileinputStream.read(buffer)) > 0) {
				db_fileoutputStream.write(buffer, 0, length);
			}
			// Close the streams
			db_fileoutputStream.flush();
			db_fileoutputStream.close();
			db_fileinputStream.close();
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// SQLiteOpenHelper calls this when the opened file has no schema version yet; the table
		// setup is handed to KPDBTable.
		KPDBTable.onCreate(db);
	}

	public void onDropAndCreateTable() {
		// Hands the shared connection to KPDBTable, opening it first if needed.
		KPDBTable.onDropAndCreateTable(db());
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// SQLiteOpenHelper calls this when the file's stored version is lower than
		// DATABASE_VERSION; the migration steps live in KPDBTable.
		KPDBTable.onUpgrade(db, oldVersion, newVersion);
	}

	// =========================================================================
	/**
	 * generic query executer
	 */
	public synchronized Cursor executeQuery(String sqlQuery) {
		// The caller owns the returned cursor and must close it. The method lock serializes only
		// the synchronized methods of this instance, not the other readers and writers.
		return db().rawQuery(sqlQuery, null);
	}

	/**
	 * generic DML(Insert/Update/Delete) query executer
	 */
	public synchronized boolean executeDMLQuery(String sqlDMLQuery) {
		try {
			// execSQL runs one statement and returns no rows; any SQL error becomes a false
			// result.
			db().execSQL(sqlDMLQuery);
			return true;
		} catch (Exception e1) {
			return false;
		}
	}

	// =========================================================================
	// Region KPCategory
	// =========================================================================

	/**
	 * add KPCategory
	 */
	public void addKPCategory(KPCategory c) {
		// add content value object
		ContentValues values = new ContentValues();
		// Because _id is written explicitly, the insert below returns -1 when a row with that id
		// already exists under a key constraint (insert logs the error rather than throwing). The
		// same values are then written with update. Example: adding category 4 twice inserts it
		// once and then updates row 4 with the newer fields.
		values.put("_id", c.ID);
		values.put("parent_id", c.PARENT_ID);
		values.put("icon", c.ICON);
		values.put("title", c.TITLE);
		values.put("sort_weight", c.SORT_WEIGHT);
		// inserting update
		if (db().insert("categories", null, values) == -1) {
			//we have exist then update
			db().update("categories", values, "_id = ?", new String[]{String.valueOf(c.ID)});
		}
	}

	/**
	 * Classifies the children of c, meaning the rows whose parent_id equals c.ID. An icon value
	 * longer than five characters counts as an image and a non-empty title counts as a title.
	 * Example: three children, two with icons and none with titles, give CATEGORY_TYPE_IMAGE. Both
	 * counts above zero give CATEGORY_TYPE_IMAGE_TITLE, and no qualifying child gives 0.
	 */
	public int hasSubKPCategory(KPCategory c) {
		String selectQuery = "SELECT "
				+ "SUM(CASE WHEN LENGTH(icon) > 5 THEN 1 ELSE 0 END) image_count "
				+ ", SUM(CASE WHEN LENGTH(title) >0 THEN 1 ELSE 0 END) title_count "
				+ " , COUNT(*) row_count "
				+ "  FROM categories WHERE "
				+ "parent_id = '" + c.ID
				+ "' ORDER BY SORT_WEIGHT ASC";

		int title_count = 0;
		int image_count = 0;
		// executing
		Cursor cursor = db().rawQuery(selectQuery, null);// get database object
		// The aggregate always returns one row. With no matching children the sums are NULL, which
		// the cursor reads as 0.
		if (cursor != null && cursor.getCount() > 0) {
			cursor.moveToFirst();
			title_count = cursor
					.getInt(cursor.getColumnIndex("title_count"));
			image_count = cursor
					.getInt(cursor.getColumnIndex("image_count"));
			cursor.getInt(cursor.getColumnIndex("row_count"));
		}
		if (cursor != null) cursor.close();

		if (title_count > 0 && image_count > 0)
			return KPConstants.CATEGORY_TYPE_IMAGE_TITLE;
		else if (image_count > 0)
			return KPConstants.CATEGORY_TYPE_IMAGE;
		else if (title_count > 0)
			return KPConstants.CATEGORY_TYPE_TITLE;
		else
			return 0;
	}

	/**
	 * getting KPCategory by ID
	 */
	public KPCategory getKPCategoryById(String categoryID) {
		// The explicit projection makes the positional reads below match _id, parent_id, icon,
		// title and sort_weight, whatever the table's column order.
		String[] columns = new String[]{"_id", "parent_id", "icon", "title", "sort_weight"};
		Cursor cursor = db().query("categories", columns, "_id = ?", new String[]{String.valueOf(categoryID)}, null, null, null, null);
		// When nothing matches or the cursor is null, the method closes the cursor and returns
		// null.
		if (cursor != null && cursor.getCount() > 0) {
			cursor.moveToFirst();
		} else {
			if (cursor != null) cursor.close();
			return null;
		}
		KPCategory c = new KPCategory();
		c.ID = cursor.getLong(0);
		c.PARENT_ID = cursor.getLong(1);
		c.ICON = cursor.getString(2);
		c.TITLE = cursor.getString(3);
		c.SORT_WEIGHT = cursor.getLong(4);

		try {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		} catch (Exception ex) {

		}
		// return KPCategory
		return c;
	}

	/**
	 * getting all KPCategory
	 */
	public List<KPCategory> getAllKPCategory(long parent_id) {
		List<KPCategory> kpCategories = new ArrayList<KPCategory>();
		// Lists the direct children of parent_id by ascending sort_weight. An unknown parent
		// yields an empty list, never null.
		String selectQuery = "SELECT  * FROM categories WHERE "
				+ "parent_id = '" + parent_id
				+ "' ORDER BY sort_weight ASC";
		// executing
		Cursor cursor = db().rawQuery(selectQuery, null);// get database object
		if (cursor != null && cursor.getCount() > 0) {
			cursor.moveToFirst(); // move cursor on first
			do {
				KPCategory kpCategory = new KPCategory();
				// With SELECT *, positions 0 to 4 rely on the categories table declaring _id,
				// parent_id, icon, title and sort_weight in that order. Every SELECT * category
				// reader here makes the same assumption.
				kpCategory.ID = cursor.getLong(0);
				kpCategory.PARENT_ID = cursor.getLong(1);
				kpCategory.ICON = cursor.getString(2);
				kpCategory.TITLE = cursor.getString(3);
				kpCategory.SORT_WEIGHT = cursor.getLong(4);
				kpCategories.add(kpCategory);
			} while (cursor.moveToNext()); // move cursor on next
		}

		try {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		} catch (Exception ex) {

		}
		return kpCategories;
	}

	/**
	 * Works like the child listing but keeps only children whose icon is longer than five
	 * characters.
	 */
	public List<KPCategory> getAllKPCategoryWithImageWithSameParent(long parent_id) {
		List<KPCategory> kpCategories = new ArrayList<>();
		String selectQuery = "SELECT  * FROM categories WHERE "
				+ "parent_id = '" + parent_id + "' AND LENGTH(icon) > 5 ORDER BY sort_weight ASC";
		// executing
		Cursor cursor = db().rawQuery(selectQuery, null);// get database object
		if (cursor != null && cursor.getCount() > 0) {
			cursor.moveToFirst(); // move cursor on first
			do {
				KPCategory kpCategory = new KPCategory();
				kpCategory.ID = cursor.getLong(0);
				kpCategory.PARENT_ID = cursor.getLong(1);
				kpCategory.ICON = cursor.getString(2);
				kpCategory.TITLE = cursor.getString(3);
				kpCategory.SORT_WEIGHT = cursor.getLong(4);
				kpCategories.add(kpCategory);
			} while (cursor.moveToNext()); // move cursor on next
		}

		try {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		} catch (Exception ex) {

		}
		return kpCategories;
	}

	/**
	 * Returns a map that holds the image children of parent_id under CAT_IMG_LIST. If select_id is
	 * among them, its zero-based list index goes under CAT_IMG_POS. Example: rows with ids 10, 12
	 * and 15 and select_id 12 store position 1. If select_id is not in the list, CAT_IMG_POS is
	 * absent, so callers must check for it before reading.
	 */
	public SimpleArrayMap<String, Object> getAllKPCategoryWithImageWithSameParent(long parent_id,long select_id) {
		SimpleArrayMap<String, Object> simpleArrayMap = new SimpleArrayMap<>();
		List<KPCategory> kpCategories = new ArrayList<>();
		String selectQuery = "SELECT  * FROM categories WHERE "
				+ "parent_id = '" + parent_id + "' AND LENGTH(icon) > 5 ORDER BY sort_weight ASC";
		// executing
		Cursor cursor = db().rawQuery(selectQuery, null);// get database object
		if (cursor != null && cursor.getCount() > 0) {
			cursor.moveToFirst(); // move cursor on first
			int position = 0;
			do {
				KPCategory kpCategory = new KPCategory();
				kpCategory.ID = cursor.getLong(0);
				kpCategory.PARENT_ID = cursor.getLong(1);
				kpCategory.ICON = cursor.getString(2);
				kpCategory.TITLE = cursor.getString(3);
				kpCategory.SORT_WEIGHT = cursor.getLong(4);
				kpCategories.add(kpCategory);
				if (select_id == kpCategory.ID) {
					// position equals the index the category just got in kpCategories, because
					// both advance once per row.
					simpleArrayMap.put(KPConstants.CAT_IMG_POS, position);
				}
				position++;
			} while (cursor.moveToNext()); // move cursor on next
		}

		try {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		} catch (Exception ex) {

		}

		simpleArrayMap.put(KPConstants.CAT_IMG_LIST, kpCategories);
		return simpleArrayMap;
	}

	/**
	 * Lists the children of parent_id that are leaves, meaning their _id never appears as any
	 * row's parent_id, under CAT_LIST. The index of select_id goes under CAT_POS when it is
	 * present. Example: children 3 and 5, where 5 has a child of its own, return only 3.
	 */
	public SimpleArrayMap<String, Object> getAllKPCategoryWithNoSubcategory(long parent_id,long select_id) {
		SimpleArrayMap<String, Object> simpleArrayMap = new SimpleArrayMap<>();
		List<KPCategory> kpCategories = new ArrayList<>();
		String selectQuery = "SELECT  * FROM categories WHERE "
				+ "parent_id = '" + parent_id + "' AND _id NOT IN (Select DISTINCT parent_id from categories) ORDER BY sort_weight ASC";
		// executing
		Cursor cursor = db().rawQuery(selectQuery, null);// get database object
		if (cursor != null && cursor.getCount() > 0) {
			cursor.moveToFirst(); // move cursor on first
			int position = 0;
			do {
				KPCategory kpCategory = new KPCategory();
				kpCategory.ID = cursor.getLong(0);
				kpCategory.PARENT_ID = cursor.getLong(1);
				kpCategory.ICON = cursor.getString(2);
				kpCategory.TITLE = cursor.getString(3);
				kpCategory.SORT_WEIGHT = cursor.getLong(4);
				kpCategories.add(kpCategory);
				if (select_id == kpCategory.ID) {
					simpleArrayMap.put(KPConstants.CAT_POS, position);
				}
				position++;
			} while (cursor.moveToNext()); // move cursor on next
		}

		try {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		} catch (Exception ex) {

		}

		simpleArrayMap.put(KPConstants.CAT_LIST, kpCategories);
		return simpleArrayMap;
	}

	/**
	 * Same leaf listing, but the parent comes from selected_category.PARENT_ID, so the result is
	 * the selected category's leaf siblings, itself included when it is a leaf. selected_category
	 * must be non-null, and its ID must be non-null once any row is read, because ID.equals is
	 * called on it.
	 */
	public SimpleArrayMap<String, Object> getAllKPCategoryWithNoSubcategory(KPCategory selected_category) {
		SimpleArrayMap<String, Object> simpleArrayMap = new SimpleArrayMap<>();
		List<KPCategory> kpCategories = new ArrayList<>();
		String selectQuery = "SELECT  * FROM categories WHERE "
				+ "parent_id = '" + selected_category.PARENT_ID + "' AND _id NOT IN (Select DISTINCT parent_id from categories) ORDER BY sort_weight ASC";
		// executing
		Cursor cursor = db().rawQuery(selectQuery, null);// get database object
		if (cursor != null && cursor.getCount() > 0) {
			cursor.moveToFirst(); // move cursor on first
			int position = 0;
			do {
				KPCategory kpCategory = new KPCategory();
				kpCategory.ID = cursor.getLong(0);
				kpCategory.PARENT_ID = cursor.getLong(1);
				kpCategory.ICON = cursor.getString(2);
				kpCategory.TITLE = cursor.getString(3);
				kpCategory.SORT_WEIGHT = cursor.getLong(4);
				kpCategories.add(kpCategory);
				// equals on the boxed ID compares numeric values, unlike == between two boxed Long
				// objects.
				if (selected_category.ID.equals(kpCategory.ID)) {
					simpleArrayMap.put(KPConstants.CAT_POS, position);
				}
				position++;
			} while (cursor.moveToNext()); // move cursor on next
		}

		try {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		} catch (Exception ex) {

		}

		simpleArrayMap.put(KPConstants.CAT_LIST, kpCategories);
		return simpleArrayMap;
	}

	/**
	 * Runs a collections-to-categories join prepared by the public overloads and maps each row by
	 * column name, because the join's projection differs from the table layout. The list goes
	 * under COL_AUDIO_LIST, and the index of select_collection, if found, goes under
	 * COL_AUDIO_POS. select_collection and its ID must be non-null whenever a row exists.
	 */
	private SimpleArrayMap<String, Object> getAllKPCollectionForAudio(String selectQuery, KPCollection select_collection) {
		SimpleArrayMap<String, Object> simpleArrayMap = new SimpleArrayMap<>();
		List<KPCollection> list = new ArrayList<>();

		// executing
		Cursor cursor = db().rawQuery(selectQuery, null);// get database object
		if (cursor != null && cursor.getCount() > 0) {
			cursor.moveToFirst(); // move cursor on first
			int position = 0;
			do {
				KPCollection kpCollection = new KPCollection();
				kpCollection.ID = cursor.getLong (cursor.getColumnIndex("_id"));
				kpCollection.CATEGORY_ID = cursor.getLong(cursor.getColumnIndex("category_id"));
				kpCollection.DESCR = cursor.getString(cursor.getColumnIndex("descr"));
				kpCollection.ANSWER = cursor.getString(cursor.getColumnIndex("answer"));
				// The title comes from the joined category row, not from collections.
				kpCollection.CATEGORY_TITLE = cursor.getString(cursor.getColumnIndex("title"));
				kpCollection.TOTAL_UP_VOTE = cursor.getLong(cursor.getColumnIndex("total_up_vote"));
				kpCollection.TOTAL_DOWN_VOTE = cursor.getLong(cursor.getColumnIndex("total_down_vote"));
				kpCollection.USER_VOTED = cursor.getString(cursor.getColumnIndex("user_voted"));
				kpCollection.USER_FAV = cursor.getString(cursor.getColumnIndex("user_fav"));
				list.add(kpCollection);
				if (select_collection.ID.equals(kpCollection.ID)) {
					simpleArrayMap.put(KPConstants.COL_AUDIO_POS, position);
				}
				position++;
			} while (cursor.moveToNext()); // move cursor on next
		}



		try {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		} catch (Exception ex) {

		}
		simpleArrayMap.put(KPConstants.COL_AUDIO_LIST,list);
		return simpleArrayMap;
	}

	/**
	 * Chooses the audio query. When the category is non-null and its PARENT_ID is above zero, only
	 * collections in categories sharing that parent are joined. A null category, or a PARENT_ID of
	 * 0 or less, falls back to all categories.
	 */
	public SimpleArrayMap<String, Object> getAllKPCollectionForAudio(KPCategory select_category, KPCollection select_collection) {
		String selectQuery;
		if (select_category != null && select_category.PARENT_ID > 0) {
			// An answer counts as audio when it ends in one of nine file extensions. SQLite's LIKE
			// ignores ASCII case by default, so "clip.MP3" also matches '%.mp3'.
			selectQuery = "SELECT collections._id"
					+ ",collections.category_id"
					+ ",collections.descr"
					+ ",collections.answer"
					+ ",collections.total_up_vote"
					+ ",collections.total_down_vote"
					+ ",collections.user_voted"
					+ ",collections.user_fav"
					+ ",categories.title"
					+ " FROM collections"
					+ " INNER JOIN categories"
					+ " ON ( categories._id=collections.category_id"
					+ " AND categories.parent_id=" + select_category.PARENT_ID + " )"
					+ "  WHERE ( answer LIKE '%.mp3'"
					+ " OR answer LIKE '%.wav'"
					+ " OR answer LIKE '%.ogg'"
					+ " OR answer LIKE '%.mid'"
					+ " OR answer LIKE '%.3gp'"
					+ " OR answer LIKE '%.m4a'"
					+ " OR answer LIKE '%.webm'"
					+ " OR answer LIKE '%.aac'"
					+ " OR answer LIKE '%.amr'"
					+ " )";

		} else {
			// This branch needs no brackets around the OR chain, because the join condition sits
			// in ON and the WHERE holds only the extension tests.
			selectQuery = "SELECT collections._id"
					+ ",collections.category_id"
					+ ",collections.descr"
					+ ",collections.answer"
					+ ",collections.total_up_vote"
					+ ",collections.total_down_vote"
					+ ",collections.user_voted"
					+ ",collections.user_fav"
					+ ",categories.title"
					+ " FROM collections"
					+ " INNER JOIN categories"
					+ " ON categories._id=collections.category_id"
					+ " WHERE answer LIKE '%.mp3'"
					+ " OR answer LIKE '%.wav'"
					+ " OR answer LIKE '%.ogg'"
					+ " OR answer LIKE '%.mid'"
					+ " OR answer LIKE '%.3gp'"
					+ " OR answer LIKE '%.m4a'"
					+ " OR answer LIKE '%.webm'"
					+ " OR answer LIKE '%.aac'"
					+ " OR answer LIKE '%.amr'"
			;
		}
		return getAllKPCollectionForAudio(selectQuery, select_collection);
	}

	public SimpleArrayMap<String, Object> getAllKPCollectionForAudio(KPCollection select_collection) {
		// Uses the same query as the unfiltered branch above: audio collections from all
		// categories, with the index of select_collection located in the result.
		String selectQuery = "SELECT collections._id"
				+ ",collections.category_id"
				+ ",collections.descr"
				+ ",collections.answer"
				+ ",collections.total_up_vote"
				+ ",collections.total_down_vote"
				+ ",collections.user_voted"
				+ ",collections.user_fav"
				+ ",categories.title"
				+ " FROM collections"
				+ " INNER JOIN categories"
				+ " ON categories._id=collections.category_id"
				+ " WHERE answer LIKE '%.mp3'"
				+ " OR answer LIKE '%.wav'"
				+ " OR answer LIKE '%.ogg'"
				+ " OR answer LIKE '%.mid'"
				+ " OR answer LIKE '%.3gp'"
				+ " OR answer LIKE '%.m4a'"
				+ " OR answer LIKE '%.webm'"
				+ " OR answer LIKE '%.aac'"
				+ " OR answer LIKE '%.amr'"
		;
		return getAllKPCollectionForAudio(selectQuery, select_collection);
	}

	/**
	 * getting all KPCategory
	 */
	public List<KPCategory> getAllKPCategory() {
		List<KPCategory> kpCategories = new ArrayList<KPCategory>();
		String selectQuery = "SELECT  * FROM categories";
		// executing
		Cursor cursor = db().rawQuery(selectQuery, null);// get database object
		if (cursor != null && cursor.getCount() > 0) {
			// Pre-sizes the list to the row count; with no rows the first empty list is returned.
			kpCategories = new ArrayList<KPCategory>(cursor.getCount());
			cursor.moveToFirst(); // move cursor on first
			do {
				KPCategory kpCategory = new KPCategory();
				kpCategory.ID = cursor.getLong(0);
				kpCategory.PARENT_ID = cursor.getLong(1);
				kpCategory.ICON = cursor.getString(2);
				kpCategory.TITLE = cursor.getString(3);
				kpCategory.SORT_WEIGHT = cursor.getLong(4);
				kpCategories.add(kpCategory);
			} while (cursor.moveToNext()); // move cursor on next
		}

		try {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		} catch (Exception ex) {

		}
		return kpCategories;
	}

	/**
	 * get count of KPCategory
	 */
	public int countKPCategory() {
		int count = 0;
		// COUNT(*) always yields one row, so the count is read straight from column 0; a null
		// cursor leaves 0.
		String countQuery = "SELECT COUNT(*) FROM categories";
		// executing
		Cursor cursor = db().rawQuery(countQuery, null);// get database object
		if (cursor != null && cursor.getCount() > 0) {
			cursor.moveToFirst(); // move cursor on first
			count = cursor.getInt(0);
		}
		try {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		} catch (Exception ex) {

		}
		return count;
	}

	/**
	 * updating individual KPCategory
	 */
	public int updateKPCategory(KPCategory c) {
		// add content value object
		ContentValues values = new ContentValues();
		// parent_id and sort_weight are always written. icon and title are written only when
		// non-empty, so an empty title keeps the stored one. The method returns the number of rows
		// changed, which is 0 when c.ID matches nothing.
		values.put("parent_id", c.PARENT_ID);
		if (c.ICON != null && c.ICON.length() > 0) {
			values.put("icon", c.ICON);
		}
		if (c.TITLE != null && c.TITLE.length() > 0) {
			values.put("title", c.TITLE);
		}
		values.put("sort_weight", c.SORT_WEIGHT);
		// update row and return status
		return db().update("categories", values, "_id = ?", new String[]{String.valueOf(c.ID)});
	}

	/**
	 * updating of sort weight of KPCategory
	 */
	public int updateOfSortWeightOfKPCategory(long id, long sort_weight) {
		// add content value object
		ContentValues values = new ContentValues();
		// Changes only sort_weight and returns the number of rows affected.
		values.put("sort_weight", sort_weight);
		// update row and return status
		return db().update("categories", values, "_id = ?",
				new String[]{String.valueOf(id)});
	}

	/**
	 * Deleting individual KPCategory
	 */
	public void deleteKPCategory(KPCategory c) {
		// Deletes by c.ID alone. The other fields of c are ignored, and rows that reference this
		// category are not touched here.
		db().delete("categories", "_id = ?", new String[]{String.valueOf(c.ID)});
	}

	// =========================================================================
	// Region KPCollection
	// =========================================================================

	/**
	 * add KPCollection
	 */
	public void addKPCollection(KPCollection c) {
		// add content value object
		ContentValues values = new ContentValues();
		// Uses the same insert-then-update upsert as addKPCategory. Optional text fields are
		// skipped when null or empty, so on insert they take the column defaults, and on update
		// they keep their stored values.
		values.put("_id", c.ID);
		values.put("category_id", c.CATEGORY_ID);
		if (c.DESCR != null && c.DESCR.length() > 0) {
			values.put("descr", c.DESCR);
		}
		if (c.ANSWER != null && c.ANSWER.length() > 0) {
			values.put("answer", c.ANSWER);
		}
		values.put("total_up_vote", c.TOTAL_UP_VOTE);
		values.put("total_down_vote", c.TOTAL_DOWN_VOTE);
		if (c.USER_VOTED != null && c.USER_VOTED.length() > 0) {
			values.put("user_voted", c.USER_VOTED);
		}
		if (c.USER_FAV != null && c.USER_FAV.length() > 0) {
			values.put("user_fav", c.USER_FAV);
		}
		// inserting update
		if (db().insert("collections", null, values) == -1) {
			//we have exist then update
			db().update("collections", values, "_id = ?", new String[]{String.valueOf(c.ID)});
		}
	}

	/**
	 * getting KPCollection by CATEGORYID
	 */
	public KPCollection getKPCollectionByKPCategoryId(String kpCategoryId) {
		String[] columns = new String[]{"_id", "category_id", "descr", "answer", "total_up_vote", "total_down_vote", "user_voted", "user_fav"};
		// Returns only the first collection in the category, in whatever order SQLite yields since
		// there is no ORDER BY. Returns null when the category has no collection.
		Cursor cursor = db().query("collections", columns, "category_id = ?", new String[]{String.valueOf(kpCategoryId)}, null, null, null, null);
		if (cursor != null && cursor.getCount() > 0) {
			cursor.moveToFirst();
			KPCollection kpCollection = new KPCollection();
			kpCollection.ID = cursor.getLong(0);
			kpCollection.CATEGORY_ID = cursor.getLong(1);
			kpCollection.DESCR = cursor.getString(2);
			kpCollection.ANSWER = cursor.getString(3);
			kpCollection.TOTAL_UP_VOTE = cursor.getLong(4);
			kpCollection.TOTAL_DOWN_VOTE = cursor.getLong(5);
			kpCollection.USER_VOTED = cursor.getString(6);
			kpCollection.USER_FAV = cursor.getString(7);

			try {
				if (cursor != null && !cursor.isClosed()) {
					cursor.close();
				}
			} catch (Exception ex) {

			}
			// return KPCollection
			return kpCollection;
		} else {
			if (cursor != null) cursor.close();
			return null;
		}
	}

	/**
	 * getting KPCollection by ID
	 */
	public KPCollection getKPCollectionById(String kpColId) {
		String[] columns = new String[]{"_id", "category_id", "descr", "answer", "total_up_vote", "total_down_vote", "user_voted", "user_fav"};
		// The id is passed as text and bound as a query parameter.
		Cursor cursor = db().query("collections", columns, "_id = ?", new String[]{String.valueOf(kpColId)}, null, null, null, null);
		if (cursor != null && cursor.getCount() > 0) {
			cursor.moveToFirst();
			KPCollection kpCollection = new KPCollection();
			kpCollection.ID = cursor.getLong(0);
			kpCollection.CATEGORY_ID = cursor.getLong(1);
			kpCollection.DESCR = cursor.getString(2);
			kpCollection.ANSWER = cursor.getString(3);
			kpCollection.TOTAL_UP_VOTE = cursor.getLong(4);
			kpCollection.TOTAL_DOWN_VOTE = cursor.getLong(5);
			kpCollection.USER_VOTED = cursor.getString(6);
			kpCollection.USER_FAV = cursor.getString(7);

			try {
				if (cursor != null && !cursor.isClosed()) {
					cursor.close();
				}
			} catch (Exception ex) {

			}
			// return KPCollection
			return kpCollection;
		} else {
			if (cursor != null) cursor.close();
			return null;
		}
	}

	/**
	 * getting KPCollection by Title
	 */
	public List<KPCollection> getKPCollectionByTitle(String title) {
		String[] columns = new String[]{"_id", "category_id", "descr", "answer", "total_up_vote", "total_down_vote", "user_voted", "user_fav"};
		// Matches title as a substring of descr. LIKE ignores ASCII case, and a % or _ inside
		// title acts as a wildcard. Example: "rain" matches "Brainstorm". The method always
		// returns a list, empty when nothing matches.
		Cursor cursor = db().query("collections", columns, "descr like ?", new String[]{"%" + title + "%"}, null, null, null, null);
		List<KPCollection> kpCollections = new ArrayList<>();
		if (cursor != null && cursor.getCount() > 0) {
			kpCollections = new ArrayList<KPCollection>(cursor.getCount());
			cursor.moveToFirst();
			do {
				KPCollection kpCollection = new KPCollection();
				kpCollection.ID = cursor.getLong(0);
				kpCollection.CATEGORY_ID = cursor.getLong(1);
				kpCollection.DESCR = cursor.getString(2);
				kpCollection.ANSWER = cursor.getString(3);
				kpCollection.TOTAL_UP_VOTE = cursor.getLong(4);
				kpCollection.TOTAL_DOWN_VOTE = cursor.getLong(5);
				kpCollection.USER_VOTED = cursor.getString(6);
				kpCollection.USER_FAV = cursor.getString(7);
				kpCollections.add(kpCollection);
			} while (cursor.moveToNext());

			try {
				if (cursor != null && !cursor.isClosed()) {
					cursor.close();
				}
			} catch (Exception ex) {

			}

			return kpCollections;
		} else {
			if (cursor != null) cursor.close();
			return kpCollections;
		}
	}

	/**
	 * getting List of KPCollection
	 */
	public List<KPCollection> getFavoriteKPCollection() {
		List<KPCollection> kpCollections = new ArrayList<KPCollection>();
		// Favorites are the rows whose user_fav holds the exact text 'true', listed with the most
		// up-voted first.
		String selectQuery = "SELECT  * FROM collections"
				+ " WHERE user_fav = 'true' ORDER BY total_up_vote DESC";
		// executing
		Cursor cursor = db().rawQuery(selectQuery, null);// get database object
		if (cursor != null && cursor.getCount() > 0) {
			kpCollections = new ArrayList<>(cursor.getCount());
			cursor.moveToFirst(); // move cursor on first
			do {
				KPCollection kpCollection = new KPCollection();
				// Positions 0 to 7 assume the collections columns run _id, category_id, descr,
				// answer, total_up_vote, total_down_vote, user_voted, user_fav. Every SELECT *
				// collection reader here makes the same assumption.
				kpCollection.ID = cursor.getLong(0);
				kpCollection.CATEGORY_ID = cursor.getLong(1);
				kpCollection.DESCR = cursor.getString(2);
				kpCollection.ANSWER = cursor.getString(3);
				kpCollection.TOTAL_UP_VOTE = cursor.getLong(4);
				kpCollection.TOTAL_DOWN_VOTE = cursor.getLong(5);
				kpCollection.USER_VOTED = cursor.getString(6);
				kpCollection.USER_FAV = cursor.getString(7);
				kpCollections.add(kpCollection);
			} while (cursor.moveToNext()); // move cursor on next


			try {
				if (cursor != null && !cursor.isClosed()) {
					cursor.close();
				}
			} catch (Exception ex) {

			}
			return kpCollections;
		} else {
			if (cursor != null) cursor.close();
			return kpCollections;
		}
	}

	/**
	 * getting List of KPCollection
	 */
	public List<KPCollection> getTopKPCollections(int limit) {
		List<KPCollection> kpCollections = new ArrayList<KPCollection>();
		// Select All Query
		String selectQuery = "SELECT  * FROM collections"
				+ " ORDER BY total_up_vote DESC LIMIT " + limit;
		// executing
		Cursor cursor = db().rawQuery(selectQuery, null);// get database object
		if (cursor != null && cursor.getCount() > 0) {
			kpCollections = new ArrayList<KPCollection>(cursor.getCount());
			cursor.moveToFirst(); // move cursor on first
			do {
				KPCollection kpCollection = new KPCollection();
				kpCollection.ID = cursor.getLong(0);
				kpCollection.CATEGORY_ID = cursor.getLong(1);
				kpCollection.DESCR = cursor.getString(2);
				kpCollection.ANSWER = cursor.getString(3);
				kpCollection.TOTAL_UP_VOTE = cursor.getLong(4);
				kpCollection.TOTAL_DOWN_VOTE = cursor.getLong(5);
				kpCollection.USER_VOTED = cursor.getString(6);
				kpCollection.USER_FAV = cursor.getString(7);
				kpCollections.add(kpCollection);
			} while (cursor.moveToNext()); // move cursor on next

			try {
				if (cursor != null && !cursor.isClosed()) {
					cursor.close();
				}
			} catch (Exception ex) {

			}
			return kpCollections;
		} else {
			if (cursor != null) cursor.close();
			return kpCollections;
		}
	}

	/**
	 * getting List of KPCollection
	 */
	public List<KPCollection> getFavoriteKPCollections() {
		// -200 is the favorites sentinel understood by getKPCollections.
		return getKPCollections(-200l);
	}

	/**
	 * getting List of KPCollection
	 */
	public List<KPCollection> getKPCollectionsByKPCategoryID(long kpCategoryId) {
		// Any id other than the two sentinels selects that category's collections.
		return getKPCollections(kpCategoryId);
	}

	/**
	 * getting List of KPCollection
	 */
	public List<KPCollection> getAllKPCollections() {
		// -100 is the all-rows sentinel understood by getKPCollections.
		return getKPCollections(-100l);
	}

	/**
	 * getting List of KPCollection; -100 selects all, -200 selects favorites
	 */
	private List<KPCollection> getKPCollections(long category_id) {
		List<KPCollection> kpCollections = new ArrayList<KPCollection>();
		// Select All Query
		String selectQuery = "";
		// The sentinels are checked first, so a category whose id is -100 or -200 can't be listed
		// through this method.
		if (category_id == -100l) {
			selectQuery = "SELECT  * FROM collections ORDER BY total_up_vote DESC";
		} else if (category_id == -200l) {
			selectQuery = "SELECT  * FROM collections WHERE "
					+ "user_fav = 'true' ORDER BY total_up_vote DESC";
		} else {
			selectQuery = "SELECT  * FROM collections WHERE "
					+ "category_id = '" + category_id + "' ORDER BY total_up_vote DESC";
		}
		// executing
		Cursor cursor = db().rawQuery(selectQuery, null);// get database object
		if (cursor != null && cursor.getCount() > 0) {
			kpCollections = new ArrayList<KPCollection>(cursor.getCount());
			cursor.moveToFirst(); // move cursor on first
			do {
				KPCollection kpCollection = new KPCollection();
				kpCollection.ID = cursor.getLong(0);
				kpCollection.CATEGORY_ID = cursor.getLong(1);
				kpCollection.DESCR = cursor.getString(2);
				kpCollection.ANSWER = cursor.getString(3);
				kpCollection.TOTAL_UP_VOTE = cursor.getLong(4);
				kpCollection.TOTAL_DOWN_VOTE = cursor.getLong(5);
				kpCollection.USER_VOTED = cursor.getString(6);
				kpCollection.USER_FAV = cursor.getString(7);
				kpCollections.add(kpCollection);
			} while (cursor.moveToNext()); // move cursor on next

			try {
				if (cursor != null && !cursor.isClosed()) {
					cursor.close();
				}
			} catch (Exception ex) {

			}
			return kpCollections;
		} else {
			if (cursor != null) cursor.close();
			return kpCollections;
		}
	}

	public void deleteKPVaultItem(KPVaultItem c) {
		// Removes one vault row, matched by c.ID alone.
		db().delete("myvault", "_id = ?", new String[]{String.valueOf(c.ID)});
	}

	/**
	 * getting List of KPVaultItem
	 */
	public List<KPVaultItem> getAllKPVaultItems() {
		List<KPVaultItem> kpItems = new ArrayList<KPVaultItem>();
		// Lists vault items with the newest first, by the created timestamp.
		String selectQuery = "SELECT  * FROM myvault ORDER BY created DESC";
		// executing
		Cursor cursor = db().rawQuery(selectQuery, null);// get database object
		if (cursor != null && cursor.getCount() > 0) {
			kpItems = new ArrayList<>(cursor.getCount());
			cursor.moveToFirst(); // move cursor on first
			do {
				KPVaultItem item = new KPVaultItem();
				// Columns are read by name here, so the vault table's column order does not
				// matter.
				item.ID = cursor.getLong(cursor.getColumnIndex("_id"));
				item.DESCR = cursor.getString(cursor.getColumnIndex("descr"));
				item.ANSWER = cursor.getString(cursor.getColumnIndex("answer"));
				item.USER_FAV = cursor.getString(cursor.getColumnIndex("user_fav"));
				item.DIDSENT = cursor.getString(cursor.getColumnIndex("didsent"));
				item.ISFLAGED = cursor.getString(cursor.getColumnIndex("isflaged"));
				item.CREATED = cursor.getLong(cursor.getColumnIndex("created"));
				item.UPDATED = cursor.getLong(cursor.getColumnIndex("updated"));
				kpItems.add(item);
			} while (cursor.moveToNext()); // move cursor on next

			try {
				if (cursor != null && !cursor.isClosed()) {
					cursor.close();
				}
			} catch (Exception ex) {

			}
			return kpItems;
		} else {
			if (cursor != null) cursor.close();
			return kpItems;
		}
	}

	public void onAddContentInMyVault(String msg) {
		// Stores a vault entry with an empty answer and all three flags set to the text "false".
		// created and updated get the same current time in milliseconds. No _id is supplied. An
		// insert failure prints a stack trace and is otherwise dropped.
		long currentTimeMillis = System.currentTimeMillis();
		ContentValues values = new ContentValues();
		values.put("descr", msg);
		values.put("answer", "");
		values.put("user_fav", "false");
		values.put("didsent", "false");
		values.put("isflaged", "false");
		values.put("created", currentTimeMillis);
		values.put("updated", currentTimeMillis);
		try {
			db().insert("myvault", null, values);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * add onAddContentInMyVault
	 */
	public void onAddContentInMyVault(String msg, String answer) {
		// Works like the one-argument form but stores the given answer.
		long currentTimeMillis = System.currentTimeMillis();
		ContentValues values1 = new ContentValues();
		values1.put("descr", msg);
		values1.put("answer", answer);
		values1.put("user_fav", "false");
		values1.put("didsent", "false");
		values1.put("isflaged", "false");
		values1.put("created", currentTimeMillis);
		values1.put("updated", currentTimeMillis);
		try {
			db().insert("myvault", null, values1);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * get count of KPCollection
	 */
	public int countKPCollections() {
		int count = 0;
		String countQuery = "SELECT COUNT(*) FROM collections";
		// executing
		Cursor cursor = db().rawQuery(countQuery, null);// get database object
		if (cursor != null && cursor.getCount() > 0) {
			cursor.moveToFirst(); // move cursor on first
			// The count is read as text and parsed to an int; a null cursor leaves 0.
			count = Integer.parseInt(cursor.getString(0));
		}
		try {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		} catch (Exception ex) {

		}
		return count;
	}

	/**
	 * updating individual KPCollection
	 */
	public int updateKPCollection(KPCollection c) {
		// add content value object
		ContentValues values = new ContentValues();
		// Follows addKPCollection's field rules: empty text fields keep their stored values, while
		// category_id and both vote totals are always overwritten. The method returns the number
		// of rows changed.
		values.put("category_id", c.CATEGORY_ID);
		if (c.DESCR != null && c.DESCR.length() > 0) {
			values.put("descr", c.DESCR);
		}
		if (c.ANSWER != null && c.ANSWER.length() > 0) {
			values.put("answer", c.ANSWER);
		}
		values.put("total_up_vote", c.TOTAL_UP_VOTE);
		values.put("total_down_vote", c.TOTAL_DOWN_VOTE);
		if (c.USER_VOTED != null && c.USER_VOTED.length() > 0) {
			values.put("user_voted", c.USER_VOTED);
		}
		if (c.USER_FAV != null && c.USER_FAV.length() > 0) {
			values.put("user_fav", c.USER_FAV);
		}
		// update row and return status
		return db().update("collections", values, "_id = ?",
				new String[]{String.valueOf(c.ID)});
	}

	/**
	 * updating votes of individual KPCollection
	 */
	public int updateVoteOfKPCollection(long id, long up_vote, long down_vote) {
		// add content value object
		ContentValues values = new ContentValues();
		// Overwrites both vote totals with the given values instead of adding to them. Example:
		// passing 8 and 2 sets the totals to 8 and 2, whatever they were before.
		values.put("total_up_vote", up_vote);
		values.put("total_down_vote", down_vote);
		// update row and return status
		return db().update("collections", values, "_id = ?",
				new String[]{String.valueOf(id)});
	}

	/**
	 * Deleting individual KPCollection
	 */
	public void deleteKPCollection(KPCollection c) {
		// Deletes by c.ID alone.
		db().delete("collections", "_id = ?", new String[]{String.valueOf(c.ID)});
	}

	/**
	 * deleting from table
	 */
	public boolean eraseAllRecordsFromTable(String tableName) {
		try {
			// Empties the named table but keeps its schema. Any error, such as an unknown table
			// name, returns false.
			db().execSQL("DELETE FROM " + tableName);
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * deleting single record from table
	 */
	public boolean eraseRecordsFromTable(String tableName, String _id) {
		try {
			// The id is bound as a parameter. The method returns true even when no row matched,
			// because execSQL reports no row count.
			db().execSQL("DELETE FROM " + tableName + " WHERE _id=?", new Object[]{_id});
			return true;
		} catch (Exception e) {

			return false;
		}
	}

	/**
	 * Checking either id is exists or not
	 */
	public boolean idExistInTable(int id, String table_name) {
		// Returns true when at least one row in table_name has this _id. Any error, including an
		// unknown table, gives false.
		Cursor cursor = null;
		try {
			//query string to check record
			String id_query = "SELECT * FROM " + table_name + " WHERE _id = ?";
			//column value array
			String col_values[] = new String[]{String.valueOf(id)};
			//executing query with column value array 
			cursor = db().rawQuery(id_query, col_values);
			if (cursor != null && cursor.getCount() > 0) {
				return true;
			}
		} catch (Exception ex) {

		} finally {
			// The finally block closes the cursor on every path, including the early return of
			// true.
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
		return false;
	}


	// Getting Database instance
	public static KPDatabaseHelper getInstance(Context context) {
		// Setup runs only while dbHelper is null. The steps must stay in this order. The
		// constructor sets DB_PATH, which the delete and copy use. The asset must be copied before
		// openConnection, so that the helper opens the shipped data rather than a new empty file.
		if (dbHelper == null) {
			// Gets the file name used by the previous setup, or DEFAULT_DB_NAME when nothing was
			// stored.
			String current_db_name = KPSettings.getInstance(context).getStringValue(CURRENT_DB_NAME, DEFAULT_DB_NAME);
			String default_db_name = DEFAULT_DB_NAME + "_1";
			try {
				// The file name follows the installed version code; for example, version 7 gives
				// "my_appdb_7". If the package can't be found, the preset "_1" name stays. A
				// version change therefore switches to a fresh copy of the asset.
				default_db_name = DEFAULT_DB_NAME + "_" + PackageInfoCompat.getLongVersionCode(context.getApplicationContext().getPackageManager().getPackageInfo(context.getApplicationContext().getPackageName(), 0));
			} catch (PackageManager.NameNotFoundException e) {

			}
			KPDatabaseHelper.dbHelper = new KPDatabaseHelper(context, default_db_name);
			// When the name changed, the previous file and its journal are deleted; if no file has
			// that name, the delete does nothing.
			if (!current_db_name.equals(default_db_name)) {
				dbHelper.deleteDataBase(context, current_db_name);
			}
			dbHelper.createDataBase(context, default_db_name);
			// Recording the name after the copy lets the next setup compare against the file now
			// in use.
			KPSettings.getInstance(context).setStringValue(CURRENT_DB_NAME, default_db_name);

			// Opening here may run onCreate or onUpgrade, depending on the schema version stored
			// in the copied file.
			KPDatabaseHelper.openConnection();
		}
		return KPDatabaseHelper.dbHelper;
	}

	private static void openConnection() {
		// Opens the shared connection once; later calls keep the existing one.
		if (sqldb == null) {
			sqldb = dbHelper.getWritableDatabase();
		}
	}

	public synchronized void closeConnecion() {
		// Does nothing if the helper was already released.
		if (dbHelper != null) {
			dbHelper.close();
			db().close();
			// Clearing both statics makes the next getInstance repeat the name check, the copy and
			// the open.
			dbHelper = null;
			sqldb = null;
		}
	}


}
