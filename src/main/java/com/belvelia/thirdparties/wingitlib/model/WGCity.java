/*
 * Read-only accessors over the city fields inherited from WGCityDTO.
 */
package com.belvelia.thirdparties.wingitlib.model;

public class WGCity extends WGCityDTO {

	public Integer getCityId() {
		return cityId;
	}

	public String getCityName() {
		return cityName;
	}

	public String getDefaultName() {
		return defaultName;
	}

	/**
	 * True only when defaultUnit is exactly "Imperial", matched case-sensitively.
	 */
	public Boolean useMiles() {
		return this.defaultUnit.equals("Imperial");
	}

	public String getCountryName() {
		return countryName;
	}

	public Long getCountryId() {
		return countryId;
	}
}
