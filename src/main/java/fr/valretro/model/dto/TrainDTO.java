/*
 * Pairs an AxisDTO with a date kept as a String, both set through setters with no parsing or
 * validation.
 */
package fr.valretro.model.dto;

public class TrainDTO {
	private AxisDTO Axis;
	private String Date;

	public AxisDTO getAxis() {
		return Axis;
	}

	public void setAxis(AxisDTO Axis) {
		this.Axis = Axis;
	}

	public String getDate() {
		return Date;
	}

	public void setDate(String Date) {
		this.Date = Date;
	}

}
