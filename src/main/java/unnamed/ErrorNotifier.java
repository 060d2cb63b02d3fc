package unnamed;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;

import com.google.android.material.snackbar.Snackbar;

/** User feedback: a snackbar on the given view, or a dialog. */
public class ErrorNotifier {
    public void show(Context context, View anchor, String message) {
        Snackbar.make(anchor, String.valueOf(message), Snackbar.LENGTH_LONG).show();
    }
    public void showMessage(Context context, View anchor, String message) { show(context, anchor, message); }

    /** A snackbar that stays until its action is pressed. */
    public void show(View anchor, String message, String actionText) {
        final Snackbar bar = Snackbar.make(anchor, String.valueOf(message), Snackbar.LENGTH_INDEFINITE);
        bar.setAction(actionText, new View.OnClickListener() {
            @Override
            public void onClick(View v) { bar.dismiss(); }
        }).show();
    }
    public void showDialog(View anchor, String message, String actionText) { show(anchor, message, actionText); }
    public void showActionMessage(View anchor, String message, String actionText) { show(anchor, message, actionText); }

    public void showAlert(Context context, String title, String message, boolean cancelable) {
        new AlertDialog.Builder(context).setTitle(title).setMessage(message).setCancelable(cancelable)
                .setPositiveButton(android.R.string.ok, null).show();
    }
    public void showInfoDialog(Context context, String title, String message) { showAlert(context, title, message, true); }
    public void showSuccessDialog(Context context, String title, String message) { showAlert(context, title, message, true); }
    public void showFailureDialog(Context context, String title, String message, boolean cancelable) { showAlert(context, title, message, cancelable); }
}
