package unnamed;

import android.content.Context;

import androidx.appcompat.app.ActionBar;

import com.fentalix.datadesignstudio.MainActivity;

/** Colours a screen's action bar from the current project, or the default palette. */
public class ActionBarStyler {
    public static void apply(Context context, ActionBar bar) {
        if (bar != null) ViewStyler.applyActionBarBackground(context, MainActivity.currentProject, bar);
    }

    public static void applyStyle(Context context, ActionBar bar) {
        apply(context, bar);
    }
}
