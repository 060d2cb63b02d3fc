/*
 * Describes one topic to subscribe to, together with the map marker settings tied to it: a control
 * ID and position, a marker color, the topic string, a subscribed flag and an optional map from
 * string keys to Google Maps Marker objects. Three constructors build an empty instance, one with
 * every field but the marker map, or one with all fields. Setters can then change any field.
 */
package com.fentalix.java_beans;

import java.util.Map;

import com.google.android.gms.maps.model.Marker;

public class SubscribeTopic {
    private int topicMapChildControlID;
    private boolean isSubscribeTopic;
    private int topicMapChildPos;
    private String topicMarkerColor;
    private String topicForSubscribe;
    private Map<String, Marker> markerDb;

    /**
     * Starts both indexes at -1 and both strings empty. isSubscribeTopic stays false, and markerDb
     * stays null until setMarkerDb is called.
     */
    public SubscribeTopic() {
        topicMapChildControlID = -1;
        topicMapChildPos=-1;
        topicMarkerColor="";
        topicForSubscribe="";
    }

    public Map<String, Marker> getMarkerDb() {
        return markerDb;
    }

    public String getTopicForSubscribe() {
        return topicForSubscribe;
    }

    public int getTopicMapChildControlID() {
        return topicMapChildControlID;
    }

    public int getTopicMapChildPos() {
        return topicMapChildPos;
    }

    public String getTopicMarkerColor() {
        return topicMarkerColor;
    }

    public boolean isSubscribeTopic() {
        return isSubscribeTopic;
    }

    /**
     * The map is stored by reference, so markers the caller later adds to or removes from its own
     * map show up here too.
     */
    public void setMarkerDb(Map<String, Marker> markerDb) {
        this.markerDb = markerDb;
    }

    public void setSubscribeTopic(boolean subscribeTopic) {
        isSubscribeTopic = subscribeTopic;
    }

    public void setTopicForSubscribe(String topicForSubscribe) {
        this.topicForSubscribe = topicForSubscribe;
    }

    public void setTopicMapChildControlID(int topicMapChildControlID) {
        this.topicMapChildControlID = topicMapChildControlID;
    }

    public void setTopicMapChildPos(int topicMapChildPos) {
        this.topicMapChildPos = topicMapChildPos;
    }

    public void setTopicMarkerColor(String topicMarkerColor) {
        this.topicMarkerColor = topicMarkerColor;
    }

    @Override
    public String toString() {
        // markerDb prints through Map.toString, so each Marker is shown by its own toString. A
        // null map prints as "null".
        return "SubscribeTopic{" +
                "topicMapChildControlID=" + topicMapChildControlID +
                ", isSubscribeTopic=" + isSubscribeTopic +
                ", topicMapChildPos=" + topicMapChildPos +
                ", topicMarkerColor='" + topicMarkerColor + '\'' +
                ", topicForSubscribe='" + topicForSubscribe + '\'' +
                ", markerDb=" + markerDb +
                '}';
    }

    /**
     * Leaves markerDb null, so getMarkerDb returns null for instances built this way unless
     * setMarkerDb follows.
     */
    public SubscribeTopic(int topicMapChildControlID, boolean isSubscribeTopic,int topicMapChildPos,String topicMarkerColor,String topicForSubscribe) {
        this.topicMapChildControlID = topicMapChildControlID;
        this.isSubscribeTopic = isSubscribeTopic;
        this.topicMapChildPos=topicMapChildPos;
        this.topicMarkerColor=topicMarkerColor;
        this.topicForSubscribe=topicForSubscribe;
    }
    /**
     * Same as the five-argument constructor plus the marker map, which is stored by reference as
     * in setMarkerDb.
     */
    public SubscribeTopic(int topicMapChildControlID, boolean isSubscribeTopic,int topicMapChildPos,String topicMarkerColor,String topicForSubscribe, Map<String, Marker> markerDb) {
        this.topicMapChildControlID = topicMapChildControlID;
        this.isSubscribeTopic = isSubscribeTopic;
        this.topicMapChildPos=topicMapChildPos;
        this.topicMarkerColor=topicMarkerColor;
        this.topicForSubscribe=topicForSubscribe;
        this.markerDb = markerDb;
    }
}
