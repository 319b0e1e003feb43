/*
 * Reads and writes rows of the booking_trajet table, where a row is found by its parent booking id
 * together with an outbound/return flag. Lookups go through the two-argument get, while the
 * generic get(Object) inherited from DAO always yields null. insert first looks up the same
 * booking id and flag and falls back to update when a row exists, and delete likewise only runs
 * when the lookup finds a row. cursorToObject rebuilds an entity by reading columns by position in
 * allColumns order.
 */
package fr.valretro.model.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import fr.valretro.model.dao.generic.DAO;
import fr.valretro.model.entity.BookingTrajet;

import java.util.ArrayList;
import java.util.List;

public class BookingTrajetDAO extends DAO {

    // Database table
    public static final String TABLE_NAME = "booking_trajet";
    public static final String COLUMN_ID_BOOKING_PARENT = "id_booking_parent";
    public static final String COLUMN_IS_RETURN = "is_return";
    public static final String COLUMN_AMBIANCE = "ambiance";
    public static final String COLUMN_CLASSE = "classe";
    public static final String COLUMN_NB_ADULTES = "nb_adultes";
    public static final String COLUMN_NB_ENFANTS = "nb_enfants";

    /**
     * cursorToObject reads columns by index, so this order must match its constructor arguments: 0
     * is the parent id and 5 the child count.
     */
    private String[] allColumns = {COLUMN_ID_BOOKING_PARENT, COLUMN_IS_RETURN, COLUMN_AMBIANCE, COLUMN_CLASSE,
            COLUMN_NB_ADULTES, COLUMN_NB_ENFANTS};

    public BookingTrajetDAO(SQLiteDatabase database)
    {
        super(database);
    }

    /**
     * Always returns null; callers need get(String, boolean) to reach a row.
     */
    @Override
    public Object get(Object id) {
        return null;
    }


    public BookingTrajet get(String idBookingParent, boolean isReturn) {

        BookingTrajet booking = null;

        // The return flag is written into the selection as a literal 1 or 0 while the booking id
        // is bound, so the return leg of "ABC" runs "id_booking_parent = ? AND is_return = 1" with
        // argument "ABC".
        Cursor cursor = database.query(TABLE_NAME,
                allColumns, COLUMN_ID_BOOKING_PARENT + " = ? AND " + COLUMN_IS_RETURN + " = " + ((isReturn)?1:0),
                new String[]{String.valueOf(idBookingParent)}, null, null, null);

        // Only the first matching row is kept; with no match the method returns null.
        cursor.moveToFirst();
        if (!cursor.isAfterLast()) {
            booking = cursorToObject(cursor);
            cursor.moveToNext();
        }

        cursor.close();
        return booking;

    }

    /**
     * Returns every leg stored for the booking, in the order SQLite yields them; with no rows the
     * list is empty, never null.
     */
    public List<BookingTrajet> getList(String id) {

        List<BookingTrajet> listTrajetBooking = new ArrayList<>();

        Cursor cursor = database.query(TABLE_NAME,
                allColumns, COLUMN_ID_BOOKING_PARENT + " = ?",
                new String[]{String.valueOf(id)}, null, null, null);

        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            BookingTrajet booking = cursorToObject(cursor);
            listTrajetBooking.add(booking);
            cursor.moveToNext();
        }

        cursor.close();
        return listTrajetBooking;

    }

    @Override
    public boolean update(Object o) {
        BookingTrajet booking = (BookingTrajet) o;

        // Matches on getNumeroDV as the parent id plus the same flag; true only when at least one
        // row was changed.
        int rows = database.update(TABLE_NAME, objectToContentValues(booking), COLUMN_ID_BOOKING_PARENT + " = ? AND " + COLUMN_IS_RETURN + " = " + ((booking.isReturn())?1:0), new String[]{String.valueOf(booking.getNumeroDV())});
        return rows > 0;

    }

    @Override
    public boolean insert(Object o) {

        BookingTrajet booking = (BookingTrajet) o;
        // Upsert: an existing row for the same booking id and flag is updated instead of inserted
        // again.
        BookingTrajet trajetRefBooking = get(booking.getNumeroDV(), booking.isReturn());

        if(trajetRefBooking == null)
        {

            // SQLiteDatabase.insert takes this second argument as its null-column hack, used only
            // when the values are empty, which objectToContentValues never produces; insert
            // returns the new row id or -1 on failure.
            long id = database.insert(TABLE_NAME, COLUMN_ID_BOOKING_PARENT + " = '" + booking.getNumeroDV()+ "' AND " + COLUMN_IS_RETURN + " = " + ((booking.isReturn())?1:0), objectToContentValues(booking));
            return id > 0;

        }
        else
        {
            return update(booking);
        }

    }

    @Override
    protected ContentValues objectToContentValues(Object o) {

        BookingTrajet bookingTrajet = (BookingTrajet) o;

        ContentValues values = new ContentValues();
        values.put(COLUMN_ID_BOOKING_PARENT, bookingTrajet.getNumeroDV());
        // SQLite stores the boolean as 1 or 0, which cursorToObject turns back into true when
        // greater than zero.
        values.put(COLUMN_IS_RETURN, bookingTrajet.isReturn());
        values.put(COLUMN_AMBIANCE, bookingTrajet.getAmbiance());
        values.put(COLUMN_CLASSE, bookingTrajet.getClasse());
        values.put(COLUMN_NB_ADULTES, bookingTrajet.getNbAdultes());
        values.put(COLUMN_NB_ENFANTS, bookingTrajet.getNbEnfants());

        return values;

    }

    @Override
    public boolean delete(Object o) {

        BookingTrajet bookingTrajet = (BookingTrajet) o;

        // The lookup makes delete return false without a database call when no row matches.
        BookingTrajet trajetRefBooking = get(bookingTrajet.getNumeroDV(), bookingTrajet.isReturn());

        boolean status = false;

        if(trajetRefBooking != null)
        {
            int rows = database.delete(TABLE_NAME, COLUMN_ID_BOOKING_PARENT + " = ? AND " + COLUMN_IS_RETURN + " = " + ((bookingTrajet.isReturn())?1:0), new String[]{String.valueOf(bookingTrajet.getNumeroDV())});
            status = rows > 0;
        }

        return status;

    }

    @Override
    protected BookingTrajet cursorToObject(Cursor cursor) {

        BookingTrajet booking;

        // Ambiance is read as text while classe and both passenger counts are read as integers.
        booking = new BookingTrajet(cursor.getString(0),
                (cursor.getInt(1) > 0),
                cursor.getString(2),
                cursor.getInt(3),
                cursor.getInt(4),
                cursor.getInt(5));

        return booking;

    }
}
