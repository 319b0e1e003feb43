/*
 * Carries a passenger's title, DOB value, names, number and type for sending, all set at
 * construction. It holds the same data as InfoPassageSendDTO except Civilite. DOB and
 * NumeroPassager are primitives here, so they can never be null.
 */
package fr.valretro.model.dto;

public class PassengersAddContactInfosSendDTO {

    private String Title;
    private String NomPassager;
    private String PrenomPassager;
    private long DOB;
    private String PassengerType;
    private int NumeroPassager;

    /**
     * The order is Title, DOB, NomPassager, NumeroPassager, PassengerType, PrenomPassager. In
     * InfoPassageSendDTO, Civilite sits second and DOB third, so one argument list cannot be
     * reused for both constructors.
     */
    public PassengersAddContactInfosSendDTO(String Title, long DOB, String NomPassager, int NumeroPassager, String PassengerType, String PrenomPassager) {
        this.Title = Title;
        this.DOB = DOB;
        this.NomPassager = NomPassager;
        this.NumeroPassager = NumeroPassager;
        this.PassengerType = PassengerType;
        this.PrenomPassager = PrenomPassager;
    }

    public String getTitle() {
        return Title;
    }

    public void setTitle(String title) {
        Title = title;
    }

    public long getDOB() {
        return DOB;
    }

    public void setDOB(long DOB) {
        this.DOB = DOB;
    }

    public String getNomPassager() {
        return NomPassager;
    }

    public void setNomPassager(String nomPassager) {
        NomPassager = nomPassager;
    }

    public int getNumeroPassager() {
        return NumeroPassager;
    }

    public void setNumeroPassager(int numeroPassager) {
        NumeroPassager = numeroPassager;
    }

    public String getPassengerType() {
        return PassengerType;
    }

    public void setPassengerType(String passengerType) {
        PassengerType = passengerType;
    }

    public String getPrenomPassager() {
        return PrenomPassager;
    }

    public void setPrenomPassager(String prenomPassager) {
        PrenomPassager = prenomPassager;
    }
}
