/*
 * Helpers that tint and wire up the icon buttons of a TextInputLayout. applyIconTint and
 * applyStatefulIconTint resolve a stateful tint list against the combined drawable state of layout
 * and icon, taken from mergeDrawableStates, and apply that single color to a wrapped, mutated
 * drawable. setIconClickListeners and setIconLongClickListener set a listener and then call
 * updateIconClickability, which derives the focus, click, press, long-click and accessibility
 * flags from the listeners present.
 */
package unnamed;

import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.internal.CheckableImageButton;
import com.google.android.material.textfield.TextInputLayout;

import java.util.Arrays;

public class TextInputIconTints {
    public static void applyIconTint(
            @NonNull TextInputLayout layout,
            @NonNull CheckableImageButton iconView,
            @Nullable ColorStateList iconTintList,
            @Nullable PorterDuff.Mode iconTintMode) {
        Drawable icon = iconView.getDrawable();
        if (icon != null) {
            // mutate() gives this drawable its own state, so the tint does not spread to other
            // users of the same resource.
            icon = DrawableTintHelper.wrap(icon).mutate();
            // A stateful list is collapsed to the one color for the current merged state, so the
            // icon keeps that color until this runs again; a null or non-stateful list passes
            // through unchanged.
            if (iconTintList != null && iconTintList.isStateful()) {
                int defaultColor = iconTintList.getDefaultColor();
                iconTintList =
                        ColorStateList.valueOf(
                                iconTintList.getColorForState(mergeDrawableStates(layout, iconView), defaultColor));
            }
            DrawableTintHelper.setTintList(icon, iconTintList);
            if (iconTintMode != null) {
                DrawableTintHelper.setTintMode(icon, iconTintMode);
            }
        }
        // The image is only replaced when wrapping produced a new object; with no drawable both
        // sides are null and nothing is set.
        if (iconView.getDrawable() != icon) {
            iconView.setImageDrawable(icon);
        }
    }

    public static int[] mergeDrawableStates(
            @NonNull TextInputLayout layout, @NonNull CheckableImageButton iconView) {
        // Layout states come first, then icon states. Example: lengths 2 and 3 give an array of 5
        // with the icon's states at indices 2 to 4.
        int[] layoutState = layout.getDrawableState();
        final int stateCount = layoutState.length;
        final int[] iconState = iconView.getDrawableState();
        final int length = iconState.length;
        final int[] mergedState = Arrays.copyOf(layoutState, stateCount + length);
        System.arraycopy(iconState, 0, mergedState, stateCount, length);
        return mergedState;
    }

    public static void applyStatefulIconTint(
            @NonNull TextInputLayout textInputLayout,
            @NonNull CheckableImageButton iconView,
            @Nullable ColorStateList iconTintList) {
        Drawable icon = iconView.getDrawable();
        // Does nothing when the icon has no drawable or the tint list is null or not stateful.
        if (iconView.getDrawable() != null
                && iconTintList != null
                && iconTintList.isStateful()) {
            // Tint with the color matching the combined layout and icon state; no tint mode is set.
            int iconColor =
                    iconTintList.getColorForState(
                            TextInputIconTints.mergeDrawableStates(textInputLayout, iconView),
                            iconTintList.getDefaultColor());
            Drawable tintedIcon = DrawableTintHelper.wrap(icon).mutate();
            DrawableTintHelper.setTintList(tintedIcon, ColorStateList.valueOf(iconColor));
            iconView.setImageDrawable(tintedIcon);
        }
    }

    public static void updateIconClickability(
            @NonNull CheckableImageButton iconView,
            @Nullable View.OnLongClickListener onLongClickListener) {
        // Focus follows either listener, but click and press follow only the click listener and
        // long-click only the long-click listener; the long-click flag comes from the argument,
        // not from the view.
        boolean iconHasOnClickListener = LayoutUtils.hasOnClickListeners(iconView);
        boolean iconHasOnLongClickListener = onLongClickListener != null;
        boolean iconClickable = iconHasOnClickListener || iconHasOnLongClickListener;
        iconView.setFocusable(iconClickable);
        iconView.setClickable(iconHasOnClickListener);
        iconView.setPressable(iconHasOnClickListener);
        iconView.setLongClickable(iconHasOnLongClickListener);
        // Make this a11y assistive if the icon has a click listener or a long click listener.
        LayoutUtils.setImportantForAccessibility(iconView, iconClickable ? View.IMPORTANT_FOR_ACCESSIBILITY_YES : View.IMPORTANT_FOR_ACCESSIBILITY_NO);
    }

    public static void setIconClickListeners(
            @NonNull CheckableImageButton iconView,
            @Nullable View.OnClickListener onClickListener,
            @Nullable View.OnLongClickListener onLongClickListener) {
        iconView.setOnClickListener(onClickListener);
        // The listener is set first so that hasOnClickListeners sees it when the flags are
        // recomputed.
        updateIconClickability(iconView, onLongClickListener);
    }

    public static void setIconLongClickListener(
            @NonNull CheckableImageButton iconView,
            @Nullable View.OnLongClickListener onLongClickListener) {
        iconView.setOnLongClickListener(onLongClickListener);
        updateIconClickability(iconView, onLongClickListener);
    }
}
