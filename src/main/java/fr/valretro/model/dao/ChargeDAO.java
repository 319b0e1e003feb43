/*
 * Stores booking charges in the charges table, where a charge is picked out by passenger number,
 * parent booking id and details together. insert looks up that triple and either adds a row or
 * updates the existing one, while insertForced adds a row without any lookup. getList and
 * deleteForTrajet act on every charge of one booking, and getAll on the whole table. The generic
 * get(Object) ignores its argument and returns the first row of the table. cursorToObject rebuilds
 * charges by column position in allColumns order.
 */
package fr.valretro.model.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import fr.valretro.model.dao.generic.DAO;
import fr.valretro.model.entity.Charge;

import java.util.ArrayList;
import java.util.List;

public class ChargeDAO extends DAO {

    // Database table
    public static final String TABLE_NAME = "charges";
    public static final String COLUMN_ID_BOOKING_PARENT = "id_booking_parent";
    public static final String COLUMN_AMOUNT = "amount";
    public static final String COLUMN_DESCRIPTION = "description";
    public static final String COLUMN_DETAILS = "details";
    public static final String COLUMN_FEE_CODE = "fee_code";
    public static final String COLUMN_PASSENGER_NUMBER = "passenger_number";

    /**
     * The order here is the index order cursorToObject reads: 0 booking id, 1 amount, up to 5
     * passenger number.
     */
    private String[] allColumns = {COLUMN_ID_BOOKING_PARENT, COLUMN_AMOUNT, COLUMN_DESCRIPTION, COLUMN_DETAILS,
            COLUMN_FEE_CODE, COLUMN_PASSENGER_NUMBER};

    public ChargeDAO(SQLiteDatabase database)
    {
        super(database);
    }


    /**
     * The argument is not used: the query has no selection, so this returns the table's first row
     * in unspecified order, or null when the table is empty.
     */
    @Override
    public Charge get(Object _id) {

        Charge charge = null;

        Cursor cursor = database.query(TABLE_NAME,
                allColumns, null,
                null, null, null, null);

        cursor.moveToFirst();
        if (!cursor.isAfterLast()) {
            charge = cursorToObject(cursor);
            cursor.moveToNext();
        }

        cursor.close();
        return charge;

    }

    /**
     * All three keys are bound as text; passenger 2 is sent as "2", and a null booking id or
     * details becomes the text "null" through String.valueOf, which does not match SQL NULL.
     */
    public Charge get(int passengerNumber, String idBookingParent, String details) {

        Charge charge = null;

        Cursor cursor = database.query(TABLE_NAME,
                allColumns, COLUMN_PASSENGER_NUMBER + " = ? AND " + COLUMN_ID_BOOKING_PARENT + " = ? AND " + COLUMN_DETAILS + " = ?",
                new String[]{String.valueOf(passengerNumber), String.valueOf(idBookingParent), String.valueOf(details)}, null, null, null);

        cursor.moveToFirst();
        if (!cursor.isAfterLast()) {
            charge = cursorToObject(cursor);
            cursor.moveToNext();
        }

        cursor.close();
        return charge;

    }

    /**
     * Returns every charge of the booking, or an empty list when it has none.
     */
    public List<Charge> getList(String idBookingParent) {

        List<Charge> listCharges = new ArrayList<>();

        Cursor cursor = database.query(TABLE_NAME,
                allColumns, COLUMN_ID_BOOKING_PARENT + " = ?",
                new String[]{String.valueOf(idBookingParent)}, null, null, null);

        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            Charge booking = cursorToObject(cursor);
            listCharges.add(booking);
            cursor.moveToNext();
        }

        cursor.close();
        return listCharges;

    }

    /**
     * Reads the whole table into memory with no filter or ordering.
     */
    public List<Charge> getAll() {

        List<Charge> listCharges = new ArrayList<>();

        Cursor cursor = database.query(TABLE_NAME,
                allColumns, null,
                null, null, null, null);

        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            Charge booking = cursorToObject(cursor);
            listCharges.add(booking);
            cursor.moveToNext();
        }

        cursor.close();
        return listCharges;

    }

    @Override
    public boolean update(Object o) {

        Charge charge = (Charge) o;

        // Uses the same three-part key as the lookup; true when at least one row changed.
        int rows = database.update(TABLE_NAME, objectToContentValues(charge), COLUMN_PASSENGER_NUMBER + " = ? AND " + COLUMN_ID_BOOKING_PARENT + " = ? AND " + COLUMN_DETAILS + "= ?", new String[]{String.valueOf(charge.getPassengerNumber()), String.valueOf(charge.getIdBooking()), String.valueOf(charge.getDetails())});
        return rows > 0;

    }

    @Override
    public boolean insert(Object o) {

        Charge charge = (Charge) o;
        // Upsert on the three-part key: a match leads to update instead of a second row.
        Charge chargeRef = get(charge.getPassengerNumber(), charge.getIdBooking(), charge.getDetails());

        long id;

        if(chargeRef == null)
        {
            // The string is SQLiteDatabase.insert's null-column hack, only used for empty values,
            // which never occurs here; the result is the row id or -1 on failure.
            id = database.insert(TABLE_NAME, COLUMN_PASSENGER_NUMBER + " = '" + charge.getPassengerNumber() + "' AND " + COLUMN_ID_BOOKING_PARENT + " = '" + charge.getIdBooking() + "' AND " + COLUMN_DETAILS + "= '" + charge.getDetails() + "'", objectToContentValues(charge));
        }
        else
        {
            // Maps update's boolean onto 1 or -1, so both branches share the id > 0 test below.
            id = update(charge)? 1 : -1;
        }

        return id > 0;

    }

    @Override
    protected ContentValues objectToContentValues(Object o) {

        Charge charge = (Charge) o;

        ContentValues values = new ContentValues();
        values.put(COLUMN_ID_BOOKING_PARENT, charge.getIdBooking());
        values.put(COLUMN_AMOUNT, charge.getAmount());
        values.put(COLUMN_DESCRIPTION, charge.getDescription());
        values.put(COLUMN_DETAILS, charge.getDetails());
        values.put(COLUMN_FEE_CODE, charge.getFeeCode());
        values.put(COLUMN_PASSENGER_NUMBER, charge.getPassengerNumber());

        return values;

    }

    @Override
    public boolean delete(Object o) {

        Charge charge = (Charge) o;

        Charge chargeBooking = get(charge.getPassengerNumber(), charge.getIdBooking(), charge.getDetails());

        boolean status = false;

        // With no matching row the method returns false without a database call.
        if(chargeBooking != null)
        {
            int rows = database.delete(TABLE_NAME, COLUMN_PASSENGER_NUMBER + " = ? AND " + COLUMN_ID_BOOKING_PARENT + " = ? AND " + COLUMN_DETAILS + "= ?", new String[]{String.valueOf(charge.getPassengerNumber()), String.valueOf(charge.getIdBooking()), String.valueOf(charge.getDetails())});
            status = rows > 0;
        }


        return status;

    }


    /**
     * Removes every charge of the booking at once; false when nothing was deleted, including when
     * the booking had no charges.
     */
    public boolean deleteForTrajet(String idBookingParent) {

        int rows = database.delete(TABLE_NAME, COLUMN_ID_BOOKING_PARENT + " = ?", new String[]{String.valueOf(idBookingParent)});
        return rows > 0;

    }

    /**
     * Skips the lookup that insert performs, so it never falls back to update and relies only on
     * the database to accept the row.
     */
    public boolean insertForced(Object o) {

        Charge charge = (Charge) o;

        long id;


        id = database.insert(TABLE_NAME, COLUMN_PASSENGER_NUMBER + " = '" + charge.getPassengerNumber() + "' AND " + COLUMN_ID_BOOKING_PARENT + " = '" + charge.getIdBooking() + "' AND " + COLUMN_DETAILS + "= '" + charge.getDetails() + "'", objectToContentValues(charge));


        return id > 0;

    }

    @Override
    protected Charge cursorToObject(Cursor cursor) {

        Charge charge;

        // The amount is read as a double and the passenger number as an int, matching the types
        // put by objectToContentValues.
        charge = new Charge(cursor.getString(0),
                cursor.getDouble(1),
                cursor.getString(2),
                cursor.getString(3),
                cursor.getString(4),
                cursor.getInt(5));

        return charge;

    }


}
