package unnamed;

import android.content.Context;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;

/** Screen metrics, menu column widths, and the optional wrapper around a form control. */
public class ViewUtils {
    public static DisplayMetrics getDisplayMetrics(Context context) { return context.getResources().getDisplayMetrics(); }
    public static DisplayMetrics getScreenMetrics(Context context) { return getDisplayMetrics(context); }
    public static int getColumnWidth(Context context, int columns) { return getDisplayMetrics(context).widthPixels / columns; }
    public static int getTwoColumnWidth(Context context) { return getColumnWidth(context, 2); }
    public static float dpToPx(int dp, Context context) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getDisplayMetrics(context));
    }

    /**
     * The view to add in place of a control's root. Controls are shown flat, with their own
     * separator line, so there is no wrapper and the callers add the root itself.
     */
    public static View wrapControl(Context context, View controlRoot) { return null; }
    public static View wrapControlView(Context context, View controlRoot) { return wrapControl(context, controlRoot); }
    public static View attachPanel(Context context, View controlRoot) { return wrapControl(context, controlRoot); }
    public static View buildEditableListItem(Context context, View controlRoot) { return wrapControl(context, controlRoot); }
    public static View createBorderLayout(Context context, View controlRoot) { return wrapControl(context, controlRoot); }
    public static View createPanel(Context context, View controlRoot) { return wrapControl(context, controlRoot); }
    public static View createPanelView(Context context, View controlRoot) { return wrapControl(context, controlRoot); }
    public static View createWrapper(Context context, View controlRoot) { return wrapControl(context, controlRoot); }
    public static View createWrapperView(Context context, View controlRoot) { return wrapControl(context, controlRoot); }
}
