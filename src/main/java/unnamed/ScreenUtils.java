/*
 * Computes a screen size for layout that allows for the navigation bar, status bar and display
 * notch. getScreenSize reads the real display size by reflection and, in portrait, subtracts the
 * larger of the notch and status bar heights from the real height. In landscape it subtracts the
 * notch height from the real width, and the other dimension comes from DisplayMetrics.
 * getNotchHeight tries vendor probes chosen by Build.MANUFACTURER before the platform
 * DisplayCutout on API 28 and up. Reflective lookups sit in try blocks that log failures instead
 * of throwing.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.DisplayCutout;
import android.view.WindowInsets;
import android.view.WindowManager;

import java.lang.reflect.Method;

/**
 * Helper class to get device screen size whether the device supports notch screen or not.
 */

public class ScreenUtils {
    public static final String TAG = "q";

    /**
     * Convert Dp(dense pixels) to Px(pixels)
     */
    public static int dpToPx(Context context, float dp) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Rounds to the nearest pixel by adding 0.5 before truncating. For example, 10 dp at
        // density 2.75 is 27.5 + 0.5, which gives 28 px.
        return (int) (dp * scale + 0.5f);
    }

    /**
     * Device screen size.
     *
     * @return Point screen size.
     */
    public static Point getScreenSize(Context ctx) {
        if (ctx == null) {
            throw new IllegalArgumentException("context cannot be null");
        }
        boolean isLand = isLandscape(ctx);
        DisplayMetrics metrics = ctx.getResources().getDisplayMetrics();
        Display display = ((WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE))
                .getDefaultDisplay();
        // Any exception in the steps below, including from the reflective getRealSize call, makes
        // the method log and return (0, 0) rather than a partial size.
        try {
            // Include navigation bar
            Point realSize = new Point();
            // The method is looked up by reflection, and the call fills realSize in place.
            Display.class.getMethod("getRealSize", Point.class)
                    .invoke(display, realSize);

            int notchHeight = getNotchHeight(ctx);
            // Status bar counts only when the window is not fullscreen
            boolean isHasStatusBarHalfTransparent = false;
            // Only an Activity context exposes window flags. For any other context the status bar
            // is treated as absent and statusBarHeight stays 0.
            if (ctx instanceof Activity) {
                int flags = ((Activity) ctx).getWindow().getAttributes().flags;
                // The mask test is true exactly when FLAG_FULLSCREEN is clear, because removing
                // that bit leaves flags unchanged only if it was not set.
                isHasStatusBarHalfTransparent
                        = (flags & ~WindowManager.LayoutParams.FLAG_FULLSCREEN) == flags;
            }
            int statusBarHeight = isHasStatusBarHalfTransparent ? getStatusBarHeight(ctx) : 0;
            // The larger value is subtracted once. With a notch of 80 and a status bar of 63, the
            // height loses 80, not 143.
            int notchHeightCss = (notchHeight > statusBarHeight) ? notchHeight : statusBarHeight;

            int navHeight = realSize.y - notchHeightCss;
            // In landscape, 2340 real width minus 80 gives 2260. Height comes from metrics.
            int navWidth = realSize.x - notchHeight;
            // For a 1080 by 2340 portrait display with a 63 px status bar and no notch, the height
            // is 2340 - 63 = 2277 and the width is metrics.widthPixels.
            return new Point(isLand ? navWidth : metrics.widthPixels,
                    isLand ? metrics.heightPixels : navHeight);
        } catch (RuntimeException e) {

            LogUtil.log(TAG, "getAdapterScreenSize e = " + e.getMessage());
        } catch (Exception e) {
            LogUtil.log(TAG, "getAdapterScreenSize e = " + e.getMessage());
        }
        return new Point(0, 0);

    }

    /**
     * Find notch height.
     *
     * @return notch height
     */
    public static int getNotchHeight(Context ctx) {
        // Huawei device
        if ("HUAWEI".equalsIgnoreCase(Build.MANUFACTURER)) {
            // A vendor branch returns only when its probe reports a notch. A failed or negative
            // probe falls through to the later checks, ending with the platform cutout query.
            boolean isHuaweiNotchSupported = false;
            try {
                ClassLoader cl = ctx.getClassLoader();
                Class HwNotchSizeUtil = cl.loadClass("com.huawei.android.util.HwNotchSizeUtil");
                Method get = HwNotchSizeUtil.getMethod("hasNotchInScreen");
                // hasNotchInScreen is invoked as a static method, so the class object passed as
                // the receiver is ignored.
                isHuaweiNotchSupported = (Boolean) get.invoke(HwNotchSizeUtil);
            } catch (RuntimeException e) {

                LogUtil.log("NotchUtils", "isNotchSupportedInHuaweiPhone e = " + e.getMessage());
            } catch (Exception e) {

                LogUtil.log("NotchUtils", "isNotchSupportedInHuaweiPhone e = " + e.getMessage());
            }
            if (isHuaweiNotchSupported) {
                // ret defaults to {0, 0}, so a failed size lookup yields 0. Index 1 of the
                // returned array is used as the height.
                int[] ret = new int[]{0, 0};
                try {
                    ClassLoader cl = ctx.getClassLoader();
                    Class hwNotchSizeUtil = cl.loadClass("com.huawei.android.util.HwNotchSizeUtil");
                    Method get = hwNotchSizeUtil.getMethod("getNotchSize");
                    ret = (int[]) get.invoke(hwNotchSizeUtil);
                } catch (RuntimeException e) {

                    LogUtil.log("NotchUtils", "getNotchSizeInHuaweiPhone e = " + e.getMessage());
                } catch (Exception e) {

                    LogUtil.log("NotchUtils", "getNotchSizeInHuaweiPhone e = " + e.getMessage());
                }
                return ret[1];
            }
        }

        // Xiaomi device
        if ("Xiaomi".equalsIgnoreCase(Build.MANUFACTURER)) {
            boolean isMiuiNotchSupported = false;
            try {
                Class SystemProperties = Class.forName("android.os.SystemProperties");
                Method getInt = SystemProperties.getMethod("getInt",
                        String.class, int.class);
                // The property read defaults to 0, so only an explicit value of 1 marks a notch as
                // present.
                isMiuiNotchSupported = ((int) getInt.invoke(null,
                        "ro.miui.notch", 0)) == 1;
            } catch (RuntimeException e) {

                LogUtil.log("NotchUtils", "isNotchSupportedInXiaomiPhone e = " + e.getMessage());
            } catch (Exception e) {

                LogUtil.log("NotchUtils", "isNotchSupportedInXiaomiPhone e = " + e.getMessage());
            }
            if (isMiuiNotchSupported) {
                int resourceId = ctx.getResources().getIdentifier("notch_height",
                        "dimen", "android");
                // getIdentifier returns 0 when the dimen is missing, which makes the height 0
                // here.
                if (resourceId > 0) {
                    return ctx.getResources().getDimensionPixelSize(resourceId);
                } else {
                    return 0;
                }
            }
        }

        // OPPO device
        if ("OPPO".equalsIgnoreCase(Build.MANUFACTURER)) {
            // When this system feature is present, the notch height is taken to equal the status
            // bar height.
            if (ctx.getPackageManager().hasSystemFeature(
                    "com.oppo.feature.screen.heteromorphism")) {
                return getStatusBarHeight(ctx);
            }
        }

        // VIVO device
        if ("VIVO".equalsIgnoreCase(Build.MANUFACTURER)) {
            boolean isVivoNotchSupported = false;
            try {
                ClassLoader cl = ctx.getClassLoader();
                Class FtFeature = cl.loadClass("com.util.FtFeature");
                Method getInt = FtFeature.getMethod("isFeatureSupport",
                        int.class);
                isVivoNotchSupported = (Boolean) getInt.invoke(FtFeature, 0x00000020);
            } catch (RuntimeException e) {

                LogUtil.log("NotchUtils", "isNotchSupportedInVivoPhone e = " + e.getMessage());
            } catch (Exception e) {

                LogUtil.log("NotchUtils", "isNotchSupportedInVivoPhone e = " + e.getMessage());
            }
            if (isVivoNotchSupported) {
                return getStatusBarHeight(ctx);
            }
        }
        // Other
        if (!(Build.VERSION.SDK_INT >= Build.VERSION_CODES.P)) {
            // DisplayCutout exists only from API 28, so older devices without a vendor match
            // report no notch.
            return 0;
        }
        // Reaching this fallback requires ctx to be an Activity, since the insets come from its
        // window's decor view. getRootWindowInsets is null before the view is attached, which
        // gives 0.
        WindowInsets windowInsets = ((Activity) ctx).getWindow().
                getDecorView().getRootWindowInsets();
        if (windowInsets == null) {
            return 0;
        }
        DisplayCutout displayCutout = windowInsets.getDisplayCutout();
        // A cutout without a bounding-rects list counts as no notch. Otherwise the top safe inset
        // is used as the height.
        if (displayCutout == null || displayCutout.getBoundingRects() == null) {
            return 0;
        }
        return displayCutout.getSafeInsetTop();
    }

    /**
     * @return Status bar height.
     */
    public static int getStatusBarHeight(Context context) {
        // Stays 0 when the reflective lookup fails, and callers then treat that as no status bar.
        int statusBarHeight = 0;
        try {
            // The id of status_bar_height is read by reflection from the internal R$dimen class,
            // and its string form is parsed as an int.
            Class<?> c = Class.forName("com.android.internal.R$dimen");
            Object o = c.newInstance();
            Object field = c.getField("status_bar_height").get(o);
            // If the field is null, id -1 reaches getDimensionPixelSize, which throws
            // Resources.NotFoundException. The catch below handles it, leaving 0.
            int resourceId = -1;
            if (field != null) {
                resourceId = Integer.parseInt(field.toString());
            }
            statusBarHeight = context.getResources().getDimensionPixelSize(resourceId);
        } catch (RuntimeException e) {
            LogUtil.log(TAG, "getStatusBarHeight e = " + e.getMessage());
        } catch (Exception e) {
            LogUtil.log(TAG, "getStatusBarHeight e = " + e.getMessage());
        }
        return statusBarHeight;
    }

    /**
     * Only ORIENTATION_LANDSCAPE counts; portrait and undefined orientations are treated as not
     * landscape.
     */
    public static boolean isLandscape(Context context) {
        return context.getResources().getConfiguration().orientation
                == Configuration.ORIENTATION_LANDSCAPE;
    }
}
