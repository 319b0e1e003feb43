package fr.valretro.model.dao;

import android.content.Context;

import fr.valretro.model.MySQLiteHelper;
import fr.valretro.model.entity.ServicePdt;

import java.util.List;

/**
 * Static entry points over one shared ServicePdtDAO, so they read and write the services_pdt table.
 */
public class ServicePdtProcessor
{
    private static ServicePdtDAO servicePdtDAO;

    /**
     * The DAO is created once from the first Context passed. Later Contexts are not used, so every
     * call shares that one database.
     */
    private static ServicePdtDAO getDAO(Context context)
    {
        if (servicePdtDAO == null)
        {
            MySQLiteHelper dbHelper = MySQLiteHelper.getInstance(context);
            servicePdtDAO = new ServicePdtDAO(dbHelper.getReadableDatabase());
        }

        return servicePdtDAO;
    }

    /**
     * The id goes to get(Object), which ignores it and returns the first PDT row.
     */
    public static ServicePdt get(Context context, int id)
    {
        return (ServicePdt) getDAO(context).get(id);
    }

    public static boolean insert(Context context, ServicePdt servicePdt)
    {
        return getDAO(context).insert(servicePdt);
    }

    public static boolean delete(Context context, ServicePdt servicePdt)
    {
        return getDAO(context).delete(servicePdt);
    }

    public static List<ServicePdt> getList(Context context, String idBookingParent, boolean isRetour)
    {
        return getDAO(context).getList(idBookingParent, isRetour);
    }
}
