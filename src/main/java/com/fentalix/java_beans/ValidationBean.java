/*
 * Bundles what a validation or event step needs about one control interaction. It holds the
 * activity, the control and its event lists, control and child control IDs, the form ID, the
 * pressed button with its checked state and text, the click positions, and the set of event tags
 * already run. It has no logic of its own: callers fill it through setters and pass it along.
 */
package com.fentalix.java_beans;

import android.widget.CompoundButton;

import com.fentalix.datadesignstudio.MainActivity;

import java.util.ArrayList;
import java.util.Set;

public class ValidationBean
{

    private ArrayList<ControlBeanEvent> beanEventArrayList;
    /**
     * Typed as MainActivity rather than a general Context, so code reading it can call that
     * activity's own methods.
     */
    private MainActivity context;
    private ControlBean controlBean;
    private int controlId;
    private int childControlId;
    private boolean check;
    private CompoundButton button;
    /**
     * formId starts at 0, position at "0", controlClickPosition empty and gridPositionClick at
     * "-1". The three positions are stored as strings, not ints.
     */
    private int formId=0;
    private String position="0";
    /**
     * Stored by reference, so tags added through this set are seen by every other holder of the
     * same Set instance. It is null until setEventTagsExecuted is called.
     */
    private Set<Integer> eventTagsExecuted;
    private String controlClickPosition="";
    private String gridPositionClick="-1";
    private String buttonText;

    public ArrayList<ControlBeanEvent> getBeanEventArrayList() {
        return beanEventArrayList;
    }
    public CompoundButton getButton() {
        return button;
    }
    public String getButtonText() {
        return buttonText;
    }
    public int getChildControlId() {
        return childControlId;
    }
    public MainActivity getContext() {
        return context;
    }
    public ControlBean getControlBean() {
        return controlBean;
    }
    public int getControlId() {
        return controlId;
    }
    public Set<Integer> getEventTagsExecuted() {
        return eventTagsExecuted;
    }
    /**
     * Reads Event_ControlWiseArrayList, which is declared at the end of the class, since Java lets
     * methods use a field declared later. It stays null until setEvent_ControlWiseArrayList runs.
     */
    public ArrayList<ControlBeanEvent> getEvent_ControlWiseArrayList() {
        return Event_ControlWiseArrayList;
    }
    public int getFormId() {
        return formId;
    }
    public String getPosition() {
        return position;
    }
    public String getControlClickPosition() {
        return controlClickPosition;
    }
    public boolean isCheck() {
        return check;
    }
    public void setBeanEventArrayList(ArrayList<ControlBeanEvent> beanEventArrayList) {
        this.beanEventArrayList = beanEventArrayList;
    }
    public void setButton(CompoundButton button) {
        this.button = button;
    }
    public void setButtonText(String buttonText) {
        this.buttonText = buttonText;
    }
    public void setCheck(boolean check) {
        this.check = check;
    }
    public void setChildControlId(int childControlId) {
        this.childControlId = childControlId;
    }
    public void setContext(MainActivity context) {
        this.context = context;
    }
    public void setControlBean(ControlBean controlBean) {
        this.controlBean = controlBean;
    }
    public void setControlId(int controlId) {
        this.controlId = controlId;
    }
    public void setEventTagsExecuted(Set<Integer> eventTagsExecuted) {
        this.eventTagsExecuted = eventTagsExecuted;
    }
    public void setEvent_ControlWiseArrayList(ArrayList<ControlBeanEvent> Event_ControlWiseArrayList) {
        this.Event_ControlWiseArrayList = Event_ControlWiseArrayList;
    }
    public void setFormId(int formId) {
        this.formId = formId;
    }
    public void setPosition(String position) {
        this.position = position;
    }
    public void setControlClickPosition(String controlClickPosition) {
        this.controlClickPosition = controlClickPosition;;
    }

    public String getGridPositionClick() {
        return gridPositionClick;
    }

    public void setGridPositionClick(String gridPositionClick) {
        this.gridPositionClick = gridPositionClick;
    }

    private ArrayList<ControlBeanEvent> Event_ControlWiseArrayList;

}
