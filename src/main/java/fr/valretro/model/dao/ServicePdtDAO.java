package fr.valretro.model.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import fr.valretro.model.dao.generic.DAO;
import fr.valretro.model.entity.ServicePdt;

import java.util.ArrayList;
import java.util.List;

/**
 * Data access for the services_pdt table. A PDT is identified by code, booking id and return flag,
 * and get, insert, update and delete all match on those three.
 */
public class ServicePdtDAO extends DAO
{
    /**
     * This order defines the cursor positions used by cursorToObject: booking id, return flag and
     * code come first, then the nine other columns. The ServicePdt constructor arguments must
     * follow the same order.
     */
    private String[] allColumns = {COLUMN_ID_BOOKING_PARENT, COLUMN_IS_RETOUR_PARENT, COLUMN_CODE,
            COLUMN_DEPART_PARIS, COLUMN_STA, COLUMN_STD, COLUMN_SERVICE_DURATION, COLUMN_DEPARTURE_NAME,
            COLUMN_DESTINATION_NAME, COLUMN_VEHICLE_CODE, COLUMN_VEHICLE_NAME, COLUMN_VEHICLE_TYPE};

    public static final String TABLE_NAME = "services_pdt";
    public static final String COLUMN_ID_BOOKING_PARENT = "id_booking_parent";
    public static final String COLUMN_IS_RETOUR_PARENT = "is_retour_parent";
    public static final String COLUMN_CODE = "code";
    public static final String COLUMN_DEPART_PARIS = "depart_paris";
    public static final String COLUMN_STA = "sta";
    public static final String COLUMN_STD = "std";
    public static final String COLUMN_SERVICE_DURATION = "service_duration";
    public static final String COLUMN_DEPARTURE_NAME = "departure_name";
    public static final String COLUMN_DESTINATION_NAME = "destination_name";
    public static final String COLUMN_VEHICLE_CODE = "vehicle_code";
    public static final String COLUMN_VEHICLE_NAME = "vehicle_name";
    public static final String COLUMN_VEHICLE_TYPE = "vehicle_type";

    public ServicePdtDAO(SQLiteDatabase database)
    {
        super(database);
    }

    /**
     * Cette fonction récupère le premier PDT de la table, sans tenir compte de l'identifiant.
     * Pour récupérer les informations d'un PDT précis, utiliser la fonction get avec ses
     * paramètres : codePdt, idBooking et isRetour.
     *
     * @param Id L'identifiant (non utilisé).
     * @return Le premier PDT trouvé ou null si la table est vide.
     */
    @Override
    public Object get(Object Id)
    {
        ServicePdt servicePdt = null;

        // The Id is ignored and no filter or ordering is given, so whichever row SQLite returns
        // first is used.
        Cursor cursor = database.query(TABLE_NAME,
                allColumns, null, null, null, null, null);

        cursor.moveToFirst();
        if (!cursor.isAfterLast())
        {
            servicePdt = cursorToObject(cursor);
            cursor.moveToNext();
        }

        cursor.close();
        return servicePdt;
    }

    /**
     * Cette fonction récupère les informations d'un PDT dans la base de donnée en fonction de son
     * code de PDT, de l'identifiant de son service parent et si le service est aller ou retour.
     *
     * @param codePdt Le code de PDT.
     * @param idBooking L'identifiant du service parent.
     * @param isRetour Si le service parent est aller ou retour.
     * @return L'instance du PDT qui a les mêmes caractéristiques ou null
     * si aucun pdt n'a été trouvé.
     */
    public ServicePdt get(String codePdt, String idBooking, boolean isRetour)
    {
        ServicePdt servicePdt = null;

        // The strings are bound, and the flag is inlined as 1 or 0 to match how ContentValues
        // stores booleans. Only the first matching row is read, and null means no match.
        Cursor cursor = database.query(TABLE_NAME,
                allColumns,
                COLUMN_CODE + " = ? AND " + COLUMN_ID_BOOKING_PARENT + " = ? AND " +
                        COLUMN_IS_RETOUR_PARENT + " = " + (isRetour ? "1" : "0"),
                new String[]{String.valueOf(codePdt), String.valueOf(idBooking)}, null, null, null);

        cursor.moveToFirst();
        if (!cursor.isAfterLast())
        {
            servicePdt = cursorToObject(cursor);
        }

        cursor.close();
        return servicePdt;
    }

    /**
     * Cette fonction récupère tous les PDT dont le service parent est retour ou pas
     * et ayant le numéro de commande iddentique.
     *
     * @param idBookingParent Le numéro de commande.
     * @param isRetour Le champ aller/retour du service parent.
     * @return La liste des PDT trouvés.
     */
    public List<ServicePdt> getList(String idBookingParent, boolean isRetour)
    {
        List<ServicePdt> listServicePdt = new ArrayList<>();
        ServicePdt servicePdt;

        // Returns all PDT rows of one booking in one direction, or an empty list when none match.
        Cursor cursor = database.query(TABLE_NAME,
                allColumns,
                COLUMN_ID_BOOKING_PARENT + " = ? AND " +
                        COLUMN_IS_RETOUR_PARENT + " = " + (isRetour ? "1" : "0"),
                new String[]{String.valueOf(idBookingParent)}, null, null, null);

        cursor.moveToFirst();
        while (!cursor.isAfterLast())
        {
            servicePdt = cursorToObject(cursor);
            listServicePdt.add(servicePdt);
            cursor.moveToNext();
        }

        cursor.close();
        return listServicePdt;
    }

    /**
     * Cette fonction récupère tous les PDT dans la base de donnée sans conditions.
     *
     * @return La liste de tous les PDT trouvés dans la base de donnée.
     */
    public List<ServicePdt> getAll()
    {
        List<ServicePdt> listServicePdt = new ArrayList<>();
        ServicePdt servicePdt;

        Cursor cursor = database.query(TABLE_NAME,
                allColumns, null, null, null, null, null);

        cursor.moveToFirst();
        while (!cursor.isAfterLast())
        {
            servicePdt = cursorToObject(cursor);
            listServicePdt.add(servicePdt);
            cursor.moveToNext();
        }

        cursor.close();
        return listServicePdt;
    }

    /**
     * Cette fonction insère les informations d'un PDT dans la table SERVICE_PDT
     * Si le PDT existe déjà, il est mis à jour.
     *
     * @param object Le PDT à insérer dans la base de donnée.
     * @return True si l'insertion s'est réalisée sans problème ou
     * false si une erreur a lieu à l'insertion.
     */
    @Override
    public boolean insert(Object object)
    {
        ServicePdt servicePdt = (ServicePdt)object;
        // Upsert on code, booking id and return flag. An existing row is updated instead, so
        // repeated calls never duplicate it.
        if (get(servicePdt.getCode(), servicePdt.getIdBooking(), servicePdt.isRetour()) == null)
        {
            // SQLiteDatabase.insert returns the new row id or -1 on error, so this is true only
            // when a row was stored.
            return database.insert(TABLE_NAME, (COLUMN_CODE + " = '" + servicePdt.getCode() + "' AND "
                            + COLUMN_ID_BOOKING_PARENT + " = '" + servicePdt.getIdBooking() + "' AND "
                            + COLUMN_IS_RETOUR_PARENT + " = " + (servicePdt.isRetour() ? "1" : "0")),
                    objectToContentValues(servicePdt)) > 0;
        }
        else
        {
            return update(servicePdt);
        }
    }

    /**
     * Cette fonction met à jour les informations du PDT en fonction
     * de son code, de l'identifiant du service parent et du champ si le service
     * est aller ou retour.
     *
     * @param object Le PDT à mettre à jour dans la base de donnée.
     * @return True si la mise à jour s'est réalisée sans problème ou
     * false si une erreur a lieu à la mise à jour.
     */
    @Override
    public boolean update(Object object)
    {
        // True when at least one row matched. The key columns are rewritten with the values they
        // are matched on, so an update never moves a PDT to another key.
        return database.update(TABLE_NAME, objectToContentValues(object),
                COLUMN_CODE + " = ? AND " + COLUMN_ID_BOOKING_PARENT
                        + " = ? AND " +
                        COLUMN_IS_RETOUR_PARENT + " = " + (((ServicePdt)object).isRetour() ? "1" : "0"),
                new String[]{String.valueOf(((ServicePdt)object).getCode()),
                        String.valueOf(((ServicePdt)object).getIdBooking())}) > 0;
    }

    /**
     * Cette fonction supprime les informations d'un PDT de la base de donnée
     * en fonction de son code, de l'identifiant du service parent et du champ
     * si le service est aller ou retour.
     *
     * @param object Le PDT à supprimer de la base de donnée.
     * @return True si la suppression s'est réalisée sans problème ou
     * false si une erreur a lieu à la suppression.
     */
    @Override
    public boolean delete(Object object)
    {
        ServicePdt servicePdt = (ServicePdt)object;

        // The existence check short-circuits: a PDT with no stored row returns false without
        // running the delete.
        return (get(servicePdt.getCode(), servicePdt.getIdBooking(), servicePdt.isRetour()) != null) &&
                database.delete(TABLE_NAME, COLUMN_CODE + " = ? AND " +
                        COLUMN_ID_BOOKING_PARENT + " = ? AND " +
                        COLUMN_IS_RETOUR_PARENT + " = " + (servicePdt.isRetour() ? "1" : "0"),
                        new String[]{String.valueOf(servicePdt.getCode()), String.valueOf(servicePdt.getIdBooking())}) > 0;
    }

    /**
     * Cette fonction supprime les informations de tous les PDT
     * associés à un numéro de réservation.
     *
     * @param idBusiness La réservation de tous les PDT à supprimer.
     * @return True si la suppression s'est réalisée sans problèmes
     * ou False si aucuns PDT n'ont été trouvés.
     */
    public boolean deleteForTrajet(String idBusiness)
    {
        // Matches on booking id only, so PDT rows of both the outbound and the return direction
        // are removed. Returns false when no row had this booking id.
        return database.delete(TABLE_NAME, COLUMN_ID_BOOKING_PARENT + " = ?",
                new String[]{String.valueOf(idBusiness)}) > 0;
    }

    /**
     * Cette fonction traduit les informations du PDT envoyé en paramètre
     * en tableau valeur pour pouvoir insérer ces informations dans une ligne
     * de la table SERVICE_PDT
     *
     * @param object Le PDT à tranduire vers le tableau
     * @return les valeurs du PDT traduites vers le ContentValues.
     */
    @Override
    protected ContentValues objectToContentValues(Object object)
    {
        ServicePdt servicePdt = (ServicePdt)object;

        ContentValues values = new ContentValues();
        values.put(COLUMN_ID_BOOKING_PARENT, servicePdt.getIdBooking());
        // Booleans are stored as 1 or 0, which the "= 1"/"= 0" filters and the getInt > 0 reads
        // rely on.
        values.put(COLUMN_IS_RETOUR_PARENT, servicePdt.isRetour());
        values.put(COLUMN_CODE, servicePdt.getCode());
        values.put(COLUMN_DEPART_PARIS, servicePdt.isDepartParis());
        values.put(COLUMN_STA, servicePdt.getSta());
        values.put(COLUMN_STD, servicePdt.getStd());
        values.put(COLUMN_SERVICE_DURATION, servicePdt.getServiceDuration());
        values.put(COLUMN_DEPARTURE_NAME, servicePdt.getDepartureName());
        values.put(COLUMN_DESTINATION_NAME, servicePdt.getDestinationName());
        values.put(COLUMN_VEHICLE_CODE, servicePdt.getVehicleCode());
        values.put(COLUMN_VEHICLE_NAME, servicePdt.getVehicleName());
        values.put(COLUMN_VEHICLE_TYPE, servicePdt.getVehicleType());

        return values;
    }

    /**
     * Cette fonction traduit une ligne de la base de donnée en une instance de l'entité PDT
     *
     * @param cursor La ligne trouvé lors d'une requête select
     * @return L'instance du PDT trouvé dans la base de donnée.
     */
    @Override
    protected ServicePdt cursorToObject(Cursor cursor)
    {
        // Positions follow allColumns: 0 booking id, 1 return flag, 2 code, 3 Paris departure
        // flag, then 7, 8, 6, 4, 5 in constructor order and 9 to 11. Flags become true for any
        // value above zero.
        return new ServicePdt(cursor.getString(0), cursor.getInt(1) > 0, cursor.getString(2),
                cursor.getInt(3) > 0, cursor.getString(7), cursor.getString(8),
                cursor.getString(6), cursor.getLong(4), cursor.getLong(5),
                cursor.getString(9), cursor.getString(10), cursor.getString(11));
    }
}
