package com.belvelia.thirdparties.wingitlib.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Options of an events request. An empty category list means all categories.
 *
 */
public class WGTimelineParameters implements Serializable {

    public enum Day {
        TODAY, TOMORROW
    }

    public enum SortType {
        BUZZ, DATE, DISTANCE
    }

    public List<WGCategory> categories = new ArrayList<WGCategory>();
    public Day offsetDay = Day.TODAY;
    public SortType sortType = SortType.DATE;

    public WGTimelineParameters() {
    }
}
