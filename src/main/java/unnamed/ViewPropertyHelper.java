/*
 * Static helpers that read or set View transform properties through one of two routes. When
 * ViewCompatFlags.useCompatAnimations is true, each call goes through the proxy returned by
 * ViewCompatFlags.animate(view). Otherwise it goes to ViewPropertyDelegate, which calls the View's
 * own getter or setter. The flag is read on every call, so changing it affects the very next call.
 */
package unnamed;

import android.view.View;

/**
 * Helper for accessing features in {@link View}.
 */
public final class ViewPropertyHelper {

    /**
     * The only getter here; on the direct route it returns View.getY(), which is the view's top
     * plus its translationY in pixels.
     */
    public static float getY(View view) {
        if (ViewCompatFlags.useCompatAnimations) {
            return ViewCompatFlags.animate(view).getY();
        } else {
            return ViewPropertyDelegate.getY(view);
        }
    }

    /**
     * Alpha follows the View convention, with 0 fully transparent and 1 fully opaque.
     */
    public static void setAlpha(View view, float value) {
        if (ViewCompatFlags.useCompatAnimations) {
            ViewCompatFlags.animate(view).setAlpha(value);
        } else {
            ViewPropertyDelegate.setAlpha(view, value);
        }
    }

    /**
     * The pivot is the point, in pixels from the view's left and top, around which rotation and
     * scaling are applied, so it should be set before those for the intended effect.
     */
    public static void setPivotX(View view, float value) {
        if (ViewCompatFlags.useCompatAnimations) {
            ViewCompatFlags.animate(view).setPivotX(value);
        } else {
            ViewPropertyDelegate.setPivotX(view, value);
        }
    }

    public static void setPivotY(View view, float value) {
        if (ViewCompatFlags.useCompatAnimations) {
            ViewCompatFlags.animate(view).setPivotY(value);
        } else {
            ViewPropertyDelegate.setPivotY(view, value);
        }
    }

    /**
     * Rotation is in degrees around the pivot; setRotationX and setRotationY below tilt the view
     * around its horizontal and vertical axes.
     */
    public static void setRotation(View view, float value) {
        if (ViewCompatFlags.useCompatAnimations) {
            ViewCompatFlags.animate(view).setRotation(value);
        } else {
            ViewPropertyDelegate.setRotation(view, value);
        }
    }

    public static void setRotationX(View view, float value) {
        if (ViewCompatFlags.useCompatAnimations) {
            ViewCompatFlags.animate(view).setRotationX(value);
        } else {
            ViewPropertyDelegate.setRotationX(view, value);
        }
    }

    public static void setRotationY(View view, float value) {
        if (ViewCompatFlags.useCompatAnimations) {
            ViewCompatFlags.animate(view).setRotationY(value);
        } else {
            ViewPropertyDelegate.setRotationY(view, value);
        }
    }

    /**
     * Scale factors multiply the view's size around the pivot, with 1 meaning unscaled, e.g. 0.5
     * draws it at half width.
     */
    public static void setScaleX(View view, float value) {
        if (ViewCompatFlags.useCompatAnimations) {
            ViewCompatFlags.animate(view).setScaleX(value);
        } else {
            ViewPropertyDelegate.setScaleX(view, value);
        }
    }

    public static void setScaleY(View view, float value) {
        if (ViewCompatFlags.useCompatAnimations) {
            ViewCompatFlags.animate(view).setScaleY(value);
        } else {
            ViewPropertyDelegate.setScaleY(view, value);
        }
    }

    /**
     * Translation offsets the drawn position in pixels from where layout placed the view, without
     * changing its layout bounds.
     */
    public static void setTranslationX(View view, float value) {
        if (ViewCompatFlags.useCompatAnimations) {
            ViewCompatFlags.animate(view).setTranslationX(value);
        } else {
            ViewPropertyDelegate.setTranslationX(view, value);
        }
    }

    public static void setTranslationY(View view, float value) {
        if (ViewCompatFlags.useCompatAnimations) {
            ViewCompatFlags.animate(view).setTranslationY(value);
        } else {
            ViewPropertyDelegate.setTranslationY(view, value);
        }
    }

    /**
     * Direct route used when the compat flag is off; each method forwards unchanged to the
     * matching View method.
     */
    public static final class ViewPropertyDelegate {
        // Direct calls to the View properties, used when no compat proxy is needed.
        public static float getY(View view) {
            return view.getY();
        }

        public static void setAlpha(View view, float value) {
            view.setAlpha(value);
        }

        public static void setPivotX(View view, float value) {
            view.setPivotX(value);
        }

        public static void setPivotY(View view, float value) {
            view.setPivotY(value);
        }

        public static void setRotation(View view, float value) {
            view.setRotation(value);
        }

        public static void setRotationX(View view, float value) {
            view.setRotationX(value);
        }

        public static void setRotationY(View view, float value) {
            view.setRotationY(value);
        }

        public static void setScaleX(View view, float value) {
            view.setScaleX(value);
        }

        public static void setScaleY(View view, float value) {
            view.setScaleY(value);
        }

        public static void setTranslationX(View view, float value) {
            view.setTranslationX(value);
        }

        public static void setTranslationY(View view, float value) {
            view.setTranslationY(value);
        }
    }
}
