/*
 * Creates a Typeface.CustomFallbackBuilder whose first font family is the one passed in.
 */
package unnamed;

import android.graphics.Typeface;
import android.graphics.fonts.FontFamily;

public final class TypefaceFallbacks {
   public static Typeface.CustomFallbackBuilder createFallbackBuilder(FontFamily fontFamily) {
      return new Typeface.CustomFallbackBuilder(fontFamily);
   }
}
