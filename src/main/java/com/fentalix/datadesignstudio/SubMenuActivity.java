/*
 * Builds a submenu screen of form buttons for one project. onCreate loads the project and its
 * forms, taken from the launching intent or from the preference store. It keeps only the forms
 * whose role list contains the user's role. buildMenuButtons then lays out one button per form
 * whose parent caption matches the "ButtonText" extra, in one, two or three columns. Each button
 * is styled from the form's JSON extra settings, with the project's JSON as fallback, and a click
 * opens MainActivity with the form after GPS and connectivity checks. Scroll callbacks hide or
 * show the overlaid action bar, and onResume and onRestart return to LoginActivity when the stored
 * project version is "-1".
 */
package com.fentalix.datadesignstudio;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.cardview.widget.CardView;

import com.github.ksoichiro.android.observablescrollview.ObservableScrollView;
import com.fentalix.ATTENDANCE.R;
import com.fentalix.backgroundservice.LocationUpdateService;
import com.fentalix.java_beans.FormBean;
import com.fentalix.java_beans.ProjectBean;

import java.util.ArrayList;
import java.util.StringTokenizer;

import org.json.JSONObject;

import unnamed.AppPreferenceStore;
import androidx.appcompat.app.ActionBar;
import unnamed.BaseActivity;
import unnamed.ErrorLogger;
import unnamed.ImageLoader;
import unnamed.NetworkUtil;
import com.github.ksoichiro.android.observablescrollview.ObservableScrollViewCallbacks;
import com.github.ksoichiro.android.observablescrollview.ScrollState;
import unnamed.ThemeColors;
import unnamed.ViewStyler;
import unnamed.ViewUtils;

/**
 * Scroll events from ObservableScrollView arrive here because onCreate registers this activity
 * with setScrollViewCallbacks; scrollY is the only state the callbacks share.
 */
public class SubMenuActivity extends BaseActivity implements ObservableScrollViewCallbacks {

    /**
     * Source for the project, its forms, the role, the menu layout, the online mode and the
     * version. It is created in onCreate and stays null until then.
     */
    public AppPreferenceStore database;

    public ThemeColors themeColors;

    /**
     * forms holds the project's forms. filteredForms is the role-filtered subset that
     * buildMenuButtons iterates. filterFormsByRole appends into filteredForms, so the field must
     * be null or empty before the call in onCreate, or matches would be added twice.
     */
    public ArrayList<FormBean> forms;
    public ArrayList<FormBean> filteredForms;
    public String projectId;
    /**
     * Vertical container from the layout that receives the grid rows in two- or three-column mode,
     * or the single-button layouts in one-column mode.
     */
    public ViewGroup buttonLayout;
    /**
     * Caption of the parent menu entry. Only forms whose parent caption equals it, ignoring case,
     * get a button.
     */
    public String buttonText;
    /**
     * Null when the store has no project for projectId. onCreate and onCreateOptionsMenu then take
     * their colours from ThemeColors.
     */
    public ProjectBean project;

    /**
     * Last vertical scroll offset reported by onScrollChanged. It starts non-zero, so an UP
     * gesture before any scroll event hides the action bar instead of keeping it.
     */
    public int scrollY = 10;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // The overlay feature lets the action bar float over the content, so hiding the bar does
        // not re-lay out the screen. It has to be requested before setContentView.
        supportRequestWindowFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
        // Setting the main content view layout
        setContentView(R.layout.activity_survey_types);

        // The slider card from the shared layout is not used on this screen.
        CardView mCardView = (CardView)findViewById(R.id.sliderCardView);
        mCardView.setVisibility(View.GONE);
        buttonLayout = (ViewGroup) findViewById(R.id.button_layout);
        database = new AppPreferenceStore(SubMenuActivity.this.getBaseContext());
        getSupportActionBar().setTitle(database.getSelectedProjectName());
        // The project id is fixed here, so every store lookup below and in onResume and onRestart
        // uses this same id.
        projectId = "241";

        project = database.getProject(projectId);
        // Forms passed by the caller take priority. A missing or empty extra makes the next lines
        // read the stored forms for the project.
        forms = (ArrayList<FormBean>) getIntent().getSerializableExtra("FORMS_BEAN_ARRAYLIST");

        if (forms == null || forms.size() == 0) {
            forms = database.getFormBeans(projectId);
        }
        // The returned list is the filteredForms field itself, because filterFormsByRole fills
        // that field and returns it.
        filteredForms = filterFormsByRole(forms, database.getRole(projectId));
        buttonText = getIntent().getExtras().getString("ButtonText");
        themeColors = new ThemeColors(this.getBaseContext());
        // Registering the callbacks is what routes scroll and touch-up events to onScrollChanged
        // and onUpOrCancelMotionEvent.
        ObservableScrollView mScrollView = (ObservableScrollView) findViewById(R.id.scrollView1);
        mScrollView.setScrollViewCallbacks(this);
        mScrollView.setVisibility(View.VISIBLE);
        FrameLayout fLay = (FrameLayout) findViewById(R.id.container);
        // With no stored project, the action bar and container colours come from the app theme;
        // otherwise they come from the project's own colours.
        if (project == null) {
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(themeColors.getActionBarColor()));
            fLay.setBackgroundColor(themeColors.getBackgroundColor());
        } else {
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(project
                    .getActBarBgColor()));
            fLay.setBackgroundColor(project.getAppBgColor());
        }
        // Buttons are built only after the fields above are set, because buildMenuButtons reads
        // filteredForms, buttonText, database and project.
        buildMenuButtons();

        // Apply styling
        ViewStyler.applyScrollBackground(SubMenuActivity.this, mScrollView, project);
    }

    // Scroll callbacks

    @Override
    public void onDownMotionEvent() {

    }

    @Override
    public void onScrollChanged(int scrollY, boolean firstScroll, boolean dragging) {
        // Saved for onUpOrCancelMotionEvent, which keeps the bar visible on an UP gesture only
        // while the offset is 0.
        this.scrollY = scrollY;
    }

    /**
     * Shows or hides the action bar depending on the scroll direction.
     */
    @Override
    public void onUpOrCancelMotionEvent(ScrollState scrollState) {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar == null) {
            return;
        }
        // With state UP and the bar showing, the bar stays only at scrollY 0; any other offset,
        // such as 240, hides it. With DOWN, a hidden bar is shown again. Any other state leaves
        // the bar as it is.
        if (scrollState == ScrollState.UP) {
            if (actionBar.isShowing()) {
                if (scrollY == 0) {
                    actionBar.show();
                } else {
                    actionBar.hide();
                }
            }
        } else if (scrollState == ScrollState.DOWN) {
            if (!actionBar.isShowing()) {
                actionBar.show();
            }
        }
    }

    /**
     * Construct menu buttons programmatically
     */
    public final void buildMenuButtons() {

        // New Parent Container
        LayoutInflater inflater = LayoutInflater.from(this);
        // The inflated template provides btnSurvey, which is hidden and never added to
        // buttonLayout. Each matching form gets its own freshly inflated child layout further
        // down.
        LinearLayout subParent = (LinearLayout) inflater.inflate(
                R.layout.layout_buttond_for_surveysubtype2, null);
        ToggleButton btnSurvey = (ToggleButton) subParent
                .findViewById(R.id.dynamicFormButton1);

        LinearLayout menuContainer = (LinearLayout) subParent.findViewById(R.id.linear_layout_menu_container);
        menuContainer.setOrientation(LinearLayout.HORIZONTAL);
        // Hide the template button
        btnSurvey.setVisibility(View.GONE);
        // Counts only the forms that pass the caption match and go into the two- or three-column
        // grid. Its value decides which row a button joins.
        int index = 0;

        // First grid row, with a 16 px top padding. Rows created later get no padding.
        LinearLayout hoeLay = new LinearLayout(SubMenuActivity.this);
        hoeLay.setOrientation(LinearLayout.HORIZONTAL);
        hoeLay.setLayoutParams(new WindowManager.LayoutParams());
        hoeLay.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));
        hoeLay.setPadding(0, 16, 0, 0);

        for (int i = 0; i < filteredForms.size(); i++) {
            final FormBean form = filteredForms
                    .get(i);
            // Forms under other parent captions are skipped: they get no button and do not advance
            // index.
            if (buttonText.equalsIgnoreCase(form
                    .getFormPARENT_CAPTION_NAME())) {

                LinearLayout childLayout = (LinearLayout) inflater.inflate(
                        R.layout.layout_buttons_for_surveytype_child_menu_item,
                        null);

                ToggleButton btnChild = (ToggleButton) childLayout
                        .findViewById(R.id.dynamicFormButton2);
                btnChild.setText(form.getFormCaption());
                btnChild.setTextOn(form.getFormCaption());
                btnChild.setTextOff(form.getFormCaption());
                btnChild.setTextSize(14);
                // Default caption font. styleMenuButton settings for the form or the project can
                // replace it.
                btnChild.setTypeface(Typeface.createFromAsset(getAssets(),
                        "fonts/OpenSans-Semibold.ttf"));
                childLayout.setOrientation(LinearLayout.HORIZONTAL);

                // The stored menu layout is used only when project is null; its second entry is
                // then taken as the column count.
                ArrayList<String> settings = database.getMenuLayout();
                String menuColumn;
                if (project != null) {
                    menuColumn = project.getMenuColumn();
                } else {
                    menuColumn = settings.get(1);
                }

                // A column count of "0" is treated as one column. Any value other than "2" or "3",
                // such as "1" or "4", takes the single-column branch below.
                if (menuColumn.equalsIgnoreCase("0"))
                    menuColumn = "1";

                // Unless the parent image position is "Left", the caption keeps at least two
                // lines. Together with the maximum of 2 set next, this fixes the caption at
                // exactly two lines.
                if (!form.getParentimageposition()
                        .equalsIgnoreCase("Left")) {
                    btnChild.setMinLines(2);
                }

                // Set Max - Lines
                btnChild.setMaxLines(2);
                // Set width/Height
                if (menuColumn.equalsIgnoreCase("2") || menuColumn.equalsIgnoreCase("3")) {
                    // Column width comes from ViewUtils: the two-column helper for "2", and
                    // getColumnWidth with 3 for "3". Height fills the row.
                    LinearLayout.LayoutParams bTotalParams = null;
                    if (menuColumn.equals("2")) {
                        bTotalParams = new LinearLayout.LayoutParams(
                                ViewUtils.getTwoColumnWidth(SubMenuActivity.this),
                                LinearLayout.LayoutParams.MATCH_PARENT);
                    } else {
                        bTotalParams = new LinearLayout.LayoutParams(
                                ViewUtils.getColumnWidth(SubMenuActivity.this,
                                        Integer.parseInt(menuColumn)),
                                LinearLayout.LayoutParams.MATCH_PARENT);
                    }

                    btnChild.setLayoutParams(bTotalParams);


                    // Two-column placement: index 0 goes into the first row, which is added at
                    // once. Index 1 removes that row, adds the button and re-adds the row, so the
                    // first row holds buttons 0 and 1. Each even index starts a new row that is
                    // added immediately, and the next odd index joins it. With five buttons the
                    // rows are [0,1], [2,3], [4].
                    if (index == 0) {
                        hoeLay.addView(childLayout);
                        buttonLayout.addView(hoeLay);
                    } else {
                        // For index 1 the row is removed here and removed again in the branch for
                        // its column count, then re-added. removeView does nothing for a view that
                        // is not a child.
                        if (index == 1) {
                            buttonLayout.removeView(hoeLay);
                        }
                        // Check index
                        if (menuColumn.equals("2")) {
                            if (index % 2 == 1) {
                                buttonLayout.removeView(hoeLay);
                                hoeLay.addView(childLayout);
                                buttonLayout.addView(hoeLay);
                            } else {
                                if (index % 2 == 0) {
                                    // Both branches build the new row the same way, so where the
                                    // form sits in the list does not change the result.
                                    if (index < (filteredForms.size() - 1)) {
                                        hoeLay = new LinearLayout(
                                                SubMenuActivity.this);
                                        hoeLay.setOrientation(LinearLayout.HORIZONTAL);
                                        hoeLay.setLayoutParams(new WindowManager.LayoutParams());
                                        hoeLay.setLayoutParams(new LinearLayout.LayoutParams(
                                                LinearLayout.LayoutParams.MATCH_PARENT,
                                                LinearLayout.LayoutParams.MATCH_PARENT));
                                        hoeLay.addView(childLayout);
                                        buttonLayout.addView(hoeLay);
                                    } else {
                                        hoeLay = new LinearLayout(
                                                SubMenuActivity.this);
                                        hoeLay.setOrientation(LinearLayout.HORIZONTAL);
                                        hoeLay.setLayoutParams(new WindowManager.LayoutParams());
                                        hoeLay.setLayoutParams(new LinearLayout.LayoutParams(
                                                LinearLayout.LayoutParams.MATCH_PARENT,
                                                LinearLayout.LayoutParams.MATCH_PARENT));
                                        hoeLay.addView(childLayout);
                                        buttonLayout.addView(hoeLay);
                                    }
                                }
                            }
                        } else {
                            // A three-column row started at an index divisible by 3 is added to
                            // buttonLayout at once. The buttons at index % 3 == 1 and 2 go into
                            // that row, which is re-added so it stays last.
                            if (menuColumn.equals("3")) {
                                if (index % 3 == 1) {
                                    buttonLayout.removeView(hoeLay);
                                    hoeLay.addView(childLayout);
                                    buttonLayout.addView(hoeLay);
                                } else {
                                    if (index % 3 == 0) {
                                        hoeLay = new LinearLayout(
                                                SubMenuActivity.this);
                                        hoeLay.setOrientation(LinearLayout.HORIZONTAL);
                                        hoeLay.setLayoutParams(new WindowManager.LayoutParams());
                                        hoeLay.setLayoutParams(new LinearLayout.LayoutParams(
                                                LinearLayout.LayoutParams.MATCH_PARENT,
                                                LinearLayout.LayoutParams.MATCH_PARENT));
                                        hoeLay.addView(childLayout);
                                        buttonLayout.addView(hoeLay);

                                    } else {
                                        if (index % 3 == 2) {
                                            // This check holds for every button, since index never
                                            // exceeds the form's position in filteredForms.
                                            if (index <= (filteredForms.size() - 1)) {
                                                hoeLay.addView(childLayout);
                                            }
                                        }
                                    }
                                }
                            }
                        }

                    }
                    // Only grid buttons advance index; single-column buttons are added directly to
                    // buttonLayout.
                    index++;

                } else {
                    // Single column: width as a percentage of the screen width
                    int widthPercent = 90;
                    // The width percentage comes from the project's sender key. A value outside
                    // 20..100 falls back to 90. A null project or a non-numeric key throws; the
                    // exception is logged and the catch block sizes the button with the 90 still
                    // held. Example: key "75" on a 1080 px wide screen gives 1080 * 75 / 100 = 810
                    // px, and key "150" gives 972 px.
                    try {
                        widthPercent = Integer.parseInt(project.getSenderKey());
                        if (widthPercent > 100 || widthPercent < 20) {
                            widthPercent = 90;
                        }
                        // A value of exactly 100 fails this test and goes to the else branch,
                        // which sizes the button the same way and gives the full screen width.
                        if (widthPercent < 100 && widthPercent > 0) {
                            btnChild.getLayoutParams().width =
                                    ViewUtils.getDisplayMetrics(this).widthPixels * widthPercent / 100;
                            btnChild.getLayoutParams().height = LinearLayout.LayoutParams.WRAP_CONTENT;
                            btnChild.setGravity(Gravity.CENTER);
                            btnChild.requestLayout();
                        } else {
                            btnChild.getLayoutParams().width =
                                    ViewUtils.getDisplayMetrics(this).widthPixels * widthPercent / 100;
                            btnChild.getLayoutParams().height = LinearLayout.LayoutParams.WRAP_CONTENT;
                            btnChild.setGravity(Gravity.CENTER);
                            btnChild.requestLayout();
                        }
                    } catch (Exception e) {
                        ErrorLogger.log(e);
                        btnChild.getLayoutParams().width =
                                ViewUtils.getDisplayMetrics(this).widthPixels * widthPercent / 100;
                        btnChild.getLayoutParams().height = LinearLayout.LayoutParams.WRAP_CONTENT;
                        btnChild.setGravity(Gravity.CENTER);
                        btnChild.requestLayout();
                    }
                    // Each single-column button is added as its own centred row in buttonLayout.
                    childLayout.setGravity(Gravity.CENTER);
                    buttonLayout.addView(childLayout);
                }

                // Set Image on Buttons
                if (form.getImageUrl() != null
                        && !form.getImageUrl().isEmpty()) {
                    // The image is loaded through the preference store and scaled to 100 x 100 px
                    // without filtering, whatever its original size.
                    Bitmap bMap = ImageLoader.loadBitmap(
                            form.getImageUrl(), database);
                    if (bMap != null) {
                        float height = 100;
                        float width = 100;
                        Bitmap myBitmap = Bitmap.createScaledBitmap(bMap,
                                (int) width, (int) height, false);
                        Drawable drawable = new BitmapDrawable(
                                this.getResources(), myBitmap);
                        // The image position picks the side for the compound drawable, and
                        // "Background" replaces the button background. Any other value leaves
                        // btnChild without an image.
                        switch (form.getImagePosition()) {
                            case "Left":
                                btnChild.setCompoundDrawablesWithIntrinsicBounds(
                                        drawable, null, null, null);
                                break;
                            case "Right":
                                btnChild.setCompoundDrawablesWithIntrinsicBounds(
                                        null, null, drawable, null);
                                break;
                            case "Top":
                                btnChild.setCompoundDrawablesWithIntrinsicBounds(
                                        null, drawable, null, null);
                                break;
                            case "Bottom":
                                btnChild.setCompoundDrawablesWithIntrinsicBounds(
                                        null, null, null, drawable);
                                break;
                            case "Background":
                                btnChild.setBackgroundDrawable(drawable);
                                break;
                        }
                    } else {
                        // set blank placeholder image
                        float height = 100;
                        float width = 100;
                        // A bitmap created with ARGB_8888 starts fully transparent, so this
                        // placeholder is blank.
                        Bitmap myBitmap = Bitmap.createBitmap((int) width, (int) height,
                                Bitmap.Config.ARGB_8888);

                        Drawable drawable = new BitmapDrawable(
                                this.getResources(), myBitmap);
                        switch (form.getImagePosition()) {
                            case "Left":
                                btnSurvey
                                        .setCompoundDrawablesWithIntrinsicBounds(
                                                drawable, null, null, null);
                                break;
                            case "Right":
                                btnSurvey
                                        .setCompoundDrawablesWithIntrinsicBounds(
                                                null, null, drawable, null);
                                break;
                            case "Top":
                                btnSurvey
                                        .setCompoundDrawablesWithIntrinsicBounds(
                                                null, drawable, null, null);
                                break;
                            case "Bottom":
                                btnSurvey
                                        .setCompoundDrawablesWithIntrinsicBounds(
                                                null, null, null, drawable);
                                break;
                            case "Background":
                                Bitmap backgroundBitmap = Bitmap.createScaledBitmap(
                                        myBitmap, 100, 100, false);
                                btnSurvey.setBackgroundDrawable(new BitmapDrawable(
                                        this.getResources(), backgroundBitmap));
                                break;
                            default:
                                btnSurvey
                                        .setCompoundDrawablesWithIntrinsicBounds(
                                                drawable, null, null, null);
                                break;

                        }
                    }
                }

                // The shared style runs first. For positions other than "Background", the card
                // background resource and the per-form background are then set, so an image
                // background from above survives only for "Background".
                ViewStyler.applyButtonStyle(getApplicationContext(),
                        project, btnChild);
                if (!form.getImagePosition().equalsIgnoreCase("Background")) {
                    btnChild.setBackgroundResource(R.drawable.background_card);
                    ViewStyler.applyButtonBackground(getApplicationContext(), form, btnChild, this.project);
                }

                styleMenuButton(form, btnSurvey);
                // Click Listener
                btnChild.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Intent startSurveyActivity = new Intent(
                                SubMenuActivity.this, MainActivity.class);
                        // The form travels as the "SELECTED_FROM" extra, and "START_ACTIVITY_FLAG"
                        // is false on every click.
                        startSurveyActivity.putExtra("SELECTED_FROM", form);
                        startSurveyActivity.putExtra("START_ACTIVITY_FLAG",
                                false);
                        SubMenuActivity.this.overridePendingTransition(
                                R.anim.from_middle, R.anim.to_middle);
                        boolean gpsRequired = false;
                        // GPS counts as required unless the form's GPS setting equals 2.
                        if (form.isGps_enabled() == 2) {

                        } else {
                            gpsRequired = true;
                        }
                        // If GPS is not required and online mode is not "Y" (or the device is
                        // online), MainActivity opens with INITIAL_ACTIVITY. If GPS is required and
                        // on, LocationUpdateService starts and MainActivity opens without that
                        // flag. If GPS is off, the settings dialog appears.
                        if ((gpsRequired == false)
                                && (!database.getOnlineMode(form.getFormId())
                                .equalsIgnoreCase("Y") || NetworkUtil.isConnected(SubMenuActivity.this))) {
                            startSurveyActivity.putExtra("INITIAL_ACTIVITY",
                                    true);
                            startActivity(startSurveyActivity);
                        } else {
                            // This branch is also reached when GPS is not required but the form's
                            // online mode is "Y" and the device is offline. In that case nothing
                            // opens if GPS is on; if GPS is off, the dialog and toast appear.
                            if ((gpsRequired) && (isGpsEnabled())) {
                                Intent startService = new Intent(
                                        SubMenuActivity.this,
                                        LocationUpdateService.class);
                                startService(startService);
                                startActivity(startSurveyActivity);
                            } else {
                                if ((!isGpsEnabled())) {
                                    // Code to prompt USER to enable gps
                                    showGpsDisabledDialog();
                                    Toast.makeText(getApplicationContext(),
                                            "GPS Enabled Form", Toast.LENGTH_LONG)
                                            .show();
                                }
                            }
                        }
                    }
                });
            }

        }
    }

    /**
     * Filter Forms
     *
     * @param forms
     * @param role
     */
    public final ArrayList<FormBean> filterFormsByRole(
            ArrayList<FormBean> forms, String role) {
        // Results are appended to the filteredForms field, so a second call would add the same
        // matches again. onCreate calls this once, while the field is still null.
        if (filteredForms == null) {
            filteredForms = new ArrayList<>();
        }

        // inner loop
        StringTokenizer tokenizer;
        String rId;
        // Each role id is compared with role after trimming and ignoring case. A list such as "3,
        // 5" matches role "5", and break stops at the first match, so a form is added once even if
        // its list repeats the role. StringTokenizer skips empty tokens, so "3,,5" is still read
        // as 3 and 5.
        for (int i = 0; i < forms.size(); i++) {
            rId = forms.get(i).getRoleId();
            if (rId.contains(",")) {
                tokenizer = new StringTokenizer(rId, ",");
                while (tokenizer.hasMoreElements()) {
                    rId = tokenizer.nextElement().toString();
                    if (role.trim().equalsIgnoreCase(rId.trim())) {
                        filteredForms.add(forms.get(i));
                        break;
                    }
                }
            } else {
                if (role.trim().equalsIgnoreCase(rId.trim())) {
                    filteredForms.add(forms.get(i));
                }
            }
        }
        // This is the same list object as the filteredForms field, not a copy.
        return filteredForms;
    }

    @Override
    public void onResume() {
        super.onResume();
        // A stored version of "-1" sends the user to LoginActivity and finishes this screen.
        // Coming back from the stopped state runs onRestart before onResume, so the check then
        // runs twice.
        String val = database.getProjectVersion(projectId);
        if (val.equalsIgnoreCase("-1")) {
            startActivity(new Intent(SubMenuActivity.this, LoginActivity.class));
            finish();
        }

    }


    @Override
    public void onRestart() {
        super.onRestart();
        String val = database.getProjectVersion(projectId);
        if (val.equalsIgnoreCase("-1")) {
            startActivity(new Intent(SubMenuActivity.this, LoginActivity.class));
            finish();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {


        // No menu items are added here. Returning true still lets the options menu be created, and
        // the action bar colour is set again by the same project-or-theme rule as in onCreate.
        if (project != null) {
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(project
                    .getActBarBgColor()));
        } else {
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(themeColors.getActionBarColor()));
        }
        return true;
    }

    /**
     * Maps MENU-FONT-FACE, ignoring case, to a font file in assets; any other name gives OpenSans
     * Semibold. The key must be present, because JSONObject.getString throws when it is missing.
     */
    public final Typeface loadMenuTypeface(JSONObject oJson) throws Exception {
        Typeface typeface = null;
        if (oJson.getString("MENU-FONT-FACE").equalsIgnoreCase(
                "Arial")) {
            typeface = Typeface.createFromAsset(getAssets(),
                    "fonts/arial.ttf");
        } else if (oJson.getString("MENU-FONT-FACE").equalsIgnoreCase(
                "helvetica")) {
            typeface = Typeface.createFromAsset(getAssets(),
                    "fonts/helvetica.ttf");
        } else if (oJson.getString("MENU-FONT-FACE").equalsIgnoreCase(
                "roboto")) {
            typeface = Typeface.createFromAsset(getAssets(),
                    "fonts/Roboto-Regular.ttf");
        } else if (oJson.getString("MENU-FONT-FACE").equalsIgnoreCase(
                "sans-serif")) {
            typeface = Typeface.createFromAsset(getAssets(),
                    "fonts/SansSerif.ttf");
        } else {
            typeface = Typeface.createFromAsset(getAssets(),
                    "fonts/OpenSans-Semibold.ttf");
        }
        return typeface;
    }

    /**
     * Applies MENU-FONT-STYLE through substring tests in order, each later match overriding the
     * typeface style: "bold", then "italic", then both together as BOLD_ITALIC, then "normal"
     * last. Example: "Bold Italic Underline" ends as BOLD_ITALIC with underline, while "bold
     * normal" ends as NORMAL. A null typeface makes Android use its default family in that style.
     * A missing key throws.
     */
    public final void applyFontStyle(JSONObject oJson, Button button, Typeface typeface)
            throws Exception {
        String fontStyleStr = oJson.getString("MENU-FONT-STYLE");
        if (fontStyleStr.toLowerCase().contains("bold")) {
            button.setTypeface(typeface, Typeface.BOLD);
        }

        if (fontStyleStr.toLowerCase().contains("italic")) {
            button.setTypeface(typeface, Typeface.ITALIC);
        }

        if ((fontStyleStr.toLowerCase().contains("italic"))
                && (fontStyleStr.toLowerCase().contains("bold"))) {
            button.setTypeface(typeface, Typeface.BOLD_ITALIC);
        }

        if (fontStyleStr.toLowerCase().contains("underline")) {
            // Underline is OR-ed into the existing paint flags and is never cleared here, so once
            // set it stays set.
            button.setPaintFlags(button.getPaintFlags()
                    | Paint.UNDERLINE_TEXT_FLAG);
        }

        if (fontStyleStr.toLowerCase().contains("normal")) {
            button.setTypeface(typeface, Typeface.NORMAL);
        }
    }

    /**
     * Sets gravity first. Then, for font style, font face, size, text colour and background colour
     * in that order, the form's JSON value is used when its key exists, and the project's JSON
     * value otherwise.
     */
    public void styleMenuButton(FormBean config, Button fbtn) {
        String menuStyleStr = config.getExtraSettings();
        String prjStyleStr = project.getExtraSettings();

        // A Left or Right parent image in a menu whose project column count is "0" or "1" gives
        // left, vertically centred text. Every other case centres the text.
        if (fbtn instanceof ToggleButton) {
            if (config.getImageUrl() != null
                    && !config.getImageUrl().isEmpty()) {

                if ((config.getParentimageposition()
                        .equalsIgnoreCase("Left")
                        || config.getParentimageposition()
                        .equalsIgnoreCase("Right"))
                        && (project.getMenuColumn().equalsIgnoreCase("0") || project
                        .getMenuColumn().equalsIgnoreCase("1"))) {
                    fbtn.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
                } else {
                    fbtn.setGravity(Gravity.CENTER);
                }
            } else {
                fbtn.setGravity(Gravity.CENTER);
            }
        } else {
            fbtn.setGravity(Gravity.CENTER);
        }

        if (menuStyleStr != null && !menuStyleStr.equalsIgnoreCase("")) {
            try {
                JSONObject oJson = new JSONObject(menuStyleStr);

                // Font Style Setting
                if (oJson.has("MENU-FONT-STYLE")) {
                    // Style is applied here without a typeface, and the font-face step below
                    // applies it again with the loaded typeface, so face and style combine. If
                    // MENU-FONT-FACE exists without MENU-FONT-STYLE, that second call throws, and
                    // the catch then skips size, colour and background.
                    applyFontStyle(oJson, fbtn, null);
                } else {
                    applyTypefaceSettings(prjStyleStr, fbtn, null);
                }

                // Font Face Setting
                if (oJson.has("MENU-FONT-FACE")) {
                    Typeface typeface = loadMenuTypeface(oJson);
                    applyFontStyle(oJson, fbtn, typeface);
                } else {
                    applyFontFace(prjStyleStr, fbtn);
                }

                // Font Size Setting
                if (oJson.has("MENU-FONT-SIZE")) {
                    fbtn.setTextSize(Float.parseFloat(oJson
                            .getString("MENU-FONT-SIZE")));
                } else {
                    applyFontSize(prjStyleStr, fbtn);
                }

                if (oJson.has("MENU-FONT-COLOR")) {
                    fbtn.setTextColor(Color.parseColor(oJson
                            .getString("MENU-FONT-COLOR")));
                } else {
                    applyTextColor(prjStyleStr, fbtn);
                }

                // Apply Background Color
                if (oJson.has("MENU-BACKGROUND-COLOR")) {
                    fbtn.setBackgroundColor(Color.parseColor(oJson
                            .getString("MENU-BACKGROUND-COLOR")));
                } else {
                    applyBackgroundColor(prjStyleStr, fbtn);
                }
            } catch (Exception e) {
                // Any JSON, number or colour parse error ends styling at the failing step. Earlier
                // steps stay applied, and the error is logged.
                ErrorLogger.log(e);
            }

        } else {
            // apply project settings
            try {
                // Without form settings, each property comes from the project JSON in this order,
                // and the first exception stops the rest.
                this.applyTypefaceSettings(prjStyleStr, fbtn, null);
                this.applyFontFace(prjStyleStr, fbtn);
                this.applyFontSize(prjStyleStr, fbtn);
                this.applyTextColor(prjStyleStr, fbtn);
                this.applyBackgroundColor(prjStyleStr, fbtn);
            } catch (Exception e) {
                ErrorLogger.log(e);
            }
        }
    }

    /**
     * Sets the background from the project's MENU-BACKGROUND-COLOR. A project JSON without that
     * key leaves the background unchanged.
     */
    public final void applyBackgroundColor(String prjStyleStr, Button fbtn)
            throws Exception {
        if (prjStyleStr != null && !prjStyleStr.equalsIgnoreCase("")) {
            JSONObject prjJson = new JSONObject(prjStyleStr);
            if (prjJson.has("MENU-BACKGROUND-COLOR")) {
                fbtn.setBackgroundColor(Color.parseColor(prjJson
                        .getString("MENU-BACKGROUND-COLOR")));
            }
        } else {
            fbtn.setTextColor(project.getBtnTextColor());
        }
    }

    /**
     * Uses the project JSON colour when that key is present; with no project JSON at all, the
     * project's button text colour is used. Color.parseColor accepts forms such as "#RRGGBB" and
     * throws on unknown values.
     */
    public final void applyTextColor(String prjStyleStr, Button fbtn)
            throws Exception {
        if (prjStyleStr != null && !prjStyleStr.equalsIgnoreCase("")) {
            JSONObject prjJson = new JSONObject(prjStyleStr);
            if (prjJson.has("MENU-FONT-COLOR")) {
                fbtn.setTextColor(Color.parseColor(prjJson
                        .getString("MENU-FONT-COLOR")));
            }
        } else {
            fbtn.setTextColor(project.getBtnTextColor());
        }
    }

    /**
     * With project JSON, picks the typeface from its MENU-FONT-FACE and applies its
     * MENU-FONT-STYLE on top; both keys must exist, or JSONObject throws. With no project JSON,
     * nothing changes.
     */
    public final void applyFontFace(String prjStyleStr, Button fbtn)
            throws Exception {
        if (prjStyleStr != null && !prjStyleStr.equalsIgnoreCase("")) {
            JSONObject prjJson = new JSONObject(prjStyleStr);
            applyTypefaceSettings(prjStyleStr, fbtn, loadMenuTypeface(prjJson));
        }
    }

    /**
     * setTextSize(float) works in sp, so a project value of "16" gives 16 sp. With no project JSON
     * the size is 14 sp, and a JSON without the key leaves the size as it is.
     */
    public final void applyFontSize(String prjStyleStr, Button fbtn) throws Exception {
        if (prjStyleStr != null && !prjStyleStr.equalsIgnoreCase("")) {
            JSONObject prjJson = new JSONObject(prjStyleStr);
            if (prjJson.has("MENU-FONT-SIZE")) {
                fbtn.setTextSize(Float.parseFloat(prjJson
                        .getString("MENU-FONT-SIZE")));
            }
        } else {
            fbtn.setTextSize(14);
        }
    }

    /**
     * With project JSON, applies its MENU-FONT-STYLE on oTypeFace. With none, the button gets
     * OpenSans Semibold in its default style.
     */
    public final void applyTypefaceSettings(String prjStyleStr, Button fbtn,
                                       Typeface oTypeFace) throws Exception {
        if (prjStyleStr != null && !prjStyleStr.equalsIgnoreCase("")) {
            JSONObject prjJson = new JSONObject(prjStyleStr);
            applyFontStyle(prjJson, fbtn, oTypeFace);
        } else {
            fbtn.setTypeface(Typeface.createFromAsset(getAssets(),
                    "fonts/OpenSans-Semibold.ttf"));
        }
    }

    /**
     * Only the GPS provider is checked; network-based location being on does not count.
     */
    public boolean isGpsEnabled() {
        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // check whether the GPS provider is enabled
        if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Called right after the location settings screen is launched from the dialog, and does
     * nothing here.
     */
    public void onGpsSettingsOpened() {
        // Do Nothing
    }

    /**
     * setCancelable(false) stops back and outside taps from closing the dialog, so the user has to
     * pick a button. "GPS Settings" opens the system location settings, and "Cancel" only closes
     * the dialog.
     */
    public final void showGpsDisabledDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(SubMenuActivity.this);
        builder.setTitle("GPS Not Active");
        builder.setMessage("GPS is disabled in your device. Would you like to enable it?")
                .setCancelable(false)
                .setPositiveButton("GPS Settings",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                Intent callGPSSettingIntent = new Intent(
                                        Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                startActivity(callGPSSettingIntent);
                                onGpsSettingsOpened();
                            }
                        });
        builder.setNegativeButton("Cancel",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super
                .onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The transition is set after super, using the same animations as when a form is opened.
        overridePendingTransition(R.anim.from_middle,
                R.anim.to_middle);
    }
}
