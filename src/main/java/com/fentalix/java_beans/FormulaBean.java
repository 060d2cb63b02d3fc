/*
 * Serializable holder for one formula record. It stores the form and formula ids as ints, a String
 * controlID, the formula text, its type and category, and the failAction and failMsg strings. It
 * does no validation or parsing, and nothing here links the formula text to a control. Getters
 * return exactly what the setters stored.
 */
package com.fentalix.java_beans;

import java.io.Serializable;

/**
 * Model class for holding values for a single form's formula
 */
public class FormulaBean implements Serializable
{

    /**
     * The two int ids default to 0, while every String field, controlID included, stays null until
     * set.
     */
    private int form_ID;
    private int formulaID;
    private String controlID;
    private String formula;
    private String formulaType;
    private String failAction;
    private String failMsg;
    private String category;

    public String getCategory() {
        return category;
    }


    public String getControlID() {
        return controlID;
    }


    public String getFailAction() {
        return failAction;
    }


    public String getFailMsg() {
        return failMsg;
    }


    public int getForm_ID() {
        return form_ID;
    }


    public String getFormula() {
        return formula;
    }


    public int getFormulaID() {
        return formulaID;
    }


    public String getFormulaType() {
        return formulaType;
    }


    public void setCategory(String category) {
        this.category = category;
    }


    public void setControlID(String controlID) {
        this.controlID = controlID;
    }


    public void setFailAction(String failAction) {
        this.failAction = failAction;
    }


    public void setFailMsg(String failMsg) {
        this.failMsg = failMsg;
    }


    public void setForm_ID(int form_ID) {
        this.form_ID = form_ID;
    }


    public void setFormula(String formula) {
        this.formula = formula;
    }


    public void setFormulaID(int formulaID) {
        this.formulaID = formulaID;
    }


    public void setFormulaType(String formulaType) {
        this.formulaType = formulaType;
    }

    @Override
    public String toString() {
        // Lists all eight fields and quotes the String ones. A field that was never set prints
        // inside the quotes, for example failMsg='null'.
        return "FormulaBean{" +
                "form_ID=" + form_ID +
                ", formulaID=" + formulaID +
                ", controlID='" + controlID + '\'' +
                ", formula='" + formula + '\'' +
                ", formulaType='" + formulaType + '\'' +
                ", failAction='" + failAction + '\'' +
                ", failMsg='" + failMsg + '\'' +
                ", category='" + category + '\'' +
                '}';
    }
}
