/*
 * Stores named parameters, each a name, type and value string, in the parameter table keyed by
 * name. get looks up one parameter through a bound name argument, and getAll returns every row.
 * insert checks get first and updates when the name is already stored, so it never adds a second
 * row for a name. delete checks for the row before removing it, and deleteAll empties the table.
 */
package fr.valretro.model.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import fr.valretro.model.dao.generic.DAO;
import fr.valretro.model.entity.Parameter;

import java.util.ArrayList;
import java.util.List;

public class ParameterDAO extends DAO {


    public static final String TABLE_NAME = "parameter";
    public static final String COLUMN_NAME = "name";
    public static final String COLUMN_TYPE = "type";
    public static final String COLUMN_VALUE = "value";

    private String[] allColumns = { COLUMN_NAME, COLUMN_TYPE, COLUMN_VALUE };

    public ParameterDAO(SQLiteDatabase database) {
        super(database);
    }



    //--------------------------------------
    //-- Controller communication methods --
    //--------------------------------------

    @Override
    public Parameter get(Object object) {
        String name = (String)object;
        Parameter parameter = null;
        // The name is bound as an argument; only the first matching row is mapped, and null means
        // no parameter has that name.
        Cursor cursor = database.query(TABLE_NAME, allColumns, COLUMN_NAME + " = ?", new String[]{ String.valueOf(name) }, null, null, null);

        cursor.moveToFirst();
        if (!cursor.isAfterLast()) {
            parameter = cursorToObject(cursor);
            cursor.moveToNext();
        }
        // make sure to close the cursor
        cursor.close();
        return parameter;
    }

    public List<Parameter> getAll() {
        List<Parameter> listParameter = new ArrayList<>();
        // There is no selection or ordering, so the list holds every row in the order the query
        // returns them.
        Cursor cursor = database.query(TABLE_NAME, allColumns, null, null, null, null, null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            Parameter parameter = cursorToObject(cursor);
            listParameter.add(parameter);
            cursor.moveToNext();
        }
        // make sure to close the cursor
        cursor.close();
        return listParameter;
    }

    @Override
    public boolean update(Object object) {
        Parameter parameterToUpdate = (Parameter)object;
        ContentValues newValue      = objectToContentValues(parameterToUpdate);

        int nbAffectedRow = database.update(TABLE_NAME, newValue, COLUMN_NAME + " = ?", new String[]{ String.valueOf(parameterToUpdate.getName()) });
        return nbAffectedRow>0;
    }

    @Override
    public boolean insert(Object object) {
        Parameter parameterToInsert = (Parameter)object;
        // The lookup by name makes a repeated insert update the stored parameter.
        Parameter parameter = this.get(parameterToInsert.getName());
        if (parameter == null)  {
            ContentValues newValue  = objectToContentValues(parameterToInsert);

            long result = database.insert(TABLE_NAME, COLUMN_NAME + " = '" + parameterToInsert.getName() + "'", newValue);
            return result>0;
        } else {
            return this.update(parameterToInsert);
        }
    }

    @Override
    protected ContentValues objectToContentValues(Object object) {
        Parameter parameter = (Parameter) object;

        ContentValues values = new ContentValues();
        values.put(COLUMN_NAME, parameter.getName());
        values.put(COLUMN_TYPE, parameter.getType());
        // A null value is stored as an empty string, so after a round trip getValue returns ""
        // rather than null.
        values.put(COLUMN_VALUE, parameter.getValue()!=null ? parameter.getValue() : "");

        return values;
    }

    @Override
    public boolean delete(Object object) {
        Parameter parameterToDelete = (Parameter)object;
        Parameter parameter = this.get(parameterToDelete.getName());
        if (parameter != null)  {
            int result = database.delete(TABLE_NAME, COLUMN_NAME + " = ?", new String[]{ String.valueOf(parameterToDelete.getName()) });
            return result>0;
        }
        else {
            return false;
        }
    }

    public boolean deleteAll() {
        return database.delete(TABLE_NAME, null, null) > 0;
    }

    @Override
    protected Parameter cursorToObject(Cursor cursor) {
        // Positions 0, 1 and 2 follow allColumns: name, type and value.
        Parameter parameter = new Parameter(
                cursor.getString(0),
                cursor.getString(1),
                cursor.getString(2)
        );
        return parameter;
    }
}
