/*
 * Holds one grid entry's selection flag along with its control id, caption, parent control id, a
 * Class_gt_value string and a position. Either constructor sets the fields, and setters change
 * them later. Code that tracks multi-selection keeps one such object per entry and flips Flag
 * through setFlag.
 */
package com.fentalix.java_beans;

import java.io.Serializable;

/**
 * Model class for a grid's multi selection state
 */
public class GridCheckBean implements Serializable {
    private boolean Flag;                      /*Check If selected Or Not*/

    private int Id;                            /*CONTROL Id of Respective GRID */

    private String Caption_name;               /*CaptionName on for that GRID*/

    private int parent_ControlID;              /*ParentControlId (DETAIL CONTROL ID)*/

    private String Class_gt_value;

    private int position;                      /*Position of GRID*/

    public String getCaption_name() {
        return Caption_name;
    }

    public String getClass_gt_value() {
        return Class_gt_value;
    }

    public int getId() {
        return Id;
    }

    public int getParent_ControlID() {
        return parent_ControlID;
    }

    public int getPosition() {
        return position;
    }

    public boolean isFlag() {
        return Flag;
    }

    public void setCaption_name(String caption_name) {
        Caption_name = caption_name;
    }

    public void setClass_gt_value(String class_gt_value) {
        Class_gt_value = class_gt_value;
    }

    public void setFlag(boolean flag) {
        Flag = flag;
    }

    public void setId(int id) {
        Id = id;
    }

    public void setParent_ControlID(int parent_ControlID) {
        this.parent_ControlID = parent_ControlID;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    /**
     * This five-argument form leaves position at its default of 0. Where order matters, use the
     * six-argument constructor or call setPosition.
     */
    public GridCheckBean(String class_gt_value, boolean flag,int Id, String caption_name,int parent_ControlID)
    {
        this.Class_gt_value=class_gt_value;
        this.Flag=flag;
        this.Id=Id;
        this.Caption_name=caption_name;
        this.parent_ControlID=parent_ControlID;
    }
    /**
     * Sets every field. The argument order is class_gt_value, flag, id, caption, parent id,
     * position, which differs from the order the fields are declared in.
     */
    public GridCheckBean(String class_gt_value, boolean flag, int id, String caption_name, int parent_ControlID, int position)
    {
        this.Class_gt_value=class_gt_value;
        this.Flag=flag;
        // The field can be assigned without this. because the lowercase parameter id does not
        // shadow the field Id.
        Id = id;
        this.Caption_name=caption_name;
        this.parent_ControlID=parent_ControlID;
        this.position=position;
    }
}
