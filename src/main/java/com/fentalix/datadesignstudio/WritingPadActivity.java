/*
 * Shows a drawing pad and, on save, writes its bitmap as a JPEG to the file behind the "output"
 * Uri from the starting intent, then returns that Uri to the caller as "result".
 */
package com.fentalix.datadesignstudio;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.fentalix.ATTENDANCE.R;
import com.fentalix.view.WritingPadView;

import java.io.FileOutputStream;

import unnamed.BaseActivity;
import unnamed.FileTypeChecker;

public class WritingPadActivity extends BaseActivity {

    public WritingPadView padView;
    public Uri outputUri = null;

    public void clearPad(View v) {
        if (padView != null) {
            padView.clear();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_writing_pad);
        padView = (WritingPadView) findViewById(R.id.signatureView);
        // The caller must supply the "output" extra; without extras getExtras() returns null and
        // this line throws.
        outputUri = (Uri) getIntent().getExtras().get("output");
    }

    /**
     * A null bitmap saves nothing and the screen stays open. The file path comes from
     * FileTypeChecker resolving outputUri, and quality 100 is the highest JPEG quality. If writing
     * fails, the stack trace is printed, no result is set and the screen stays open.
     */
    public void savePad(View v) {
        Bitmap bitmap = padView.getSignatureBitmap();
        if (bitmap != null) {
            try {
                FileOutputStream fos = new FileOutputStream(FileTypeChecker.getFilePath(this, outputUri));
                try {
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                    fos.flush();
                } finally {
                    fos.close();
                }

                // setting result and returning to previous activity
                Intent intent = new Intent();
                intent.putExtra("result", outputUri);
                setResult(RESULT_OK, intent);
                this.finish();

            } catch (Exception e) {
                e.printStackTrace();
            }
            System.out.println("Image taken");
        }
    }
}
