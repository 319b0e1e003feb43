/*
 * Stores one customer account per row of a SQLite table and reads it back. Every write goes
 * through objectToContentValues and every read through cursorToObject, so the two must stay in
 * line with allColumns. insert and delete first look the account up by customer id with
 * get(Object) and then choose whether to write. get() reads without a filter and returns the first
 * row found. The database handle comes from the base class through the inherited database field.
 */
package fr.valretro.model.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import fr.valretro.model.dao.generic.DAO;
import fr.valretro.model.entity.Account;

/**
 * Compte du client.
 */
public class AccountDAO extends DAO {

    /**
     * Table name used by every query, update, insert and delete below; each COLUMN_ constant is a
     * column name used both when writing values and when building where clauses.
     */
    public static final String TABLE_NAME = "account";

    public static final String COLUMN_CUSTOMER_ID = "customer_id";
    public static final String COLUMN_EMAIL = "email";
    public static final String COLUMN_PASSWORD = "password";
    public static final String COLUMN_CIVILITE = "civilite";
    public static final String COLUMN_TITLE = "title";
    public static final String COLUMN_NOM = "nom";
    public static final String COLUMN_PRENOM = "prenom";
    public static final String COLUMN_PSEUDO = "pseudo";
    public static final String COLUMN_DOB = "dob";
    public static final String COLUMN_ADDRESS = "address";
    public static final String COLUMN_POSTAL_CODE = "postal_code";
    public static final String COLUMN_CITY = "city";
    public static final String COLUMN_COUNTRY_CODE = "coutry_code";
    public static final String COLUMN_MOBILE_NUMBER = "mobile_number";
    public static final String COLUMN_SUBSCRIBE_PROMOTION = "subscribe_promotion";
    public static final String COLUMN_CREDIT_SHELL_AMOUNT = "credit_shell_amount";
    public static final String COLUMN_NAVITAIRE_CUSTOMER_NUMBER = "navitaire_customer_number";
    public static final String COLUMN_FORCE_PASSWORD_RESET = "force_password_resset";

    /**
     * Projection used by every query. The order here fixes the positions that cursorToObject
     * reads, so adding, removing or moving a name means changing those indexes in step.
     */
    private String[] allColumns = {COLUMN_CUSTOMER_ID,
            COLUMN_EMAIL,
            COLUMN_PASSWORD,
            COLUMN_CIVILITE,
            COLUMN_TITLE,
            COLUMN_NOM,
            COLUMN_PRENOM,
            COLUMN_PSEUDO,
            COLUMN_DOB,
            COLUMN_ADDRESS,
            COLUMN_POSTAL_CODE,
            COLUMN_CITY,
            COLUMN_COUNTRY_CODE,
            COLUMN_MOBILE_NUMBER,
            COLUMN_SUBSCRIBE_PROMOTION,
            COLUMN_CREDIT_SHELL_AMOUNT,
            COLUMN_NAVITAIRE_CUSTOMER_NUMBER,
            COLUMN_FORCE_PASSWORD_RESET};

    /**
     * The handle is passed to the base class and reached afterwards through the inherited database
     * field; nothing in this class opens or closes it.
     */
    public AccountDAO(SQLiteDatabase database) {
        super(database);
    }


    /**
     * Looks up one account by customer id. The id must be a boxed Integer, since the cast to int
     * throws ClassCastException for any other type. With id 42 the filter becomes customer_id =
     * 42. Returns the first matching row as an Account, or null when none matches.
     */
    @Override
    public Account get(Object id) {
        Account account = null;
        Cursor cursor = database.query(TABLE_NAME,
                allColumns, COLUMN_CUSTOMER_ID + " = " + (int) id, null,
                null, null, null);
        cursor.moveToFirst();
        if (!cursor.isAfterLast()) {
             account = cursorToObject(cursor);
            cursor.moveToNext();
        }
        // Make sure to close the cursor
        cursor.close();
        return account;
    }


    /**
     * Reads the whole table with no filter or ordering and returns whichever row comes first, or
     * null when the table is empty.
     */
    public Account get() {
        Account account = null;
        Cursor cursor = database.query(TABLE_NAME,
                allColumns, null, null,
                null, null, null);
        cursor.moveToFirst();
        if (!cursor.isAfterLast()) {
            account = cursorToObject(cursor);
            cursor.moveToNext();
        }
        // Make sure to close the cursor
        cursor.close();
        return account;
    }


    /**
     * Rewrites every column of the row whose customer id matches, the id included. Returns false
     * when no row has that id, so this call never creates a row.
     */
    @Override
    public boolean update(Object object) {
        Account account = (Account) object;
        return database.update(TABLE_NAME, objectToContentValues(account),
                COLUMN_CUSTOMER_ID + " = " + account.getCustomerId(),
                null) > 0;
    }

    /**
     * Insert-or-update keyed on customer id. When the lookup finds nothing, the row is inserted
     * and success means a positive row id, since SQLite reports a failed insert as -1. When the
     * account exists, update does the work, so calling this twice with the same account leaves one
     * row.
     */
    @Override
    public boolean insert(Object object) {
        Account account = (Account) object;
        Account accEx = get(account.getCustomerId());
        return  accEx == null
                ? database.insert(TABLE_NAME, COLUMN_CUSTOMER_ID + " = " + account.getCustomerId(),
                objectToContentValues(account)) > 0
                : update(account);
    }

    /**
     * Maps every Account field to its column. The two boolean fields go in as Boolean, which
     * SQLite keeps as 1 or 0, matching the greater-than-zero test in cursorToObject.
     */
    @Override
    protected ContentValues objectToContentValues(Object object) {
        Account account = (Account) object;
        ContentValues values = new ContentValues();
        values.put(COLUMN_CUSTOMER_ID, account.getCustomerId());
        values.put(COLUMN_EMAIL, account.getEmail());
        values.put(COLUMN_PASSWORD, account.getPassword());
        values.put(COLUMN_CIVILITE, account.getCivilite());
        values.put(COLUMN_TITLE, account.getTitle());
        values.put(COLUMN_NOM, account.getNom());
        values.put(COLUMN_PRENOM, account.getPrenom());
        values.put(COLUMN_PSEUDO, account.getPseudo());
        values.put(COLUMN_DOB, account.getdOB());
        values.put(COLUMN_ADDRESS, account.getAddress());
        values.put(COLUMN_POSTAL_CODE, account.getPostalCode());
        values.put(COLUMN_CITY, account.getCity());
        values.put(COLUMN_COUNTRY_CODE, account.getCountryCode());
        values.put(COLUMN_MOBILE_NUMBER, account.getMobileNumber());
        values.put(COLUMN_SUBSCRIBE_PROMOTION, account.isSubscribePromotion());
        values.put(COLUMN_CREDIT_SHELL_AMOUNT, account.getCreditShellAmount());
        values.put(COLUMN_NAVITAIRE_CUSTOMER_NUMBER, account.getNavitaireCustomerNumber());
        values.put(COLUMN_FORCE_PASSWORD_RESET, account.isForcePasswordReset());
        return values;
    }



    /**
     * Deletes by customer id after a lookup. Returns false both when no such account exists and
     * when the delete removes no row.
     */
    @Override
    public boolean delete(Object object) {
        Account account = (Account) object;
        Account accountEx = get(account.getCustomerId());
        return accountEx != null && database.delete(TABLE_NAME,
                COLUMN_CUSTOMER_ID + " = " + account.getCustomerId(),
                null) > 0;
    }


    /**
     * Empties the table. Returns false on a table that is already empty, because the result
     * reports whether at least one row was removed.
     */
    public boolean deleteAll() {
        return database.delete(TABLE_NAME, null, null) > 0;
    }

    /**
     * Builds an Account from positions that follow allColumns. Index 8 (dob) is read as a long and
     * 15 (credit shell amount) as a double. Indexes 14 and 17 are integers turned into booleans,
     * true for any value above 0.
     */
    @Override
    protected Account cursorToObject(Cursor cursor) {
        return new Account(cursor.getInt(0),
                cursor.getString(1),
                cursor.getString(2),
                cursor.getInt(3),
                cursor.getString(4),
                cursor.getString(5),
                cursor.getString(6),
                cursor.getString(7),
                cursor.getLong(8),
                cursor.getString(9),
                cursor.getString(10),
                cursor.getString(11),
                cursor.getString(12),
                cursor.getString(13),
                cursor.getInt(14) > 0,
                cursor.getDouble(15),
                cursor.getString(16),
                cursor.getInt(17) > 0);
    }
}
