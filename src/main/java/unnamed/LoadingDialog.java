package unnamed;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;

/** A modal spinner shown while a request runs. */
public class LoadingDialog {
    public ProgressDialog dialog;

    public static LoadingDialog create(Context context) { return new LoadingDialog(); }
    public static LoadingDialog getInstance(Context context) { return new LoadingDialog(); }

    public void show(String message, Context context) {
        dismiss();
        if (context instanceof Activity && ((Activity) context).isFinishing())
            return;
        dialog = ProgressDialog.show(context, "", message, true, false);
    }

    public void dismiss() {
        if (dialog != null && dialog.isShowing())
            dialog.dismiss();
        dialog = null;
    }
}
