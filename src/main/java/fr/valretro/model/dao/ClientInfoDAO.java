/*
 * Stores one client record per parent booking id in the client_info table. Lookups go through
 * get(String), while the generic get(Object) from DAO always returns null. insert checks for an
 * existing row with the same booking id and updates it in place, otherwise it adds a row, and
 * delete only runs when that lookup finds a row. cursorToObject rebuilds the record by column
 * position in allColumns order.
 */
package fr.valretro.model.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import fr.valretro.model.dao.generic.DAO;
import fr.valretro.model.entity.ClientInfo;

public class ClientInfoDAO extends DAO {

    // Database table
    public static final String TABLE_NAME = "client_info";
    public static final String COLUMN_ID_BOOKING_PARENT = "id_booking_parent";
    public static final String COLUMN_TITLE = "title";
    public static final String COLUMN_CIVILITE = "civilite";
    public static final String COLUMN_DOB = "dob";
    public static final String COLUMN_NOM = "nom";
    public static final String COLUMN_PASSENGER_TYPE = "passenger_type";
    public static final String COLUMN_PRENOM = "prenom";
    public static final String COLUMN_EMAIL = "email";

    /**
     * Index order for cursorToObject: 0 booking id, 2 civilite as int, 3 birth date as long, 7
     * email.
     */
    private String[] allColumns = {COLUMN_ID_BOOKING_PARENT, COLUMN_TITLE, COLUMN_CIVILITE, COLUMN_DOB, COLUMN_NOM,
            COLUMN_PASSENGER_TYPE, COLUMN_PRENOM, COLUMN_EMAIL};


    public ClientInfoDAO(SQLiteDatabase database)
    {
        super(database);
    }

    /**
     * Always returns null; get(String) is the lookup that reads the table.
     */
    @Override
    public Object get(Object _id) {
        return null;
    }


    /**
     * Keeps only the first row found for the booking, or returns null when there is none.
     */
    public ClientInfo get(String idBookingParent) {

        ClientInfo clientInfo = null;

        Cursor cursor = database.query(TABLE_NAME,
                allColumns, COLUMN_ID_BOOKING_PARENT + " = ?",
                new String[]{String.valueOf(idBookingParent)}, null, null, null);

        cursor.moveToFirst();
        if (!cursor.isAfterLast()) {
            clientInfo = cursorToObject(cursor);
            cursor.moveToNext();
        }

        cursor.close();
        return clientInfo;

    }

    @Override
    public boolean update(Object o) {

        ClientInfo clientInfo = (ClientInfo) o;

        // Every row with the same booking id receives the new values; true when any changed.
        int rows = database.update(TABLE_NAME, objectToContentValues(clientInfo), COLUMN_ID_BOOKING_PARENT + " = ?", new String[]{String.valueOf(clientInfo.getIdBookingParent())});
        return rows > 0;

    }

    @Override
    public boolean insert(Object o) {

        ClientInfo clientInfo = (ClientInfo) o;
        // Upsert on the booking id, so the table keeps a single row per booking as far as this
        // method is concerned.
        ClientInfo clientInfoRef = get(clientInfo.getIdBookingParent());

        long id;

        if(clientInfoRef == null)
        {
            // The second argument is insert's null-column hack, only used for empty values; the
            // result is the row id or -1 on failure.
            id = database.insert(TABLE_NAME, COLUMN_ID_BOOKING_PARENT + " = '" + clientInfo.getIdBookingParent() + "'", objectToContentValues(clientInfo));
        }
        else
        {
            // Maps update's boolean onto 1 or -1 so both branches use the same id > 0 result.
            id = update(clientInfo)? 1 : -1;
        }

        return id > 0;

    }

    @Override
    protected ContentValues objectToContentValues(Object o) {

        ClientInfo clientInfo = (ClientInfo) o;

        ContentValues values = new ContentValues();
        values.put(COLUMN_ID_BOOKING_PARENT, clientInfo.getIdBookingParent());
        values.put(COLUMN_TITLE, clientInfo.getTitle());
        values.put(COLUMN_CIVILITE, clientInfo.getCivilite());
        values.put(COLUMN_DOB, clientInfo.getDOB());
        values.put(COLUMN_NOM, clientInfo.getNom());
        values.put(COLUMN_PASSENGER_TYPE, clientInfo.getPassengerType());
        values.put(COLUMN_PRENOM, clientInfo.getPrenom());
        values.put(COLUMN_EMAIL, clientInfo.getEmail());

        return values;

    }

    @Override
    public boolean delete(Object o) {

        ClientInfo clientInfo = (ClientInfo) o;

        ClientInfo clientInfoRef = get(clientInfo.getIdBookingParent());

        boolean status = false;

        // With no stored row for the booking the method returns false without a database call.
        if(clientInfoRef != null)
        {
            int rows = database.delete(TABLE_NAME, COLUMN_ID_BOOKING_PARENT + " = ?", new String[]{String.valueOf(clientInfo.getIdBookingParent())});
            status = rows > 0;
        }

        return status;

    }

    @Override
    protected ClientInfo cursorToObject(Cursor cursor) {

        ClientInfo clientInfo;

        // The constructor gets civilite as an int and the birth date as a long, matching what
        // objectToContentValues stored.
        clientInfo = new ClientInfo(cursor.getString(0),
                cursor.getString(1),
                cursor.getInt(2),
                cursor.getLong(3),
                cursor.getString(4),
                cursor.getString(5),
                cursor.getString(6),
                cursor.getString(7));
        return clientInfo;
    }
}
