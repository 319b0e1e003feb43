/*
 * Holds five string fields for a commune, its department and its region, filled through a
 * no-argument constructor and setters, with value equality over all five fields.
 */
package fr.valretro.model.dto;

public class CityDTO {

    private String codeCommune;
    private String codeDepartment;
    private String nameCommune;
    private String nameDepartment;
    private String nameRegion;

    public CityDTO() {
    }

    public String getNameRegion() {
        return nameRegion;
    }

    public void setNameRegion(String nameRegion) {
        this.nameRegion = nameRegion;
    }

    public String getCodeCommune() {
        return codeCommune;
    }

    public void setCodeCommune(String codeCommune) {
        this.codeCommune = codeCommune;
    }

    public String getCodeDepartment() {
        return codeDepartment;
    }

    public void setCodeDepartment(String codeDepartment) {
        this.codeDepartment = codeDepartment;
    }

    public String getNameCommune() {
        return nameCommune;
    }

    public void setNameCommune(String nameCommune) {
        this.nameCommune = nameCommune;
    }

    public String getNameDepartment() {
        return nameDepartment;
    }

    public void setNameDepartment(String nameDepartment) {
        this.nameDepartment = nameDepartment;
    }

    @Override
    public boolean equals(Object o) {
        // A same-reference match returns true at once; the getClass comparison, unlike instanceof,
        // makes any subclass instance unequal to a plain CityDTO even when every field matches.
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        CityDTO cityDTO = (CityDTO) o;

        // Each field test is null-safe: two nulls count as equal, and null against a non-null
        // value returns false. The order of the checks only decides which mismatch ends the method
        // first.
        if (nameRegion != null ? !nameRegion.equals(cityDTO.nameRegion) : cityDTO.nameRegion != null) return false;
        if (nameDepartment != null ? !nameDepartment.equals(cityDTO.nameDepartment) : cityDTO.nameDepartment != null)
            return false;
        if (nameCommune != null ? !nameCommune.equals(cityDTO.nameCommune) : cityDTO.nameCommune != null) return false;
        if (codeDepartment != null ? !codeDepartment.equals(cityDTO.codeDepartment) : cityDTO.codeDepartment != null)
            return false;
        return codeCommune != null ? codeCommune.equals(cityDTO.codeCommune) : cityDTO.codeCommune == null;

    }

    /**
     * Folds the same five fields that equals compares, so equal objects get equal hashes, and a
     * null field contributes 0. With every field null the result is 0. With only codeCommune set
     * it is codeCommune.hashCode(), because each earlier step gives 31 * 0 + 0. Every field has a
     * setter, so changing one while the object is a HashSet element or HashMap key moves its hash.
     */
    @Override
    public int hashCode() {
        int result = nameRegion != null ? nameRegion.hashCode() : 0;
        result = 31 * result + (nameDepartment != null ? nameDepartment.hashCode() : 0);
        result = 31 * result + (nameCommune != null ? nameCommune.hashCode() : 0);
        result = 31 * result + (codeDepartment != null ? codeDepartment.hashCode() : 0);
        result = 31 * result + (codeCommune != null ? codeCommune.hashCode() : 0);
        return result;
    }
}
