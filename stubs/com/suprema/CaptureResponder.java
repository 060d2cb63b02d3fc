// Stand-in for the Suprema BioMini SDK (not served): capture callbacks.
package com.suprema;

import android.graphics.Bitmap;

public abstract class CaptureResponder {
    public void onStarted(Object context, IBioMiniDevice.CaptureInfo info) { }
    public void onError(Object context, int error, String message) { }
    public boolean onCapture(Object context, IBioMiniDevice.CaptureOption option, Bitmap image, IBioMiniDevice.TemplateData template, IBioMiniDevice.CaptureInfo info) { return true; }
}
