package fr.valretro.model.dto;

/**
 * Identifies the favourite traveller to delete and its owner's email.
 */
public class VoyageurDeleteSendDTO {

    private String Email;
    private Integer Id;

    public VoyageurDeleteSendDTO(String email, Integer id) {
        Email = email;
        Id = id;
    }

    public String getEmail() {
        return Email;
    }

    public Integer getId() {
        return Id;
    }
}
