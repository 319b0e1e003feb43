/*
 * Static entry point for version-check records: it builds one CheckAppVersionDAO on first use and
 * forwards lookups, inserts and deletes to it. DTOtoEntity copies the DTO's public fields into a
 * new entity.
 */
package fr.valretro.model.dao;

import android.content.Context;

import fr.valretro.model.MySQLiteHelper;
import fr.valretro.model.dto.CheckAppVersionDTO;
import fr.valretro.model.entity.CheckAppVersion;

public class CheckAppVersionProcessor {

    /**
     * Created once by getDAO and reused by every method; later Contexts are not used to reach the
     * database.
     */
    private static CheckAppVersionDAO checkAppVersionDAO;

    private static CheckAppVersionDAO getDAO(Context context)
    {
        if(checkAppVersionDAO == null)
        {
            MySQLiteHelper dbHelper = MySQLiteHelper.getInstance(context);
            checkAppVersionDAO = new CheckAppVersionDAO(dbHelper.getReadableDatabase());
        }

        return checkAppVersionDAO;
    }

    public static CheckAppVersion get(Context context, String id) {
        return getDAO(context).get(id);
    }

    public static boolean insert(Context context, CheckAppVersion booking)
    {
        return getDAO(context).insert(booking);
    }

    public static boolean delete(Context context, CheckAppVersion booking)
    {
        return getDAO(context).delete(booking);
    }

    public static boolean deleteAll(Context context)
    {
        return getDAO(context).deleteAll();
    }

    /**
     * Returns the first stored record without any version filter, or null when none is stored.
     */
    public static CheckAppVersion get(Context context)
    {
        return getDAO(context).get();
    }

    /**
     * Copies the five DTO fields in constructor order; a null DTO throws NullPointerException.
     */
    public static CheckAppVersion DTOtoEntity(CheckAppVersionDTO checkAppVersionDTO)
    {
        CheckAppVersion checkAppVersion;

        checkAppVersion = new CheckAppVersion(checkAppVersionDTO.CurrentVersion, checkAppVersionDTO.MinimalVersion, checkAppVersionDTO.DenyAccess, checkAppVersionDTO.ShowWarningMessage, checkAppVersionDTO.Message);

        return checkAppVersion;
    }



}
