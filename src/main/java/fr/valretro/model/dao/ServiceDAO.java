package fr.valretro.model.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import fr.valretro.model.dao.generic.DAO;
import fr.valretro.model.entity.PassengerServiceBreakUp;
import fr.valretro.model.entity.Service;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Data access for the services table. A service is identified by code, booking id and return flag.
 * Its passengers are the passengers rows sharing those three values: reads attach them, and writes
 * cascade to them through PassengerServiceBreakUpDAO.
 */
public class ServiceDAO extends DAO
{
    /**
     * cursorToObject reads by position: 0 code, 1 label, 2 total amount, 3 quantity, 4 booking id,
     * 5 return flag, 6 SSR flag. Keep both in step.
     */
    private String[] allColumns = {COLUMN_CODE, COLUMN_LIBELLE, COLUMN_TOTAL_AMOUNT, COLUMN_QUANTITY,
            COLUMN_ID_BOOKING_PARENT, COLUMN_IS_RETOUR_PARENT, COLUMN_IS_SSR};

    /**
     * Built on the same database object as this DAO, so passenger rows and service rows go through
     * one connection.
     */
    private PassengerServiceBreakUpDAO passengerDAO;

    public static final String TABLE_NAME = "services";
    public static final String COLUMN_CODE = "code";
    public static final String COLUMN_LIBELLE = "libelle";
    public static final String COLUMN_TOTAL_AMOUNT = "total_amount";
    public static final String COLUMN_QUANTITY = "quantity";
    public static final String COLUMN_ID_BOOKING_PARENT = "id_booking_parent";
    public static final String COLUMN_IS_RETOUR_PARENT = "is_retour_parent";
    public static final String COLUMN_IS_SSR = "is_ssr";

    public ServiceDAO(SQLiteDatabase database)
    {
        super(database);
        passengerDAO = new PassengerServiceBreakUpDAO(database);
    }

    /**
     * Cette fonction récupère le premier service de la table services,
     * sans tenir compte de l'identifiant.
     *
     * @param Id L'identifiant de la ligne à récupérer (non utilisé).
     * @return Le premier service trouvé ou null si la table est vide.
     */
    @Override
    public Service get(Object Id)
    {
        // The Id is ignored and no filter or ordering is given, so the first row SQLite returns is
        // used. Callers passing an id, such as the processors, still get this row.
        Service Service = null;

        Cursor cursor = database.query(TABLE_NAME,
                allColumns, null, null, null, null, null);

        cursor.moveToFirst();
        if (!cursor.isAfterLast())
        {
            Service = cursorToObject(cursor);
            cursor.moveToNext();
        }

        cursor.close();
        return Service;
    }

    /**
     * Cette fonction récupère les informations d'un service depuis la table service
     * et renseigne aussi la liste des passagers dont les Codes, le numéro de réservation
     * et le champ aller/retour sont identiques.
     *
     * @param code Le Code Service
     * @param idBookingParent Le code unique de réservation.
     * @param isRetour Si la réservation est une réservation aller ou retour.
     * @return L'instance du service trouvé ou null si aucun service n'a été trouvé.
     */
    public Service get(String code, String idBookingParent, boolean isRetour)
    {
        Service Service = null;

        // The strings are bound, and the flag is inlined as 1 or 0 to match how booleans are
        // stored. Only the first match is read, and cursorToObject loads its passengers.
        Cursor cursor = database.query(TABLE_NAME,
                allColumns, COLUMN_CODE + " = ? AND " +
                        COLUMN_ID_BOOKING_PARENT + " = ? AND " +
                        COLUMN_IS_RETOUR_PARENT + " = " + (isRetour ? "1" : "0"),
                new String[]{String.valueOf(code), String.valueOf(idBookingParent)}, null, null, null);

        cursor.moveToFirst();
        if (!cursor.isAfterLast())
        {
            Service = cursorToObject(cursor);
            cursor.moveToNext();
        }

        cursor.close();
        return Service;
    }

    /**
     * Cette fonction récupère les informations d'un ou plusieurs service depuis la table service
     * qui ont le même numéro de réservation et la liste des passagers de chaque service dont les
     * Codes, le numéro de réservation et le champ aller/retour sont identiques.
     *
     * @param idBookingParent Le code unique de réservation.
     * @param isRetour Si la réservation est une réservation aller ou retour.
     * @return Une liste avec les services trouvés ou une liste vide si aucun service n'a été trouvé.
     */
    public List<Service> getList(String idBookingParent, boolean isRetour)
    {
        List<Service> listServices = new ArrayList<>();
        Service Service;

        // Returns every service of one booking in one direction. Each row read costs one extra
        // passenger query in cursorToObject.
        Cursor cursor = database.query(TABLE_NAME,
                allColumns, COLUMN_ID_BOOKING_PARENT + " = ? AND " +
                        COLUMN_IS_RETOUR_PARENT + " = " + (isRetour ? "1" : "0"),
                new String[]{String.valueOf(idBookingParent)}, null, null, null);

        cursor.moveToFirst();
        while (!cursor.isAfterLast())
        {
            Service = cursorToObject(cursor);
            listServices.add(Service);
            cursor.moveToNext();
        }

        cursor.close();
        return listServices;
    }

    /**
     * Cette fonction récupère les informations de tous les services depuis la table services et
     * retourne une liste avec toutes les instances des entités service stockées dans la base de donnée
     * y compris la liste des passagers associé a chaque service.
     *
     * @return La liste de tous les services.
     */
    public List<Service> getAll()
    {
        List<Service> listService = new ArrayList<>();
        Service service;

        // No filter, so this covers all bookings and both directions. Each row triggers its own
        // passenger query, so the cost grows with the row count.
        Cursor cursor = database.query(TABLE_NAME,
                allColumns, null, null, null, null, null);

        cursor.moveToFirst();
        while (!cursor.isAfterLast())
        {
            service = cursorToObject(cursor);
            listService.add(service);
            cursor.moveToNext();
        }

        cursor.close();
        return listService;
    }

    /**
     * Cette fonction met à jour les informations d'un service dans la table services, ainsi que tous
     * les passagers du service avec la méthode insert du DAO des passagers.
     *
     * @param object Le service à mettre à jour dans la base de donnée.
     * @return True si la mise à jour s'est réalisée ou false sur une erreur.
     */
    @Override
    public boolean update(Object object)
    {
        Service Service = (Service)object;
        // objectToContentValues runs first and upserts every listed passenger, so passengers are
        // written before the service row is updated. Stored passengers that are no longer in the
        // list are not removed.
        ContentValues values = objectToContentValues(Service);
        if (values == null)
        {
            return false;
        }
        return database.update(TABLE_NAME, values,
                (COLUMN_CODE + " = ? AND " +
                 COLUMN_ID_BOOKING_PARENT + " = ? AND " +
                 COLUMN_IS_RETOUR_PARENT + " = " + (Service.isRetourParent() ? "1" : "0")),
                new String[]{String.valueOf(Service.getCode()), String.valueOf(Service.getIdBookingParent())}) > 0;
    }

    /**
     * Cette fonction insère les informations d'un service dans la table service de la base de donnée,
     * ainsi que tous les passagers de chaque service avec la méthode insert du DAO des passagers.
     * Si le service est déjà inscrit dans la base de donnée, appelle update à sa place.
     *
     * @param object Le service à insérer dans la base de donnée dans la base de donnée.
     * @return True si l'insertion s'est réalisée ou false sur une erreur.
     */
    @Override
    public boolean insert(Object object)
    {
        Service Service = (Service)object;

        // Upsert keyed on code, booking id and return flag. An existing service goes through
        // update, which also writes its passengers.
        if (get(Service.getCode(), Service.getIdBookingParent(), Service.isRetourParent()) == null)
        {
            // The passengers are written while the values are built, before this insert runs. The
            // result is the new row id, or -1 on error.
            return database.insert(TABLE_NAME, (COLUMN_CODE + " = '" + Service.getCode()),
                    objectToContentValues(Service)) > 0;
        }
        return update(object);
    }

    /**
     * Cette fonction transforme les informations d'un service en une liste de valeur
     * correspondant à sa ligne dans la table service de la base de donnée.
     * Les passagers du service sont enregistrés au passage ; en cas d'échec, null est retourné.
     *
     * @param object Le service à tranduire.
     * @return La ligne de service à insérer dans la base de donnée.
     */
    @Override
    protected ContentValues objectToContentValues(Object object)
    {
        Service Service = (Service)object;

        ContentValues values = new ContentValues();
        values.put(COLUMN_CODE, Service.getCode());
        values.put(COLUMN_LIBELLE, Service.getLibelle());
        values.put(COLUMN_TOTAL_AMOUNT, Service.getTotalAmount());
        values.put(COLUMN_QUANTITY, Service.getQuantity());
        values.put(COLUMN_IS_RETOUR_PARENT, Service.isRetourParent());
        values.put(COLUMN_ID_BOOKING_PARENT, Service.getIdBookingParent());
        values.put(COLUMN_IS_SSR, Service.isSSR());

        // A null list writes no passengers. The loop stops at the first passenger that fails:
        // passengers before it stay written, and null is returned instead of the values.
        List<PassengerServiceBreakUp> listPassengers = Service.getListPassengers();

        if (listPassengers != null)
        {
            for (PassengerServiceBreakUp passenger : listPassengers)
            {
                if (!passengerDAO.insert(passenger))
                {
                    Log.i(getClass().getSimpleName(), "Erreur Insert Service passenger: " + passenger.getPassengerNo());
                    values = null;
                    break;
                }
            }
        }

        return values;
    }

    /**
     * Cette fonction supprime les informations d'un service de la base de donnée
     * y compris la liste des passagers associé a chaque service.
     *
     * @param object Le service à supprimer.
     * @return True si la suppression s'est réalisée ou false sur une erreur.
     */
    @Override
    public boolean delete(Object object)
    {
        Service Service = (Service)object;
        if (get(Service.getCode(), Service.getIdBookingParent(), Service.isRetourParent()) != null)
        {
            // Passengers are deleted from the in-memory list, not by querying the table. A listed
            // passenger with no stored row makes passengerDAO.delete return false, so this returns
            // false with the service row kept and any earlier passengers already gone.
            List<PassengerServiceBreakUp> listPassengers = Service.getListPassengers();
            if (listPassengers != null)
            {
                for (PassengerServiceBreakUp passenger : listPassengers)
                {
                    if (!passengerDAO.delete(passenger))
                    {
                        Log.i(getClass().getSimpleName(), "Erreur Delete Service passenger : " + passenger.getPassengerNo());
                        return false;
                    }
                }
            }

            // Reached only when the list is null or every listed passenger was deleted.
            return database.delete(TABLE_NAME,
                    (COLUMN_CODE + " = ? AND " +
                            COLUMN_ID_BOOKING_PARENT + " = ? AND " +
                            COLUMN_IS_RETOUR_PARENT + " = " + (Service.isRetourParent() ? "1" : "0")),
                    new String[]{String.valueOf(Service.getCode()), String.valueOf(Service.getIdBookingParent())}) > 0;
        }

        return false;
    }

    /**
     * Cette fonction créé une entité service à partir de la ligne sélectionné dans la base de donnée.
     *
     * @param cursor La ligne trouvé lors d'une requête select
     * @return L'instance de l'entité Service contenant les valeurs sélectionnées
     * dans la base de donnée et l'ensemble des passagers associés à ce service.
     */
    @Override
    protected Service cursorToObject(Cursor cursor)
    {
        // The passenger key comes from this row's code, booking id and return flag (positions 0, 4
        // and 5), so one query runs for every service row read.
        List<PassengerServiceBreakUp> listPassengers = passengerDAO.getList(cursor.getString(0), cursor.getString(4), cursor.getInt(5) > 0);

        return new Service(cursor.getString(0), cursor.getString(1),
                cursor.getDouble(2), cursor.getInt(3),
                cursor.getString(4), cursor.getInt(5) > 0,
                listPassengers,
                cursor.getInt(6) > 0);
    }
}
