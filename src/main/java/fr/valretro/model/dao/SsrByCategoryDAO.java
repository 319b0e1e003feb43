/*
 * Stores SSR categories in the ssr_by_category SQLite table, keyed by libelle. Entities become
 * ContentValues on write and are rebuilt from cursor rows on read. Insert looks for an existing
 * libelle first and falls back to update, so it works as an upsert. Every read selects allColumns,
 * and cursorToObject depends on that column order.
 */
package fr.valretro.model.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import fr.valretro.model.dao.generic.DAO;
import fr.valretro.model.entity.SsrByCategory;

import java.util.ArrayList;
import java.util.List;

public class SsrByCategoryDAO extends DAO {

  public static final String TABLE_NAME = "ssr_by_category";

  public static final String COLUMN_LIBELLE = "libelle";
  public static final String COLUMN_COLOR_DISPLAY = "color_display";
  public static final String COLUMN_IMAGE_URL = "image_url";
  public static final String COLUMN_JSON_SSR_ACTIF = "json_ssr_actif";

  /**
   * Order matters: cursorToObject reads indexes 0 to 3 in exactly this order, so any new column
   * must be added here and there together.
   */
  private String[] allColumns = { 
          COLUMN_LIBELLE,
          COLUMN_COLOR_DISPLAY,
          COLUMN_IMAGE_URL,
          COLUMN_JSON_SSR_ACTIF,
      };
  
  public SsrByCategoryDAO(SQLiteDatabase db) {
    super(db);
  }
  
  @Override
  public SsrByCategory get(Object id) {
    String requestId = (String)id;
    SsrByCategory ssrByCategory = null;
    Cursor cursor = database.query(TABLE_NAME, allColumns, 
            COLUMN_LIBELLE+" = ?", new String[] { String.valueOf(requestId) }, null, null, null);
    cursor.moveToFirst();
    if (!cursor.isAfterLast()) {
      ssrByCategory = cursorToObject(cursor);
      cursor.moveToNext();
    }
    cursor.close();
    return ssrByCategory;
  }

  /**
   * Reads every row with no filter; an empty table gives an empty list, never null.
   */
  public List<SsrByCategory> getAll() {
    List<SsrByCategory> listSsrByCategory = new ArrayList<SsrByCategory>();

    Cursor cursor = 
        database.query(TABLE_NAME, allColumns, 
                null, null, null, null, null);

    cursor.moveToFirst();
    while (!cursor.isAfterLast()) {
      SsrByCategory ssrByCategory = cursorToObject(cursor);
      listSsrByCategory.add(ssrByCategory);
      cursor.moveToNext();
    }
    // make sure to close the cursor
    cursor.close();
    return listSsrByCategory;
  }

  @Override
  public boolean update(Object objet) {
    SsrByCategory ssrByCategory = (SsrByCategory)objet;
    ContentValues values = objectToContentValues(ssrByCategory);
    return database.update(TABLE_NAME, values, 
            COLUMN_LIBELLE+" = ?", new String[] { String.valueOf(ssrByCategory.getLibelle()) }) > 0;
  }
  
  @Override
  public boolean insert(Object objet) {
    SsrByCategory ssrByCategory = (SsrByCategory)objet;
    
    long insertId = -1;
    
    if (get(ssrByCategory.getLibelle()) == null) {
      insertId = database.insert(TABLE_NAME, 
              COLUMN_LIBELLE+" = '" + ssrByCategory.getLibelle() + "'", objectToContentValues(ssrByCategory));
      return (insertId > 0);
    } else {
      return update(ssrByCategory);
    }
  }

  @Override
  protected ContentValues objectToContentValues(Object objet) {
    SsrByCategory ssrByCategory = (SsrByCategory)objet;
    
    ContentValues values = new ContentValues();
    values.put(COLUMN_LIBELLE, ssrByCategory.getLibelle());
    values.put(COLUMN_COLOR_DISPLAY, ssrByCategory.getColorDisplay());
    values.put(COLUMN_IMAGE_URL, ssrByCategory.getImageUrl());
    values.put(COLUMN_JSON_SSR_ACTIF, ssrByCategory.getJsonSsrActif());
    
    return values;
  }

  @Override
  public boolean delete(Object objet) {
    SsrByCategory ssrByCategory = (SsrByCategory)objet;
    if (get(ssrByCategory.getLibelle()) != null) {
      return database.delete(TABLE_NAME, COLUMN_LIBELLE + " = ?",
              new String[] { String.valueOf(ssrByCategory.getLibelle()) }) > 0;
    } else {
      return false;
    }
  }
  
  /**
   * Returns false on an already empty table, because the delete count is then zero.
   */
  public boolean deleteAll() {
    return database.delete(TABLE_NAME, null,null) > 0;
  }

  @Override
  protected SsrByCategory cursorToObject(Cursor cursor) {
    return new SsrByCategory(cursor.getString(0), cursor.getString(1), cursor.getString(2), cursor.getString(3));
  }
  
}
