/*
 * Represents a country as a code and a name, with value-based equality, so two instances with the
 * same code and name match as set members and map keys.
 */
package fr.valretro.model.dto;

import java.io.Serializable;

public class GetCountriesDTO implements Serializable {

    private String Code;
    private String Name;

    public String getCode() {
        return Code;
    }

    public void setCode(String code) {
        Code = code;
    }

    public String getName() {
        return Name;
    }

    public void setName(String name) {
        Name = name;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        GetCountriesDTO that = (GetCountriesDTO) o;

        // Null-safe comparison: two null codes count as equal, while a null code and a non-null
        // code do not. The name follows the same rule on the next line.
        if (Code != null ? !Code.equals(that.Code) : that.Code != null) return false;
        return Name != null ? Name.equals(that.Name) : that.Name == null;
    }

    @Override
    public int hashCode() {
        // Computes 31 * hash(Code) + hash(Name), with null counting as 0, so instances that are
        // equal always share a hash code. For example, two null fields give 31*0+0 = 0.
        int result = Code != null ? Code.hashCode() : 0;
        result = 31 * result + (Name != null ? Name.hashCode() : 0);
        return result;
    }
}
