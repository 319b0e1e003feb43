/*
 * Names one service to sell by its SSR code and passenger number, with an optional amount.
 */
package fr.valretro.model.dto;

import java.io.Serializable;

public class ServiceToSellDTO implements Serializable {
	private String CodeSSR;
	private int Passenger;
	private double Amount;

	public ServiceToSellDTO(String codeSSR, int passenger) {
		CodeSSR = codeSSR;
		Passenger = passenger;
	}
	
	/**
	 * Chains to the two-argument constructor and then sets Amount. With the two-argument form
	 * Amount stays 0.0, and since there is no setter it cannot change after construction.
	 */
	public ServiceToSellDTO(String codeSSR, int passenger, double amount) {
		this(codeSSR, passenger);
		Amount = amount;
	}

	public String getCodeSSR() {
		return CodeSSR;
	}

	public void setCodeSSR(String codeSSR) {
		CodeSSR = codeSSR;
	}

	public int getPassenger() {
		return Passenger;
	}

	public void setPassenger(int passenger) {
		Passenger = passenger;
	}

	public double getAmount() {
		return Amount;
	}

}
