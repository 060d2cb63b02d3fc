package com.fentalix.java_beans;

import java.io.Serializable;

import unnamed.uq2;

/**
 * There is no serialVersionUID, so the runtime derives one from the class shape. Adding, removing
 * or retyping a field makes earlier serialized copies unreadable.
 */
public class AuthResponse implements Serializable {
    /**
     * Each uq2 string equals its field's name, so renaming a Java field does not change its uq2
     * string. Fields have getters only, no setters.
     */
    @uq2("responseCode")
    private String responseCode;
    @uq2("responseMessage")
    private String responseMessage;
    @uq2("uid")
    private String uid;
    @uq2("dob")
    private String dob;
    @uq2("gender")
    private String gender;
    @uq2("name")
    private String name;
    @uq2("phone")
    private String phone;
    @uq2("co")
    private String co;
    @uq2("district")
    private String district;
    @uq2("house")
    private String house;
    @uq2("landMark")
    private String landMark;
    @uq2("location")
    private String location;
    @uq2("postalCode")
    private String postalCode;
    @uq2("postOffice")
    private String postOffice;
    @uq2("state")
    private String state;
    @uq2("country")
    private String country;
    @uq2("street")
    private String street;
    @uq2("subdist")
    private String subdist;
    @uq2("vtc")
    private String vtc;
    @uq2("vtcCode")
    private String vtcCode;
    /**
     * photo is the only field that toString leaves out.
     */
    @uq2("photo")
    private String photo;
    @uq2("emailAddress")
    private String emailAddress;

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
     * Prints every field except photo, each quoted; null fields appear as 'null'. There is no
     * class name or closing bracket.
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
