/*
 * Stores EncartDTO records in the encart table, keyed by an integer id, and maps fourteen columns
 * between the DTO and ContentValues. get builds an equality condition on the id and maps the first
 * row found. insert writes a new row without looking for an existing one. delete removes the rows
 * whose id equals the value passed. cursorToObject finds each column by name through
 * getColumnIndex, so it does not depend on the order of allColumns.
 */
package fr.valretro.model.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import fr.valretro.model.dao.generic.DAO;
import fr.valretro.model.dto.EncartDTO;

public class EncartDAO extends DAO{

    public static final String TABLE_NAME                       = "encart";
    public static final String COLUMN_ID                        = "id";
    public static final String COLUMN_STARTDATE                 = "start_date";
    public static final String COLUMN_ENDDATE                   = "end_date";
    public static final String COLUMN_CONTEXT_TYPE              = "context_type";
    public static final String COLUMN_THINKBLOCCOMPLEXITYTYPE   = "think_bloc_complexity_type";
    public static final String COLUMN_THINKBLOCTYPE             = "think_bloc_type";
    public static final String COLUMN_BUTTON_TITLE              = "button_title";
    public static final String COLUMN_URL                       = "url";
    public static final String COLUMN_DESCRIPTION               = "description";
    public static final String COLUMN_LEGEND_TITLE              = "legend_title";
    public static final String COLUMN_LEGEND_SUBTITLE           = "legend_subtitle";
    public static final String COLUMN_TITLE                     = "title";
    public static final String COLUMN_IMAGE                     = "image";
    public static final String COLUMN_BLOC_TITLE                = "bloc_title";

    /**
     * The bloc title comes before the image here, while the constructor in cursorToObject takes
     * them the other way round; this works because cursorToObject reads by column name, not by
     * position.
     */
    private String[] allColumns = { COLUMN_ID, COLUMN_STARTDATE, COLUMN_ENDDATE, COLUMN_CONTEXT_TYPE, COLUMN_THINKBLOCCOMPLEXITYTYPE,
                                    COLUMN_THINKBLOCTYPE, COLUMN_BUTTON_TITLE, COLUMN_URL, COLUMN_DESCRIPTION, COLUMN_LEGEND_TITLE,
                                    COLUMN_LEGEND_SUBTITLE, COLUMN_TITLE, COLUMN_IMAGE, COLUMN_BLOC_TITLE };

    public EncartDAO(SQLiteDatabase database) {
        super(database);
    }



    //--------------------------------------
    //-- Controller communication methods --
    //--------------------------------------

    @Override
    public EncartDTO get(Object object) {
        // The key must be an Integer; it is unboxed and concatenated into the selection, so id 42
        // gives the condition id = 42.
        int id = (Integer)object;
        EncartDTO encart = null;
        Cursor cursor = database.query(TABLE_NAME, allColumns, COLUMN_ID + " = " + id, null, null, null, null);


        // moveToFirst returns false on an empty result, which leaves encart null to signal that
        // nothing was found.
        if (cursor.moveToFirst()) {
            encart = cursorToObject(cursor);
        }

        // make sure to close the cursor
        cursor.close();
        return encart;
    }

    @Override
    public boolean update(Object object) {
        return false;
    }

    @Override
    public boolean insert(Object object) {
        EncartDTO encartToInsert = (EncartDTO)object;
        ContentValues newValue = objectToContentValues(encartToInsert);

        // SQLiteDatabase.insert returns the new row id, or -1 on error, so only a positive result
        // counts as success.
        long result = database.insert(TABLE_NAME, null, newValue);
        return result > 0;
    }

    @Override
    protected ContentValues objectToContentValues(Object object) {
        EncartDTO encart  = (EncartDTO)object;

        ContentValues values = new ContentValues();

        values.put(COLUMN_ID, encart.getId());
        values.put(COLUMN_STARTDATE, encart.getStartDate());
        values.put(COLUMN_ENDDATE, encart.getEndDate());
        values.put(COLUMN_CONTEXT_TYPE, encart.getApplicationContextType());
        values.put(COLUMN_THINKBLOCCOMPLEXITYTYPE, encart.getThinkBlocComplexityType());
        values.put(COLUMN_THINKBLOCTYPE, encart.getThinkBlocType());
        values.put(COLUMN_BUTTON_TITLE, encart.getButtonTitle());
        values.put(COLUMN_URL, encart.getUrl());
        values.put(COLUMN_DESCRIPTION, encart.getDescription());
        values.put(COLUMN_LEGEND_TITLE, encart.getLegendTitle());
        values.put(COLUMN_LEGEND_SUBTITLE, encart.getLegendSubtitle());
        values.put(COLUMN_TITLE, encart.getTitle());
        values.put(COLUMN_BLOC_TITLE, encart.getBlockTitle());
        // The image URL is written only when the DTO holds an image object; otherwise the image
        // column is left out of the values entirely.
        if(encart.getImage()!=null){
            values.put(COLUMN_IMAGE, encart.getImage().getImageURL());
        }

        return values;
    }

    @Override
    public boolean delete(Object object) {
        // The argument's string form is appended to the condition, so the Integer 7 produces id =
        // 7; the result is true when at least one row was removed.
        return database.delete(TABLE_NAME, COLUMN_ID + " = " + object, null) > 0;
    }

    @Override
    protected EncartDTO cursorToObject(Cursor cursor) {
        // Each field is located by column name, so the cursor must come from a query whose
        // projection includes every column used here, as allColumns does; the image position
        // receives the stored URL string.
        EncartDTO booking = new EncartDTO(
                                cursor.getInt(cursor.getColumnIndex(COLUMN_ID)),
                                cursor.getInt(cursor.getColumnIndex(COLUMN_STARTDATE)),
                                cursor.getInt(cursor.getColumnIndex(COLUMN_ENDDATE)),
                                cursor.getString(cursor.getColumnIndex(COLUMN_CONTEXT_TYPE)),
                                cursor.getInt(cursor.getColumnIndex(COLUMN_THINKBLOCCOMPLEXITYTYPE)),
                                cursor.getInt(cursor.getColumnIndex(COLUMN_THINKBLOCTYPE)),
                                cursor.getString(cursor.getColumnIndex(COLUMN_BUTTON_TITLE)),
                                cursor.getString(cursor.getColumnIndex(COLUMN_URL)),
                                cursor.getString(cursor.getColumnIndex(COLUMN_DESCRIPTION)),
                                cursor.getString(cursor.getColumnIndex(COLUMN_LEGEND_TITLE)),
                                cursor.getString(cursor.getColumnIndex(COLUMN_LEGEND_SUBTITLE)),
                                cursor.getString(cursor.getColumnIndex(COLUMN_TITLE)),
                                cursor.getString(cursor.getColumnIndex(COLUMN_BLOC_TITLE)),
                                cursor.getString(cursor.getColumnIndex(COLUMN_IMAGE))
        );

        return booking;
    }

}
