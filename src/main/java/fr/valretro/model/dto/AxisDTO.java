/*
 * Mutable holder of a single train number string, with one getter and setter.
 */
package fr.valretro.model.dto;

public class AxisDTO {

	private String TrainNo;

	public String getTrainNo() {
		return TrainNo;
	}

	public void setTrainNo(String trainNo) {
		TrainNo = trainNo;
	}
	
	
}
