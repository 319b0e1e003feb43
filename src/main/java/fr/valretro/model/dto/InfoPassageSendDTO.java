/*
 * Carries one passenger's identity for sending: title, a numeric Civilite, a DOB value, last and
 * first names, passenger number and passenger type. All fields are wrappers and are filled at
 * construction. Because there is no no-argument constructor, a mapper that requires one cannot
 * instantiate it. Instances are gathered in the InfoPassages list of PersonaliseBookingSendDTO.
 */
package fr.valretro.model.dto;

import java.io.Serializable;

public class InfoPassageSendDTO implements Serializable {

    private String Title;
    /**
     * An Integer here, whereas GetVoyageurDTO stores Civilite as a String, so a value copied
     * between them needs conversion.
     */
    private Integer Civilite;
    private Long DOB;
    private String NomPassager;
    private Integer NumeroPassager;
    private String PassengerType;
    private String PrenomPassager;

    /**
     * Arguments go in the order Title, Civilite, DOB, NomPassager, NumeroPassager, PassengerType,
     * PrenomPassager. NomPassager and PrenomPassager are both Strings, so swapping them still
     * compiles and silently inverts the names.
     */
    public InfoPassageSendDTO(String Title, Integer Civilite, Long DOB, String NomPassager, Integer NumeroPassager, String PassengerType, String PrenomPassager) {
        this.Title = Title;
        this.Civilite = Civilite;
        this.DOB = DOB;
        this.NomPassager = NomPassager;
        this.NumeroPassager = NumeroPassager;
        this.PassengerType = PassengerType;
        this.PrenomPassager = PrenomPassager;
    }

    public String getTitle() {
        return Title;
    }

    public void setTitle(String Title) {
        this.Title = Title;
    }

    public Integer getCivilite() {
        return Civilite;
    }

    public void setCivilite(Integer Civilite) {
        this.Civilite = Civilite;
    }

    public Long getDOB() {
        return DOB;
    }

    public void setDOB(Long DOB) {
        this.DOB = DOB;
    }

    public String getNomPassager() {
        return NomPassager;
    }

    public void setNomPassager(String NomPassager) {
        this.NomPassager = NomPassager;
    }

    public Integer getNumeroPassager() {
        return NumeroPassager;
    }

    public void setNumeroPassager(Integer NumeroPassager) {
        this.NumeroPassager = NumeroPassager;
    }

    public String getPassengerType() {
        return PassengerType;
    }

    public void setPassengerType(String PassengerType) {
        this.PassengerType = PassengerType;
    }

    public String getPrenomPassager() {
        return PrenomPassager;
    }

    public void setPrenomPassager(String PrenomPassager) {
        this.PrenomPassager = PrenomPassager;
    }

}
