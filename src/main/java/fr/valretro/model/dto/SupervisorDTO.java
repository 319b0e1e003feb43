/*
 * Describes a supervisor profile: an id, username, quote, social account name, picture URL and
 * chat availability flag. No constructor is declared, so all of these are set through setters.
 */
package fr.valretro.model.dto;

import java.io.Serializable;

public class SupervisorDTO implements Serializable {

	/**
	 * Id is an Integer rather than an int, so it can hold null and reads as null until set.
	 */
	private Integer Id;
	private String Username;
	private String Quote;
	private String TwitterAccount;
	private String PictureUrl;
	private boolean IsAvailableToChat;
	
	
	
	public Integer getId() {
		return Id;
	}
	public void setId(Integer id) {
		Id = id;
	}
	public String getUsername() {
		return Username;
	}
	public void setUsername(String username) {
		Username = username;
	}
	public String getQuote() {
		return Quote;
	}
	public void setQuote(String quote) {
		Quote = quote;
	}
	public String getTwitterAccount() {
		return TwitterAccount;
	}
	public void setTwitterAccount(String twitterAccount) {
		TwitterAccount = twitterAccount;
	}
	public String getPictureUrl() {
		return PictureUrl;
	}
	public void setPictureUrl(String pictureUrl) {
		PictureUrl = pictureUrl;
	}
	/**
	 * The isAvailableToChat/setAvailableToChat pair maps the IsAvailableToChat field to the bean
	 * property availableToChat.
	 */
	public boolean isAvailableToChat() {
		return IsAvailableToChat;
	}
	public void setAvailableToChat(boolean isAvailableToChat) {
		IsAvailableToChat = isAvailableToChat;
	}
	

	
	
}
