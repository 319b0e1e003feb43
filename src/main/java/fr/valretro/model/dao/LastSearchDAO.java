/*
 * Keeps recent searches in the last_search table. Each row holds the departure and arrival station
 * names and codes, a round-trip flag and passenger counts, keyed by an integer id. get returns one
 * search by id, and getAll returns searches ordered by descending id, with an optional row limit.
 * insert adds a new row or, when the id already exists, updates it. delete checks with get before
 * removing, and deleteAll empties the table. cursorToObject reads by position, so its indexes must
 * match allColumns.
 */
package fr.valretro.model.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import fr.valretro.model.dao.generic.DAO;
import fr.valretro.model.entity.LastSearch;

import java.util.ArrayList;
import java.util.List;

public class LastSearchDAO extends DAO {

    public static final String TABLE_NAME                   = "last_search";
    public static final String COLUMN_ID_LAST_SEARCH        = "id_last_search";
    public static final String COLUMN_STATION_DEPARTURE     = "station_departure";
    public static final String COLUMN_STATION_ARRIVAL       = "station_arrival";
    public static final String COLUMN_CODE_STATION_DEPARTURE= "code_station_departure";
    public static final String COLUMN_CODE_STATION_ARRIVAL  = "code_station_arrival";
    public static final String COLUMN_IS_ALLER_RETOUR       = "is_aller_retour";
    public static final String COLUMN_NB_ADULTS             = "nb_adults";
    public static final String COLUMN_NB_KIDS               = "nb_kids";
    public static final String COLUMN_NB_BABIES             = "nb_babies";


    /**
     * The order here fixes cursor positions 0 to 8 as read in cursorToObject.
     */
    private String[] allColumns = { COLUMN_ID_LAST_SEARCH, COLUMN_STATION_DEPARTURE, COLUMN_STATION_ARRIVAL, COLUMN_CODE_STATION_DEPARTURE,
                                    COLUMN_CODE_STATION_ARRIVAL, COLUMN_IS_ALLER_RETOUR, COLUMN_NB_ADULTS, COLUMN_NB_KIDS, COLUMN_NB_BABIES};

    public LastSearchDAO(SQLiteDatabase database) {
        super(database);
    }



    //--------------------------------------
    //-- Controller communication methods --
    //--------------------------------------

    @Override
    public LastSearch get(Object object) {
        // The key must be an Integer; it is concatenated into the selection, so id 5 gives
        // id_last_search = 5.
        int idLastSearch = (Integer)object;
        LastSearch lastSearch = null;
        Cursor cursor = database.query(TABLE_NAME, allColumns, COLUMN_ID_LAST_SEARCH + " = " + idLastSearch, null, null, null, null);

        cursor.moveToFirst();
        if (!cursor.isAfterLast()) {
            lastSearch = cursorToObject(cursor);
            cursor.moveToNext();
        }
        // make sure to close the cursor
        cursor.close();
        return lastSearch;
    }

    public List<LastSearch> getAll(String limit) {
        List<LastSearch> listLastSearch = new ArrayList<>();
        // Rows come back with the highest ids first. limit is the text of the SQLite LIMIT clause,
        // for example "5" for five rows, and null returns every row.
        Cursor cursor = database.query(TABLE_NAME, allColumns, null, null, null, null, COLUMN_ID_LAST_SEARCH+" DESC", limit);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            LastSearch lastSearch = cursorToObject(cursor);
            listLastSearch.add(lastSearch);
            cursor.moveToNext();
        }
        // make sure to close the cursor
        cursor.close();
        return listLastSearch;
    }

    @Override
    public boolean update(Object object) {
        LastSearch lastSearchToUpdate   = (LastSearch)object;
        ContentValues newValue          = objectToContentValues(lastSearchToUpdate);

        // Matches on the entity's id, so nothing changes unless that id belongs to a stored row.
        int nbAffectedRow = database.update(TABLE_NAME, newValue, COLUMN_ID_LAST_SEARCH + " = " + lastSearchToUpdate.getIdLastSearch(), null);
        return nbAffectedRow>0;
    }

    @Override
    public boolean insert(Object object) {
        LastSearch lastSearchToInsert   = (LastSearch)object;
        // A lookup on the entity's id decides between adding a row and updating the existing one.
        LastSearch lastSearch           = this.get(lastSearchToInsert.getIdLastSearch());
        if (lastSearch == null)  {
            ContentValues newValue      = objectToContentValues(lastSearchToInsert);
            // The id is removed from the values so SQLite assigns one; the entity's own id is not
            // written on insert.
            newValue.remove(COLUMN_ID_LAST_SEARCH); // autoincrement

            long result = database.insert(TABLE_NAME, COLUMN_ID_LAST_SEARCH + " = " + lastSearchToInsert.getIdLastSearch(), newValue);
            return result>0;
        } else {
            return this.update(lastSearchToInsert);
        }
    }

    @Override
    protected ContentValues objectToContentValues(Object object) {
        LastSearch lastSearch = (LastSearch) object;

        ContentValues values = new ContentValues();
        values.put(COLUMN_ID_LAST_SEARCH, lastSearch.getIdLastSearch());
        values.put(COLUMN_STATION_DEPARTURE, lastSearch.getStationDeparture());
        values.put(COLUMN_STATION_ARRIVAL, lastSearch.getStationArrival());
        values.put(COLUMN_CODE_STATION_DEPARTURE, lastSearch.getCodeStationDeparture());
        values.put(COLUMN_CODE_STATION_ARRIVAL, lastSearch.getCodeStationArrival());
        // The boolean flag is stored through ContentValues and read back in cursorToObject as an
        // integer, where any value above zero means true.
        values.put(COLUMN_IS_ALLER_RETOUR, lastSearch.isAllerRetour());
        values.put(COLUMN_NB_ADULTS, lastSearch.getNbAdults());
        values.put(COLUMN_NB_KIDS, lastSearch.getNbKids());
        values.put(COLUMN_NB_BABIES, lastSearch.getNbBabies());

        return values;
    }

    @Override
    public boolean delete(Object object) {
        LastSearch lastSearchToDelete   = (LastSearch)object;
        LastSearch lastSearch           = this.get(lastSearchToDelete.getIdLastSearch());
        if (lastSearch != null)  {
            int result = database.delete(TABLE_NAME, COLUMN_ID_LAST_SEARCH + " = " + lastSearchToDelete.getIdLastSearch(), null);
            return result>0;
        }
        else {
            return false;
        }
    }

    public boolean deleteAll() {
        // Returns true only when at least one row was removed, so clearing an already empty table
        // gives false.
        return database.delete(TABLE_NAME, null, null) > 0;
    }

    @Override
    protected LastSearch cursorToObject(Cursor cursor) {
        // Position 5 holds the round-trip flag and becomes true for any stored value above zero;
        // the three counts follow at positions 6 to 8.
        LastSearch lastSearch = new LastSearch(
                cursor.getInt(0),
                cursor.getString(1),
                cursor.getString(2),
                cursor.getString(3),
                cursor.getString(4),
                cursor.getInt(5)>0,
                cursor.getInt(6),
                cursor.getInt(7),
                cursor.getInt(8));
        return lastSearch;
    }

}
