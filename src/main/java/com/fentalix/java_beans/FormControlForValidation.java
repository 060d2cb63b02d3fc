package com.fentalix.java_beans;

import android.view.View;

/** A mandatory control of the open form: its caption, its input view and the view's kind ("Spinner", "EditText", "LABEL"). */
public class FormControlForValidation {
    private String caption, type;
    private View view;

    public void setCaption(String caption) { this.caption = caption; }
    public void setView(View view) { this.view = view; }
    public void setType(String type) { this.type = type; }
}
