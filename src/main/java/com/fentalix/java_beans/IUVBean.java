/*
 * Holds one project entry as seven String fields, with plain getters and setters and no
 * validation. Every field stays null until set. IUVProject keeps lists of these objects.
 */
package com.fentalix.java_beans;

import java.io.Serializable;

/**
 * Model class for a single project of the IUV framework, as held in the 'i', 'u' &
 * 'v' project lists
 *
 * @see IUVProject
 */
public class IUVBean implements Serializable
{
    private String applicationName;
    private String icon;
    private String projectId;
    private String userCategory;
    private String version;
    /**
     * favorite and offlineLogin are Strings rather than booleans, so they keep whatever text they
     * were set to.
     */
    private String favorite;
    private String offlineLogin;



    public String getApplicationName() {
        return applicationName;
    }

    public String getFavorite() {
        return favorite;
    }


    public String getIcon() {
        return icon;
    }


    public String getOfflineLogin() {
        return offlineLogin;
    }


    public String getProjectId() {
        return projectId;
    }


    public String getUserCategory() {
        return userCategory;
    }


    public String getVersion() {
        return version;
    }


    public void setApplicationName(String applicationName) {
        this.applicationName = applicationName;
    }


    public void setFavorite(String favorite) {
        this.favorite = favorite;
    }


    public void setIcon(String icon) {
        this.icon = icon;
    }


    public void setOfflineLogin(String offlineLogin) {
        this.offlineLogin = offlineLogin;
    }


    public void setProjectId(String projectId) {
        this.projectId = projectId;
    }


    public void setUserCategory(String userCategory) {
        this.userCategory = userCategory;
    }


    public void setVersion(String version) {
        this.version = version;
    }
}
