package fr.valretro.model.entity;

/**
 * A setting received with the app version check, stored by ParameterDAO (name, type, value).
 */
public class Parameter {

    private String name;
    private String type;
    private String value;

    public Parameter(String name, String type, String value) {
        this.name = name;
        this.type = type;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getType() {
        return type;
    }

    public String getValue() {
        return value;
    }
}
