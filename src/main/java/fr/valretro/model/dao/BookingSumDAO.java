/*
 * Stores the money totals of a booking in booking_sum, one row per dossier number, together with
 * its payments and charges through BookingPaymentDAO and ChargeDAO on the same database. Writes go
 * through objectToContentValues, which upserts each payment and then stores the charges. It
 * returns the row values only if all of them succeed. Reads rebuild a BookingSum from the row plus
 * the payment and charge lists fetched by dossier number. BookingDAO writes the sum before the
 * booking row and loads it when it rebuilds a booking.
 */
package fr.valretro.model.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import fr.valretro.model.dao.generic.DAO;
import fr.valretro.model.entity.BookingPayment;
import fr.valretro.model.entity.BookingSum;
import fr.valretro.model.entity.Charge;

import java.util.List;

public class BookingSumDAO extends DAO {

    public static final String TABLE_NAME = "booking_sum";

    public static final String COLUMN_NUMERO_DV = "numero_dv";
    public static final String COLUMN_BALANCE_DUE = "balance_due";
    public static final String COLUMN_CREDIT_SHELL_AMOUNT = "credit_shell_amount";
    public static final String COLUMN_PAYMENT_BY_CARD = "payment_by_card";
    public static final String COLUMN_PAYMENT_BY_CREDIT_SHELL = "payment_by_credit_shell";
    public static final String COLUMN_PAYMENT_BY_OTHERS = "payment_by_others";
    public static final String COLUMN_PAYMENT_BY_VOUCHER = "payment_by_voucher";
    public static final String COLUMN_REFUND_BY_CARD = "refund_by_card";
    public static final String COLUMN_REFUND_BY_CREDIT_SHELL = "refund_by_credit_shell";
    public static final String COLUMN_REFUND_BY_OTHERS = "refund_by_others";
    public static final String COLUMN_REFUND_BY_VOUCHER = "refund_by_voucher";
    public static final String COLUMN_TOTAL_COST = "total_cost";

    /**
     * Both child DAOs use the same database. Payments and charges are written when the sum is
     * written, and both lists are reloaded in cursorToObject.
     */
    private BookingPaymentDAO bookingPaymentDAO;
    private ChargeDAO chargesDAO;

    /**
     * The order of this array fixes the cursorToObject indices: numero_dv at 0, then balance due
     * at 1 through total cost at 11, all read as doubles.
     */
    private String[] allColumns = {
            COLUMN_NUMERO_DV,
            COLUMN_BALANCE_DUE,
            COLUMN_CREDIT_SHELL_AMOUNT,
            COLUMN_PAYMENT_BY_CARD,
            COLUMN_PAYMENT_BY_CREDIT_SHELL,
            COLUMN_PAYMENT_BY_OTHERS,
            COLUMN_PAYMENT_BY_VOUCHER,
            COLUMN_REFUND_BY_CARD,
            COLUMN_REFUND_BY_CREDIT_SHELL,
            COLUMN_REFUND_BY_OTHERS,
            COLUMN_REFUND_BY_VOUCHER,
            COLUMN_TOTAL_COST
            };

    public BookingSumDAO(SQLiteDatabase database) {

        super(database);
        this.bookingPaymentDAO = new BookingPaymentDAO(database);
        this.chargesDAO = new ChargeDAO(database);

    }

    /**
     * Returns the first row for the dossier, or null. Building it also loads the payment and
     * charge lists.
     */
    @Override
    public BookingSum get(Object arg) {

        BookingSum bookingSum = null;

        String numeroDV = (String)arg;

        Cursor cursor = database.query(TABLE_NAME,
                allColumns, COLUMN_NUMERO_DV + " = ?", new String[]{String.valueOf(numeroDV)},
                null, null, null);

        cursor.moveToFirst();
        if (!cursor.isAfterLast()) {
            bookingSum = cursorToObject(cursor);
            cursor.moveToNext();
        }
        // S'assurer d'une fermeture du curseur
        cursor.close();

        return bookingSum;

    }

    /**
     * Payments and charges are written first. If either step fails it returns false without
     * touching the row; otherwise it returns true only when a row for this dossier number was
     * updated.
     */
    @Override
    public boolean update(Object obj) {

        BookingSum bookingSum = (BookingSum) obj;
        ContentValues values = objectToContentValues(obj);
        if (values == null)
            return false;
        int ligneChange = database.update(TABLE_NAME, values,
                COLUMN_NUMERO_DV + " = ?", new String[]{String.valueOf(bookingSum.getNumeroDV())});
        if(ligneChange > 0)
            return true;
        else
            return false;

    }

    /**
     * Upsert by dossier number. The existence check runs a full get, including its child queries.
     */
    @Override
    public boolean insert(Object obj) {

        BookingSum bookingSum = (BookingSum) obj;

        BookingSum fOB = this.get(bookingSum.getNumeroDV());
        if(fOB ==  null)
        {
            long rowId = database.insert(TABLE_NAME,
                    COLUMN_NUMERO_DV + " = '" + bookingSum.getNumeroDV() + "'",
                    objectToContentValues(bookingSum));
            if(rowId > 0)
                return true;
            else
                return false;
        }
        else
            return update(bookingSum);

    }

    /**
     * Returns the row values after writing the children, or null when a payment or charge could
     * not be stored.
     */
    @Override
    protected ContentValues objectToContentValues(Object obj) {
        BookingSum bookingSum = (BookingSum) obj;

        ContentValues values = new ContentValues();
        values.put(COLUMN_NUMERO_DV, bookingSum.getNumeroDV());
        values.put(COLUMN_BALANCE_DUE, bookingSum.getBalanceDue());
        values.put(COLUMN_CREDIT_SHELL_AMOUNT, bookingSum.getCreditShellAmount());
        values.put(COLUMN_PAYMENT_BY_CARD, bookingSum.getPaymentByCard());
        values.put(COLUMN_PAYMENT_BY_CREDIT_SHELL, bookingSum.getPaymentByCreditShell());
        values.put(COLUMN_PAYMENT_BY_OTHERS, bookingSum.getPaymentByOthers());
        values.put(COLUMN_PAYMENT_BY_VOUCHER, bookingSum.getPaymentByVoucher());
        values.put(COLUMN_REFUND_BY_CARD, bookingSum.getRefundByCard());
        values.put(COLUMN_REFUND_BY_CREDIT_SHELL, bookingSum.getRefundByCreditShell());
        values.put(COLUMN_REFUND_BY_OTHERS, bookingSum.getRefundByOthers());
        values.put(COLUMN_REFUND_BY_VOUCHER, bookingSum.getRefundByVoucher());
        values.put(COLUMN_TOTAL_COST, bookingSum.getTotalCost());

        List<BookingPayment> listPayment = bookingSum.getPaymentList();

        if (listPayment != null) {

            // Each payment is upserted by its (dossier, ind) pair, and stored payments missing
            // from this list are left as they are. The first failure stops the loop.
            for (BookingPayment bookingPayment : listPayment) {
                if (bookingPaymentDAO.insert(bookingPayment) == false) {
                    Log.i(this.getClass().getSimpleName(), "Erreur Insert Payment: " + bookingPayment.getNumeroDV());
                    values = null;
                    break;
                }
            }
        }

        // Charges are handled only if every payment succeeded.
        if (values != null) {

            // deleteForTrajet is called with the dossier number before each charge goes through
            // insertForced, and its return value is ignored here.
            chargesDAO.deleteForTrajet(bookingSum.getNumeroDV());

            List<Charge> listCharges = bookingSum.getListCharges();

            if (listCharges != null) {
                for (Charge charge : listCharges) {
                    if (chargesDAO.insertForced(charge) == false) {
                        Log.i(this.getClass().getSimpleName(), "Erreur Insert Charge: " + charge.getIdBooking() + " " +
                                charge.getPassengerNumber() + " " + charge.getAmount());
                        values = null;
                        break;
                    }
                }

            }

        }

        return values;

    }

    /**
     * Needs a stored row for the dossier and uses the charges carried by the passed object.
     * deleteForTrajet runs only when that list is non-empty, and a failure there is only logged,
     * so the row is still deleted. Payments are not removed here. Returns true only when the row
     * delete removed something.
     */
    @Override
    public boolean delete(Object obj) {

        boolean deleteOK = false;

        BookingSum bookingSum = (BookingSum) obj;
        BookingSum fBS = this.get(bookingSum.getNumeroDV());

        if (fBS != null) {

            List<Charge> listCharges = bookingSum.getListCharges();

            if (listCharges != null && listCharges.size() > 0) {
                if (chargesDAO.deleteForTrajet(bookingSum.getNumeroDV()) == false) {
                    Log.i(this.getClass().getSimpleName(), "Erreur Delete Charge: " + bookingSum.getNumeroDV());
                }
            }

            int ligneChange = database.delete(TABLE_NAME, COLUMN_NUMERO_DV + " = ?",
                    new String[]{String.valueOf(bookingSum.getNumeroDV())});
            if(ligneChange > 0) {
                deleteOK = true;
            }

        }

        return deleteOK;
    }

    /**
     * Empties only booking_sum. Returns false when the table was already empty.
     */
    public boolean deleteAll() {

        int ligneChange = database.delete(TABLE_NAME, null, null);
        if(ligneChange > 0)
            return true;
        else
            return false;

    }

    /**
     * Column 0, the dossier number, keys the payment and charge lookups, and the eleven amounts
     * follow in allColumns order.
     */
    @Override
    protected BookingSum cursorToObject(Cursor cursor) {

        List<BookingPayment> listPayment = bookingPaymentDAO.getList(cursor.getString(0));
        List<Charge> listCharges = chargesDAO.getList(cursor.getString(0));

        BookingSum bookingSum = new BookingSum(
                cursor.getString(0),
                cursor.getDouble(1),
                cursor.getDouble(2),
                cursor.getDouble(3),
                cursor.getDouble(4),
                cursor.getDouble(5),
                cursor.getDouble(6),
                cursor.getDouble(7),
                cursor.getDouble(8),
                cursor.getDouble(9),
                cursor.getDouble(10),
                cursor.getDouble(11),
                listPayment,
                listCharges
        );

        return bookingSum;

    }

}
