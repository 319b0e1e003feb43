/*
 * Read-only record of one payment from a reply. Every field is a wrapper type, so any value absent
 * from the reply stays null and any getter here can return null; unbox with care.
 */
package fr.valretro.model.dto;

/**
 * Payment made on a booking. Date is in seconds.
 */
public class PaymentGenerateCreditShellDTO {

    private Double Amount;
    private Integer Type;
    private String Code;
    private Long Date;
    private String Libelle;

    public Double getAmount() {
        return Amount;
    }

    public Integer getType() {
        return Type;
    }

    public String getCode() {
        return Code;
    }

    public Long getDate() {
        return Date;
    }

    public String getLibelle() {
        return Libelle;
    }
}
