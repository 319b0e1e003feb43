/*
 * Reads and writes the payment rows of a booking in booking_payment, where a row is identified by
 * the parent dossier number together with its index ind. BookingSumDAO uses getList to rebuild a
 * sum, and it calls insert once per payment when it writes its list. Lookup, update and delete all
 * match on the same pair: the dossier number goes in as a bound parameter and ind is appended to
 * the SQL text.
 */
package fr.valretro.model.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import fr.valretro.model.dao.generic.DAO;
import fr.valretro.model.entity.BookingPayment;

import java.util.ArrayList;
import java.util.List;

public class BookingPaymentDAO extends DAO {

    public static final String TABLE_NAME = "booking_payment";

    public static final String COLUMN_ID_BOOKING_PARENT = "id_booking_parent";
    public static final String COLUMN_IND = "ind";
    public static final String COLUMN_AMOUNT = "amount";
    public static final String COLUMN_TYPE = "type";
    public static final String COLUMN_CODE = "code";
    public static final String COLUMN_DATE = "date";
    public static final String COLUMN_LIBELLE = "libelle";

    /**
     * The order of this array fixes the cursorToObject indices: parent id 0, ind 1, amount 2, type
     * 3, code 4, date 5, libelle 6.
     */
    private String[] allColumns = {
            COLUMN_ID_BOOKING_PARENT,
            COLUMN_IND,
            COLUMN_AMOUNT,
            COLUMN_TYPE,
            COLUMN_CODE,
            COLUMN_DATE,
            COLUMN_LIBELLE
    };

    public BookingPaymentDAO(SQLiteDatabase database) {

        super(database);

    }

    @Override
    public Object get(Object arg) {
        return null;
    }

    /**
     * Returns the payment at this index, or null. A null ind produces "ind = null", which SQL
     * never matches, so nothing is found in that case.
     */
    public BookingPayment get(String idBookingParent, Integer ind) {

        BookingPayment bookingPayment = null;

        Cursor cursor = database.query(TABLE_NAME,
                allColumns, COLUMN_ID_BOOKING_PARENT + " = ? AND " +
                        COLUMN_IND + " = " + ind, new String[]{String.valueOf(idBookingParent)},
                null, null, null);

        cursor.moveToFirst();

        if (!cursor.isAfterLast()) {
            bookingPayment = cursorToObject(cursor);
            cursor.moveToNext();
        }
        // S'assurer d'une fermeture du curseur
        cursor.close();

        return bookingPayment;

    }

    /**
     * Returns every payment of the dossier, or an empty list (never null) when there are none. No
     * ordering is requested, so the order is whatever SQLite returns.
     */
    public List<BookingPayment> getList(String idBookingParent) {

        List<BookingPayment> listPayment = new ArrayList<>();

        Cursor cursor = database.query(TABLE_NAME,
                allColumns, COLUMN_ID_BOOKING_PARENT + " = ?", new String[]{String.valueOf(idBookingParent)},
                null, null, null);

        cursor.moveToFirst();

        while (!cursor.isAfterLast()) {
            BookingPayment bookingPayment = cursorToObject(cursor);
            listPayment.add(bookingPayment);
            cursor.moveToNext();
        }
        // S'assurer d'une fermeture du curseur
        cursor.close();

        return listPayment;

    }

    /**
     * Returns true only when a row matched both the dossier number and ind.
     */
    @Override
    public boolean update(Object obj) {

        BookingPayment bookingPayment = (BookingPayment) obj;

        int ligneChange = database.update(TABLE_NAME, objectToContentValues(obj),
                COLUMN_ID_BOOKING_PARENT + " = ? AND " +
                        COLUMN_IND + " = " + bookingPayment.getInd(),
                new String[]{String.valueOf(bookingPayment.getNumeroDV())});
        if(ligneChange > 0)
            return true;
        else
            return false;

    }

    /**
     * Upsert on the (dossier number, ind) pair: a new pair is inserted and an existing one is
     * overwritten. A positive row id counts as success, since -1 means failure.
     */
    @Override
    public boolean insert(Object obj) {

        BookingPayment bookingPayment = (BookingPayment) obj;

        BookingPayment fOB = this.get(bookingPayment.getNumeroDV(), bookingPayment.getInd());
        if(fOB ==  null)
        {
            long rowId = database.insert(TABLE_NAME,
                    COLUMN_ID_BOOKING_PARENT + " = '" + bookingPayment.getNumeroDV() + "' AND " +
                            COLUMN_IND + " = " + bookingPayment.getInd(),
                    objectToContentValues(bookingPayment));
            if(rowId > 0)
                return true;
            else
                return false;
        }
        else
            return update(bookingPayment);

    }

    /**
     * Every column is put by name, so the order of these puts does not matter, unlike the index
     * order read back in cursorToObject.
     */
    @Override
    protected ContentValues objectToContentValues(Object obj) {

        BookingPayment bookingPayment = (BookingPayment) obj;

        ContentValues values = new ContentValues();

        values.put(COLUMN_ID_BOOKING_PARENT, bookingPayment.getNumeroDV());
        values.put(COLUMN_IND, bookingPayment.getInd());
        values.put(COLUMN_AMOUNT, bookingPayment.getAmount());
        values.put(COLUMN_CODE, bookingPayment.getCode());
        values.put(COLUMN_TYPE, bookingPayment.getType());
        values.put(COLUMN_DATE, bookingPayment.getDate());
        values.put(COLUMN_LIBELLE, bookingPayment.getLibelle());

        return values;

    }

    /**
     * Checks existence first, then returns true only if the delete removed at least one row. An
     * unknown pair gives false.
     */
    @Override
    public boolean delete(Object obj) {

        BookingPayment bookingPayment = (BookingPayment) obj;

        BookingPayment fOB = this.get(bookingPayment.getNumeroDV(), bookingPayment.getInd());
        if (fOB != null) {
            int ligneChange = database.delete(TABLE_NAME, COLUMN_ID_BOOKING_PARENT + " = ? AND " +
                    COLUMN_IND + " = " + bookingPayment.getInd(),
                    new String[]{String.valueOf(bookingPayment.getNumeroDV())});
            if(ligneChange > 0)
                return true;
            else
                return false;
        }
        else
            return false;

    }

    /**
     * Types follow the table: amount is read as a double, type as an int and date as a long.
     */
    @Override
    protected BookingPayment cursorToObject(Cursor cursor) {

        BookingPayment bookingPayment = new BookingPayment(
                cursor.getString(0),
                cursor.getInt(1),
                cursor.getDouble(2),
                cursor.getInt(3),
                cursor.getString(4),
                cursor.getLong(5),
                cursor.getString(6)
        );

        return bookingPayment;

    }

}
