/*
 * Static calls forward to one ServiceDAO, built lazily from the MySQLiteHelper instance and kept
 * in a static field, so every caller shares it.
 */
package fr.valretro.model.dao;

import android.content.Context;

import fr.valretro.model.MySQLiteHelper;
import fr.valretro.model.entity.Service;

import java.util.List;

public class ServicesProcessor
{
    private static ServiceDAO serviceDAO;

    private static ServiceDAO getDAO(Context context)
    {
        // Only the first call's context builds the DAO; contexts passed in later calls are not
        // used.
        if (serviceDAO == null)
        {
            MySQLiteHelper dbHelper = MySQLiteHelper.getInstance(context);
            serviceDAO = new ServiceDAO(dbHelper.getReadableDatabase());
        }

        return serviceDAO;
    }

    public static Service get(Context context, int id)
    {
        // The id is boxed and passed to get(Object), which ignores it and returns the first
        // service row, or null if the table is empty.
        return getDAO(context).get(id);
    }

    public static List<Service> getAll(Context context)
    {
        return getDAO(context).getAll();
    }

    public static boolean insert(Context context, Service Service)
    {
        return getDAO(context).insert(Service);
    }

    public static boolean delete(Context context, Service Service)
    {
        return getDAO(context).delete(Service);
    }

    public static List<Service> getList(Context context, String idBookingParent, boolean isRetour)
    {
        return getDAO(context).getList(idBookingParent, isRetour);
    }
}
