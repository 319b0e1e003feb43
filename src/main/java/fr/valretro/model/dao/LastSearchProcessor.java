/*
 * Static entry points for recent searches that build one shared LastSearchDAO lazily and delegate
 * to it. insertAndClean avoids duplicate routes and keeps the history bounded. It loads every
 * stored search, removes one whose departure and arrival codes match the new search, or else
 * removes the lowest-id entry when exactly twenty are stored, and then inserts the new search.
 */
package fr.valretro.model.dao;

import android.content.Context;

import fr.valretro.model.MySQLiteHelper;
import fr.valretro.model.entity.LastSearch;

import java.util.List;

public class LastSearchProcessor {


    //--Put this static here to implement a cache management of the dao--//
    private static LastSearchDAO lastSearchDAO     =null;


    /**
     * Created on the first call and reused afterwards; the context given to later calls is not
     * used.
     */
    private static LastSearchDAO getDAO(Context context){
        if (lastSearchDAO == null) {
            MySQLiteHelper dbHelper = MySQLiteHelper.getInstance(context);
            lastSearchDAO = new LastSearchDAO(dbHelper.getReadableDatabase());
        }

        return lastSearchDAO;
    }


    public static LastSearch get(Context context, int idLastsearch){
        return getDAO(context).get(idLastsearch);
    }

    public static List<LastSearch> getAll(Context context, String limit){
        return getDAO(context).getAll(limit);
    }

    public static boolean insert(Context context, LastSearch lastSearch) {
        return getDAO(context).insert(lastSearch);
    }

    public static boolean delete(Context context, LastSearch lastSearch) {
        return getDAO(context).delete(lastSearch);
    }

    public static boolean deleteAll(Context context) {
        return getDAO(context).deleteAll();
    }

    public static boolean insertAndClean(Context context, LastSearch lastSearch) {
        List<LastSearch> listLastSearch = getAll(context, null);
        boolean haveSame = false;
        int positionSame = -1;
        // When several stored searches match, the one kept in positionSame is the last in the
        // list, which is the one with the lowest id.
        for(int i=0; i<listLastSearch.size(); i++){
            LastSearch lastSearchBDD = listLastSearch.get(i);
            if(lastSearchBDD.getCodeStationDeparture().equals(lastSearch.getCodeStationDeparture()) &&
                    lastSearchBDD.getCodeStationArrival().equals(lastSearch.getCodeStationArrival())){
                haveSame = true;
                positionSame = i;
            }
        }
        if(haveSame){
            delete(context, listLastSearch.get(positionSame));
        }
        else if(listLastSearch.size() == 20){
            delete(context, listLastSearch.get(listLastSearch.size() - 1));
        }
        return getDAO(context).insert(lastSearch);
    }

}
