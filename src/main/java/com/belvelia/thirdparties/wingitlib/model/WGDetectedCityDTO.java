/*
 * Extends the city record with the distance and insideCity fields mapped by Gson.
 */
package com.belvelia.thirdparties.wingitlib.model;

import com.google.gson.annotations.SerializedName;

class WGDetectedCityDTO extends WGCity {
	@SerializedName("distance")
	Double distance;
	@SerializedName("insideCity")
	Boolean insideCity;

	public WGDetectedCityDTO() {
	}
}
