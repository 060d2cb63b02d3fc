/*
 * Gathers the answers of one filled-in form: user, form, company and role IDs, location, creation
 * date and unique ID as plain fields, plus per-control values, multilingual text, grid rows and
 * upload records. The SparseArray collections are keyed by an integer control ID or position and
 * are created lazily by their setters. Each keyed getter therefore works only after at least one
 * matching setter call. OTP references build up as a comma-separated list instead of being
 * replaced.
 */
package com.fentalix.java_beans;

import android.util.SparseArray;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class SurveyDataBean implements Serializable
{
    private String userid;
    private int formId;
    private String companyID;
    private String latitude;
    private String longitude;
    private String createdDate, roleId;
    /**
     * eventControlID and otpReferences start as empty strings, while the other string fields start
     * null. setOtpReferences calls equalsIgnoreCase on otpReferences, so that field must not be
     * null.
     */
    private String unique_id,eventControlID="";
    private String otpReferences="";
    private String otpRegisteredMobileNumber;

    private SparseArray<String> controlIdAndValues;
    private SparseArray<Map<Integer,String>> controlMultilingualData;
    private LinkedHashMap<String, String> mapGrid;
    private SparseArray<LinkedHashMap<String, String>> textGrid;
    private SparseArray<Integer> childBean_size;
    private SparseArray<ArrayList<LinkedHashMap<String, String>>> textCSGrid;
    /**
     * volatile makes a write by one thread visible to reads on another without further locking.
     * The field starts empty.
     */
    private volatile String aadhaarNo = "";
    private Set<UploadMapping> uploadMapping;
    private int fileCounterOnDevice;
    public String getAadhaarNo() {
        return aadhaarNo;
    }

    /**
     * Returns null for a position never stored. It throws NullPointerException if setTextCSGrid
     * has never been called, since the SparseArray is only created there.
     */
    public ArrayList<LinkedHashMap<String, String>> getCSTextGrid(int position) {
        return textCSGrid.get(position);
    }

    /**
     * The stored Integer is unboxed, so the position must already have been recorded by
     * setChildBean_size. A missing key gives null, and intValue then throws.
     */
    public int getChildBean_size(int position) {
        return childBean_size.get(position).intValue();
    }

    public SparseArray<Map<Integer, String>> getControlMultilingualData() {
        return controlMultilingualData;
    }
    public String getUserid() {
        return userid;
    }

    public int getFormId() {
        return formId;
    }

    public String getCompanyID() {
        return companyID;
    }

    public String getLatitude() {
        return latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public String getCreatedDate() {
        return createdDate;
    }

    public SparseArray<String> getControlIdAndValues() {
        return controlIdAndValues;
    }

    public String getRoleId() {
        return roleId;
    }

    public String getUnique_id() {
        return unique_id;
    }

    public Set<UploadMapping> getUploadMapping() {
        return uploadMapping;
    }

    public LinkedHashMap<String, String> getMapGrid() {
        return mapGrid;
    }

    public LinkedHashMap<String, String> getTextGrid(int position) {
        return textGrid.get(position);
    }

    public int getFileCounterOnDevice() {
        return fileCounterOnDevice;
    }

    public String getOtpReferences() {
        return otpReferences;
    }

    public String getOtpRegisteredMobileNumber() {
        return otpRegisteredMobileNumber;
    }

    public void setAadhaarNo(String aadhaarNo) {
        this.aadhaarNo = aadhaarNo;
    }

    /**
     * append acts like put but is cheaper when position is larger than every key already stored,
     * as when rows come in increasing order. An existing position is overwritten.
     */
    public void setTextCSGrid(ArrayList<LinkedHashMap<String, String>> textCSGrid,int position) {
        if (this.textCSGrid==null)
            this.textCSGrid=new SparseArray<>();
        this.textCSGrid.append(position,textCSGrid);
    }

    public void setChildBean_size(int childBeanSize,int position) {
        if (this.childBean_size==null)
            this.childBean_size=new SparseArray<>();
        this.childBean_size.append(position,childBeanSize);
    }

    /**
     * put replaces any earlier map for the same controlId, so each control keeps only its latest
     * multilingual data.
     */
    public void setControlMultilingualData(int controlId, Map<Integer, String> multilingualData) {
        if (this.controlMultilingualData==null)
            this.controlMultilingualData=new SparseArray<>();
        this.controlMultilingualData.put(controlId,multilingualData);
    }

    public void setCompanyID(String companyID) {
        this.companyID = companyID;
    }

    public void setFormId(int formId) {
        this.formId = formId;
    }


    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public void setControlIdAndValues(SparseArray<String> controlIdAndValues) {
        this.controlIdAndValues = controlIdAndValues;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public void setUnique_id(String unique_id) {
        this.unique_id = unique_id;
    }

    public void setUploadMapping(Set<UploadMapping> uploadMapping) {
        this.uploadMapping = uploadMapping;
    }

    public void setMapGrid(LinkedHashMap<String, String> mapGrid) {
        this.mapGrid = mapGrid;
    }

    /**
     * sizeOfTextGrid is used as the SparseArray key, so getTextGrid must be called with that same
     * value to read this map back.
     */
    public void setTextGrid(LinkedHashMap<String, String> textGrid,int sizeOfTextGrid) {
        if (this.textGrid==null)
            this.textGrid=new SparseArray<>();
        this.textGrid.append(sizeOfTextGrid,textGrid);
    }

    public void setFileCounterOnDevice(int fileCounterOnDevice) {
        this.fileCounterOnDevice = fileCounterOnDevice;
    }

    /**
     * The first call on an empty field stores the value as it is, and each later call appends it
     * after a comma. For example, "A" then "B" gives "A,B". An empty argument on a non-empty field
     * adds a trailing comma.
     */
    public void setOtpReferences(String otpReferences) {
        if (this.otpReferences.equalsIgnoreCase(""))
            this.otpReferences = otpReferences;
        else
            this.otpReferences=this.otpReferences.concat(",").concat(otpReferences);
    }

    public void setOtpRegisteredMobileNumber(String otpRegisteredMobileNumber) {
        this.otpRegisteredMobileNumber = otpRegisteredMobileNumber;
    }

    public void setCreatedDate(String createdDate) {
        this.createdDate = createdDate;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public String getEventControlID() {
        return eventControlID;
    }

    public void setEventControlID(String eventControlID) {
        this.eventControlID = eventControlID;
    }

    /**
     * Prints only the identifying fields and controlIdAndValues, which appears through
     * SparseArray's own toString. Grids, OTP data, the Aadhaar number and upload mappings are left
     * out.
     */
    @Override
    public String toString() {
        return "SurveyDataBean{" +
                "userid='" + userid + '\'' +
                ", formId=" + formId +
                ", companyID='" + companyID + '\'' +
                ", latitude='" + latitude + '\'' +
                ", longitude='" + longitude + '\'' +
                ", createdDate='" + createdDate + '\'' +
                ", controlIdAndValues=" + controlIdAndValues +
                ", unique_id='" + unique_id + '\'' +
                ", eventControlID='" + eventControlID + '\'' +
                '}';
    }
}
