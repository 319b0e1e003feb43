package com.belvelia.thirdparties.wingitlib;

import com.belvelia.thirdparties.wingitlib.exception.WGErrorCodeUnknowCountry;
import com.belvelia.thirdparties.wingitlib.exception.WGErrorCodeUnknownCategory;
import com.belvelia.thirdparties.wingitlib.exception.WGErrorCodeUnknownCity;
import com.belvelia.thirdparties.wingitlib.model.WGCategory;
import com.belvelia.thirdparties.wingitlib.model.WGCity;
import com.belvelia.thirdparties.wingitlib.model.WGCountry;

import java.util.ArrayList;
import java.util.List;

/**
 * This is the centralizing class between country, city and category for
 * conversion (Id, name etc.)
 * 
 */
public final class WINGiTDataHolder {

	/**
	 * These lists are shared by every caller for the life of the class. The setters refill them in
	 * place, so lists already returned by the getters see each change.
	 */
	private static List<WGCity> mCities = new ArrayList<WGCity>();
	private static List<WGCategory> mCategories = new ArrayList<WGCategory>();

	/*
	 * ---------------------------------------------------------------------------
	 * CITY ---------------------------------------------------------------------
	 * ---------------------------------------------------------------------------
	 * ---------------------------------------"
	 */
	/**
	 * Set all cities for this application
	 * 
	 * @param cities
	 */
	public static void setCities(List<WGCity> cities) {
		// The list is cleared before copying, so a second call replaces the cities instead of
		// appending. A null argument throws from addAll after the list has already been emptied.
		mCities.clear();
		mCities.addAll(cities);
	}

	/**
	 * Get all cities for this application
	 * 
	 * @return
	 */
	public static List<WGCity> getCities() {
		// Returns the held list itself, not a copy; caller edits alter the shared data.
		return mCities;
	}

	/**
	 * Get city by ID
	 * 
	 * @param cityId
	 * @return
	 * @throws WGErrorCodeUnknownCity
	 */
	public static WGCity getCity(int cityId) throws WGErrorCodeUnknownCity {
		// Linear scan; if ids repeat, the first match wins. A city with a null id throws on
		// unboxing.
		for (WGCity city : mCities) {
			if (city.getCityId().intValue() == cityId) {
				return city;
			}
		}
		throw new WGErrorCodeUnknownCity();
	}

	/**
	 * Get city by its name
	 * 
	 * @param cityName
	 * @return
	 * @throws WGErrorCodeUnknownCity
	 */
	public static WGCity getCity(String cityName) throws WGErrorCodeUnknownCity {
		// Case-insensitive match on the default name, e.g. "london" finds "London". A null name
		// never matches and ends in the exception.
		for (WGCity city : mCities) {
			if (city.getDefaultName().equalsIgnoreCase(cityName)) {
				return city;
			}
		}
		throw new WGErrorCodeUnknownCity();
	}

	/*
	 * ---------------------------------------------------------------------------
	 * CATEGORY
	 * ------------------------------------------------------------------
	 * ---------------------------
	 * ----------------------------------------------------------------------
	 * -------------------------"
	 */
	/**
	 * Set all categories of this application
	 * 
	 * @param categories
	 */
	public static void setCategories(List<WGCategory> categories) {
		// Same replace-in-place rule as setCities.
		mCategories.clear();
		mCategories.addAll(categories);
	}

	/**
	 * Get all categories for this application
	 * 
	 * @return
	 */
	public static List<WGCategory> getCategories() {
		// Also the live shared list, not a copy.
		return mCategories;
	}

	/**
	 * Get category by ID
	 * 
	 * @param categoryId
	 * @return
	 * @throws WGErrorCodeUnknownCategory
	 */
	public static WGCategory getCategory(Long categoryId) throws WGErrorCodeUnknownCategory {
		for (WGCategory category : mCategories) {
			if (category.getCategoryId() == categoryId) {
				return category;
			}
		}
		throw new WGErrorCodeUnknownCategory();
	}

	/*
	 * ---------------------------------------------------------------------------
	 * COUNTRY
	 * -----------------------------------------------------------------
	 * ----------------------------
	 * ----------------------------------------------------------------------
	 * -------------------------"
	 */
	/**
	 * Get country by name
	 * 
	 * @param countryName
	 * @return
	 * @throws WGErrorCodeUnknowCountry
	 */
	public static WGCountry getCountry(String countryName) throws WGErrorCodeUnknowCountry {
		// Matches the enum display names, ignoring case, e.g. "united kingdom" gives UK. There is
		// no lookup by numeric value.
		for (WGCountry country : WGCountry.values()) {
			if (country.getName().equalsIgnoreCase(countryName)) {
				return country;
			}
		}
		throw new WGErrorCodeUnknowCountry();
	}
}
