/*
 * Describes one upsell offer: an SSRActifDTO, a description, an image URL, a title, and sell
 * limits for the go and return directions, each both overall and per passenger. No constructor is
 * declared, so the limits start at 0 and the references at null until set.
 */
package fr.valretro.model.dto;

public class SingleUpsellDTO {
	private SSRActifDTO ssr;
	private String Description;
	/**
	 * The four limits are independent ints, with no check that a per-passenger value stays within
	 * its overall one.
	 */
	private int GoSellLimit;
	private int GoSellLimitByPax;
	private String ImageURL;
	private int ReturnSellLimit;
	private int ReturnSellLimitByPax;
	private String Title;

	public String getDescription() {
		return Description;
	}

	public void setDescription(String description) {
		Description = description;
	}

	public int getGoSellLimit() {
		return GoSellLimit;
	}

	public void setGoSellLimit(int goSellLimit) {
		GoSellLimit = goSellLimit;
	}

	public int getGoSellLimitByPax() {
		return GoSellLimitByPax;
	}

	public void setGoSellLimitByPax(int goSellLimitByPax) {
		GoSellLimitByPax = goSellLimitByPax;
	}

	public String getImageURL() {
		return ImageURL;
	}

	public void setImageURL(String imageURL) {
		ImageURL = imageURL;
	}

	public int getReturnSellLimit() {
		return ReturnSellLimit;
	}

	public void setReturnSellLimit(int returnSellLimit) {
		ReturnSellLimit = returnSellLimit;
	}

	public int getReturnSellLimitByPax() {
		return ReturnSellLimitByPax;
	}

	public void setReturnSellLimitByPax(int returnSellLimitByPax) {
		ReturnSellLimitByPax = returnSellLimitByPax;
	}

	public String getTitle() {
		return Title;
	}

	public void setTitle(String title) {
		Title = title;
	}

	public SSRActifDTO getSsr() {
		return ssr;
	}

	public void setSsr(SSRActifDTO ssr) {
		this.ssr = ssr;
	}

}
