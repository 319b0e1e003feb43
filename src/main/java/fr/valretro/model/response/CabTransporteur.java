/*
 * Serializable carrier details: name, phone and last-minute settings (flag, order and cancellation
 * delays, penalty, surcharge); only name and phone are exposed.
 */
package fr.valretro.model.response;

import java.io.Serializable;

public class CabTransporteur implements Serializable {
    private String nomTransporteur;
    private String phoneTransporteur;
    private boolean derniereMinute;
    private int delaiCommandeDM;
    private int delaiAnnulationDM;
    private int penaliteAnnulationDM;
    private String surtaxeDM;

    public String getNomTransporteur() {
        return nomTransporteur;
    }

    public String getPhoneTransporteur() {
        return phoneTransporteur;
    }
}
