/*
 * Bundles a buyer's postal address, email and mobile with an OwnerDTO for one request. The
 * constructor sets all six fields, nothing changes or reads them afterwards, and the owner stays a
 * nested object.
 */
package fr.valretro.model.dto;

/**
 * Buyer contact info sent with AddContactInfosSendDTO.
 */
public class BookingContactInfoDTO {

    private String Address;
    private String City;
    private String Email;
    private String Mobile;
    private String PostalCode;
    private OwnerDTO Owner;

    public BookingContactInfoDTO(String address, String city, String email, String mobile, String postalCode, OwnerDTO owner) {
        Address = address;
        City = city;
        Email = email;
        Mobile = mobile;
        PostalCode = postalCode;
        Owner = owner;
    }
}
