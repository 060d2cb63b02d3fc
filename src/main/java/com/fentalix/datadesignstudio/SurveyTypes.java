/*
 * Shows the project's home menu of forms for the signed-in role and opens the chosen form in
 * MainActivity. onCreate loads the project, its languages and all forms from AppPreferenceStore,
 * and keeps only the forms whose role list holds the intent's RoleId. It then takes one of three
 * paths: it opens a lone KYC form straight away, sends an ended session back to login, or calls
 * buildMenu. buildMenu draws one of three layouts, chosen by the project's menu design value, and
 * every menu tap ends in a MainActivity intent, with network, offline-mode, GPS and
 * location-permission checks on the way. Button styling comes from styleMenuButton, where JSON
 * extra settings on a form override the project's key by key. The lifecycle callbacks recheck the
 * stored project version, where "-1" means the session has ended, rebuild the menu when the static
 * flag asks, and open forms requested by a notification, an SOS launch or a default form id.
 */
package com.fentalix.datadesignstudio;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.provider.Settings;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.daimajia.slider.library.SliderLayout;
import com.github.ksoichiro.android.observablescrollview.ObservableScrollView;
import com.fentalix.ATTENDANCE.R;
import com.fentalix.backgroundservice.LocationUpdateService;
import com.fentalix.java_beans.ControlBean;
import com.fentalix.java_beans.ControlBeanEvent;
import com.fentalix.java_beans.FormBean;
import com.fentalix.java_beans.LocationSharing;
import com.fentalix.java_beans.NotificationBean;
import com.fentalix.java_beans.ProjectBean;
import com.fentalix.java_beans.ProjectLanguages;
import com.fentalix.menu.PendingFileList;
import com.fentalix.registration.AppSavyProfileActivity;
import com.fentalix.registration.ForgotAppSavyPassword;
import com.fentalix.registration.MobileValidateActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

import org.json.JSONObject;

import androidx.appcompat.app.ActionBar;
import unnamed.ActionBarStyler;
import unnamed.AppSavyCallback;
import unnamed.AppSavyRepository;
import unnamed.AppPreferenceStore;
import unnamed.BackgroundWorkScheduler;
import unnamed.BaseActivity;
import unnamed.ClickItemTouchListener;
import com.daimajia.slider.library.SliderTypes.DefaultSliderView;
import unnamed.ErrorLogger;
import unnamed.ImageLoader;
import unnamed.LoadingDialog;
import unnamed.MenuIndexAdapter;
import unnamed.NetworkUtil;
import unnamed.ParentMenuAdapter;
import unnamed.PathUtils;
import unnamed.PermissionHelper;
import com.google.android.gms.common.GooglePlayServicesUtil;
import unnamed.ProjectRefresher;
import unnamed.ProjectXmlParser;
import unnamed.ResponseMap;
import unnamed.RfidControl;
import com.github.ksoichiro.android.observablescrollview.ScrollState;
import com.github.ksoichiro.android.observablescrollview.ObservableScrollViewCallbacks;
import unnamed.ServerConfig;
import unnamed.SessionCleanupTask;
import pub.devrel.easypermissions.AppSettingsDialog;
import com.daimajia.slider.library.Animations.DescriptionAnimation;
import com.daimajia.slider.library.SliderTypes.BaseSliderView;
import com.daimajia.slider.library.Tricks.ViewPagerEx;
import unnamed.StringUtils;
import unnamed.SubMenuAdapter;
import unnamed.ThemeColors;
import unnamed.ViewStyler;
import unnamed.ViewUtils;

/**
 * The activity is its own listener for the slider, scroll, touch, network-request and permission
 * callbacks, so buildMenu, onCreate and the permission helper pass this as the receiver and the
 * callback methods below run on this instance.
 */
public class SurveyTypes extends BaseActivity implements BaseSliderView.OnSliderClickListener, ViewPagerEx.OnPageChangeListener, View.OnTouchListener, ObservableScrollViewCallbacks, AppSavyCallback, PermissionHelper.PermissionCallbacks, PermissionHelper.RationaleCallbacks {

    public WebView webView;
    public Intent launchIntent;
    public AppPreferenceStore dbHelper;
    public RelativeLayout subMenuLayout;
    public RecyclerView subList, mainList;
    public ViewGroup buttonLayout;
    /**
     * Latest vertical scroll offset, set by onScrollChanged. Only an offset of 0 keeps the action
     * bar shown on an upward gesture, and the non-zero start value lets it hide before any scroll
     * has been reported.
     */
    public int scrollPosition = 10;
    /**
     * URL loaded into a web view by buildMenu. While it is empty, onKeyDown treats back as a
     * request to exit rather than as web history navigation.
     */
    public String currentUrl = "";
    public TextView menuTitle;
    public LoadingDialog loader;
    /**
     * Taken from the launching or re-delivered intent. openNotificationForm searches for a form
     * only while this is true, and it sets the flag back to false once a form has been started.
     */
    public boolean openedFromNotification;
    public NotificationBean notificationBean;
    public ProjectBean project;
    public ProjectLanguages languages;
    /**
     * Form id from the DEFAULT_FORM extra. A value of 0 means no form opens on its own, and
     * restartActivity puts the value back on the relaunch intent.
     */
    public int defaultFormId;
    public ArrayList<ControlBean> controlBeans;
    public ArrayList<ControlBeanEvent> controlBeanEvents;
    public static Thread downloadThread;
    public static Object videoReference;
    public static ProgressDialog progressDialog;
    /**
     * Static, so it is shared by every instance. onCreate resets it to false, and onResume
     * rebuilds the menu from roleForms when it is true and then clears it.
     */
    public static Boolean needsMenuRebuild;
    /**
     * Forms whose role list contains the intent's RoleId, filled by filterFormsByRole. Every menu
     * design, the default-form lookup and openMainForm read this list.
     */
    public ArrayList<FormBean> roleForms;
    /**
     * Design 2 only: the first form met for each parent caption, one per caption, shown in the top
     * horizontal row.
     */
    public ArrayList<FormBean> parentForms;
    /**
     * Design 2 only: the forms of the tapped parent caption, shown in the lower row. A tap appends
     * to it, and it is cleared only when the user returns to the top row.
     */
    public ArrayList<FormBean> subForms;
    public ActionBar actionBar;
    public boolean openedFromSos;
    public SharedPreferences notifyPrefs;
    public boolean notifyEnabled;

    public String projectTitle;

    /**
     * True when the project has exactly one form and it is named KYC. onRestart then watches the
     * KYC fill status instead of the session version.
     */
    public boolean isKycOnly = false;


    /**
     * Key for every store lookup. onCreate sets it to a fixed value before anything else reads it.
     */
    public String projectId;

    /**
     * Parent captions in first-seen order with no duplicates. Each design branch of buildMenu
     * clears and refills it.
     */
    public final LinkedHashSet<String> parentCaptions = new LinkedHashSet<>();
    /**
     * Parent captions that still need a toggle in design 1. It is loaded from the store on each
     * build and shrinks as each caption gets its toggle, so later forms that share a caption are
     * skipped.
     */
    public LinkedHashSet<String> pendingParentCaptions = new LinkedHashSet<>();
    /**
     * Language id stamped on every role form by filterFormsByRole, and saved on the project when
     * the user picks another language.
     */
    public int selectedLanguageId;

    /**
     * Every form of the project before role filtering. It is used for the KYC check, the
     * notification and SOS lookups, and as the fallback list in openMainForm.
     */
    public ArrayList<FormBean> allForms;
    /**
     * Scheduled file entries shaped as name%%rest. showScheduledFiles lists only the name part,
     * and an empty set removes the matching options item.
     */
    public Set<String> pendingScheduledFiles;

    /**
     * Static entry point used by the language submenu's click listener. It only delegates to
     * restartActivity on the given instance.
     */
    public static void restart(final SurveyTypes context) {
        context.restartActivity();
    }

    /**
     * Returns the design-2 menu from the child row to the parent row. Clearing subForms is
     * required because each parent tap appends to that list instead of replacing it.
     */
    private void showMainMenu(View view) {
        subForms.clear();
        subMenuLayout.setVisibility(View.GONE);
        mainList.setVisibility(View.VISIBLE);
        subList.setVisibility(View.GONE);
    }

    @Override
    public void onError(String requestId, Throwable error) {
        if (requestId.equalsIgnoreCase("APPSAVY_LOGOUTA")) {
            handleLogoutResult(null, error);
        }
    }

    /**
     * When online, any form opens. When offline, a form whose online mode is "Y" only shows a
     * toast. A gps_enabled value of 2 means the form needs no GPS: it opens at once. A GPS form opens only through the location permission check, and a disabled GPS
     * shows the settings dialog instead.
     */
    public void openForm(final FormBean form, View v) {
        // Online, the form opens whatever its offline setting is. The intent is kept in the
        // launchIntent field so the GPS branch below can hand it to the permission check.
        if (NetworkUtil.isConnected(SurveyTypes.this))
        {

            launchIntent = new Intent(SurveyTypes.this, MainActivity.class);
            launchIntent.putExtra("SELECTED_FROM", form);

        } else {
            // Offline, the stored online mode decides. "Y" blocks the form with a toast and
            // returns before any transition runs, while "N" or any other value builds the same
            // intent as the online path.
            String typeOfForm = dbHelper.getOnlineMode(form.getFormId());
            switch (typeOfForm) {
                case "Y":
                    Toast.makeText(getBaseContext(), "This form is not accessible in offline mode", Toast.LENGTH_SHORT).show();
                    return;
                case "N":
                default:
                    launchIntent = new Intent(SurveyTypes.this, MainActivity.class);
                    launchIntent.putExtra("SELECTED_FROM", form);
                    break;
            }
        }

        // Any value other than 2 counts as needing GPS. For example, 0 and 1 both go through the
        // GPS and permission checks.
        boolean needsGps = form.isGps_enabled() != 2;
        if (!needsGps) {
            // Forms that need no GPS start at once with INITIAL_ACTIVITY set. The GPS path starts
            // the location service first and does not add that extra.
            launchIntent.putExtra("INITIAL_ACTIVITY", true);
            startActivity(launchIntent);
        } else if (needsGps && isGpsEnabled()) {
            checkLocationPermissionThenStart(launchIntent);
        } else if (!isGpsEnabled()) {
            // GPS is needed but switched off, so the form does not open this time. The dialog
            // offers the system location settings, and the toast says why.
            showGpsDisabledDialog();
            Toast.makeText(getApplicationContext(), "GPS Enabled Form", Toast.LENGTH_LONG).show();
        }
        // The transition override runs on every path that gets this far, including the
        // GPS-disabled one where no activity was started.
        overridePendingTransition(R.anim.from_middle, R.anim.to_middle);
    }

    /**
     * A parent toggle never stays checked. Checking it opens SubMenuActivity with the project, all
     * role forms and the toggle's caption. The setChecked(false) call then fires the same listener
     * again with false, which empties the inline sub-layout.
     */
    private void toggleSubMenu(final ToggleButton normalToggleButton, final LinearLayout subLayout, final CompoundButton buttonView, final boolean isChecked) {

        if (isChecked) {
            Intent subMenuActivity = new Intent(SurveyTypes.this, SubMenuActivity.class);
            subMenuActivity.putExtra("projectBean", project);
            subMenuActivity.putExtra("FORMS_BEAN_ARRAYLIST", roleForms);
            subMenuActivity.putExtra("ButtonText", normalToggleButton.getText().toString());
            normalToggleButton.setChecked(false);
            startActivity(subMenuActivity);
            overridePendingTransition(R.anim.from_middle, R.anim.to_middle);
        } else {
            subLayout.removeAllViews();
        }
    }

    public static void doNothing(DialogInterface dialog, int which) {
        // do nothing
    }

    /**
     * Positive action of the exit dialog from confirmExit. Finishing this menu activity is how the
     * user leaves the app from here.
     */
    private void exitApp(DialogInterface dialog, int which) {

        overridePendingTransition(R.anim.from_middle, R.anim.to_middle);
        finish();

    }

    /**
     * Positive action of the GPS dialog. It opens the system location source settings with the
     * menu's usual transition.
     */
    private void openLocationSettings(DialogInterface dialog, int which) {
        startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
        applyTransitionAnimation();
    }

    /**
     * A non-zero status from the availability check means Play services cannot be used. In that
     * case the library's own error dialog is shown and false is returned, while a status of 0
     * returns true. onCreate ignores the return value.
     */
    public final boolean checkGooglePlayServices() {

        int checkGooglePlayServices = GooglePlayServicesUtil
                .isGooglePlayServicesAvailable(this);
        if (checkGooglePlayServices != 0) {
            GooglePlayServicesUtil.getErrorDialog(
                    checkGooglePlayServices, this, 0)
                    .show();
            return false;
        }
        return true;
    }

    /**
     * Checks only the GPS provider, so a device with only network-based location on still counts
     * as GPS disabled for openForm.
     */
    public final boolean isGpsEnabled() {
        LocationManager locManager;
        locManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        return locManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    @Override
    public void onFormEvent(String requestId, final String response, String fileName) {

    }

    @Override
    public void onUpOrCancelMotionEvent(ScrollState swipeDirection) {
        final ActionBar actionBar = getActionBarHost();
        if (actionBar == null) {
            return;
        }

        if (swipeDirection == ScrollState.UP) {
            if (actionBar.isShowing()) {
                if (scrollPosition == 0) {
                    actionBar.show();
                } else {
                    actionBar.hide();
                }
            }
        } else if (swipeDirection == ScrollState.DOWN) {
            if (!actionBar.isShowing()) {
                actionBar.show();
            }
        }
    }

    /**
     * Starts LocationUpdateService before the GPS form opens, so location updates are already
     * running. A null intent starts only the service. onDestroy stops the service again.
     */
    public void startLocationServiceAndOpen(Intent intent) {
        startService(new Intent(SurveyTypes.this, LocationUpdateService.class));
        if (intent != null) {
            startActivity(intent);
        }
    }

    @Override
    public void onScrollChanged(int scrollY, boolean firstScroll, boolean dragging) {
        this.scrollPosition = scrollY;
    }

    /**
     * Finishes and relaunches with the original intent. It copies back the notification bean and
     * flag, the KYC flag and the default form id, so the new instance opens the same forms. RoleId
     * is re-put from the same intent, so role filtering stays the same. Used after a language
     * change.
     */
    public final void restartActivity() {
        this.finish();
        final Intent intent = this.getIntent();
        intent.putExtra("NotificationBean", notificationBean);
        intent.putExtra("fromNotification", openedFromNotification);
        intent.putExtra("RoleId", intent.getStringExtra("RoleId"));
        intent.putExtra("IS_KYC_FORM", isKycOnly);
        intent.putExtra("DEFAULT_FORM", defaultFormId);
        intent.putExtra("INITIAL_ACTIVITY", true);
        this.startActivity(intent);
    }

    /**
     * The stored project version doubles as a session marker: the value -1, compared ignoring
     * case, means the user is logged out. onRestart and onResume use the same test.
     */
    public final boolean isSessionValid(String projectId) {
        return !dbHelper.getProjectVersion(projectId).equalsIgnoreCase("-1");
    }

    @SuppressWarnings("unchecked")
    public final void buildMenu(final ArrayList<FormBean> forms) {

        if (project.getMenudesign().equalsIgnoreCase("2")) {
            //FOR NESTED MENU.
            parentForms = new ArrayList<>();
            subForms = new ArrayList<>();

            mainList = (RecyclerView) findViewById(R.id.mListIndex);
            menuTitle = (TextView) findViewById(R.id.menu_text);
            webView = (WebView) findViewById(R.id.webView1);
            webView.getSettings().setJavaScriptEnabled(true);
            webView.setWebViewClient(new WebViewClient());
            webView.setVisibility(View.VISIBLE);
            String currentUrl = project.getMenuUrl();
            String arr[] = currentUrl.split("=");
            if (arr.length >= 2) {
                SurveyTypes.this.currentUrl = "http://" + arr[1];
            }
            webView.loadUrl(SurveyTypes.this.currentUrl);
            // Colours the whole current action bar title blue by spanning from index 0 to its
            // length.
            SpannableString coloredTitle = new SpannableString(actionBar.getTitle());
            coloredTitle.setSpan(new ForegroundColorSpan(Color.BLUE), 0, coloredTitle.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            actionBar.setTitle(coloredTitle);

            subList = (RecyclerView) findViewById(R.id.mListIndexsub);
            subMenuLayout = (RelativeLayout) findViewById(R.id.abov_lay);
            LinearLayoutManager horizontalLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
            mainList.setLayoutManager(horizontalLayoutManager);
            LinearLayoutManager subhorizontalLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
            subList.setLayoutManager(subhorizontalLayoutManager);
            Iterator<FormBean> iterator = roleForms.iterator();

            ImageView backImageView = (ImageView) findViewById(R.id.back_icon);

            backImageView.setOnClickListener(view -> showMainMenu(view));
            // Collects distinct parent captions in the order the forms appear. For example, forms
            // captioned A, B, A give A then B.
            parentCaptions.clear();
            while (iterator.hasNext()) {
                FormBean form = iterator.next();
                parentCaptions.add(form.getFormPARENT_CAPTION_NAME());
            }

            // For each caption only the first matching form is kept. parentForms therefore holds
            // one form per caption, in caption order, and a position in the top row maps to a
            // caption.
            for (String caption : parentCaptions) {
                int count = 0;
                for (FormBean form : roleForms) {
                    String parentMenuName = form.getFormPARENT_CAPTION_NAME();
                    if (parentMenuName.equals(caption)) {
                        if (count == 0) {
                            parentForms.add(form);
                            count++;
                        }
                    }
                }
            }

            final MenuIndexAdapter mMenuIndexAdapter = new MenuIndexAdapter(this, parentForms, project, dbHelper);
            mainList.setAdapter(mMenuIndexAdapter);
            mainList.setVisibility(View.VISIBLE);

            mainList.addOnItemTouchListener(new ClickItemTouchListener(this, mainList, new ClickItemTouchListener.ItemClickCallback() {
                @Override
                public void onItemClick(View view, int position) {
                    // A parent tap shows the up arrow, tinted with the form heading colour.
                    // onOptionsItemSelected uses that arrow to go back to the parent row.
                    if (getActionBarHost() != null)
                        getActionBarHost().setDisplayHomeAsUpEnabled(true);

                    Drawable icon = getResources().getDrawable(R.drawable.panel_button);
                    getActionBarHost().setHomeAsUpIndicator(icon);
                    icon.setColorFilter(project.getFormHeadingColor(), PorterDuff.Mode.SRC_ATOP);

                    String headerTitle = parentForms.get(position).getFormPARENT_CAPTION_NAME();
                    menuTitle.setText(headerTitle);

                    // This match ignores case while the grouping above used equals, so captions
                    // that differ only in case all land in one child list. Forms are appended to
                    // subForms, so the list must be cleared before the next parent tap.
                    for (int i = 0; i < roleForms.size(); i++) {
                        FormBean form = roleForms.get(i);
                        if (headerTitle.equalsIgnoreCase(form.getFormPARENT_CAPTION_NAME())) {
                            subForms.add(form);
                        }
                    }
                    mainList.setVisibility(View.GONE);
                    subMenuLayout.setVisibility(View.VISIBLE);

                    // A new SubMenuAdapter is built on every parent tap, so the child row always
                    // reflects the current subForms contents.
                    final SubMenuAdapter mMenuForIndexAdapter = new SubMenuAdapter(SurveyTypes.this, subForms, project, dbHelper);
                    subList.setAdapter(mMenuForIndexAdapter);
                    subList.setVisibility(View.VISIBLE);

                }

                @Override
                public void onItemLongClick(View view, int position) {
                }
            }));

            subList.addOnItemTouchListener(new ClickItemTouchListener(this, subList, new ClickItemTouchListener.ItemClickCallback() {
                @Override
                public void onItemClick(View view, int position) {

                    // A child tap opens its form only while online, and offline taps do nothing.
                    // This path makes no offline-mode, GPS or permission check.
                    FormBean form = subForms.get(position);

                    if (NetworkUtil.isConnected(SurveyTypes.this)) {
                        Intent intent = new Intent(SurveyTypes.this, MainActivity.class);
                        intent.putExtra("SELECTED_FROM", form);
                        intent.putExtra("INITIAL_ACTIVITY", true);
                        startActivity(intent);
                        overridePendingTransition(R.anim.from_middle, R.anim.to_middle);
                    }
                }

                @Override
                public void onItemLongClick(View view, int position) {
                }
            }));

        } else if (project.getMenudesign().equalsIgnoreCase("1")) {
            //FOR REGULAR MENU
            androidx.fragment.app.FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            ObservableScrollView scrollView = (ObservableScrollView) findViewById(R.id.scrollView1);
            webView = (WebView) findViewById(R.id.webView1);
            scrollView.setScrollViewCallbacks(this);
            scrollView.setVisibility(View.VISIBLE);
            ViewStyler.applyScrollBackground(this, scrollView, project);
            buttonLayout = (ViewGroup) findViewById(R.id.button_layout);

            // Design 1 header. One of three views is shown: a single image, a page slider or a web
            // page. All three share the height computed below.
            SliderLayout mDemoSlider = (SliderLayout) findViewById(R.id.slider);
            ImageView mImageView = (ImageView) findViewById(R.id.imageView1);
            WebView menuWebview = (WebView) findViewById(R.id.MenuWebview);
            // Header height is a percentage of screen height, read from the project's sender id
            // field. Values outside 10 to 100 fall back to 30, and a value that does not parse
            // leaves 30 in place. For example, 40 on a 2000-pixel-tall screen makes the slider,
            // image and web view 800 pixels high, each at full screen width.
            int sliderPercent = 30; //default
            try {
                sliderPercent = Integer.parseInt(project.getSenderId());
                if (sliderPercent <= 100 && sliderPercent >= 10) {

                } else {
                    sliderPercent = 30;
                }
                if (sliderPercent <= 100 && sliderPercent > 0) {
                    mDemoSlider.setLayoutParams(new LinearLayout.LayoutParams(ViewUtils.getDisplayMetrics(SurveyTypes.this).widthPixels, ((sliderPercent * ViewUtils.getDisplayMetrics(SurveyTypes.this).heightPixels) / 100)));
                    mImageView.setLayoutParams(new LinearLayout.LayoutParams(ViewUtils.getDisplayMetrics(SurveyTypes.this).widthPixels, ((sliderPercent * ViewUtils.getDisplayMetrics(SurveyTypes.this).heightPixels) / 100)));
                    menuWebview.setLayoutParams(new LinearLayout.LayoutParams(ViewUtils.getDisplayMetrics(SurveyTypes.this).widthPixels, ((sliderPercent * ViewUtils.getDisplayMetrics(SurveyTypes.this).heightPixels) / 100)));
                } else {
                    mDemoSlider.setLayoutParams(new LinearLayout.LayoutParams(ViewUtils.getDisplayMetrics(SurveyTypes.this).widthPixels, ((sliderPercent * ViewUtils.getDisplayMetrics(SurveyTypes.this).heightPixels) / 100)));
                    mImageView.setLayoutParams(new LinearLayout.LayoutParams(ViewUtils.getDisplayMetrics(SurveyTypes.this).widthPixels, ((sliderPercent * ViewUtils.getDisplayMetrics(SurveyTypes.this).heightPixels) / 100)));
                    menuWebview.setLayoutParams(new LinearLayout.LayoutParams(ViewUtils.getDisplayMetrics(SurveyTypes.this).widthPixels, ((sliderPercent * ViewUtils.getDisplayMetrics(SurveyTypes.this).heightPixels) / 100)));
                }
            } catch (Exception e) {
                ErrorLogger.log(e);
                mDemoSlider.setLayoutParams(new LinearLayout.LayoutParams(ViewUtils.getDisplayMetrics(SurveyTypes.this).widthPixels, ((sliderPercent * ViewUtils.getDisplayMetrics(SurveyTypes.this).heightPixels) / 100)));
                mImageView.setLayoutParams(new LinearLayout.LayoutParams(ViewUtils.getDisplayMetrics(SurveyTypes.this).widthPixels, ((sliderPercent * ViewUtils.getDisplayMetrics(SurveyTypes.this).heightPixels) / 100)));
                menuWebview.setLayoutParams(new LinearLayout.LayoutParams(ViewUtils.getDisplayMetrics(SurveyTypes.this).widthPixels, ((sliderPercent * ViewUtils.getDisplayMetrics(SurveyTypes.this).heightPixels) / 100)));
            }
            // With a key=value URL, the value is split on commas into names. Without a usable URL,
            // the slider card is hidden and the scroll view gets a 16-pixel top padding instead.
            if (project != null && StringUtils.hasText(project.getMenuUrl())) {
                if (project.getMenuUrl().contains("=") && project.getMenuUrl().split("=").length > 1) {
                    String strData = project.getMenuUrl();
                    String arr[] = strData.split("=");
                    String[] parts = arr[1].split(",");

                    int len = parts.length;
                    // One name and no "html" in the URL means a single static image. It is shown
                    // in the ImageView, and it is also written as PNG to the cache file img10.
                    if (len == 1 && (!(project.getMenuUrl().contains("html")) && !(project.getMenuUrl().contains("HTML")))) {
                        Bitmap myBitmap = ImageLoader.getBitmap((arr[0] + "=" + parts[0]), dbHelper);
                        if (myBitmap != null) {
                            try {
                                mImageView.setImageBitmap(myBitmap);
                            } catch (Exception e) {
                            }
                            mImageView.setVisibility(View.VISIBLE);
                            mDemoSlider.setVisibility(View.GONE);
                            String filePath = "img10";
                            File saveFile = new File(getCacheDir(), filePath);
                            try {
                                saveFile.createNewFile();

                                // write the bytes in file
                                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                                // PNG is lossless, so the quality argument of 0 does not change
                                // the output.
                                myBitmap.compress(Bitmap.CompressFormat.PNG, 0, bos);
                                byte[] bitmapdata = bos.toByteArray();

                                FileOutputStream fos = new FileOutputStream(saveFile);
                                try {
                                    fos.write(bitmapdata);
                                    fos.flush();
                                } finally {
                                    fos.close();
                                }
                            } catch (Exception e) {
                                ErrorLogger.log(e);
                            }
                        }
                    } else {
                        if (project.getMenuUrl().contains("html") || project.getMenuUrl().contains("HTML")) {
                            menuWebview.setVisibility(View.VISIBLE);
                            mDemoSlider.setVisibility(View.GONE);
                            menuWebview.getSettings().setJavaScriptEnabled(true);
                            menuWebview.setWebViewClient(new WebViewClient());
                            String currentUrl = project.getMenuUrl();
                            String arrurl[] = currentUrl.split("=");
                            SurveyTypes.this.currentUrl = "http://" + arrurl[1];
                            menuWebview.loadUrl(SurveyTypes.this.currentUrl);
                        } else {
                            // Each name becomes one slider page when ImageLoader can supply its
                            // file; names without a file are skipped. For example, key=a,b asks
                            // for key=a and key=b. Each page's bundle carries the extra that
                            // onSliderClick shows.
                            for (int j = 0; j < parts.length; j++) {

                                File file = ImageLoader.getFile((arr[0] + "=" + parts[j]), dbHelper);
                                if (file != null) {
                                    mDemoSlider.setVisibility(View.VISIBLE);
                                    mImageView.setVisibility(View.GONE);
                                    BaseSliderView textSliderView = new DefaultSliderView(SurveyTypes.this);

                                    textSliderView
                                            .description(dbHelper.getSelectedProjectName())
                                            .image(file)
                                            .setScaleType(BaseSliderView.ScaleType.Fit);

                                    textSliderView.bundle(new Bundle());
                                    textSliderView.getBundle().putString("extra", "imageSlide");

                                    mDemoSlider.addSlider(textSliderView);
                                }
                            }
                            mDemoSlider.setPresetTransformer(SliderLayout.Transformer.Default);
                            mDemoSlider.setPresetIndicator(SliderLayout.PresetIndicators.Center_Bottom);
                            mDemoSlider.setCustomAnimation(new DescriptionAnimation());
                            // Pages advance every 3000 milliseconds, and this activity receives
                            // the page-change callbacks.
                            mDemoSlider.setDuration(3000);
                            mDemoSlider.addOnPageChangeListener(SurveyTypes.this);
                        }
                    }
                } else {
                    CardView sliderCardView = (CardView) findViewById(R.id.sliderCardView);
                    sliderCardView.setVisibility(View.GONE);
                    scrollView.setPadding(0, 16, 0, 0);
                }

            } else {
                CardView sliderCardView = (CardView) findViewById(R.id.sliderCardView);
                sliderCardView.setVisibility(View.GONE);
                scrollView.setPadding(0, 16, 0, 0);
            }

            // ll is the current row for two- and three-column layouts. It starts as the first row
            // and is replaced each time a new row begins.
            Iterator<FormBean> formIterator = roleForms.iterator();

            parentCaptions.clear();
            LinearLayout ll = new LinearLayout(this);

            ll.setOrientation(LinearLayout.HORIZONTAL);
            ll.setLayoutParams(new WindowManager.LayoutParams());
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.MATCH_PARENT);

            ll.setLayoutParams(params);
            // The column count comes from the project, or from the second entry of the stored menu
            // layout when there is no project. A stored "0" is treated as one column.
            ArrayList<String> layoutStyleFromDatabase = dbHelper.getMenuLayout();
            String menuColumns;
            if (project != null) {
                menuColumns = project.getMenuColumn();
            } else {
                menuColumns = layoutStyleFromDatabase.get(1);
            }

            if (menuColumns.equalsIgnoreCase("0"))
                menuColumns = "1";
            // A fresh copy of the parent captions for this build. Entries are removed as toggles
            // are created, so each caption gets at most one toggle per build.
            pendingParentCaptions = dbHelper.getParentMenuNames(project.getProjectId());
            // count numbers only the items placed in the multi-column grid. It grows at the bottom
            // of the loop when PARENT_MENU_IdSurvey was set, and the row placement below depends
            // on it alone.
            int count = 0;
            boolean PARENT_MENU_IdSurvey = false;
            while (formIterator.hasNext()) {
                FormBean form = formIterator.next();
                // Parent menu id 0 marks a top-level form, drawn as a plain button. Any id other
                // than 0 and -1 marks a child of a parent, drawn as that parent's toggle. Forms
                // with -1 are not drawn in this design.
                if (form.getFormPARENT_MENU_ID() == 0) {
                    LayoutInflater layoutInflater = LayoutInflater.from(this);
                    LinearLayout menuItemLayout = (LinearLayout) layoutInflater.inflate(R.layout.layout_buttons_for_surveytype, null);

                    TextView notification_icon_TextView = (TextView) menuItemLayout.findViewById(R.id.notification_icon_TextView);

                    // Each item is inflated without a parent and is attached to buttonLayout or a
                    // row later. Its notification badge, new-survey banner and divider start
                    // styled or hidden.
                    ViewStyler.applyTextViewColor(getApplicationContext(), project, notification_icon_TextView);

                    LinearLayout newsurveyavailable = (LinearLayout) menuItemLayout.findViewById(R.id.newsurveyavailable);
                    newsurveyavailable.setVisibility(View.GONE);
                    final Button normalButton = (Button) menuItemLayout.findViewById(R.id.dynamicFormButton);
                    ViewStyler.applyButtonBackground(getApplicationContext(), form, normalButton, project);

                    final View horizontalLine = menuItemLayout.findViewById(R.id.horizontal_line_view);
                    horizontalLine.setVisibility(View.GONE);
                    CardView surveyCard = (CardView) menuItemLayout.findViewById(R.id.surveyCard);


                    // The button position moves the list down through the scroll view's top
                    // padding. "1" gives 180 pixels, and "2" to "5" give one to four fifths of the
                    // screen height; for example, "3" on a 2000-pixel screen gives 800. "0", a
                    // blank value or any other value leaves the padding as it was.
                    if (project.getButtonPosition() != null && StringUtils.hasText(project.getButtonPosition())) {
                        if (!project.getButtonPosition().equalsIgnoreCase("0")) {
                            buttonLayout.setPadding(0, 0, 0, 0);
                            final int heightOfScreen = ViewUtils.getDisplayMetrics(SurveyTypes.this).heightPixels / 5;
                            if (project.getButtonPosition().equalsIgnoreCase("1")) {
                                scrollView.setPadding(0, 180, 0, 0);
                            } else if (project.getButtonPosition().equalsIgnoreCase("2")) {
                                scrollView.setPadding(0, heightOfScreen, 0, 0);
                            } else if (project.getButtonPosition().equalsIgnoreCase("3")) {
                                scrollView.setPadding(0, heightOfScreen * 2, 0, 0);
                            } else if (project.getButtonPosition().equalsIgnoreCase("4")) {
                                scrollView.setPadding(0, heightOfScreen * 3, 0, 0);
                            } else if (project.getButtonPosition().equalsIgnoreCase("5")) {
                                scrollView.setPadding(0, heightOfScreen * 4, 0, 0);
                            }
                        }
                    }
                    // The form image is scaled to 100 by 100 pixels and placed by the form's image
                    // position. A missing image, or a position other than the five names, leaves
                    // the button without a picture.
                    if (form.getImageUrl() != null && (!form.getImageUrl().isEmpty())) {
                        Bitmap myBitmap = ImageLoader.getBitmap(form.getImageUrl(), dbHelper);
                        if (myBitmap != null) {
                            Bitmap bitmap = Bitmap.createScaledBitmap(myBitmap, 100, 100, false);
                            Drawable dr = new BitmapDrawable(getResources(), bitmap);
                            switch (form.getImagePosition()) {
                                case "Top":
                                    normalButton.setCompoundDrawablesWithIntrinsicBounds(null, dr, null, null);
                                    break;
                                case "Bottom":
                                    normalButton.setCompoundDrawablesWithIntrinsicBounds(null, null, null, dr);
                                    break;
                                case "Background":
                                    Bitmap backgroundBitmap = Bitmap.createScaledBitmap(myBitmap, 100, 100, false);
                                    Drawable background = new BitmapDrawable(getResources(), backgroundBitmap);
                                    normalButton.setBackgroundDrawable(background);
                                    break;
                                case "Right":
                                    normalButton.setCompoundDrawablesWithIntrinsicBounds(null, null, dr, null);
                                    break;
                                case "Left":
                                    normalButton.setCompoundDrawablesWithIntrinsicBounds(dr, null, null, null);
                                    break;
                            }
                        }
                    }

                    // Clearing the transformation method keeps the caption exactly as stored
                    // instead of letting the theme show it in capitals.
                    normalButton.setTransformationMethod(null);

                    normalButton.setText(form.getFormCaption());
                    styleMenuButton(form, normalButton);
                    // Every plain button goes through openForm, so the network, offline-mode and
                    // GPS rules apply to it.
                    normalButton.setOnClickListener(view -> openForm(form, view));

                    if (menuColumns == null)
                        menuColumns = "1";
                    try {
                        // Line limit: when the project's lat-long field is 1, 2 or 3, it sets both
                        // the minimum and maximum lines. Otherwise, or when it does not parse, the
                        // column count 1 to 3 decides. The minimum is set only when the image is
                        // not on the left, while the maximum is always set.
                        int latLongReq = Integer.parseInt(project.getLatLongReq());
                        if (latLongReq == 1) {
                            if (!form.getImagePosition().equalsIgnoreCase("Left"))
                                normalButton.setMinLines(1);
                            normalButton.setMaxLines(1);
                        } else if (latLongReq == 2) {
                            if (!form.getImagePosition().equalsIgnoreCase("Left"))
                                normalButton.setMinLines(2);
                            normalButton.setMaxLines(2);
                        } else if (latLongReq == 3) {
                            if (!form.getImagePosition().equalsIgnoreCase("Left"))
                                normalButton.setMinLines(3);
                            normalButton.setMaxLines(3);
                        } else {

                            switch (menuColumns) {
                                case "1":
                                    if (!form.getImagePosition().equalsIgnoreCase("Left"))
                                        normalButton.setMinLines(1);
                                    normalButton.setMaxLines(1);
                                    break;
                                case "2":
                                    if (!form.getImagePosition().equalsIgnoreCase("Left"))
                                        normalButton.setMinLines(2);
                                    normalButton.setMaxLines(2);
                                    break;
                                case "3":
                                    if (!form.getImagePosition().equalsIgnoreCase("Left"))
                                        normalButton.setMinLines(3);
                                    normalButton.setMaxLines(3);
                                    break;
                            }
                        }
                    } catch (Exception e) {
                        switch (menuColumns) {
                            case "1":
                                if (!form.getImagePosition().equalsIgnoreCase("Left"))
                                    normalButton.setMinLines(1);
                                normalButton.setMaxLines(1);
                                break;
                            case "2":
                                if (!form.getImagePosition().equalsIgnoreCase("Left"))
                                    normalButton.setMinLines(2);
                                normalButton.setMaxLines(2);
                                break;
                            case "3":
                                if (!form.getImagePosition().equalsIgnoreCase("Left"))
                                    normalButton.setMinLines(3);
                                normalButton.setMaxLines(3);
                                break;
                        }

                    }


                    // Multi-column buttons get rounded cards and a fixed width from ViewUtils: its
                    // two-column width for "2" and its per-column width for "3". Both use the full
                    // parent height.
                    if (menuColumns.equals("2") || menuColumns.equals("3")) {

                        surveyCard.setRadius(ViewUtils.dpToPx(8, SurveyTypes.this));
                        surveyCard.requestLayout();
                        LinearLayout.LayoutParams columnParams = (menuColumns.equals("2")) ? new LinearLayout.LayoutParams(
                                ViewUtils.getTwoColumnWidth(SurveyTypes.this),
                                LinearLayout.LayoutParams.MATCH_PARENT) : new LinearLayout.LayoutParams(
                                ViewUtils.getColumnWidth(
                                        SurveyTypes.this,
                                        Integer.parseInt(menuColumns)),
                                LinearLayout.LayoutParams.MATCH_PARENT);

                        normalButton.setLayoutParams(columnParams);

                        if (!form.getImagePosition().equalsIgnoreCase("Background")) {
                            // The card background replaces the earlier styling, so the button
                            // background and styleMenuButton are applied again afterwards. A
                            // Background image position keeps its picture instead.
                            normalButton.setBackgroundResource(R.drawable.background_card);
                            ViewStyler.applyButtonBackground(getApplicationContext(), form, normalButton, project);
                        }

                        styleMenuButton(form, normalButton);

                        // Rows are placed by count. The first item starts row ll. At count 1 that
                        // row is detached, and the getParent check re-attaches it once the second
                        // item joins. For two columns, odd counts fill the current row and even
                        // counts start a new one, giving rows 0-1, 2-3 and so on. For three
                        // columns, remainders 1 and 2 fill the row and remainder 0 starts one,
                        // giving rows 0-1-2, 3-4-5.
                        if (count == 0) {
                            horizontalLine.setVisibility(View.VISIBLE);
                            ll.addView(menuItemLayout);
                            buttonLayout.addView(ll);
                        } else {
                            if (count == 1) {
                                buttonLayout.removeView(ll);
                            }

                            if (menuColumns.equals("2")) {
                                if (count % 2 == 1) {
                                    ll.addView(menuItemLayout);
                                    if (ll.getParent() == null)
                                        buttonLayout.addView(ll);

                                } else if (count % 2 == 0 && count < (roleForms.size() - 1)) {
                                    horizontalLine.setVisibility(View.VISIBLE);
                                    ll = new LinearLayout(this);
                                    ll.setOrientation(LinearLayout.HORIZONTAL);
                                    ll.setLayoutParams(new WindowManager.LayoutParams());
                                    LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                                            LinearLayout.LayoutParams.MATCH_PARENT);
                                    ll.setLayoutParams(lparams);
                                    ll.addView(menuItemLayout);
                                    buttonLayout.addView(ll);
                                } else {
                                    horizontalLine.setVisibility(View.VISIBLE);
                                    ll = new LinearLayout(this);
                                    ll.setOrientation(LinearLayout.HORIZONTAL);
                                    ll.setLayoutParams(new WindowManager.LayoutParams());
                                    LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams(
                                            LinearLayout.LayoutParams.MATCH_PARENT,
                                            LinearLayout.LayoutParams.MATCH_PARENT);
                                    ll.setLayoutParams(lparams);
                                    ll.addView(menuItemLayout);
                                    buttonLayout.addView(ll);
                                }
                            } else {
                                if (menuColumns.equals("3")) {
                                    if (count % 3 == 1) {
                                        ll.addView(menuItemLayout);
                                        if (ll.getParent() == null)
                                            buttonLayout.addView(ll);
                                    } else if (count % 3 == 0 && count <= (roleForms.size() - 1)) {
                                        horizontalLine.setVisibility(View.VISIBLE);
                                        ll = new LinearLayout(this);
                                        ll.setOrientation(LinearLayout.HORIZONTAL);
                                        ll.setLayoutParams(new WindowManager.LayoutParams());
                                        LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams(
                                                LinearLayout.LayoutParams.MATCH_PARENT,
                                                LinearLayout.LayoutParams.MATCH_PARENT);
                                        ll.setLayoutParams(lparams);
                                        ll.addView(menuItemLayout);
                                        buttonLayout.addView(ll);
                                    } else if (count % 3 == 2 && count <= (roleForms.size() - 1)) {
                                        horizontalLine.setVisibility(View.VISIBLE);
                                        ll.addView(menuItemLayout);
                                    }
                                }
                            }
                        }
                        // Marks that this form took a grid slot, so count advances at the bottom
                        // of the loop.
                        PARENT_MENU_IdSurvey = true;
                    } else {
                        // A single-column button's width is a share of screen width from the
                        // project's sender key field. Values outside 20 to 100 fall back to 90, so
                        // a 1080-pixel-wide screen gives 972 pixels. A successful parse resets the
                        // height to wrap content, replacing any MENU_HEIGHT set by
                        // styleMenuButton.
                        int senderkeyvalue = 90;
                        try {
                            senderkeyvalue = Integer.parseInt(project.getSenderKey());
                            if (senderkeyvalue <= 100 && senderkeyvalue >= 20) {

                            } else {
                                senderkeyvalue = 90;
                            }
                            if (senderkeyvalue < 100 && senderkeyvalue > 0) {
                                normalButton.getLayoutParams().width = (((ViewUtils.getDisplayMetrics(SurveyTypes.this).widthPixels) * senderkeyvalue) / (100));
                                normalButton.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
                                normalButton.requestLayout();

                            } else {
                                normalButton.getLayoutParams().width = (((ViewUtils.getDisplayMetrics(SurveyTypes.this).widthPixels) * senderkeyvalue) / (100));
                                normalButton.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
                                normalButton.requestLayout();
                            }
                        } catch (Exception e) {
                            normalButton.getLayoutParams().width = (((ViewUtils.getDisplayMetrics(SurveyTypes.this).widthPixels) * senderkeyvalue) / (100));
                            normalButton.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
                            // Only when the sender key fails to parse does the form's MENU_HEIGHT
                            // extra set the height here, as a percentage of screen height; for
                            // example, 10 on 2000 pixels gives 200. A bad or missing value is
                            // ignored.
                            if (form.getExtraSettings() != null && !form.getExtraSettings().equalsIgnoreCase("")) {
                                try {
                                    JSONObject object = new JSONObject(form.getExtraSettings());
                                    final int heightofScreen = ViewUtils.getDisplayMetrics(this).heightPixels;
                                    int menuheightint = Integer.parseInt(object.getString("MENU_HEIGHT"));
                                    normalButton.getLayoutParams().height = ((heightofScreen * menuheightint) / 100);
                                } catch (Exception ep) {

                                }
                            }
                            normalButton.requestLayout();
                        }
                        buttonLayout.addView(menuItemLayout);
                    }
                } else {
                    // A parent caption gets a toggle only the first time its default caption is
                    // found in pendingParentCaptions, compared ignoring case. The caption is then
                    // removed, so later forms of the same parent hit continue and add nothing.
                    if (form.getFormPARENT_MENU_ID() != -1) {
                        Iterator<String> captionIterator = pendingParentCaptions.iterator();
                        boolean flag = false;
                        while (captionIterator.hasNext()) {
                            if (captionIterator.next().equalsIgnoreCase(form.getFormDefaultPARENT_CAPTION_NAME())) {
                                flag = true;
                                break;
                            }
                        }
                        if (flag) {
                            pendingParentCaptions.remove(form.getFormDefaultPARENT_CAPTION_NAME());
                        } else {
                            continue;
                        }

                        LayoutInflater layoutInflater = LayoutInflater.from(this);
                        // Toggles use a second item layout, the project's button text colour and a
                        // fixed bundled semibold font, with centred text.
                        LinearLayout menuItemLayout = (LinearLayout) layoutInflater.inflate(R.layout.layout_buttons_for_surveytype2, null);
                        final ToggleButton normalToggleButton = (ToggleButton) menuItemLayout.findViewById(R.id.dynamicFormButton1);
                        final LinearLayout subLayout = (LinearLayout) menuItemLayout.findViewById(R.id.linear_layout_menu_container);

                        normalToggleButton.setTextColor(project.getBtnTextColor());
                        normalToggleButton.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/OpenSans-Semibold.ttf"));

                        normalToggleButton.setGravity(Gravity.CENTER);

                        roleForms.iterator();
                        String text = form.getFormPARENT_CAPTION_NAME();

                        // Card background and caption text are set only when the parent image
                        // position is not Background. With Background, the parent image below
                        // becomes the toggle's background.
                        if (!form.getParentimageposition().equalsIgnoreCase("Background")) {
                            normalToggleButton.setBackgroundResource(R.drawable.background_card);
                            ViewStyler.applyButtonBackground(getApplicationContext(), form, normalToggleButton, project);
                            normalToggleButton.setText(text);
                            normalToggleButton.setTextOn(text);
                            normalToggleButton.setTextOff(text);

                        }

                        // The parent image is scaled to 100 by 100 and placed by the parent image
                        // position. Without a loadable image, a blank 100 by 100 ARGB bitmap goes
                        // in the same position instead.
                        if (form.getParentImageUrl() != null && (!form.getParentImageUrl().isEmpty())) {
                            Bitmap myBitmap = ImageLoader.getBitmap(form.getParentImageUrl(), dbHelper);
                            if (myBitmap != null) {
                                Bitmap bitmap = Bitmap.createScaledBitmap(myBitmap, 100, 100, false);
                                Drawable dr = new BitmapDrawable(getResources(), bitmap);
                                switch (form.getParentimageposition()) {
                                    case "Top":
                                        normalToggleButton.setCompoundDrawablesWithIntrinsicBounds(null, dr, null, null);
                                        break;
                                    case "Bottom":
                                        normalToggleButton.setCompoundDrawablesWithIntrinsicBounds(null, null, null, dr);
                                        break;
                                    case "Background":
                                        Bitmap backgroundBitmap = Bitmap.createScaledBitmap(myBitmap, 100, 100, false);
                                        Drawable background = new BitmapDrawable(getResources(), backgroundBitmap);
                                        normalToggleButton.setBackgroundDrawable(background);
                                        break;
                                    case "Right":
                                        normalToggleButton.setCompoundDrawablesWithIntrinsicBounds(null, null, dr, null);
                                        break;
                                    case "Left":
                                        normalToggleButton.setCompoundDrawablesWithIntrinsicBounds(dr, null, null, null);
                                        break;
                                }
                            } else {
                                Bitmap blankBitmap = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
                                Drawable dr = new BitmapDrawable(getResources(), blankBitmap);
                                switch (form.getParentimageposition()) {
                                    case "Top":
                                        normalToggleButton.setCompoundDrawablesWithIntrinsicBounds(null, dr, null, null);
                                        break;
                                    case "Bottom":
                                        normalToggleButton.setCompoundDrawablesWithIntrinsicBounds(null, null, null, dr);
                                        break;
                                    case "Background":
                                        Bitmap backgroundBitmap = Bitmap.createScaledBitmap(blankBitmap, 100, 100, false);
                                        Drawable background = new BitmapDrawable(getResources(), backgroundBitmap);
                                        normalToggleButton.setBackgroundDrawable(background);
                                        break;
                                    case "Right":
                                        normalToggleButton.setCompoundDrawablesWithIntrinsicBounds(null, null, dr, null);
                                        break;
                                    case "Left":
                                        normalToggleButton.setCompoundDrawablesWithIntrinsicBounds(dr, null, null, null);
                                        break;
                                }
                            }
                        } else {
                            Bitmap blankBitmap = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
                            Drawable dr = new BitmapDrawable(getResources(), blankBitmap);
                            switch (form.getParentimageposition()) {
                                case "Top":
                                    normalToggleButton.setCompoundDrawablesWithIntrinsicBounds(null, dr, null, null);
                                    break;
                                case "Bottom":
                                    normalToggleButton.setCompoundDrawablesWithIntrinsicBounds(null, null, null, dr);
                                    break;
                                case "Background":
                                    Bitmap backgroundBitmap = Bitmap.createScaledBitmap(blankBitmap, 100, 100, false);
                                    Drawable background = new BitmapDrawable(getResources(), backgroundBitmap);
                                    normalToggleButton.setBackgroundDrawable(background);
                                    break;
                                case "Right":
                                    normalToggleButton.setCompoundDrawablesWithIntrinsicBounds(null, null, dr, null);
                                    break;
                                case "Left":
                                    normalToggleButton.setCompoundDrawablesWithIntrinsicBounds(dr, null, null, null);
                                    break;
                            }
                        }


                        // Same line-limit rules as plain buttons, driven by the parent image
                        // position instead of the form's own image position.
                        if (menuColumns == null)
                            menuColumns = "1";
                        try {
                            int latLongReq = Integer.parseInt(project.getLatLongReq());
                            if (latLongReq == 1) {
                                if (!form.getParentimageposition().equalsIgnoreCase("Left"))
                                    normalToggleButton.setMinLines(1);
                                normalToggleButton.setMaxLines(1);
                            } else if (latLongReq == 2) {
                                if (!form.getParentimageposition().equalsIgnoreCase("Left"))
                                    normalToggleButton.setMinLines(2);
                                normalToggleButton.setMaxLines(2);
                            } else if (latLongReq == 3) {
                                if (!form.getParentimageposition().equalsIgnoreCase("Left"))
                                    normalToggleButton.setMinLines(3);
                                normalToggleButton.setMaxLines(3);
                            } else {

                                switch (menuColumns) {
                                    case "1":
                                        if (!form.getParentimageposition().equalsIgnoreCase("Left"))
                                            normalToggleButton.setMinLines(1);
                                        normalToggleButton.setMaxLines(1);
                                        break;
                                    case "2":
                                        if (!form.getParentimageposition().equalsIgnoreCase("Left"))
                                            normalToggleButton.setMinLines(2);
                                        normalToggleButton.setMaxLines(2);
                                        break;
                                    case "3":
                                        if (!form.getParentimageposition().equalsIgnoreCase("Left"))
                                            normalToggleButton.setMinLines(3);
                                        normalToggleButton.setMaxLines(3);
                                        break;
                                }
                            }
                        } catch (Exception e) {
                            switch (menuColumns) {
                                case "1":
                                    if (!form.getParentimageposition().equalsIgnoreCase("Left"))
                                        normalToggleButton.setMinLines(1);
                                    normalToggleButton.setMaxLines(1);
                                    break;
                                case "2":
                                    if (!form.getParentimageposition().equalsIgnoreCase("Left"))
                                        normalToggleButton.setMinLines(2);
                                    normalToggleButton.setMaxLines(2);
                                    break;
                                case "3":
                                    if (!form.getParentimageposition().equalsIgnoreCase("Left"))
                                        normalToggleButton.setMinLines(3);
                                    normalToggleButton.setMaxLines(3);
                                    break;
                            }

                        }


                        if (menuColumns.equals("2") || menuColumns.equals("3")) {

                            // Multi-column toggles take the same column widths as buttons. Styling
                            // runs before the card background and colour are reapplied, and the
                            // text is centred again afterwards.
                            LinearLayout.LayoutParams columnParams = (menuColumns.equals("2")) ? new LinearLayout.LayoutParams(
                                    ViewUtils.getTwoColumnWidth(SurveyTypes.this),
                                    LinearLayout.LayoutParams.MATCH_PARENT) : new LinearLayout.LayoutParams(
                                    ViewUtils.getColumnWidth(
                                            SurveyTypes.this,
                                            Integer.parseInt(menuColumns)),
                                    LinearLayout.LayoutParams.MATCH_PARENT);

                            normalToggleButton.setLayoutParams(columnParams);

                            styleMenuButton(form, normalToggleButton);
                            if (!form.getParentimageposition().equalsIgnoreCase("Background")) {
                                normalToggleButton.setBackgroundResource(R.drawable.background_card);
                                ViewStyler.applyButtonBackground(this, form, normalToggleButton, project);
                            }

                            normalToggleButton.setGravity(Gravity.CENTER);


                            // Toggles use the same row placement as plain buttons and share count
                            // with them, so buttons and toggles fill the same grid rows in form
                            // order.
                            if (count == 0) {
                                ll.addView(menuItemLayout);
                                buttonLayout.addView(ll);
                            } else {
                                if (count == 1) {
                                    buttonLayout.removeView(ll);
                                }
                                if (menuColumns.equals("2")) {
                                    if (count % 2 == 1) {
                                        ll.addView(menuItemLayout);
                                        if (ll.getParent() == null)
                                            buttonLayout.addView(ll);

                                    } else if (count % 2 == 0 && count < (roleForms.size() - 1)) {
                                        ll = new LinearLayout(this);
                                        ll.setOrientation(LinearLayout.HORIZONTAL);
                                        ll.setLayoutParams(new WindowManager.LayoutParams());
                                        LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams(
                                                LinearLayout.LayoutParams.MATCH_PARENT,
                                                LinearLayout.LayoutParams.MATCH_PARENT);
                                        ll.setLayoutParams(lparams);
                                        ll.addView(menuItemLayout);
                                        buttonLayout.addView(ll);
                                    } else {
                                        ll = new LinearLayout(this);
                                        ll.setOrientation(LinearLayout.HORIZONTAL);
                                        ll.setLayoutParams(new WindowManager.LayoutParams());
                                        LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(
                                                LinearLayout.LayoutParams.MATCH_PARENT,
                                                LinearLayout.LayoutParams.MATCH_PARENT);
                                        ll.setLayoutParams(rowParams);
                                        ll.addView(menuItemLayout);
                                        buttonLayout.addView(ll);
                                    }
                                } else {
                                    if (menuColumns.equals("3")) {
                                        if (count % 3 == 1) {
                                            ll.addView(menuItemLayout);
                                            if (ll.getParent() == null)
                                                buttonLayout.addView(ll);
                                        } else if (count % 3 == 0 && count <= (roleForms.size() - 1)) {
                                            ll = new LinearLayout(this);
                                            ll.setOrientation(LinearLayout.HORIZONTAL);
                                            ll.setLayoutParams(new WindowManager.LayoutParams());
                                            LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams(
                                                    LinearLayout.LayoutParams.MATCH_PARENT,
                                                    LinearLayout.LayoutParams.MATCH_PARENT);
                                            ll.setLayoutParams(lparams);
                                            ll.addView(menuItemLayout);
                                            buttonLayout.addView(ll);
                                        } else if (count % 3 == 2 && count <= (roleForms.size() - 1)) {
                                            ll.addView(menuItemLayout);
                                        }
                                    }
                                }
                            }
                            PARENT_MENU_IdSurvey = true;
                        }
                        // Elevation is given in pixels. Every toggle, whatever the column count,
                        // routes check changes through toggleSubMenu.
                        normalToggleButton.setElevation(10);
                        normalToggleButton.setOnCheckedChangeListener((normalToggleButton1, b) -> toggleSubMenu(normalToggleButton, subLayout, normalToggleButton1, b));

                        // In one column, a toggle's width follows the same sender-key percentage
                        // as plain buttons, and the toggle is appended straight to buttonLayout.
                        // Multi-column toggles were already placed in the grid above.
                        if (menuColumns.equalsIgnoreCase("1")) {
                            int senderkeyvalue = 90;
                            try {
                                senderkeyvalue = Integer.parseInt(project.getSenderKey());
                                if (senderkeyvalue <= 100 && senderkeyvalue >= 20) {

                                } else {
                                    senderkeyvalue = 90;
                                }
                                if (senderkeyvalue < 100 && senderkeyvalue > 0) {
                                    normalToggleButton.getLayoutParams().width = (((ViewUtils.getDisplayMetrics(SurveyTypes.this).widthPixels) * senderkeyvalue) / (100));
                                    normalToggleButton.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
                                    normalToggleButton.requestLayout();
                                } else {
                                    normalToggleButton.getLayoutParams().width = (((ViewUtils.getDisplayMetrics(SurveyTypes.this).widthPixels) * senderkeyvalue) / (100));
                                    normalToggleButton.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
                                    normalToggleButton.requestLayout();
                                }
                            } catch (Exception e) {
                                ErrorLogger.log(e);
                                normalToggleButton.getLayoutParams().width = (((ViewUtils.getDisplayMetrics(SurveyTypes.this).widthPixels) * senderkeyvalue) / (100));
                                normalToggleButton.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
                                normalToggleButton.requestLayout();
                            }
                            buttonLayout.addView(menuItemLayout);
                        }
                    }
                }
                // count grows only for grid items. Single-column items and skipped forms leave it
                // unchanged.
                if (PARENT_MENU_IdSurvey) {
                    count++;
                    PARENT_MENU_IdSurvey = false;
                }
            }
            // The fragment transaction is committed after the loop; no operations are added to it
            // in this branch.
            transaction.commit();
        } else if (project.getMenudesign().equalsIgnoreCase("3")

                || project.getMenudesign().equalsIgnoreCase("4")) {
            ObservableScrollView scrollView = (ObservableScrollView) findViewById(R.id.scrollView3);
            scrollView.setScrollViewCallbacks(this);
            scrollView.setVisibility(View.VISIBLE);


            SliderLayout mDemoSlider = (SliderLayout) findViewById(R.id.slider3);
            ImageView mImageView = (ImageView) findViewById(R.id.imageView3);
            WebView menuWebview = (WebView) findViewById(R.id.MenuWebview3);
            // Same header sizing as design 1, except that values below 20 also fall back to 30.
            // For example, 15 becomes 30, or 600 pixels on a 2000-pixel-tall screen.
            int sliderPercent = 30;
            try {
                sliderPercent = Integer.parseInt(project.getSenderId());
                if (sliderPercent <= 100 && sliderPercent >= 20) {

                } else {
                    sliderPercent = 30;
                }
                if (sliderPercent <= 100 && sliderPercent > 0) {
                    mDemoSlider.setLayoutParams(new LinearLayout.LayoutParams(ViewUtils.getDisplayMetrics(SurveyTypes.this).widthPixels, ((sliderPercent * ViewUtils.getDisplayMetrics(SurveyTypes.this).heightPixels) / 100)));
                    mImageView.setLayoutParams(new LinearLayout.LayoutParams(ViewUtils.getDisplayMetrics(SurveyTypes.this).widthPixels, ((sliderPercent * ViewUtils.getDisplayMetrics(SurveyTypes.this).heightPixels) / 100)));
                    menuWebview.setLayoutParams(new LinearLayout.LayoutParams(ViewUtils.getDisplayMetrics(SurveyTypes.this).widthPixels, ((sliderPercent * ViewUtils.getDisplayMetrics(SurveyTypes.this).heightPixels) / 100)));
                } else {
                    mDemoSlider.setLayoutParams(new LinearLayout.LayoutParams(ViewUtils.getDisplayMetrics(SurveyTypes.this).widthPixels, ((sliderPercent * ViewUtils.getDisplayMetrics(SurveyTypes.this).heightPixels) / 100)));
                    mImageView.setLayoutParams(new LinearLayout.LayoutParams(ViewUtils.getDisplayMetrics(SurveyTypes.this).widthPixels, ((sliderPercent * ViewUtils.getDisplayMetrics(SurveyTypes.this).heightPixels) / 100)));
                    menuWebview.setLayoutParams(new LinearLayout.LayoutParams(ViewUtils.getDisplayMetrics(SurveyTypes.this).widthPixels, ((sliderPercent * ViewUtils.getDisplayMetrics(SurveyTypes.this).heightPixels) / 100)));
                }
            } catch (Exception e) {
                ErrorLogger.log(e);
                mDemoSlider.setLayoutParams(new LinearLayout.LayoutParams(ViewUtils.getDisplayMetrics(SurveyTypes.this).widthPixels, ((sliderPercent * ViewUtils.getDisplayMetrics(SurveyTypes.this).heightPixels) / 100)));
                mImageView.setLayoutParams(new LinearLayout.LayoutParams(ViewUtils.getDisplayMetrics(SurveyTypes.this).widthPixels, ((sliderPercent * ViewUtils.getDisplayMetrics(SurveyTypes.this).heightPixels) / 100)));
                menuWebview.setLayoutParams(new LinearLayout.LayoutParams(ViewUtils.getDisplayMetrics(SurveyTypes.this).widthPixels, ((sliderPercent * ViewUtils.getDisplayMetrics(SurveyTypes.this).heightPixels) / 100)));
            }
            // With no "=" the split yields one part, so the header card is hidden and the list
            // gets a 16-pixel top padding.
            if (project != null && StringUtils.hasText(project.getMenuUrl()) && project.getMenuUrl().split("=").length > 1) {
                String strData = project.getMenuUrl();
                String arr[] = strData.split("=");
                String[] parts = arr[1].split(",");

                int len = parts.length;
                if (len == 1 && (!(project.getMenuUrl().contains("html")) && !(project.getMenuUrl().contains("HTML")))) {
                    Bitmap myBitmap = ImageLoader.getBitmap((arr[0] + "=" + parts[0]), dbHelper);
                    if (myBitmap != null) {
                        try {
                            mImageView.setImageBitmap(myBitmap);
                        } catch (Exception e) {
                        }
                        mImageView.setVisibility(View.VISIBLE);
                        mDemoSlider.setVisibility(View.GONE);
                        String filePath = "img10";
                        File saveFile = new File(getCacheDir(), filePath);
                        try {
                            saveFile.createNewFile();
                            ByteArrayOutputStream bos = new ByteArrayOutputStream();
                            myBitmap.compress(Bitmap.CompressFormat.PNG, 0, bos);
                            byte[] bitmapdata = bos.toByteArray();

                            FileOutputStream fos = new FileOutputStream(saveFile);
                            try {
                                fos.write(bitmapdata);
                                fos.flush();
                            } finally {
                                fos.close();
                            }
                        } catch (Exception e) {
                            ErrorLogger.log(e);
                        }
                    }
                } else if (project.getMenuUrl().contains("html") || project.getMenuUrl().contains("HTML")) {
                    menuWebview.setVisibility(View.VISIBLE);
                    mDemoSlider.setVisibility(View.GONE);
                    menuWebview.getSettings().setJavaScriptEnabled(true);
                    menuWebview.setWebViewClient(new WebViewClient());
                    String currentUrl = project.getMenuUrl();
                    String arrurl[] = currentUrl.split("=");
                    SurveyTypes.this.currentUrl = "http://" + arrurl[1];
                    menuWebview.loadUrl(SurveyTypes.this.currentUrl);
                } else {
                    // Each slider bitmap is written as PNG to its own cache file, img10, img11 and
                    // so on by index, and the page reads that file. At index 0 the name is the
                    // same as the single-image cache file. Names without a bitmap add no page.
                    for (int j = 0; j < parts.length; j++) {
                        Bitmap myBitmap = ImageLoader.getBitmap((arr[0] + "=" + parts[j]), dbHelper);
                        if (myBitmap != null) {
                            mDemoSlider.setVisibility(View.VISIBLE);
                            mImageView.setVisibility(View.GONE);

                            String filePath = "img1" + j;
                            File cacheFile = new File(getCacheDir(), filePath);
                            try {
                                cacheFile.createNewFile();
                                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                                myBitmap.compress(Bitmap.CompressFormat.PNG, 0, bos);
                                byte[] bitmapdata = bos.toByteArray();

                                FileOutputStream fos = new FileOutputStream(cacheFile);
                                try {
                                    fos.write(bitmapdata);
                                    fos.flush();
                                } finally {
                                    fos.close();
                                }
                            } catch (Exception e) {
                                ErrorLogger.log(e);
                            }


                            BaseSliderView textSliderView = new DefaultSliderView(SurveyTypes.this);
                            textSliderView
                                    .description(dbHelper.getSelectedProjectName())
                                    .image(cacheFile)
                                    .setScaleType(BaseSliderView.ScaleType.Fit);

                            textSliderView.bundle(new Bundle());
                            textSliderView.getBundle().putString("extra", "imageSlide");

                            mDemoSlider.addSlider(textSliderView);
                        }
                    }
                    mDemoSlider.setPresetTransformer(SliderLayout.Transformer.Default);
                    mDemoSlider.setPresetIndicator(SliderLayout.PresetIndicators.Center_Bottom);
                    mDemoSlider.setCustomAnimation(new DescriptionAnimation());
                    mDemoSlider.setDuration(3000);
                    mDemoSlider.addOnPageChangeListener(SurveyTypes.this);
                }

            } else {
                CardView sliderCardView = (CardView) findViewById(R.id.sliderCardView3);
                sliderCardView.setVisibility(View.GONE);
                scrollView.setPadding(0, 16, 0, 0);
            }
            // Design 3 and 4 list body: a vertical RecyclerView of parent headers, each with its
            // child forms, inside the pattern3 layout that is made visible here.
            RelativeLayout rootLayout = (RelativeLayout) findViewById(R.id.pattern3);

            rootLayout.setVisibility(View.VISIBLE);
            LinearLayoutManager layoutManager
                    = new LinearLayoutManager(SurveyTypes.this);

            RecyclerView parentMenuRecyclerView = (RecyclerView) findViewById(R.id.recyclerView);

            parentMenuRecyclerView.setLayoutManager(layoutManager);
            ArrayList<String> stringArrayList = new ArrayList<>();
            ArrayList<ArrayList<FormBean>> mainArrayList = new ArrayList<>();
            // Forms with parent menu id -1 are left out. Each distinct caption becomes one header,
            // and its forms are matched ignoring case. stringArrayList and mainArrayList are
            // parallel lists: index i of one holds the forms for caption i of the other.
            Iterator<FormBean> iterator = roleForms.iterator();
            parentCaptions.clear();
            while (iterator.hasNext()) {
                FormBean formBean = iterator.next();
                if (formBean.getFormPARENT_MENU_ID() == -1) {
                    continue;
                }
                parentCaptions.add(formBean.getFormPARENT_CAPTION_NAME());
            }
            for (String caption : parentCaptions) {
                stringArrayList.add(caption);
                ArrayList<FormBean> menuIndex3Arraysubmenus = new ArrayList<>();
                menuIndex3Arraysubmenus.clear();
                for (int i = 0; i < roleForms.size(); i++) {
                    FormBean formBean = roleForms.get(i);
                    if (formBean.getFormPARENT_MENU_ID() == -1) {
                        continue;
                    }
                    String headerTitle = formBean.getFormPARENT_CAPTION_NAME();
                    if (caption.equalsIgnoreCase(headerTitle)) {
                        menuIndex3Arraysubmenus.add(formBean);
                    }
                }
                mainArrayList.add(menuIndex3Arraysubmenus);
            }
            parentMenuRecyclerView.setAdapter(new ParentMenuAdapter(SurveyTypes.this, stringArrayList, mainArrayList, dbHelper, project));
        }
    }

    /**
     * Adds every form whose role id list contains roleId, compared trimmed and ignoring case, to
     * roleForms and returns that list. For example, a form with roles "2, 5" matches roleId "5".
     * Each form is added at most once per call, and each match gets the current
     * selectedLanguageId, so that must be set first. Calls build up in roleForms, and roleId and
     * each form's role id must be non-null.
     */
    public final ArrayList<FormBean> filterFormsByRole(ArrayList<FormBean> forms, String roleId) {
        for (int i = 0; i < forms.size(); i++) {
            String neededRoleId = forms.get(i).getRoleId();
            if (neededRoleId.contains(",")) {
                StringTokenizer stringTokenizer = new StringTokenizer(neededRoleId, ",");
                while (stringTokenizer.hasMoreElements()) {
                    String token = stringTokenizer.nextElement().toString();
                    if (roleId.trim().equalsIgnoreCase(token.trim())) {
                        FormBean matchedForm = forms.get(i);
                        matchedForm.setSelectedLanguageId(selectedLanguageId);
                        roleForms.add(matchedForm);
                        break;
                    }
                }
            } else {
                if (roleId.trim().equalsIgnoreCase(neededRoleId.trim())) {
                    FormBean matchedForm = forms.get(i);
                    matchedForm.setSelectedLanguageId(selectedLanguageId);
                    roleForms.add(matchedForm);
                }
            }
        }
        return roleForms;
    }

    /**
     * Before API 23 there are no battery optimizations to ignore, so true is returned and onCreate
     * requests no exemption.
     */
    public final boolean isBatteryOptimizationIgnored() {
        boolean isIgnoringBatteryOptimization = false;
        PowerManager pwr = (PowerManager) getSystemService(Context.POWER_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            isIgnoringBatteryOptimization = pwr.isIgnoringBatteryOptimizations(getPackageName());
        } else {
            isIgnoringBatteryOptimization = true;
        }

        return isIgnoringBatteryOptimization;
    }

    /**
     * True only when there is exactly one form and it is named KYC in any case. An empty list or
     * more forms gives false.
     */
    public final boolean isKycOnly() {
        return (allForms.size() == 1 && allForms.get(0).getFormName().equalsIgnoreCase("KYC"));
    }

    public void applyTransitionAnimation() {
        overridePendingTransition(R.anim.from_middle, R.anim.to_middle);
    }

    public void dismissPanels() {

    }

    @Override
    public void onDownMotionEvent() {

    }

    /**
     * Yes sends the logout request through AppSavyRepository, and the answer comes back to this
     * activity's onResponse or onError. The loader is fetched here because both of those paths
     * dismiss it.
     */
    public final void showLogoutDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        loader = LoadingDialog.getInstance(this);
        builder.setTitle("Logout");
        builder.setMessage("Do you want to logout?");
        builder.setPositiveButton("Yes",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();

                        new AppSavyRepository(SurveyTypes.this).logout();

                    }
                });
        builder.setNegativeButton("No",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        AlertDialog defaultDialog = builder.create();
        defaultDialog.show();
    }

    /**
     * Searches only roleForms for defaultFormId. formBean is reset after each miss, so a search
     * without a match ends with null and nothing opens. An id of 0 skips the search.
     */
    public final void openDefaultForm() {
        FormBean formBean = null;
        if (defaultFormId != 0) {
            Iterator<FormBean> iterator = roleForms.iterator();
            while (iterator.hasNext()) {
                formBean = iterator.next();
                if (defaultFormId == formBean.getFormId()) {
                    //Open This Form.
                    break;
                }
                formBean = null;
            }
        }
        if (formBean != null) {
            launchIntent = new Intent(SurveyTypes.this, MainActivity.class);
            launchIntent.putExtra("SELECTED_FROM", formBean);
            launchIntent.putExtra("INITIAL_ACTIVITY", true);
            startActivity(launchIntent);
            overridePendingTransition(R.anim.from_middle, R.anim.to_middle);
        }
    }

    /**
     * Dismisses the loader first on every path. A STATUS of "1" clears the registration token and
     * this project's credentials, opens mobile validation and finishes this activity. Any other
     * status shows a retry toast. Among errors, only an "Unauthorized" message is reported to the
     * user.
     */
    public final void handleLogoutResult(final ResponseMap<String, String> map,
                                         final Throwable error) {
        loader.dismiss();
        if (error != null) {
            if ("Unauthorized".equalsIgnoreCase(error.getMessage())) {
                Toast.makeText(SurveyTypes.this, "Unauthorized Request Error", Toast.LENGTH_SHORT).show();
            }
        } else if (map != null) {
            String statusCode = map.get("STATUS");
            if (statusCode.equalsIgnoreCase("1")) {
                dbHelper.saveRegToken("");
                dbHelper.clearUserCredentials(projectId);
                startActivity(new Intent(SurveyTypes.this, MobileValidateActivity.class));
                finish();
            } else {
                Toast.makeText(SurveyTypes.this, "Something went wrong please try again.", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Searches allForms, so a notification can open a form outside the user's role. The
     * notification's page mapping is passed as form parameters, and the flag is cleared before
     * starting so a later call does not open the form again.
     */
    public final void openNotificationForm() {
        FormBean formBean = null;
        if (openedFromNotification) {
            Iterator<FormBean> iterator = allForms.iterator();
            while (iterator.hasNext()) {
                formBean = iterator.next();
                if (notificationBean.getOpenPageFormID() == formBean.getFormId()) {
                    //Open This Form.
                    break;
                }
                formBean = null;
            }
        }
        if (formBean != null) {
            Intent intent = new Intent(SurveyTypes.this, MainActivity.class);
            intent.putExtra("SELECTED_FROM", formBean);
            intent.putExtra("PARAMETERS_FOR_FORM", notificationBean.getOpenPageMapping());
            openedFromNotification = false;
            intent.putExtra("INITIAL_ACTIVITY", true);
            startActivity(intent);
            overridePendingTransition(R.anim.from_middle, R.anim.to_middle);
        }
    }

    /**
     * When launched for SOS, opens the form whose id, turned into text, equals the fixed value.
     * openedFromSos is not cleared here.
     */
    public final void openSosForm() {
        FormBean formBean = null;
        if (openedFromSos) {
            Iterator<FormBean> iterator = allForms.iterator();
            while (iterator.hasNext()) {
                formBean = iterator.next();
                if ("9868".equalsIgnoreCase(String.valueOf(formBean.getFormId()))) {
                    //Open This Form.
                    break;
                }
                formBean = null;
            }
        }
        if (formBean != null) {
            Intent intent = new Intent(SurveyTypes.this, MainActivity.class);
            intent.putExtra("SELECTED_FROM", formBean);
            intent.putExtra("INITIAL_ACTIVITY", true);
            startActivity(intent);
            overridePendingTransition(R.anim.from_middle, R.anim.to_middle);
        }
    }

    /**
     * Request code 107 ties the system screen's result to onActivityResult, which schedules
     * background work if the exemption is now in place.
     */
    public final void requestBatteryOptimizationExemption() {
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
        intent.setData(Uri.parse("package:" + getPackageName()));
        startActivityForResult(intent, 107);
    }

    /**
     * On API 23 and later, fine location must already be granted before the service starts and the
     * form opens. Otherwise PermissionHelper asks for it with request code 123, and the form does
     * not open from this call. Earlier API levels skip the check.
     */
    public final void checkLocationPermissionThenStart(Intent intent) {
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            final String[] permissions = new String[]{
                    Manifest.permission.ACCESS_FINE_LOCATION};
            if (PermissionHelper.hasPermissions(this, permissions)) {
                startLocationServiceAndOpen(intent);
            } else {
                PermissionHelper.requestPermissions(this,
                        "This Form is Gps Enabled Form. You cann't Proceed without giving Location Access Permission.",
                        123, permissions);
            }
        } else {
            startLocationServiceAndOpen(intent);
        }
    }

    /**
     * Maps MENU-FONT-FACE, ignoring case, to a bundled asset font. A missing key reads as an empty
     * string and, like any unknown name, gives OpenSans Semibold.
     */
    public final Typeface loadMenuTypeface(JSONObject jsonObject) throws Exception {
        String menuFontFace = jsonObject.optString("MENU-FONT-FACE");
        Typeface typeface;
        if (menuFontFace.equalsIgnoreCase("Arial")) {
            typeface = Typeface.createFromAsset(getAssets(), "fonts/arial.ttf");
        } else if (menuFontFace.equalsIgnoreCase("helvetica")) {
            typeface = Typeface.createFromAsset(getAssets(), "fonts/helvetica.ttf");
        } else if (menuFontFace.equalsIgnoreCase("roboto")) {
            typeface = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Regular.ttf");
        } else if (menuFontFace.equalsIgnoreCase("sans-serif")) {
            typeface = Typeface.createFromAsset(getAssets(), "fonts/SansSerif.ttf");
        } else {
            typeface = Typeface.createFromAsset(getAssets(), "fonts/OpenSans-Semibold.ttf");
        }
        return typeface;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // Unused method

    }

    /**
     * The checks run in order, and later ones override earlier ones. For example, "Bold Italic"
     * sets BOLD, then ITALIC, then BOLD_ITALIC, and any text containing "normal" ends as NORMAL.
     * An empty or missing key also gives NORMAL, while underline adds its paint flag on its own.
     * With a null typeface, TextView uses its default family in the requested style.
     */
    public final void applyFontStyle(JSONObject jsonObject, Button button, Typeface typeface) throws Exception {
        String menuFontStyle = jsonObject.optString("MENU-FONT-STYLE");
        if (menuFontStyle.toLowerCase().contains("bold")) {
            button.setTypeface(typeface, Typeface.BOLD);
        }
        if (menuFontStyle.toLowerCase().contains("italic")) {
            button.setTypeface(typeface, Typeface.ITALIC);
        }
        if (menuFontStyle.toLowerCase().contains("italic") && menuFontStyle.toLowerCase().contains("bold")) {
            button.setTypeface(typeface, Typeface.BOLD_ITALIC);
        }
        if (menuFontStyle.toLowerCase().contains("underline")) {
            button.setPaintFlags(button.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        }
        if (menuFontStyle.toLowerCase().contains("normal")) {
            button.setTypeface(typeface, Typeface.NORMAL);
        }
        if (menuFontStyle.equalsIgnoreCase("")) {
            button.setTypeface(typeface, Typeface.NORMAL);
        }
    }

    /**
     * Forces a font scale of 1, so the system text size setting does not scale text in this
     * activity. The override is applied before super.attachBaseContext because an override
     * configuration can only be set before the context's resources are created.
     */
    @Override
    public void attachBaseContext(Context newBase) {

        Configuration overrideConfiguration = new Configuration(newBase.getResources().getConfiguration());
        float fontScale = 1;
        overrideConfiguration.fontScale = fontScale;
        applyOverrideConfiguration(overrideConfiguration);
        super.attachBaseContext(newBase);
    }

    @Override
    public void onPageSelected(int position) {
        // Unused method

    }

    /**
     * Gravity is set first. A button with an image on the left or right in a one-column menu
     * (column "0" or "1") is left-aligned and vertically centred, and every other case is centred.
     * Toggles are judged by the parent image fields, plain buttons by the form's own image.
     */
    public void styleMenuButton(FormBean form, Button menuButton) {
        String formStyleFromDatabase = form.getExtraSettings();
        String projectStyleFromDatabase = project.getExtraSettings();
        if (menuButton instanceof ToggleButton) {
            if (form.getParentImageUrl() != null && (!form.getParentImageUrl().isEmpty())) {
                if (form.getParentimageposition().equalsIgnoreCase("Left") || form.getParentimageposition().equalsIgnoreCase("Right")) {
                    if (project.getMenuColumn().equalsIgnoreCase("0") || project.getMenuColumn().equalsIgnoreCase("1")) {
                        menuButton.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
                    } else {
                        menuButton.setGravity(Gravity.CENTER);
                    }

                } else {
                    menuButton.setGravity(Gravity.CENTER);

                }
            } else {
                menuButton.setGravity(Gravity.CENTER);
            }
        } else {
            if (form.getImageUrl() != null && (!form.getImageUrl().isEmpty())) {
                if (form.getImagePosition().equalsIgnoreCase("Left") || form.getImagePosition().equalsIgnoreCase("Right")) {
                    if (project.getMenuColumn().equalsIgnoreCase("0") || project.getMenuColumn().equalsIgnoreCase("1")) {
                        menuButton.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
                    } else {
                        menuButton.setGravity(Gravity.CENTER);
                    }

                } else {
                    menuButton.setGravity(Gravity.CENTER);

                }
            } else {
                menuButton.setGravity(Gravity.CENTER);
            }
        }


        // With no form extras, the project's JSON extras set font style, face, size, text colour
        // and background in that order. An exception stops the remaining steps and is logged.
        if (formStyleFromDatabase == null || formStyleFromDatabase.equalsIgnoreCase("")) {

            try {
                applyDefaultFont(projectStyleFromDatabase, menuButton, null);
                applyFontFace(projectStyleFromDatabase, menuButton);
                applyFontSize(projectStyleFromDatabase, menuButton);

                applyTextColor(projectStyleFromDatabase, menuButton);

                applyBackgroundColor(projectStyleFromDatabase, menuButton);

            } catch (Exception ep) {
                ErrorLogger.log(ep);
            }

        } else {
            // Form extras override the project one key at a time, and each absent key falls back
            // to the matching project helper. A bad value, such as an unparsable colour, throws
            // and skips every key after it.
            try {
                JSONObject jsonObject = new JSONObject(formStyleFromDatabase);
                // FONT STYLE

                if (jsonObject.has("MENU-FONT-STYLE")) {
                    applyFontStyle(jsonObject, menuButton, null);
                } else {
                    applyDefaultFont(projectStyleFromDatabase, menuButton, null);
                }
                // When the form names a font face, the style is applied again with the loaded
                // typeface. The form's MENU-FONT-STYLE, or NORMAL when it is absent, therefore
                // decides the final style.
                if (jsonObject.has("MENU-FONT-FACE")) {
                    applyFontStyle(jsonObject, menuButton, loadMenuTypeface(jsonObject));
                } else {
                    applyFontFace(projectStyleFromDatabase, menuButton);
                }
                if (jsonObject.has("MENU-FONT-SIZE")) {
                    menuButton.setTextSize(Float.parseFloat(jsonObject.getString("MENU-FONT-SIZE")));
                } else {
                    applyFontSize(projectStyleFromDatabase, menuButton);
                }
                // FONT COLOR
                if (jsonObject.has("MENU-FONT-COLOR")) {
                    menuButton.setTextColor(Color.parseColor(jsonObject.getString("MENU-FONT-COLOR")));
                } else {
                    applyTextColor(projectStyleFromDatabase, menuButton);

                }
                // Background  COLOR
                if (jsonObject.has("MENU-BACKGROUND-COLOR")) {
                    menuButton.setBackgroundColor(Color.parseColor(jsonObject.getString("MENU-BACKGROUND-COLOR")));
                } else {
                    applyBackgroundColor(projectStyleFromDatabase, menuButton);
                }

                // Button height.
                if (jsonObject.has("MENU_HEIGHT")) {
                    // MENU_HEIGHT is a percentage of screen height; for example, 10 on a
                    // 2000-pixel-tall screen makes the button 200 pixels high. A non-numeric value
                    // falls back to wrap content. The button must already have layout params.
                    try {
                        int heightofScreen = ViewUtils.getDisplayMetrics(this).heightPixels;
                        int menuheightint = Integer.parseInt(jsonObject.getString("MENU_HEIGHT"));
                        menuButton.getLayoutParams().height = ((heightofScreen * menuheightint) / 100);


                    } catch (Exception ep) {
                        menuButton.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
                    }
                }

            } catch (Exception e) {
                ErrorLogger.log(e);
            }
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    public final void applyBackgroundColor(String projectStyleFromDatabase, Button menuButton) throws Exception {
        if (projectStyleFromDatabase == null || projectStyleFromDatabase.equalsIgnoreCase("")) {
            menuButton.setTextColor(project.getBtnTextColor());
        } else {
            // With project extras present, MENU-BACKGROUND-COLOR must be a string that
            // Color.parseColor accepts, such as #RRGGBB, or the exception goes to the caller.
            JSONObject object = new JSONObject(projectStyleFromDatabase);
            if (object.has("MENU-BACKGROUND-COLOR")) {
                menuButton.setBackgroundColor(Color.parseColor(object.getString("MENU-BACKGROUND-COLOR")));
            }
        }
    }

    public final void applyTextColor(String projectStyleFromDatabase, Button menuButton) throws Exception {
        // Empty project extras fall back to the project's button text colour. Otherwise the text
        // colour changes only when MENU-FONT-COLOR is present.
        if (projectStyleFromDatabase == null || projectStyleFromDatabase.equalsIgnoreCase("")) {
            menuButton.setTextColor(project.getBtnTextColor());
        } else {
            JSONObject jsonObject = new JSONObject(projectStyleFromDatabase);
            if (jsonObject.has("MENU-FONT-COLOR")) {
                menuButton.setTextColor(Color.parseColor(jsonObject.getString("MENU-FONT-COLOR")));
            }
        }
    }

    public final void applyFontFace(String projectStyleFromDatabase, Button menuButton) throws Exception {
        // Does nothing for empty extras. Otherwise it applies the project's font style with the
        // typeface chosen from MENU-FONT-FACE.
        if (!(projectStyleFromDatabase == null || projectStyleFromDatabase.equalsIgnoreCase(""))) {
            JSONObject jsonObject = new JSONObject(projectStyleFromDatabase);
            applyDefaultFont(projectStyleFromDatabase, menuButton, loadMenuTypeface(jsonObject));
        }
    }

    public final void applyFontSize(String projectStyleFromDatabase, Button menuButton) throws Exception {
        // Empty extras give 14, in the scaled-pixel unit that setTextSize(float) uses. Otherwise
        // the size changes only when MENU-FONT-SIZE is present and parses as a float.
        if (projectStyleFromDatabase == null || projectStyleFromDatabase.equalsIgnoreCase("")) {
            menuButton.setTextSize(14);
        } else {
            JSONObject jsonObject = new JSONObject(projectStyleFromDatabase);
            if (jsonObject.has("MENU-FONT-SIZE")) {
                menuButton.setTextSize(Float.parseFloat(jsonObject.getString("MENU-FONT-SIZE")));
            }
        }
    }

    public final void applyDefaultFont(String projectStyleFromDatabase, Button menuButton, Typeface typeface) throws Exception {
        // Empty extras load OpenSans Semibold with no style. Otherwise the project's
        // MENU-FONT-STYLE is applied to the given typeface, which callers pass as null to use the
        // default family.
        if (projectStyleFromDatabase == null || projectStyleFromDatabase.equalsIgnoreCase("")) {
            menuButton.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/OpenSans-Semibold.ttf"));
        } else {
            JSONObject jsonObject = new JSONObject(projectStyleFromDatabase);
            applyFontStyle(jsonObject, menuButton, typeface);
        }
    }

    public final void confirmExit() {
        // Both back handlers use this dialog. Only Yes finishes the activity, and No just closes
        // the dialog.
        new AlertDialog.Builder(this)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle("Closing Application")
                .setMessage("Do you want to exit?")
                .setPositiveButton("Yes",
                        (dialog, which) -> exitApp(dialog, which))
                .setNegativeButton("No", null).show();

    }

    @Override
    public void onRationaleAccepted(int requestCode) {
    }

    public final void showGpsDisabledDialog() {
        // The dialog cannot be dismissed by back or an outside tap, so the user must choose
        // settings or cancel. Cancel leaves the form unopened.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("GPS Not Active");
        builder.setMessage("GPS is disabled in your device. Would you like to enable it?")
                .setCancelable(false)
                .setPositiveButton("GPS Settings",
                        (dialog, which) -> openLocationSettings(dialog, which));
        builder.setNegativeButton("Cancel", (dialog, which) -> doNothing(dialog, which));
        AlertDialog alert = builder.create();
        alert.show();
    }

    @Override
    public void onResponse(final String requestId, final String response) {
        loader.dismiss();
        ProjectXmlParser parser = new ProjectXmlParser();
        if (requestId.equalsIgnoreCase("APPSAVY_LOGOUTA")) {
            try {
                ResponseMap<String, String> map = parser.parseFlatMap(response);
                handleLogoutResult(map, null);
            } catch (Exception e) {
                loader.dismiss();
                e.printStackTrace();
            }
        }
    }

    public final void openMainForm() {
        // Opens the first role form, or the first of all forms when no role matched. It finishes
        // this activity, so back does not return to the menu. The chosen list must hold at least
        // one form.
        Intent intent = new Intent(SurveyTypes.this, MainActivity.class);
        ArrayList<FormBean> forms = (roleForms.size() != 0) ? roleForms : allForms;
        intent.putExtra("SELECTED_FROM", forms.get(0));
        intent.putExtra("INITIAL_ACTIVITY", true);
        startActivity(intent);
        finish();
        overridePendingTransition(R.anim.from_middle, R.anim.to_middle);
    }

    public final void showScheduledFiles() {
        // Shows the part before %% of each entry; for example, report.pdf%%42 is listed as
        // report.pdf. The list has no click handler.
        final CharSequence[] items = new CharSequence[pendingScheduledFiles.size()];
        Iterator<String> scheduledIterator = pendingScheduledFiles.iterator();
        int i = 0;
        while (scheduledIterator.hasNext()) {
            String name[] = scheduledIterator.next().split("%%");
            items[i++] = name[0];
        }
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this);
        builder.setTitle("Files to Download").setItems(items, null).create().show();
    }

    @Override
    public void onPermissionsDenied(int requestCode, final List<String> perms) {
        // Only a permanent denial opens the app settings dialog. An ordinary denial shows nothing
        // more, and the GPS form stays closed.
        if (PermissionHelper.somePermissionPermanentlyDenied(this, perms)) {
            final AppSettingsDialog.Builder builder = new AppSettingsDialog.Builder(
                    SurveyTypes.this);
            builder.build().show();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // After the battery optimization screen, background work is scheduled only if the app is
        // now exempt. The result code is not checked; only the power manager's current state is.
        if (requestCode == 107) {
            boolean isIgnoringBatteryOptimization = false;
            PowerManager pwr = (PowerManager) getSystemService(Context.POWER_SERVICE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                isIgnoringBatteryOptimization = pwr.isIgnoringBatteryOptimizations(getPackageName());
            } else {
                isIgnoringBatteryOptimization = false;
            }

            if (isIgnoringBatteryOptimization)
                BackgroundWorkScheduler.schedule(getApplicationContext());
        }
    }

    @Override
    public void onBackPressed() {
        confirmExit();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Window features must be requested before setContentView, so this order is required. The
        // overlay feature lets the action bar hide over the content while scrolling.
        this.supportRequestWindowFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
        setContentView(R.layout.activity_survey_types);

        // Clears any rebuild request left in the static flag, since this instance builds its menu
        // freshly below.
        SurveyTypes.needsMenuRebuild = Boolean.FALSE;
        dbHelper = new AppPreferenceStore(getBaseContext());
        pendingScheduledFiles = dbHelper.getScheduledFileNames();
        ThemeColors colors = new ThemeColors(getBaseContext());
        final ActionBar actionBar = getActionBarHost();
        if (actionBar != null) {
            actionBar.setTitle(dbHelper.getSelectedProjectName());
        }
        // Fixed project key. Every store lookup from here on, including the session check, depends
        // on it.
        projectId = "241";

        this.actionBar = getActionBarHost();
        openedFromNotification = getIntent().getBooleanExtra("fromNotification", false);
        openedFromSos = getIntent().getBooleanExtra("fromSOS", false);
        if (openedFromNotification) {
            notificationBean = (NotificationBean) getIntent().getSerializableExtra("NotificationBean");
        }

        // Title suffix: a live-test label when the check-in server id matches the fixed value,
        // replaced by a local-test label when the local server id matches it.
        String testServer = "";

        if (17 == ServerConfig.checkinServerId) {
            testServer = " - TEST LIVE";
        }

        // the local test server suffix replaces the live one
        String localTestServer = testServer;

        if (17 == ServerConfig.localServerId) {
            localTestServer = " - TEST LOCAL";
        }

        projectTitle = dbHelper.getUserId(projectId);


        // The project must exist in the store, because its name, colours and id are used directly
        // from here on.
        project = dbHelper.getProject(projectId);
        actionBar.setTitle(project.getApplicationNameMultilingual() + localTestServer);

        ViewStyler.applyActionBarBackground(getApplicationContext(), project, actionBar);

        PathUtils.init(project.getApplicationName(), getApplicationContext());

        this.languages = dbHelper.getProjectLanguages(project.getProjectId());
        // A selected language id above 0 wins, otherwise the project default is used. A null
        // languages object throws on the default lookup, the exception is caught, and
        // selectedLanguageId stays 0. This must run before filterFormsByRole stamps the id on the
        // forms.
        try {
            if (languages != null && languages.getSelectedLanguageId() > 0)
                selectedLanguageId = languages.getSelectedLanguageId();
            else
                selectedLanguageId = languages.getDefaultLanguageId();
        } catch (Exception e) {
            e.printStackTrace();
        }
        allForms = dbHelper.getFormBeans(projectId);
        // roleForms must start as a new empty list, because filterFormsByRole adds to it rather
        // than replacing it.
        roleForms = new ArrayList<FormBean>();
        String roleId = getIntent().getStringExtra("RoleId");
        roleForms = filterFormsByRole(allForms, roleId);

        controlBeans = (ArrayList<ControlBean>) getIntent().getSerializableExtra("CONTROL_BEAN_ARRAYLIST");
        controlBeanEvents = (ArrayList<ControlBeanEvent>) getIntent().getSerializableExtra("CONTROL_BEAN_EVENT_ARRAYLIST");

        defaultFormId = getIntent().getIntExtra("DEFAULT_FORM", 0);
        isKycOnly = isKycOnly();

        // A lone KYC form opens directly and finishes this activity. Otherwise an ended session
        // runs the cleanup task, goes to login and finishes, and only a live session builds the
        // menu. onCreate keeps running after each branch.
        if (isKycOnly) {
            openMainForm();
        } else {
            if (!isSessionValid(projectId)) {
                new SessionCleanupTask(SurveyTypes.this).execute();
                startActivity(new Intent(SurveyTypes.this, LoginActivity.class));
                this.finish();
            } else {
                buildMenu(allForms);
            }
        }

        // The container takes the project's background colour, or the theme colour when there is
        // no project. It also receives the touch listener below.
        FrameLayout rlMain = (FrameLayout) findViewById(R.id.container);

        if (project == null) {
            rlMain.setBackgroundColor(colors.getBackgroundColor());
        } else {
            rlMain.setBackgroundColor(project.getAppBgColor());
        }

        LocationSharing locationSharing = new AppPreferenceStore(getApplicationContext()).getLocationSharing();
        // Location sharing with an event above 0 other than 3 needs the battery optimization
        // exemption. On API 23 and later it is requested unless it is already granted.
        if (locationSharing != null && locationSharing.getEvent() > 0 && locationSharing.getEvent() != 3) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                boolean isIgnoringBatteryOptimization = isBatteryOptimizationIgnored();
                if (!isIgnoringBatteryOptimization) {
                    requestBatteryOptimizationExemption();
                }
            }
        }

        // The SOS, default and notification forms are opened in that order. Each acts only when
        // its own condition holds, so more than one may start.
        openSosForm();
        openDefaultForm();
        rlMain.setOnTouchListener(this);
        dismissPanels();
        checkGooglePlayServices();
        openNotificationForm();
    }

    @Override
    public Dialog onCreateDialog(int id) {
        switch (id) {
            case 0:
                progressDialog = new ProgressDialog(this);
                progressDialog
                        .setMessage("please wait! while downloading files from server.");
                progressDialog.setIndeterminate(false);
                progressDialog.setMax(100);
                progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                progressDialog.setCancelable(false);
                progressDialog.show();
                return progressDialog;

            case 1:
                progressDialog = new ProgressDialog(this);
                progressDialog
                        .setMessage("please wait! while downloading data from server.");
                progressDialog.setIndeterminate(false);
                progressDialog.setMax(100);
                progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                progressDialog.setCancelable(false);
                progressDialog.show();
                return progressDialog;

            default:
                return null;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.survey_types_menu, menu);
        if ((getActionBarHost() != null)) {
            ActionBarStyler.applyStyle(getBaseContext(), getActionBarHost());
        }

        // The notification icon reflects the notify flag in the MYNotify preferences, and opening
        // notifications clears that flag in onOptionsItemSelected.
        notifyPrefs = getApplicationContext()
                .getSharedPreferences("MYNotify", Context.MODE_PRIVATE);
        notifyEnabled = notifyPrefs.getBoolean("notify", false);

        // For one fixed project id, the first menu icon is tinted with the form heading colour.
        // mutate gives the tint its own drawable state instead of changing the shared one.
        if (project.getProjectId().equalsIgnoreCase("139")) {

            Drawable indicator = menu.getItem(0).getIcon();
            if (indicator != null) {
                indicator.mutate();
                indicator.setColorFilter(project.getFormHeadingColor(), PorterDuff.Mode.MULTIPLY);
            }
        }

        MenuItem notificationItem = menu.findItem(R.id.chk_notification);
        if (notifyEnabled) {
            notificationItem.setIcon(R.drawable.noti_active);
        } else {
            notificationItem.setIcon(R.drawable.noti_inactive);
        }

        // The pending scheduled files entry is removed when there is nothing to list.
        if (pendingScheduledFiles.size() <= 0) {
            menu.removeItem(R.id.action_pending_scheduledFiles);
        }
        return true;
    }

    @Override
    public void onDestroy() {
        releaseResources(0);
        RfidControl.release();
        stopService(new Intent(this, LocationUpdateService.class));
        super.onDestroy();
    }

    public final void releaseResources(int flag) {
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is always consumed. When a URL was loaded, back first steps through web view
        // history and asks to exit only when none is left; with no URL it asks at once. Exceptions
        // are logged.
        if (event.getAction() == KeyEvent.ACTION_DOWN && KeyEvent.KEYCODE_BACK == keyCode) {
            try {
                if (!currentUrl.equalsIgnoreCase(""))
                    if (webView.canGoBack()) {
                        webView.goBack();
                    } else {
                        confirmExit();
                    }
                else {
                    confirmExit();
                }
            } catch (Exception e) {
                ErrorLogger.log(e);
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A re-delivered intent updates the notification and SOS flags only when it carries those
        // extras, so an intent without them keeps the earlier values. The matching form is then
        // opened.
        if (intent.hasExtra("fromNotification")) {
            openedFromNotification = intent.getBooleanExtra("fromNotification", false);
        }
        if (openedFromNotification) {
            notificationBean = (NotificationBean) intent.getSerializableExtra("NotificationBean");
            openNotificationForm();
        }
        if (intent.hasExtra("fromSOS")) {
            openedFromSos = intent.getBooleanExtra("fromSOS", false);
        }
        if (openedFromSos) {
            openSosForm();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Home resets the design-2 menu to the parent row and hides the up arrow. It uses
                // the views and subForms that only the design-2 build sets up.
                subForms.clear();
                if (getActionBarHost() != null)
                    getActionBarHost().setDisplayHomeAsUpEnabled(false);
                subMenuLayout.setVisibility(View.GONE);
                mainList.setVisibility(View.VISIBLE);
                subList.setVisibility(View.GONE);
                return true;
            case R.id.action_logout:
                // Logout breaks instead of returning, so the item also goes on to the base class
                // handler.
                showLogoutDialog();
                break;
            case R.id.action_change_password:
                startActivity(new Intent(this, ForgotAppSavyPassword.class));
                return true;
            case R.id.action_refresh:
                // Refresh hands the project reload to ProjectRefresher with this activity.
                new ProjectRefresher(this).refresh();
                return true;
            case R.id.action_pending_scheduledFiles:
                showScheduledFiles();
                return true;
            case R.id.action_pending_files:
                // Offline files open in PendingFileList with an empty form name, which lists files
                // for the whole project.
                Toast.makeText(getApplicationContext(),
                        "OFFLINE VIEW Files", Toast.LENGTH_LONG).show();
                Intent intent = new Intent(SurveyTypes.this,
                        PendingFileList.class);
                intent.putExtra("FormName", "");
                intent.putExtra("projectBean", project);
                startActivity(intent);
                return true;
            case R.id.action_profile:
                startActivity(new Intent(getApplicationContext(), AppSavyProfileActivity.class));
                return true;
            case R.id.chk_notification:
                // Opening notifications clears the stored notify flag and switches the icon to
                // inactive. commit writes the preference before returning.
                Intent intent_new = new Intent(SurveyTypes.this,
                        NotificationView.class);
                intent_new.putExtra("SelectedProject", projectId);
                startActivity(intent_new);
                notifyEnabled = false;
                SharedPreferences.Editor editor = notifyPrefs.edit();
                editor.putBoolean("notify", notifyEnabled);
                editor.commit();
                item.setIcon(R.drawable.noti_inactive);

                return true;
            case R.id.lang:

                // The language item itself only opens its submenu. Choices are handled by the
                // listeners added in onPrepareOptionsMenu.
                return true;
            default:
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Returning false when the language item is missing stops the menu from being shown.
        // Otherwise one submenu entry is added per language id; the findItem check stops later
        // calls from adding duplicates. The language item is removed when there are no names.
        if (menu.findItem(R.id.lang) == null)
            return false;
        Menu plMenu = menu.findItem(R.id.lang).getSubMenu();
        if (languages != null && languages.getLanguageNames() != null) {
            Map<Integer, String> languageNames = languages.getLanguageNames();
            if (languageNames != null && languageNames.size() > 0) {
                Set entries = languageNames.entrySet();
                Iterator entriesIterator = entries.iterator();

                while (entriesIterator.hasNext()) {

                    Map.Entry mapping = (Map.Entry) entriesIterator.next();
                    int key = (Integer) mapping.getKey();
                    String languageName = (String) mapping.getValue();

                    if (plMenu.findItem(key) == null) {
                        plMenu.add(0, key, 2, languageName).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                            @Override
                            public boolean onMenuItemClick(MenuItem item) {
                                // Picking the current language only shows a toast. Any other
                                // choice is saved on the languages and on the project, and the
                                // activity restarts so forms load in the new language.
                                int id = item.getItemId();
                                if (id == languages.getSelectedLanguageId()) {
                                    Toast.makeText(SurveyTypes.this, item.getTitle() + " Already Selected ", Toast.LENGTH_SHORT).show();
                                    return true;
                                }

                                languages.setSelectedLanguageId(id);
                                dbHelper.saveProjectLanguages(project.getProjectId(), languages);
                                selectedLanguageId = id;
                                project.setSelectedLanguageId(id);

                                dbHelper.saveProject(projectId, project);
                                restart(SurveyTypes.this);
                                return true;
                            }
                        });
                    }
                }
            } else {
                menu.removeItem(R.id.lang);
            }
        } else {
            menu.removeItem(R.id.lang);
        }
        super.onPrepareOptionsMenu(plMenu);
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        // Forwards the results to PermissionHelper, with this activity as the receiver of its
        // granted, denied and rationale callbacks.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults, SurveyTypes.this);
    }

    @Override
    public void onRestart() {
        super.onRestart();
        // For a KYC-only project, a filled KYC form ends the session by storing -1 and returning
        // to login. Otherwise only an already ended session sends the user to login.
        if (isKycOnly) {
            boolean isFilled = dbHelper.getFormKyc(projectId).equalsIgnoreCase("Filled");
            if (isFilled) {
                dbHelper.saveProjectVersion(projectId, "-1");
                startActivity(new Intent(SurveyTypes.this, LoginActivity.class));
                this.finish();
            }
        } else {
            final String projectSession = dbHelper.getProjectVersion(projectId);
            if (projectSession.equalsIgnoreCase("-1")) {
                startActivity(new Intent(SurveyTypes.this, LoginActivity.class));
                this.finish();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Rebuilds the menu from roleForms when the static flag is set, then clears the flag. It
        // then repeats the session check, so coming back to an ended session goes to login.
        if (SurveyTypes.needsMenuRebuild) {
            this.buildMenu(roleForms);
            SurveyTypes.needsMenuRebuild = false;
        }
        final String projectSession = dbHelper.getProjectVersion(projectId);
        if (projectSession.equalsIgnoreCase("-1")) {
            startActivity(new Intent(SurveyTypes.this, LoginActivity.class));
            this.finish();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Stores the time the menu was left, in milliseconds since the epoch.
        dbHelper.updateLastAccessTime(new Date().getTime());
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // A press calls dismissPanels. Returning true makes the container consume every touch it
        // receives.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            dismissPanels();
        }
        return true;
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
    }

    @Override
    public void onSliderClick(BaseSliderView slider) {
        // Shows the page's extra value, which buildMenu sets to imageSlide on every slider page.
        Toast.makeText(this, "" + slider.getBundle().get("extra"), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onRationaleDenied(int requestCode) {
    }
}
