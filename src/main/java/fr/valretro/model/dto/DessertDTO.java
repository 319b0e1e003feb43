/*
 * Pairs a dessert code with a Via string; the only constructor sets both, and setters can replace
 * them.
 */
package fr.valretro.model.dto;

public class DessertDTO {
    private String DessertCode;
    private String Via;

    public DessertDTO(String dessertCode, String via) {
        DessertCode = dessertCode;
        Via = via;
    }

    public String getDessertCode() {
        return DessertCode;
    }

    public void setDessertCode(String dessertCode) {
        DessertCode = dessertCode;
    }

    public String getVia() {
        return Via;
    }

    public void setVia(String via) {
        Via = via;
    }
}
