/*
 * Holds one named map area with its contact details, a reference point and its vertex list, and
 * passes it between Android components as a Parcel. writeToParcel and the private Parcel
 * constructor handle the same fields in the same order, and CREATOR passes the Parcel to that
 * constructor. A field added to one must be added to the other at the same position, or later
 * fields are read into the wrong slots.
 */
package com.fentalix.java_beans;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;

public class Polygons implements Parcelable {

    /**
     * Android calls this to rebuild single instances and arrays when reading a Parcel.
     */
    public static final Creator<Polygons> CREATOR =new Creator<Polygons>() {
        @Override
        public Polygons createFromParcel(Parcel in) {
            return new Polygons(in);
        }

        @Override
        public Polygons[] newArray(int size) {
            return new Polygons[size];
        }
    };
    private String name;
    private boolean status;
    private String mobileNo;
    private String beatOfficer;
    private String policeStation;
    private String beat;
    private String shoMobileNo;
    /**
     * A single point kept apart from latLngArrayList; nothing here derives one from the other.
     */
    private double latitude;
    private double longitude;
    private ArrayList<LatLng> latLngArrayList;

    /**
     * Leaves every field at its default, to be filled through the setters.
     */
    public Polygons() {
    }

    @Override
    public String toString() {
        return "Polygons{" +
                "name='" + name + '\'' +
                ", status=" + status +
                ", mobileNo='" + mobileNo + '\'' +
                ", beatOfficer='" + beatOfficer + '\'' +
                ", policeStation='" + policeStation + '\'' +
                ", beat='" + beat + '\'' +
                ", latitude=" + latitude +
                ", longitude=" + longitude +
                ", latLngArrayList=" + latLngArrayList +
                '}';
    }

    public String getPoliceStation() {
        return policeStation;
    }

    public void setPoliceStation(String policeStation) {
        this.policeStation = policeStation;
    }

    public String getBeat() {
        return beat;
    }

    public void setBeat(String beat) {
        this.beat = beat;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean getStatus() {
        return status;
    }

    public void setStatus(boolean status) {
        this.status = status;
    }

    public String getMobileNo() {
        return mobileNo;
    }

    public void setMobileNo(String mobileNo) {
        this.mobileNo = mobileNo;
    }

    public String getBeatOfficer() {
        return beatOfficer;
    }

    public void setBeatOfficer(String beatOfficer) {
        this.beatOfficer = beatOfficer;
    }

    public ArrayList<LatLng> getLatLngArrayList() {
        return latLngArrayList;
    }

    public void setLatLngArrayList(ArrayList<LatLng> latLngArrayList) {
        this.latLngArrayList = latLngArrayList;
    }

    public String getShoMobileNo() {
        return shoMobileNo;
    }

    public void setShoMobileNo(String shoMobileNo) {
        this.shoMobileNo = shoMobileNo;
    }

    /**
     * Returns 0 because no field holds a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeByte((byte) (status ? 1 : 0));
        dest.writeString(mobileNo);
        dest.writeString(beatOfficer);
        dest.writeString(policeStation);
        dest.writeString(beat);
        dest.writeString(shoMobileNo);
        dest.writeDouble(latitude);
        dest.writeDouble(longitude);
        dest.writeTypedList(latLngArrayList);
    }

    /**
     * Reads back in write order, where any nonzero status byte becomes true and the list is
     * rebuilt through LatLng.CREATOR.
     */
    private Polygons(Parcel in) {
        name = in.readString();
        status = in.readByte() != 0;
        mobileNo = in.readString();
        beatOfficer = in.readString();
        policeStation = in.readString();
        beat = in.readString();
        shoMobileNo = in.readString();
        latitude = in.readDouble();
        longitude = in.readDouble();
        latLngArrayList = in.createTypedArrayList(LatLng.CREATOR);
    }
}
