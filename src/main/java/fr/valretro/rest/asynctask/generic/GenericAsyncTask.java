/*
 * Base class for the app's request tasks. A subclass registers its web service with
 * setGenericWebService, and callers later ask getError. getError reads that service's error or, if
 * no service was registered, the shared default from ConfigurationTools.
 */
package fr.valretro.rest.asynctask.generic;

import android.os.AsyncTask;

import fr.valretro.model.entity.ErrorEntity;
import fr.valretro.rest.downloader.generic.GenericWebService;
import fr.valretro.utility.ConfigurationTools;

abstract public class GenericAsyncTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {

    protected GenericWebService webService;

    protected void setGenericWebService(GenericWebService webService){
        this.webService = webService;
    }

    /**
     * Permet de récupérer l'erreur
     */
    public ErrorEntity getError(){
        if(webService != null){
            return webService.getError();
        }
        return ConfigurationTools.getInstance().getDefaultError();
    }

}
