/*
 * Stores a booking in the booking table, one row per dossier number, and keeps its dependent
 * records in step through four child DAOs that share its database. Every write goes through
 * objectToContentValues, which stores the sum, client info, trajets and messages before the
 * booking row is inserted or updated. When a child fails it returns null, which stops that write.
 * Reads rebuild a Booking from the row and ask each child DAO for its part by the dossier number.
 * insert is an upsert that checks existence with get, and delete removes the sum and messages
 * before the booking row.
 */
package fr.valretro.model.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import fr.valretro.enumeration.EnumDvLevelType;
import fr.valretro.model.dao.generic.DAO;
import fr.valretro.model.entity.Booking;
import fr.valretro.model.entity.BookingSum;
import fr.valretro.model.entity.BookingTrajet;
import fr.valretro.model.entity.ClientInfo;
import fr.valretro.model.entity.MessageToDisplay;

import java.util.List;

public class BookingDAO extends DAO {

    public static final String TABLE_NAME = "booking";

    public static final String COLUMN_NUMERO_DV = "numero_dv";
    public static final String COLUMN_DOSSIER_CONFIRME = "dossier_confirme";
    public static final String COLUMN_PERSONALISABLE = "personalisable";
    public static final String COLUMN_DATE_CREATED = "date_created";
    public static final String COLUMN_DATE_MODIFICATION = "date_modification";
    public static final String COLUMN_DATE_OBSELETE = "date_obselete";
    public static final String COLUMN_DATE_FIN_DE_PERIODE_DE_GRACE = "date_fin_de_periode_de_grace";
    public static final String COLUMN_EXTERNAL_PAYMENT_AUTHORIZED = "external_payment_authorized";
    public static final String COLUMN_HAS_NEGATIVE_BALANCE = "has_negative_balance";
    public static final String COLUMN_CLIENT_PRENOM = "client_prenom";
    public static final String COLUMN_EXCHANGE_FEE = "exchange_fee";

    /**
     * The order of this array fixes the indices cursorToObject reads: numero_dv is 0,
     * dossier_confirme 1, the four dates 2 to 5, the two payment flags 6 and 7, personalisable 8,
     * client_prenom 9 and exchange_fee 10. Reordering it without changing those indices mixes up
     * fields.
     */
    private String[] allColumns = {
            COLUMN_NUMERO_DV,
            COLUMN_DOSSIER_CONFIRME,
            COLUMN_DATE_CREATED,
            COLUMN_DATE_MODIFICATION,
            COLUMN_DATE_OBSELETE,
            COLUMN_DATE_FIN_DE_PERIODE_DE_GRACE,
            COLUMN_EXTERNAL_PAYMENT_AUTHORIZED,
            COLUMN_HAS_NEGATIVE_BALANCE,
            COLUMN_PERSONALISABLE,
            COLUMN_CLIENT_PRENOM,
            COLUMN_EXCHANGE_FEE
    };

    /**
     * The child DAOs are all built on the same SQLiteDatabase object as this one, so a booking and
     * its dependent rows go through one handle.
     */
    private BookingSumDAO bookingSumDAO;
    private ClientInfoDAO clientInfoDAO;
    private BookingTrajetDAO bookingTrajetDAO;
    private MessageToDisplayDAO messageToDisplayDAO;

    public BookingDAO(SQLiteDatabase database) {
        super(database);

        this.bookingSumDAO = new BookingSumDAO(database);
        this.clientInfoDAO = new ClientInfoDAO(database);
        this.bookingTrajetDAO = new BookingTrajetDAO(database);
        this.messageToDisplayDAO = new MessageToDisplayDAO(database);
    }

    /**
     * Looks up by dossier number with a bound parameter and returns the first matching row, or
     * null if there is none. Building the Booking also runs one query per child DAO, so this is a
     * full load rather than a cheap existence check.
     */
    @Override
    public Booking get(Object arg) {
        Booking booking = null;

        String numeroDV = (String)arg;

        Cursor cursor = database.query(TABLE_NAME,
                allColumns, COLUMN_NUMERO_DV + " = ?", new String[]{String.valueOf(numeroDV)},
                null, null, null);

        cursor.moveToFirst();
        if (!cursor.isAfterLast()) {
            booking = cursorToObject(cursor);
            cursor.moveToNext();
        }

        cursor.close();

        return booking;

    }

    /**
     * Child records are written first through objectToContentValues. When any of them fails it
     * returns false without touching the booking row. Otherwise it returns true only if at least
     * one row carries this dossier number.
     */
    @Override
    public boolean update(Object obj) {

        Booking booking = (Booking) obj;

        ContentValues values = objectToContentValues(obj);
        if (values == null)
            return false;

        int ligneChange = database.update(TABLE_NAME, values,
                COLUMN_NUMERO_DV + " = ?", new String[]{String.valueOf(booking.getNumeroDV())});
        if(ligneChange > 0)
            return  true;
        else
            return false;

    }

    /**
     * Upsert: a full get decides between a plain insert and update. Calling it twice with the same
     * dossier number updates the row instead of adding a second one.
     */
    @Override
    public boolean insert(Object obj) {

        Booking booking = (Booking)obj;

        Booking fOB = this.get(booking.getNumeroDV());
        if (fOB == null) {
            long rowId = database.insert(TABLE_NAME,
                    COLUMN_NUMERO_DV + " = '" + booking.getNumeroDV() + "'",
                    objectToContentValues(booking));
            // database.insert returns -1 on failure and SQLite row ids start at 1, so any positive
            // id means the row was added.
            if (rowId > 0)
                return true;
            else
                return false;
        }else
            return update(booking);

    }

    // Also writes the dependent records; returns null if one of them fails
    @Override
    protected ContentValues objectToContentValues(Object obj) {

        Booking booking = (Booking) obj;

        ContentValues values = new ContentValues();
        values.put(COLUMN_NUMERO_DV, booking.getNumeroDV());
        values.put(COLUMN_DOSSIER_CONFIRME, booking.getDossierConfirme());
        values.put(COLUMN_DATE_CREATED, booking.getDateCreated());
        values.put(COLUMN_DATE_MODIFICATION, booking.getDateModification());
        values.put(COLUMN_DATE_OBSELETE, booking.getDateObselete());
        values.put(COLUMN_DATE_FIN_DE_PERIODE_DE_GRACE, booking.getDateFinPeriodeGrace());
        values.put(COLUMN_EXTERNAL_PAYMENT_AUTHORIZED, booking.getExternalPaymentAuthorized());
        values.put(COLUMN_HAS_NEGATIVE_BALANCE, booking.getHasNegativeBalance());
        values.put(COLUMN_PERSONALISABLE, booking.getPersonalisable());
        values.put(COLUMN_CLIENT_PRENOM, booking.getClientPrenom());
        values.put(COLUMN_EXCHANGE_FEE, booking.getExchangeFee());

        // Children are written in a fixed order: sum, client info, trajets, then messages. Each
        // stage runs only if the previous one succeeded. The sum must be non-null, since
        // BookingSumDAO.insert reads its dossier number.
        BookingSum bookingSum = booking.getBookingSum();
        if (bookingSumDAO.insert(bookingSum) == false) {
            Log.i(this.getClass().getSimpleName(), "Erreur Insert Booking Sum: " + booking.getNumeroDV());
            values = null;
        }
        else {
            ClientInfo clientInfo = booking.getClientInfo();
            if (clientInfoDAO.insert(clientInfo) == false) {
                Log.i(this.getClass().getSimpleName(), "Erreur Insert Booking Sum: " + booking.getNumeroDV());
                values = null;
            }
            else {
                // Trajets are inserted one by one without clearing the stored ones first. A null
                // list skips this stage.
                List<BookingTrajet> listBookingTrajet = booking.getListBookingTrajet();
                if (listBookingTrajet != null) {
                    for (BookingTrajet bookingTrajet : listBookingTrajet) {
                        if (bookingTrajetDAO.insert(bookingTrajet) == false) {
                            Log.i(this.getClass().getSimpleName(), "Erreur Insert BookingTrajet");
                            // Returns at once, so on a trajet failure the stored messages are
                            // neither cleared nor rewritten.
                            return null;
                        }
                    }
                }
                // Booking-level messages for this dossier are cleared first so the list below
                // replaces the stored set. With a null list the booking ends up with no messages.
                messageToDisplayDAO.delete(booking.getNumeroDV(), EnumDvLevelType.BOOKING);
                List<MessageToDisplay> listMessageToDisplays = booking.getListMessageToDisplays();
                if (listMessageToDisplays != null) {
                    for (MessageToDisplay messageToDisplay : listMessageToDisplays) {
                        if (messageToDisplayDAO.insert(messageToDisplay) == false) {
                            Log.i(this.getClass().getSimpleName(), "Erreur Insert MessageToDisplay");
                            values = null;
                            break;
                        }
                    }
                }
            }
        }

        return values;

    }

    /**
     * Needs a stored row for the dossier, but deletes the sum and messages carried by the passed
     * object, not those in the database. Only the sum, the listed messages and the booking row are
     * removed here.
     */
    @Override
    public boolean delete(Object obj) {

        boolean deleteOK = false;

        Booking booking = (Booking) obj;

        Booking fBS = this.get(booking.getNumeroDV());
        if (fBS != null) {
            BookingSum bookingSum = booking.getBookingSum();
            // A sum failure is only logged, and the method returns false with nothing deleted.
            if (bookingSumDAO.delete(bookingSum) == false) {
                Log.i(this.getClass().getSimpleName(), "Erreur Delete Booking Sum: " + booking.getNumeroDV());
            }
            else {
                List<MessageToDisplay> listMessages = booking.getListMessageToDisplays();
                if (listMessages != null) {
                    for (MessageToDisplay message : listMessages) {
                        if (messageToDisplayDAO.delete(message) == false) {
                            Log.i(this.getClass().getSimpleName(), "Erreur Delete MessageToDisplay: "
                                    + message.getBookingId() + " dvLevel" + message.getDvLevel());
                            // At this point the sum is already deleted while the booking row
                            // stays.
                            return false;
                        }
                    }
                }
                int ligneChange = database.delete(TABLE_NAME, COLUMN_NUMERO_DV + " = ?",
                        new String[]{String.valueOf(booking.getNumeroDV())});
                if(ligneChange > 0) {
                    deleteOK = true;
                }
            }
        }

        return deleteOK;

    }

    /**
     * Loads the stored booking with its children, so the object-based delete works on the stored
     * sum and messages. Returns false when the dossier number is unknown.
     */
    public boolean delete(String bookingID) {

        boolean resultBool;

        Booking booking = this.get(bookingID);
        if (booking != null)
            resultBool = this.delete(booking);
        else
            resultBool = false;

        return resultBool;

    }

    /**
     * Empties only the booking table. Returns false when the table was already empty, because zero
     * rows changed.
     */
    public boolean deleteAll() {

        int ligneChange = database.delete(TABLE_NAME, null, null);
        if(ligneChange > 0)
            return true;
        else
            return false;
    }

    /**
     * Column 0, the dossier number, keys every child lookup. Integer flags become true for any
     * value above zero, so 1 maps to true and 0 or a negative value to false.
     */
    @Override
    protected Booking cursorToObject(Cursor cursor) {

        BookingSum bookingSum = bookingSumDAO.get(cursor.getString(0));
        ClientInfo clientInfo = clientInfoDAO.get(cursor.getString(0));
        List<BookingTrajet> listBookingTrajet = bookingTrajetDAO.getList(cursor.getString(0));
        List<MessageToDisplay> listMessageToDisplays = messageToDisplayDAO.get(cursor.getString(0), EnumDvLevelType.BOOKING);

        Booking booking = new Booking(
                clientInfo,
                cursor.getString(0),
                (cursor.getInt(1) > 0 ? true : false),
                cursor.getLong(2),
                cursor.getLong(3),
                cursor.getLong(4),
                cursor.getLong(5),
                (cursor.getInt(6) > 0 ? true : false),
                (cursor.getInt(7) > 0 ? true : false),
                (cursor.getInt(8) > 0 ? true : false),
                bookingSum,
                cursor.getString(9),
                listBookingTrajet,
                listMessageToDisplays,
                cursor.getInt(10)
        );

        return booking;

    }


}
