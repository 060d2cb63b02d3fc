/*
 * Describes one map marker: its form and data ids, info text, a "lat,lng" location string with the
 * LatLng parsed from it, a color and icon, and a z-order, active flag, label flag and time. Each
 * constructor parses the location and builds a Google Maps MarkerOptions at that point.
 * MapChildControl finds markers by DATA_ID and switches activeY when it pushes and pops its marker
 * snapshots.
 */
package com.fentalix.java_beans;

import com.google.android.gms.maps.model.LatLng;

import java.io.Serializable;

import com.google.android.gms.maps.model.MarkerOptions;

public class MarkerBean implements Serializable {
    private String DATA_TYPE = "";
    private String FORM_ID;
    private String DATA_ID;
    private String INFO;
    private String LOCATION;
    /**
     * volatile makes a LatLng set by one thread visible to reads on others.
     */
    private volatile LatLng latLng;
    private int childControlId;
    private boolean activeY;
    private float zIndex;
    private String dateTime;
    private String markerColor;
    private MarkerOptions markerOptions;
    private String isLabel;
    private String markerIcon = "";

    /**
     * location must be two numbers separated by a comma; Double.parseDouble trims spaces, so
     * "12.5, 77.25" gives LatLng(12.5, 77.25). Text after a second comma is ignored, and fewer
     * than two parts throws ArrayIndexOutOfBoundsException. zIndex is set to 1, while activeY
     * stays false and isLabel null.
     */
    public MarkerBean(String formId, String dataId, String info, String location, String markerColor) {
        DATA_TYPE="";
        this.zIndex=1;
        this.FORM_ID = formId;
        this.DATA_ID = dataId;
        this.INFO = info;
        this.LOCATION = location;
        this.markerColor=markerColor;
        String[] locSplit = location.split(",");
        double lat = Double.parseDouble(locSplit[0]);
        double lng=  Double.parseDouble(locSplit[1]);
        this.latLng = new LatLng(lat,lng);
        // The LatLng overload is used, so the marker title is always the fixed text rather than
        // info.
        createMarkerOptions(info,latLng);
    }

    /**
     * Parses location the same way as the short constructor. DATA_TYPE keeps its initial empty
     * string because this constructor does not set it.
     */
    public MarkerBean(String formId, String dataId, String info, String location, String markerColor, String isLabel, int childControlId, boolean activeY, float zIndex, String dateTime, String markerIcon) {
        this.FORM_ID = formId;
        this.DATA_ID = dataId;
        this.INFO = info;
        this.LOCATION = location;
        this.markerColor=markerColor;
        this.isLabel=isLabel;
        this.childControlId=childControlId;
        this.activeY=activeY;
        this.zIndex=zIndex;
        this.dateTime=dateTime;
        this.markerIcon=markerIcon;
        String[] locSplit = location.split(",");
        double lat = Double.parseDouble(locSplit[0]);
        double lng=  Double.parseDouble(locSplit[1]);
        this.latLng = new LatLng(lat,lng);
        createMarkerOptions(info,latLng);
    }

    public int getChildControlId() {
        return childControlId;
    }

    public String getDATA_ID() {
        return DATA_ID;
    }

    public String getDATA_TYPE() {
        return DATA_TYPE;
    }

    public String getDateTime() {
        return dateTime;
    }

    public String getFORM_ID() {
        return FORM_ID;
    }

    public String getINFO() {
        return INFO;
    }

    public String getIsLabel() {
        return isLabel;
    }

    public String getLOCATION() {
        return LOCATION;
    }

    public LatLng getLatLng() {
        return latLng;
    }

    public String getMarkerColor() {
        return markerColor;
    }

    public String getMarkerIcon() {
        return markerIcon;
    }

    public MarkerOptions getMarkerOptions() {
        return markerOptions;
    }

    public float getzIndex() {
        return zIndex;
    }

    public boolean isActiveY() {
        return activeY;
    }

    public void setActiveY(boolean activeY) {
        this.activeY = activeY;
    }

    public void setChildControlId(int childControlId) {
        this.childControlId = childControlId;
    }

    public void setDATA_ID(String DATA_ID) {
        this.DATA_ID = DATA_ID;
    }

    public void setDATA_TYPE(String DATA_TYPE) {
        this.DATA_TYPE = DATA_TYPE;
    }

    public void setDateTime(String dateTime) {
        this.dateTime = dateTime;
    }

    public void setFORM_ID(String FORM_ID) {
        this.FORM_ID = FORM_ID;
    }

    public void setINFO(String INFO) {
        this.INFO = INFO;
    }

    public void setIsLabel(String isLabel) {
        this.isLabel = isLabel;
    }

    public void setLOCATION(String LOCATION) {
        this.LOCATION = LOCATION;
    }

    /**
     * Changing latLng does not update LOCATION or markerOptions; the same goes for setLOCATION,
     * which does not parse the new string.
     */
    public void setLatLng(LatLng latLng) {
        this.latLng = latLng;
    }

    public void setMarkerColor(String markerColor) {
        this.markerColor = markerColor;
    }

    public void setMarkerOptions(MarkerOptions markerOptions) {
        this.markerOptions = markerOptions;
    }

    public void setzIndex(float zIndex) {
        this.zIndex = zIndex;
    }

    @Override
    public String toString() {
        return "MarkerBean{" +
                "DATA_TYPE='" + DATA_TYPE + '\'' +
                ", FORM_ID='" + FORM_ID + '\'' +
                ", DATA_ID='" + DATA_ID + '\'' +
                ", INFO='" + INFO + '\'' +
                ", LOCATION='" + LOCATION + '\'' +
                ", latLng=" + latLng +
                ", childControlId=" + childControlId +
                ", activeY=" + activeY +
                ", zIndex=" + zIndex +
                ", dateTime='" + dateTime + '\'' +
                ", markerColor='" + markerColor + '\'' +
                ", markerOptions=" + markerOptions +
                ", isLabel='" + isLabel + '\'' +
                ", iconUrl='" + markerIcon + '\'' +
                '}';
    }

    /**
     * The title parameter is not used; the options carry only the position and a fixed title.
     */
    private void createMarkerOptions(String title, LatLng locationLatLng) {
        this.markerOptions=new MarkerOptions()
                .position(locationLatLng)
                .title("Current Location");
    }

    /**
     * This overload parses location itself and does use the given title, unlike the LatLng
     * overload.
     */
    private void createMarkerOptions(String title, String location) {
       markerOptions = new MarkerOptions();
       markerOptions.title(title);
       String[] locSplit = location.split(",");
       double lat = Double.parseDouble(locSplit[0]);
       double lon = Double.parseDouble(locSplit[1]);
       LatLng latLng = new LatLng(lat,lon);
       markerOptions.position(latLng);
    }
}
