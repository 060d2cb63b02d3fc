package unnamed;

import android.graphics.drawable.GradientDrawable;

/** Rounded gradient backgrounds for buttons and input fields. */
public class DrawableFactory {
    public static GradientDrawable createDrawable(int selColor1, int selColor2, int unselColor1, int unselColor2,
                                                  int strokeWidth, int strokeColor, float cornerRadius) {
        GradientDrawable d = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
                new int[]{selColor1, selColor2, unselColor1, unselColor2});
        d.setStroke(strokeWidth, strokeColor);
        d.setCornerRadius(cornerRadius);
        return d;
    }
}
