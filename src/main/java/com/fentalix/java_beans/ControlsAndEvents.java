/*
 * Holds the lists and integer-keyed maps of controls, control events, child controls and formulas
 * that one form is built from. It is a plain Serializable holder: it does no work of its own, and
 * each field stays null until its setter is called.
 */
package com.fentalix.java_beans;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Container for all fields, events, actions and formulas required to display a form
 */
public class ControlsAndEvents implements Serializable {
    private ArrayList<ControlBean> controlBeans;
    private ArrayList<ControlBeanEvent> controlBeansEvents;
    private ArrayList<ChieldControlBean> childcontrolBean;
    private HashMap<Integer, ArrayList<ControlBean>> controlBeanHashmap;
    private HashMap<Integer, ArrayList<ControlBeanEvent>> controlBeanEventsHashmap;
    private HashMap<Integer, ArrayList<ControlBeanEvent>> controlFormulaHashmap;

    private ArrayList<FormulaBean> formulaBean;

    /**
     * Getters return the stored references and setters keep the caller's collection as given. A
     * list added to through a getter therefore changes this container's contents.
     */
    public ArrayList<ChieldControlBean> getChildcontrolBean() {
        return childcontrolBean;
    }

    public HashMap<Integer, ArrayList<ControlBeanEvent>> getControlBeanEventsHashmap() {
        return controlBeanEventsHashmap;
    }

    public ArrayList<ControlBean> getControlBeans() {
        return controlBeans;
    }

    public ArrayList<ControlBeanEvent> getControlBeansEvents() {
        return controlBeansEvents;
    }

    public ArrayList<FormulaBean> getFormulaBean() {
        return formulaBean;
    }

    public void setChildcontrolBean(ArrayList<ChieldControlBean> childcontrolBean) {
        this.childcontrolBean = childcontrolBean;
    }

    public void setControlBeanEventsHashmap(HashMap<Integer, ArrayList<ControlBeanEvent>> controlBeanEventsHashmap) {
        this.controlBeanEventsHashmap = controlBeanEventsHashmap;
    }

    public void setControlBeans(ArrayList<ControlBean> controlBeans) {
        this.controlBeans = controlBeans;
    }

    public void setControlBeansEvents(ArrayList<ControlBeanEvent> controlBeansEvents) {
        this.controlBeansEvents = controlBeansEvents;
    }

    public void setFormulaBean(ArrayList<FormulaBean> formulaBean) {
        this.formulaBean = formulaBean;
    }

    /**
     * The text shows only the control and event lists. Child controls, both maps and formulas are
     * left out, so two containers can print alike yet differ.
     */
    @Override
    public String toString() {
        return "ControlsAndEvents{" +
                "controlBeans=" + controlBeans +
                ", controlBeansEvents=" + controlBeansEvents +
                '}';
    }
}
