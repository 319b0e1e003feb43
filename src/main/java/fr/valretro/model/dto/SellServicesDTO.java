/*
 * Wraps one BookingSumDTO in a private field, with no constructor or accessors declared.
 */
package fr.valretro.model.dto;

public class SellServicesDTO {
	private BookingSumDTO BookingSum;
}
