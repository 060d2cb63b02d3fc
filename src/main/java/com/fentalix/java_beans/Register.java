/*
 * Holds the details of one registration as plain string fields, with a no-argument constructor
 * that fills most of them with placeholder text and getters and setters that read and write each
 * field directly. A nested enum lists the nine parameter names of a register OTP request. The
 * class is Serializable, so an instance can be passed whole through Java serialization.
 */
package com.fentalix.java_beans;

import java.io.Serializable;

public class Register implements Serializable {
    private String status;
    private String state;
    private String country;
    private String mobileNo;
    private String otp;
    private String userName;
    private String email;
    private String password;
    private String identifier_hashcode;
    private String useValidity;
    private String imeino;
    private String source;

    public Register()
    {
        imeino="NA";
        mobileNo="NA";
        userName="NA";
        password="NA";
        email="NA";
        useValidity="Not Available";
        state="NA";
        source="NA";
        otp="";
        status="";
    }
    // ------ Enum for Register OTP  ------- //
    public enum RegisterOTPWebServiceParameter
    {
        /**
         * The constants carry no values of their own. Their names and declaration order, from
         * MOBILENO at ordinal 0 to IDENTIFIER_HASHCODE at ordinal 8, are all they expose.
         */
        MOBILENO,
        USERNAME,
        EMAILID,
        STATE,
        SOURCE,
        PASSWORD,
        COUNTRY,
        IMEINO,
        IDENTIFIER_HASHCODE
    }

    //getter methods..
    public String getCountry() {
        return country;
    }
    public String getMobileNo() {
        return mobileNo;
    }
    public String getOtp() {
        return otp;
    }
    public String getUserName() {
        return userName;
    }
    public String getEmail() {
        return email;
    }
    public String getPassword() {
        return password;
    }
    public String getIdentifier_hashcode() {
        return identifier_hashcode;
    }
    public String getUseValidity() {
        return useValidity;
    }
    /**
     * The IMEI accessors use the name Imei while the field is imeino. getImei returns "NA" until
     * setImei is called.
     */
    public String getImei() {
        return imeino;
    }
    public String getSource() {
        return source;
    }

    public String getStatus() {
        return status;
    }
    public String getState() {
        return state;
    }

    //setter methods.
    public void setCountry(String country) {
        this.country = country;
    }
    public void setMobileNo(String mobileNo) {
        this.mobileNo = mobileNo;
    }
    public void setOtp(String otp) {
        this.otp = otp;
    }
    public void setUserName(String userName) {
        this.userName = userName;
    }
    public void setEmail(String email) {
        this.email = email;
    }
    public void setPassword(String password) {
        this.password = password;
    }
    public void setIdentifier_hashcode(String identifier_hashcode) {
        this.identifier_hashcode = identifier_hashcode;
    }
    public void setUseValidity(String useValidity) {
        this.useValidity = useValidity;
    }
    public void setImei(String imei) {
        this.imeino = imei;
    }
    public void setSource(String source) {
        this.source = source;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setState(String state) {
        this.state = state;
    }
}
