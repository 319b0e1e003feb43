/*
 * Abstract base for SQLite data access objects. Each subclass gets the shared database handle
 * through the constructor and implements untyped insert, get, update and delete, converting
 * objects to ContentValues and Cursor rows back to objects.
 */
package fr.valretro.model.dao.generic;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public abstract class DAO {
    protected SQLiteDatabase database;

    public DAO(final SQLiteDatabase database) {
        this.database = database;
    }

    public abstract boolean insert(Object obj);

	public abstract Object get(Object obj);

	public abstract boolean update(Object obj);

    public abstract boolean delete(Object obj);

    protected abstract ContentValues objectToContentValues(Object obj);

    protected abstract Object cursorToObject(final Cursor cursor);
}
