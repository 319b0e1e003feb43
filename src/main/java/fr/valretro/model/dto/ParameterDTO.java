package fr.valretro.model.dto;

/**
 * Setting received with the app version check.
 */
public class ParameterDTO {

    private String Name;
    private String Type;
    private String Value;

    public String getName() {
        return Name;
    }

    public String getType() {
        return Type;
    }

    public String getValue() {
        return Value;
    }
}
