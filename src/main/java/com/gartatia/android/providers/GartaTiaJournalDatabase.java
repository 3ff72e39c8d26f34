/*
 * Manages the app's local SQLite database through Android's open-helper lifecycle. On first open,
 * onCreate builds every table, then the indices, then a seed user row; this order matters because
 * each step needs the tables made before it. The schema covers issues, videos, categories, feeds
 * with linked articles, the user, add-ins, market quotes, dossiers, search results and queries.
 * When an existing file has an older version, onUpgrade reuses the same table builder and then
 * adds the indices and feed columns introduced in version 2.
 */
package com.gartatia.android.providers;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;


public class GartaTiaJournalDatabase extends SQLiteOpenHelper {

	protected static final boolean DEBUG_MODE = false;

	protected static final String DATABASE_NAME = "gartatia_Journal.db";
	private static final String TAG = GartaTiaJournalDatabase.class.getSimpleName();
	/**
	 * The helper compares this with the version stored in the file; raising it triggers onUpgrade,
	 * whose switch must then handle the new value.
	 */
	private static final int DATABASE_VERSION = 2;

	public GartaTiaJournalDatabase(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	/**
	 * Each CREATE INDEX here lacks IF NOT EXISTS, so this may run only once per file: against a
	 * database that already has any of these indices it would throw.
	 */
	private static void createIndices(SQLiteDatabase db) {
		// issues
		db.execSQL("CREATE INDEX issues_evdarix_id_IDX ON issues(evdarix_id)");
		// top video
		db.execSQL("CREATE INDEX top_video__id_IDX ON top_video(_id)");
		// category
		db.execSQL("CREATE INDEX category__id_IDX ON category(_id)");
		// feeds
		db.execSQL("CREATE INDEX feeds__id_IDX ON feeds(_id)");
		// user
		db.execSQL("CREATE INDEX user__id_IDX ON user(_id)");
		// addin
		db.execSQL("CREATE INDEX addin__id_IDX ON addin(_id)");
		// bourse
		db.execSQL("CREATE INDEX bourse__id_IDX ON bourse(_id)");
		// dossier
		db.execSQL("CREATE INDEX dossier__id_IDX ON dossier(_id)");
		// search_news
		db.execSQL("CREATE INDEX search_news__id_IDX ON search_news(_id)");
		// query
		db.execSQL("CREATE INDEX query__id_IDX ON query(_id)");
	}
	
	/**
	 * Seeds one user row with type 0 and paywallunlocked 0, filling both NOT NULL columns. mid
	 * stays null, and SQLite treats nulls as distinct under UNIQUE(mid), so no later insert
	 * conflicts with this row on mid.
	 */
	private static void insertData(SQLiteDatabase db) {
		db.execSQL("INSERT INTO user(type,paywallunlocked) VALUES (0,0);");
	}

	/**
	 * Runs only when the database file does not exist yet; tables come first because the indices
	 * and the seed insert reference them.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		createTables(db);
		createIndices(db);
		insertData(db);
	}

	/**
	 * Every statement uses IF NOT EXISTS, so onUpgrade can call this on a populated database and
	 * only missing tables are added. The UNIQUE ... ON CONFLICT REPLACE clauses make an insert
	 * with a known key delete the old row and insert a new one with a fresh _id. For example,
	 * storing feed id "a" twice leaves one row whose _id is the later one. Flags such as is_free
	 * default to -1 when not given.
	 */
	protected void createTables(SQLiteDatabase db) {
		// issues
		db.execSQL("CREATE TABLE IF NOT EXISTS issues (" + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ "evdarix_id TEXT NOT NULL," + "name TEXT," + "date TEXT NOT NULL," + "number INTEGER,"
				+ "is_free INTEGER DEFAULT -1," + "is_paid INTEGER DEFAULT -1,"
				+ "is_downloaded INTEGER DEFAULT -1," + "size INTEGER," + "has_right INTEGER DEFAULT -1,"
				+ "product_id TEXT," + "price TEXT," + "UNIQUE (evdarix_id) ON CONFLICT REPLACE)");

		// top video
		db.execSQL("CREATE TABLE IF NOT EXISTS top_video (" + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ "id TEXT NOT NULL," + "date_creation INTEGER," + "position INTEGER," + "title TEXT,"
				+ "theme TEXT," + "date_update INTEGER," + "media_thumbnail_link TEXT," + "media_link TEXT,"
				+ "UNIQUE (id) ON CONFLICT REPLACE)");

		// category
		db.execSQL("CREATE TABLE IF NOT EXISTS category (" + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ "id TEXT NOT NULL," + "label TEXT," + "titre_param TEXT," + "status TEXT,"
				+ "is_selected INTEGER DEFAULT 1," + "xiti_id TEXT,"
				+ "UNIQUE (id) ON CONFLICT REPLACE)");

		// feeds
		db.execSQL("CREATE TABLE IF NOT EXISTS feeds (" + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ "id TEXT NOT NULL," + "category_fk_id TEXT NOT NULL," + "category_label TEXT NOT NULL,"
				+ "type_item TEXT NOT NULL," + "date_creation INTEGER," + "position INTEGER," + "title TEXT,"
				+ "date_update INTEGER," + "primary_tag TEXT," + "secondary_tag TEXT,"
				+ "media_thumbnail_link TEXT," + "media_link TEXT," + "media_description TEXT,"
				+ "subtitle TEXT," + "content TEXT," + "authors TEXT," + "is_read_before_paywall INTEGER,"
				+ "une_index INTEGER," + "read_index INTEGER," + "share_index INTEGER, " + "read_count INTEGER,"
				+ "UNIQUE (id) ON CONFLICT REPLACE)");

		// linked_articles
		db.execSQL("CREATE TABLE IF NOT EXISTS linked_articles (" + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ "id TEXT NOT NULL," + "feed_fk_id TEXT NOT NULL," + "title TEXT NOT NULL,"
				+ "company_name TEXT," + "rank INTEGER,"
				+ "UNIQUE (id , feed_fk_id) ON CONFLICT REPLACE)");

		// user
		db.execSQL("CREATE TABLE IF NOT EXISTS user ("
				+ "_id INTEGER PRIMARY KEY AUTOINCREMENT, mid TEXT,login TEXT,apphash TEXT, usrhash TEXT, password TEXT,"
				+ " type INTEGER NOT NULL, paywallunlocked INTEGER NOT NULL, startdate INTEGER, enddate INTEGER,"
				+ " lesechosauth INTEGER, name TEXT, lastname TEXT, mail TEXT,"
				+ " UNIQUE (mid) ON CONFLICT REPLACE)");

		// addin
		db.execSQL("CREATE TABLE IF NOT EXISTS addin ("
				+ "_id INTEGER PRIMARY KEY AUTOINCREMENT, mIdIssue TEXT, mIdAddin TEXT, mPublicite INTEGER NOT NULL,"
				+ " UNIQUE (mIdIssue, mIdAddin) ON CONFLICT REPLACE)");

		// bourse
		db.execSQL("CREATE TABLE IF NOT EXISTS bourse ("
				+ "_id INTEGER PRIMARY KEY AUTOINCREMENT, nom_valeur TEXT, dernier_cours DECIMAL, variation DECIMAL NOT NULL,"
				+ " min_jour DECIMAL NOT NULL, max_jour DECIMAL NOT NULL, date_in_millis TEXT NOT NULL,"
				+ " UNIQUE (nom_valeur) ON CONFLICT REPLACE)");

		// dossier
		db.execSQL("CREATE TABLE IF NOT EXISTS dossier ("
				+ "_id INTEGER PRIMARY KEY AUTOINCREMENT, id TEXT, feed_fk_id TEXT)");
				
		// Search News
		db.execSQL("CREATE TABLE IF NOT EXISTS search_news (" + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ "id TEXT NOT NULL," + "position INTEGER NOT NULL," + "title TEXT NOT NULL," + "header TEXT,"
				+ "category TEXT," + "size INTEGER," + "source TEXT," + "date TEXT," + "query TEXT NOT NULL,"
				+ "UNIQUE (id) ON CONFLICT REPLACE)");

		// query
		
		db.execSQL("CREATE TABLE IF NOT EXISTS query (" + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ " value TEXT)");
	}

	/**
	 * Branches on the target version only; for a file at version 1 opened with DATABASE_VERSION 2,
	 * newVersion is 2 and case 2 runs.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		switch (newVersion) {
		case 2: // new table dossier and search news
			// Creates the tables absent from the old file while leaving existing ones and their
			// rows untouched.
			createTables(db);

			// createIndices is not called here because its other CREATE INDEX statements would
			// throw for any index already present; only these three are added.
			db.execSQL("CREATE INDEX dossier__id_IDX ON dossier(_id)");
			db.execSQL("CREATE INDEX search_news__id_IDX ON search_news(_id)");
			db.execSQL("CREATE INDEX query__id_IDX ON query(_id)");
		
			// If feeds already exists, createTables skipped it, so these columns must be added
			// explicitly; existing rows read them as null.
			db.execSQL("ALTER TABLE feeds ADD COLUMN read_index INTEGER");
			db.execSQL("ALTER TABLE feeds ADD COLUMN share_index INTEGER");
			db.execSQL("ALTER TABLE feeds ADD COLUMN read_count INTEGER");
			break;
			
		// Any target version without a case stops the upgrade with an exception instead of leaving
		// the schema unchanged.
		default:
			throw new IllegalStateException("onUpgrade() with unknown newVersion" + newVersion);
		}
	}

}
