package fr.valretro.rest.network;

/**
 * Interface générique vers le listener d'une requête HTTP sous forme de callback
 * @param <T> Type de l'objet retourné
 */
public interface ResponseListener<T> {
    /**
     * Called for both success and error results; check the status code or error message to tell
     * which.
     */
    void onResponse(NetworkResult<T> result);
}
