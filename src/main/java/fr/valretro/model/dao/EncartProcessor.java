/*
 * Static entry points that fetch, insert and delete encart records by delegating to a single
 * EncartDAO, which is kept in a static field and built on the first call from the shared
 * MySQLiteHelper database.
 */
package fr.valretro.model.dao;

import android.content.Context;

import fr.valretro.model.MySQLiteHelper;
import fr.valretro.model.dto.EncartDTO;

public class EncartProcessor {


    //--Put this static here to implement a cache management of the dao--//
    private static EncartDAO encartDAO=null;


    /**
     * Later calls reuse the cached DAO and ignore the context they pass.
     */
    private static EncartDAO getDAO(Context context){
        if (encartDAO == null) {
            MySQLiteHelper dbHelper = MySQLiteHelper.getInstance(context);
            encartDAO = new EncartDAO(dbHelper.getReadableDatabase());
        }
        return encartDAO;
    }


    public static EncartDTO get(Context context, int id){
        return getDAO(context).get(id);
    }

    public static boolean insert(Context context, EncartDTO encartDTO) {
        return getDAO(context).insert(encartDTO);
    }

    public static boolean delete(Context context, int id) {
        return getDAO(context).delete(id);
    }


}
