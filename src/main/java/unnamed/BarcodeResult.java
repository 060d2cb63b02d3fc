/*
 * Carries one decoded Barcode as an immutable public field.
 */
package unnamed;

import com.google.android.libraries.barhopper.Barcode;

public final class BarcodeResult {
  public final Barcode barcode;

  public BarcodeResult(Barcode barcode) {
    this.barcode = barcode;
  }
}
