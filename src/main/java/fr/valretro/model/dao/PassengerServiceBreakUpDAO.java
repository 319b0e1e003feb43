package fr.valretro.model.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import fr.valretro.model.dao.generic.DAO;
import fr.valretro.model.entity.PassengerServiceBreakUp;

import java.util.ArrayList;
import java.util.List;

/**
 * Data access for the passengers table. A row is identified by four columns together: code,
 * passenger number, booking id and the outbound/return flag. Every lookup, update and delete
 * matches on all four.
 */
public class PassengerServiceBreakUpDAO extends DAO
{
    /**
     * This order fixes the cursor positions read in cursorToObject: 0 code, 1 passenger number, 2
     * quantity, 3 booking id, 4 return flag. Changing one without the other mixes up fields. The
     * column constants are compile-time constants, so using them above their declaration is valid.
     */
    private String[] allColumns = {COLUMN_CODE, COLUMN_NUMERO_PASSAGER, COLUMN_QUANTITY, COLUMN_ID_BOOKING_PARENT, COLUMN_IS_RETOUR_PARENT};

    public static final String TABLE_NAME = "passengers";
    public static final String COLUMN_CODE = "code";
    public static final String COLUMN_NUMERO_PASSAGER = "numero_passager";
    public static final String COLUMN_QUANTITY = "quantity";
    public static final String COLUMN_ID_BOOKING_PARENT = "id_booking_parent";
    public static final String COLUMN_IS_RETOUR_PARENT = "is_retour_parent";

    public PassengerServiceBreakUpDAO(SQLiteDatabase database)
    {
        super(database);
    }

    @Override
    public Object get(Object Id)
    {
        return null;
    }


    /**
     * Cette fonction récupère toutes les informations des passagers d'un code de service
     * depuis la table passengers avec sa clé primaire composé de ses Codes uniques et
     * de "numéro de passager"
     *
     * @param codeService Le Code Service
     * @param numPassager Le numéro de passager unique pour chaque service.
     * @param idBookingParent Le code unique de réservation.
     * @param isRetour Si la réservation est une réservation aller ou retour.
     * @return Une entité PassengerServiceBreakUp celui trouvé ou null si aucun des passengers n'a été trouvé.
     */
    public PassengerServiceBreakUp get(String codeService, int numPassager, String idBookingParent, boolean isRetour)
    {
        PassengerServiceBreakUp passenger = null;

        // The strings go through ? placeholders, while the passenger number and the flag are
        // written into the SQL text. The flag is compared with 1 or 0 because a boolean put in
        // ContentValues is stored as that integer. String.valueOf binds a null code or booking id
        // as the text "null".
        Cursor cursor = database.query(TABLE_NAME,
                allColumns, COLUMN_CODE  + " = ? AND " +
                        COLUMN_NUMERO_PASSAGER + " = " + numPassager + " AND " +
                        COLUMN_ID_BOOKING_PARENT + " = ? AND " +
                        COLUMN_IS_RETOUR_PARENT + " = " + (isRetour ? "1" : "0"),
                new String[]{String.valueOf(codeService), String.valueOf(idBookingParent)}, null, null, null);

        // Only the first matching row is read. With no match the cursor is already after the last
        // row, so null is returned.
        cursor.moveToFirst();
        if (!cursor.isAfterLast())
        {
            passenger = cursorToObject(cursor);
            cursor.moveToNext();
        }

        cursor.close();
        return passenger;
    }

    /**
     * Cette fonction récupère tous les passagers ayant le même codes de service
     * et le même numéro de réservation.
     *
     * @param code Le Code Service
     * @param idBookingParent Le code unique de réservation.
     * @param isRetour Si la réservation est une réservation aller ou retour.
     * @return La liste des passagers trouvés avec ce Code de service ou une liste vide
     * si aucun des passengers n'a été trouvé.
     */
    public List<PassengerServiceBreakUp> getList(String code, String idBookingParent, boolean isRetour)
    {
        List<PassengerServiceBreakUp> listPassengers = new ArrayList<>();
        PassengerServiceBreakUp passengers;

        // This is the same key without the passenger number, so it returns every passenger of one
        // service in one booking and direction. An empty list means no match.
        Cursor cursor = database.query(TABLE_NAME,
                allColumns, COLUMN_CODE  + " = ? AND " +
                        COLUMN_ID_BOOKING_PARENT + " = ? AND " +
                        COLUMN_IS_RETOUR_PARENT + " = " + (isRetour ? "1" : "0"),
                new String[]{String.valueOf(code), String.valueOf(idBookingParent)}, null, null, null);

        cursor.moveToFirst();
        while (!cursor.isAfterLast())
        {
            passengers = cursorToObject(cursor);
            listPassengers.add(passengers);
            cursor.moveToNext();
        }

        cursor.close();
        return listPassengers;
    }

    /**
     * Cette fonction met à jour les informations du passager identifié par ses Codes et son numéro
     * de passager dans la table des passagers.
     *
     * @param object Le passager à mettre à jour
     * @return True si la mise à jour s'est réalisée ou false sur une erreur.
     */
    @Override
    public boolean update(Object object)
    {
        PassengerServiceBreakUp passengers = (PassengerServiceBreakUp)object;
        // True only when at least one row matched all four key columns. The key columns are
        // rewritten with the same values they are matched on.
        return database.update(TABLE_NAME, objectToContentValues(passengers),
                COLUMN_CODE  + " = ? AND " + COLUMN_NUMERO_PASSAGER + " = " + passengers.getPassengerNo()
                        + " AND " + COLUMN_ID_BOOKING_PARENT + " = ? AND " + COLUMN_IS_RETOUR_PARENT +
                        " = " + (passengers.isRetourParent() ? "1" : "0"),
                new String[]{String.valueOf(passengers.getCode()), String.valueOf(passengers.getIdBookingParent())}) > 0;
    }

    /**
     * Cette fonction Insère les informations d'un passager et retourne true en cas de réussite
     * et false sur une erreur.
     *
     * @param object Le passager à insérer.
     * @return True si l'insertion s'est réalisée ou false sur une erreur.
     */
    @Override
    public boolean insert(Object object)
    {
        PassengerServiceBreakUp passengers = (PassengerServiceBreakUp)object;
        // Insert acts as an upsert: a row with the same four key columns is updated instead, so
        // calling it twice never adds a second row.
        if (get(passengers.getCode(), passengers.getPassengerNo(), passengers.getIdBookingParent(),
                passengers.isRetourParent()) == null)
        {
            // SQLiteDatabase.insert returns the new row id, or -1 on error, hence the > 0 test.
            return database.insert(TABLE_NAME, COLUMN_NUMERO_PASSAGER + " = " +
                            passengers.getPassengerNo(),
                    objectToContentValues(passengers)) > 0;
        }
        else
        {
            return update(object);
        }
    }

    /**
     * Cette fonction créé une ligne ContentValues à partir d'une entité PassengersServiceBreakUp.
     *
     * @param object Le passager à traduire en ligne ContentValues
     * @return Le ContentValues correspondant au passager envoyé en paramètre.
     */
    @Override
    protected ContentValues objectToContentValues(Object object)
    {
        PassengerServiceBreakUp passengers = (PassengerServiceBreakUp)object;
        ContentValues values = new ContentValues();
        values.put(COLUMN_CODE, passengers.getCode());
        values.put(COLUMN_NUMERO_PASSAGER, passengers.getPassengerNo());
        values.put(COLUMN_QUANTITY, passengers.getQuantity());
        values.put(COLUMN_ID_BOOKING_PARENT, passengers.getIdBookingParent());
        values.put(COLUMN_IS_RETOUR_PARENT, passengers.isRetourParent());

        return values;
    }

    /**
     * Cette fonction supprime les informations d'un passager depuis la table correspondante
     * dans la base de donnée.
     *
     * @param object Le passager à supprimer.
     * @return True si la suppression s'est réalisée ou false sur une erreur.
     */
    @Override
    public boolean delete(Object object)
    {
        PassengerServiceBreakUp passengers = (PassengerServiceBreakUp)object;
        // The existence check short-circuits, so a passenger with no stored row returns false
        // without running the delete.
        return (get(passengers.getCode(), passengers.getPassengerNo(), passengers.getIdBookingParent(),
                passengers.isRetourParent()) != null) &&
                database.delete(TABLE_NAME, COLUMN_CODE  + " = ? AND " + COLUMN_NUMERO_PASSAGER + " = " + passengers.getPassengerNo()
                + " AND " + COLUMN_ID_BOOKING_PARENT + " = ? AND " + COLUMN_IS_RETOUR_PARENT +
                " = " + (passengers.isRetourParent() ? "1" : "0"),
                new String[]{String.valueOf(passengers.getCode()), String.valueOf(passengers.getIdBookingParent())}) > 0;
    }

    /**
     * Cette fonction traduit les informations contenu dans un curseur de la base de donnée et
     * les stockes dans une entité PassengerServiceBreakUp.
     *
     * @param cursor La ligne trouvé lors d'une requête select
     * @return Une instance de l'entité PassengerServiceBreakUp constitué depuis les informations
     *  du curseur.
     */
    @Override
    protected PassengerServiceBreakUp cursorToObject(Cursor cursor)
    {
        // Positions follow allColumns. The return flag is read back as an integer, and any value
        // above zero becomes true.
        return new PassengerServiceBreakUp(cursor.getString(0), cursor.getInt(1),
                cursor.getInt(2), cursor.getString(3), cursor.getInt(4) > 0);
    }
}
