/*
 * Describes one seat as plain mutable properties: a designator, integer position and size, AISLE
 * and WINDOW flags, an angle, an AMBIANCE string, an assignable flag, a GUNITID string, a SENS
 * flag, an availability code, a travel class and a seat type. No constructor is declared, so every
 * int starts at 0, every boolean at false and every String at null until its setter is called.
 */
package fr.valretro.model.dto;

public class SeatDTO {
	private String SeatDesignator;
	/**
	 * X, Y, Width and Height are plain ints with no range check, so zero or negative values are
	 * accepted as given.
	 */
	private int X;
	private int Y;
	private int Width;
	private int Height;
	private boolean AISLE;
	private boolean WINDOW;
	private int SeatAngle;
	private String AMBIANCE;
	private boolean Assignable;
	private String GUNITID;
	private boolean SENS;
	// Savoir si le siege est réservé OU blocked
	private int SeatAvailability;
	private int TravelClass;
	private String SeatType;

	public String getSeatDesignator() {
		return SeatDesignator;
	}

	public void setSeatDesignator(String seatDesignator) {
		SeatDesignator = seatDesignator;
	}

	public int getX() {
		return X;
	}

	public void setX(int x) {
		X = x;
	}

	public int getY() {
		return Y;
	}

	public void setY(int y) {
		Y = y;
	}

	public int getWidth() {
		return Width;
	}

	public void setWidth(int width) {
		Width = width;
	}

	public int getHeight() {
		return Height;
	}

	public void setHeight(int height) {
		Height = height;
	}

	public boolean isAISLE() {
		return AISLE;
	}

	/**
	 * The setters for the all-capital fields need this. because the parameter has the same name as
	 * the field; without it the assignment would only write to the parameter.
	 */
	public void setAISLE(boolean AISLE) {
		this.AISLE = AISLE;
	}

	public boolean isWINDOW() {
		return WINDOW;
	}

	public void setWINDOW(boolean WINDOW) {
		this.WINDOW = WINDOW;
	}

	public int getSeatAngle() {
		return SeatAngle;
	}

	public void setSeatAngle(int seatAngle) {
		SeatAngle = seatAngle;
	}

	public String getAMBIANCE() {
		return AMBIANCE;
	}

	public void setAMBIANCE(String AMBIANCE) {
		this.AMBIANCE = AMBIANCE;
	}

	public boolean isAssignable() {
		return Assignable;
	}

	public void setAssignable(boolean assignable) {
		Assignable = assignable;
	}

	public String getGUNITID() {
		return GUNITID;
	}

	public void setGUNITID(String gUNITID) {
		GUNITID = gUNITID;
	}

	public boolean isSENS() {
		return SENS;
	}

	public void setSENS(boolean sENS) {
		SENS = sENS;
	}

	public int getSeatAvailability() {
		return SeatAvailability;
	}

	public void setSeatAvailability(int seatAvailability) {
		SeatAvailability = seatAvailability;
	}

	public int getTravelClass() {
		return TravelClass;
	}

	public void setTravelClass(int travelClass) {
		TravelClass = travelClass;
	}

	public String getSeatType() {
		return SeatType;
	}

	public void setSeatType(String seatType) {
		SeatType = seatType;
	}

}
