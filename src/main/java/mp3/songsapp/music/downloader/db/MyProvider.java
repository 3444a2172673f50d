/*
 * Exposes four SQLite tables (favorites, downloads, playlists and search history) to other
 * components through content URIs under one authority. A bare table URI addresses the whole table,
 * and a table URI with a trailing number addresses a single row. A static UriMatcher turns each
 * incoming URI into one of eight codes, and each provider method switches on that code to pick the
 * table and, for single-row URIs, the extra row condition. The nested helper creates the tables on
 * first open and is built in onCreate, so query, insert, update and delete all rely on onCreate
 * having run first. Deletes, updates and successful inserts notify observers of the URI they were
 * given, and query cursors register on their URI so they learn of those changes.
 */
package mp3.songsapp.music.downloader.db;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

public class MyProvider extends ContentProvider {
    public static final String AUTHORITY = "mp3.songsapp.music.downloader.my_provider";
    /**
     * Ends with '/', and insert builds each new row's URI by appending the table name and then the
     * row key to it.
     */
    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + '/');
    /**
     * Codes that sUriMatcher returns: odd codes address a whole table, and the even code that
     * follows addresses one row of the same table.
     */
    public static final int ALL_FAVORITE = 1;
    public static final int SINGLE_FAVORITE = 2;
    public static final int ALL_PLAYLIST = 3;
    public static final int SINGLE_PLAYLIST = 4;
    public static final int ALL_SEARCH = 5;
    public static final int SINGLE_SEARCH = 6;
    public static final int ALL_DOWNLOAD = 7;
    public static final int SINGLE_DOWNLOAD = 8;

    /**
     * Key column that single-row favorite and download URIs match against, unlike the _id that
     * playlist and search URIs use.
     */
    private static final String TRACK_ID = "track_id";
    private static final String _ID = "_id";

    /**
     * Each table name is also the first path segment of its content URI, so renaming one changes
     * both the SQL table and the public URI.
     */
    private static final String TABLE_PLAYLIST = "table_playlist";
    private static final String TABLE_FAVORITE = "table_favorite";
    private static final String TABLE_DOWNLOAD = "table_download";
    private static final String TABLE_SEARCH = "table_search";

    public static final Uri PLAYLIST_URI = Uri.parse("content://" + AUTHORITY + '/' + TABLE_PLAYLIST);
    public static final Uri FAVORITE_URI = Uri.parse("content://" + AUTHORITY + '/' + TABLE_FAVORITE);
    public static final Uri DOWNLOAD_URI = Uri.parse("content://" + AUTHORITY + '/' + TABLE_DOWNLOAD);
    public static final Uri SEARCH_URI = Uri.parse("content://" + AUTHORITY + '/' + TABLE_SEARCH);

    private static final String TAG = "AppProvider";

    /**
     * Built with NO_MATCH, so any URI not registered below yields -1 and reaches each method's
     * default branch, which throws IllegalArgumentException.
     */
    private static final UriMatcher sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        // The "#" wildcard matches only a numeric segment, so table_favorite/15 maps to
        // SINGLE_FAVORITE while table_favorite/abc matches nothing and is rejected.
        sUriMatcher.addURI(AUTHORITY, TABLE_FAVORITE, ALL_FAVORITE);
        sUriMatcher.addURI(AUTHORITY, TABLE_FAVORITE + "/#", SINGLE_FAVORITE);
        sUriMatcher.addURI(AUTHORITY, TABLE_PLAYLIST, ALL_PLAYLIST);
        sUriMatcher.addURI(AUTHORITY, TABLE_PLAYLIST + "/#", SINGLE_PLAYLIST);
        sUriMatcher.addURI(AUTHORITY, TABLE_SEARCH, ALL_SEARCH);
        sUriMatcher.addURI(AUTHORITY, TABLE_SEARCH + "/#", SINGLE_SEARCH);
        sUriMatcher.addURI(AUTHORITY, TABLE_DOWNLOAD, ALL_DOWNLOAD);
        sUriMatcher.addURI(AUTHORITY, TABLE_DOWNLOAD + "/#", SINGLE_DOWNLOAD);
    }

    /**
     * Created in onCreate and shared by all calls; the helper opens the database lazily on the
     * first getReadableDatabase or getWritableDatabase.
     */
    private AppDB mDatabase;

    /**
     * Manages the database file named by DATABASE_NAME; raising DATABASE_VERSION above the stored
     * version makes the helper call onUpgrade on the next open.
     */
    private static class AppDB extends SQLiteOpenHelper {
        public static final String DATABASE_NAME = "sc_music_db";
        public static final int DATABASE_VERSION = 1;

        public AppDB(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        // Создание таблицы БД.
        @Override
        public void onCreate(SQLiteDatabase db) {
            // The search and playlist tables each hold one UNIQUE name, so inserting a name that
            // is already present fails and insert returns no row URI.
            db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_SEARCH + " ( " + _ID + " INTEGER PRIMARY KEY AUTOINCREMENT," + "name" + " VARCHAR UNIQUE" + ");");
            db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_PLAYLIST + " ( " + _ID + " INTEGER PRIMARY KEY AUTOINCREMENT," + "playlist_name" + " VARCHAR UNIQUE" + ");");
            // Favorites hold one row per track with a UNIQUE track_id, so a second insert of the
            // same track fails; position and position_playlist default to 0 and date_added to the
            // insert time.
            db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_FAVORITE + " ( " + _ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " + "playlist_name" + " VARCHAR, " + "genre" + " VARCHAR, " + "link" + " VARCHAR, " +
                    "type" + " VARCHAR, " + "track_id VARCHAR UNIQUE, " + "track_name VARCHAR, " + "track_duration INTEGER, " + "stream VARCHAR, " + "position" + " INTEGER DEFAULT 0, " + "position_playlist INTEGER DEFAULT 0, " +
                    "album_id" + " INTEGER, " + "album_name VARCHAR, " + "artwork VARCHAR, " + "artist_name VARCHAR, " + "artist_id VARCHAR, " + "date_added" + " DATETIME DEFAULT CURRENT_TIMESTAMP" + ");");
            // Same columns as the favorites table minus playlist_name, with track_id likewise
            // UNIQUE.
            db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_DOWNLOAD + " ( " + _ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " + "genre VARCHAR, " + "link VARCHAR, " +
                    "type VARCHAR, " + "track_id VARCHAR UNIQUE, " + "track_name VARCHAR, " + "track_duration INTEGER, " + "stream VARCHAR, " + "position INTEGER DEFAULT 0, " + "position_playlist INTEGER DEFAULT 0, " +
                    "album_id INTEGER, " + "album_name VARCHAR, " + "artwork VARCHAR, " + "artist_name VARCHAR, " + "artist_id VARCHAR, " + "date_added DATETIME DEFAULT CURRENT_TIMESTAMP" + ");");
        }

        /**
         * Обновляет таблицу в случае изменения её схемы.
         */
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            Log.i(TAG, "on upgrade table");
            // Every CREATE uses IF NOT EXISTS, so rerunning onCreate only adds missing tables;
            // tables already present keep their columns and rows.
            onCreate(db);
        }

    }

    /**
     * Returns a directory MIME type for whole-table codes and an item MIME type for single-row
     * codes; an unmatched URI throws instead of returning null.
     */
    @Override
    public String getType(Uri uri) {
        String uriType;
        switch (sUriMatcher.match(uri)) {
            case ALL_FAVORITE:
                uriType = "vnd.android.cursor.dir/vnd.exampledev.all_favorite";
                break;
            case SINGLE_FAVORITE:
                uriType = "vnd.android.cursor.item/vnd.exampledev.single_favorite";
                break;
            case ALL_PLAYLIST:
                uriType = "vnd.android.cursor.dir/vnd.exampledev.all_playlist";
                break;
            case SINGLE_PLAYLIST:
                uriType = "vnd.android.cursor.item/vnd.exampledev.single_playlist";
                break;
            case ALL_SEARCH:
                uriType = "vnd.android.cursor.dir/vnd.exampledev.all_search";
                break;
            case SINGLE_SEARCH:
                uriType = "vnd.android.cursor.item/vnd.exampledev.single_search";
                break;
            case ALL_DOWNLOAD:
                uriType = "vnd.android.cursor.dir/vnd.exampledev.all_download";
                break;
            case SINGLE_DOWNLOAD:
                uriType = "vnd.android.cursor.item/vnd.exampledev.single_download";
                break;
            default:
                throw new IllegalArgumentException("Unsupported URI: " + uri);
        }
        return uriType;
    }

    /**
     * Builds the where clause from the caller selection and, for single-row URIs, the key from the
     * last path segment, then returns the number of deleted rows. Example: table_playlist/3 with
     * selection "playlist_name = ?" deletes where "(playlist_name = ?) AND _id = 3", and
     * selectionArgs still bind to the caller's placeholders.
     */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        String where = selection;
        String tableName;
        switch (sUriMatcher.match(uri)) {
            case ALL_FAVORITE:
                tableName = TABLE_FAVORITE;
                break;
            case SINGLE_FAVORITE:
                tableName = TABLE_FAVORITE;
                // For a single-favorite URI the trailing number is matched against the track_id
                // column, not _id, and it is ANDed onto the bracketed caller selection so that
                // selection can only narrow the match.
                String idStringTrack = uri.getLastPathSegment();
                if (TextUtils.isEmpty(where)) {
                    where = TRACK_ID + " = " + idStringTrack;
                } else {
                    where = "(" + where + ") AND " + TRACK_ID + " = " + idStringTrack;
                }
                break;
            case ALL_PLAYLIST:
                tableName = TABLE_PLAYLIST;
                break;
            // A numbered playlist URI adds an _id condition the same way, keeping the caller
            // selection as an AND term.
            case SINGLE_PLAYLIST:
                tableName = TABLE_PLAYLIST;
                String idStringPlaylist = uri.getLastPathSegment();
                if (TextUtils.isEmpty(where)) {
                    where = _ID + " = " + idStringPlaylist;
                } else {
                    where = "(" + where + ") AND " + _ID + " = " + idStringPlaylist;
                }
                break;
            case ALL_SEARCH:
                tableName = TABLE_SEARCH;
                break;
            case SINGLE_SEARCH:
                tableName = TABLE_SEARCH;
                String idStringSearch = uri.getLastPathSegment();
                if (TextUtils.isEmpty(where)) {
                    where = _ID + " = " + idStringSearch;
                } else {
                    where = "(" + where + ") AND " + _ID + " = " + idStringSearch;
                }
                break;
            case ALL_DOWNLOAD:
                tableName = TABLE_DOWNLOAD;
                break;
            case SINGLE_DOWNLOAD:
                tableName = TABLE_DOWNLOAD;
                String idString = uri.getLastPathSegment();
                if (TextUtils.isEmpty(where)) {
                    where = TRACK_ID + " = " + idString;
                } else {
                    where = "(" + where + ") AND " + TRACK_ID + " = " + idString;
                }
                break;
            default:
                throw new IllegalArgumentException("Wrong URI: " + uri);
        }
        final SQLiteDatabase db = mDatabase.getWritableDatabase();
        int cnt = db.delete(tableName, where, selectionArgs);
        // Observers of the given URI are notified even when cnt is 0.
        getContext().getContentResolver().notifyChange(uri, null);
        return cnt;
    }

    @Override
    public boolean onCreate() {
        Log.d(TAG, "on create DB");
        // Only constructs the helper and opens no database file here, so the first query or write
        // pays the cost of opening and, if needed, creating the tables.
        mDatabase = new AppDB(getContext());
        return true;
    }

    /**
     * Single-row URIs resolve to the same table as their whole-table URI and their trailing number
     * is not read, so the new row's key comes only from values and the database.
     */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Rejected before the database is opened.
        if (values == null) {
            throw new NullPointerException();
        }

        String tableName;
        Uri rowUri = null;
        final SQLiteDatabase db = mDatabase.getWritableDatabase();
        switch (sUriMatcher.match(uri)) {
            case ALL_FAVORITE:
                tableName = TABLE_FAVORITE;
                break;
            case SINGLE_FAVORITE:
                tableName = TABLE_FAVORITE;
                break;
            case ALL_PLAYLIST:
                tableName = TABLE_PLAYLIST;
                break;
            case SINGLE_PLAYLIST:
                tableName = TABLE_PLAYLIST;
                break;
            case ALL_SEARCH:
                tableName = TABLE_SEARCH;
                break;
            case SINGLE_SEARCH:
                tableName = TABLE_SEARCH;
                break;
            case ALL_DOWNLOAD:
                tableName = TABLE_DOWNLOAD;
                break;
            case SINGLE_DOWNLOAD:
                tableName = TABLE_DOWNLOAD;
                break;
            default:
                throw new IllegalArgumentException("Invalid Uri: " + uri);
        }

        // SQLiteDatabase.insert returns -1 instead of throwing when a constraint such as a UNIQUE
        // name or track_id rejects the row, so a duplicate shows up as a null return.
        long rowId = db.insert(tableName, null, values);

        if (rowId > 0) {
            // при успешном добавлении данных в БД, необходимо добавить id текущей записи к Uri.
            // The row's URI is its table's URI and the key that the single-row URIs match:
            // track_id for favorites and downloads, _id for the other tables.
            String key = values.containsKey(TRACK_ID) ? values.getAsString(TRACK_ID) : String.valueOf(rowId);
            // Example: values with track_id "42" inserted into table_download give
            // AUTHORITY/table_download/42, and a playlist row without track_id and with rowId 7
            // gives AUTHORITY/table_playlist/7.
            rowUri = Uri.withAppendedPath(Uri.withAppendedPath(CONTENT_URI, tableName), key);
            // Notifies the URI the caller passed, not rowUri, so observers of the table URI learn
            // of the new row.
            getContext().getContentResolver().notifyChange(uri, null);
            Log.d(TAG, "INSERTED");
        } else {
            Log.d(TAG, "NOT INSERTED");
        }
        return rowUri;
    }

    /**
     * For single-row URIs, appendWhere adds a key condition that SQLiteQueryBuilder ANDs with the
     * caller selection. Whole-table favorite and download queries are grouped by track_id instead.
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
        String tableName;
        String groupBy = null;
        switch (sUriMatcher.match(uri)) {
            case ALL_FAVORITE:
                tableName = TABLE_FAVORITE;
                // Grouping returns one row per distinct track_id, and rows whose track_id is NULL
                // collapse into a single row.
                groupBy = TRACK_ID;
                break;
            case SINGLE_FAVORITE:
                tableName = TABLE_FAVORITE;
                String idString = uri.getLastPathSegment();
                // Example: table_favorite/15 with selection "position > 0" queries where
                // "(track_id =15) AND (position > 0)".
                queryBuilder.appendWhere(TRACK_ID + " =" + idString);
                break;
            case ALL_PLAYLIST:
                tableName = TABLE_PLAYLIST;
                break;
            case SINGLE_PLAYLIST:
                tableName = TABLE_PLAYLIST;
                String idString2 = uri.getLastPathSegment();
                queryBuilder.appendWhere(_ID + " =" + idString2);
                break;
            case ALL_SEARCH:
                tableName = TABLE_SEARCH;
                break;
            case SINGLE_SEARCH:
                tableName = TABLE_SEARCH;
                String idString3 = uri.getLastPathSegment();
                queryBuilder.appendWhere(_ID + " =" + idString3);
                break;
            case ALL_DOWNLOAD:
                tableName = TABLE_DOWNLOAD;
                groupBy = TRACK_ID;
                break;
            case SINGLE_DOWNLOAD:
                tableName = TABLE_DOWNLOAD;
                String idString4 = uri.getLastPathSegment();
                queryBuilder.appendWhere(TRACK_ID + " =" + idString4);
                break;
            default:
                throw new IllegalArgumentException("Invalid Uri: " + uri);
        }
        queryBuilder.setTables(tableName);
        final SQLiteDatabase db = mDatabase.getReadableDatabase();
        // The having clause is always null; the cursor is returned unread, and the caller is
        // responsible for closing it.
        Cursor c = queryBuilder.query(db, projection, selection, selectionArgs, groupBy, null, sortOrder);
        // Lets the cursor receive the notifyChange calls that insert, update and delete make for
        // this URI.
        c.setNotificationUri(getContext().getContentResolver(), uri);
        return c;
    }

    /**
     * Chooses the table and the key condition exactly as delete does, then writes values to every
     * matching row and returns the number of rows changed. Example: table_favorite/15 with a null
     * selection updates where "track_id = 15".
     */
    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        String where = selection;
        // Every matched branch assigns it and the default throws, so the update never runs with a
        // null table.
        String tableName = null;
        switch (sUriMatcher.match(uri)) {
            case ALL_FAVORITE:
                tableName = TABLE_FAVORITE;
                break;
            case SINGLE_FAVORITE:
                tableName = TABLE_FAVORITE;
                String idStringTrack = uri.getLastPathSegment();
                if (TextUtils.isEmpty(where)) {
                    where = TRACK_ID + " = " + idStringTrack;
                } else {
                    where = "(" + where + ") AND " + TRACK_ID + " = " + idStringTrack;
                }
                break;
            case ALL_PLAYLIST:
                tableName = TABLE_PLAYLIST;
                break;
            case SINGLE_PLAYLIST:
                tableName = TABLE_PLAYLIST;
                String idStringPlaylist = uri.getLastPathSegment();
                if (TextUtils.isEmpty(where)) {
                    where = _ID + " = " + idStringPlaylist;
                } else {
                    where = "(" + where + ") AND " + _ID + " = " + idStringPlaylist;
                }
                break;
            case ALL_SEARCH:
                tableName = TABLE_SEARCH;
                break;
            case SINGLE_SEARCH:
                tableName = TABLE_SEARCH;
                String idStringSearch = uri.getLastPathSegment();
                if (TextUtils.isEmpty(where)) {
                    where = _ID + " = " + idStringSearch;
                } else {
                    where = "(" + where + ") AND " + _ID + " = " + idStringSearch;
                }
                break;
            case ALL_DOWNLOAD:
                tableName = TABLE_DOWNLOAD;
                break;
            case SINGLE_DOWNLOAD:
                tableName = TABLE_DOWNLOAD;
                String idString = uri.getLastPathSegment();
                if (TextUtils.isEmpty(where)) {
                    where = TRACK_ID + " = " + idString;
                } else {
                    where = "(" + where + ") AND " + TRACK_ID + " = " + idString;
                }
                break;
            default:
                throw new IllegalArgumentException("Wrong URI: " + uri);
        }
        final SQLiteDatabase db = mDatabase.getWritableDatabase();
        int cnt = db.update(tableName, values, where, selectionArgs);
        // Sent whether or not any row changed.
        getContext().getContentResolver().notifyChange(uri, null);
        return cnt;
    }
}
