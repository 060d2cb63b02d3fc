/*
 * Defines the seventeen string codes for the actions an event can trigger, plus a StringDef
 * annotation over that same set. Android lint uses the annotation to check that String values
 * marked EventActionDef are one of these constants. Because the retention is SOURCE, the
 * annotation has no effect at run time.
 */
package com.fentalix.java_beans;

import androidx.annotation.StringDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Class encapsulating all host-event based actions
 */
public class EventActionDescriptor {

    /**
     * Each value is its constant's name without the ACTION_ prefix. A new action needs both a
     * constant here and an entry in the StringDef list below, or lint will flag its use wherever
     * EventActionDef is required.
     */
    public static final String ACTION_OPENPAGE = "OPENPAGE";
    public static final String ACTION_CLOSEDIALOG = "CLOSEDIALOG";
    public static final String ACTION_CLEARDATA = "CLEARDATA";
    public static final String ACTION_GETDATA = "GETDATA";
    public static final String ACTION_HIDE = "HIDE";
    public static final String ACTION_VISIBLE = "VISIBLE";
    public static final String ACTION_ACTIVE = "ACTIVE";
    public static final String ACTION_INACTIVE = "INACTIVE";
    public static final String ACTION_OPENDIALOG = "OPENDIALOG";
    public static final String ACTION_POSTFORMULA = "POSTFORMULA";
    public static final String ACTION_PUBLISH = "PUBLISH";
    public static final String ACTION_UNPUBLISH = "UNPUBLISH";
    public static final String ACTION_SUBSCRIBE = "SUBSCRIBE";
    public static final String ACTION_UNSUBSCRIBE = "UNSUBSCRIBE";
    public static final String ACTION_GETOFFLINEDATA = "GETOFFLINEDATA";
    public static final String ACTION_GETLOCATION = "GETLOCATION";
    public static final String ACTION_OPENMAP = "OPENMAP";

    /**
     * Type-defined annotation for event actions
     */
    @Retention(RetentionPolicy.SOURCE)
    @StringDef({ACTION_OPENPAGE,ACTION_CLOSEDIALOG,ACTION_CLEARDATA,ACTION_GETDATA,
            ACTION_HIDE,ACTION_VISIBLE,ACTION_ACTIVE,ACTION_INACTIVE,ACTION_OPENDIALOG,
            ACTION_POSTFORMULA,ACTION_PUBLISH,ACTION_UNPUBLISH,ACTION_SUBSCRIBE,ACTION_UNSUBSCRIBE,ACTION_GETOFFLINEDATA
            ,ACTION_GETLOCATION,ACTION_OPENMAP})
    public @interface EventActionDef{}
}
