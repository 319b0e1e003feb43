/*
 * Read access to the category id and name held by WGCategoryDTO.
 */
package com.belvelia.thirdparties.wingitlib.model;

public class WGCategory extends WGCategoryDTO {

	public Long getCategoryId() {
		return categoryId;
	}

	public String getCategoryName() {
		return categoryName;
	}
}
