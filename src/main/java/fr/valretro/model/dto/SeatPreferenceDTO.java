/*
 * Holds a seat preference as two int tags, one for ambiance and one for window, set together by
 * the constructor. SeatPlacementDTO builds one from a Billet's ambiance and window values.
 */
package fr.valretro.model.dto;

import java.io.Serializable;

public class SeatPreferenceDTO implements Serializable {


	private int AmbiantTag;
	private int WindowTag;

	public SeatPreferenceDTO(int ambiantTag, int windowTag) {
		AmbiantTag = ambiantTag;
		WindowTag = windowTag;
	}

	public int getAmbiantTag() {
		return AmbiantTag;
	}

	public void setAmbiantTag(int ambiantTag) {
		AmbiantTag = ambiantTag;
	}

	public int getWindowTag() {
		return WindowTag;
	}

	public void setWindowTag(int windowTag) {
		WindowTag = windowTag;
	}

}
