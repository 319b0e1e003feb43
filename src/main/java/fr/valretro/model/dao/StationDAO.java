/*
 * Persists stations in the station SQLite table, keyed by code, with extra lookups by exact name
 * and by the is_top flag. Entities become ContentValues on write and are rebuilt from cursor rows
 * by column index on read, so allColumns and cursorToObject must stay in step. Insert checks for
 * an existing code and falls back to update, which makes it an upsert.
 */
package fr.valretro.model.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import fr.valretro.model.dao.generic.DAO;
import fr.valretro.model.entity.Station;

import java.util.ArrayList;
import java.util.List;

public class StationDAO extends DAO {

  public static final String TABLE_NAME = "station";

  public static final String COLUMN_CODE = "code";
  public static final String COLUMN_GARE_TGV = "gare_tgv";
  public static final String COLUMN_IS_TOP = "is_top";
  public static final String COLUMN_MODE = "mode";
  public static final String COLUMN_NAME = "name";
  public static final String COLUMN_LONGITUDE = "longitude";
  public static final String COLUMN_LATITUDE = "latitude";
  public static final String COLUMN_JSON_DESSERT = "json_dessert";

  /**
   * Index order read by cursorToObject: 0 code, 1 and 2 boolean flags, 3 mode, 4 name, 5
   * longitude, 6 latitude, 7 json_dessert.
   */
  private String[] allColumns = { 
          COLUMN_CODE,
          COLUMN_GARE_TGV,
          COLUMN_IS_TOP,
          COLUMN_MODE,
          COLUMN_NAME,
          COLUMN_LONGITUDE,
          COLUMN_LATITUDE,
          COLUMN_JSON_DESSERT,
      };
  
  public StationDAO(SQLiteDatabase db) {
    super(db);
  }
  
  @Override
  public Station get(Object id) {
    String requestId = (String)id;
    Station station = null;
    Cursor cursor = database.query(TABLE_NAME, allColumns, 
            COLUMN_CODE+" = ?", new String[] { String.valueOf(requestId) }, null, null, null);
    cursor.moveToFirst();
    if (!cursor.isAfterLast()) {
      station = cursorToObject(cursor);
      cursor.moveToNext();
    }
    cursor.close();
    return station;
  }
  
  /**
   * Compares the name column exactly, case included, and returns only the first matching row, or
   * null.
   */
  public Station getFromLibelle(String libelle) {
    Station station = null;
    Cursor cursor = database.query(TABLE_NAME, allColumns, 
            COLUMN_NAME+" = ?", new String[] { String.valueOf(libelle) }, null, null, null);
    cursor.moveToFirst();
    if (!cursor.isAfterLast()) {
      station = cursorToObject(cursor);
      cursor.moveToNext();
    }
    cursor.close();
    return station;
  }

  public List<Station> getAll() {
    List<Station> listStation = new ArrayList<Station>();

    Cursor cursor = 
        database.query(TABLE_NAME, allColumns, 
                null, null, null, null, null);

    cursor.moveToFirst();
    while (!cursor.isAfterLast()) {
      Station station = cursorToObject(cursor);
      listStation.add(station);
      cursor.moveToNext();
    }
    // make sure to close the cursor
    cursor.close();
    return listStation;
  }
  
  /**
   * Booleans put into ContentValues are stored as 1 or 0 in SQLite, so is_top = 1 selects stations
   * saved with isTop true.
   */
  public List<Station> getAllTop() {
    List<Station> listStation = new ArrayList<Station>();

    Cursor cursor = 
        database.query(TABLE_NAME, allColumns, 
                COLUMN_IS_TOP +" = 1", null, null, null, null);

    cursor.moveToFirst();
    while (!cursor.isAfterLast()) {
      Station station = cursorToObject(cursor);
      listStation.add(station);
      cursor.moveToNext();
    }
    // make sure to close the cursor
    cursor.close();
    return listStation;
  }

  @Override
  public boolean update(Object objet) {
    Station station = (Station)objet;
    ContentValues values = objectToContentValues(station);
    return database.update(TABLE_NAME, values, 
            COLUMN_CODE+" = ?", new String[] { String.valueOf(station.getCode()) }) > 0;
  }
  
  @Override
  public boolean insert(Object objet) {
    Station station = (Station)objet;
    
    long insertId = -1;
    if (get(station.getCode()) == null) {
      insertId = database.insert(TABLE_NAME, 
          COLUMN_CODE+" = '" + station.getCode() + "'", objectToContentValues(station));
      return (insertId > 0);
    } else {
      return update(station);
    }
  }

  @Override
  protected ContentValues objectToContentValues(Object objet) {
    Station station = (Station)objet;
    
    ContentValues values = new ContentValues();
    values.put(COLUMN_CODE, station.getCode());
    values.put(COLUMN_GARE_TGV, station.isGareTGV());
    values.put(COLUMN_IS_TOP, station.isTop());
    values.put(COLUMN_MODE, station.getMode());
    values.put(COLUMN_NAME, station.getName());
    values.put(COLUMN_LONGITUDE, station.getLongitude());
    values.put(COLUMN_LATITUDE, station.getLatitude());
    values.put(COLUMN_JSON_DESSERT, station.getJsonDessert());
    
    return values;
  }

  @Override
  public boolean delete(Object objet) {
    Station station = (Station)objet;
    if (get(station.getCode()) != null) {
      return database.delete(TABLE_NAME, COLUMN_CODE + " = ?",
              new String[] { String.valueOf(station.getCode()) }) > 0;
    } else {
      return false;
    }
  }
  
  /**
   * Clears the whole table and returns false when it was already empty.
   */
  public boolean deleteAll() {
    return database.delete(TABLE_NAME, null,null) > 0;
  }

  @Override
  protected Station cursorToObject(Cursor cursor) {
    return new Station(cursor.getString(0), cursor.getInt(1) > 0, cursor.getInt(2) > 0, cursor.getInt(3),
            cursor.getString(4), cursor.getDouble(5), cursor.getDouble(6), cursor.getString(7));
  }
}
