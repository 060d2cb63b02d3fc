package unnamed;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;

import androidx.core.content.ContextCompat;

import com.fentalix.ATTENDANCE.R;

/** The app's default palette, read from the current theme; used where a project brings no colours. */
public class ThemeColors {
    public final Context context;

    public ThemeColors(Context context) { this.context = context; }

    private int resolve(int attr, int fallback) {
        TypedValue v = new TypedValue();
        if (!context.getTheme().resolveAttribute(attr, v, true))
            return fallback;
        if (v.type >= TypedValue.TYPE_FIRST_COLOR_INT && v.type <= TypedValue.TYPE_LAST_COLOR_INT)
            return v.data;
        try {
            return ContextCompat.getColorStateList(context, v.resourceId).getDefaultColor();
        } catch (RuntimeException e) {
            return fallback;
        }
    }

    public int getPrimaryColor() { return resolve(R.attr.colorPrimary, Color.parseColor("#3F51B5")); }
    public int getSecondaryColor() { return resolve(R.attr.colorAccent, Color.parseColor("#FF4081")); }
    private int getPrimaryDarkColor() { return resolve(R.attr.colorPrimaryDark, Color.parseColor("#303F9F")); }
    public int getBackgroundColor() { return resolve(android.R.attr.colorBackground, Color.WHITE); }
    public int getTextColor() { return resolve(android.R.attr.textColorPrimary, Color.BLACK); }
    private int getHintColor() { return resolve(android.R.attr.textColorHint, Color.GRAY); }
    public int getStrokeColor() { return resolve(R.attr.colorControlNormal, Color.GRAY); }
    private int getInverseTextColor() { return resolve(android.R.attr.textColorPrimaryInverse, Color.WHITE); }

    public int getActionBarColor() { return getPrimaryColor(); }
    public int getButtonPrimaryColor() { return getPrimaryColor(); }
    public int getButtonSelectedColor() { return getPrimaryColor(); }
    public int getButtonColor() { return getPrimaryColor(); }
    public int getButtonSecondaryColor() { return getPrimaryDarkColor(); }
    public int getButtonUnselectedColor() { return getPrimaryDarkColor(); }
    public int getButtonTextColor() { return getInverseTextColor(); }
    public int getTitleTextColor() { return getInverseTextColor(); }
    public int getCardColor() { return getBackgroundColor(); }
    public int getAppBackgroundColor() { return getBackgroundColor(); }
    public int getControlBackgroundColor() { return getBackgroundColor(); }
    public int getControlBgColor() { return getBackgroundColor(); }
    public int getCntlBgColor() { return getBackgroundColor(); }
    public int getDefaultBgColor() { return getBackgroundColor(); }
    public int getLabelColor() { return getTextColor(); }
    public int getLabelTextColor() { return getTextColor(); }
    public int getInputTextColor() { return getTextColor(); }
    public int getTextboxTextColor() { return getTextColor(); }
    public int getInputHintColor() { return getHintColor(); }
    public int getTextboxHintColor() { return getHintColor(); }
    public int getButtonBorderColor() { return getStrokeColor(); }
    public int getButtonStrokeColor() { return getStrokeColor(); }
    public int getControlStrokeColor() { return getStrokeColor(); }
    public int getControlBgStrokeColor() { return getStrokeColor(); }
    public int getCntlBgStrokeColor() { return getStrokeColor(); }
    public int getDefaultStrokeColor() { return getStrokeColor(); }
    public int getDefaultBgStrokeColor() { return getStrokeColor(); }
}
