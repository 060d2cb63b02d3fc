/*
 * Tracks one file attached to a form submission through its upload. It records the form, control
 * and child control it came from, its name, path and URI, whether the form data and the file were
 * sent, any error and its message, an attempt count, and creation and upload dates. It only holds
 * values: every field changes through its setter, and no method updates the flags or counters by
 * itself. Because equals and hashCode are not overridden, a Set of these, such as the one
 * SurveyDataBean keeps, tells entries apart by object identity, so two mappings with equal fields
 * are both kept.
 */
package com.fentalix.java_beans;

import android.net.Uri;

import java.util.Date;

public class UploadMapping
{
    private int formId;
    private int controlId;
    private String fileName;
    private String uniqueId;
    private boolean isPrimaryDataUploded;
    private boolean isFileUploded;
    private boolean isErrorInUpload;
    private String errorMessageIfAny;
    /**
     * createdDate and uplodedDate hold the Date object passed in rather than a copy, so changing
     * that Date afterwards changes these fields too.
     */
    private Date createdDate;
    /**
     * The URI is kept in its string form. setFileUri converts it with toString, and getFileUri
     * parses it back with Uri.parse on every call.
     */
    private String fileUri;
    private int childControlId;
    private int uploadAttempt;
    private String filePath;
    private Date uplodedDate;
    private String formName;
    private String uid;
    /**
     * Integer rather than int, so it stays null until setDocTagValue is called and can be set back
     * to null.
     */
    private Integer docTagValue;
    public int getChildControlId() {
        return childControlId;
    }

    public Integer getDocTagValue() {
        return docTagValue;
    }
    public String getFormName() {
        return formName;
    }

    public Date getUplodedDate() {
        return uplodedDate;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public int getUploadAttempt() {
        return uploadAttempt;
    }

    public boolean isErrorInUpload() {
        return isErrorInUpload;
    }

    public String getErrorMessageIfAny() {
        return errorMessageIfAny;
    }

    public Uri getFileUri() {
        return Uri.parse(fileUri);
    }

    public int getFormId() {
        return formId;
    }
    public int getControlId() {
        return controlId;
    }
    public String getFileName() {
        return fileName;
    }
    public String getUniqueId() {
        return uniqueId;
    }
    public String getUid() {
        return uid;
    }
    public boolean isPrimaryDataUploded() {
        return isPrimaryDataUploded;
    }
    public boolean isFileUploded() {
        return isFileUploded;
    }
    public Date getCreatedDate() {
        return createdDate;
    }
    public void setFormId(int formId) {
        this.formId = formId;
    }
    public void setControlId(int controlId) {
        this.controlId = controlId;
    }
    public void setFileName(String fileName)
    {this.fileName = fileName;}
    public void setUniqueId(String uniqueId) {
        this.uniqueId = uniqueId;
    }
    public void setPrimaryDataUploded(boolean primaryDataUploded) {
        isPrimaryDataUploded = primaryDataUploded;
    }
    public void setFileUploded(boolean fileUploded)
    {isFileUploded = fileUploded;}
    public void setCreatedDate(Date createdDate) {
        this.createdDate = createdDate;
    }
    /**
     * Calls toString on the argument, so passing null throws NullPointerException.
     */
    public void setFileUri(Uri fileUri) {
        this.fileUri = fileUri.toString();
    }
    public void setErrorInUpload(boolean errorInUpload) {
        isErrorInUpload = errorInUpload;
    }
    public void setErrorMessageIfAny(String errorMessageIfAny) {
        this.errorMessageIfAny = errorMessageIfAny;
    }

    public void setChildControlId(int childControlId) {
        this.childControlId = childControlId;
    }

    public void setUploadAttempt(int uploadAttempt) {
        this.uploadAttempt = uploadAttempt;
    }

    public void setUplodedDate(Date uplodedDate) {
        this.uplodedDate = uplodedDate;
    }

    public void setFormName(String formName) {
        this.formName = formName;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setDocTagValue(Integer docTagValue) {
        this.docTagValue = docTagValue;
    }


    /**
     * Prints all seventeen fields, with the URI in its stored string form.
     */
    @Override
    public String toString() {
        return "UploadMapping{" +
                "formId=" + formId +
                ", controlId=" + controlId +
                ", fileName='" + fileName + '\'' +
                ", uniqueId='" + uniqueId + '\'' +
                ", isPrimaryDataUploded=" + isPrimaryDataUploded +
                ", isFileUploded=" + isFileUploded +
                ", createdDate=" + createdDate +
                ", fileUri='" + fileUri + '\'' +
                ", isErrorInUpload=" + isErrorInUpload +
                ", errorMessageIfAny='" + errorMessageIfAny + '\'' +
                ", childControlId='" + childControlId + '\'' +
                ", uploadAttempt=" + uploadAttempt +
                ", filePath='" + filePath + '\'' +
                ", docTagValue=" + docTagValue +
                ", uplodedDate=" + uplodedDate +
                ", formName=" + formName +
                ", UID=" + uid +
                '}';
    }
}
