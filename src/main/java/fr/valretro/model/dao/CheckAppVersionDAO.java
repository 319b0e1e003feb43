/*
 * Keeps app version-check records in the check_app_version table, keyed by the current version
 * column. get(Object) looks a record up by that version, while get() returns whichever row the
 * table yields first and deleteAll empties the table. insert is an upsert: it updates a row with
 * the same version or adds a new one. Boolean flags go in as 1 or 0 and come back as true when
 * greater than zero.
 */
package fr.valretro.model.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import fr.valretro.model.dao.generic.DAO;
import fr.valretro.model.entity.CheckAppVersion;

public class CheckAppVersionDAO extends DAO {

    // Database table
    public static final String TABLE_NAME = "check_app_version";
    public static final String COLUMN_CURRENT_VERSION = "current_warning";
    public static final String COLUMN_MINIMAL_VERSION = "minimal_warning";
    public static final String COLUMN_DENY_ACCESS = "deny_access";
    public static final String COLUMN_SHOW_WARNING_MESSAGE = "show_warning_message";
    public static final String COLUMN_MESSAGE = "message";

    /**
     * cursorToObject reads by index in this order, so both must change together.
     */
    private String[] allColumns = {COLUMN_CURRENT_VERSION, COLUMN_MINIMAL_VERSION, COLUMN_DENY_ACCESS, COLUMN_SHOW_WARNING_MESSAGE,
            COLUMN_MESSAGE};



    public CheckAppVersionDAO(SQLiteDatabase database)
    {
        super(database);
    }

    @Override
    public CheckAppVersion get(Object o) {

        // The argument must be a String; any other type throws ClassCastException.
        String id = (String) o;

        CheckAppVersion version = null;

        Cursor cursor = database.query(TABLE_NAME,
                allColumns, COLUMN_CURRENT_VERSION + " = ?",
                new String[]{String.valueOf(id)}, null, null, null);

        cursor.moveToFirst();
        if (!cursor.isAfterLast()) {
            version = cursorToObject(cursor);
            cursor.moveToNext();
        }

        cursor.close();
        return version;

    }

    /**
     * Takes no version filter, so with several stored rows the result is whichever SQLite returns
     * first; null when the table is empty.
     */
    public CheckAppVersion get() {

        CheckAppVersion version = null;

        Cursor cursor = database.query(TABLE_NAME,
                allColumns, null,
                null, null, null, null);

        cursor.moveToFirst();
        if (!cursor.isAfterLast()) {
            version = cursorToObject(cursor);
            cursor.moveToNext();
        }

        cursor.close();
        return version;

    }

    @Override
    public boolean update(Object o) {

        CheckAppVersion checkAppVersion = (CheckAppVersion) o;

        // Rows are matched by current version; true when at least one was changed.
        int rows = database.update(TABLE_NAME, objectToContentValues(checkAppVersion), COLUMN_CURRENT_VERSION + " = ?", new String[]{String.valueOf(checkAppVersion.getCurrentVersion())});
        return rows > 0;

    }

    @Override
    public boolean insert(Object o) {

        CheckAppVersion checkAppVersion = (CheckAppVersion) o;
        // An existing row with the same current version is updated instead of inserted again.
        CheckAppVersion checkAppVersionRef = get(checkAppVersion.getCurrentVersion());

        if(checkAppVersionRef == null)
        {
            // The second argument is insert's null-column hack, only used for empty values; the
            // result is the row id or -1 on failure.
            long id = database.insert(TABLE_NAME, COLUMN_CURRENT_VERSION + " = '" + checkAppVersion.getCurrentVersion() + "'", objectToContentValues(checkAppVersion));
            return id > 0;
        }
        else
        {
            return update(checkAppVersion);
        }

    }

    @Override
    protected ContentValues objectToContentValues(Object o) {

        CheckAppVersion checkAppVersion = (CheckAppVersion) o;

        ContentValues values = new ContentValues();
        values.put(COLUMN_CURRENT_VERSION, checkAppVersion.getCurrentVersion());
        values.put(COLUMN_MINIMAL_VERSION, checkAppVersion.getMinimalVersion());
        values.put(COLUMN_DENY_ACCESS, checkAppVersion.isDenyAccess());
        values.put(COLUMN_SHOW_WARNING_MESSAGE, checkAppVersion.isShowWarningMessage());
        values.put(COLUMN_MESSAGE, checkAppVersion.getMessage());

        return values;

    }

    @Override
    public boolean delete(Object o) {

        CheckAppVersion checkAppVersion = (CheckAppVersion) o;

        CheckAppVersion ref = get(checkAppVersion.getCurrentVersion());

        boolean status = false;

        if(ref != null)
        {
            int rows = database.delete(TABLE_NAME, COLUMN_CURRENT_VERSION + " = ?", new String[]{String.valueOf(checkAppVersion.getCurrentVersion())});
            status = rows > 0;
        }


        return status;

    }

    /**
     * Passing null as selection deletes every row; returns false when the table was already empty.
     */
    public boolean deleteAll()
    {

        int rows = database.delete(TABLE_NAME, null, null);
        return rows > 0;

    }

    @Override
    protected CheckAppVersion cursorToObject(Cursor cursor) {

        CheckAppVersion version;

        // Columns 2 and 3 hold the deny-access and warning flags as integers, turned back into
        // booleans by testing for a value above zero.
        version = new CheckAppVersion(cursor.getString(0),
                cursor.getString(1),
                (cursor.getInt(2)) > 0,
                (cursor.getInt(3)) > 0,
                cursor.getString(4));

        return version;

    }
}
