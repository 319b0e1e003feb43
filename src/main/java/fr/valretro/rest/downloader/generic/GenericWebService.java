/*
 * Base for web service classes: holds the Android context and an optional error, reporting a
 * configured default error until setError records a specific one.
 */
package fr.valretro.rest.downloader.generic;

import android.content.Context;

import fr.valretro.model.entity.ErrorEntity;
import fr.valretro.utility.ConfigurationTools;

/**
 * Classe permettant de factoriser le traitement pour les webservices
 * 
 */
public abstract class GenericWebService {

	/**
	 * Contexte
	 */
	protected Context context;

	/**
	 * Erreur du service
	 */
	protected ErrorEntity error;

	public GenericWebService(Context context) {
		this.context = context;
	}


	public ErrorEntity getError() {

		if (error == null) {
			// While no error has been set, callers get the configured default instead of null.
			return ConfigurationTools.getInstance().getDefaultError();
		} else {
			return error;
		}

	}


	public void setError(String title, String message) {
		error = new ErrorEntity(title, message);
	}


}
