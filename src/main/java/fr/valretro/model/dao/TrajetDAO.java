/*
 * Stores Trajet objects as rows of the trajet SQLite table and keeps their child records (billets,
 * services, charges, messages to display, PDT services) in step through five child DAOs built on
 * the same database. A row is identified by its booking id together with the is_retour flag, so
 * one booking can hold an outbound row and a return row. Writes go through objectToContentValues,
 * which saves the child records as a side effect before it hands back the row's values. Reads go
 * through cursorToObject, which loads the children for the row's booking and direction and builds
 * the Trajet by column position. Deletes remove the children listed on the passed object first and
 * the trajet row last.
 */
package fr.valretro.model.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import fr.valretro.app.ApplicationContext;
import fr.valretro.enumeration.EnumDvLevelType;
import fr.valretro.model.dao.generic.DAO;
import fr.valretro.model.entity.Billet;
import fr.valretro.model.entity.Charge;
import fr.valretro.model.entity.MessageToDisplay;
import fr.valretro.model.entity.Service;
import fr.valretro.model.entity.ServicePdt;
import fr.valretro.model.entity.Trajet;

import java.util.ArrayList;
import java.util.List;


public class TrajetDAO extends DAO {

    public static final String TABLE_NAME = "trajet";
    public static final String COLUMN_ID_BOOKING = "id_booking";
    public static final String COLUMN_EMAIL = "email";
    public static final String COLUMN_NUMERO_TRAJET = "numero_trajet";
    public static final String COLUMN_GARE_DEPART = "gare_depart";
    public static final String COLUMN_GARE_ARRIVEE = "gare_arrivee";
    public static final String COLUMN_DATE_DEPART = "date_depart";
    public static final String COLUMN_DATE_ARRIVEE = "date_arrivee";
    public static final String COLUMN_DUREE = "duree";
    public static final String COLUMN_IS_RETOUR = "is_retour";
    public static final String COLUMN_WITH_CORRESPONDANCE = "with_correspondance";
    public static final String COLUMN_GARE_CORRESPONDANCE = "gare_correspondance";
    public static final String COLUMN_FROM_PARIS = "from_paris";
    public static final String COLUMN_DATE_DEPART_CORRESPONDANCE = "date_depart_correspondance";
    public static final String COLUMN_DATE_ARRIVEE_CORRESPONDANCE = "date_arrivee_correspondance";
    public static final String COLUMN_DATE_BAA = "date_baa";
    public static final String COLUMN_IS_OPTION_CHANGE_ALLOWED = "is_option_change_allowed";
    public static final String COLUMN_IS_TICKET_EXCHANGE_ALLOWED = "is_ticket_exchange_allowed";
    public static final String COLUMN_OPTION_CHANGE_ERROR_MESSAGE = "option_change_error_message";
    public static final String COLUMN_SATISFACTION = "satisfaction";
    public static final String COLUMN_TICKET_EXCHANGE_ERROR_MESSAGE = "exchange_error_message";
    public static final String COLUMN_TRAJET_DIRECTION = "trajet_direction";
    public static final String COLUMN_RETARD = "retard";
    public static final String COLUMN_RAILS = "rails";
    public static final String COLUMN_FULLY_PERSONALISED = "fully_personalised";
    public static final String COLUMN_CODE_GARE_DEPART = "code_gare_depart";
    public static final String COLUMN_CODE_GARE_ARRIVEE = "code_gare_arrivee";
    public static final String COLUMN_CODE_MAC_GARE_DEPART = "code_mac_gare_depart";
    public static final String COLUMN_CODE_MAC_GARE_ARRIVEE = "code_mac_gare_arrivee";

    /**
     * Child DAOs are created once in the constructor on this DAO's database. Every read, write and
     * delete below goes through them, so one call here can touch several tables.
     */
    private BilletDAO billetDAO;
    private ServiceDAO serviceDAO;
    private ChargeDAO chargesDAO;
    private MessageToDisplayDAO messageToDisplayDAO;
    private ServicePdtDAO servicePdtDAO;

    /**
     * The order of this array is a contract: cursorToObject reads columns by index, with index 0
     * as id_booking, index 8 as is_retour and index 18 as satisfaction. Inserting or reordering an
     * entry shifts every later index and breaks that mapping.
     */
    private String[] allColumns = {
            COLUMN_ID_BOOKING,
            COLUMN_EMAIL,
            COLUMN_NUMERO_TRAJET,
            COLUMN_GARE_DEPART,
            COLUMN_GARE_ARRIVEE,
            COLUMN_DATE_DEPART,
            COLUMN_DATE_ARRIVEE,
            COLUMN_DUREE,
            COLUMN_IS_RETOUR,
            COLUMN_WITH_CORRESPONDANCE,
            COLUMN_GARE_CORRESPONDANCE,
            COLUMN_FROM_PARIS,
            COLUMN_DATE_DEPART_CORRESPONDANCE,
            COLUMN_DATE_ARRIVEE_CORRESPONDANCE,
            COLUMN_DATE_BAA,
            COLUMN_IS_OPTION_CHANGE_ALLOWED,
            COLUMN_IS_TICKET_EXCHANGE_ALLOWED,
            COLUMN_OPTION_CHANGE_ERROR_MESSAGE,
            COLUMN_SATISFACTION,
            COLUMN_TICKET_EXCHANGE_ERROR_MESSAGE,
            COLUMN_TRAJET_DIRECTION,
            COLUMN_RETARD,
            COLUMN_RAILS,
            COLUMN_FULLY_PERSONALISED,
            COLUMN_CODE_GARE_DEPART,
            COLUMN_CODE_GARE_ARRIVEE,
            COLUMN_CODE_MAC_GARE_DEPART,
            COLUMN_CODE_MAC_GARE_ARRIVEE
    };

    public TrajetDAO(SQLiteDatabase db) {
        super(db);
        billetDAO = new BilletDAO(db);
        serviceDAO = new ServiceDAO(db);
        chargesDAO = new ChargeDAO(db);
        messageToDisplayDAO = new MessageToDisplayDAO(db);
        servicePdtDAO = new ServicePdtDAO(db);
    }

    /**
     * Filters on id_booking alone, so when a booking has both an outbound and a return row it
     * returns whichever row the query yields first. It returns null when no row matches. The key
     * goes through String.valueOf, so a null key becomes the text "null" rather than an SQL NULL.
     */
    @Override
    public Trajet get(Object clef) {
        Trajet trajet = null;
        Cursor cursor = database.query(TABLE_NAME,
                allColumns, COLUMN_ID_BOOKING + " = ?", new String[]{String.valueOf(clef)}, null, null,null);
        cursor.moveToFirst();
        if (!cursor.isAfterLast()) {
            trajet = cursorToObject(cursor);
            cursor.moveToNext();
        }
        cursor.close();
        return trajet;
    }

    /**
     * Looks up one row by its full identity. The direction is written into the SQL as 1 or 0
     * because booleans are stored as integers; for example, isRetour true gives "id_booking = ?
     * AND is_retour = 1". It returns null when there is no such row.
     */
    public Trajet get(String clef, boolean isRetour) {
        Trajet trajet = null;
        Cursor cursor = database.query(TABLE_NAME,
                allColumns, COLUMN_ID_BOOKING + " = ? AND " + COLUMN_IS_RETOUR + " = " + (isRetour ? 1 : 0), new String[]{String.valueOf(clef)}, null, null,null);
        cursor.moveToFirst();
        if (!cursor.isAfterLast()) {
            trajet = cursorToObject(cursor);
            cursor.moveToNext();
        }
        cursor.close();
        return trajet;
    }

    /**
     * Returns every row of the table, or an empty list, never null, when the table is empty. Each
     * row also runs the five child lookups in cursorToObject, so the cost grows with the number of
     * rows.
     */
    public List<Trajet> getList() {
        List<Trajet> listTrajet = new ArrayList<>();
        Cursor cursor = database.query(TABLE_NAME,
                allColumns, null, null, null, null,null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            Trajet trajet = cursorToObject(cursor);
            listTrajet.add(trajet);
            cursor.moveToNext();
        }
        cursor.close();
        return listTrajet;
    }

    /**
     * Returns both directions of a booking, since the filter ignores is_retour. With no match it
     * returns an empty list.
     */
    public List<Trajet> getListByBooking(String idBooking) {
        List<Trajet> listTrajet = new ArrayList<>();
        Cursor cursor = database.query(TABLE_NAME,
                allColumns, COLUMN_ID_BOOKING + " = ?", new String[]{String.valueOf(idBooking)}, null, null,null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            Trajet trajet = cursorToObject(cursor);
            listTrajet.add(trajet);
            cursor.moveToNext();
        }
        cursor.close();
        return listTrajet;
    }

    /**
     * Returns every trajet whose email column equals the argument exactly, across all bookings and
     * both directions.
     */
    public List<Trajet> getListByEmail(String email) {
        List<Trajet> listTrajet = new ArrayList<>();
        Cursor cursor = database.query(TABLE_NAME,
                allColumns, COLUMN_EMAIL + " = ?", new String[]{String.valueOf(email)}, null, null,null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            Trajet trajet = cursorToObject(cursor);
            listTrajet.add(trajet);
            cursor.moveToNext();
        }
        cursor.close();
        return listTrajet;
    }

    /**
     * Building the values also writes the child records. A null result means one child insert
     * failed, and the method returns false before touching the trajet row. Children written before
     * that failure stay in the database.
     */
    @Override
    public boolean update(Object object) {
        Trajet trajet = (Trajet) object;
        ContentValues val = objectToContentValues(trajet);
        if (val == null) {
            return false;
        }
        // When TrajetProcessor.get finds a trajet for the same booking and direction, its retard
        // replaces the one taken from the incoming object. In that case the caller's delay value
        // is not written.
        Trajet trajetInBase = TrajetProcessor.get(ApplicationContext.getContext(), trajet.getIdBooking(), trajet.isRetour());
        if (trajetInBase != null) {
            val.put(COLUMN_RETARD, trajetInBase.getRetard());
        }
        // The WHERE clause uses the full booking and direction key. The method returns true only
        // if at least one row was changed, so updating a trajet that has no row returns false.
        boolean retour = database.update(TABLE_NAME, val, COLUMN_ID_BOOKING + " = ? AND "
                + COLUMN_IS_RETOUR + " = " + (trajet.isRetour() ? 1 : 0), new String[]{String.valueOf(trajet.getIdBooking())}) > 0;
        return retour;
    }

    /**
     * Works as an upsert on the (booking, direction) key. A missing row is inserted, and an
     * existing row is sent to update. Both paths write the child records through
     * objectToContentValues.
     */
    @Override
    public boolean insert(Object object) {
        boolean retour = false;
        Trajet trajet = (Trajet) object;
        if (get(trajet.getIdBooking(), trajet.isRetour()) == null) {
            ContentValues val = objectToContentValues(trajet);
            // Same retard override as in update. The delay comes from TrajetProcessor.get whenever
            // that returns a trajet, even on a first insert.
            Trajet trajetInBase = TrajetProcessor.get(ApplicationContext.getContext(), trajet.getIdBooking(), trajet.isRetour());
            if (trajetInBase != null) {
                val.put(COLUMN_RETARD, trajetInBase.getRetard());
            }
            // SQLiteDatabase.insert returns the new row id, or -1 on failure, so a result above 0
            // means the row was added.
            retour = database.insert(TABLE_NAME, COLUMN_ID_BOOKING + " = '" + trajet.getIdBooking() + "'", val) > 0;
        } else {
            retour = update(trajet);
        }
        return retour;
    }

    /**
     * Runs exactly the same steps as insert: insert when no row exists for the booking and
     * direction, otherwise update, with the same retard override.
     */
    public boolean insertTrajet(Object object) {
        boolean retour = false;
        Trajet trajet = (Trajet) object;
        if (get(trajet.getIdBooking(), trajet.isRetour()) == null) {
            ContentValues val = objectToContentValues(trajet);
            Trajet trajetInBase = TrajetProcessor.get(ApplicationContext.getContext(), trajet.getIdBooking(), trajet.isRetour());
            if (trajetInBase != null) {
                val.put(COLUMN_RETARD, trajetInBase.getRetard());
            }
            retour = database.insert(TABLE_NAME, COLUMN_ID_BOOKING + " = '" + trajet.getIdBooking() + "'", val) > 0;
        } else {
            retour = update(trajet);
        }
        return retour;
    }

    /**
     * Returns the column values for the trajet row. Before that it persists the children in a
     * fixed order: billets, services, charges, messages, then PDT services. It returns null at the
     * first child that fails, leaving earlier children written, so callers must treat null as
     * failure.
     */
    @Override
    protected ContentValues objectToContentValues(Object object) {
        Trajet trajet = (Trajet) object;
        ContentValues val = new ContentValues();
        val.put(COLUMN_ID_BOOKING, trajet.getIdBooking());
        val.put(COLUMN_EMAIL, trajet.getEmail());
        val.put(COLUMN_NUMERO_TRAJET, trajet.getNumeroTrain());
        val.put(COLUMN_GARE_DEPART, trajet.getGareDepart());
        val.put(COLUMN_GARE_ARRIVEE, trajet.getGareArrivee());
        val.put(COLUMN_DATE_DEPART, trajet.getDateDepart());
        val.put(COLUMN_DATE_ARRIVEE, trajet.getDateArrivee());
        val.put(COLUMN_DUREE, trajet.getDuree());
        // Boolean fields are stored by ContentValues as 1 or 0. This is why the queries compare
        // is_retour with a literal 1 or 0 and cursorToObject turns them back into booleans with
        // getInt > 0.
        val.put(COLUMN_IS_RETOUR, trajet.isRetour());
        val.put(COLUMN_WITH_CORRESPONDANCE, trajet.isWithCorrespondance());
        val.put(COLUMN_GARE_CORRESPONDANCE, trajet.getGareCorrespondance());
        val.put(COLUMN_FROM_PARIS, trajet.isFromParis());
        val.put(COLUMN_DATE_DEPART_CORRESPONDANCE, trajet.getDateDepartCorrespondance());
        val.put(COLUMN_DATE_ARRIVEE_CORRESPONDANCE, trajet.getDateArriveeCorrespondance());
        val.put(COLUMN_DATE_BAA, trajet.getDateBAA());
        val.put(COLUMN_IS_OPTION_CHANGE_ALLOWED, trajet.getIsOptionChangeAllowed());
        val.put(COLUMN_IS_TICKET_EXCHANGE_ALLOWED, trajet.getIsTicketExchangeAllowed());
        val.put(COLUMN_OPTION_CHANGE_ERROR_MESSAGE, trajet.getOptionChangeErrorMessage());
        val.put(COLUMN_SATISFACTION, trajet.getSatisfaction());
        val.put(COLUMN_TICKET_EXCHANGE_ERROR_MESSAGE, trajet.getTicketExchangeErrorMessage());
        val.put(COLUMN_TRAJET_DIRECTION, trajet.getTrajetDirection());
        val.put(COLUMN_RETARD, trajet.getRetard());
        val.put(COLUMN_RAILS, trajet.getRails());
        val.put(COLUMN_FULLY_PERSONALISED, trajet.isFullyPersonalised());
        val.put(COLUMN_CODE_GARE_DEPART, trajet.getCodeGareDepart());
        val.put(COLUMN_CODE_GARE_ARRIVEE, trajet.getCodeGareArrivee());
        val.put(COLUMN_CODE_MAC_GARE_DEPART, trajet.getCodeMacGareDepart());
        val.put(COLUMN_CODE_MAC_GARE_ARRIVEE, trajet.getCodeMacGareArrivee());
        // Billets and services are inserted with no prior delete. Whether an existing record is
        // replaced or duplicated depends on BilletDAO.insert and ServiceDAO.insert.
        List<Billet> listBillet = trajet.getListBillet();
        if (listBillet != null) {
            for (Billet billet : listBillet) {
                if (!billetDAO.insert(billet)) {
                    Log.i(this.getClass().getSimpleName(), "Erreur Insert Billet: " + billet.getNumeroPassager());
                    return null;
                }
            }
        }
        List<Service> listService = trajet.getListServices();
        if (listService != null) {
            for (Service service : listService) {
                if (!serviceDAO.insert(service)) {
                    Log.i(this.getClass().getSimpleName(), "Erreur Insert Service: " + service.getCode());
                    return null;
                }
            }
        }

        // Charges are cleared by booking id alone, whatever the direction, and the trajet's list
        // is then inserted with insertForced. Saving either direction of a booking therefore
        // removes the charges stored for that booking before adding this list.
        chargesDAO.deleteForTrajet(trajet.getIdBooking());
        List<Charge> listCharge = trajet.getListCharges();
        if(listCharge != null) {
            for (Charge charge : listCharge) {
                if(!chargesDAO.insertForced(charge)) {
                    Log.i(this.getClass().getSimpleName(), "Erreur Insert Charge: " + charge.getIdBooking() + " " + charge.getPassengerNumber() + " " + charge.getAmount());
                    return null;
                }
            }
        }

        // Messages are cleared only for this booking and this direction's level (RETOUR for a
        // return trajet, ALLER otherwise), so the other direction's messages are kept.
        messageToDisplayDAO.delete(trajet.getIdBooking(), trajet.isRetour() ? EnumDvLevelType.RETOUR : EnumDvLevelType.ALLER);
        List<MessageToDisplay> listMessageToDisaply = trajet.getListMessageToDisplays();
        if (listMessageToDisaply != null) {
            for (MessageToDisplay messageToDisplay : listMessageToDisaply) {
                if (!messageToDisplayDAO.insert(messageToDisplay)) {
                    Log.i(this.getClass().getSimpleName(), "Erreur Insert MessageToDisplay: " + messageToDisplay.getBookingId() + " dvLevel" + messageToDisplay.getDvLevel());
                    return null;
                }
            }
        }

        // PDT services, like billets, are inserted without clearing first. A null list skips this
        // step.
        List<ServicePdt> listServicePdt = trajet.getListServicePdt();
        if (listServicePdt != null) {
            for (ServicePdt servicePdt: listServicePdt) {
                if (!servicePdtDAO.insert(servicePdt)) {
                    Log.i(this.getClass().getSimpleName(), "Erreur Insert ServicePdt: Code = " + servicePdt.getCode() + " - Booking = " + servicePdt.getIdBooking());
                    return null;
                }
            }
        }

        return val;
    }

    /**
     * Acts only when a row exists for the booking and direction, and returns false otherwise.
     * Children are removed from the lists carried by the passed object, not from what is stored,
     * so stored children missing from those lists are left in place. Any failed billet, service,
     * message or PDT delete stops the method before the trajet row is removed.
     */
    @Override
    public boolean delete(Object object) {
        boolean retour = false;
        Trajet trajet = (Trajet) object;
        if (get(trajet.getIdBooking(), trajet.isRetour()) != null) {
            List<Billet> listBillet = trajet.getListBillet();
            if (listBillet != null) {
                for (Billet billet : listBillet) {
                    if (!billetDAO.delete(billet)) {
                        Log.i(this.getClass().getSimpleName(), "Erreur Delete Billet: " + billet.getNumeroPassager());
                        return false;
                    }
                }
            }
            List<Service> listService = trajet.getListServices();
            if (listService != null) {
                for (Service service : listService) {
                    if (!serviceDAO.delete(service)) {
                        Log.i(this.getClass().getSimpleName(), "Erreur Delete Service: " + service.getCode());
                        return false;
                    }
                }
            }

            List<Charge> listCharge = trajet.getListCharges();
            // Charges are removed for the whole booking, and only when the object carries at least
            // one charge. A failure here is only logged and does not stop the deletion.
            if (listCharge != null && listCharge.size() > 0) {
                if (!chargesDAO.deleteForTrajet(trajet.getIdBooking())) {
                    Log.i(this.getClass().getSimpleName(), "Erreur Delete Charge: " + trajet.getIdBooking());
                }
            }

            List<MessageToDisplay> listMessage = trajet.getListMessageToDisplays();
            if (listMessage != null) {
                for (MessageToDisplay message : listMessage) {
                    if (!messageToDisplayDAO.delete(message)) {
                        Log.i(this.getClass().getSimpleName(), "Erreur Delete MessageToDisplay: " + message.getBookingId() + " dvLevel" + message.getDvLevel());
                        return false;
                    }
                }
            }

            List<ServicePdt> listServicePdt = trajet.getListServicePdt();
            if (listServicePdt != null) {
                for (ServicePdt servicePdt: listServicePdt) {
                    if (!servicePdtDAO.delete(servicePdt)) {
                        Log.i(this.getClass().getSimpleName(), "Erreur Delete ServicePdt: Code = " + servicePdt.getCode() + " - Booking = " + servicePdt.getIdBooking());
                        return false;
                    }
                }
            }

            // The trajet row is deleted last, after its children, using the full booking and
            // direction key.
            retour = database.delete(TABLE_NAME, COLUMN_ID_BOOKING + " = ?"
                    + " AND " + COLUMN_IS_RETOUR + " = " + (trajet.isRetour() ? 1 : 0), new String[]{String.valueOf(trajet.getIdBooking())}) > 0;
        }
        return retour;
    }

    /**
     * Follows the same steps as delete but never touches billets, so the billet records of the
     * trajet stay in the database after its row is gone.
     */
    public boolean deleteTrajet(Object object) {
        boolean retour = false;
        Trajet trajet = (Trajet) object;
        if (get(trajet.getIdBooking(), trajet.isRetour()) != null) {

            List<Service> listService = trajet.getListServices();
            if (listService != null) {
                for (Service service : listService) {
                    if (!serviceDAO.delete(service)) {
                        Log.i(this.getClass().getSimpleName(), "Erreur Delete Service: " + service.getCode());
                        return false;
                    }
                }
            }

            List<Charge> listCharge = trajet.getListCharges();
            if (listCharge != null && listCharge.size() > 0) {
                if (!chargesDAO.deleteForTrajet(trajet.getIdBooking())) {
                    Log.i(this.getClass().getSimpleName(), "Erreur Delete Charge: " + trajet.getIdBooking());
                }
            }

            List<MessageToDisplay> listMessage = trajet.getListMessageToDisplays();
            if (listMessage != null) {
                for (MessageToDisplay message : listMessage) {
                    if (!messageToDisplayDAO.delete(message)) {
                        Log.i(this.getClass().getSimpleName(), "Erreur Delete MessageToDisplay: " + message.getBookingId() + " dvLevel" + message.getDvLevel());
                        return false;
                    }
                }
            }

            List<ServicePdt> listServicePdt = trajet.getListServicePdt();
            if (listServicePdt != null) {
                for (ServicePdt servicePdt: listServicePdt) {
                    if (!servicePdtDAO.delete(servicePdt)) {
                        Log.i(this.getClass().getSimpleName(), "Erreur Delete ServicePdt: Code = " + servicePdt.getCode() + " - Booking = " + servicePdt.getIdBooking());
                        return false;
                    }
                }
            }

            retour = database.delete(TABLE_NAME, COLUMN_ID_BOOKING + " = ?"
                    + " AND " + COLUMN_IS_RETOUR + " = " + (trajet.isRetour() ? 1 : 0), new String[]{String.valueOf(trajet.getIdBooking())}) > 0;
        }
        return retour;
    }

    /**
     * Loads each trajet with its stored children through getListByEmail, then deletes them one by
     * one, so the children removed are the ones in the database. A failure does not stop the loop.
     * The result is false if any delete failed and true when every delete succeeded or no trajet
     * matched.
     */
    public boolean deleteAllTrajetForEmail(String email) {
        boolean retour = true;
        List<Trajet> listTrajet = getListByEmail(email);
        for (Trajet trajet : listTrajet) {
            if (!delete(trajet)) {
                retour = false;
            }
        }
        return retour;
    }

    /**
     * Removes both directions of the booking the same way. It continues after a failure and
     * returns true for a booking with no rows.
     */
    public boolean deleteAllTrajetForIdBooking(String idBooking) {
        boolean retour = true;
        List<Trajet> listTrajet = getListByBooking(idBooking);
        for (Trajet trajet : listTrajet) {
            if (!delete(trajet)) {
                retour = false;
            }
        }
        return retour;
    }

    /**
     * Runs five child queries for each row, keyed by column 0 (booking) and column 8 (direction).
     * Charges are the exception and are read by booking only, so both directions of a booking get
     * the same charge list. For example, a row with is_retour 1 loads billets, services and PDT
     * services with true and messages at the RETOUR level.
     */
    @Override
    protected Trajet cursorToObject(Cursor cursor) {
        Trajet trajet = null;
        List<Billet> listBillet = billetDAO.getList(cursor.getString(0), cursor.getInt(8) > 0);
        List<Service> listService = serviceDAO.getList(cursor.getString(0), cursor.getInt(8) > 0);
        List<Charge> listCharge = chargesDAO.getList(cursor.getString(0));
        List<MessageToDisplay> listMessage = messageToDisplayDAO.get(cursor.getString(0), (cursor.getInt(8) > 0 ? EnumDvLevelType.RETOUR : EnumDvLevelType.ALLER));
        List<ServicePdt> listServicePdt = servicePdtDAO.getList(cursor.getString(0), cursor.getInt(8) > 0);

        // Arguments follow the Trajet constructor, not the column order. The child lists sit
        // between the column values, and columns 26 and 27 come after the lists. Satisfaction
        // (index 18) is the one integer checked with isNull, so a NULL there gives a null value
        // instead of 0. For example, a row with is_retour 1 and satisfaction NULL yields isRetour
        // true and no satisfaction.
        trajet = new Trajet(cursor.getString(0),
                    cursor.getString(1),
                    cursor.getInt(2),
                    cursor.getString(3),
                    cursor.getString(4),
                    cursor.getLong(5),
                    cursor.getLong(6),
                    cursor.getString(7),
                    (cursor.getInt(8) > 0),
                    (cursor.getInt(9) > 0),
                    cursor.getString(10),
                    (cursor.getInt(11) > 0),
                    cursor.getLong(12),
                    cursor.getLong(13),
                    listBillet,
                    listService,
                    cursor.getLong(14),
                    (cursor.getInt(15) > 0),
                    (cursor.getInt(16) > 0),
                    cursor.getString(17),
                    (cursor.isNull(18) ? null : cursor.getInt(18)),
                    cursor.getString(19),
                    cursor.getInt(20),
                    cursor.getLong(21),
                    cursor.getString(22),
                    (cursor.getInt(23) > 0),
                    cursor.getString(24),
                    cursor.getString(25),
                    listCharge,
                    listMessage,
                    cursor.getString(26),
                    cursor.getString(27),
                    listServicePdt);

        // Never returns null: each call builds a Trajet from the cursor's current row, and moving
        // the cursor is left to the callers.
        return trajet;
    }
}
