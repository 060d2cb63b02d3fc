/*
 * Holds the texts, theme, request code and permission list for a permission rationale prompt. It
 * turns them into a framework or AppCompat alert dialog, and round-trips them through a Bundle
 * under fixed keys so the prompt can be rebuilt elsewhere.
 */
package unnamed;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

public class PermissionRationale {

  public String positiveButton;
  public String negativeButton;
  public String rationaleMessage;
  /**
   * Zero or negative selects the default dialog theme.
   */
  public int theme;
  public int requestCode;
  public String[] permissions;

  public PermissionRationale(String positiveButton, String negativeButton, String rationaleMsg, int theme, int requestCode, String[] permissions) {
    this.positiveButton = positiveButton;
    this.negativeButton = negativeButton;
    this.rationaleMessage = rationaleMsg;
    this.theme = theme;
    this.requestCode = requestCode;
    this.permissions = permissions;
  }

  public AlertDialog createDialog(Context context, DialogInterface.OnClickListener listener) {
    // Only a positive theme id is passed to the builder.
    AlertDialog.Builder builder = (theme > 0 ? new AlertDialog.Builder(context, theme)
            : new AlertDialog.Builder(context));

    // The dialog cannot be cancelled, so it closes only through a button. The single listener
    // receives both buttons and tells them apart by the button id it is given.
    return builder
            .setCancelable(false)
            .setPositiveButton(positiveButton, listener)
            .setNegativeButton(negativeButton, listener)
            .setMessage(rationaleMessage)
            .create();
  }

  public androidx.appcompat.app.AlertDialog createAppCompatDialog(Context context, DialogInterface.OnClickListener listener) {
    androidx.appcompat.app.AlertDialog.Builder builder = (theme > 0 ? new androidx.appcompat.app.AlertDialog.Builder(context, theme)
            : new androidx.appcompat.app.AlertDialog.Builder(context));

    return builder
            .setCancelable(false)
            .setPositiveButton(positiveButton, listener)
            .setNegativeButton(negativeButton, listener)
            .setMessage(rationaleMessage)
            .create();
  }


  public Bundle toBundle() {
    Bundle bundle = new Bundle();
    bundle.putString("positiveButton", positiveButton);
    bundle.putString("negativeButton", negativeButton);
    // Stored under rationaleMsg, the same key the Bundle constructor reads back.
    bundle.putString("rationaleMsg", rationaleMessage);
    bundle.putInt("theme", theme);
    bundle.putInt("requestCode", requestCode);
    bundle.putStringArray("permissions", permissions);

    return bundle;
  }

  /**
   * Missing keys give null strings and 0 for theme and requestCode, so theme falls back to the
   * default.
   */
  public PermissionRationale(Bundle bundle) {
    this.positiveButton = bundle.getString("positiveButton");
    this.negativeButton = bundle.getString("negativeButton");
    this.rationaleMessage = bundle.getString("rationaleMsg");
    this.theme = bundle.getInt("theme");
    this.requestCode = bundle.getInt("requestCode");
    this.permissions = bundle.getStringArray("permissions");
  }
}
