/*
 * Stores messages to display for a booking in the MessageToDisplay table. A row is identified by
 * booking id, dv level, type and message text together, the composite condition built by
 * getKeyCondition. Bulk reads and deletes work on a booking and level pair, or on a booking alone
 * in deleteAll. insert relies on get handing back the very object it received when no row matches,
 * and uses that identity to choose between insert and update. Enum levels and types are stored as
 * their integer values and mapped back with getByValue.
 */
package fr.valretro.model.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import fr.valretro.enumeration.EnumDvLevelType;
import fr.valretro.enumeration.EnumMessageToDisplayType;
import fr.valretro.model.dao.generic.DAO;
import fr.valretro.model.entity.MessageToDisplay;

import java.util.LinkedList;
import java.util.List;

public class MessageToDisplayDAO extends DAO{

    public static final String TABLE_NAME           = "MessageToDisplay";
    public static final String COLUMN_BOOKING_ID    = "bookingId";
    public static final String COLUMN_DV_LEVEL      = "dvLevel";
    public static final String COLUMN_TYPE          = "type";
    public static final String COLUMN_TITRE         = "titre";
    public static final String COLUMN_MESSAGE       = "message";
    public static final String COLUMN_BLOQUANT      = "bloquant";

    private String[] allColumns = { COLUMN_BOOKING_ID, COLUMN_DV_LEVEL, COLUMN_TYPE, COLUMN_TITRE, COLUMN_MESSAGE, COLUMN_BLOQUANT };

    public MessageToDisplayDAO(SQLiteDatabase database) {
        super(database);
    }



    //--------------------------------------
    //-- Controller communication methods --
    //--------------------------------------

    /**
     * Get the keys condition associated for Message To Display table
     * @param mtd - The MessageToDisplay bean to process
     * @return The keys conditions joined by AND operator
     */
    public String getKeyCondition(MessageToDisplay mtd) {
        // A null bean gives an empty string instead of throwing.
        if (mtd==null)
            return "";
        StringBuilder sb = new StringBuilder();
        // The text parts are quoted with sqlEscapeString and the enum parts are inlined as
        // integers; for booking ABC, level value 2, type value 1 and message Hi, the result is
        // bookingId = 'ABC' AND dvLevel = 2 AND type = 1 AND message = 'Hi'.
        sb.append(COLUMN_BOOKING_ID + " = " + DatabaseUtils.sqlEscapeString(String.valueOf(mtd.getBookingId())));
        sb.append(" AND " + COLUMN_DV_LEVEL + " = " + mtd.getDvLevel().getValue());
        sb.append(" AND " + COLUMN_TYPE     + " = " + mtd.getType().getValue());
        sb.append(" AND " + COLUMN_MESSAGE  + " = " + DatabaseUtils.sqlEscapeString(mtd.getMessage()));
        return sb.toString();
    }

    public List<MessageToDisplay> get(String bookingId, EnumDvLevelType lvl) {
        List<MessageToDisplay> mtds = new LinkedList<>();
        // The booking id is bound as an argument and the level value is inlined as an integer;
        // every matching row is returned, and an empty list means there are none.
        Cursor cursor = database.query(TABLE_NAME, allColumns, COLUMN_BOOKING_ID + " = ? AND " + COLUMN_DV_LEVEL + " = " + lvl.getValue(), new String[]{ String.valueOf(bookingId) }, null, null, null);

        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            MessageToDisplay mtd = cursorToObject(cursor);
            mtds.add(mtd);
            cursor.moveToNext();
        }
        // make sure to close the cursor
        cursor.close();
        return mtds;
    }

    @Override
    public MessageToDisplay get(Object object) {
        MessageToDisplay mtd = (MessageToDisplay)object;
        // The bean's own fields form the condition. On a miss, mtd still refers to the argument,
        // so the caller gets back the same instance rather than null.
        Cursor cursor = database.query(TABLE_NAME, allColumns, getKeyCondition(mtd), null, null, null, null);
        cursor.moveToFirst();
        if (!cursor.isAfterLast()) {
            mtd = cursorToObject(cursor);
            cursor.moveToNext();
        }
        // make sure to close the cursor
        cursor.close();
        return mtd;
    }

    @Override
    public boolean update(Object object) {
        MessageToDisplay mtdToUpdate= (MessageToDisplay)object;
        ContentValues newValue = objectToContentValues(mtdToUpdate);

        int nbAffectedRow = database.update(TABLE_NAME, newValue, getKeyCondition(mtdToUpdate), null);
        return nbAffectedRow>0;
    }

    @Override
    public boolean insert(Object object) {
        MessageToDisplay mtdToInsert= (MessageToDisplay)object;
        MessageToDisplay mtd= this.get(mtdToInsert);
        // This is a reference comparison, not equality: the same instance comes back only when get
        // found no stored row, so that case inserts, while a found row leads to update.
        if (mtd == mtdToInsert)  {
            ContentValues newValue = objectToContentValues(mtdToInsert);
            long result = database.insert(TABLE_NAME, getKeyCondition(mtdToInsert), newValue);
            return result>0;
        } else {
            return this.update(mtdToInsert);
        }
    }

    @Override
    public boolean delete(Object object) {
        MessageToDisplay mtdToDelete= (MessageToDisplay)object;
        MessageToDisplay mtd=this.get(mtdToDelete);
        if (mtd != null)  {
            // Removes the rows matching the full composite key and reports true when at least one
            // was removed.
            int result = database.delete(TABLE_NAME, getKeyCondition(mtdToDelete), null);
            return result>0;
        }
        else {
            return false;
        }
    }

    public boolean delete(String bookingId, EnumDvLevelType lvl) {
        List<MessageToDisplay> mtds = this.get(bookingId, lvl);
        // Reads the matching rows first and returns false without deleting when there are none.
        if (mtds == null || mtds.size()<=0)
            return false;
        int result = database.delete(TABLE_NAME, COLUMN_BOOKING_ID + " = ? AND " + COLUMN_DV_LEVEL + " = " + lvl.getValue(), new String[]{ String.valueOf(bookingId) });
        return result>0;
    }

    public boolean deleteAll(String bookingId) {
        // Removes this booking's rows at every level and type; true when anything was removed.
        int result = database.delete(TABLE_NAME, COLUMN_BOOKING_ID + " = ?", new String[]{ String.valueOf(bookingId) });
        return result>0;
    }

    @Override
    protected ContentValues objectToContentValues(Object object) {
        ContentValues values = new ContentValues();
        MessageToDisplay mtd = (MessageToDisplay)object;

        values.put(COLUMN_BOOKING_ID, mtd.getBookingId());
        values.put(COLUMN_DV_LEVEL, mtd.getDvLevel().getValue());
        values.put(COLUMN_TYPE, mtd.getType().getValue());
        values.put(COLUMN_TITRE, mtd.getTitre());
        values.put(COLUMN_MESSAGE, mtd.getMessage());
        // The blocking flag is read back in cursorToObject as an integer, where any value above
        // zero means true.
        values.put(COLUMN_BLOQUANT, mtd.isBloquant());

        return values;
    }

    @Override
    protected MessageToDisplay cursorToObject(Cursor cursor) {
        return new MessageToDisplay(cursor.getString(0),
                EnumDvLevelType.getByValue(cursor.getInt(1)),
                EnumMessageToDisplayType.getByValue(cursor.getInt(2)),
                cursor.getString(3),
                cursor.getString(4),
                cursor.getInt(5)>0
        );
    }

}
