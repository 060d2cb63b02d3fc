/*
 * Routes the user at startup and hosts a four-tab pager of project lists. onCreate reads the
 * launch extras and the registration state kept in an AppPreferenceStore, then sends the user to
 * validation, the SOS page, a notification target or LoginActivity. Push payloads that arrive as
 * XML in a "message" extra are parsed into a NotificationBean. onCreate also schedules a
 * background upload worker, registers a launcher shortcut and starts an async version check.
 * Network results come back through onResponse and onError, which pick a handler by method name;
 * the handlers write to the store in db and update the tabs.
 */
package com.fentalix.datadesignstudio;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.drawable.Icon;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import androidx.annotation.RequiresApi;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.fentalix.ATTENDANCE.R;
import com.fentalix.backgroundservice.UploadWorker;
import com.fentalix.java_beans.IUVBean;
import com.fentalix.java_beans.IUVProject;
import com.fentalix.java_beans.NotificationBean;
import com.fentalix.java_beans.ProjectBean;
import com.fentalix.registration.AppSavyProfileActivity;
import com.fentalix.registration.MobileValidateActivity;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.ksoap2.serialization.SoapObject;
import org.w3c.dom.CharacterData;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import unnamed.ErrorLogger;
import unnamed.ServerConfig;
import unnamed.AppPreferenceStore;
import unnamed.SyncRepository;
import androidx.work.ExistingWorkPolicy;
import unnamed.MainListFragment;
import unnamed.AppSavyCallback;
import androidx.work.NetworkType;
import unnamed.ViewStyler;
import unnamed.ErrorNotifier;
import androidx.work.WorkManager;
import unnamed.LoadingDialog;
import unnamed.ImageLoader;
import unnamed.ResponseMap;
import unnamed.LoginApi;
import androidx.work.OneTimeWorkRequest;
import androidx.work.Constraints;
import androidx.work.BackoffPolicy;
import unnamed.NetworkUtil;
import unnamed.BaseActivity;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import unnamed.ProjectXmlParser;
import unnamed.AppSavyRepository;

public class FirstScreenActivity extends BaseActivity implements
        AppSavyCallback {

    /**
     * Preference store read and written by most handlers. It is assigned in onCreate before
     * UpdateCheckTask is built, and replaced in onDeviceRegistered.
     */
    public AppPreferenceStore db;
    /**
     * Separate store created on each successful parse in parseNotification, used only to reach the
     * notification list for a project.
     */
    public AppPreferenceStore notificationDb;
    /**
     * Project lists by category. Filled by onProjectsLoaded and reloaded from db by
     * loadProjectsForTab.
     */
    public ArrayList<IUVBean> iProjects;
    public ArrayList<IUVBean> uProjects;
    public ArrayList<IUVBean> vProjects;

    /**
     * Stays null until onProjectsLoaded receives a non-null result, so showUnauthorizedMessage
     * stays silent before the first load and warns only on an empty list.
     */
    public ArrayList<IUVBean> allProjects;

    public TabLayout tabLayout;
    public ViewSwitcher viewSwitcher;
    public String tabTitles[] = new String[]{"About us",
            "Create",  "Customize"};
    public ViewPager viewPager;
    public LoadingDialog progressDialog;
    public TabPagerAdapter adapter;
    /**
     * Index of the selected tab, kept by onTabSelected and read when the exit dialog is confirmed.
     */
    public int currentTab = 0;
    /**
     * Set in onCreate and used by onPrepareOptionsMenu to decide whether profile and logout are
     * visible.
     */
    public boolean isVerified;
    public boolean fromNotification;
    public boolean fromSos;
    public NotificationBean notification;
    /**
     * Created lazily by the first parseNotification call, then incremented once per call to give
     * each parsed message its own id.
     */
    public AtomicInteger notificationCounter = null;
    /**
     * Holds the last bean produced by parseNotification, and keeps it between calls.
     */
    public NotificationBean parsedNotification = null;

    public boolean eachTimeLogin = false;
    public boolean fromMobilePage = false;
    public SyncRepository appSavyLogin;

    /**
     * Positive-button handler of the dialog from onBackPressed. It finishes the activity and, when
     * a tab other than the first is selected, also moves the pager back to tab 0.
     */
    private void onExitConfirmed(DialogInterface dialog, int id) {
        finish();

        if (currentTab != 0) {
            viewPager.setCurrentItem(0);
        } else {
            finish();
        }
    }

    /**
     * Stores the device registration token only when there is no error, result is true and the
     * token is non-empty. onResponse passes the raw response text as the token; onError passes an
     * empty string, so nothing is saved.
     */
    public final void onDeviceRegistered(boolean result, String deviceRegToken,
                                    Throwable error) {
        progressDialog.dismiss();
        if (error == null && result) {
            if (!deviceRegToken.equalsIgnoreCase("") && error == null) {
                // A new store is built here and assigned to the shared db field before saving.
                db = new AppPreferenceStore(getBaseContext());
                db.saveDeviceUniqueId(deviceRegToken, result);
            }
        }
    }

    /**
     * On error, only "Unauthorized", "Authentication Error" and "updation required" lead to a
     * dialog; other errors just dismiss the progress dialog. On success, the three lists are
     * saved, merged into allProjects and an icon download is started for each entry with an icon
     * URL. Then the action bar is shown, the ViewSwitcher moves to its next child and the adapter
     * is attached. These UI steps also run when projects is null.
     */
    public final void onProjectsLoaded(IUVProject projects, Throwable error) {
        progressDialog.dismiss();

        if (error != null) {
            // These texts match the exceptions built in onResponse from markers in the response
            // body.
            if ("Unauthorized".equalsIgnoreCase(error.getMessage())
                    || "Authentication Error".equalsIgnoreCase(error.getMessage())) {
                showErrorDialog("Authentication Error");
            } else if ("updation required".equalsIgnoreCase(error.getMessage())) {
                showErrorDialog("updation required");
            }

        } else {

            if (projects != null) {
                iProjects = projects.getIProjects();
                uProjects = projects.getUProjects();
                vProjects = projects.getVProjects();

                db.saveIUVProjects(iProjects);
                db.saveUProjects(uProjects);
                db.saveVProjects(vProjects);

                // Combined in the order i, u, v. Each download below gets the same db and this
                // activity.
                allProjects = new ArrayList<IUVBean>();
                allProjects.addAll(iProjects);
                allProjects.addAll(uProjects);
                allProjects.addAll(vProjects);


                for (int i = 0; i < allProjects.size(); i++) {
                    String iconUrl = allProjects.get(i).getIcon();
                    if (iconUrl != null) {
                        ImageLoader.downloadIcon(iconUrl, db, this);
                    }
                }
            }
            getSupportActionBar().show();
            viewSwitcher.showNext();
            // Attach the tab adapter to the view pager
            viewPager.setAdapter(adapter);

            // A null view makes loadProjectsForTab use type "U", which reloads the lists just
            // saved to db.
            loadProjectsForTab(null);
        }
    }

    /**
     * Saves the APPSAVYLOGIN value as the server user id when STATUS is "1", and creates a
     * SyncRepository only if that save returns true.
     */
    public final void onAppSavyLoginChanged(
            ResponseMap<String, String> responseMap, Throwable error) {
        progressDialog.dismiss();

        // error is tested first, so the empty ResponseMap passed on failure is never read.
        if (error == null && responseMap.get("STATUS").equals("1")) {
            if (db.saveServerUserId(responseMap.get("APPSAVYLOGIN"))) {

                appSavyLogin = new SyncRepository(this);

            }
        }
    }

    /**
     * On STATUS "1", clears the stored registration token and moves to MobileValidateActivity. Any
     * other status shows a toast. A null map with no error does nothing beyond dismissing the
     * progress dialog.
     */
    public final void onLogoutResult(ResponseMap<String, String> responseMap,
                                Throwable error) {

        progressDialog.dismiss();

        if (error != null) {
            if ("Unauthorized".equalsIgnoreCase(error.getMessage())) {
                showErrorDialog("Unauthorized");
            }


        } else if (responseMap != null) {
            if (responseMap.get("STATUS").equalsIgnoreCase("1")) {
                // An empty token is what makes onCreate send the user back to
                // MobileValidateActivity on the next launch.
                db.saveRegToken("");
                startActivity(new Intent(FirstScreenActivity.this, MobileValidateActivity.class));
                finish();

            } else {
                Toast.makeText(this,
                        "Something went wrong please try again.",
                        Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Parses the XML string, builds one bean per Message element and keeps the last one. It then
     * gives that bean a unique id and inserts it at index 0 of the list getNotifications returns
     * for the bean's project id. Any exception is printed and swallowed, and the method returns
     * whatever parsedNotification holds, which can be a bean from an earlier call or one only
     * partly filled.
     */
    public final NotificationBean parseNotification(String notofication) {
        try {
            if (notificationCounter == null) {
                // The cast to int happens before the remainder, so the seed lies strictly between
                // -65535 and 65535. If the cast gives 70000, the seed is 70000 % 65535 = 4465 and
                // the first id is 4466.
                notificationCounter = new AtomicInteger((int) System.currentTimeMillis() % 65535);
            }
            // Taken before parsing, so a failed parse still uses up one id.
            int notificationId = notificationCounter.incrementAndGet();
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            DocumentBuilder db = dbf.newDocumentBuilder();
            InputSource is = new InputSource();
            is.setCharacterStream(new StringReader(notofication));
            Document doc = db.parse(is);
            NodeList nodes = doc.getElementsByTagName("Message");
            Element element;
            if (nodes != null) {
                for (int i = 0; i < nodes.getLength(); i++) {
                    element = (Element) nodes.item(i);
                    // A new bean per Message element, so with several messages only the last one
                    // survives the loop.
                    parsedNotification = new NotificationBean();
                    // Type, Project, Format and Data are required. If one is missing, item(0) is
                    // null, getTextContent throws, and the catch ends parsing.
                    parsedNotification.setNotificationType(getTextContent(((Element) element.getElementsByTagName("Type").item(0))));

                    // Project text must be an integer; anything else throws NumberFormatException,
                    // which is caught below.
                    parsedNotification.setNotificationId(Integer.parseInt(getTextContent(((Element) element.getElementsByTagName("Project").item(0)))));

                    parsedNotification.setNotificationSubject(getTextContent(((Element) element.getElementsByTagName("Format").item(0))));

                    parsedNotification.setNotificationDescription(getTextContent(((Element) element.getElementsByTagName("Data").item(0))));
                    parsedNotification.setNotificationDescription(getTextContent(((Element) element.getElementsByTagName("Data").item(0))));

                    // RoleID, OpenPageFormID and OpenPageMapping are optional and default to "", 0
                    // and "" when absent.
                    Element roleIdEle= (Element) element.getElementsByTagName("RoleID").item(0);
                    parsedNotification.setRoleId(roleIdEle==null ? "" : getTextContent(roleIdEle));
                    Element formIdEle= (Element) element.getElementsByTagName("OpenPageFormID").item(0);
                    parsedNotification.setOpenPageFormID(formIdEle==null ? 0 : Integer.parseInt(getTextContent(formIdEle)));
                    Element openMappingEle= (Element) element.getElementsByTagName("OpenPageMapping").item(0);
                    parsedNotification.setOpenPageMapping(openMappingEle==null ? "" : getTextContent(openMappingEle));

                }
            }
            // Also true for a bean left over from an earlier call when this payload had no Message
            // element, so that bean gets a fresh id and is inserted again.
            if (parsedNotification != null) {
                parsedNotification.setUniqueNotificationId(notificationId);
                notificationDb = new AppPreferenceStore(getBaseContext());
                notificationDb.getNotifications(Integer.toString(parsedNotification.getNotificationId())).add(0, parsedNotification);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return parsedNotification;
    }

    /**
     * Returns the data of the element's first child only when that child is text or CDATA. An
     * element with no children, or whose first child is an element, yields "". Text split into
     * several nodes returns only the first part. A null element throws, which is why the optional
     * tags are checked before the call.
     */
    public static String getTextContent(Element element) {
        Node child = element.getFirstChild();
        if (child instanceof CharacterData) {
            CharacterData cd = (CharacterData) child;
            return cd.getData();
        }
        return "";
    }

    /**
     * On success, records 37 as the stored app version, so UpdateCheckTask's comparison with the
     * stored version no longer calls the service.
     */
    public final void onVersionUpdateResult(boolean result, Throwable error) {
        progressDialog.dismiss();
        if (error == null && result) {
            db.saveAppVersion(37);

        }
    }

    /**
     * Acts only on notifications of type OPENPAGE. It looks up the project whose id equals the
     * notification id, marks it as current in db, and opens LoginActivity with the project details
     * and the bean. It expects db to hold a project for that id and a non-null type.
     */
    public final void openNotificationPage() {
        if (notification != null) {
            int liclId = notification.getNotificationId();
            String notificationType = notification.getNotificationType();

            if (notificationType.equalsIgnoreCase("OPENPAGE")) {
                Intent i = new Intent(FirstScreenActivity.this, LoginActivity.class);
                ProjectBean bean = db.getProject(liclId + "");

                db.saveCurrentProjectId("" + liclId);
                i.putExtra("projectid", "" + liclId);
                i.putExtra("appName", bean.getApplicationName());
                i.putExtra("projectType", bean.getProjectCategory());
                i.putExtra("NotificationBean", notification);
                i.putExtra("fromNotification", true);
                i.putExtra("curVersion", db.getProjectVersion(String.valueOf(liclId)));
                startActivity(i);
            }
        }
    }


    /**
     * Needs a network connection; without one it shows the network alert instead. It opens
     * LoginActivity for the fixed project id with fromSOS set, the same way openNotificationPage
     * does for notifications.
     */
    public final void openSosPage() {

        if (NetworkUtil.isNetworkAvailable(this)) {

            int liclId = 241; // SOS Licl id

            Intent i = new Intent(FirstScreenActivity.this, LoginActivity.class);
            ProjectBean bean = db.getProject(liclId+"");

            db.saveCurrentProjectId(liclId+"");
            i.putExtra("projectid", liclId+"");
            i.putExtra("appName", bean.getApplicationName());
            i.putExtra("projectType", bean.getProjectCategory());
            i.putExtra("fromSOS", true);
            i.putExtra("curVersion", db.getProjectVersion(String.valueOf(liclId)));
            startActivity(i);

        } else {
            NetworkUtil.showNetworkAlert(this, "SOS");
        }
    }

    /**
     * Queues a one-time UploadWorker that runs at least 20 seconds later once a network is
     * connected, with exponential backoff starting at 60 seconds. It uses a unique name with
     * APPEND, so a call while earlier work under that name is pending chains after it instead of
     * replacing it.
     */
    public void scheduleSync() {

        Constraints constraints = new Constraints.Builder()
                .setRequiredNetworkType(NetworkType.CONNECTED)
                .build();


        OneTimeWorkRequest syncWorkRequest =
                new OneTimeWorkRequest.Builder(UploadWorker.class)
                        .setInitialDelay(20, TimeUnit.SECONDS)
                        .setBackoffCriteria(BackoffPolicy.EXPONENTIAL, 60000, TimeUnit.MILLISECONDS)
                        .setConstraints(constraints)
                        .build();

        WorkManager instance = WorkManager.getInstance(getApplicationContext());

        instance
                .enqueueUniqueWork("SYNC_DATA_WORK_NAME", ExistingWorkPolicy.APPEND, syncWorkRequest);
    }


    /**
     * Dispatches by case-insensitive method name to the matching handler. Unknown names only
     * dismiss the progress dialog.
     */
    @Override
    public void onResponse(String method, String soapObject) {
        progressDialog.dismiss();
        ProjectXmlParser parser = new ProjectXmlParser();
        if (method.equalsIgnoreCase("CHANGEAPPSAVYLOGINA")) {
            try {
                ResponseMap<String, String> results =
                        parser.parseSimpleMap(soapObject);
                onAppSavyLoginChanged(results, null);
            } catch (Exception e) {
                onAppSavyLoginChanged(new ResponseMap<String, String>(), e);
            }
        } else if (method.equalsIgnoreCase("UPDATE_APP_VERSION")) {
            onVersionUpdateResult(true, null);
        }
        else if (method.equalsIgnoreCase("GetProjectsA")) {
            try {
                // The projects response is checked for text markers before parsing, so an
                // authentication or update message becomes an error rather than an attempt to
                // parse it as a project list.
                if(soapObject.contains("Error in authentication")){
                    onProjectsLoaded(null, new Exception("Authentication Error"));
                }else if(soapObject.contains("updation required")){
                    onProjectsLoaded(null, new Exception("updation required"));
                }else {
                    IUVProject iuvProject = parser.parseIuvProjects(soapObject, this);
                    onProjectsLoaded(iuvProject, null);
                }
            } catch (Exception e) {
                // The empty IUVProject is ignored, because onProjectsLoaded checks the error
                // first.
                onProjectsLoaded(new IUVProject(), e);
                e.printStackTrace();

            }
        } else if (method.equalsIgnoreCase("APPSAVY_LOGOUTA")) {
            try {
                // A parse failure for logout only dismisses the progress dialog; onLogoutResult is
                // not called.
                ResponseMap<String, String> results = parser.parseFlatMap(soapObject);
                onLogoutResult(results, null);
            } catch (Exception e) {
                progressDialog.dismiss();
                e.printStackTrace();
            }
        } else if (method.equalsIgnoreCase("DeviceUniqueIdRegistrationA")) {
            // The whole response string is used as the device token.
            String registrationMap = soapObject;
            onDeviceRegistered(true, registrationMap, null);
        }

        progressDialog.dismiss();
    }

    @Override
    public void onFormEvent(String method, String soapObject, String moreData) {

    }

    /**
     * Routes a failed call to the same handler onResponse would use, with a failure flag, an empty
     * map or a null map so that each handler takes its error branch.
     */
    @Override
    public void onError(String method, Throwable error) {
        progressDialog.dismiss();
         if(method.equalsIgnoreCase("CHANGEAPPSAVYLOGINA")){
            onAppSavyLoginChanged(new ResponseMap<String, String>(), error);
        }
        else if (method.equalsIgnoreCase("UPDATE_APP_VERSION")) {
            onVersionUpdateResult(false, error);
        }
        else if (method.equalsIgnoreCase("GetProjectsA")) {
            onProjectsLoaded(new IUVProject(), error);
        } else if (method.equalsIgnoreCase("APPSAVY_LOGOUTA")) {
            onLogoutResult(null, error);
        } else if (method.equalsIgnoreCase("DeviceUniqueIdRegistrationA")) {
            onDeviceRegistered(false, "", error);
        }
    }

    /**
     * Asks before closing. "No" only closes the dialog.
     */
    @Override
    public void onBackPressed() {
        new AlertDialog.Builder(this)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle("CLOSE APPLICATION")
                .setMessage("Do you want to close Application?")
                .setPositiveButton("Yes",
                        (dialog, id) -> onExitConfirmed(dialog, id))
                .setNegativeButton("No", null).show();
    }

    /**
     * Hides the action bar and sets the layout, then reads the extras. It sets up tabs, pager and
     * db, then picks exactly one destination from the registration status, the token and the
     * launch flags. finish() does not end this method, so the version check at the end starts even
     * when the activity is leaving.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestFeature has to be called before setContentView, or the platform throws.
        getWindow().requestFeature(Window.FEATURE_ACTION_BAR);

        // Kept hidden until onProjectsLoaded shows it.
        getSupportActionBar().hide();
        setContentView(R.layout.activity_page_view);

        eachTimeLogin = getIntent().getBooleanExtra("EachTimeLogin", false);
        fromMobilePage = getIntent().getBooleanExtra("fromMobilePage", false);
        FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(true);


        // A raw "message" payload takes priority over the boolean extras. In that case fromSos
        // stays false, and fromNotification is set only when parsing gives a bean.
        if (getIntent().getExtras() != null && getIntent().getExtras().getString("message") != null) {
            NotificationBean parsedNotification =
                    parseNotification(getIntent().getExtras().getString("message"));
            if (parsedNotification != null) {
                fromNotification = true;
                notification = parsedNotification;
            }
        } else {
            fromNotification = getIntent().getBooleanExtra("fromNotification", false);
            fromSos = getIntent().getBooleanExtra("fromSOS", false);
            if (fromNotification) {
                notification = (NotificationBean) getIntent().getSerializableExtra("NotificationBean");
            }
        }

        // ShortcutManager exists only on API 26 and above, so the call is guarded to match its
        // @RequiresApi.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createShortcuts();
        }
        // Uses its own store instance, because db is not assigned until later in this method.
        initCrashReporting(new AppPreferenceStore(getBaseContext()));
        scheduleSync();

        viewSwitcher = (ViewSwitcher) findViewById(R.id.profileSwitcher);
        ViewStyler.applyActionBarBackground(getApplicationContext(),
                null, getSupportActionBar());

        iProjects = new ArrayList<IUVBean>();
        uProjects = new ArrayList<IUVBean>();
        vProjects = new ArrayList<IUVBean>();

        // Installs a VmPolicy with no detections enabled, replacing any VM policy set earlier.
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());

        progressDialog = LoadingDialog.create(this);
        tabLayout = (TabLayout) findViewById(R.id.tab_layout);
        // The first tab starts with the white icon because it is selected first; the listener
        // below swaps white and red icons as the selection changes.
        tabLayout.addTab(tabLayout.newTab().setIcon(R.drawable.home_icon_white));
        tabLayout.addTab(tabLayout.newTab().setIcon(R.drawable.folder_icon_red));
        tabLayout.addTab(tabLayout.newTab().setIcon(R.drawable.notification_icon_red));
        tabLayout.addTab(tabLayout.newTab().setIcon(R.drawable.task_icon_red));
        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);

        // Built now but attached to the pager only in onProjectsLoaded.
        adapter = new TabPagerAdapter(getSupportFragmentManager(), tabLayout.getTabCount());

        viewPager = (ViewPager) findViewById(R.id.viewpager);
        // Keeps the tab strip in step with swipes. The tab listener below does the reverse, moving
        // the pager when a tab is tapped.
        viewPager
                .addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(
                        tabLayout));

        tabLayout.addOnTabSelectedListener(
                new TabLayout.OnTabSelectedListener() {

                    @Override
                    public void onTabSelected(TabLayout.Tab tab) {
                        // Every selection also runs showUnauthorizedMessage, so an empty project
                        // list is reported on any tab.
                        viewPager.setCurrentItem(tab.getPosition());
                        currentTab = tab.getPosition();
                        switch (tab.getPosition()) {
                            case 0:
                                tab.setIcon(R.drawable.home_icon_white);
                                showUnauthorizedMessage();
                                break;
                            case 1:
                                tab.setIcon(R.drawable.folder_icon_white);
                                showUnauthorizedMessage();
                                break;
                            case 2:
                                tab.setIcon(R.drawable.notification_icon_white);
                                showUnauthorizedMessage();
                                break;
                            case 3:
                                tab.setIcon(R.drawable.task_icon_white);
                                showUnauthorizedMessage();
                                break;
                        }
                    }

                    @Override
                    public void onTabUnselected(TabLayout.Tab tab) {
                        switch (tab.getPosition()) {
                            case 0:
                                tab.setIcon(R.drawable.home_icon_red);
                                break;
                            case 1:
                                tab.setIcon(R.drawable.folder_icon_red);
                                break;
                            case 2:
                                tab.setIcon(R.drawable.notification_icon_red);
                                break;
                            case 3:
                                tab.setIcon(R.drawable.task_icon_red);
                                break;
                        }
                    }

                    @Override
                    public void onTabReselected(TabLayout.Tab tab) {

                    }
                });

        // Must come before the UpdateCheckTask constructor at the end of this method, which reads
        // db.
        db = new AppPreferenceStore(getBaseContext());
        String userRegistration =
                db.getRegistrationStatus();
        String token = db.getRegToken();
        isVerified = true;

        // The branches are tested in order and only the first match runs. For example, a
        // "Verified" status with an empty token goes to MobileValidateActivity even when launched
        // from SOS.
        if (!userRegistration.equalsIgnoreCase("Verified")) {
            startActivity(new Intent(this, MobileValidateActivity.class));
            finish();
        } else if (isVerified && userRegistration.equalsIgnoreCase("Verified") && db.getRegToken().equalsIgnoreCase("")){
            startActivity(new Intent(this, MobileValidateActivity.class));
            finish();
        } else if (!isVerified
                && userRegistration.equalsIgnoreCase("NR")) {
            startActivity(new Intent(this, RegisterActivity.class));
            finish();
        } else if (!isVerified && userRegistration.equalsIgnoreCase("RNV")) {
            startActivity(new Intent(this, ValidateOTP.class));
            finish();
        } else if (fromSos) {

            openSosPage();
            if (NetworkUtil.isNetworkAvailable(FirstScreenActivity.this)) {
                finish();
            }

        } else if (fromNotification) {
            openNotificationPage();
            finish();
        }
        else
        {
            // Default path with no special launch flags.
            startActivity(new Intent(this, LoginActivity.class));
            finish();
        }


        // The service is called only if the stored version is below 37; see UpdateCheckTask.
        new UpdateCheckTask(ServerConfig.getServiceUrl(), "UPDATE_APP_VERSION").execute();

    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.firstmenuscreen, menu);
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * A flag is overwritten only when its extra is present, so a flag set by an earlier intent
     * still applies. With fromNotification already true, the bean is read from this intent even if
     * it lacks one.
     */
    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent.hasExtra("fromNotification")) {
            fromNotification =
                    intent.getBooleanExtra("fromNotification", false);
        }
        if (fromNotification) {
            notification =
                    (NotificationBean) intent
                            .getSerializableExtra("NotificationBean");
            openNotificationPage();
        }
        if (intent.hasExtra("fromSOS")) {
            fromSos =
                    intent.getBooleanExtra("fromSOS", false);
        }
        if (fromSos) {

            openSosPage();
        }
    }

    /**
     * Handles logout and profile, then still returns the superclass result.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            case R.id.logout:
                showLogoutDialog();
                break;
            case R.id.profile:
                startActivity(new Intent(getApplicationContext(), AppSavyProfileActivity.class));
                break;
            default:
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Visibility depends only on isVerified. Both items must exist in the inflated menu, because
     * findItem results are used without null checks.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {

        MenuItem profile = menu.findItem(R.id.profile);

        MenuItem logout = menu.findItem(R.id.logout);


        if (isVerified) {
            profile.setVisible(true);
            logout.setVisible(true);


        } else {
            profile.setVisible(false);
            logout.setVisible(false);

        }


        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStop() {
        super.onStop();

    }

    /**
     * Any failure while setting the user id is swallowed, so crash-reporting setup never stops
     * startup.
     */
    public final void initCrashReporting(AppPreferenceStore db) {
        try {
            FirebaseCrashlytics.getInstance().setUserId(db.getServerUserId());
        } catch (Exception e) {
        }
    }

    /**
     * Sets a single dynamic shortcut with id "id1", replacing the app's whole dynamic list. It
     * relaunches this activity with fromSOS true, which onCreate and onNewIntent route to
     * openSosPage.
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    public final void createShortcuts() {
        // Get the ShortcutManager object.
        ShortcutManager shortcutManager = getSystemService(ShortcutManager.class);

        ShortcutInfo shortcut = new ShortcutInfo.Builder(this, "id1")
                //the shortcut's short label.
                .setShortLabel("O & M")
                //the shortcut's longer label.
                .setLongLabel("O & M")
                .setIcon(Icon.createWithResource(this, R.drawable.attendance_long_press))
                // Open this screen in SOS mode.
                .setIntent(new Intent(Intent.ACTION_VIEW).setClass(this, FirstScreenActivity.class).putExtra("fromSOS", true))
                // Create the ShortcutInfo instance by calling build().
                .build();

        // Assign all the shortcuts to the dynamic shortcuts list.
        shortcutManager.setDynamicShortcuts(Arrays.asList(shortcut));

    }

    /**
     * "updation required" shows a dialog that cannot be cancelled and only finishes the activity.
     * Any other error shows the multi-device message and, on OK, clears the stored token and moves
     * to MobileValidateActivity.
     */
    public final void showErrorDialog(String error) {

        if(error.equalsIgnoreCase("updation required")){
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("Alert");
            builder.setMessage("New version of the app is available, please update app to proceed further");
            builder.setPositiveButton("ok", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    finish();
                }

            });

            builder.setCancelable(false);
            builder.show();
        }else {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("Alert");
            builder.setMessage(getResources().getString(R.string.multi_device_login_error_message));
            builder.setPositiveButton("ok", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    db.saveRegToken("");
                    Intent i = new Intent(FirstScreenActivity.this, MobileValidateActivity.class);
                    startActivity(i);
                    finish();
                }

            });

            builder.setCancelable(false);
            // Any exception thrown while showing the dialog is ignored.
            try {
                builder.show();
            } catch (Exception e) {

            }
        }
    }


    /**
     * Warns only after projects have loaded (list not null) and only when the loaded list is
     * empty.
     */
    public final void showUnauthorizedMessage() {
        if (allProjects != null) {
            if (allProjects.size() == 0) {
                new ErrorNotifier().show(
                        tabLayout, "Your are not authorized to access project(s)", "OK");
            }
        }
    }

    /**
     * Builds a MainListFragment for each of the four tabs, telling it the list type and the launch
     * flags. Only the first tab also gets the notification bean. The flag values are copied into
     * the arguments when the fragment is created.
     */
    public class TabPagerAdapter extends FragmentPagerAdapter {
        public final int tabCount;

        public TabPagerAdapter(FragmentManager supportFragmentManager, int numOfTabs) {
            super(supportFragmentManager);
            this.tabCount = numOfTabs;
        }

        @Override
        public Fragment getItem(int position) {
            MainListFragment tab;
            Bundle args = new Bundle();
            switch (position) {

                case 0:
                    args.putString("ProjectType", "Apps");
                    tab = new MainListFragment();
                    args.putBoolean("fromNm", fromNotification);
                    args.putBoolean("fromSOS", fromSos);
                    args.putSerializable("NotificationBean", notification);
                    tab.setArguments(args);
                    return tab;
                case 1:
                    args.putString("ProjectType", "Files");
                    tab = new MainListFragment();
                    args.putBoolean("fromNm", fromNotification);
                    args.putBoolean("fromSOS", fromSos);
                    tab.setArguments(args);
                    return tab;
                case 2:
                    args.putString("ProjectType", "Notifications");
                    tab = new MainListFragment();
                    args.putBoolean("fromNm", fromNotification);
                    args.putBoolean("fromSOS", fromSos);
                    tab.setArguments(args);
                    return tab;
                case 3:
                    args.putString("ProjectType", "Task");
                    tab = new MainListFragment();
                    args.putBoolean("fromNm", fromNotification);
                    args.putBoolean("fromSOS", fromSos);
                    tab.setArguments(args);
                    return tab;
                default:
                    return null;
            }
        }

        @Override
        public int getCount() {
            return 4;
        }

    }

    /**
     * The view's tag picks the project type, and a null view means "U". "C" only shows a toast.
     * Any other value reloads the three lists from db, moves the pager to the first page and
     * builds name and icon lists from all entries. Exceptions are logged and their message is
     * shown in a toast.
     */
    public final void loadProjectsForTab(View view) {
        String projectType = view == null ? "U" : view.getTag()
                .toString();
        ArrayList<IUVBean> loadApplications = new ArrayList<IUVBean>();

        if (projectType.equalsIgnoreCase("C")) {
            Toast.makeText(getBaseContext(), "Comming Soon",
                    Toast.LENGTH_SHORT).show();
        } else {
            try {
                iProjects = db.getIUVProjects();
                uProjects = db.getUProjects();
                vProjects = db.getVProjects();
                viewPager.setCurrentItem(0);

                // Entries are combined in the order i, u, v, the same order used in
                // onProjectsLoaded.
                loadApplications.addAll(iProjects);
                loadApplications.addAll(uProjects);
                loadApplications.addAll(vProjects);

                Iterator<IUVBean> loadApplicationsIterator = loadApplications
                        .iterator();
                IUVBean application;
                ArrayList<String> appList = new ArrayList<String>();
                ArrayList<Object> iconList = new ArrayList<Object>();
                while (loadApplicationsIterator.hasNext()) {
                    application = loadApplicationsIterator.next();
                    appList.add(application.getApplicationName());
                    iconList.add(ImageLoader.loadIcon(
                            application.getIcon(), db));
                }
            } catch (Exception e) {
                ErrorLogger.log(e);
                Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Asks for confirmation. "Yes" dismisses the prompt, shows the progress dialog and starts
     * logout on a new AppSavyRepository bound to this activity. "No" only closes the prompt.
     */
    public final void showLogoutDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Logout");
        builder.setMessage("Do you want to logout?");
        builder.setPositiveButton("Yes",
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        progressDialog.show("", FirstScreenActivity.this);
                        AppSavyRepository repository = new AppSavyRepository(FirstScreenActivity.this);
                        repository.logout();
                    }

                });

        builder.setNegativeButton("No",
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();

                    }

                });

        builder.show();
    }


    /**
     * Background version check built from onCreate. The constructor copies the stored version into
     * the request as PREVIOUS_VERSION, so db must already be set. It reports true only when the
     * service was called without an exception.
     */
    public class UpdateCheckTask extends AsyncTask<Void, Void, Boolean> {

        public Exception error;
        public SoapObject soapResponse;
        public final String serviceUrl;
        public final Map<String, Object> params = new HashMap<String, Object>();
        public final String methodName;

        public UpdateCheckTask(String serviceUrl, String methodName) {
            this.params.put("CURRENT_VERSION", 37);
            // Read once here, and read again in doInBackground for the comparison.
            this.params.put("PREVIOUS_VERSION", db.getAppVersion());
            this.serviceUrl = serviceUrl;
            this.methodName = methodName;
        }

        /**
         * Calls the service only when 37 is greater than the stored version. With 35 stored, the
         * call is made and true is returned; with 37 stored, false is returned and nothing is
         * sent. An exception is kept in error and gives false.
         */
        @Override
        public Boolean doInBackground(Void... voids) {
            try {
                if (37 > db.getAppVersion()) {
                    soapResponse = LoginApi.callService(params, serviceUrl, methodName);
                    return true;
                }
                return false;
            } catch (Exception e) {
                this.error = e;
            }
            return false;
        }

        /**
         * Runs on the main thread. The stored version becomes 37 only when the call succeeded and
         * returned a non-null response, so a failed check is tried again on the next launch.
         */
        @Override
        public void onPostExecute(Boolean aBoolean) {
            if (aBoolean) {
                if (soapResponse != null) {
                    db.saveAppVersion(37);
                }
            }
        }
    }

}
