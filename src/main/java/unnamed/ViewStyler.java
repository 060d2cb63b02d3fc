/*
 * Turns project, form and control settings into Android view styling: colors, typefaces, text
 * sizes, drawables, margins and required-field labels. Most methods follow one path: read a string
 * or int setting from a ProjectBean, FormBean, ControlBean or ChieldControlBean, skip it when it
 * is null or empty, parse it, and push the result onto the view. When the project is null or not
 * downloaded, colors come from ThemeColors instead. applyExtraSettings writes JSON extra settings
 * into the beans, so it must run before applyCaptionStyle, applyValueStyle or the button methods
 * for those values to take effect. loadTypeface, applyTextStyle and computeColorShades are shared
 * helpers that feed the view-level methods.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.AppCompatEditText;

import com.github.ksoichiro.android.observablescrollview.ObservableScrollView;
import com.google.android.material.textfield.TextInputLayout;
import com.fentalix.datadesignstudio.MainActivity;
import com.fentalix.java_beans.ChieldControlBean;
import com.fentalix.java_beans.ControlBean;
import com.fentalix.java_beans.FormBean;
import com.fentalix.java_beans.ProjectBean;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Utility class that applies visual styles (colors, fonts, backgrounds, text)
 * to app ui views based on project settings.
 */
public class ViewStyler
{

    /**
     * Applies the text color to a text view from either the project settings or
     * from the device theme as a fallback.
     *
     */
    public static void applyTextViewColor(Context context, final ProjectBean project, final TextView txtView) {
        // Project colors are used only when the project is non-null and isDownloded() is true. In
        // every other case the theme's button text color is used, and the same happens when
        // reading the project color throws. A plain text view gets the project's button text color
        // here, not a label color.
        if (project != null && project.isDownloded()) {
            try {
                txtView.setTextColor(project.getBtnTextColor());
            }catch (Exception ex){
                final ThemeColors colors = new ThemeColors(context);
                txtView.setTextColor(colors.getButtonTextColor());
            }
        } else {
            final ThemeColors colors = new ThemeColors(context);
            txtView.setTextColor(colors.getButtonTextColor());
        }
    }

    /**
     * Applies styles to a text input field including fonts, font size,
     * background and input focus colors.
     *
     */
    @SuppressLint("RestrictedApi")
    public static void styleInputField(final TextInputLayout inputLayout,
                                       final EditText inputTxtView, final MainActivity activity,
                                       final ControlBean controlBean, final ViewGroup parentView) {
        // Any parse failure below jumps to the catch, for example a bad color string or a size
        // that is not a number. Styles after the failing one are not applied, while those already
        // set stay on the view.
        try {
            final String captionFontColor = controlBean.getCaptionFontColor();
            final String valueFontStyle = controlBean.getValueFontStyle();
            final String valueFontSize = controlBean.getValueFontSize();
            final String valueFontFace = controlBean.getValueFontFace();
            final String valueBgColor = controlBean.getValueBackgroundColor();
            final String captionBgColor = controlBean.getCaptionBackgroundColor();

            // bg color caption and value.

            if (valueBgColor != null && !valueBgColor.equalsIgnoreCase("")) {
                if (captionBgColor != null && !captionBgColor.equalsIgnoreCase("")) {
                    // The parent view gets the rounded drawable only when the caption and value
                    // backgrounds are both set and equal, ignoring case. For example, "#ffffff"
                    // and "#FFFFFF" match, so caption and value sit on one shared background.
                    if (captionBgColor.equalsIgnoreCase(valueBgColor)) {

                        int backColor = Color.parseColor(valueBgColor);


                        parentView.setBackground(DrawableFactory.createDrawable(
                                backColor,
                                backColor,
                                backColor,
                                backColor,1,backColor,20));
                    }

                }
            }

            // applyTextStyle does nothing when the style is null. It only calls setTypeface when
            // the style names bold, italic or normal, so this first call applies the style with
            // the default font family.
            if (valueFontStyle != null && !valueFontStyle.equalsIgnoreCase("")) {
                applyTextStyle(inputTxtView, null, valueFontStyle);
            }

            if (valueFontFace != null && !valueFontFace.equalsIgnoreCase("")) {
                // The face is applied through a second applyTextStyle call. A face given without a
                // style that names bold, italic or normal is loaded but never set on the view.
                final Typeface font = loadTypeface(activity, valueFontFace);

                applyTextStyle(inputTxtView, font, valueFontStyle);
            }

            if (valueFontSize != null && !valueFontSize.equalsIgnoreCase("")) {
                // TextView.setTextSize(float) reads the number as scaled pixels, so "16" gives
                // 16sp. A value that is not a number, such as "16px", throws NumberFormatException
                // into the catch.
                inputTxtView.setTextSize(Float.parseFloat(valueFontSize));
            }


            if (captionFontColor != null && !captionFontColor.equalsIgnoreCase("")) {
                // The caption font color doubles as the focus and hint color of the input layout.
                // applyInputFocusColor throws on a bad color, on a layout whose runtime class
                // lacks the expected private members, or on an edit text that is not an
                // AppCompatEditText. Each of these ends in this method's catch.
                applyInputFocusColor(captionFontColor, inputLayout, inputTxtView);
            }

            //Here We check for background color. If we have value color than we set it
            if (valueBgColor != null && !valueBgColor.equalsIgnoreCase("")) {
                int backColor = Color.parseColor(valueBgColor);

                // The value background wins over the caption background here. The layout gets its
                // drawable even when the parent already received the same one above.
                inputLayout.setBackground(DrawableFactory.createDrawable(
                        backColor,
                        backColor,
                        backColor,
                        backColor,1,backColor,20));
            }
            //else checking caption color
            else if (captionBgColor != null && !captionBgColor.equalsIgnoreCase("")) {
                int backColor = Color.parseColor(captionBgColor);

                inputLayout.setBackground(DrawableFactory.createDrawable(
                        backColor,
                        backColor,
                        backColor,
                        backColor,1,backColor,20));

            }

        }catch (Exception ex){
            // Errors are logged, not rethrown. Callers therefore cannot tell a partly styled field
            // from a fully styled one.
            ErrorLogger.log(ex);
        }

    }

    /**
     * Hides the caption view if the caption type is configured to not display.
     *
     */
    public static void hideCaptionIfHidden(ControlBean controlBean, TextView labelView) {
        try {
            // The match ignores case, so "do not show" also hides the caption. No branch sets
            // VISIBLE, so a caption hidden once stays hidden even if the caption type later
            // changes.
            if (controlBean.getCaptionType() != null && controlBean.getCaptionType().equalsIgnoreCase("DO NOT SHOW"))
            {
                labelView.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Applies styles (font, size, color, background) to a caption text view
     * using values from either a ControlBean or ChieldControlBean.
     *
     */
    public static void applyCaptionStyle(View captionTxtView, final Object object, final Context context) {

        // Views that are not TextViews are left alone without error. Button, EditText and
        // RadioButton all count as TextViews and are styled.
        if (captionTxtView instanceof TextView)
        {
            final TextView captionTextView = (TextView) captionTxtView;
            String captionFontStyle;
            String captionFontFace;
            String captionFontSize;
            String captionFontColor;
            String captionBgColor;

            // read control bean
            if (object instanceof ControlBean) {
                final ControlBean controlBean = (ControlBean) object;

                captionFontStyle = controlBean.getCaptionFontStyle();
                captionFontFace = controlBean.getCaptionFontFace();
                captionFontSize = controlBean.getCaptionFontSize();
                captionFontColor = controlBean.getCaptionFontColor();
                captionBgColor = controlBean.getCaptionBackgroundColor();
            }
            // read chield control bean
            else
            {
                // Any object that is not a ControlBean is cast to ChieldControlBean. Another type
                // throws ClassCastException, and a null object passes the cast but fails on the
                // first getter. Neither case is caught in this method.
                final ChieldControlBean chieldControlBean = (ChieldControlBean) object;

                captionFontStyle = chieldControlBean.getCaptionFontStyle();
                captionFontFace = chieldControlBean.getCaptionFontFace();
                captionFontSize = chieldControlBean.getCaptionFontSize();
                captionFontColor = chieldControlBean.getCaptionFontColor();
                captionBgColor = chieldControlBean.getCaptionBackgroundColor();
            }

            // Without a face, applyTextStyle still runs with a null typeface. Style keywords then
            // switch the view to the default family in that style.
            if (captionFontFace != null && !captionFontFace.equalsIgnoreCase("")) {
                final Typeface font = loadTypeface(context, captionFontFace);
                applyTextStyle(captionTextView, font, captionFontStyle);
            } else {
                applyTextStyle(captionTextView, null, captionFontStyle);
            }
            if (captionFontSize != null && !captionFontSize.equalsIgnoreCase("")) {
                // Unlike the background color below, failures in font size and font color parsing
                // are not caught here and propagate to the caller.
                captionTextView.setTextSize(Float.parseFloat(captionFontSize));
            }

            if (captionFontColor != null && !captionFontColor.equalsIgnoreCase("")) {
                captionTextView.setTextColor(Color.parseColor(captionFontColor));
            }

            if (captionBgColor != null && !captionBgColor.equalsIgnoreCase(""))
            {
                int back;
                try {
                    // An invalid background string falls back to white instead of aborting, so a
                    // bad background does not stop the caption from being styled.
                    back = Color.parseColor(captionBgColor);
                }catch (Exception ex){

                    back = Color.parseColor("#FFFFFF");
                }

                captionTextView.setBackground(
                        DrawableFactory.createDrawable(back,back,back,back,1,back,20)
                );

            }
        }
    }

    /**
     * Parses a hex color string and generates a color scheme (a more saturated
     * shade, a less saturated shade, and the base color).
     *
     */
    public static int[] parseColorScheme(String color)
    {
        // Index 0 is the raised-saturation shade and index 1 the lowered one, except for a fully
        // unsaturated base: there index 0 has 30% saturation and index 1 has 90%. Index 2 is the
        // input string unchanged. The hex strings from toHexColor carry no alpha, so the first two
        // ints come out fully opaque.
        final String[] schemeColorArr = computeColorShades(color);
        final String base = schemeColorArr[0];
        final String secondary = schemeColorArr[1];
        final String third = schemeColorArr[2];
        final int bas = Color.parseColor(base);
        final int sec = Color.parseColor(secondary);
        final int tri = Color.parseColor(third);
        final int[] newColor = new int[]{bas, sec, tri};
        return newColor;
    }

    /**
     * Converts RGB components into a hex color string.
     *
     */
    public static String toHexColor(final int r, final int g, final int b) {
        // Each component is written as two lowercase hex digits, so (255, 128, 0) gives "#ff8000".
        // The caller in this class passes Color.red, green and blue results, which always lie in
        // 0–255.
        return String.format("#%02x%02x%02x", r, g, b);
    }

    /**
     * Computes shade variations (lighter/darker) of a given hex color by
     * adjusting its saturation in HSV space.
     *
     */
    public static String[] computeColorShades(final String baseColor) {
        // An invalid string makes Color.parseColor throw IllegalArgumentException, which is not
        // caught here. The input's alpha is dropped for both shades, because only hue, saturation
        // and value are carried over.
        int color = Color.parseColor(baseColor);
        final float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        final float hue = hsv[0];
        final float saturation = hsv[1];
        final float value = hsv[2];
        // Saturation is handled as a percentage from 0 to 100. The first shade raises it by a step
        // that shrinks near the top, so it never passes 100%. For example, 50% becomes 80%, 75%
        // becomes 95%, 88% becomes 98% and 93% becomes 98%.
        final float saturationPerent = (saturation * 100);
        float firstSaturation = saturation;

        if (saturationPerent <= 70) {
            firstSaturation = (saturationPerent + 30) / 100;
        } else if (saturationPerent <= 80) {
            firstSaturation = (saturationPerent + 20) / 100;
        } else if (saturationPerent <= 90) {
            firstSaturation = (saturationPerent + 10) / 100;
        } else if (saturationPerent <= 95) {
            firstSaturation = (saturationPerent + 5) / 100;
        } else {
            // Above 95%, exactly 100% drops to 90%, so this shade still differs from the base. Any
            // other value above 95% keeps the base saturation, so for 98% the first shade equals
            // the base color.
            if (saturation == 1.0d) {
                firstSaturation = 0.90f;
            } else if (saturation == 0.0d) {
                firstSaturation = 0.20f;
            }
        }

        // Hue and value are kept, so the shade differs from the base only in saturation.
        final float[] newhsv = new float[]{hue, firstSaturation, value};
        color = Color.HSVToColor(newhsv);
        final int red = Color.red(color);
        final int green = Color.green(color);
        final int blue = Color.blue(color);
        final String firstColor = toHexColor(red, green, blue);
        float secondSaturation = saturation;
        // Full saturation gives 20%, and zero saturation (greys, white and black) gives 90%. Other
        // inputs lose 30, 20, 10 or 5 points depending on their range: 50% becomes 20%, 25%
        // becomes 5%, 12% becomes 2% and 7% becomes 2%. Anything below 5% stays unchanged.
        if (saturation == 1.0d) {
            secondSaturation = 0.20f;
        } else if (saturation == 0.0d) {
            secondSaturation = 0.90f;
        } else {
            if (saturationPerent >= 30) {
                secondSaturation = (saturationPerent - 30) / 100F;
            } else if (saturationPerent >= 20) {
                secondSaturation = (saturationPerent - 20) / 100F;
            } else if (saturationPerent >= 10) {
                secondSaturation = (saturationPerent - 10) / 100F;
            } else if (saturationPerent >= 5) {
                secondSaturation = (saturationPerent - 5) / 100F;
            }
        }

        final float[] secondNewHsv = new float[]{hue, secondSaturation, value};
        color = Color.HSVToColor(secondNewHsv);
        final int red2 = Color.red(color);
        final int green2 = Color.green(color);
        final int blue2 = Color.blue(color);
        final String baseFirstColor = toHexColor(red2, green2, blue2);
        // parseColorScheme reads the array in this order: first shade, second shade, then the
        // caller's original string.
        final String[] colorArr = new String[3];
        colorArr[0] = firstColor;
        colorArr[1] = baseFirstColor;
        colorArr[2] = baseColor;
        return colorArr;
    }

    /**
     * Applies styles to a value view including text styling, font, size,
     * color and background configuration from various bean types.
     *
     */
    public static void applyValueStyle(View valueView, final Object object, Context context, ViewGroup
            parentContainer)
    {
        try {
            // The "" defaults are replaced by whatever the bean getters return, which may be null.
            // That is why every use below still checks for null.
            String valueFontStyle = "";
            String valueFontFace = "";
            String valueFontSize = "";
            String valueFontColor = "";
            String valueBgColor = "";
            String captionBgColor = "";


            // The dispatch matches applyCaptionStyle: any object that is not a ControlBean is cast
            // to ChieldControlBean. Here a failed cast or a null object is caught and logged at
            // the end.
            if (object instanceof ControlBean) {
                final ControlBean controlBean = (ControlBean) object;

                valueFontStyle = controlBean.getValueFontStyle();
                valueFontFace = controlBean.getValueFontFace();
                valueFontSize = controlBean.getValueFontSize();
                valueFontColor = controlBean.getValueFontColor();
                valueBgColor = controlBean.getValueBackgroundColor();
                captionBgColor = controlBean.getCaptionBackgroundColor();

            } else
            {
                final ChieldControlBean chieldControlBean = (ChieldControlBean) object;

                valueFontStyle = chieldControlBean.getValueFontStyle();
                valueFontFace = chieldControlBean.getValueFontFace();
                valueFontSize = chieldControlBean.getValueFontSize();
                valueFontColor = chieldControlBean.getValueFontColor();
                valueBgColor = chieldControlBean.getValueBackgroundColor();
                captionBgColor = chieldControlBean.getCaptionBackgroundColor();
            }


            // The shared-background rule from styleInputField applies: equal, non-empty caption
            // and value colors give the parent container the rounded drawable.
            if (valueBgColor != null && !valueBgColor.equalsIgnoreCase(""))
            {
                if (captionBgColor != null && !captionBgColor.equalsIgnoreCase(""))
                {
                    if (captionBgColor.equalsIgnoreCase(valueBgColor))
                    {
                        int backColor = Color.parseColor(valueBgColor);

                        parentContainer.setBackground(
                                DrawableFactory.createDrawable(backColor,backColor,backColor,backColor,1,backColor,20)
                        );
                    }
                }
            }

            // RadioButton and EditText both subclass TextView, so they must be tested before the
            // TextView branch. Reordering would send them into the generic branch, which also sets
            // a value background on the view.
            if (valueView instanceof RadioButton)
            {
                // Radio buttons get font, style, size and text color here, but no background of
                // their own.
                final RadioButton radioBtn = (RadioButton) valueView;

                if (valueFontFace != null && !valueFontFace.equalsIgnoreCase("")) {
                    final Typeface font = loadTypeface(context, valueFontFace);
                    applyTextStyle(radioBtn, font, valueFontStyle);
                } else {

                    applyTextStyle(radioBtn, null, valueFontStyle);
                }

                if (valueFontSize != null && !valueFontSize.equalsIgnoreCase("")) {
                    radioBtn.setTextSize(Float.parseFloat(valueFontSize));
                }

                if (valueFontColor != null && !valueFontColor.equalsIgnoreCase("")) {
                    radioBtn.setTextColor(Color.parseColor(valueFontColor));
                }
            }
            else if (valueView instanceof EditText)
            {
                final EditText editText = (EditText) valueView;

                // Text and hint receive the same value color, so the hint stands out only by its
                // content.
                if (valueFontColor != null && !valueFontColor.equalsIgnoreCase("")) {
                    editText.setTextColor(Color.parseColor(valueFontColor));
                    editText.setHintTextColor(Color.parseColor(valueFontColor));
                }

                if (valueFontFace != null && !valueFontFace.equalsIgnoreCase("")) {
                    final Typeface font = loadTypeface(context, valueFontFace);
                    applyTextStyle(editText, font, valueFontStyle);
                }
                else
                {
                    applyTextStyle(editText, null, valueFontStyle);
                }

                if (valueFontSize != null && !valueFontSize.equalsIgnoreCase(""))
                {
                    editText.setTextSize(Float.parseFloat(valueFontSize));
                }
                if (valueBgColor != null && !valueBgColor.equalsIgnoreCase(""))
                {
                }
            }
            else if (valueView instanceof TextView)
            {
                TextView textView = (TextView) valueView;

                if (valueFontFace != null && !valueFontFace.equalsIgnoreCase(""))
                {
                    Typeface font = loadTypeface(context, valueFontFace);
                    applyTextStyle(textView, font, valueFontStyle);


                }
                else
                {
                    applyTextStyle(textView, null, valueFontStyle);
                }

                if (valueFontSize != null && !valueFontSize.equalsIgnoreCase(""))
                {
                    textView.setTextSize(Float.parseFloat(valueFontSize));
                }
                if (valueFontColor != null && !valueFontColor.equalsIgnoreCase(""))
                {
                    textView.setTextColor(Color.parseColor(valueFontColor));
                }

                // Only a plain TextView gets its own value background drawable. When caption and
                // value colors matched, the parent has one too, and the two are drawn one over the
                // other.
                if (valueBgColor != null && !valueBgColor.equalsIgnoreCase(""))
                {
                    int backColor = Color.parseColor(valueBgColor);

                    textView.setBackground(
                            DrawableFactory.createDrawable(backColor,backColor,backColor,backColor,1,backColor,20)
                    );
                }
            }
        }catch (Exception ex){
            // Any parse or cast failure stops the remaining steps and is logged. Settings applied
            // before the failure remain.
            ErrorLogger.log(ex);
        }
    }

    /**
     * Applies the configured action bar background color from project settings,
     * or falls back to the device theme color.
     *
     */
    public static void applyActionBarBackground(Context context, ProjectBean project, ActionBar
            actionBarHost) {
        // This uses the same project-or-theme fallback as applyTextViewColor, here for the action
        // bar background drawable.
        if (project != null && project.isDownloded()) {
            try {
                actionBarHost.setBackgroundDrawable(new ColorDrawable(project.getActBarBgColor()));
            } catch (Exception ex) {
                final ThemeColors colors = new ThemeColors(context);
                actionBarHost.setBackgroundDrawable(new ColorDrawable(colors.getActionBarColor()));
            }
        } else {
            final ThemeColors colors = new ThemeColors(context);
            actionBarHost.setBackgroundDrawable(new ColorDrawable(colors.getActionBarColor()));
        }
    }

    /**
     * Applies a gradient or solid background to a button based on the form
     * description value and project gradient settings.
     *
     */
    public static void applyButtonBackground(Context context, FormBean formBean, Button btn, ProjectBean project) {
        try {
            // The gradient path needs the flag to be "y", ignoring case. A null flag, the text
            // "null", or any other value goes to the plain-color branch.
            if (project.getIsGradientColor() != null && !project.getIsGradientColor().equalsIgnoreCase("null") && project.getIsGradientColor().equalsIgnoreCase("y")) {
                if (StringUtils.hasValue(formBean.getFormDescription())) {
                    String formDescription = formBean.getFormDescription();
                    // The form description is read as a base color string, for example "#ff8080".
                    // Shades 0 and 1 from parseColorScheme become the gradient ends, and the base
                    // color itself is not used. RIGHT_LEFT puts shade 0 at the right edge and
                    // shade 1 at the left.
                    int[] shades = ViewStyler.parseColorScheme(formDescription);
                    int color[] = {shades[0], shades[1],};
                    GradientDrawable gradientDrawable = new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT, color);
                    gradientDrawable.setCornerRadius(0f);
                    btn.setBackground(gradientDrawable);
                } else {
                    btn.setBackgroundColor(project.getBtnBgUnselStateColor());

                }
            } else {
                // In the plain branch, a description counts as a color only if it contains "#".
                // Text without one, empty text and null all get the project's unselected button
                // color.
                if (formBean.getFormDescription() != null) {
                    if (StringUtils.hasValue(formBean.getFormDescription())) {
                        if (formBean.getFormDescription().contains("#")) {
                            btn.setBackgroundColor(Color.parseColor(formBean.getFormDescription()));
                        } else {
                            btn.setBackgroundColor(project.getBtnBgUnselStateColor());
                        }
                    } else {
                        btn.setBackgroundColor(project.getBtnBgUnselStateColor());
                    }
                } else {
                    btn.setBackgroundColor(project.getBtnBgUnselStateColor());


                }
            }
        } catch (Exception e) {
            // A bad color string such as "#zz" lands here and falls back to the unselected color.
            // This fallback reads from project again, so project must be non-null.
            btn.setBackgroundColor(project.getBtnBgUnselStateColor());
        }
    }

    /**
     * Applies the default button styling from the device theme colors.
     *
     */
    public static void applyDefaultButtonStyle(final Context context, final Button button) {

        // ThemeColors is built fresh from the context on each call. The selected color fills the
        // first two color arguments and the unselected color the next two, the same layout
        // applyButtonStyle uses for the project's selected and unselected colors.
        final ThemeColors colors = new ThemeColors(context);
        final GradientDrawable bg = DrawableFactory.createDrawable(colors.getButtonSelectedColor(), colors
                .getButtonSelectedColor(), colors.getButtonUnselectedColor(), colors.getButtonUnselectedColor(), 1, colors.getButtonStrokeColor(), 0f);
        button.setBackground(bg);
        button.setTextColor(colors.getButtonTextColor());
    }

    /**
     * Applies project-specific styling to a button including text color,
     * background gradient, and stroke. Falls back to the default style if
     * project settings are unavailable.
     *
     */
    public static void applyButtonStyle(Context context, ProjectBean project, Button button) {
        // An exception from a project getter or from building the drawable switches the whole
        // button to the theme style. The theme text color then replaces any project text color
        // already set, so text and background never come from different sources.
        if (project != null && project.isDownloded()) {
            try {
                button.setTextColor(project.getBtnTextColor());
                button.setBackground(DrawableFactory.createDrawable(project
                        .getBtnBgSelStateColor(), project.getBtnBgSelStateColor(), project
                        .getBtnBgUnselStateColor(), project.getBtnBgUnselStateColor(), 1, project
                        .getBtnStrokeColor(), 0f));
            } catch (Exception ex) {
                applyDefaultButtonStyle(context, button);
            }
        } else {
            applyDefaultButtonStyle(context, button);
        }
    }

    /**
     * Applies styled background and margins to a button using project settings.
     * Supports a configurable stroke width and optional stroke color.
     *
     */
    public static void applyButtonStyleWithMargins(Context context, ProjectBean project, Button button,
                                                   int radiusFloat, String captionFontColor) {
        // border starts as the project's stroke color. A non-empty captionFontColor replaces it,
        // so "#000000" gives black. An invalid caption color throws, and the catch restyles the
        // button from the theme.
        int border;
        if (project != null && project.isDownloded()) {
            try {
                button.setTextColor(project.getBtnTextColor());
                border = project.getBtnStrokeColor();
                if (captionFontColor != null && !captionFontColor.equals("")){
                    border = Color.parseColor(captionFontColor);
                }
                // radiusFloat is passed in the fifth position, where applyButtonStyle passes 1,
                // and 50f takes the last position instead of 0f.
                button.setBackground(DrawableFactory.createDrawable(project
                        .getBtnBgSelStateColor(), project.getBtnBgSelStateColor(), project
                        .getBtnBgUnselStateColor(), project.getBtnBgUnselStateColor(), radiusFloat, border, 50f));
            } catch (Exception ex) {
                applyDefaultButtonStyle(context, button);
            }
        } else {
            final ThemeColors colors = new ThemeColors(context);
            final GradientDrawable bg = DrawableFactory.createDrawable(colors.getButtonSelectedColor(), colors
                    .getButtonSelectedColor(), colors.getButtonUnselectedColor(), colors.getButtonUnselectedColor(), 1, colors.getButtonStrokeColor(), 50f);
            button.setBackground(bg);
            button.setTextColor(colors.getButtonTextColor());
        }
        // Margins are set on every path, including both fallbacks. The width is MATCH_PARENT and
        // the height WRAP_CONTENT.
        final LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        int dim = new MainActivity().dpToPx(context, 10);
        int dimbottom = 0;
        // The top margin is half of the side margin by integer division, and the bottom margin is
        // 0. For example, if dpToPx returns 25, the margins are left 25, top 12, right 25, bottom
        // 0.
        int dim1top = dim / 2;
        buttonParams.setMargins(dim, dim1top, dim, dimbottom);
        button.setLayoutParams(buttonParams);
    }

    /**
     * Applies control-level styling to a button based on the control bean's
     * font style, face, size, colors, and background settings.
     *
     */
    public static void applyControlButtonStyle(Context context, ControlBean controlBean, Button button, int radiusFloat) {
        try {
            // A context that is not a MainActivity throws ClassCastException here; the catch logs
            // it and nothing is styled. The project comes from the static
            // MainActivity.currentProject, not from a parameter.
            final MainActivity activity = (MainActivity) context;
            final ProjectBean project = MainActivity.currentProject;

            final String valueFontStyle = controlBean.getValueFontStyle();
            final String valueFontFace = controlBean.getValueFontFace();
            final String valueFontSize = controlBean.getValueFontSize();
            final String valueFontColor = controlBean.getValueFontColor();
            final String valueBgColor = controlBean.getValueBackgroundColor();
            // The button's caption color comes from the control's extra setting under
            // "CAPTION-FONT-COLOR". When that is empty, the value font color is used instead, and
            // it may be null.
            String captionFontColor = ExtraSettingParser.getValue(controlBean.getExtraSetting(), "CAPTION-FONT-COLOR");


            if (captionFontColor.equalsIgnoreCase("")){
                captionFontColor = valueFontColor;
            }

            if (valueFontFace != null && !valueFontFace.equalsIgnoreCase("")) {
                Typeface font = loadTypeface(context, valueFontFace);
                applyTextStyle(button, font, valueFontStyle);

            } else {
                applyTextStyle(button, null, valueFontStyle);
            }

            if (valueFontSize != null && !valueFontSize.equalsIgnoreCase("")) {
                button.setTextSize(Float.parseFloat(valueFontSize));
            }
            // With a value background, the stroke starts as that background color and is replaced
            // by the caption color if one is set. Without a value background, the project style
            // plus margins applies. Both paths pass 3 as the radius argument and both set margins.
            if (valueBgColor != null && !valueBgColor.equalsIgnoreCase("")) {

                int border = Color.parseColor(valueBgColor);
                if (captionFontColor != null && !captionFontColor.equalsIgnoreCase("")){
                    border = Color.parseColor(captionFontColor);
                }

                applyButtonBackgroundColor(valueBgColor, button, project, context, 3, border);

            } else {
                applyButtonStyleWithMargins(context, project, button, 3, captionFontColor);
            }


            // The text color is set last because applyButtonStyleWithMargins sets its own text
            // color from the project or theme. Setting it any earlier would let that color win.
            if (captionFontColor != null && !captionFontColor.equalsIgnoreCase("")) {
                button.setTextColor(Color.parseColor(captionFontColor));
            } else {

                // This branch reads currentProject, so a null project here ends in the catch and
                // is logged.
                button.setTextColor(project.getBtnTextColor());
            }
        }catch (Exception ex){
            ErrorLogger.log(ex);
        }
    }

    /**
     * Applies the configured button text color from the project settings,
     * falling back to the default theme color if unavailable.
     *
     */
    public static void applyButtonTextColor(Context context, ProjectBean project, Button button) {
        // This uses the same project-or-theme fallback as applyTextViewColor, for button text
        // only.
        if (project != null && project.isDownloded()) {
            try {
                button.setTextColor(project.getBtnTextColor());
            } catch (Exception ex) {
                button.setTextColor(new ThemeColors(context).getButtonTextColor());
            }
        } else {
            button.setTextColor(new ThemeColors(context).getButtonTextColor());
        }
    }

    /**
     * Builds a label string with a red asterisk appended for required fields.
     *
     */
    public static SpannableStringBuilder buildRequiredLabel(String caption, String required) {
        // required must not be null; only "Y", in either case, marks the field required.
        if (required.equalsIgnoreCase("Y")) {
            // Every asterisk is removed wherever it sits, so "Na*me*" becomes "Name" before
            // exactly one red star is appended.
            String captionNew = caption;
            if (caption.contains("*")) {
                captionNew = caption.replace("*", "");
            }
            final SpannableStringBuilder builder = new SpannableStringBuilder();

            builder.append(captionNew);
            // start and end bracket only the appended star, so only that character turns red.
            // SPAN_EXCLUSIVE_EXCLUSIVE keeps text inserted at either edge outside the span.
            final int start = builder.length();
            // ADD A STAR
            builder.append("*");
            final int end = builder.length();
            // SET THE COLOR OF STAR
            builder.setSpan(new ForegroundColorSpan(Color.RED),
                    start, end,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            return builder;
        }
        // A caption that is not required comes back unchanged, asterisks included. For example,
        // ("Name*", "N") returns "Name*" with no color.
        return SpannableStringBuilder.valueOf(caption);
    }

    /**
     * Applies default theme edit text colors for text and hint color.
     *
     */
    public static void applyDefaultEditTextColors(Context context, EditText editText) {
        // This uses the theme's text-box text and hint colors, which are separate from the button
        // text color used elsewhere.
        final ThemeColors colors = new ThemeColors(context);
        editText.setTextColor(colors.getTextboxTextColor());
        editText.setHintTextColor(colors.getTextboxHintColor());
    }

    /**
     * Applies the configured edit text colors from the project settings,
     * falling back to the default theme colors if unavailable.
     *
     */
    public static void applyEditTextColors(Context context, ProjectBean project, EditText editText) {
        // If either getter throws, even after the text color was set, the theme then sets both
        // colors, so text and hint stay consistent.
        if (project != null && project.isDownloded()) {
            try {
                editText.setTextColor(project.getTextboxTextColor());
                editText.setHintTextColor(project.getTextboxTextHintColor());
            } catch (Exception ex) {
                applyDefaultEditTextColors(context, editText);
            }
        } else {
            applyDefaultEditTextColors(context, editText);
        }
    }

    /**
     * Applies extra settings (font style, face, size, color, background color)
     * from JSON config, in this order: child controls, project, form, control.
     *
     */
    public static void applyExtraSettings(final ControlBean controlBean,
                                          final ProjectBean project,
                                          final FormBean formBean,
                                          final String fontStyleKey,
                                          final String fontFaceKey,
                                          final String fontSizeKey,
                                          final String fontColorKey,
                                          final String fontBackgroundKey) {
        // On the ControlBean, later levels overwrite earlier ones: project first, then form, then
        // the control's own extra setting, so the control's JSON wins. Child controls read only
        // their own extra setting, never the project or form settings. A malformed JSON string at
        // any level throws JSONException, which is caught at the end and skips every later level.
        try {
            final String extraSettings = controlBean.getExtraSetting();
            final String extraFormSettings = formBean.getExtraSettings();
            final String extraProjectSetting = project.getExtraSettings();


            // The caller supplies the keys. A value lands in the value field only when its key is
            // the matching "VALUE-..." constant, ignoring case. Any other key goes to the caption
            // field, so fontSizeKey "CAPTION-FONT-SIZE" calls setCaptionFontSize.
            final ArrayList<ChieldControlBean> chieldControlBeanList = controlBean.getChildControl();

            if (chieldControlBeanList != null && chieldControlBeanList.size() != 0)
            {
                for (int j = 0; j < chieldControlBeanList.size(); j++)
                {
                    final ChieldControlBean chieldControlBeans = chieldControlBeanList.get(j);
                    final String settingsChild = chieldControlBeans.getExtraSetting();

                    // A child with a null or empty extra setting is skipped and keeps its current
                    // values.
                    if (settingsChild != null && !settingsChild.equalsIgnoreCase(""))//apply chield `extra setting`
                    {
                        final JSONObject extraJsonObject = new JSONObject(settingsChild);

                        if (extraJsonObject.has(fontStyleKey))
                        {
                            applyFontStyleSetting(extraJsonObject, fontStyleKey, chieldControlBeans);
                        }

                        if (extraJsonObject.has(fontFaceKey))
                        {
                            // Children take the font face directly from the JSON. The project and
                            // form levels go through applyFontFaceSetting, which also checks
                            // existing bean values.
                            if (fontFaceKey.equalsIgnoreCase("VALUE-FONT-FACE"))
                            {
                                chieldControlBeans.setValueFontFace(extraJsonObject.getString(fontFaceKey));
                            }
                            else
                            {
                                chieldControlBeans.setCaptionFontFace(extraJsonObject.getString(fontFaceKey));
                            }

                            if (extraJsonObject.has(fontStyleKey))
                            {
                                applyFontStyleSetting(extraJsonObject, fontStyleKey, chieldControlBeans);
                            }
                        }

                        if (extraJsonObject.has(fontSizeKey))
                        {
                            if (fontSizeKey.equalsIgnoreCase("VALUE-FONT-SIZE"))
                            {
                                chieldControlBeans.setValueFontSize(extraJsonObject.getString(fontSizeKey));
                            }
                            else
                            {
                                chieldControlBeans.setCaptionFontSize(extraJsonObject.getString(fontSizeKey));
                            }
                        }

                        if (extraJsonObject.has(fontColorKey))
                        {
                            if (fontColorKey.equalsIgnoreCase("VALUE-FONT-COLOR"))
                            {
                                chieldControlBeans.setValueFontColor(extraJsonObject.getString(fontColorKey));
                            }
                            else
                            {
                                chieldControlBeans.setCaptionFontColor(extraJsonObject.getString(fontColorKey));
                            }
                        }

                        if (extraJsonObject.has(fontBackgroundKey))
                        {
                            if (fontBackgroundKey.equalsIgnoreCase("VALUE-BACKGROUND-COLOR"))
                            {
                                chieldControlBeans.setValueBackgroundColor(extraJsonObject.getString(fontBackgroundKey));
                            }
                            else
                            {
                                chieldControlBeans.setCaptionBackgroundColor(extraJsonObject.getString(fontBackgroundKey));
                            }
                        }
                    }

                }
            }

            // Project-level settings are written to the ControlBean only. This level runs before
            // form and control, so it supplies only the values neither of them overrides.
            if (extraProjectSetting != null && !extraProjectSetting.equalsIgnoreCase(""))
            {
                final JSONObject extraJsonObject = new JSONObject(extraProjectSetting);

                if (extraJsonObject.has(fontStyleKey))
                {
                    applyFontStyleSetting(extraJsonObject, fontStyleKey, controlBean);
                }

                if (extraJsonObject.has(fontFaceKey))
                {
                    // Whether this writes the value face or the caption face depends on whether
                    // the control already has a font set; see applyFontFaceSetting.
                    applyFontFaceSetting(extraJsonObject, fontFaceKey, controlBean);

                    if (extraJsonObject.has(fontStyleKey))
                    {
                        applyFontStyleSetting(extraJsonObject, fontStyleKey, controlBean);
                    }
                }

                if (extraJsonObject.has(fontSizeKey))
                {
                    if (fontSizeKey.equalsIgnoreCase("VALUE-FONT-SIZE"))
                    {
                        controlBean.setValueFontSize(extraJsonObject.getString(fontSizeKey));
                    }
                    else
                    {
                        controlBean.setCaptionFontSize(extraJsonObject.getString(fontSizeKey));
                    }
                }

                if (extraJsonObject.has(fontColorKey))
                {
                    if (fontColorKey.equalsIgnoreCase("VALUE-FONT-COLOR"))
                    {
                        controlBean.setValueFontColor(extraJsonObject.getString(fontColorKey));
                    }
                    else
                    {
                        controlBean.setCaptionFontColor(extraJsonObject.getString(fontColorKey));
                    }
                }

                if (extraJsonObject.has(fontBackgroundKey))
                {
                    if (fontBackgroundKey.equalsIgnoreCase("VALUE-BACKGROUND-COLOR"))
                    {
                        controlBean.setValueBackgroundColor(extraJsonObject.getString(fontBackgroundKey));
                    }
                    else
                    {
                        controlBean.setCaptionBackgroundColor(extraJsonObject.getString(fontBackgroundKey));
                    }
                }
            }

            if (extraFormSettings != null && !extraFormSettings.equalsIgnoreCase(""))
            {
                // The form level runs after the project level, so a form value replaces a project
                // value for the same key. A project size of "14" followed by a form size of "18"
                // leaves "18".
                final JSONObject extraJsonObject = new JSONObject(extraFormSettings);

                if (extraJsonObject.has(fontStyleKey))
                {
                    applyFontStyleSetting(extraJsonObject, fontStyleKey, controlBean);
                }

                if (extraJsonObject.has(fontFaceKey))
                {
                    applyFontFaceSetting(extraJsonObject, fontFaceKey, controlBean);

                    if (extraJsonObject.has(fontStyleKey))
                    {
                        applyFontStyleSetting(extraJsonObject, fontStyleKey, controlBean);
                    }
                }

                if (extraJsonObject.has(fontSizeKey))
                {
                    if (fontSizeKey.equalsIgnoreCase("VALUE-FONT-SIZE"))
                    {
                        controlBean.setValueFontSize(extraJsonObject.getString(fontSizeKey));
                    }
                    else
                    {
                        controlBean.setCaptionFontSize(extraJsonObject.getString(fontSizeKey));
                    }
                }

                if (extraJsonObject.has(fontColorKey))
                {
                    if (fontColorKey.equalsIgnoreCase("VALUE-FONT-COLOR"))
                    {
                        controlBean.setValueFontColor(extraJsonObject.getString(fontColorKey));
                    }
                    else
                    {
                        controlBean.setCaptionFontColor(extraJsonObject.getString(fontColorKey));
                    }
                }

                if (extraJsonObject.has(fontBackgroundKey))
                {
                    if (fontBackgroundKey.equalsIgnoreCase("VALUE-BACKGROUND-COLOR"))
                    {
                        controlBean.setValueBackgroundColor(extraJsonObject.getString(fontBackgroundKey));
                    }
                    else
                    {
                        controlBean.setCaptionBackgroundColor(extraJsonObject.getString(fontBackgroundKey));
                    }
                }
            }

            if (extraSettings != null && !extraSettings.equalsIgnoreCase(""))
            {
                // The control's own extra setting is parsed last, so its values override both the
                // form and project levels.
                final JSONObject extraJsonObject = new JSONObject(extraSettings);

                if (extraJsonObject.has(fontStyleKey))
                {
                    applyFontStyleSetting(extraJsonObject, fontStyleKey, controlBean);
                }

                if (extraJsonObject.has(fontFaceKey))
                {
                    if (fontFaceKey.equalsIgnoreCase("VALUE-FONT-FACE"))
                    {
                        // For the value face key, the control's own font field wins over the JSON
                        // value when it is set. When no font is set, the JSON face goes to the
                        // caption face, not the value face. Any other face key is ignored at this
                        // level.
                        if (controlBean.getFont() != null && !controlBean.getFont().equalsIgnoreCase(""))
                        {
                            controlBean.setValueFontFace(controlBean.getFont());
                        }
                        else
                        {
                            controlBean.setCaptionFontFace(extraJsonObject.getString(fontFaceKey));
                        }
                    }

                    if (extraJsonObject.has(fontStyleKey))
                    {
                        applyFontStyleSetting(extraJsonObject, fontStyleKey, controlBean);
                    }
                }

                if (extraJsonObject.has(fontSizeKey))
                {
                    if (fontSizeKey.equalsIgnoreCase("VALUE-FONT-SIZE"))
                    {
                        controlBean.setValueFontSize(extraJsonObject.getString(fontSizeKey));
                    }
                    else
                    {
                        controlBean.setCaptionFontSize(extraJsonObject.getString(fontSizeKey));
                    }
                }

                if (extraJsonObject.has(fontColorKey))
                {
                    if (fontColorKey.equalsIgnoreCase("VALUE-FONT-COLOR"))
                    {
                        // For the value color key, only the control's own color field is copied;
                        // the JSON value itself is not used. With no control color, the value
                        // color stays as the earlier levels left it.
                        if (controlBean.getColor() != null && !controlBean.getColor().equalsIgnoreCase(""))
                        {
                            controlBean.setValueFontColor(controlBean.getColor());
                        }
                    }
                    else
                    {
                        controlBean.setCaptionFontColor(extraJsonObject.getString(fontColorKey));
                    }
                }

                if (extraJsonObject.has(fontBackgroundKey))
                {
                    if (fontBackgroundKey.equalsIgnoreCase("VALUE-BACKGROUND-COLOR"))
                    {
                        controlBean.setValueBackgroundColor(extraJsonObject.getString(fontBackgroundKey));
                    }
                    else
                    {
                        controlBean.setCaptionBackgroundColor(extraJsonObject.getString(fontBackgroundKey));
                    }
                }
            }
        }catch (Exception ex){
            ErrorLogger.log(ex);
        }
    }

    /**
     * Applies a font face setting from a JSON object to the given bean,
     * updating the caption or value font face of ControlBean or
     * ChieldControlBean depending on the supplied object type.
     *
     */
    public static Typeface applyFontFaceSetting(final JSONObject extraJsonObject, String fontFaceKey, Object object)
    {
        try {
            // The method always returns null; its effect is the update to the bean. Failures,
            // including a key missing from the JSON, are logged.
            if (object instanceof ControlBean) {
                final ControlBean  controlBean = (ControlBean) object;

                if (fontFaceKey.equalsIgnoreCase("VALUE-FONT-FACE")) {
                    // For a ControlBean and the value key, the value face is written only if the
                    // control has a font set. Otherwise, and for any other key, the JSON face goes
                    // to the caption face.
                    if (controlBean.getFont() != null && !controlBean.getFont().equalsIgnoreCase("")) {
                        controlBean.setValueFontFace(extraJsonObject.getString(fontFaceKey));
                    } else {
                        controlBean.setCaptionFontFace(extraJsonObject.getString(fontFaceKey));
                    }
                } else {
                    controlBean.setCaptionFontFace(extraJsonObject.getString(fontFaceKey));
                }
            } else {
                final ChieldControlBean chieldControlBean = (ChieldControlBean) object;

                if (fontFaceKey.equalsIgnoreCase("VALUE-FONT-FACE")) {
                    // For a child and the value key, the value face is written only when the child
                    // already has a caption face; otherwise the caption face is set. Any other key
                    // leaves the child unchanged.
                    if (chieldControlBean.getCaptionFontFace() != null && !chieldControlBean.getCaptionFontFace().equalsIgnoreCase("")) {
                        chieldControlBean.setValueFontFace(extraJsonObject.getString(fontFaceKey));
                    } else {
                        chieldControlBean.setCaptionFontFace(extraJsonObject.getString(fontFaceKey));
                    }
                }
            }
        }catch (Exception ex){
            ErrorLogger.log(ex);
        }

        return null;
    }

    /**
     * Applies a font style setting from JSON to the given bean,
     * updating the caption or value font style accordingly.
     *
     */
    public static void applyFontStyleSetting(final JSONObject extraJsonObject, String strFontStyleKey, Object object)
    {
        try {
            if (object instanceof ControlBean) {
                final ControlBean controlBean = (ControlBean) object;
                // getString throws JSONException when the key is absent; every caller checks has()
                // first. Any exception is logged, not rethrown.
                final String controlFontFace = extraJsonObject.getString(strFontStyleKey);
                // For both bean types, the value key sets the value style and any other key sets
                // the caption style.
                if (strFontStyleKey.equalsIgnoreCase("VALUE-FONT-STYLE")) {
                    controlBean.setValueFontStyle(controlFontFace);
                } else {
                    controlBean.setCaptionFontStyle(controlFontFace);
                }
            } else {
                final ChieldControlBean chieldControlBean = (ChieldControlBean) object;
                final String strFontStyleValue = extraJsonObject.getString(strFontStyleKey);

                if (strFontStyleKey.equalsIgnoreCase("VALUE-FONT-STYLE")) {

                    chieldControlBean.setValueFontStyle(strFontStyleValue);
                } else {
                    chieldControlBean.setCaptionFontStyle(strFontStyleValue);
                }
            }
        }catch (Exception ex){
            ErrorLogger.log(ex);
        }
    }

    /**
     * Applies a background color to a button with rounded corners and margins,
     * using the given hex color string and stroke configuration.
     *
     */
    public static void applyButtonBackgroundColor(String valueBgColor, Button btn, ProjectBean project, Context context, int radiusFloat, int border) throws Exception {
        // A bad valueBgColor throws to the caller before the view is changed. The same color fills
        // all four color arguments, border follows the radius, and the margins match
        // applyButtonStyleWithMargins.
        int backColor = Color.parseColor(valueBgColor);
        btn.setBackground(DrawableFactory.createDrawable(backColor, backColor, backColor, backColor, radiusFloat, border, 50f));
        final LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        int dim = new MainActivity().dpToPx(context, 10);
        int dimbottom = 0;
        // Integer division halves the side margin for the top, and the bottom stays 0.
        int dim1top = dim / 2;
        buttonParams.setMargins(dim, dim1top, dim, dimbottom);
        btn.setLayoutParams(buttonParams);
    }

    /**
     * Loads a typeface by name from the app's asset fonts directory. Supports
     * arial, helvetica, roboto, sans-serif, and a default open-sans font.
     *
     */
    public static Typeface loadTypeface(Context context, String fontName) {

        // Name matching ignores case, so "ROBOTO" loads Roboto-Regular.ttf. Any other name,
        // including an empty one, gets OpenSans-Semibold.ttf. A new Typeface is built from assets
        // on every call. If the asset cannot be opened, or the name is null, the error is logged
        // and null is returned. TextView.setTypeface then falls back to the default family.
        Typeface font = null;

        try {

            if (fontName.equalsIgnoreCase("Arial")) {
                font = Typeface.createFromAsset(context.getAssets(), "fonts/arial.ttf");
            } else if (fontName.equalsIgnoreCase("helvetica")) {
                font = Typeface.createFromAsset(context.getAssets(), "fonts/helvetica.ttf");
            } else if (fontName.equalsIgnoreCase("roboto")) {
                font = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Regular.ttf");
            } else if (fontName.equalsIgnoreCase("sans-serif")) {
                font = Typeface.createFromAsset(context.getAssets(), "fonts/SansSerif.ttf");
            }
            else {
                font = Typeface.createFromAsset(context.getAssets(), "fonts/OpenSans-Semibold.ttf");
            }

        } catch (final Exception ex) {
            ErrorLogger.log(ex);
        }
        return font;
    }

    /**
     * Applies text styling (bold, italic, underline, normal) to a text view
     * based on the given style string and typeface.
     *
     */
    public static void applyTextStyle(TextView txtView, Typeface font, String typeStyle) {
        // A null style returns at once, so even a supplied font is not applied.
        if (typeStyle != null) {
            try {
                // The checks run in order, and later matches override earlier ones. "Bold Italic"
                // sets BOLD, then ITALIC, then BOLD_ITALIC, and any style containing "normal" ends
                // as NORMAL. Matching is by substring, so "semibold" counts as bold. A style with
                // none of these words leaves the typeface unchanged and the font unused.
                if (typeStyle.toLowerCase().contains("bold")) {
                    txtView.setTypeface(font, Typeface.BOLD);
                }

                if (typeStyle.toLowerCase().contains("italic")) {
                    txtView.setTypeface(font, Typeface.ITALIC);
                }

                if (typeStyle.toLowerCase().contains("italic") && typeStyle.toLowerCase().contains("bold")) {
                    txtView.setTypeface(font, Typeface.BOLD_ITALIC);
                }

                if (typeStyle.toLowerCase().contains("underline")) {
                    // The underline is OR-ed into the existing paint flags and never cleared. A
                    // view restyled later without "underline" keeps its underline.
                    txtView.setPaintFlags(txtView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
                }

                if (typeStyle.toLowerCase().contains("normal")) {
                    txtView.setTypeface(font, Typeface.NORMAL);
                }
            } catch (final Exception ex) {
                ErrorLogger.log(ex);
            }
        }
    }

    /**
     * Applies the configured label text color from the project settings,
     * falling back to the default theme color if unavailable.
     *
     */
    public static void applyLabelTextColor(Context context, ProjectBean project, TextView labelTag) {
        // This uses the same project-or-theme fallback, using the label text color pair.
        if (project != null && project.isDownloded()) {
            try {
                labelTag.setTextColor(project.getLabelTextColor());
            } catch (Exception ex) {
                labelTag.setTextColor(new ThemeColors(context).getLabelTextColor());
            }
        } else {
            labelTag.setTextColor(new ThemeColors(context).getLabelTextColor());
        }
    }

    /**
     * Applies the configured background color from project settings to a linear
     * layout, falling back to the default theme background if unavailable.
     *
     */
    public static void applyLayoutBackground(Context context, ProjectBean project, LinearLayout contentLayout) {
        // This uses the same project-or-theme fallback, for the app background color.
        if (project != null && project.isDownloded()) {
            try {
                contentLayout
                        .setBackgroundColor(project.getAppBgColor());
            } catch (Exception ex) {
                contentLayout.setBackgroundColor(new ThemeColors(context).getAppBackgroundColor());
            }
        } else {
            contentLayout.setBackgroundColor(new ThemeColors(context).getAppBackgroundColor());
        }
    }

    /**
     * Applies focus colors to a text input layout and its edit text using
     * reflection to set the focused and hint text colors on the TextInputLayout.
     *
     */
    @SuppressLint("RestrictedApi")
    public static void applyInputFocusColor(String colorString, TextInputLayout inputLayout, EditText editText) throws Exception {
        // The color is parsed first, so an invalid string throws before any field of the layout is
        // touched.
        final int color = Color.parseColor(colorString);

        // getDeclaredField only searches the runtime class of inputLayout, so an instance of a
        // TextInputLayout subclass throws NoSuchFieldException. Both field names and
        // updateLabelState must exist as declared members of the TextInputLayout class in the
        // bundled material library.
        final Field focusedColorField = inputLayout.getClass().getDeclaredField("focusedTextColor");
        focusedColorField.setAccessible(true);
        // A state list with one empty state set matches every state, so the color applies whether
        // or not the field is focused.
        final int[][] states = new int[][]{new int[]{}
        };
        final int[] colors = new int[]{color};
        final ColorStateList focusedColorList = new ColorStateList(states, colors);
        focusedColorField.set(inputLayout, focusedColorList);

        // updateLabelState(true) redraws the label from the new colors. It is called after each
        // field write, so the label reflects both the focus and hint colors.
        final Method focusedLabelUpdate = inputLayout.getClass().getDeclaredMethod("updateLabelState", boolean.class);
        focusedLabelUpdate.setAccessible(true);
        focusedLabelUpdate.invoke(inputLayout, true);

        final Class layoutClass = inputLayout.getClass();
        final Field hintColorField = layoutClass.getDeclaredField("defaultHintTextColor");
        hintColorField.setAccessible(true);

        final int[][] hintStates = new int[][]{new int[]{}
        };
        final int[] hintColors = new int[]{color};
        final ColorStateList hintColorList = new ColorStateList(hintStates, hintColors);
        hintColorField.set(inputLayout, hintColorList);

        final Method hintLabelUpdate = inputLayout.getClass().getDeclaredMethod("updateLabelState", boolean.class);
        hintLabelUpdate.setAccessible(true);
        hintLabelUpdate.invoke(inputLayout, true);

        // The edit text must be an AppCompatEditText, which includes TextInputEditText as a
        // subclass. A plain EditText throws ClassCastException here, after the label colors have
        // already changed. The tint list colors the edit text's background.
        AppCompatEditText tintedEditText = (AppCompatEditText) editText;
        tintedEditText.setSupportBackgroundTintList(ColorStateList.valueOf(color));
    }

    /**
     * Applies a background to an observable scroll view from the project's
     * full-screen image, solid background color, or white as a fallback.
     *
     */
    public static void applyScrollBackground(Context context, ObservableScrollView scrollView, ProjectBean project) {
        try {
            // The full-screen image flag must be non-null, not the text "null", non-empty, and "y"
            // ignoring case.
            if (project.getIsFullScreenIamge() != null && !project.getIsFullScreenIamge().equalsIgnoreCase("null") && StringUtils.hasValue(project.getIsFullScreenIamge()) && project.getIsFullScreenIamge().equalsIgnoreCase("y")) {
                if (project.getFullScreenImage() != null && StringUtils.hasValue(project.getFullScreenImage())) {
                    Bitmap bitmap = ImageLoader.loadBitmap(project.getFullScreenImage(), new AppPreferenceStore(context));
                    // When the bitmap is null, the project background color is used. This branch
                    // treats a lone "#" as no color, while the two branches below reject the text
                    // "null" instead.
                    if (bitmap != null) {
                        scrollView.setBackground(new BitmapDrawable(context.getResources(), bitmap));
                    } else {
                        if (project.getProjectBgColor() != null && StringUtils.hasValue(project.getProjectBgColor()) && !project.getProjectBgColor().equalsIgnoreCase("#")) {
                            // A color string that fails to parse throws. The catch logs it, and
                            // the scroll view keeps whatever background it had.
                            scrollView.setBackgroundColor(Color.parseColor(project.getProjectBgColor()));
                        } else {
                            scrollView.setBackgroundColor(Color.WHITE);
                        }
                    }
                } else {
                    if (project.getProjectBgColor() != null && !project.getProjectBgColor().equalsIgnoreCase("null") && StringUtils.hasValue(project.getProjectBgColor())) {
                        scrollView.setBackgroundColor(Color.parseColor(project.getProjectBgColor()));
                    } else {
                        scrollView.setBackgroundColor(Color.WHITE);
                    }
                }
            } else {
                if (project.getProjectBgColor() != null && !project.getProjectBgColor().equalsIgnoreCase("null") && StringUtils.hasValue(project.getProjectBgColor())) {
                    scrollView.setBackgroundColor(Color.parseColor(project.getProjectBgColor()));
                } else {
                    scrollView.setBackgroundColor(Color.WHITE);
                }
            }
        } catch (Exception e) {
            // A null project also ends here as a NullPointerException from the first getter, and
            // nothing is applied.
            ErrorLogger.log(e);

        }
    }

}
