/*
 * Groups project entries into three lists named i, u and v. The constructor starts each as an
 * empty list, so the getters return non-null lists until a setter replaces one.
 */
package com.fentalix.java_beans;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A class encapsulating all the different categories of projects
 */
public class IUVProject implements Serializable {
    private ArrayList<IUVBean> iProjects;
    private ArrayList<IUVBean> uProjects;
    private ArrayList<IUVBean> vProjects;

    public ArrayList<IUVBean> getIProjects() {
        return iProjects;
    }

    public ArrayList<IUVBean> getUProjects() {
        return uProjects;
    }

    public ArrayList<IUVBean> getVProjects() {
        return vProjects;
    }

    public IUVProject() {
        iProjects = new ArrayList<>();
        uProjects = new ArrayList<>();
        vProjects = new ArrayList<>();
    }

    /**
     * The setters keep the caller's list reference, so later changes through either reference are
     * shared.
     */
    public void setIProjects(ArrayList<IUVBean> iProjects) {
        this.iProjects = iProjects;
    }

    public void setUProjects(ArrayList<IUVBean> uProjects) {
        this.uProjects = uProjects;
    }

    public void setVProjects(ArrayList<IUVBean> vProjects) {
        this.vProjects = vProjects;
    }

}
