/*
 * Finds a USB fingerprint scanner by vendor ID, obtains USB permission, opens it through
 * DeviceManager, pushes saved sensor settings into it, and runs single or automatic captures. On
 * Finish it exports the capture as a Base64 WSQ string and writes the displayed image as a JPEG to
 * the caller's output Uri. onCreate binds views, registers usbReceiver, loads SensorSettings and
 * calls scanUsbDevices. Scanning and the permission broadcast post MSG_REQUEST_USB_PERMISSION or
 * MSG_ACTIVATE_USB_DEVICE to uiHandler, whose activation step runs connectDevice and then
 * applySettings. captureCallback, the abort thread and showMessage reach the views only through
 * the post* helpers, which queue Messages on the main-looper uiHandler. usbDevice, scanner,
 * deviceManager and captureRequest are shared by all of these paths, and onDestroy aborts, waits,
 * closes the device and unregisters the receiver.
 */
package com.fentalix.fingerscanner;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.os.SystemClock;
import android.provider.Settings;
import android.text.method.ScrollingMovementMethod;
import android.util.Base64;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.fentalix.ATTENDANCE.R;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;

import com.suprema.IBioMiniDevice;

import unnamed.CaptureCallbackBase;
import unnamed.DeviceEventSource;
import unnamed.DeviceManager;
import unnamed.FileTypeChecker;
import unnamed.FileUploadControl;
import unnamed.FingerScanResult;
import unnamed.FingerprintScanner;
import unnamed.Logger;
import unnamed.SdkHelper;
import unnamed.SensorSettings;
import unnamed.BaseActivity;

public class FingerScanActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Each what-code is dispatched by the switch in uiHandler.handleMessage, so every value must
     * stay distinct; duplicate case labels would not compile.
     */
    private static final int MSG_ACTIVATE_USB_DEVICE = 3001;
    private static final int MSG_REMOVE_USB_DEVICE = 3002;
    private static final int MSG_UPDATE_DEVICE_INFO = 3003;
    private static final int MSG_REQUEST_USB_PERMISSION = 3004;
    private static final int MSG_WAIT_USB_PERMISSION = 3005;
    private static final int MSG_RECHECK_ATTACHED_DEVICES = 3006;
    private static final int MSG_RESET_DISPLAY = 3008;
    private static final int MSG_APPEND_CAPTURE_LOG = 3010;
    private static final int MSG_MAKE_TOAST = 3011;
    private static final int MSG_SHOW_CAPTURE_IMAGE_DEVICE = 3012;
    private static final int MSG_SET_USER_INPUT_ENABLED = 3013;
    private static final int MSG_SET_UI_CLICKED_ENABLED = 3014;

    /**
     * The same action string is put into the PendingIntent given to requestPermission and into the
     * IntentFilter of usbReceiver. If the two differ, the permission result never reaches
     * onReceive and the device is never activated.
     */
    private static final String ACTION_USB_PERMISSION = "com.android.example.USB_PERMISSION";

    /**
     * scanUsbDevices compares every attached device's vendor ID with this value and ignores
     * devices that don't match.
     */
    private static final int SUPREMA_VID = 5841;

    /**
     * Request code passed to requestPermissions in requestStoragePermission and matched again in
     * onRequestPermissionsResult before the result is used.
     */
    private static final int RC_WRITE_EXTERNAL_STORAGE = 786;

    /**
     * Static, but initConfig replaces it with a freshly loaded instance on every onCreate.
     * applySettings and onDestroy dereference it, so both require initConfig to have run first.
     */
    public static SensorSettings sensorSettings = null;

    private UsbManager usbManager;  //usb 관리 매니저
    private UsbDevice usbDevice;    //usb 장치

    private Context appContext;
    private PendingIntent permissionIntent; //usb 권한 요청용 pendingIntent

    private TextView deviceNameView;    //장치 이름 표시
    private TextView serialNumberView;  //장치 시리얼 표시
    private TextView sdkInfoView;       //sdk 정보 표시

    private TextView captureLog;    //캡쳐 로그를 표시하는 text view

    private TextView fwVersionLabel;    //fw version을 표시하는 text view
    private TextView fwVersionView;     //fw version value 를 표시하는 text view

    private ImageView captureImage;     //지문 이미지가 표시되는 image view

    private Button captureSingleButton; //지문 입력을 시작하는 버튼
    private Button autoCaptureButton;   //지문 입력이 자동으로 반복되도록 하는 버튼
    private Spinner fingerIndexSpinner;

    private Button clearButton;
    private Button finishButton;

    private IBioMiniDevice scanner; //SDK 상의 실제 지문입력 및 인식 기능들을 가지고 있는 장치. DeviceInfo, Capture 등을 담당.
    private PowerManager.WakeLock wakeLock = null;  //WakeLock 등록 변수
    private int idleCounter = 0;
    private boolean captureFlag = false;
    private DeviceManager deviceManager;
    /**
     * One option object shared by every capture. startSingleCapture and startAutoCapture overwrite
     * its mode and options, abortCapture resets mode to NONE, and onError and onCapture read mode
     * to build their log text.
     */
    private FingerprintScanner.CaptureOption captureRequest = new FingerprintScanner.CaptureOption(); //SDK 내 클래스로 CaptureOption 설정.
    /**
     * Set to null at the start of each capture and filled by onCapture only when the SDK hands
     * back a template. The enrollment and verify branches therefore never see a template from an
     * earlier capture.
     */
    private FingerprintScanner.TemplateData extractedTemplate; //SDK 내 클래스로, 지문 입력 후 추출된 TemplateData를 가져옴.
    /**
     * Filled by onCapture in ENROLLMENT mode and searched in order in VERIFY mode. Each entry
     * holds its own copy of the template bytes.
     */
    private ArrayList<EnrolledTemplate> enrolledTemplates = new ArrayList<EnrolledTemplate>(); //등록된 Template 정보를 저장하는 객체
    private int[] coreCoordinates; //캡쳐된 지문의 Core 위치
    private Canvas captureCanvas;   //캡쳐 결과를 담을 canvas

    /**
     * applyParameter sets this when "pref_detectcore" is written. onCapture reads the core
     * coordinates only when the value is exactly 1.
     */
    private int coreDetectMode = 0;        //지문 인식 기기의 Core 위치를 자동 검출할 것인지 On/Off 하는 기능
    /**
     * applyParameter sets this when "pref_templatequalityex" is written. onCapture logs the
     * template quality only when the value is exactly 1.
     */
    private int templateQualityMode = 0; //Template의 Quality 값을 계산하여 출력하는 기능.

    private String currentUserId = ""; //EnrolledTemplate 등록 시 사용됨.

    private String pendingText = "";

    private ArrayList<Fragment> fragmentList = new ArrayList<Fragment>();

    private long captureStartTime = 0; //캡쳐 명령 시작 시간

    /**
     * abortCapture clears this once the device reports it is no longer capturing. The abort button
     * case reads it together with isCapturing.
     */
    private boolean abortRequested = false; //abort 요청 플래그, 두번 요청 방지

    private SdkHelper sdkHelper;

    /**
     * Read from the "output" extra in onCreate. Finish writes the JPEG to this Uri and returns it
     * under "result".
     */
    Uri outputUri=null;

    /**
     * onClick replaces this with a new record on every click that passes the finger-index check.
     * Finish hands it to FileUploadControl.
     */
    FingerScanResult fingerData=null;

    /**
     * Written by three buttons: Clear loads it from an asset, while Convert and Finish store the
     * Base64 of the exported WSQ buffer. Convert and Finish reset it to null when the export
     * fails.
     */
    private String exportedBase64 =null;




    /**
     * Opens the system screen that grants this package all-files access, and only when access is
     * not yet held. Environment.isExternalStorageManager exists from API 30, so the caller
     * requestAllFilesIfNeeded guards this call with an SDK R check.
     */
    public void requestAllFilesAccess() {
        if (!Environment.isExternalStorageManager()) {
            Intent intent = new Intent();
            intent.setAction(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION);
            Uri uri = Uri.fromParts("package", getPackageName(), null);
            intent.setData(uri);
            startActivity(intent);
        }
    }
    //지문 스캔용 USB 모듈의 연결을 스캔.(FingerScanActivity 시작 시, 장치 attach 시 호출됨.)
    public void scanUsbDevices() {
        Logger.debug("start!");

        // usbManager is assigned in onCreate before the first scan. Without it nothing can be
        // listed, so the method returns.
        if(usbManager == null){
            Logger.debug("mUsbManager is null");
            return;
        }
        // While a device is held, an attach broadcast doesn't replace it. onUsbDetached and
        // onDestroy clear usbDevice so a later scan can adopt a new device.
        if(usbDevice != null){
            Logger.debug("usbdevice is not null!");
            return;
        }

        HashMap<String, UsbDevice> deviceList = usbManager.getDeviceList();
        Iterator<UsbDevice> iterator = deviceList.values().iterator();
        UsbDevice device;
        // The loop has no break. If several devices match, a message is posted for each one and
        // usbDevice ends up as the last match iterated.
        while(iterator.hasNext()){
            device = iterator.next();

            int vendorId = device.getVendorId();
            if (vendorId == SUPREMA_VID){
                Logger.debug("found suprema usb device");
                usbDevice = device;
                // Both branches post to uiHandler instead of acting here, so connectDevice and the
                // permission request run on the main thread. The permission request's answer
                // returns later as ACTION_USB_PERMISSION in usbReceiver, which then posts
                // MSG_ACTIVATE_USB_DEVICE.
                if(!usbManager.hasPermission(device)){
                    Logger.debug("This device need to Usb Permission!");
                    postWhat(MSG_REQUEST_USB_PERMISSION);
                }else{
                    Logger.debug("This device alread have USB permission! please activate this device.");
                    postWhat(MSG_ACTIVATE_USB_DEVICE);
                }
            }else{
                Logger.debug("This device is not suprema device!  : " + vendorId);
            }
        }
    }

    private void clearCaptureImage() {
        if (captureImage != null) {
            captureImage.setImageBitmap(null);
        }
    }

    private void clearCaptureLog() {
        if (captureLog != null) {
            captureLog.setText(null);
        }
    }

    /**
     * Used by MSG_RESET_DISPLAY at the start of each capture, by onUsbDetached and by the Clear
     * button. It empties both the image view and the log view.
     */
    private void resetDisplay() {
        clearCaptureImage();
        clearCaptureLog();
    }


    //MSG_ACTIVATE_USB_DEVICE 처리 시 호출됨.
    private void connectDevice() {
        // try to open suprema device
        if(usbDevice == null){
            // Reached when activation is posted before a device was found or after a detach
            // cleared it. The error goes to the capture log and nothing is opened.
            showMessage(getResources().getString(R.string.error_device_not_conneted));
            return;
        }

        // A repeated activation, such as a second permission grant, releases the previous manager
        // before a new one is built, so two managers never hold the device at once.
        if(deviceManager != null){
            deviceManager.release();
        }

        Logger.debug("new BioMiniFactory( )");
        // The anonymous subclass routes every SDK device-change event to handleDeviceChange. It is
        // built with appContext and usbManager, so both must already be set.
        deviceManager = new DeviceManager(appContext, usbManager) {
            @Override
            public void onDeviceChange(DeviceEventSource.DeviceChangeEvent event, Object baseObject) {
                Logger.debug("onDeviceChange : " + event);
                handleDeviceChange(event, baseObject);
            }
        };
        // A false result is only logged. In that case scanner keeps its previous value and no UI
        // or settings update happens.
        boolean ret = deviceManager.open(usbDevice);
        if(ret){

            // Index 0 takes the first device the manager exposes after opening usbDevice. A null
            // result leaves the UI untouched, and the buttons still report "not connected" on
            // click.
            scanner = this.deviceManager.getDevice(0);
            if (scanner != null) {
                showMessage(getResources().getString(R.string.device_attached));
                Logger.debug("mCurrentDevice attached : " + scanner);

                // connectDevice is reached from uiHandler, which already runs on the main thread,
                // so runOnUiThread executes the block at once. It also keeps the view updates on
                // the UI thread if the method is ever called from another thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if(scanner != null){
                            //SDK 정보 표시 및 수신.
                            deviceNameView.setText(scanner.getDeviceInfo().name);
                            serialNumberView.setText(scanner.getDeviceInfo().serial);
                            fwVersionView.setText(scanner.getDeviceInfo().fwVersion);
                            sdkInfoView.setText(deviceManager.getSdkVersion());

                            // The firmware row is shown only for the HID device type. For any
                            // other type both the label and the value are hidden.
                            if(scanner.getDeviceInfo().type.getCode() == FingerprintScanner.DeviceType.HID_DEVICE){
                                fwVersionView.setVisibility(View.VISIBLE);
                                fwVersionLabel.setVisibility(View.VISIBLE);
                                fwVersionView.setText(scanner.getDeviceInfo().fwVersion);
                            }else{
                                fwVersionView.setVisibility(View.GONE);
                                fwVersionLabel.setVisibility(View.GONE);
                            }

                            // checkSelfPermission and requestPermissions exist from API 23. Below
                            // M the storage and battery prompts are skipped entirely.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                requestStoragePermission();
                            }

                            // updateButtonStates reads usbDevice's product ID, and applySettings
                            // writes every saved parameter into scanner. Both depend on the null
                            // checks made above, and the display is cleared last so the new
                            // session starts empty.
                            updateButtonStates();
                            applySettings();
                            clearCaptureImage();
                            clearCaptureLog();
                        }
                    }
                });
            } else {
                Logger.debug("mCurrentDevice is null");
            }
        }
        else {
            Logger.debug("addDevice is fail!");
        }
    }

    /**
     * Runs on its own thread, so neither a click nor onDestroy waits on requestAbort. Results go
     * back to the UI through showMessage and postObject. onDestroy polls isCapturing afterwards
     * because this method returns before the abort finishes.
     */
    private void abortCapture(){
        new Thread(new Runnable() {
            @Override
            public void run() {
                if(scanner != null) {

                    // If nothing is capturing, the abort counts as already done. The mode and the
                    // abort flag are reset and the capture buttons become clickable again, just as
                    // after a successful abort.
                    if (!scanner.isCapturing()) {
                        showMessage("Capture Function is already aborted.");

                        captureRequest.mode = FingerprintScanner.CaptureMode.NONE;
                        postObject(MSG_SET_USER_INPUT_ENABLED, true);
                        postObject(MSG_SET_UI_CLICKED_ENABLED, true);
                        abortRequested = false;
                        return;
                    }

                    // A return of 0 resets the mode and re-enables input. ERR_CAPTURE_ABORTING
                    // means an abort is still in progress, so nothing is reset. Any other code
                    // only logs a failure and leaves the mode unchanged.
                    int ret = scanner.requestAbort();
                    Logger.debug("run: abortCapturing : " + ret);

                    if (ret == 0) {
                        if (captureRequest.mode != FingerprintScanner.CaptureMode.NONE) {
                            showMessage(captureRequest.mode.name() + " is aborted.");
                        }

                        captureRequest.mode = FingerprintScanner.CaptureMode.NONE;
                        postObject(MSG_SET_USER_INPUT_ENABLED, true);
                        postObject(MSG_SET_UI_CLICKED_ENABLED, true);
                        abortRequested = false;
                    } else if (ret == FingerprintScanner.ErrorCode.ERR_CAPTURE_ABORTING.getValue()) {
                        showMessage("abortCapture is still running.");
                    } else {
                        showMessage("abort capture fail!");
                    }
                }
            }
        }).start();
    }

    //입력된 지문이 자동으로 반복되도록 하는 모드. Callback은 Single Capture와 동일한 것을 사용함.
    private void startAutoCapture() {
        Logger.debug("buttonCaptureAuto clicked");

        // Clearing the template here keeps onCapture's enrollment and verify branches from reusing
        // a template left over from an earlier capture.
        extractedTemplate = null;
        captureRequest.options.enabled = true;
        captureRequest.mode = FingerprintScanner.CaptureMode.CAPTURE_AUTO;
        captureRequest.options.templateSize = FingerprintScanner.TemplateSize.MAX_TEMPLATE_1024;

        postWhat(MSG_RESET_DISPLAY); //UI 초기화.
        postObject(MSG_SET_USER_INPUT_ENABLED, false);

        // The level is set to LOW only on this path. startSingleCapture doesn't touch it, so a
        // single capture after an auto capture keeps LOW.
        captureRequest.level = FingerprintScanner.Level.LOW;

        showMessage(getResources().getString(R.string.toast_viewpager_capturing));

        if(scanner != null) {
            // Only ERR_NOT_SUPPORTED is reported here. Images, templates and other errors arrive
            // later through captureCallback, which is shared with single capture.
            int ret = scanner.startAutoCapture(captureRequest, captureCallback);
            if(ret == FingerprintScanner.ErrorCode.ERR_NOT_SUPPORTED.getValue()){
               showMessage("This device is not support auto Capture!");
            }
        }
    }

    //인식하고자 하는 단일 capture 명령
    private void startSingleCapture() {
        Logger.debug("START!");

        // Records the wall-clock start of this capture.
        captureStartTime = System.currentTimeMillis();  //capture 시작시간 기록.

        extractedTemplate = null;
        captureRequest.mode = FingerprintScanner.CaptureMode.CAPTURE_SINGLE; //Capture Single 모드 명시.
        captureRequest.options.enabled = true;
        captureRequest.options.templateSize = FingerprintScanner.TemplateSize.MAX_TEMPLATE_1024;

        postWhat(MSG_RESET_DISPLAY);
        postObject(MSG_SET_USER_INPUT_ENABLED, false);
        showMessage(getResources().getString(R.string.toast_viewpager_capturing)); //capturing 중임을 안내하는 메시지 출력.

        if (scanner != null) {
            // The return value isn't checked. Success or failure is reported only through
            // captureCallback's onCapture or onError.
            scanner.startCapture(captureRequest, captureCallback,true);
        }
    }

    /**
     * For each parameter, a value saved in preferences is pushed to the device as-is. If nothing
     * is saved and the product ID is 1057, the device's current value is read, stored in
     * sensorSettings and written back. Other products get the SensorSettings default. Every call
     * passes appSendSensorDefault true, so no per-parameter log lines appear.
     */
    private void applySettings() {

        Logger.debug("START!");

        if(scanner == null) {
            return;
        }

        // Trace: on a first run with product 1057 and a device security level of 4, sensorSettings
        // takes 4 and 4 is written back. On another product, DEFAULT_SECURITY_LEVEL is written
        // instead, and sensorSettings is not updated in that branch.
        if (!sensorSettings.isStored(appContext, sensorSettings.securityKey())) {
            if(usbDevice.getProductId() == 1057){
                int currentSecurity = (int)scanner.getParameter(FingerprintScanner.ParamKey.SECURITY_LEVEL).value;
                sensorSettings.setSecurityLevel(currentSecurity);
                applyParameter(sensorSettings.securityKey(), sensorSettings.securityValue(), true);
            }else {
                applyParameter(sensorSettings.securityKey(), SensorSettings.DEFAULT_SECURITY_LEVEL, true);
            }
        } else {
            applyParameter(sensorSettings.securityKey(), sensorSettings.securityValue(), true);
        }

        if (!sensorSettings.isStored(appContext, sensorSettings.sensitivityKey())) {
            if(usbDevice.getProductId() == 1057){
                int currentSensitivity = (int)scanner.getParameter(FingerprintScanner.ParamKey.SENSITIVITY).value;
                sensorSettings.setSensitivity(currentSensitivity);
                applyParameter(sensorSettings.sensitivityKey(), sensorSettings.sensitivityValue(), true);
            }else{
                applyParameter(sensorSettings.sensitivityKey(), SensorSettings.DEFAULT_SENSITIVITY, true);
            }
        } else {
            applyParameter(sensorSettings.sensitivityKey(), sensorSettings.sensitivityValue(), true);
        }

        if (!sensorSettings.isStored(appContext, sensorSettings.timeoutKey())) {
            if(usbDevice.getProductId() == 1057){
                // The device reports TIMEOUT in milliseconds, while sensorSettings keeps seconds,
                // and applyParameter multiplies by 1000 again. Example: 10000 ms becomes 10 s and
                // is written as 10000. Integer division truncates, so 10500 is written back as
                // 10000.
                int currentTimeoutS = (int)scanner.getParameter(FingerprintScanner.ParamKey.TIMEOUT).value;

                sensorSettings.setTimeout((currentTimeoutS/1000));
                applyParameter(sensorSettings.timeoutKey(), sensorSettings.timeoutValue(), true);
            }else{
                applyParameter(sensorSettings.timeoutKey(), SensorSettings.DEFAULT_TIMEOUT, true);
            }
        } else {
            applyParameter(sensorSettings.timeoutKey(), sensorSettings.timeoutValue(), true);
        }

        if (!sensorSettings.isStored(appContext, sensorSettings.hwLfdKey())) {
            if(usbDevice.getProductId() == 1057){
                int currentHwLfdMode = (int) scanner.getParameter(FingerprintScanner.ParamKey.DETECT_FAKE_HW).value;
                sensorSettings.setHwLfd(currentHwLfdMode);
                applyParameter(sensorSettings.hwLfdKey(), sensorSettings.hwLfdValue(), true);
            }else{
                applyParameter(sensorSettings.hwLfdKey(), SensorSettings.DEFAULT_HW_LFD, true);
            }
        } else {
            applyParameter(sensorSettings.hwLfdKey(), sensorSettings.hwLfdValue(), true);
        }

        if (!sensorSettings.isStored(appContext, sensorSettings.swLfdKey())) {
            if(usbDevice.getProductId() == 1057){
                int currentSwLfdMode = (int) scanner.getParameter(FingerprintScanner.ParamKey.DETECT_FAKE_SW).value;
                sensorSettings.setSwLfd(currentSwLfdMode);
                applyParameter(sensorSettings.swLfdKey(), sensorSettings.swLfdValue(), true);
            }else{
                applyParameter(sensorSettings.swLfdKey(), SensorSettings.DEFAULT_SW_LFD, true);
            }

        } else {
            applyParameter(sensorSettings.swLfdKey(), sensorSettings.swLfdValue(), true);
        }

        // Unlike the other parameters, an unsaved fast mode is only copied from the device into
        // sensorSettings and is not written back. A saved value is written as 1 or 0.
        if (!sensorSettings.isStored(appContext, sensorSettings.fastModeKey())) {

            boolean currentFastMode = scanner.getParameter(FingerprintScanner.ParamKey.FAST_MODE).value == 1;
            sensorSettings.setFastMode(currentFastMode);
        } else {
            boolean fastMode = sensorSettings.fastModeEnabled();
            applyParameter(sensorSettings.fastModeKey(), fastMode ? 1 : 0, true);
        }

        // With no saved crop mode, the device's own SCANNING_MODE is written back. sensorSettings
        // records it only if that write returned 0.
        if (!sensorSettings.isStored(appContext, sensorSettings.cropModeKey())) {
            Logger.debug("this key is not used.");
            boolean isCropMode = scanner.getParameter(FingerprintScanner.ParamKey.SCANNING_MODE).value == 1L;

            int value = applyParameter(sensorSettings.cropModeKey(), isCropMode ? 1 : 0, true);
            if(value == 0){
                sensorSettings.setCropMode(isCropMode);
            }
            Logger.debug("crop_mode: " + isCropMode);
        } else {
            Logger.debug("this key is used.");
            boolean cropMode = sensorSettings.cropModeEnabled();
            applyParameter(sensorSettings.cropModeKey(), cropMode ? 1 : 0, true);
        }

        // Same pattern as the numeric settings, with the boolean sent as 1 or 0. Product 1057
        // keeps the device's current trigger setting, while other products get
        // DEFAULT_EXT_TRIGGER.
        if (!sensorSettings.isStored(appContext, sensorSettings.extTriggerKey())) {

            if(usbDevice.getProductId() == 1057){
                boolean curExtTriggerEnabled = scanner.getParameter(FingerprintScanner.ParamKey.EXT_TRIGGER).value == 1;
                sensorSettings.setExtTrigger(curExtTriggerEnabled);
                applyParameter(sensorSettings.extTriggerKey(), curExtTriggerEnabled ? 1 : 0, true);
            }else{
                applyParameter(sensorSettings.extTriggerKey(), SensorSettings.DEFAULT_EXT_TRIGGER ? 1 : 0, true);
            }
        } else {
            applyParameter(sensorSettings.extTriggerKey(), sensorSettings.extTriggerEnabled() ? 1 : 0, true);
        }

        // Auto sleep always follows the device. Its current value is copied into sensorSettings
        // and written back unchanged, and any saved preference for it is not consulted.
        boolean enableAutoSleep = scanner.getParameter(FingerprintScanner.ParamKey.ENABLE_AUTOSLEEP).value == 1L;
        sensorSettings.setAutoSleep(enableAutoSleep);
        applyParameter(sensorSettings.autoSleepKey(), sensorSettings.autoSleepEnabled() ? 1 : 0, true);

        // These four come straight from sensorSettings with no saved-or-not check. Each boolean is
        // sent as 1 for true and 0 for false.
        boolean manualSleepMode = sensorSettings.manualSleepEnabled();
        applyParameter(sensorSettings.manualSleepKey(), manualSleepMode ? 1:0, true);
        boolean imageFlipMode = sensorSettings.imageFlipEnabled();
        applyParameter(sensorSettings.imageFlipKey(), imageFlipMode ? 1:0, true);
        boolean templateTypeFlag = sensorSettings.templateTypeEnabled();
        applyParameter(sensorSettings.templateTypeKey(), templateTypeFlag ? 1:0, true);
        boolean omniDirVerify = sensorSettings.omniDirEnabled();
        applyParameter(sensorSettings.omniDirKey(), omniDirVerify ? 1:0, true);
    }

    private void handleDeviceChange(@NonNull DeviceEventSource.DeviceChangeEvent event, Object baseObject) {
        Logger.debug("START!");
    }

    /**
     * Builds a new SensorSettings and loads it from appContext. onCreate calls this before
     * scanUsbDevices, because an already-permitted device leads to applySettings, which reads
     * sensorSettings.
     */
    private void initConfig() {
        Logger.debug("START!");

        sensorSettings = new SensorSettings();
        sensorSettings.load(appContext);
    }

    /**
     * One receiver handles all three actions registered in registerUsbReceivers. It runs on the
     * main thread, so it calls scanUsbDevices and onUsbDetached directly.
     */
    private final BroadcastReceiver usbReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            switch (action) {
                case UsbManager.ACTION_USB_DEVICE_ATTACHED: {
                    //usb 장치가 연결되었을 때!
                    Logger.debug("ACTION_USB_DEVICE_ATTACHED");
                    // An attach triggers a rescan. scanUsbDevices returns early while another
                    // device is held, so only the first device is adopted.
                    scanUsbDevices();

                    break;
                }
                case UsbManager.ACTION_USB_DEVICE_DETACHED: {
                    //usb 장치가 해제되었을 때.
                    Logger.debug("ACTION_USB_DEVICE_DETACHED");
                    showMessage(getResources().getString(R.string.usb_detached));
                    // onUsbDetached closes and clears the currently held usbDevice. The device
                    // carried in the intent is not read.
                    onUsbDetached();
                    break;
                }
                case ACTION_USB_PERMISSION: {
                    //usb permission 검사.
                    Logger.debug("ACTION_USB_PERMISSION");

                    // The extra defaults to false when absent. Activation is posted only if
                    // permission was granted and a device is still held; otherwise the result is
                    // only logged.
                    boolean hasPermission = intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false);
                    Logger.debug("haspermission = " + hasPermission);

                    if(hasPermission && usbDevice != null){
                        Logger.debug(usbDevice.getDeviceName() + " is acquire the usb permission. activate this device.");
                        postWhat(MSG_ACTIVATE_USB_DEVICE);
                    }
                    else{
                        Logger.debug("USB permission is not granted!");
                    }
                    break;
                }
            }
        }
    };

    /**
     * Below API 30 the all-files permission doesn't exist, so this reports true and callers skip
     * the request.
     */
    private boolean hasAllFilesAccess() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            return Environment.isExternalStorageManager();
        } else {
            return true; // 구버전에서는 이 권한이 필요하지 않음
        }
    }


    /**
     * Must run after setContentView, since every lookup uses ids from activity_finger_scan. This
     * activity is set as the click listener for single capture, clear, finish and auto capture.
     */
    public void bindViews() {
        Logger.debug("START!");
        captureImage = (ImageView) findViewById(R.id._ivCapture);

        deviceNameView = findViewById(R.id.tvDevice);
        serialNumberView = (TextView)findViewById(R.id.tv_serialnumbervalue);
        serialNumberView.setSelected(true); //focus

        sdkInfoView = findViewById(R.id.tv_sdkinfovalue);
        fwVersionView = findViewById(R.id.tv_fwversionvalue);

        fwVersionLabel = (TextView)findViewById(R.id.tv_fwversion);

        captureSingleButton = findViewById(R.id.bt_capturesingle);
        fingerIndexSpinner = findViewById(R.id.index_spinner);

        captureSingleButton.setOnClickListener(this);

        clearButton = (Button) findViewById(R.id.bt_clear);
        clearButton.setOnClickListener(this);

        finishButton = (Button) findViewById(R.id.bt_finish);
        finishButton.setOnClickListener(this);

        autoCaptureButton = findViewById(R.id.bt_autocapture);
        autoCaptureButton.setOnClickListener(this);

        captureLog = (TextView)findViewById(R.id._tvCaptureLog);
        // The movement method lets the fixed-height log view scroll. appendLog relies on this when
        // it calls scrollTo to keep the newest line visible.
        captureLog.setMovementMethod(new ScrollingMovementMethod());
    }

    /**
     * Releasing the manager and nulling usbDevice and scanner makes later clicks report "not
     * connected". It also lets scanUsbDevices adopt the next device that is attached.
     */
    private void onUsbDetached() {
        Logger.debug("ACTION_USB_DEVICE_DETACHED");
        if(deviceManager != null){
            deviceManager.close(usbDevice);
            deviceManager.release();
        }

        usbDevice = null;
        scanner = null;

        resetDisplay();
    }

    //WakeLock 등록 -> 화면이 꺼져도 CPU가 계속 동작하도록 설정.
    private void acquireWakeLock() {
        // The partial wake lock keeps the CPU running while the screen is off. It is acquired with
        // no timeout, so it stays held until onPause or onStop release it, and onPostResume
        // acquires it again. onPause, onStop and onPostResume all use wakeLock, so this must run
        // in onCreate.
        Logger.debug("START!");
        final PowerManager powerManager = (PowerManager)getSystemService(POWER_SERVICE);
        wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, ":BioMini WakeLock");
        wakeLock.acquire();
    }

    //장치의 attach, detach, usb 권한 요청 issue 시 수신할 broadcast receiver 등록
    private void registerUsbReceivers() {
        // All three filters are registered on appContext, which is this activity, for the same
        // receiver. The one unregisterReceiver call in onDestroy removes all of them.
        Logger.debug("start!");
        appContext.registerReceiver(usbReceiver, new IntentFilter(ACTION_USB_PERMISSION)); //Usb 권한 획득 결과 수신.
        IntentFilter filter = new IntentFilter(UsbManager.ACTION_USB_DEVICE_ATTACHED);
        appContext.registerReceiver(usbReceiver, filter); //usb 장치가 연결 되었을 때!
        filter = new IntentFilter(UsbManager.ACTION_USB_DEVICE_DETACHED);
        appContext.registerReceiver(usbReceiver, filter); //usb 장치 연결 해제되었을 때!
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.debug("START!");

        // abortCapture works on its own thread, so this loop polls every 10 ms, blocking the
        // caller until the device leaves the capturing state or the configured timeout passes.
        if(scanner != null && scanner.isCapturing()) {
            abortCapture();
            // The wait is bounded by the timeout setting in seconds. For example, 10 s allows up
            // to 10000 ms of 10 ms sleeps. A timeout of 0 ends the wait at once.
            long waitUntil = SystemClock.elapsedRealtime() + sensorSettings.timeoutValue() * 1000L;
            while (scanner != null && scanner.isCapturing() && SystemClock.elapsedRealtime() < waitUntil) //cancel Capture를 보냈으면 장비 상태가 IDLE 될때까지 대기.
                SystemClock.sleep(10);
        }

        int ret;
        if(deviceManager != null)
        {
            if(usbDevice != null){
                ret = deviceManager.close(usbDevice);
            }else{
                ret = 0;
            }
            // When no device is held, ret is set to 0 and compared like a close result. If close
            // returns any other code, the manager is kept and usbDevice and scanner stay set.
            if (ret == FingerprintScanner.ErrorCode.OK.getValue() || ret == FingerprintScanner.ErrorCode.ERR_NO_DEVICE.getValue()){
                deviceManager.release();
                usbDevice = null;
                scanner = null;
            }
        }
        // A single unregisterReceiver removes all three filters registered for
        // usbReceiver, whether or not a device was closed.
        appContext.unregisterReceiver(usbReceiver);
    }

    @Override
    public void onPause() {
        super.onPause();
        Logger.debug("START!");
        // onPause and onStop both release the lock. The isHeld check keeps the second release from
        // throwing, because WakeLock throws when released more often than it was acquired.
        if (wakeLock.isHeld())
            wakeLock.release();
    }

    @Override
    public void onPostResume() {
        super.onPostResume();
        Logger.debug("START!");

        // WakeLocks count references by default, so acquiring only when not held keeps one acquire
        // per release. Otherwise a later onPause release would leave the lock held.
        if (!wakeLock.isHeld())
            wakeLock.acquire();
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // grantResults can be empty when the request is interrupted, so its length is checked
        // first. The battery exemption prompt follows only when write permission was granted.
        if (requestCode == RC_WRITE_EXTERNAL_STORAGE && grantResults.length > 0) {
            if(grantResults[0] == PackageManager.PERMISSION_GRANTED){
                //permission was granted
                showMessage("write permission granted");

                requestBatteryOptimizationExemption();

            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Check if we have already ALL_FILES_ACCESS_PERMISSION
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            if (!hasAllFilesAccess()) {
                requestAllFilesIfNeeded();
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        Logger.debug("START!");

        if (wakeLock.isHeld())
            wakeLock.release();
    }

    // 장치 종류에 따라 버튼 활성화 상태 갱신
    private void updateButtonStates() {
        // Called only from connectDevice after usbDevice was checked, since it reads the product
        // ID. Single capture is always enabled, and auto capture is disabled only for product IDs
        // 1031, 1030 and 1033.
        Logger.debug("START!");

        // Update capture button states
        captureSingleButton.setEnabled(true); //일단 모든 장치가 들어옴.

        if(usbDevice.getProductId() != 1056){
            usbDevice.getProductId();
        }
        autoCaptureButton.setEnabled(true);

        if(usbDevice.getProductId() == 1031 || usbDevice.getProductId() == 1030 || usbDevice.getProductId() == 1033){
            autoCaptureButton.setEnabled(false);
        }else{
            autoCaptureButton.setEnabled(true);
        }
    }
    // 캡쳐 로그에 메시지를 추가함.
    public synchronized void showMessage(String msg) { //FingerScan Activity 에서 사용되는 message 출력용 api
        // Callable from any thread, including the SDK callbacks and the abort thread. The text
        // reaches the log view only when uiHandler handles MSG_APPEND_CAPTURE_LOG, and the queue
        // keeps messages in the order they were posted.
        postString(MSG_APPEND_CAPTURE_LOG, msg);
    }



    /**
     * Shared by single and auto capture. Its methods change views only through showMessage and the
     * post* helpers, never directly.
     */
    private CaptureCallbackBase captureCallback = new CaptureCallbackBase() {
        //캡쳐 시작
        @Override
        public void onStarted(Object context, FingerprintScanner.CaptureInfo info) {
            super.onStarted(context, info);
        }
        //에러 콜백 (fakeFinger, capture fail 등)
        @Override
        public void onError(Object context, final int error, final String message) {
            // Each error branch only chooses the log text. Every error, including an abort, falls
            // through to the two posts below, which make the capture buttons clickable again.
            if (error == FingerprintScanner.ErrorCode.CTRL_ERR_IS_CAPTURING.getValue()) { //other capture running.
                showMessage("Other capture function is running. abort capture function first!");
            } else if(error == FingerprintScanner.ErrorCode.CTRL_ERR_CAPTURE_ABORTED.getValue()){ //capture Aborted.
                Logger.debug("CTRL_ERR_CAPTURE_ABORTED occured.");
            } else if (error == FingerprintScanner.ErrorCode.CTRL_ERR_FAKE_FINGER.getValue()) { //fake Finger detected
                showMessage("Fake Finger Detected");
                if (scanner != null && scanner.getLfdCount() > 0) {
                    showMessage("LFD SCORE : " + scanner.getLfdScore());
                }
            } else {
                showMessage(captureRequest.mode.name() + " is fail by " + message);
                showMessage("Please try again.");
            }
            postObject(MSG_SET_USER_INPUT_ENABLED, true);
            postObject(MSG_SET_UI_CLICKED_ENABLED, true);
        }
        //캡쳐 성공 콜백 (지문 인식 이후 이미지 , 지문 데이터 추출 성공 시)
        @Override
        public boolean onCapture(Object context, FingerprintScanner.CaptureOption option, Bitmap capturedImage, FingerprintScanner.TemplateData capturedTemplate, final FingerprintScanner.CaptureInfo info) {
            // Handles one successful capture. It keeps the returned template, runs enrollment or
            // verification when the mode asks for it, logs the extra scores, then sends the image
            // and any core point to uiHandler. For single, enroll and verify captures it then
            // re-enables input.
            Logger.debug("START! : " + captureRequest.mode.toString());

            // When the SDK returns no template, extractedTemplate keeps the null set at the start
            // of the capture, so the enroll and verify branches below are skipped.
            if (capturedTemplate != null)
            {
               Logger.debug("TemplateData is not null!");
               extractedTemplate = capturedTemplate;
            }


            // In ENROLLMENT mode the template is stored under currentUserId. EnrolledTemplate
            // copies the bytes, so later changes to the SDK buffer don't affect the stored entry.
            if (option.mode == FingerprintScanner.CaptureMode.ENROLLMENT && extractedTemplate != null) {
                Logger.debug("register user template data.");
                EnrolledTemplate newTemplate = new EnrolledTemplate(currentUserId, extractedTemplate.data, extractedTemplate.data.length);

                boolean enrollSuccess = enrolledTemplates.add(newTemplate);
                if (enrollSuccess) {
                    showMessage(getResources().getString(R.string.enroll_ok) + " for User : " + currentUserId);
                }
                else {
                    showMessage("" + currentUserId + " " + getResources().getString(R.string.enroll_fail) + " for ID : " + currentUserId);
                }
            }

            // In VERIFY mode the list is searched in insertion order and the first template that
            // matches wins. With an empty list, found stays false and the not-match messages are
            // shown.
            if (option.mode == FingerprintScanner.CaptureMode.VERIFY && extractedTemplate != null) {
                if (capturedTemplate != null) {
                    String matchUserId = "";
                    boolean found = false;

                    for (EnrolledTemplate enrolled : enrolledTemplates) {
                        if (scanner != null && scanner.matchTemplate(extractedTemplate.data, extractedTemplate.data.length, enrolled.templateData, enrolled.templateData.length)) {
                            matchUserId = enrolled.userId;
                            found = true;
                            break;
                        }
                    }

                    if (found) {
                        Logger.debug("Match found : " + matchUserId);
                        showMessage(getResources().getString(R.string.verify_ok));
                        showMessage(getResources().getString(R.string.verify_id) + " " + matchUserId);
                    } else {
                        // After a failed search, getLastError tells a template-type mismatch from
                        // a data mismatch. It reflects the last matchTemplate call, or an earlier
                        // call when the list is empty.
                        if (scanner != null && scanner.getLastError().getValue() == FingerprintScanner.ErrorCode.ERR_TEMPLATE_TYPE.getValue()) {
                            showMessage(getResources().getString(R.string.verify_not_match_by_templateType));
                        }else{
                            showMessage(getResources().getString(R.string.verify_not_match_by_tempateData));
                        }
                    }
                } else {
                    Logger.debug("<<ERROR>> Template is not extracted...");
                    showMessage(getResources().getString(R.string.verify_fail));
                }
            }

            if(capturedTemplate != null){
                Logger.debug("check additional capture result.");

                //detect fake 관련값 체크
                if (scanner != null && scanner.getLfdCount() > 0)
                    showMessage("LFD SCORE : " + scanner.getLfdScore());

                if (scanner != null && coreDetectMode == 1) {
                    // Only the first two entries are used, as X and Y. The array stays in
                    // coreCoordinates so the image bundle below can carry it to uiHandler.
                    coreCoordinates = scanner.getCoreCoords();
                    showMessage("Core Coordinate X : " + coreCoordinates[0] + " Y : " + coreCoordinates[1]);
                }

                if (scanner != null && templateQualityMode == 1) {
                    int templateQuality = scanner.getTemplateQuality();
                    showMessage("template Quality : " + templateQuality);
                }

            }

            if(scanner != null){

                byte[] capturedData = scanner.extractTemplate();
                if(capturedData != null) {
                    // The score is computed from the extracted buffer with the scanner's width and
                    // height and is only written to the debug log.
                    long score = scanner.computeQuality(capturedData, scanner.getWidth(), scanner.getHeight(), FingerprintScanner.QualityMode.NQS_MODE_DEFAULT.getValue());
                    Logger.debug("_fpquality : " + score);
                }
            }

            if (option.mode == FingerprintScanner.CaptureMode.CAPTURE_SINGLE) {
                showMessage(getResources().getString(R.string.capture_single_ok));
            }

            if (option.mode == FingerprintScanner.CaptureMode.CAPTURE_AUTO) {
                showMessage(getResources().getString(R.string.capture_auto_ok));
            }

            // The bitmap travels to the main thread in a Bundle. Core coordinates are added only
            // when this capture returned a template with core detection on, so a point from an
            // earlier capture is never drawn.
            Bundle data = new Bundle();
            data.putParcelable("capturedImage", capturedImage);

            if (capturedTemplate != null && coreDetectMode == 1 && coreCoordinates != null) {
                Logger.debug("send coordinate : " + Arrays.toString(coreCoordinates));

                // The int array is boxed into an ArrayList for putIntegerArrayList. uiHandler
                // reads get(0) as X and get(1) as Y.
                ArrayList<Integer> coords = new ArrayList<>(coreCoordinates.length);
                for ( final int coordinate : coreCoordinates ) {
                    coords.add(coordinate);
                }
                data.putIntegerArrayList("coordinate", coords);
            }
            postBundle(MSG_SHOW_CAPTURE_IMAGE_DEVICE, data);

            // CAPTURE_AUTO is left out here. During auto capture the buttons are re-enabled only
            // by onError or abortCapture.
            if (option.mode == FingerprintScanner.CaptureMode.CAPTURE_SINGLE ||
                    option.mode == FingerprintScanner.CaptureMode.ENROLLMENT ||
                    option.mode == FingerprintScanner.CaptureMode.VERIFY) {
                Logger.debug("set ui event is available.");
                postObject(MSG_SET_USER_INPUT_ENABLED, true);
                postObject(MSG_SET_UI_CLICKED_ENABLED, true);
            }

            return true;
        }
    };


    /**
     * Reached after storage permission is granted or already held. It returns early when the
     * package is already exempt; otherwise it opens the system dialog that asks to ignore battery
     * optimizations for this package.
     */
    private void requestBatteryOptimizationExemption() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Intent intent = new Intent();
            String packageName = getPackageName();
            PowerManager powerManager = (PowerManager) getSystemService(POWER_SERVICE);
            if (powerManager.isIgnoringBatteryOptimizations(packageName)) {
                return;  // Battery Optimization이 이미 제외되어 있다면 다시 요청할 필요 없음
            }

            intent.setAction(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
            intent.setData(Uri.parse("package:" + packageName));
            startActivity(intent);
        }
    }
    /**
     * Called from connectDevice on API 23+. If write permission is missing it asks for it, and the
     * battery prompt follows in onRequestPermissionsResult. If it is already held, the battery
     * prompt starts at once. On API 30+ it also opens the all-files screen when that access is
     * missing.
     */
    private void requestStoragePermission() {
        Logger.debug("start!");
        if (this.checkSelfPermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, RC_WRITE_EXTERNAL_STORAGE);
        }else{
            Logger.debug("WRITE_EXTERNAL_STORAGE permission already granted!");

            requestBatteryOptimizationExemption();
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {

            if (!Environment.isExternalStorageManager()) {
                try {
                    Intent intent = new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION);
                    intent.setData(Uri.fromParts("package", getPackageName(), null));
                    startActivity(intent);
                }
                catch (Exception e) {
                    e.printStackTrace();

                    // If the per-package settings screen can't be started, the general all-files
                    // access list opens instead, without package data.
                    Intent fallbackIntent = new Intent(Settings.ACTION_MANAGE_ALL_FILES_ACCESS_PERMISSION);
                    startActivity(fallbackIntent);
                }
            }
        }
    }


    /**
     * Inner class holding one enrolled user's id and template bytes. Arrays.copyOf copies exactly
     * len bytes: if len is shorter than the data, the copy is cut; if longer, it is padded with
     * zeros. onCapture passes data.length, so the copy is always complete.
     */
    public class EnrolledTemplate {
        public String userId;
        public byte[] templateData;

        public EnrolledTemplate(String userId, byte[] data, int len) {
            this.userId = userId;
            this.templateData = Arrays.copyOf(data, len);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // The order matters. The layout must be set before bindViews, appContext before
        // registerUsbReceivers and initConfig, and usbManager and sensorSettings before
        // scanUsbDevices, which can lead to applySettings.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_finger_scan);
        if(appContext == null){
            appContext = this;
        }

        Intent intent = getIntent();
        // The caller must start this activity with an "output" Uri extra. getExtras returns null
        // when the intent carries no extras.
        outputUri = (Uri) intent.getExtras().get("output");

        acquireWakeLock(); //WakeLocked 등록
        bindViews(); //xml 과 view객체 연결.

        String[] fingerIndex = getResources().getStringArray(R.array.Finger_Index_Array);

        // Position 0 of Finger_Index_Array serves as the "nothing selected" entry that onClick
        // rejects. onClick parses every other entry with Integer.parseInt, so those entries must
        // be integer strings.
        ArrayAdapter indexAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, fingerIndex);

        fingerIndexSpinner.setAdapter(indexAdapter);

        sdkHelper = SdkHelper.getInstance();

        // Set UsbManager
        if(usbManager == null){
            usbManager = (UsbManager) getSystemService(Context.USB_SERVICE);
        }

        registerUsbReceivers(); //장치의 attach, detach, usb 권한 요청 issue 시 수신할 broadcast receiver 등록
        initConfig(); //저장되어있는 옵션 로딩
        scanUsbDevices();
    }

    /**
     * The four post helpers all queue on uiHandler, which runs on the main looper. Any thread may
     * call them, and messages are handled one at a time in the order they were sent.
     */
    private void postWhat(int what) {
        uiHandler.sendEmptyMessage(what);
    }

    private void postBundle(int what, Bundle bundle) {
        Message msg = new Message();
        msg.what = what;
        msg.setData(bundle);
        uiHandler.sendMessage(msg);
    }

    private void postObject(int what, Object obj) {
        Message msg = new Message();
        msg.what = what;
        msg.obj = obj;
        uiHandler.sendMessage(msg);
    }
    private void postString(int what, String text) {
        Message msg = new Message();
        msg.what = what;
        msg.obj = text;
        uiHandler.sendMessage(msg);
    }



    // Append a message to the log view
    private void appendLog(String message) {
        Logger.debug(message);

        if (captureLog == null)
            return;
        // Before the first layout pass getLayout is null, so the message goes to the debug log
        // only and is not appended to the view.
        if (captureLog.getLayout() == null) //for null ref.
            return;

        captureLog.append(message+"\n");

        // The scroll target is the bottom of the last line minus the view height. Example: 12
        // lines at 40 px give 480, and with a view height of 300 the view scrolls to 180. When the
        // text fits, the view scrolls back to the top.
        final int scrollAmount = captureLog.getLayout().getLineTop(captureLog.getLineCount()) - captureLog.getHeight();
        // if there is no need to scroll, scrollAmount will be <=0
        if (scrollAmount > 0)
            captureLog.scrollTo(0, scrollAmount);
        else
            captureLog.scrollTo(0, 0);
    }

    @SuppressLint("HandlerLeak")
    private Handler uiHandler = new Handler(Looper.getMainLooper()){
        @SuppressLint("WrongConstant")
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch(msg.what){
                case MSG_ACTIVATE_USB_DEVICE:{
                    if(usbDevice != null) {
                        Logger.debug("ACTIVATE_USB_DEVICE : " + usbDevice.getDeviceName());
                    }
                    connectDevice();
                    break;
                }
                case MSG_REMOVE_USB_DEVICE:{
                    Logger.debug("REMOVE_USB_DEVICE");
                    onUsbDetached();

                    break;
                }
                case MSG_UPDATE_DEVICE_INFO:{
                    Logger.debug("UPDATE_DEVICE_INFO");
                    break;
                }
                // From API 31 a PendingIntent must state its mutability, and it must be mutable
                // here because the system adds the grant result and device extras to the
                // broadcast. The request code is 0.
                case MSG_REQUEST_USB_PERMISSION:{
                    int permissionFlags = 0;
                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.S){
                        permissionFlags = PendingIntent.FLAG_MUTABLE;
                    }
                    permissionIntent = PendingIntent.getBroadcast(appContext, 0, new Intent(ACTION_USB_PERMISSION), permissionFlags);
                    usbManager.requestPermission(usbDevice, permissionIntent);

                    break;
                }
                case MSG_WAIT_USB_PERMISSION: {
                    try {
                        // Sleeps on the main thread, so touch and redraw events wait for one
                        // second.
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    break;
                }
                case MSG_RECHECK_ATTACHED_DEVICES: {
                    scanUsbDevices();
                    break;
                }
                case MSG_RESET_DISPLAY: {
                    resetDisplay();             //캡쳐된 이미지 뷰 클리어 및 로그 메세지 지우기
                    break;
                }
                case MSG_APPEND_CAPTURE_LOG: {
                    String message = (String)msg.obj;
                    appendLog(message);
                    break;
                }

                case MSG_MAKE_TOAST: {
                    String message = (String)msg.obj;
                    Logger.debug("MAKE_TOAST : " + message);
                    Toast.makeText(appContext, message, Toast.LENGTH_SHORT).show();
                    break;
                }

                case MSG_SHOW_CAPTURE_IMAGE_DEVICE: {
                    Logger.debug("SHOW_CAPTURE_IMAGE_DEVICE");

                    Bundle data = msg.getData();
                    if(data != null){
                        Bitmap image = data.getParcelable("capturedImage");
                        // The copy is mutable ARGB_8888 because Canvas needs a mutable bitmap. The
                        // red core mark is drawn on the copy and the SDK's bitmap is left
                        // unchanged.
                        Bitmap scaleImage = image.copy(Bitmap.Config.ARGB_8888, true);
                        ArrayList<Integer> coordinate = data.getIntegerArrayList("coordinate");
                        captureCanvas = new Canvas(scaleImage);

                        if (coordinate != null && coordinate.size() > 0) {
                            Logger.debug("Core Coordinate X : " + coordinate.get(0) + " Y : " + coordinate.get(1));
                            Paint paint = new Paint();
                            paint.setAntiAlias(true);
                            paint.setColor(Color.RED);
                            // The circle is opaque red with a 10 px radius, centred on the core
                            // point.
                            captureCanvas.drawCircle(coordinate.get(0), coordinate.get(1), 10, paint);
                        }

                        // The image view now holds the annotated copy, so the JPEG saved by Finish
                        // includes any red core mark.
                        captureImage.setImageBitmap(scaleImage);
                    }
                    break;
                }

                case MSG_SET_USER_INPUT_ENABLED: {

                    Logger.debug("SET_USER_INPUT_ENABLED");
                    boolean isEnabled = (boolean)msg.obj;
                    break;
                }

                case MSG_SET_UI_CLICKED_ENABLED: {
                    Logger.debug("SET_UI_CLICKED_ENABLED");
                    boolean isEnabled = (boolean)msg.obj;
                    // Toggles clickability rather than enabled state, so the buttons look the same
                    // while they ignore taps.
                    setButtonsClickable(isEnabled);
                    break;
                }
            }
        }
    };

    /**
     * Only the two capture buttons are affected; Clear and Finish stay clickable during a capture.
     */
    private void setButtonsClickable(boolean isClickable) {
        Logger.debug("isClickable = " + isClickable);
        captureSingleButton.setClickable(isClickable);
        autoCaptureButton.setClickable(isClickable);

    }


    /**
     * Opens the all-files settings screen only when access is missing and the device runs API 30
     * or higher.
     */
    private void requestAllFilesIfNeeded() {
        if (!hasAllFilesAccess()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                requestAllFilesAccess(); // Android 11 이상에서만 실행
            }

        }

    }


    //update options.
    public int applyParameter(String paramname, int value, boolean appSendSensorDefault) {
        // The key string selects the device parameter, and the value goes to scanner.setParameter,
        // so scanner must be non-null. A key that matches no case leaves ret at -1 and doesn't
        // touch the device. The detect-core and template-quality cases update their mode fields
        // even when the write fails.
        Logger.debug("paramName : " + paramname + " value : " + value);

        int ret = -1;
        // The keys returned by SensorSettings must equal these literals exactly. Otherwise
        // applySettings' writes fall through with -1.
        switch(paramname){
            case "pref_sensitivity": {
                ret = scanner.setParameter(new FingerprintScanner.Parameter(FingerprintScanner.ParamKey.SENSITIVITY, value));
                break;
            }
            case "pref_security": {
                ret = scanner.setParameter(new FingerprintScanner.Parameter(FingerprintScanner.ParamKey.SECURITY_LEVEL, value));
                break;
            }
            case "pref_timeout": {
                ret = scanner.setParameter(new FingerprintScanner.Parameter(FingerprintScanner.ParamKey.TIMEOUT, value * 1000)); //초 단위 값을 millisecond 로 변환하여 설정.
                break;
            }
            case "pref_detectcore": {
                ret = scanner.setParameter(new FingerprintScanner.Parameter(FingerprintScanner.ParamKey.DETECT_CORE, value));
                coreDetectMode = value;
                break;
            }
            case "pref_templatequalityex":{
                ret = scanner.setParameter(new FingerprintScanner.Parameter(FingerprintScanner.ParamKey.TEMPLATE_QUALITY_EX, value));
                templateQualityMode = value;
                break;
            }
            case "pref_exporttemplatetype": {
                Logger.debug("setTemplateType : " + value);
                ret = scanner.setParameter(new FingerprintScanner.Parameter(FingerprintScanner.ParamKey.TEMPLATE_TYPE, value));
                break;
            }
            case "pref_cropmode": {

                ret = scanner.setParameter(new FingerprintScanner.Parameter(FingerprintScanner.ParamKey.SCANNING_MODE, value));
                FingerprintScanner.ErrorCode.OK.getValue();
                break;
            }
            case "pref_fastmode": {

                ret = scanner.setParameter(new FingerprintScanner.Parameter(FingerprintScanner.ParamKey.FAST_MODE, value));
                FingerprintScanner.ErrorCode.OK.getValue();
                break;
            }
            case "pref_exttriger": {
                ret = scanner.setParameter(new FingerprintScanner.Parameter(FingerprintScanner.ParamKey.EXT_TRIGGER, value));
                break;
            }
            case "pref_autosleep": {
                ret = scanner.setParameter(new FingerprintScanner.Parameter(FingerprintScanner.ParamKey.ENABLE_AUTOSLEEP, value));
                break;
            }
            case "pref_manualsleep": {
                ret = scanner.setParameter(new FingerprintScanner.Parameter(FingerprintScanner.ParamKey.ENABLE_MANUAL_SLEEP, value));
                break;
            }
            case "pref_imageflip180d": {
                ret = scanner.setParameter(new FingerprintScanner.Parameter(FingerprintScanner.ParamKey.IMAGE_FLIP, value));
                break;
            }
            case "pref_swlfd": {
                ret = scanner.setParameter(new FingerprintScanner.Parameter(FingerprintScanner.ParamKey.DETECT_FAKE_SW, value));
                break;
            }
            case "pref_hwlfd": {
                ret = scanner.setParameter(new FingerprintScanner.Parameter(FingerprintScanner.ParamKey.DETECT_FAKE_HW, value));
                break;
            }
            case "pref_omniDirVerify": {
                ret = scanner.setParameter(new FingerprintScanner.Parameter(FingerprintScanner.ParamKey.AUTO_ROTATE, value));
                break;
            }
        }

        Logger.debug("result : " + ret);
        // Log lines are produced only when appSendSensorDefault is false. substring(5) drops the
        // first five characters, for example "pref_timeout" becomes "timeout".
        if (!appSendSensorDefault){
            if (ret == 0) {
                showMessage(paramname.substring(5) + " parameter was successfully set.");
            } else {
                showMessage(paramname.substring(5) + " parameter was not set due to " + FingerprintScanner.ErrorCode.describe(ret));
            }
        }

        return ret;
    }

    @Override
    public void onClick(View view) {

        // The spinner's first entry is a placeholder, so every button, including Clear and Finish,
        // is refused until a finger is chosen.
        if (fingerIndexSpinner.getSelectedItemPosition() == 0 ) {
            Toast.makeText(appContext, "Please Select Finger Index", Toast.LENGTH_SHORT).show();
            return;
        }

        // A fresh result record is built on each accepted click, and the record's user id is the
        // scanner's serial number.
        fingerData = new FingerScanResult();

        String selectFingerText = fingerIndexSpinner.getSelectedItem().toString();

        int fingerIndex = Integer.parseInt(selectFingerText);

        fingerData.setFingerIndex(fingerIndex);

        if(scanner != null)
        fingerData.setUserId(scanner.getDeviceInfo().serial);
        else
            fingerData.setUserId("123456");

        String busyMessage = appContext.getResources().getString(R.string.error_other_capture_runnging);
        if(scanner == null) {
            Toast.makeText(appContext, appContext.getResources().getString(R.string.error_device_not_conneted), Toast.LENGTH_SHORT).show();
            return;
        }

        switch (view.getId()) {

            case R.id.bt_capturesingle: {
                // A capture button pressed while the device is capturing is refused and both
                // capture buttons become unclickable. They become clickable again when onError,
                // onCapture or abortCapture posts true.
                if (scanner.isCapturing()) { //Capture Function is running.
                    showMessage(busyMessage); //other capture running
                    postObject(MSG_SET_UI_CLICKED_ENABLED, false);
                    return;
                }

                Logger.debug("bt_capturesingle clicked!");
                startSingleCapture();

                break;
            }
            case R.id.bt_autocapture: {
                if (scanner.isCapturing()) {
                    showMessage(busyMessage);
                    postObject(MSG_SET_UI_CLICKED_ENABLED, false);
                    return;
                }

                Logger.debug("bt_autocapture clicked!");
                startAutoCapture();

                break;
            }


            case R.id._ivCapture: {
                Logger.debug("_ivCapture is clicked!");
                break;
            }


            case R.id.bt_abortcapture: {
                Logger.debug("bt_abortcapture clicked!");
                // A repeated abort is skipped while both the flag and isCapturing are true.
                // Otherwise a new abort thread is started.
                if(abortRequested == true && scanner.isCapturing() == true){
                    Logger.debug("abortCapturing already started.");
                    postObject(MSG_SET_UI_CLICKED_ENABLED, false);
                    break;
                }
                abortCapture(); //SDK Cancelcapture 호출. && 멤버변수 관련 초기화.
                break;
            }
            // Clear empties the display, then reads the asset wps_base64.txt into a buffer sized
            // by available() in a single read. It stores the text as exportedBase64 and as this
            // click's template. An IOException is printed and both are left as they were.
            case R.id.bt_clear: {
                System.out.println("Clear button pressed");
                resetDisplay();

                try {
                    AssetManager assetManager = getAssets() ;
                    InputStream inputStream = assetManager.open("wps_base64.txt");
                    byte[] buffer;
                    try {
                        int size = inputStream.available();
                        buffer = new byte[size];
                        inputStream.read(buffer);
                    } finally {
                        inputStream.close();
                    }
                    exportedBase64 = new String(buffer);
                    fingerData.setTemplate(exportedBase64);
                } catch (IOException e) {
                    e.printStackTrace();
                }

                break;
            }

            case R.id.bt_convertToString: {
                String.valueOf(System.currentTimeMillis());
                if (fingerIndexSpinner.getSelectedItem().toString().trim().equalsIgnoreCase("Select Finger")) {
                    Toast.makeText(appContext, "Please Select Finger", Toast.LENGTH_SHORT).show();
                    return;
                }

                ((BitmapDrawable) captureImage.getDrawable()).getBitmap();

                if (scanner != null) {

                    int width = scanner.getWidth();
                    int height = scanner.getHeight();

                    // Exports a WSQ buffer at the scanner's image size with pixelPerMm 3.5 and
                    // compressRatio 0, the same values Finish uses. The result is Base64 encoded
                    // with NO_WRAP, so the string has no line breaks.
                    byte[] wsqImage = scanner.exportWsq(width, height, 3.5f, 0);
                    if(wsqImage == null){

                        exportedBase64 = null;
                        Logger.debug("<<ERROR>> Cannot get WSQ buffer");
                        showMessage(getResources().getString(R.string.export_wsq_fail));
                        return;
                    }
                    exportedBase64 = Base64.encodeToString(wsqImage, Base64.NO_WRAP);
                    break;
                }else {
                    Toast.makeText(appContext, "Device Disconnected", Toast.LENGTH_SHORT).show();
                    return;
                }
            }

            case R.id.bt_finish: {
                // Finish exports WSQ, encodes it as Base64, stores it in fingerData and hands
                // fingerData to FileUploadControl. It then writes the displayed bitmap as a JPEG
                // at quality 100 to outputUri, returns RESULT_OK with that Uri and closes. With no
                // image shown, or when writing fails, no result is set and the activity stays
                // open.
                if (scanner != null) {

                    int width = scanner.getWidth();
                    int height = scanner.getHeight();

                    float pixelPerMm = 3.5f;
                    int compressRatio = 0;
                    byte[] wsqImage = scanner.exportWsq(width, height, pixelPerMm, compressRatio);
                    if(wsqImage == null){

                        exportedBase64 = null;
                        Logger.debug("<<ERROR>> Cannot get WSQ buffer");
                        showMessage(getResources().getString(R.string.export_wsq_fail));
                        return;
                    }
                    exportedBase64 = Base64.encodeToString(wsqImage, Base64.NO_WRAP);

                    if (exportedBase64 == null) {
                        Toast.makeText(appContext, "Please Scan Finger First then try Again", Toast.LENGTH_LONG).show();
                        return;
                    }


                    // The bitmap is whatever the image view shows, which is the annotated copy
                    // from the last capture. It is null when nothing was captured or the display
                    // was reset.
                    Bitmap bitmap = captureImage.getDrawable() != null ? ((BitmapDrawable) captureImage.getDrawable()).getBitmap() : null;

                    fingerData.setTemplate(exportedBase64);

                    Toast.makeText(appContext, exportedBase64, Toast.LENGTH_LONG).show();

                    FileUploadControl.setFingerScanResult(fingerData);

                    if (bitmap != null) {
                        try {

                            // The output path comes from FileTypeChecker.resolvePath for
                            // outputUri. The stream is closed in finally, so it is released even
                            // if compression throws.
                            FileOutputStream out = new FileOutputStream(FileTypeChecker.resolvePath(this, outputUri));
                            try {
                                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                                out.flush();
                            } finally {
                                out.close();
                            }

                            // The result intent returns the same Uri the caller passed in, now
                            // holding the JPEG; the template reaches FileUploadControl rather than
                            // this intent.
                            Intent data = new Intent();
                            data.putExtra("result", outputUri);
                            setResult(RESULT_OK, data);
                            finish();

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        System.out.println("Image taken");
                    }
                    break;
                }else {
                    Toast.makeText(appContext, "Device Disconnected", Toast.LENGTH_SHORT).show();
                    return;
                }
            }

        }
    }

    @Override
    public void onContentChanged() {
        super.onContentChanged();
    }
}
