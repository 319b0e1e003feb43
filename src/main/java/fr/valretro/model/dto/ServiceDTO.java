/*
 * Describes one service line: IdCommande and IdCourse identifiers, a code, a label, a total
 * amount, a quantity, an SSR flag, a per-passenger breakdown list and a ServicePdtDTO object. No
 * constructor is declared, so the fields start at their defaults.
 */
package fr.valretro.model.dto;

import java.util.List;

public class ServiceDTO {
	private String IdCommande;
	private String Code;
	private String IdCourse;
	private String Libelle;
	private double TotalAmount;
	private int Quantite;
	private boolean IsSSR;
	private List<PassengerServiceBreakUpDTO> PassengerServiceBreakUp;
	private ServicePdtDTO SSRObject;

	/**
	 * IdCommande and IdCourse have getters but no setters. No method in this class assigns them,
	 * so they read as null on a freshly built instance.
	 */
	public String getIdCommande() {
		return IdCommande;
	}

	public String getCode() {
		return Code;
	}

	public void setCode(String code) {
		Code = code;
	}

	public String getIdCourse() {
		return IdCourse;
	}

	public String getLibelle() {
		return Libelle;
	}

	public void setLibelle(String libelle) {
		Libelle = libelle;
	}

	public double getTotalAmount() {
		return TotalAmount;
	}

	public void setTotalAmount(double totalAmount) {
		TotalAmount = totalAmount;
	}

	public int getQuantite() {
		return Quantite;
	}

	public void setQuantite(int quantite) {
		Quantite = quantite;
	}

	/**
	 * The isSSR/setSSR pair exposes the IsSSR field as the bean property SSR.
	 */
	public boolean isSSR() {
		return IsSSR;
	}

	public void setSSR(boolean isSSR) {
		IsSSR = isSSR;
	}

	public List<PassengerServiceBreakUpDTO> getPassengerServiceBreakUp() {
		return PassengerServiceBreakUp;
	}

	public void setPassengerServiceBreakUp(List<PassengerServiceBreakUpDTO> passengerServiceBreakUp) {
		PassengerServiceBreakUp = passengerServiceBreakUp;
	}

	public ServicePdtDTO getSSRObject() {
		return SSRObject;
	}

	public void setSSRObject(ServicePdtDTO sSRObject) {
		SSRObject = sSRObject;
	}

}
