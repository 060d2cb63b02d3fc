/*
 * Gives static access to the start and end margins of MarginLayoutParams, which follow layout
 * direction instead of fixed left and right. Each public method forwards straight to the matching
 * method in Api17Impl. Api17Impl calls the platform method with no version check. It also offers
 * layout-direction and margin-relative helpers that the outer class does not wrap.
 */
package unnamed;

import android.view.ViewGroup;

public final class MarginLayoutParamsCompat {
   public static int getMarginEnd(ViewGroup.MarginLayoutParams layoutParams) {
      return Api17Impl.getMarginEnd(layoutParams);
   }

   public static int getMarginStart(ViewGroup.MarginLayoutParams layoutParams) {
      return Api17Impl.getMarginStart(layoutParams);
   }

   public static void setMarginEnd(ViewGroup.MarginLayoutParams layoutParams, int marginEnd) {
      Api17Impl.setMarginEnd(layoutParams, marginEnd);
   }

   public static void setMarginStart(ViewGroup.MarginLayoutParams layoutParams, int marginStart) {
      Api17Impl.setMarginStart(layoutParams, marginStart);
   }

   public static class Api17Impl {
      public static int getLayoutDirection(ViewGroup.MarginLayoutParams params) {
         return params.getLayoutDirection();
      }

      public static int getMarginEnd(ViewGroup.MarginLayoutParams params) {
         return params.getMarginEnd();
      }

      public static int getMarginStart(ViewGroup.MarginLayoutParams params) {
         return params.getMarginStart();
      }

      public static boolean isMarginRelative(ViewGroup.MarginLayoutParams params) {
         return params.isMarginRelative();
      }

      public static void resolveLayoutDirection(ViewGroup.MarginLayoutParams params, int layoutDirection) {
         params.resolveLayoutDirection(layoutDirection);
      }

      public static void setLayoutDirection(ViewGroup.MarginLayoutParams params, int layoutDirection) {
         params.setLayoutDirection(layoutDirection);
      }

      public static void setMarginEnd(ViewGroup.MarginLayoutParams params, int margin) {
         params.setMarginEnd(margin);
      }

      public static void setMarginStart(ViewGroup.MarginLayoutParams params, int margin) {
         params.setMarginStart(margin);
      }
   }
}
