package fr.valretro.model.dto;

/**
 * Contact email entry. No field is read by the app.
 */
public class GetEmailContactsDTO {

}
