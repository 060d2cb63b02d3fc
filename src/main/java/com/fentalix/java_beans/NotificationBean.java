/*
 * Holds one notification as plain data: ids, type, subject, description, remarks, a role id, a
 * form id and mapping for the page to open, a read flag and created and expiry dates. There is no
 * constructor beyond the default, so ints start at 0, the flag at false and the objects at null
 * until set. It is Serializable.
 */
package com.fentalix.java_beans;

import java.io.Serializable;
import java.util.Date;

public class NotificationBean implements Serializable {
    private int notificationId;
    private String notificationType;
    /**
     * Only stored and returned here; nothing links this id to OpenPageMapping.
     */
    private int OpenPageFormID;
    private String OpenPageMapping;
    private String remarks;
    private String notificationDescription;
    private String notificationSubject;
    /**
     * The getters return the Date objects themselves, not copies, so changing a returned Date
     * changes this bean too.
     */
    private Date expiryDate;
    /**
     * Starts false; only setReaden changes it.
     */
    private boolean readen;
    private String roleId;
    private Date createdDate;
    /**
     * A separate int from notificationId; no code here keeps the two consistent or unique.
     */
    private int uniqueNotificationId;

    public Date getCreatedDate() {
        return createdDate;
    }

    public Date getExpiryDate() {
        return expiryDate;
    }

    public String getNotificationDescription() {
        return notificationDescription;
    }

    public int getNotificationId() {
        return notificationId;
    }

    public String getNotificationSubject() {
        return notificationSubject;
    }

    public String getNotificationType() {
        return notificationType;
    }

    public int getOpenPageFormID() {
        return OpenPageFormID;
    }

    public String getOpenPageMapping() {
        return OpenPageMapping;
    }

    public String getRemarks() {
        return remarks;
    }

    public String getRoleId() {
        return roleId;
    }

    public int getUniqueNotificationId() {
        return uniqueNotificationId;
    }

    public boolean isReaden() {
        return readen;
    }

    public void setCreatedDate(Date createdDate) {
        this.createdDate = createdDate;
    }

    public void setExpiryDate(Date expiryDate) {
        this.expiryDate = expiryDate;
    }

    public void setNotificationDescription(String notificationDescription) {
        this.notificationDescription = notificationDescription;
    }

    public void setNotificationId(int notificationId) {
        this.notificationId = notificationId;
    }

    public void setNotificationSubject(String notificationSubject) {
        this.notificationSubject = notificationSubject;
    }

    public void setNotificationType(String notificationType) {
        this.notificationType = notificationType;
    }

    public void setOpenPageFormID(int openPageFormID) {
        OpenPageFormID = openPageFormID;
    }

    public void setOpenPageMapping(String openPageMapping) {
        OpenPageMapping = openPageMapping;
    }

    public void setReaden(boolean readen) {
        this.readen = readen;
    }

    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public void setUniqueNotificationId(int uniqueNotificationId) {
        this.uniqueNotificationId = uniqueNotificationId;
    }
}
