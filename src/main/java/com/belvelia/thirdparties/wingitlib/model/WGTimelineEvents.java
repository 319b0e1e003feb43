/*
 * A read-only view over a timeline response: the detected city, its events, and the values offset,
 * limitValue, offsetDay and totalNumber inherited from WGTimelineEventsDTO.
 */
package com.belvelia.thirdparties.wingitlib.model;

import java.util.List;

public class WGTimelineEvents extends WGTimelineEventsDTO {

	public WGDetectedCity getDetectedCity() {
		return detectedCity;
	}

	public List<WGEvent> getEvents() {
		return events;
	}

	public Integer getOffset() {
		return offset;
	}

	public Integer getLimitValue() {
		return limitValue;
	}

	public Integer getOffsetDay() {
		return offsetDay;
	}

	public Integer getTotalNumber() {
		return totalNumber;
	}
}
