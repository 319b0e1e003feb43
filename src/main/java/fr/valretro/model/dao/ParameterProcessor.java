/*
 * Static entry points for parameters over one lazily created ParameterDAO, plus conversion of
 * ParameterDTO lists into Parameter entities. get lowercases the name it looks up, and insertAll
 * lowercases names before storing, so the two agree on letter case.
 */
package fr.valretro.model.dao;

import android.content.Context;

import fr.valretro.model.MySQLiteHelper;
import fr.valretro.model.dto.ParameterDTO;
import fr.valretro.model.entity.Parameter;

import java.util.ArrayList;
import java.util.List;

public class ParameterProcessor {

    //--Put this static here to implement a cache management of the dao--//
    private static ParameterDAO parameterDAO =null;


    /**
     * Built once from the shared helper and reused; later contexts are ignored.
     */
    private static ParameterDAO getDAO(Context context){
        if (parameterDAO == null) {
            MySQLiteHelper dbHelper = MySQLiteHelper.getInstance(context);
            parameterDAO = new ParameterDAO(dbHelper.getReadableDatabase());
        }

        return parameterDAO;
    }


    public static Parameter get(Context context, String name){
        // A null name throws here, before the DAO is reached.
        return getDAO(context).get(name.toLowerCase());
    }

    public static List<Parameter> getAll(Context context){
        return getDAO(context).getAll();
    }


    public static boolean insert(Context context, Parameter parameter) {
        return getDAO(context).insert(parameter);
    }

    public static boolean delete(Context context, Parameter parameter) {
        return getDAO(context).delete(parameter);
    }

    public static boolean deleteAll(Context context) {
        return getDAO(context).deleteAll();
    }

    public static boolean insertAll(Context context, List<Parameter> listParameter) {
        boolean result = true;
        for(Parameter parameter : listParameter){
            // Every name is lowercased, but after the first failed insert the rest are skipped and
            // false is returned; with three parameters and the second failing, the third is
            // renamed but never stored.
            parameter.setName(parameter.getName().toLowerCase());
            if(result)
                result = getDAO(context).insert(parameter);
        }
        return result;
    }


    public static List<Parameter> listDTOtoEntity(List<ParameterDTO> listParameterDTO){
        List<Parameter> listParameter = new ArrayList<>();
        for(ParameterDTO parameterDTO : listParameterDTO){
            listParameter.add(DTOtoEntity(parameterDTO));
        }
        return listParameter;
    }

    public static Parameter DTOtoEntity(ParameterDTO parameterDTO){
        // Copies name, type and value into a new entity, in the constructor order used by
        // ParameterDAO.
        return new Parameter(parameterDTO.getName(), parameterDTO.getType(), parameterDTO.getValue());
    }


}
