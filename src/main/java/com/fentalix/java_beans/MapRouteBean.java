/*
 * Holds one route point as plain data: a project id and login strings, a latitude and longitude,
 * speed and angle, device and system times, and type, beat and status text. The single constructor
 * sets every field at once, and getters and setters expose each one. Nothing is checked or
 * converted.
 */
package com.fentalix.java_beans;

public class MapRouteBean {
    /**
     * Several field names start with a capital letter or are all caps. Where a constructor
     * parameter differs only in case, plain assignment reaches the field. Where the names match
     * exactly, as with APPSAVYLOGIN, this. is needed, or the parameter would be assigned to
     * itself.
     */
    private int ProjectID ;
    private String APPSAVYLOGIN ;
    private String ProjectLogin ;
    /**
     * Latitude and longitude are stored as doubles exactly as passed, with no range check.
     */
    private double Lat ;
    private double Longs ;
    private int Speed ;
    /**
     * Both dates and TS are kept as text, so their format is whatever the caller supplies; nothing
     * here parses or compares them.
     */
    private String DeviceDate ;
    private String SystemDate ;
    private double ANGLE ;
    private String Type ;
    private String BEATNAME ;
    private String STATUS ;
    private String BEAT ;
    private String TS ;

    /**
     * Argument order matters: lat comes before longs, and deviceDate before systemDate. Swapping
     * two arguments of the same type compiles but stores the values in the wrong fields.
     */
    public MapRouteBean(int projectID, String APPSAVYLOGIN, String projectLogin, double lat, double longs, int speed, String deviceDate, String systemDate, double ANGLE, String type, String BEATNAME, String STATUS, String BEAT,String TS) {
        ProjectID = projectID;
        this.APPSAVYLOGIN = APPSAVYLOGIN;
        ProjectLogin = projectLogin;
        Lat = lat;
        Longs = longs;
        Speed = speed;
        DeviceDate = deviceDate;
        SystemDate = systemDate;
        this.ANGLE = ANGLE;
        Type = type;
        this.BEATNAME = BEATNAME;
        this.STATUS = STATUS;
        this.BEAT = BEAT;
        this.TS = TS;
    }

    public double getANGLE() {
        return ANGLE;
    }

    public String getAPPSAVYLOGIN() {
        return APPSAVYLOGIN;
    }

    public String getBEAT() {
        return BEAT;
    }

    public String getBEATNAME() {
        return BEATNAME;
    }

    public String getDeviceDate() {
        return DeviceDate;
    }

    public double getLat() {
        return Lat;
    }

    public double getLongs() {
        return Longs;
    }

    public int getProjectID() {
        return ProjectID;
    }

    public String getProjectLogin() {
        return ProjectLogin;
    }

    public String getSTATUS() {
        return STATUS;
    }

    public int getSpeed() {
        return Speed;
    }

    public String getSystemDate() {
        return SystemDate;
    }

    public String getTS() {
        return TS;
    }

    public String getType() {
        return Type;
    }

    public void setANGLE(double ANGLE) {
        this.ANGLE = ANGLE;
    }

    public void setAPPSAVYLOGIN(String APPSAVYLOGIN) {
        this.APPSAVYLOGIN = APPSAVYLOGIN;
    }

    public void setBEAT(String BEAT) {
        this.BEAT = BEAT;
    }

    public void setBEATNAME(String BEATNAME) {
        this.BEATNAME = BEATNAME;
    }

    public void setDeviceDate(String deviceDate) {
        DeviceDate = deviceDate;
    }

    public void setLat(double lat) {
        Lat = lat;
    }

    public void setLongs(double longs) {
        Longs = longs;
    }

    public void setProjectID(int projectID) {
        ProjectID = projectID;
    }

    public void setProjectLogin(String projectLogin) {
        ProjectLogin = projectLogin;
    }

    public void setSTATUS(String STATUS) {
        this.STATUS = STATUS;
    }

    public void setSpeed(int speed) {
        Speed = speed;
    }

    public void setSystemDate(String systemDate) {
        SystemDate = systemDate;
    }

    public void setTS(String TS) {
        this.TS = TS;
    }

    public void setType(String type) {
        Type = type;
    }
}
