package fr.valretro.model.dto;

/**
 * Best price of a day. Date is the day in seconds (00:00 UTC).
 */
public class PriceDTO {

    private Long Date;
    private Double Price;

    public Long getDate() {
        return Date;
    }

    public Double getPrice() {
        return Price;
    }
}
