/*
 * Wraps a payload of type T together with an error code, an error title and an error message.
 */
package fr.valretro.model.dto;

import fr.valretro.utility.ConfigurationTools;

public class PasserelleReply<T> {

    private int CodeErreur;
    private String TitreErreur;
    private String MessageErreur;
    private T Data;

    public int getCodeErreur() {
        return CodeErreur;
    }

    public void setCodeErreur(int codeErreur) {
        this.CodeErreur = codeErreur;
    }

    /**
     * Returns TitreErreur unless it is null or empty, in which case it returns the default title
     * from ConfigurationTools. A title made of a single space is not empty, so it is returned as
     * is. This getter's name differs from the field and its setter.
     */
    public String getTitre() {
        return TitreErreur != null && !TitreErreur.isEmpty() ? TitreErreur : ConfigurationTools.getInstance().getDefaultTitleError();
    }

    public void setTitreErreur(String titreErreur) {
        this.TitreErreur = titreErreur;
    }

    public String getMessageErreur() {
        return MessageErreur;
    }

    public void setMessageErreur(String messageErreur) {
        this.MessageErreur = messageErreur;
    }

    public T getData() {
        return Data;
    }

    public void setData(T data) {
        Data = data;
    }
}
