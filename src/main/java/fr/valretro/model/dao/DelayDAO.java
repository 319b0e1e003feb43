/*
 * Stores Delay records in the Delay table, keyed by booking identifier, with each row holding one
 * retard value. get maps the first matching row through cursorToObject. insert calls get first and
 * falls back to update when a row for that booking already exists, so repeated inserts rewrite the
 * same row. delete also checks with get before removing anything. objectToContentValues and
 * cursorToObject must stay aligned with the column order of allColumns.
 */
package fr.valretro.model.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import fr.valretro.model.dao.generic.DAO;
import fr.valretro.model.entity.Delay;

public class DelayDAO extends DAO {

    public static final String TABLE_NAME       = "Delay";
    public static final String COLUMN_ID_BOOKING= "id_booking";
    public static final String COLUMN_RETARD    = "retard";

    /**
     * Projection used by every query here; cursorToObject reads by position, so index 0 must stay
     * the booking id and index 1 the retard value.
     */
    private String[] allColumns = { COLUMN_ID_BOOKING, COLUMN_RETARD };

    public DelayDAO(SQLiteDatabase database) {
        super(database);
    }



    //--------------------------------------
    //-- Controller communication methods --
    //--------------------------------------

    @Override
    public Delay get(Object object) {
        // The key arrives as an Object and is cast to String, so passing any other type throws a
        // ClassCastException.
        String idBooking = (String)object;
        Delay delay = null;
        Cursor cursor = database.query(TABLE_NAME, allColumns, COLUMN_ID_BOOKING + " = ?", new String[]{ String.valueOf(idBooking) }, null, null, null);

        // Only the first matching row is mapped; when nothing matches the cursor is already past
        // the end and null is returned.
        cursor.moveToFirst();
        if (!cursor.isAfterLast()) {
            delay = cursorToObject(cursor);
            cursor.moveToNext();
        }
        // make sure to close the cursor
        cursor.close();
        return delay;
    }

    @Override
    public boolean update(Object object) {
        Delay delayToUpdate   = (Delay)object;
        ContentValues newValue      = objectToContentValues(delayToUpdate);

        // The booking id is bound as an argument; the result is true when at least one row changed
        // and false when no row has that booking id.
        int nbAffectedRow = database.update(TABLE_NAME, newValue, COLUMN_ID_BOOKING + " = ?", new String[]{ String.valueOf(delayToUpdate.getIdBooking()) });
        return nbAffectedRow>0;
    }

    @Override
    public boolean insert(Object object) {
        Delay delayToInsert = (Delay)object;
        // This existence check makes a second insert for the same booking update the stored row
        // instead of adding another.
        Delay delay = this.get(delayToInsert.getIdBooking());
        if (delay == null)  {
            ContentValues newValue  = objectToContentValues(delayToInsert);

            long result = database.insert(TABLE_NAME, COLUMN_ID_BOOKING + " = '" + delayToInsert.getIdBooking() + "'", newValue);
            return result>0;
        } else {
            return this.update(delayToInsert);
        }
    }

    @Override
    protected ContentValues objectToContentValues(Object object) {
        Delay delay = (Delay) object;

        ContentValues values = new ContentValues();
        values.put(COLUMN_ID_BOOKING, delay.getIdBooking());
        values.put(COLUMN_RETARD, delay.getRetard());

        return values;
    }

    @Override
    public boolean delete(Object object) {
        Delay delayToDelete = (Delay)object;
        Delay delay = this.get(delayToDelete.getIdBooking());
        if (delay != null)  {
            int result = database.delete(TABLE_NAME, COLUMN_ID_BOOKING + " = ?", new String[]{ String.valueOf(delayToDelete.getIdBooking()) });
            return result>0;
        }
        else {
            return false;
        }
    }

    @Override
    protected Delay cursorToObject(Cursor cursor) {
        Delay delay = new Delay(
                cursor.getString(0),
                cursor.getLong(1)
        );
        return delay;
    }

}
