/*
 * Describes one SSR that can be sold: its amount, code, nest code, an SSRLid value, an SSRSold
 * count, overall and per-passenger sell limits, a list of forbidden ambiance integers and a list
 * of codes marked incompatible after sale. The constructor fills every field except the
 * incompatible-codes list, and every field except that list has a setter.
 */
package fr.valretro.model.dto;

import java.io.Serializable;
import java.util.List;

public class SoldableSSRDTO implements Serializable {

	private double Amount;
	private String Code;
	private int SSRLid;
	private int SSRSold;
	private int SellLimit; // Precise le nombre limite d'un service sur l'ensemble du dossier
	private int SellLimitByPax; // Precise le nombre limite d'un service pour un passager
	/**
	 * SSRs non compatibles après vente du service
	 */
	private List<String> AfterSellNotCompatibleSSRList;

	/**
	 * The list is stored as passed in, so later changes to that list are visible through the
	 * getter.
	 */
	private List<Integer> ForbiddenAmbiants;
	private String CodeNest;

	/**
	 * Parameter order differs from field order: codeNest comes third, between code and sSRLid, so
	 * positional calls must follow this signature.
	 */
	public SoldableSSRDTO(double amount, String code, String codeNest, int sSRLid, int sSRSold, int sellLimit,
			int sellLimitByPax, List<Integer> forbiddenAmbiants) {
		Amount = amount;
		Code = code;
		CodeNest = codeNest;
		SSRLid = sSRLid;
		SSRSold = sSRSold;
		SellLimit = sellLimit;
		SellLimitByPax = sellLimitByPax;
		ForbiddenAmbiants = forbiddenAmbiants;
	}

	public double getAmount() {
		return Amount;
	}

	public void setAmount(double amount) {
		Amount = amount;
	}

	public String getCode() {
		return Code;
	}

	public void setCode(String code) {
		Code = code;
	}

	public String getCodeNest() {
		return CodeNest;
	}

	public void setCodeNest(String codeNest) {
		CodeNest = codeNest;
	}

	public int getSSRLid() {
		return SSRLid;
	}

	public void setSSRLid(int sSRLid) {
		SSRLid = sSRLid;
	}

	public int getSSRSold() {
		return SSRSold;
	}

	public void setSSRSold(int sSRSold) {
		SSRSold = sSRSold;
	}

	public int getSellLimit() {
		return SellLimit;
	}

	public void setSellLimit(int sellLimit) {
		SellLimit = sellLimit;
	}

	public int getSellLimitByPax() {
		return SellLimitByPax;
	}

	public void setSellLimitByPax(int sellLimitByPax) {
		SellLimitByPax = sellLimitByPax;
	}

	public List<Integer> getForbiddenAmbiants() {
		return ForbiddenAmbiants;
	}

	public void setForbiddenAmbiants(List<Integer> forbiddenAmbiants) {
		ForbiddenAmbiants = forbiddenAmbiants;
	}

	/**
	 * Nothing in this class assigns this list, so on an instance built by the constructor it
	 * returns null.
	 */
	public List<String> getAfterSellNotCompatibleSSRList() {
		return AfterSellNotCompatibleSSRList;
	}

}
