/*
 * Contract for tracking payloads that render themselves as JSON text.
 */
package com.belvelia.thirdparties.wingitlib.model.trackers;

interface IWGTrackData {
    String getJsonString();
}
