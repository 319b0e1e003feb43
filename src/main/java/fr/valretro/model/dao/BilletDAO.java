/*
 * Stores passenger tickets in SQLite. A ticket is identified by three columns together: passenger
 * number, parent booking id and the outward/return flag. The lookup, update, insert and delete all
 * filter on that triple. insert and delete first call the three-argument get to check whether the
 * ticket exists, then write. getList and getAll read many rows through the same cursorToObject
 * mapping, whose indexes follow allColumns.
 */
package fr.valretro.model.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import fr.valretro.model.dao.generic.DAO;
import fr.valretro.model.entity.Billet;

import java.util.ArrayList;
import java.util.List;

/**
 * Billet.
 */
public class BilletDAO extends DAO {

    public static final String TABLE_NAME = "billet";

    public static final String COLUMN_NUMERO_PASSAGER = "numero_passager";
    public static final String COLUMN_NOM_PASSAGER = "nom_passager";
    public static final String COLUMN_CLASSE = "classe";
    public static final String COLUMN_VOITURE = "voiture";
    public static final String COLUMN_PLACE = "place";
    public static final String COLUMN_PRICE = "price";
    public static final String COLUMN_AMBIANCE = "ambiance";
    public static final String COLUMN_DATE_NAISSANCE = "date_naissance";
    public static final String COLUMN_IS_RETOUR_PARENT = "is_retour_parent";
    public static final String COLUMN_ID_BOOKING_PARENT = "id_booking_parent";
    public static final String COLUMN_BILLET_URL = "billet_url";
    public static final String COLUMN_DECK_LEVEL = "deck_level";
    public static final String COLUMN_WINDOWS = "windows";
    public static final String COLUMN_PASSENGER_TYPE = "passenger_type";
    public static final String COLUMN_TITLE = "title";
    public static final String COLUMN_PRENOM_PASSAGER = "prenom_passager";
    public static final String COLUMN_QR_CODE = "qr_code";
    public static final String COLUMN_DOUBLE_DECK_TRAIN = "double_deck_train";

    /**
     * Projection used by every query. cursorToObject reads by position, so this order and those
     * indexes must change together.
     */
    private String[] allColumns = {COLUMN_NUMERO_PASSAGER,
                    COLUMN_NOM_PASSAGER,
                    COLUMN_CLASSE,
                    COLUMN_VOITURE,
                    COLUMN_PLACE,
                    COLUMN_PRICE,
                    COLUMN_AMBIANCE,
                    COLUMN_DATE_NAISSANCE,
                    COLUMN_IS_RETOUR_PARENT,
                    COLUMN_ID_BOOKING_PARENT,
                    COLUMN_BILLET_URL,
                    COLUMN_DECK_LEVEL,
                    COLUMN_WINDOWS,
                    COLUMN_PASSENGER_TYPE,
                    COLUMN_TITLE,
                    COLUMN_PRENOM_PASSAGER,
                    COLUMN_QR_CODE,
                    COLUMN_DOUBLE_DECK_TRAIN};

    public BilletDAO(SQLiteDatabase database) {
        super(database);
    }


    @Override
    public Billet get(Object id) {
        return null;
    }

    /**
     * Returns the ticket matching passenger number, booking id and direction, or null. The booking
     * id is bound as a ? argument; the number and the flag go straight into the clause, the flag
     * as 1 or 0. For passenger 2 on the return leg the clause reads numero_passager = 2 AND
     * id_booking_parent = ? AND is_retour_parent = 1. If several rows match, only the first is
     * returned.
     */
    public Billet get(int numberPassenger, String idBookingParent, boolean isRetourParent) {
        Billet billet = null;
        Cursor cursor = database.query(TABLE_NAME,
                allColumns, COLUMN_NUMERO_PASSAGER + " = " + numberPassenger
                        + " AND " + COLUMN_ID_BOOKING_PARENT + " = ?"
                        + " AND " + COLUMN_IS_RETOUR_PARENT + " = "+ (isRetourParent ? 1 : 0),
                new String[]{String.valueOf(idBookingParent)}, null, null, null);
        cursor.moveToFirst();
        if (!cursor.isAfterLast()) {
             billet = cursorToObject(cursor);
        }
        // Make sure to close the cursor
        cursor.close();
        return billet;
    }


    /**
     * Returns all tickets of one booking leg, sorted by passenger number, as a list that is empty
     * rather than null when nothing matches. Because of String.valueOf, a null booking id is bound
     * as the text null.
     */
    public List<Billet> getList(String idBookingParent, boolean isRetourParent) {
        List<Billet> listBillet = new ArrayList<>();
        Cursor cursor = database.query(TABLE_NAME,
                allColumns, COLUMN_ID_BOOKING_PARENT + " = ?"
                        + " AND " + COLUMN_IS_RETOUR_PARENT + " = "+ (isRetourParent ? 1 : 0),
                new String[]{String.valueOf(idBookingParent)}, null, null, COLUMN_NUMERO_PASSAGER);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            Billet billet = cursorToObject(cursor);
            listBillet.add(billet);
            cursor.moveToNext();
        }
        // Make sure to close the cursor
        cursor.close();
        return listBillet;
    }


    /**
     * Returns every stored ticket across all bookings in whatever order SQLite gives them, or an
     * empty list when the table is empty.
     */
    public List<Billet> getAll() {
        List<Billet> listBillet = new ArrayList<>();
        Cursor cursor = database.query(TABLE_NAME,
                allColumns, null, null,
                null, null, null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            Billet billet = cursorToObject(cursor);
            listBillet.add(billet);
            cursor.moveToNext();
        }
        // Make sure to close the cursor
        cursor.close();
        return listBillet;
    }


    /**
     * Overwrites all columns of the row matching the ticket's own passenger number, booking id and
     * direction. Returns true only when at least one row changed.
     */
    @Override
    public boolean update(Object object) {
        Billet billet = (Billet) object;
        return database.update(TABLE_NAME, objectToContentValues(billet),
                COLUMN_NUMERO_PASSAGER + " = " + billet.getNumeroPassager()
                        + " AND " + COLUMN_ID_BOOKING_PARENT + " = ?"
                        + " AND " + COLUMN_IS_RETOUR_PARENT + " = "+ (billet.isRetourParent() ? 1 : 0),
                new String[]{String.valueOf(billet.getIdBookingParent())}) > 0;
    }

    /**
     * Insert-or-update on the three-column key. A missing ticket is inserted, and the call fails
     * when the returned row id is not positive. An existing ticket is handed to update, and
     * update's result is returned.
     */
    @Override
    public boolean insert(Object object) {
        Billet billet = (Billet) object;
        boolean result = true;
        Billet billetEx = get(billet.getNumeroPassager(), billet.getIdBookingParent(), billet.isRetourParent());
        if (billetEx == null) {
            long id = database.insert(TABLE_NAME,
                    COLUMN_NUMERO_PASSAGER + " = " + billet.getNumeroPassager() + " AND "
                            + COLUMN_ID_BOOKING_PARENT + " = '"+ billet.getIdBookingParent() +"'"
                            + " AND " + COLUMN_IS_RETOUR_PARENT + " = "+ (billet.isRetourParent() ? 1 : 0) ,
                    objectToContentValues(billet));
            if (id <= 0) {result = false;}
        } else {
            result = update(billet);
        }
        return result;
    }

    /**
     * Maps each Billet field to its column. A null ticket URL is stored as an empty string, so
     * rows written here never hold null in that column. Boolean fields are kept by SQLite as 1 or
     * 0.
     */
    @Override
    protected ContentValues objectToContentValues(Object object) {
        Billet billet = (Billet) object;
        ContentValues values = new ContentValues();
        values.put(COLUMN_NUMERO_PASSAGER, billet.getNumeroPassager());
        values.put(COLUMN_NOM_PASSAGER, billet.getNomPassager());
        values.put(COLUMN_CLASSE, billet.getClasse());
        values.put(COLUMN_VOITURE, billet.getVoiture());
        values.put(COLUMN_PLACE, billet.getPlace());
        values.put(COLUMN_PRICE, billet.getPrice());
        values.put(COLUMN_AMBIANCE, billet.getAmbiance());
        values.put(COLUMN_DATE_NAISSANCE, billet.getDateNaissance());
        values.put(COLUMN_IS_RETOUR_PARENT, billet.isRetourParent());
        values.put(COLUMN_ID_BOOKING_PARENT, billet.getIdBookingParent());
        values.put(COLUMN_BILLET_URL, billet.getBilletUrl() != null
                ? billet.getBilletUrl()
                : "");
        values.put(COLUMN_DECK_LEVEL, billet.getDeckLevel());
        values.put(COLUMN_WINDOWS, billet.getWindows());
        values.put(COLUMN_PASSENGER_TYPE, billet.getPassengerType());
        values.put(COLUMN_TITLE, billet.getTitle());
        values.put(COLUMN_PRENOM_PASSAGER, billet.getPrenomPassager());
        values.put(COLUMN_QR_CODE, billet.getBilletQRCode());
        values.put(COLUMN_DOUBLE_DECK_TRAIN, billet.isDoubleDeckTrain());
        return values;
    }



    /**
     * Removes the ticket with the same three-column key. Returns false when no such ticket exists
     * or when the delete removes no row.
     */
    @Override
    public boolean delete(Object object) {
        Billet billet = (Billet) object;
        boolean result = true;
        Billet billetEx = get(billet.getNumeroPassager(), billet.getIdBookingParent(), billet.isRetourParent());
        if (billetEx != null) {
            long id = database.delete(TABLE_NAME,
                    COLUMN_NUMERO_PASSAGER + " = " + billet.getNumeroPassager()
                            + " AND " + COLUMN_ID_BOOKING_PARENT + " = ?"
                            + " AND " + COLUMN_IS_RETOUR_PARENT + " = "+ (billet.isRetourParent() ? 1 : 0),
                    new String[]{String.valueOf(billet.getIdBookingParent())});
            if (id <= 0) {result = false;}
        } else {
            result = false;
        }
        return result;
    }

    /**
     * Positional mapping that follows allColumns. Index 5 (price) is read as a double and 7 (birth
     * date) as a long. Indexes 8 and 17 become booleans, true when above 0.
     */
    @Override
    protected Billet cursorToObject(Cursor cursor) {
        return new Billet(cursor.getInt(0),
                cursor.getString(1),
                cursor.getInt(2),
                cursor.getInt(3),
                cursor.getInt(4),
                cursor.getDouble(5),
                cursor.getString(6),
                cursor.getLong(7),
                cursor.getInt(8) > 0,
                cursor.getString(9),
                cursor.getString(10),
                cursor.getInt(11),
                cursor.getInt(12),
                cursor.getString(13),
                cursor.getString(14),
                cursor.getString(15),
                cursor.getString(16),
                cursor.getInt(17) > 0);
    }
}
