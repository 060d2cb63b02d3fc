/*
 * Carries an authentication reply mapped from JSON by Gson: a response code and message, plus
 * identity, contact, address and photo strings. There are no setters or constructors, so Gson
 * fills the private fields by reflection, and callers only read them through the getters. Any key
 * missing from the JSON leaves its field null. Every value is kept as the raw string from the
 * reply.
 */
package com.fentalix.java_beans;

import java.io.Serializable;

import com.google.gson.annotations.SerializedName;

public class AuthResponse implements Serializable {
    /**
     * Each @SerializedName string equals its field's name, so renaming a Java field does not change its @SerializedName
     * string. Fields have getters only, no setters.
     */
    @SerializedName("responseCode")
    private String responseCode;
    /**
     * responseMessage pairs with responseCode above; both are plain strings, so any numeric test
     * on the code must parse it first.
     */
    @SerializedName("responseMessage")
    private String responseMessage;
    @SerializedName("uid")
    private String uid;
    /**
     * dob stays the raw JSON string; nothing here turns it into a date.
     */
    @SerializedName("dob")
    private String dob;
    @SerializedName("gender")
    private String gender;
    @SerializedName("name")
    private String name;
    @SerializedName("phone")
    private String phone;
    @SerializedName("co")
    private String co;
    @SerializedName("district")
    private String district;
    @SerializedName("house")
    private String house;
    @SerializedName("landMark")
    private String landMark;
    @SerializedName("location")
    private String location;
    @SerializedName("postalCode")
    private String postalCode;
    @SerializedName("postOffice")
    private String postOffice;
    @SerializedName("state")
    private String state;
    @SerializedName("country")
    private String country;
    @SerializedName("street")
    private String street;
    @SerializedName("subdist")
    private String subdist;
    @SerializedName("vtc")
    private String vtc;
    @SerializedName("vtcCode")
    private String vtcCode;
    /**
     * photo is stored like the other strings, but it is the one field that toString leaves out.
     */
    @SerializedName("photo")
    private String photo;
    @SerializedName("emailAddress")
    private String emailAddress;

    /**
     * Getters are sorted by name rather than field order, and each returns the stored reference
     * unchanged, null included.
     */
    public String getCo() {
        return co;
    }

    public String getCountry() {
        return country;
    }

    public String getDistrict() {
        return district;
    }

    public String getDob() {
        return dob;
    }

    public String getEmailAddress() {
        return emailAddress;
    }

    public String getGender() {
        return gender;
    }

    public String getHouse() {
        return house;
    }

    public String getLandMark() {
        return landMark;
    }

    public String getLocation() {
        return location;
    }

    public String getName() {
        return name;
    }

    public String getPhone() {
        return phone;
    }

    public String getPhoto() {
        return photo;
    }

    public String getPostOffice() {
        return postOffice;
    }

    public String getPostalCode() {
        return postalCode;
    }

    public String getResponseCode() {
        return responseCode;
    }

    public String getResponseMessage() {
        return responseMessage;
    }

    public String getState() {
        return state;
    }

    public String getStreet() {
        return street;
    }

    public String getSubdist() {
        return subdist;
    }

    public String getUid() {
        return uid;
    }

    public String getVtc() {
        return vtc;
    }

    public String getVtcCode() {
        return vtcCode;
    }

    /**
     * Builds a comma-separated list of key='value' pairs with no class name or braces around it,
     * printing missing fields as 'null'; photo is not included.
     */
    @Override
    public String toString() {
        return "responseCode='" + this.responseCode + '\'' +
                ", responseMessage='" + this.responseMessage + '\'' +
                ", uid='" + this.uid + '\'' +
                ", dob='" + this.dob + '\'' +
                ", gender='" + this.gender + '\'' +
                ", name='" + this.name + '\'' +
                ", phone='" + this.phone + '\'' +
                ", co='" + this.co + '\'' +
                ", district='" + this.district + '\'' +
                ", house='" + this.house + '\'' +
                ", landMark='" + this.landMark + '\'' +
                ", location='" + this.location + '\'' +
                ", postalCode='" + this.postalCode + '\'' +
                ", postOffice='" + this.postOffice + '\'' +
                ", state='" + this.state + '\'' +
                ", country='" + this.country + '\'' +
                ", street='" + this.street + '\'' +
                ", subdist='" + this.subdist + '\'' +
                ", vtc='" + this.vtc + '\'' +
                ", vtcCode='" + this.vtcCode + '\'' +
                ", emailAddress='" + this.emailAddress + '\'';
    }
}
