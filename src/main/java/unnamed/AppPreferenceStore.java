/*
 * Stores and retrieves the app's persistent state (registration details, per-user credentials,
 * projects, form and control definitions, formulas, notifications, offline flags, a URL cache and
 * location-sharing settings) in a set of Android SharedPreferences files. The constructor opens
 * each file once and keeps its handle in a final field, reloads the static URL cache from
 * imagePrefs, and removes any queued offline upload. Most writers serialize with Gson, pass the
 * text through encrypt and store it; the matching readers fetch the key, call decrypt and
 * deserialize. Because decrypt hands back its input when Crypto.decrypt throws, plain defaults
 * such as "NA" or "[]" come through reads unchanged. Several getters substitute an empty
 * collection when nothing is stored, so callers can iterate without null checks.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.SparseArray;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.fentalix.java_beans.ControlBean;
import com.fentalix.java_beans.ControlBeanEvent;
import com.fentalix.java_beans.FormBean;
import com.fentalix.java_beans.FormulaBean;
import com.fentalix.java_beans.IUVBean;
import com.fentalix.java_beans.LocationSharing;
import com.fentalix.java_beans.NotificationBean;
import com.fentalix.java_beans.Offline;
import com.fentalix.java_beans.ProjectBean;
import com.fentalix.java_beans.ProjectLanguages;

import java.lang.reflect.Type;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

public class AppPreferenceStore {

    /**
     * Backs the "DynamicAppUIDPWD" file, which holds the registration fields, per-user
     * USERID_/PASSWORD_ pairs, the device unique id, the registration token, KYC form names and
     * the "#"-separated last-access record.
     */
    public final SharedPreferences registrationPrefs;
    public Context context;
    /**
     * Opened with MODE_MULTI_PROCESS, unlike the other files. It holds the per-form offline flags,
     * the creation flag, the last sync date, scheduled file names, the alter-post counter and the
     * plain JSON under "CreateDB".
     */
    public final SharedPreferences offlinePrefs;
    public final SharedPreferences gridValuePrefs;
    /**
     * Holds values keyed per project or for the current selection: the current project id, the
     * selected project name and category, company ids, and project versions.
     */
    public final SharedPreferences validityPrefs;
    public final SharedPreferences userDivisionPrefs;
    /**
     * The busiest file. It holds control beans, control events, form and formula lists,
     * notifications, menu layout strings, roles, PINs, online modes, document tags and the total
     * and online counters.
     */
    public final SharedPreferences formPrefs;
    public final SharedPreferences hdropdownPrefs;
    public final SharedPreferences surveyPrefs;
    public final SharedPreferences projectPrefs;
    /**
     * Only the "map" key is written here. It holds the Gson JSON of cacheMap, whose values are
     * individually encrypted but whose JSON wrapper is not.
     */
    public final SharedPreferences imagePrefs;
    public final SharedPreferences formCreationPrefs;
    public final SharedPreferences projectImagePrefs;
    public final SharedPreferences smsPrefs;
    public final SharedPreferences attemptPrefs;
    public final SharedPreferences blockTimePrefs;
    public final SharedPreferences nuxeoPrefs;
    public final SharedPreferences parentMenuPrefs;
    /**
     * Holds one PROJECT_CONFIGURED_<projectId> boolean per project. setProjectConfigured writes it
     * and isProjectConfigured reads it.
     */
    public final SharedPreferences configuredPrefs;
    /**
     * Maps a URL to encrypted cached data. It is static, so every instance shares it, and each
     * constructor call replaces it with the copy read from disk. Entries put in memory but not yet
     * persisted would be lost by that reload.
     */
    public static HashMap<String, String> cacheMap;

    public AppPreferenceStore(
            Context context
    ) {
        this.context = context;
        registrationPrefs = this.context.getSharedPreferences("DynamicAppUIDPWD", Context.MODE_PRIVATE);
        offlinePrefs = this.context.getSharedPreferences("OfflineData", Context.MODE_MULTI_PROCESS);
        gridValuePrefs = this.context.getSharedPreferences("GridValueType", Context.MODE_PRIVATE);
        validityPrefs = this.context.getSharedPreferences("DynamicAppValidity", Context.MODE_PRIVATE);
        userDivisionPrefs = this.context.getSharedPreferences("SaveUserAndDivisignCode", Context.MODE_PRIVATE);
        formPrefs = this.context.getSharedPreferences("DynamicAppSaveForm_and_Control", Context.MODE_PRIVATE);
        hdropdownPrefs = this.context.getSharedPreferences("DynamicAppHdropdown", Context.MODE_PRIVATE);
        surveyPrefs = this.context.getSharedPreferences("SurveyInitiateID", Context.MODE_PRIVATE);
        projectPrefs = this.context.getSharedPreferences("GetProjects", Context.MODE_PRIVATE);
        imagePrefs = this.context.getSharedPreferences("GetIUVImage", Context.MODE_PRIVATE);
        formCreationPrefs = this.context.getSharedPreferences("FormCreation", Context.MODE_PRIVATE);
        projectImagePrefs = this.context.getSharedPreferences("GetProjectImage", Context.MODE_PRIVATE);
        smsPrefs = this.context.getSharedPreferences("smsHashkey", Context.MODE_PRIVATE);
        attemptPrefs = this.context.getSharedPreferences("attemptCount", Context.MODE_PRIVATE);
        blockTimePrefs = this.context.getSharedPreferences("UserBlockTime", Context.MODE_PRIVATE);
        nuxeoPrefs = this.context.getSharedPreferences("NuxeoRelatedData", Context.MODE_PRIVATE);
        parentMenuPrefs = this.context.getSharedPreferences("ParentMenuNames", Context.MODE_PRIVATE);
        configuredPrefs = this.context.getSharedPreferences("ProjectConfigured", Context.MODE_PRIVATE);
        // The cache must be loaded before any getCachedValue, saveCacheEntry or containsCacheKey
        // call. Those methods dereference cacheMap directly.
        cacheMap = loadCacheMap();
        // Clears any previously queued offline upload.
        this.clearOfflineUpload();
    }

    /**
     * Reads the list under "iProjects" written by saveIUVProjects. When the key is missing, Gson
     * yields null and an empty list is returned instead, so callers never receive null.
     */
    public ArrayList<IUVBean> getIUVProjects() {
        String iProjects = projectPrefs.getString("iProjects", null);
        iProjects = decrypt(iProjects);
        ArrayList<IUVBean> projects = new Gson().fromJson(iProjects, new TypeToken<ArrayList<IUVBean>>() {
        }.getType());
        return projects == null ? new ArrayList<IUVBean>() : projects;
    }

    /**
     * Both apply and commit run on the same editor. The returned value is commit's success flag.
     * getAppVersion reads the stored value back and defaults to 0.
     */
    public boolean saveAppVersion(int version) {

        SharedPreferences.Editor editor = projectPrefs.edit();

        editor.putInt("App_version", version);

        editor.apply();
        return editor.commit();
    }



    /**
     * The cached value is stored encrypted, so it is decrypted on the way out. An empty result is
     * reported as null, so callers test only for null to detect a cache miss.
     */
    public String getCachedValue(String url) {

        String string = decrypt(cacheMap.get(url));
        return string == null || string.isEmpty() ? null : string;
    }

    /**
     * The stored count is read back by getAttemptCount, which defaults to 0. Callers pass the full
     * new count; nothing here increments it.
     */
    public boolean saveAttemptCount(int count) {

        SharedPreferences.Editor editor = attemptPrefs.edit();
        editor.putInt("count", count);
        return editor.commit();
    }

    /**
     * Each form has its own flag, keyed "IsOffline" plus the form id, as written by
     * setOfflineFlag. A form that was never flagged reads as false.
     */
    public boolean isOfflineFor(int formId) {

        return offlinePrefs.getBoolean("IsOffline" + formId, false);
    }

    /**
     * Stored as a raw long in its own file, without encryption. This file has no reader method.
     */
    public boolean saveBlockTime(long myAvailableTime) {

        SharedPreferences.Editor editor = blockTimePrefs.edit();
        editor.putLong("blockTime", myAvailableTime);
        return editor.commit();
    }

    /**
     * Defaults to true when setSmsHashKey has never run. A fresh install therefore reports the
     * hash key as present.
     */
    public boolean isSmsHashKeyPresent() {

        return smsPrefs.getBoolean("isHasString", true);
    }

    /**
     * Writes the order id and the amount under two keys that share the same suffix.
     * getOrderDetails reads both back as a pair under that key. The commit result is discarded.
     */
    public void saveOrderAmount(String key, String orderId, String amount) {

        String encryptedOrderId = encrypt(orderId), encryptedAmount = encrypt(amount);
        SharedPreferences.Editor editor = projectPrefs.edit();
        editor.putString("orderid" + key, encryptedOrderId);
        editor.putString("amount" + key, encryptedAmount);
        editor.commit();
    }

    /**
     * Returns the token stored by saveJwtToken, decrypted. If nothing was stored, the empty-string
     * default goes through decrypt.
     */
    public String getJwtToken() {

        String token = nuxeoPrefs.getString("jwtToken", "");
        String decToken;
        decToken = decrypt(token);
        return decToken;
    }

    /**
     * The key carries the project id, so each project keeps its own company id. getCompanyId reads
     * it and falls back to "NA".
     */
    public boolean saveCompanyId(String projectId, String companyId) {

        String encryptedCompanyId = encrypt(companyId);
        SharedPreferences.Editor edit = validityPrefs.edit();
        edit.putString("COMPANYID_" + projectId, encryptedCompanyId);
        return edit.commit();
    }

    /**
     * Read-only counter with a default of 0. No writer for this key is shown here.
     */
    public int getLastSurveyCounter() {

        return userDivisionPrefs.getInt("SAVE_LAST_COUNTER_FOR_LT_LINE_SURVEY", 0);
    }

    /**
     * Groups the beans by form id first, then encrypts each group's JSON list and stores it under
     * "CONTROL_BEAN_ARRAY_LIST" plus the form id, with no separator. getControlBeans reads that
     * exact key. All groups go through one editor, so they are committed together by a single
     * commit.
     */
    public boolean saveControlBeans(ArrayList<ControlBean> controlBeans) {
        final String secretKey = "<ENCRYPTION_KEY>";
        SparseArray<ArrayList<ControlBean>> controlBeanHash = groupControlBeansByForm(controlBeans);
        SharedPreferences.Editor editor = formPrefs.edit();
        String jsonString = null;
        for (int i = 0; i < controlBeanHash.size(); i++) {
            ArrayList<ControlBean> controlBeansList = controlBeanHash.valueAt(i);
            final int formId = controlBeanHash.keyAt(i);
            String plainJson = new Gson().toJson(controlBeansList);
            try {
                jsonString = Crypto.encrypt(secretKey, plainJson);
            } catch (Exception e) {
            }
            editor.putString("CONTROL_BEAN_ARRAY_LIST" + formId, jsonString);
        }
        return editor.commit();
    }

    /**
     * This method will provide you with  the last sync date for previous offline activities.
     *
     * @return default to last 7 days.
     */
    public String getLastSyncDate() {
        // The default is computed on each call as the current time minus seven days, formatted
        // "yyyy-MM-dd HH:mm:ss" with Locale.US so the digits do not depend on the device locale.
        DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.DAY_OF_YEAR, -7);
        String lastSyncDate = offlinePrefs.getString("LAST_SYNC_DATE", dateFormat.format(cal.getTime()));
        // A stored value was encrypted by saveLastSyncDate. The computed default is plain text and
        // reaches the caller through decrypt's pass-through fallback.
        lastSyncDate = decrypt(lastSyncDate);
        return lastSyncDate;
    }

    /**
     * Stores the events for a whole project under one key. getControlBeanEvents later filters them
     * by form id.
     */
    public boolean saveControlBeanEvents(String projectId, ArrayList<ControlBeanEvent> controlBeanEvent) {

        String jsonString = new Gson().toJson(controlBeanEvent);

        jsonString = encrypt(jsonString);
        SharedPreferences.Editor editor = formPrefs.edit();
        editor.putString("CONTROL_BEAN_EVENT_ARRAY_LIST_" + projectId, jsonString);
        // The commit outcome is mirrored into the project's configured flag. A successful save
        // marks the project as configured for isProjectConfigured, and a failed one clears the
        // flag.
        if (editor.commit()) {
            this.setProjectConfigured(projectId, true);
            return true;
        } else {
            this.setProjectConfigured(projectId, false);
            return false;
        }
    }

    /**
     * Uses a separate preferences file named after the application package plus "LocationSharing".
     * saveLocationSharing and getLocationProjectId use the same name, and none of the fields is
     * encrypted.
     */
    public LocationSharing getLocationSharing() {

        LocationSharing locationSharing = new LocationSharing();

        SharedPreferences pref = context.getSharedPreferences(context.getApplicationContext().getPackageName() + "LocationSharing", Context.MODE_PRIVATE);
        locationSharing.setEvent(pref.getInt("Event", 0));
        locationSharing.setDuration(pref.getInt("Duration", 0));
        locationSharing.setStartTime(pref.getString("StartTime",""));
        locationSharing.setStopTime(pref.getString("StopTime",""));
        locationSharing.setFrequency(pref.getInt("Frequency", 0));
        locationSharing.setAccuracyMode(pref.getInt("AccuracyMode", 0));
        locationSharing.setMinAccuracy(pref.getInt("MinAccuracy", 0));
        locationSharing.setMode(pref.getInt("Mode", 0));
        locationSharing.setMinDisplacement(pref.getInt("MinDisp", 0));

        // Skip days are stored as "$"-joined integers.
        String dateDay = pref.getString("SkipDays", "");

        if (dateDay != null && dateDay.trim().length() > 0) {
            // StringTokenizer drops empty tokens, so a leading "$" does not matter. For example,
            // "$1$3" yields the two tokens "1" and "3", and the array [1, 3].
            StringTokenizer skipDayTokens = new StringTokenizer(dateDay, "$");

            try {
                int[] skipDays = new int[skipDayTokens.countTokens()];

                // One non-numeric token throws, and the catch leaves skip days unset on the bean.
                // The other fields read above are still returned.
                for (int j = 0; skipDayTokens.hasMoreTokens(); j++)
                    skipDays[j] = Integer.parseInt(skipDayTokens.nextToken());

                locationSharing.setSkipDays(skipDays);
            } catch (Exception ignored) {
            }
        }
        return locationSharing;
    }

    /**
     * Each record has its own key built from the customer id and the counter. Saving with a new
     * counter keeps earlier records for the same customer.
     */
    public void saveCustomerData(LinkedHashMap<String, String> getAddRecord, String CustomerId, String counter) {
        SharedPreferences.Editor editor = projectPrefs.edit();
        Gson gson = new Gson();
        String json = gson.toJson(getAddRecord);
        json = encrypt(json);
        editor.putString("CUSTOMERDATA_" + CustomerId + "_" + counter, json);
        editor.commit();
    }

    /**
     * Always returns a three-element list in a fixed order: the menu-page image setting, the menu
     * column setting and the sub-menu style. Missing values appear as null entries, so callers
     * index positions 0 to 2 directly.
     */
    public ArrayList<String> getMenuLayout() {

        ArrayList<String> menuData = new ArrayList<>();

        String mImageData = formPrefs.getString("IMAGE_ON_MENU_PAGE", null);
        mImageData = decrypt(mImageData);
        String mMeniIconData = formPrefs.getString("MenuColumn", null);
        mMeniIconData = decrypt(mMeniIconData);
        String mSUBMenuIconStyle = formPrefs.getString("SUBMENU", null);
        mSUBMenuIconStyle = decrypt(mSUBMenuIconStyle);

        menuData.add(mImageData);
        menuData.add(mMeniIconData);
        menuData.add(mSUBMenuIconStyle);

        return menuData;
    }

    /**
     * The flag is read back by isOfflineCreated, which defaults to false.
     */
    public boolean setOfflineCreated(boolean isOfflineCreated) {

        SharedPreferences.Editor editor = offlinePrefs.edit();
        editor.putBoolean("IsCreated", isOfflineCreated);
        return editor.commit();
    }

    /**
     * Reads the list written by saveNotifications for this project.
     */
    public ArrayList<NotificationBean> getNotifications(String projectId) {

        String jsonString = formPrefs.getString("NOTIFICATION_" + projectId, null);

        jsonString = decrypt(jsonString);

        ArrayList<NotificationBean> notificationBeans;
        notificationBeans = new Gson().fromJson(jsonString, new TypeToken<ArrayList<NotificationBean>>() {
        }.getType());

        if (notificationBeans == null)
            notificationBeans = new ArrayList<NotificationBean>();

        // At most the first ten notifications are returned. For example, 14 stored entries yield
        // entries 0 to 9. The sub-list is copied into a new ArrayList so the result does not
        // depend on the parsed list.
        if (notificationBeans.size() > 10)
            notificationBeans = new ArrayList<NotificationBean>(notificationBeans.subList(0, 10));

        return notificationBeans;
    }

    /**
     * The boolean is stored as UNIQUE_ID_REGISTRATION_STATUS, which isUniqueIdRegistered reads
     * back. The id itself is encrypted and read by getDeviceUniqueId.
     */
    public void saveDeviceUniqueId(String deviceUniqueId, boolean isNuxeo) {

        String encrptedDeviceUniqueId = encrypt(deviceUniqueId);
        SharedPreferences.Editor editor = registrationPrefs.edit();
        editor.putString("DEVICE_UNIQUE_ID", encrptedDeviceUniqueId);
        editor.putBoolean("UNIQUE_ID_REGISTRATION_STATUS", isNuxeo);
        editor.commit();
    }

    /**
     * Returns the batch id stored by saveNuxeoBatchId. If none was stored, the empty default goes
     * through decrypt.
     */
    public String getNuxeoBatchId() {
        String nuxeoUID = "";
        nuxeoUID = nuxeoPrefs.getString("NuxeoBatchId", "");
        nuxeoUID = decrypt(nuxeoUID);
        return nuxeoUID;
    }

    /**
     * The key is written only if encryption succeeds. commit runs either way, so a true result
     * does not prove the list was stored. getFormBeans reads this key with the same name suffix.
     */
    public boolean saveFormBeans(String mformname, ArrayList<FormBean> formBeans) {

        String jsonString = new Gson().toJson(formBeans);
        SharedPreferences.Editor editor = formPrefs.edit();
        final String secretKey = "<ENCRYPTION_KEY>";
        try {
            jsonString = Crypto.encrypt(secretKey, jsonString);
            editor.putString("FORM_BEAN_ARRAY_LIST_" + mformname, jsonString);
        } catch (Exception ex) {

        }

        return editor.commit();
    }

    public String getRegisteredCountry() {

        return decrypt(registrationPrefs.getString("Registered_COUNTRY", ""));
    }

    /**
     * Stores each form bean under its own key "FORM_BEAN_ARRAY_LIST_<project>_<formId>", which
     * getFormBean reads by project and form. Each bean uses its own editor and an asynchronous
     * apply, and the method returns true whatever happens to the writes.
     */
    public boolean saveFormBeanEach(String project_id, ArrayList<FormBean> formBeans) {

        Gson gson = new Gson();
        for (int i = 0; i < formBeans.size(); i++) {
            FormBean fb = formBeans.get(i);
            String jsonString = gson.toJson(fb);
            SharedPreferences.Editor editor = formPrefs.edit();
            final String secretKey = "<ENCRYPTION_KEY>";
            try {
                jsonString = Crypto.encrypt(secretKey, jsonString);
                editor.putString("FORM_BEAN_ARRAY_LIST_" + project_id+"_"+fb.getFormId(), jsonString);
                editor.apply();
            } catch (Exception ex) {
            }
        }
        return true;
    }

    public String getRegisteredEmail() {

        return decrypt(registrationPrefs.getString("Registered_EMAIL", ""));
    }

    /**
     * The form name is stored under a key built from the id. getFormKyc reads it back with that
     * same id.
     */
    public void saveFormKyc(String mformname, String formId) {

        String encryptedFormName = encrypt(mformname);
        SharedPreferences.Editor editor = registrationPrefs.edit();
        editor.putString("FORM_KYC" + formId, encryptedFormName);
        editor.apply();
    }

    /**
     * Reads the value stored under "Registered_Mobile" by saveRegistration.
     */
    public String getPlantNo() {
        return decrypt(registrationPrefs.getString("Registered_Mobile", ""));
    }

    /**
     * saveRegistration stores the IMEI without encrypting it. This read relies on decrypt's
     * fallback to return the raw stored text.
     */
    public String getRegisteredImei() {

        return decrypt(registrationPrefs.getString("Registered_IMEI", ""));
    }

    /**
     * Stored under the name passed in. getFormulas and getFormulasForForm read the same prefix
     * with a project id, so the callers must pass matching identifiers.
     */
    public boolean saveFormulas(String mformName, ArrayList<FormulaBean> formulaBeans) {
        String jsonString = new Gson().toJson(formulaBeans);
        jsonString = encrypt(jsonString);
        SharedPreferences.Editor editor = formPrefs.edit();
        editor.putString("FORMULA_BEAN_ARRAY_LIST_" + mformName, jsonString);
        return editor.commit();
    }

    public String getServerUserId() {

        return decrypt(registrationPrefs.getString("SERVER_GENERATED_USER_ID", ""));
    }

    /**
     * There is a single "GridValue" key, so each save replaces the previous grid rows entirely.
     * getGridValues reads them back.
     */
    public boolean saveGridValues(ArrayList<LinkedHashMap<String, String>> getAddRecord) {
        SharedPreferences.Editor editor = gridValuePrefs.edit();
        Gson gson = new Gson();
        String json = gson.toJson(getAddRecord);
        json = encrypt(json);
        editor.putString("GridValue", json);
        return editor.commit();
    }

    public String getRegisteredName() {

        return decrypt(registrationPrefs.getString("Registered_Name", ""));
    }

    /**
     * Overwrites the whole "iProjects" list that getIUVProjects reads.
     */
    public void saveIUVProjects(ArrayList<IUVBean> icarItems) {
        SharedPreferences.Editor editor = projectPrefs.edit();
        Gson gson = new Gson();
        String json = gson.toJson(icarItems);
        json = encrypt(json);
        editor.putString("iProjects", json);
        editor.commit();
    }

    public String getRegisteredPassword() {

        return decrypt(registrationPrefs.getString("Registered_PASSWORD", ""));
    }

    /**
     * Sets the per-form flag that isOfflineFor reads, keyed "IsOffline" plus the form id.
     */
    public boolean setOfflineFlag(boolean isOfflineFinalUser, int formID) {

        SharedPreferences.Editor editor = offlinePrefs.edit();
        editor.putBoolean("IsOffline" + formID, isOfflineFinalUser);
        return editor.commit();
    }

    public String getRegisteredState() {

        return decrypt(registrationPrefs.getString("Registered_STATE", ""));
    }

    /**
     * The data is encrypted before it goes into the shared static map. The entire map is then
     * re-serialized and written asynchronously by saveCacheMap, so the cost of each call grows
     * with the cache size.
     */
    public void saveCacheEntry(String Url, String data) {
        data = encrypt(data);
        cacheMap.put(Url, data);
        saveCacheMap(cacheMap);
    }

    /**
     * Reverses the Set.toString() format written by saveScheduledFileNames.
     */
    public Set<String> getScheduledFileNames() {
        String encrypted = "[]";
        try {
            encrypted = offlinePrefs.getString("SHEDULED_FILE_NAMES", "[]");
            encrypted = decrypt(encrypted);
        } catch (Exception ex) {
            SharedPreferences.Editor editor = offlinePrefs.edit();
            editor.remove("SHEDULED_FILE_NAMES");
            editor.apply();
            return new LinkedHashSet<String>();
        }
        // "[]" is both the missing-key default and the text form of an empty set.
        if (encrypted.equalsIgnoreCase("[]"))
            return new LinkedHashSet<String>();
        else {
            // Strips the brackets, splits on commas and trims each part. For example, "[a.txt,
            // b.txt]" becomes the ordered set {"a.txt", "b.txt"}. The order is kept through
            // LinkedHashSet.
            encrypted = encrypted.replace("[", "");
            encrypted = encrypted.replace("]", "");
            String strArr[] = encrypted.split(",");
            Set<String> set = new LinkedHashSet<String>();
            for (String str : strArr) {
                set.add(str.trim());
            }
            return set;
        }
    }

    /**
     * Replaces the token read by getJwtToken. The commit result is returned.
     */
    public boolean saveJwtToken(String generatedToken) {

        String encGenToken = encrypt(generatedToken);
        SharedPreferences.Editor editor = nuxeoPrefs.edit();
        editor.putString("jwtToken", encGenToken);
        return editor.commit();
    }

    /**
     * Incremented only through incrementOnlineCount. It defaults to 0.
     */
    public int getOnlineCount() {

        return formPrefs.getInt("ONLINE_COUNT", 0);
    }

    /**
     * Written asynchronously with apply. getLastSyncDate falls back to seven days ago only while
     * this key is absent.
     */
    public void saveLastSyncDate(String lastSyncDate) {

        lastSyncDate = encrypt(lastSyncDate);
        SharedPreferences.Editor editor = offlinePrefs.edit();
        editor.putString("LAST_SYNC_DATE", lastSyncDate);
        editor.apply();
    }

    /**
     * Returns the literal "anyType{}" when no mode was saved for the form, so callers never see
     * null.
     */
    public String getOnlineMode(int formId) {

        String onlineMode = formPrefs.getString("OnlineMode_" + formId, null);
        onlineMode = decrypt(onlineMode);
        if (onlineMode == null)
            onlineMode = "anyType{}";

        return onlineMode;
    }

    /**
     * Overwrites the project's notification list. getNotifications returns at most ten of these
     * entries.
     */
    public boolean saveNotifications(ArrayList<NotificationBean> notificationArrayList, String projectId) {

        String jsonString = new Gson().toJson(notificationArrayList);

        jsonString = encrypt(jsonString);

        SharedPreferences.Editor editor = formPrefs.edit();
        editor.putString("NOTIFICATION_" + projectId, jsonString);
        return editor.commit();
    }

    /**
     * Keyed by file name. A missing or unparsable-to-null value becomes an empty set, so callers
     * can iterate without a null check.
     */
    public LinkedHashSet<String> getParentMenuNames(String mFileName) {

        String jsonString = null;
        LinkedHashSet<String> parentMenuNames = null;

        jsonString = parentMenuPrefs.getString("ParentMenuNames_" + mFileName, null);

        jsonString = decrypt(jsonString);

        parentMenuNames = new Gson().fromJson(jsonString, new TypeToken<LinkedHashSet<String>>() {
        }.getType());

        if (parentMenuNames == null)
            parentMenuNames = new LinkedHashSet<String>();

        return parentMenuNames;
    }

    /**
     * Replaces the batch id that getNuxeoBatchId returns.
     */
    public boolean saveNuxeoBatchId(String uploadBatchId) {

        String encryptedBatchId = encrypt(uploadBatchId);
        SharedPreferences.Editor editor = nuxeoPrefs.edit();
        editor.putString("NuxeoBatchId", encryptedBatchId);
        return editor.commit();
    }

    /**
     * Any failure while reading, decrypting or parsing the stored profile yields null, the same
     * result as a missing profile.
     */
    public UserProfile getProfile() {

        UserProfile userProfile = null;
        try {
            String jsonString = projectPrefs.getString("PROFILE", null);
            jsonString = decrypt(jsonString);
            userProfile = new Gson().fromJson(jsonString, new TypeToken<UserProfile>() {
            }.getType());
        } catch (Exception ex) {
            userProfile = null;
        }
        return userProfile;
    }

    /**
     * Overwrites only the status key. saveRegistration also writes this key along with the other
     * registration fields.
     */
    public void saveRegistrationStatus(String registrationStatus){

        registrationStatus = encrypt(registrationStatus);
        SharedPreferences.Editor editor = registrationPrefs.edit();
        editor.putString("Registration_status",registrationStatus);
        editor.commit();
    }

    /**
     * The empty default decrypts to an empty result, which is reported as null to signal that no
     * image is stored for the URL.
     */
    public String getProjectImage(String url) {

        String projectImage = decrypt(projectImagePrefs.getString(url, ""));
        return projectImage.isEmpty() ? null : projectImage;
    }


    /**
     * Every field except the IMEI is encrypted before storing. All values go into one editor and
     * are committed together.
     */
    public void saveRegistration(String fullName, String mobileNo, String IMEI, String myRegistrationStatus, String email, String password, String country, String state, String serverUserId) {

        String encryptedMobile = encrypt(mobileNo);
        String encryptedFullName = encrypt(fullName);
        String encryptedRegistrationStatus = encrypt(myRegistrationStatus);
        String encryptedCountry = encrypt(country);
        String encryptedEmail = encrypt(email);
        String encryptedPassword = encrypt(password);
        String encryptedState = encrypt(state);

        SharedPreferences.Editor editor = registrationPrefs.edit();
        editor.putString("Registered_Mobile", encryptedMobile);
        editor.putString("Registered_Name", encryptedFullName);
        editor.putString("Registered_IMEI", IMEI);
        editor.putString("Registration_status", encryptedRegistrationStatus);
        editor.putString("Registered_COUNTRY", encryptedCountry);
        editor.putString("Registered_EMAIL", encryptedEmail);
        editor.putString("Registered_PASSWORD", encryptedPassword);
        editor.putString("Registered_STATE", encryptedState);
        // serverUserId must not be null, because equals is called on it. An empty id leaves any
        // previously stored server id untouched instead of clearing it.
        if (!serverUserId.equals("")) {
            String encryptedServerUserId = encrypt(serverUserId);
            editor.putString("SERVER_GENERATED_USER_ID", encryptedServerUserId);
        }
        editor.commit();
    }

    /**
     * Returns null when the project was never saved, because Gson returns null for null input.
     * hasProject checks for the key without decoding it.
     */
    public ProjectBean getProject(String projectid) {

        String projectBeanString = projectPrefs.getString("PROJECTID" + projectid, null);
        projectBeanString = decrypt(projectBeanString);
        ProjectBean projectBean = new Gson().fromJson(projectBeanString, new TypeToken<ProjectBean>() {
        }.getType());

        return projectBean;
    }

    /**
     * Stores the set's toString() text, such as "[a.txt, b.txt]", which getScheduledFileNames
     * parses back into a set.
     */
    public boolean saveScheduledFileNames(Set<String> files) {
        SharedPreferences.Editor editor = offlinePrefs.edit();
        String strD = encrypt(files.toString());
        editor.putString("SHEDULED_FILE_NAMES", strD);
        return editor.commit();
    }

    /**
     * "NA" is returned when no project id has been saved by saveCurrentProjectId.
     */
    public String getCurrentProjectId() {

        String currentProjectid = validityPrefs.getString("PROJECTID", "NA");
        return decrypt(currentProjectid);
    }

    /**
     * Stored per form id. getOnlineMode substitutes "anyType{}" when this key is absent.
     */
    public void saveOnlineMode(int formId, String mNuxeoForm) {
        mNuxeoForm = encrypt(mNuxeoForm);
        SharedPreferences.Editor editor = formPrefs.edit();
        editor.putString("OnlineMode_" + formId, mNuxeoForm);
        editor.commit();
    }

    /**
     * True only when both the user id and the password for this user name decrypt to non-null
     * values. saveUserCredentials stores both together and clearUserCredentials removes both
     * together.
     */
    public boolean hasCredentials(String user_id){
        if(decrypt(registrationPrefs.getString("USERID_" + user_id, null))!=null && decrypt(registrationPrefs.getString("PASSWORD_" + user_id, null))!=null)
            return true;
        else
            return false;
    }

    /**
     * Reads from the package-named location-sharing file. The value is the id saveLocationSharing
     * stored as text, and the default is an empty string.
     */
    public String getLocationProjectId(){

        SharedPreferences pref = context.getSharedPreferences(context.getApplicationContext().getPackageName() + "LocationSharing", Context.MODE_PRIVATE);
        return pref.getString("projectID", "");
    }

    /**
     * Overwrites the set for this file name, which getParentMenuNames reads back.
     */
    public boolean saveParentMenuNames(String mFileName, LinkedHashSet<String> parentMenuNames) {

        String jsonString = new Gson().toJson(parentMenuNames);
        jsonString = encrypt(jsonString);
        SharedPreferences.Editor editor = parentMenuPrefs.edit();
        editor.putString("ParentMenuNames_" + mFileName, jsonString);
        return editor.commit();
    }

    /**
     * The constructor calls this, so any pending value under this key is discarded each time the
     * store is created.
     */
    public void clearOfflineUpload() {
        SharedPreferences.Editor editor = this.projectPrefs.edit();
        editor.remove("offlineUplad");
        editor.apply();
    }

    /**
     * Returns null when no languages were stored for the project, since Gson yields null for null
     * input.
     */
    public ProjectLanguages getProjectLanguages(String projectId) {

        String jsonString = projectPrefs.getString("PB_LANGS" + projectId, null);
        jsonString = decrypt(jsonString);
        ProjectLanguages languages;
        languages = new Gson().fromJson(jsonString, new TypeToken<ProjectLanguages>() {
        }.getType());
        return languages;
    }

    /**
     * Stores the profile that getProfile reads back. The returned flag comes from commit.
     */
    public boolean saveProfile(UserProfile myprofile) {

        SharedPreferences.Editor editor = projectPrefs.edit();
        Gson gson = new Gson();
        String json = gson.toJson(myprofile);
        json = encrypt(json);
        editor.putString("PROFILE", json);
        editor.apply();
        return editor.commit();
    }

    /**
     * Normally answers from the in-memory map. If that access throws, for example because cacheMap
     * is null, it falls back to checking imagePrefs for the key.
     */
    public boolean containsCacheKey(String key) {
        try {
            return cacheMap.containsKey(key) ? true : false;
        } catch (Exception e) {
            return imagePrefs.contains(key);
        }
    }

    /**
     * A missing PIN yields the plain default "0" through decrypt's fallback. savePin writes the
     * key as "PIN_" plus a form name, so callers must pass the same identifier to both.
     */
    public String getPin(String userId) {

        String pinNumber = formPrefs.getString("PIN_"+userId, "0");
        return decrypt(pinNumber);
    }

    public boolean saveProjectImage(String url, String projectImage) {

        String encryptedProjectImage = encrypt(projectImage);
        SharedPreferences.Editor editor = projectImagePrefs.edit();
        editor.putString(url, encryptedProjectImage);
        return editor.commit();
    }

    /**
     * Checks only for the key's presence, without decrypting the value. getProjectImage can still
     * return null if the stored value decrypts to empty.
     */
    public boolean hasProjectImage(String url) {
        return projectImagePrefs.contains(url);
    }

    /**
     * Returns "-2" when no version was ever saved. clearUserCredentials stores "-1" for its key,
     * so the two values can be told apart.
     */
    public String getProjectVersion(String projectId) {

        String projectVersion = validityPrefs.getString("VERSION_" + projectId, "-2");
        return decrypt(projectVersion);
    }

    /**
     * Stored under "PROJECTID" plus the id, the key that hasProject and getProject look up.
     */
    public boolean saveProject(String projectId, ProjectBean myproject) {

        SharedPreferences.Editor editor = projectPrefs.edit();
        Gson gson = new Gson();

        String json = gson.toJson(myproject);

        json = encrypt(json);

        editor.putString("PROJECTID" + projectId, json);
        editor.apply();
        return editor.commit();
    }

    /**
     * Tests only for the key's presence. A role saved through encrypt with a null encryption
     * result would have removed the key instead.
     */
    public boolean hasRole(String mformname) {

        return formPrefs.contains("ROLE_" + mformname);
    }

    /**
     * Returns the decrypted id stored for this user name by saveUserId or saveUserCredentials.
     */
    public String getUserId(String userName) {

        String encUserName = registrationPrefs.getString("USERID_" + userName, "");
        return decrypt(encUserName);
    }

    /**
     * Sets the id that getCurrentProjectId returns. The same file also holds "PROJECTCATEGORY" and
     * "SELECTED_PROJECT_NAME" for the current selection.
     */
    public boolean saveCurrentProjectId(String myproject_id) {

        myproject_id = encrypt(myproject_id);
        SharedPreferences.Editor edit = validityPrefs.edit();
        edit.putString("PROJECTID", myproject_id);
        return edit.commit();
    }

    /**
     * The online counter is committed first through its own editor. The total is committed
     * afterwards. For example, with total 4 and online 2, a call with true stores online 3 and
     * then total 5. The two writes are not one transaction.
     */
    public boolean incrementTotalCount(boolean isOnlineCount) {

        SharedPreferences.Editor editor = formPrefs.edit();
        editor.putInt("TOTAL_COUNT", (getTotalCount() + 1));
        if (isOnlineCount)
            incrementOnlineCount();

        return editor.commit();
    }

    /**
     * Returns the token saved by saveRegToken. If none was saved, the empty default goes through
     * decrypt.
     */
    public String getRegToken() {
        String regToken = registrationPrefs.getString("Reg_Token", "");
        regToken = decrypt(regToken);
        return regToken;
    }

    /**
     * Stored under "PB_LANGS" plus the project id, the key that getProjectLanguages reads.
     */
    public boolean saveProjectLanguages(String projectId, ProjectLanguages myprojectLanguages) {

        SharedPreferences.Editor editor = projectPrefs.edit();
        Gson gson = new Gson();
        String json = gson.toJson(myprojectLanguages);
        json = encrypt(json);
        editor.putString("PB_LANGS" + projectId, json);
        editor.apply();
        return editor.commit();
    }

    /**
     * Returns null, not an empty list, when nothing was saved under this tag. Callers must check
     * for null.
     */
    public ArrayList<LinkedHashMap<String, String>> getAddToCart(String preTag) {

        String str = gridValuePrefs.getString("AddToCart_" + preTag, null);
        str = decrypt(str);
        ArrayList<LinkedHashMap<String, String>> getAddRecord = null;
        Gson gson = new Gson();
        Type type = new TypeToken<ArrayList<LinkedHashMap<String, String>>>() {
        }.getType();
        getAddRecord = gson.fromJson(str, type);
        return getAddRecord;
    }

    /**
     * "NR" is returned until a status is saved by saveRegistration or saveRegistrationStatus.
     */
    public String getRegistrationStatus() {

        return decrypt(registrationPrefs.getString("Registration_status", "NR"));
    }

    /**
     * Stored under "PIN_" plus the name passed in, which is the key getPin builds from its
     * argument.
     */
    public boolean savePin(String formName, String _pin) {

        String encryptedPinNumber = encrypt(_pin);
        SharedPreferences.Editor editor = formPrefs.edit();
        editor.putString("PIN_"+formName, encryptedPinNumber);
        return editor.commit();
    }

    public int getAttemptCount() {

        return attemptPrefs.getInt("count", 0);
    }

    /**
     * Returns the role text that saveRole stored under "ROLE_" plus the same name.
     */
    public String getRole(String mRoleName) {

        String encFormName = formPrefs.getString("ROLE_" + mRoleName, null);
        return decrypt(encFormName);
    }

    public boolean saveUserId(String userName, String userId) {

        String encryptedUserId = encrypt(userId);
        SharedPreferences.Editor editor = registrationPrefs.edit();
        editor.putString("USERID_" + userName, encryptedUserId);
        return editor.commit();
    }

    /**
     * Always returns a map with exactly the keys "orderid" and "amount". Either value may be null
     * or raw text when nothing was saved for this key.
     */
    public HashMap<String, String> getOrderDetails(String key) {

        HashMap<String, String> orderDetailMap = new HashMap<String, String>();
        String orderId = "", amount = "";
        orderId = projectPrefs.getString("orderid" + key, null);
        orderId = decrypt(orderId);
        amount = projectPrefs.getString("amount" + key, null);
        amount = decrypt(amount);
        orderDetailMap.put("orderid", orderId);
        orderDetailMap.put("amount", amount);
        return orderDetailMap;
    }

    public String getBlank() {

        return "";
    }

    /**
     * Stores the edit data per project. clearUserCredentials calls this with "-1".
     */
    public void saveProjectVersion(String projectId, String editData) {

        editData = encrypt(editData);
        SharedPreferences.Editor editor = validityPrefs.edit();
        editor.putString("VERSION_" + projectId, editData);
        editor.commit();
    }

    /**
     * Joins the user id and password with a comma. For example, "u17" and "pw" give "u17,pw". A
     * value that itself contains a comma would make the pair ambiguous for a caller that splits on
     * it.
     */
    public String getUserCredentials(String userName) {

        String userId = registrationPrefs.getString("USERID_" + userName, "");
        userId = decrypt(userId);
        String password = registrationPrefs.getString("PASSWORD_" + userName, "");
        password = decrypt(password);
        return userId + "," + password;
    }

    public int getAppVersion() {

        return projectPrefs.getInt("App_version", 0);
    }

    public boolean saveRegToken(String reg_token) {

        String encryptedRegToken = encrypt(reg_token);
        SharedPreferences.Editor editor = registrationPrefs.edit();
        editor.putString("Reg_Token", encryptedRegToken);
        return editor.commit();
    }

    /**
     * "NA" is returned when no company id was saved for the project.
     */
    public String getCompanyId(String projectId) {

        String companyId = validityPrefs.getString("COMPANYID_" + projectId, "NA");
        return decrypt(companyId);
    }

    /**
     * Returns the name saved by saveSelectedProjectName. The default is an empty string.
     */
    public String getSelectedProjectName() {

        String projectName = validityPrefs.getString("SELECTED_PROJECT_NAME", "");
        return decrypt(projectName);
    }

    /**
     * Stored under "ROLE_" plus the form name, the key that hasRole and getRole use.
     */
    public void saveRole(String formName, String roleToSave) {

        String encFormName = encrypt(roleToSave);
        SharedPreferences.Editor editor = formPrefs.edit();
        editor.putString("ROLE_" + formName, encFormName);
        editor.commit();
    }

    /**
     * Chooses the concrete ControlBean subclass from the control type string and lets Gson fill it
     * from the JSON element. Types with no case of their own fall to the default branch, as do
     * "TEXTBOX" and "MULTILINE TEXTBOX".
     */
    public final ControlBean parseControlBean(JsonElement element, String controlType) {

        Gson gson = new Gson();
        ControlBean controlBean = null;
        try {
            switch (controlType) {
                case "TEXTBOX":
                    controlBean = gson.fromJson(element, new TypeToken<OtpTextControl>() {
                    }.getType());
                    break;
                case "IMAGE":
                    controlBean = new FileUploadControl();
                    controlBean = gson.fromJson(element, new TypeToken<FileUploadControl>() {
                    }.getType());
                    break;
                case "DROPDOWNLIST":
                    controlBean = gson.fromJson(element, new TypeToken<DropDownBean>() {
                    }.getType());
                    break;
                case "HDROPDOWNLIST":
                    controlBean = gson.fromJson(element, new TypeToken<HDropDownBean>() {
                    }.getType());
                    break;
                case "HYPERLINK":
                    controlBean = gson.fromJson(element, new TypeToken<HyperlinkControl>() {
                    }.getType());
                    break;
                case "CHECKBOX":
                    controlBean = gson.fromJson(element, new TypeToken<CheckBoxControl>() {
                    }.getType());
                    break;
                case "RADIOBUTTON":
                    controlBean = gson.fromJson(element, new TypeToken<RadioGroupControl>() {
                    }.getType());
                    break;
                case "RATING":
                    controlBean = gson.fromJson(element, new TypeToken<RatingControl>() {
                    }.getType());
                    break;
                case "SMILEY":
                    controlBean = gson.fromJson(element, new TypeToken<SmileyControl>() {
                    }.getType());
                    break;
                case "LABEL":
                    controlBean = gson.fromJson(element, new TypeToken<LabelControl>() {
                    }.getType());
                    break;
                case "GRID":
                    controlBean = gson.fromJson(element, new TypeToken<GridControl>() {
                    }.getType());
                    break;
                case "MENUICON":
                    controlBean = gson.fromJson(element, new TypeToken<MenuIconControl>() {
                    }.getType());
                    break;
                case "SAVEBUTTON":
                    controlBean = gson.fromJson(element, new TypeToken<CallButtonControl>() {
                    }.getType());
                    break;
                case "BUTTON":
                    controlBean = gson.fromJson(element, new TypeToken<ButtonControl>() {
                    }.getType());
                    break;
                // "SEARCH" is deserialized with the same class as "BUTTON".
                case "SEARCH":
                    controlBean = gson.fromJson(element, new TypeToken<ButtonControl>() {
                    }.getType());
                    break;
                case "HTMLVIEW":
                    controlBean = gson.fromJson(element, new TypeToken<HtmlViewControl>() {
                    }.getType());
                    break;
                case "MULTILINE TEXTBOX":
                    controlBean = gson.fromJson(element, new TypeToken<OtpTextControl>() {
                    }.getType());
                    break;
                case "FILEUPLOAD":
                    controlBean = gson.fromJson(element, new TypeToken<DocumentUploadControl>() {
                    }.getType());
                    break;
                case "DOWNLOAD_FILE":
                    controlBean = gson.fromJson(element, new TypeToken<FileDownloadControl>() {
                    }.getType());
                    break;
                case "HEADINGLABEL":
                    controlBean = gson.fromJson(element, new TypeToken<HeadingControl>() {
                    }.getType());
                    break;
                case "CHART":
                    controlBean = gson.fromJson(element, new TypeToken<ChartBean>() {
                    }.getType());
                    break;
                case "GRIDTEXT":
                    controlBean = gson.fromJson(element, new TypeToken<GridTextControl>() {
                    }.getType());
                    break;
                case "UPDATEBUTTON":
                    controlBean = gson.fromJson(element, new TypeToken<UpdateButtonBean>() {
                    }.getType());
                    break;
                case "ADDBUTTON":
                    controlBean = gson.fromJson(element, new TypeToken<AddButtonBean>() {
                    }.getType());
                    break;
                case "PHOTOGALLERY":
                    controlBean = gson.fromJson(element, new TypeToken<GalleryControl>() {
                    }.getType());
                    break;
                case "REPORT":
                    controlBean = gson.fromJson(element, new TypeToken<ReportFormatControl>() {
                    }.getType());
                    break;
                case "CALLBUTTON":
                    controlBean = gson.fromJson(element, new TypeToken<CallButtonBean>() {
                    }.getType());
                    break;
                case "MAP":
                    controlBean = gson.fromJson(element, new TypeToken<MapControl>() {
                    }.getType());
                    break;
                case "RFID":
                    controlBean = gson.fromJson(element, new TypeToken<RfidControl>() {
                    }.getType());
                    break;
                case "BARCODE":
                    controlBean = gson.fromJson(element, new TypeToken<BarcodeControl>() {
                    }.getType());
                    break;
                case "CHECKOUT":
                    controlBean = gson.fromJson(element, new TypeToken<CheckoutBean>() {
                    }.getType());
                    break;
                case "DATESELECTOR":
                    controlBean = gson.fromJson(element, new TypeToken<DateSelectorControl>() {
                    }.getType());
                    break;
                case "CHECKBOXDROPDOWN":
                    controlBean = gson.fromJson(element, new TypeToken<MultiSelectControl>() {
                    }.getType());
                    break;
                case "CROSSTABGRID":
                    controlBean = gson.fromJson(element, new TypeToken<CrossTabGridBean>() {
                    }.getType());
                    break;
                case "LOCATION":
                    controlBean = gson.fromJson(element, new TypeToken<MapLocationControl>() {
                    }.getType());
                    break;
                case "PANEL":
                    controlBean = gson.fromJson(element, new TypeToken<PanelControl>() {
                    }.getType());
                    break;
                case "FACE_SCAN":
                    controlBean = gson.fromJson(element, new TypeToken<FaceScanBean>() {
                    }.getType());
                    break;
                case "TIMER":
                    controlBean = gson.fromJson(element, new TypeToken<TimerControl>() {
                }.getType());
                break;
                case "LOCATION_AREA":
                    controlBean = gson.fromJson(element, new TypeToken<LocationMapControl>() {
                    }.getType());
                    break;
                // Unknown control types are decoded as OtpTextControl rather than rejected.
                default:
                    controlBean = gson.fromJson(element, new TypeToken<OtpTextControl>() {
                    }.getType());
                    break;
            }
        } catch (Exception ignored) {
            // A Gson failure returns null. getControlBeans treats that null as a failure of the
            // whole list.
            return null;
        }
        return controlBean;
    }

    /**
     * Survey ids are used directly as keys in the survey file. A missing id passes null to
     * decrypt.
     */
    public String getSurveyInitiateId(String surveyID) {

        String surveyInitiateId = surveyPrefs.getString(surveyID, null);
        surveyInitiateId = decrypt(surveyInitiateId);
        return surveyInitiateId;
    }

    /**
     * Stores the presence flag and the encrypted string together. isSmsHashKeyPresent reads only
     * the flag.
     */
    public boolean setSmsHashKey(boolean isHasString, String stringData) {

        String myStr = encrypt(stringData);
        SharedPreferences.Editor editor = smsPrefs.edit();
        editor.putBoolean("isHasString", isHasString);
        editor.putString("mySmsHashKey", myStr);
        return editor.commit();
    }

    /**
     * Reads the per-form encrypted list written by saveControlBeans.
     */
    public ArrayList<ControlBean> getControlBeans(int formId) {
        final String secretKey = "<ENCRYPTION_KEY>";
        String storedString = formPrefs.getString("CONTROL_BEAN_ARRAY_LIST" + formId, null);
        String jsonString = null;
        try {
            jsonString = Crypto.decrypt(secretKey, storedString);
        } catch (Exception e) {
        }
        ArrayList<ControlBean> controlBeanArrayList = new ArrayList<>();
        // If decryption threw, the JSON stays null and an empty list is returned.
        if (jsonString == null)
            return controlBeanArrayList;

        // The array is parsed element by element because each element's "controlType" field
        // decides which subclass parseControlBean builds. Every element must have that field.
        JsonArray jsonElements = new JsonParser().parse(jsonString).getAsJsonArray();
        ControlBean controlBean;
        controlBeanArrayList = new ArrayList<>();
        for (int i = 0; i < jsonElements.size(); i++) {
            JsonElement element = jsonElements.get(i);
            JsonObject obj = element.getAsJsonObject();
            String controlType = obj.get("controlType").getAsString();
            controlBean = parseControlBean(element, controlType);
            // One element that cannot be parsed makes the whole call return null rather than a
            // partial list.
            if (controlBean == null)
                return null;
            controlBeanArrayList.add(controlBean);
        }
        return controlBeanArrayList;
    }

    /**
     * Stored by saveAlterPostCount. It defaults to 0.
     */
    public int getAlterPostCount() {
        return offlinePrefs.getInt("COUNT_ALTER_POST", 0);
    }

    /**
     * Also raises the "isAppSavyIdChanged" flag in the same commit, so the id and the flag change
     * together.
     */
    public boolean saveServerUserId(String serverGeneratedUserId) {

        String encryptedServerUserId = encrypt(serverGeneratedUserId);
        SharedPreferences.Editor editor = registrationPrefs.edit();
        editor.putBoolean("isAppSavyIdChanged", true);
        editor.putString("SERVER_GENERATED_USER_ID", encryptedServerUserId);
        return editor.commit();
    }

    /**
     * Loads the whole project's event list and keeps only the events whose form id matches. A
     * missing list gives an empty result.
     */
    public ArrayList<ControlBeanEvent> getControlBeanEvents(String projectId, int formId) {
        Gson gson = new Gson();
        String jsonString = formPrefs.getString("CONTROL_BEAN_EVENT_ARRAY_LIST_" + projectId, null);
        jsonString = decrypt(jsonString);
        ArrayList<ControlBeanEvent> controlBeanEventList = gson.fromJson(jsonString, new TypeToken<ArrayList<ControlBeanEvent>>() {
        }.getType());

        ArrayList<ControlBeanEvent> formEvents = new ArrayList<>();
        Iterator<ControlBeanEvent> iterator = controlBeanEventList == null ? null : controlBeanEventList.iterator();
        while (iterator != null && iterator.hasNext()) {
            ControlBeanEvent controlEvent = iterator.next();
            if (controlEvent.getFormId() == formId) {
                formEvents.add(controlEvent);
            }
        }

        return formEvents;
    }

    /**
     * Incremented by incrementTotalCount. It defaults to 0.
     */
    public int getTotalCount() {

        return formPrefs.getInt("TOTAL_COUNT", 0);
    }

    public void saveSelectedProjectName(String selectedProjectName) {

        String encProjectName = encrypt(selectedProjectName);
        SharedPreferences.Editor editor = validityPrefs.edit();
        editor.putString("SELECTED_PROJECT_NAME", encProjectName);
        editor.commit();
    }

    /**
     * Unlike most readers, this one does not decrypt: "CreateDB" is parsed as plain JSON. It
     * returns null when the key is absent.
     */
    public LinkedHashMap<String, ArrayList<Offline>> getOfflineData() {

        LinkedHashMap<String, ArrayList<Offline>> databaseMap = null;
        Gson gson = new Gson();
        String json = offlinePrefs.getString("CreateDB", null);

        Type type = new TypeToken<LinkedHashMap<String, ArrayList<Offline>>>() {
        }.getType();
        databaseMap = gson.fromJson(json, type);
        return databaseMap;
    }

    /**
     * Reads "uProjects", written by saveUProjects. A missing value gives an empty list.
     */
    public ArrayList<IUVBean> getUProjects() {

        String iProjects = projectPrefs.getString("uProjects", null);
        iProjects = decrypt(iProjects);
        ArrayList<IUVBean> projects = new Gson().fromJson(iProjects, new TypeToken<ArrayList<IUVBean>>() {
        }.getType());
        return projects == null ? new ArrayList<IUVBean>() : projects;
    }

    /**
     * Written asynchronously with apply, unlike most writers here, which commit.
     */
    public void saveAlterPostCount(int count) {
        SharedPreferences.Editor editor = offlinePrefs.edit();
        editor.putInt("COUNT_ALTER_POST", count);
        editor.apply();
    }

    public boolean isOfflineCreated() {

        return offlinePrefs.getBoolean("IsCreated", false);
    }

    /**
     * "NA" is returned when no category was saved by saveProjectCategory.
     */
    public String getProjectCategory() {

        String projectCategory = "";
        projectCategory = validityPrefs.getString("PROJECTCATEGORY", "NA");
        return decrypt(projectCategory);
    }

    /**
     * Writes the map's JSON unencrypted. The values inside were already encrypted by
     * saveCacheEntry. The write is asynchronous.
     */
    public void saveCacheMap(HashMap<String, String> cacheMap) {

        String jsonString = new Gson().toJson(cacheMap);
        SharedPreferences.Editor editor = imagePrefs.edit();
        editor.putString("map", jsonString);
        editor.apply();
    }

    /**
     * If Crypto.decrypt throws, the input is returned unchanged. That is how plain defaults and
     * the unencrypted IMEI reach callers as readable text.
     */
    public final String decrypt(String encryptedString) {

        String decryptedString = null;
        try {
            decryptedString = Crypto.decrypt("<ENCRYPTION_KEY>", encryptedString);
        } catch (Exception e) {
            decryptedString = encryptedString;
        }
        return decryptedString;
    }

    /**
     * Reads the bare "USERID" key, not the per-user "USERID_" keys used for credentials.
     */
    public String getUserName() {

        String userName = registrationPrefs.getString("USERID", "");
        return decrypt(userName);
    }

    /**
     * Overwrites the "uProjects" list returned by getUProjects.
     */
    public void saveUProjects(ArrayList<IUVBean> projects) {
        SharedPreferences.Editor editor = projectPrefs.edit();
        String json = new Gson().toJson(projects);
        json = encrypt(json);
        editor.putString("uProjects", json);
        editor.commit();
    }

    /**
     * Returns the id stored by saveDeviceUniqueId, decrypted.
     */
    public String getDeviceUniqueId() {

        String deviceUid = registrationPrefs.getString("DEVICE_UNIQUE_ID", "");
        return decrypt(deviceUid);
    }

    /**
     * Reads "vProjects", written by saveVProjects. A missing value gives an empty list.
     */
    public ArrayList<IUVBean> getVProjects() {

        String vProjects = projectPrefs.getString("vProjects", null);
        vProjects = decrypt(vProjects);
        ArrayList<IUVBean> projects = new Gson().fromJson(vProjects, new TypeToken<ArrayList<IUVBean>>() {
        }.getType());
        return projects == null ? new ArrayList<IUVBean>() : projects;
    }

    /**
     * Sets the category that getProjectCategory returns.
     */
    public void saveProjectCategory(String category) {

        String encCategory = encrypt(category);
        SharedPreferences.Editor editor = validityPrefs.edit();
        editor.putString("PROJECTCATEGORY", encCategory);
        editor.commit();
    }

    /**
     * A parse exception leaves the initial empty map. An empty stored string makes Gson return
     * null, which replaces that map, so callers can still receive null.
     */
    public Map<String, Object> getDocTags() {

        Gson gson = new Gson();
        Map<String, Object> docTags = new HashMap<>();
        try {
            if (formPrefs != null) {
                String data = formPrefs.getString("DOCTAGS", "");
                data = decrypt(data);
                docTags = gson.fromJson(data, new TypeToken<HashMap<String, Object>>() {
                }.getType());
            }
        } catch (Exception ignored) {
        }
        return docTags;
    }

    /**
     * Logs every check before reading the flag that setProjectConfigured writes. It defaults to
     * false.
     */
    public boolean isProjectConfigured(String projectId) {
        AppLogger.e("Checking weather the project is offline configured or not....");
        return this.configuredPrefs.getBoolean("PROJECT_CONFIGURED_" + projectId, false);
    }

    /**
     * Both values go into one commit, which keeps hasCredentials consistent. It requires both keys
     * to be present.
     */
    public boolean saveUserCredentials(String userName, String userId, String password) {

        String enc_userId = encrypt(userId);
        String enc_password = encrypt(password);
        SharedPreferences.Editor editor = registrationPrefs.edit();
        editor.putString("USERID_" + userName, enc_userId);
        editor.putString("PASSWORD_" + userName, enc_password);
        return editor.commit();
    }

    /**
     * On failure it returns null. Passing null to putString removes the key, so a failed
     * encryption deletes the stored value instead of keeping the old one.
     */
    public final String encrypt(String content) {

        String encryptedContent = null;
        try {
            encryptedContent = Crypto.encrypt("<ENCRYPTION_KEY>", content);
        } catch (Exception e) {
        }
        return encryptedContent;
    }

    /**
     * SparseArray keeps its keys sorted by form id, while each form's list keeps the input order.
     * For example, beans with form ids 5, 2, 5 give {2: [second], 5: [first, third]}. Every bean's
     * getFormId is called, so a null bean would throw.
     */
    public final SparseArray<ArrayList<ControlBean>> groupControlBeansByForm(ArrayList<ControlBean> controlBeans) {
        SparseArray<ArrayList<ControlBean>> controlBeanHash = new SparseArray<>();
        for (ControlBean cb : controlBeans) {
            ArrayList<ControlBean> cbl = controlBeanHash.get(cb.getFormId());
            if (cbl == null)
                cbl = new ArrayList<>();
            cbl.add(cb);
            controlBeanHash.put(cb.getFormId(), cbl);
        }
        return controlBeanHash;
    }

    /**
     * Overwrites the "vProjects" list returned by getVProjects.
     */
    public void saveVProjects(ArrayList<IUVBean> projects) {
        SharedPreferences.Editor editor = projectPrefs.edit();
        String json = new Gson().toJson(projects);
        json = encrypt(json);
        editor.putString("vProjects", json);
        editor.commit();
    }

    /**
     * Reads the list saved by saveFormBeans. Any decryption or parse failure, or a missing key,
     * gives an empty list.
     */
    public ArrayList<FormBean> getFormBeans(String mFileName) {
        final String secretKey = "<ENCRYPTION_KEY>";
        Gson gson = new Gson();
        String jsonString = formPrefs.getString("FORM_BEAN_ARRAY_LIST_" + mFileName, null);
        ArrayList<FormBean> formBeans = null;
        try {
            jsonString = Crypto.decrypt(secretKey, jsonString);
            formBeans = gson.fromJson(jsonString, new TypeToken<ArrayList<FormBean>>() {
            }.getType());
        } catch (Exception ex) {
            // do nothing
        }
        if (formBeans == null)
            formBeans = new ArrayList<FormBean>();

        return formBeans;
    }

    /**
     * Reads the current value and writes it back plus one. Two concurrent callers can therefore
     * both store the same new value.
     */
    public boolean incrementOnlineCount() {

        SharedPreferences.Editor editor = formPrefs.edit();
        editor.putInt("ONLINE_COUNT", (getOnlineCount() + 1));
        return editor.commit();
    }

    /**
     * The commit result is not reported back. saveControlBeanEvents calls this after every save
     * attempt.
     */
    public final void setProjectConfigured(String projectId, boolean isConfigured) {
        SharedPreferences.Editor editor = configuredPrefs.edit();
        editor.putBoolean("PROJECT_CONFIGURED_" + projectId, isConfigured);
        editor.commit();
    }

    public FormBean getFormBean(String mFileName, String tableName) {

        FormBean formBean = null;
        Gson gson = new Gson();
        String jsonString = formPrefs.getString("FORM_BEAN_ARRAY_LIST_" + mFileName + "_" + tableName, null);
        try {
            jsonString = Crypto.decrypt("<ENCRYPTION_KEY>", jsonString);
            formBean = gson.fromJson(jsonString, new TypeToken<FormBean>() {
            }.getType());
        } catch (Exception ex) {
            //do nothing
        }
        if (formBean == null)
            formBean = new FormBean();
        return formBean;
    }

    /**
     * Checks only for the key; no decryption is needed.
     */
    public boolean hasProject(String myproject_id) {

        return this.projectPrefs.contains("PROJECTID" + myproject_id);
    }

    /**
     * The id is stored as text. Concatenating with "" turns null into the text "null".
     */
    public void saveLocationSharing(String desp, LocationSharing sharingData) {

        SharedPreferences pref = context.getSharedPreferences(context.getApplicationContext().getPackageName() + "LocationSharing", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = pref.edit();

        edit.putString("projectID", "" + desp);
        edit.putInt("Event", sharingData.getEvent());
        edit.putInt("Duration", sharingData.getDuration());
        edit.putString("StartTime", "" + sharingData.getStartTime());
        edit.putString("StopTime", "" + sharingData.getStopTime());
        edit.putInt("Frequency", sharingData.getFrequency());
        edit.putInt("AccuracyMode", sharingData.getAccuracyMode());
        edit.putInt("MinAccuracy", sharingData.getMinAccuracy());
        edit.putInt("Mode", sharingData.getMode());
        edit.putInt("MinDisp", sharingData.getMinDisplacement());
        String days = "";

        if (sharingData.getSkipDays() != null) {

            // The index is never negative, so every value gets a leading "$". For example, {1, 3}
            // becomes "$1$3", and getLocationSharing's tokenizer drops the empty first token.
            for (int i = 0; i < sharingData.getSkipDays().length; i++) {

                if (i >= 0)
                    days += "$";

                days += sharingData.getSkipDays()[i];
            }
        }
        edit.putString("SkipDays", "" + days);
        edit.commit();
    }

    /**
     * The stored value is the form name that saveFormKyc stored under this same suffix.
     */
    public String getFormKyc(String domainName) {

        String userId = registrationPrefs.getString("FORM_KYC" + domainName, "");
        userId = decrypt(userId);
        return userId;
    }

    public boolean isUniqueIdRegistered(){

        return registrationPrefs.getBoolean("UNIQUE_ID_REGISTRATION_STATUS", false);
    }

    /**
     * The stored record is "#"-separated and this call replaces its third field with the given
     * time. For example, "a#b#100#d" with 250 becomes "a#b#250#d". The record must have at least
     * three fields.
     */
    public String updateLastAccessTime(long l) {

        String registrationStatus = decrypt(registrationPrefs.getString("Last_Access_time", ""));
        // If no record exists, nothing is written and an empty string is returned.
        if (registrationStatus.equalsIgnoreCase("")) {
            return "";
        }
        String[] str = registrationStatus.split("#");
        str[2] = "" + l;
        StringBuilder sb = new StringBuilder();
        for (String s : str) {
            sb.append(s).append("#");
        }
        //Now remove last occurrence of #
        sb.deleteCharAt(sb.lastIndexOf("#"));
        SharedPreferences.Editor edit = registrationPrefs.edit();
        edit.putString("Last_Access_time", encrypt(sb.toString()));

        // Returns the updated record only if it was committed. Otherwise it returns an empty
        // string.
        return edit.commit() ? sb.toString() : "";
    }

    /**
     * Reads the project's formula list. A missing list becomes an empty list.
     */
    public ArrayList<FormulaBean> getFormulas(String projectId) {

        String jsonString = null;
        ArrayList<FormulaBean> formulaBeans = null;

        jsonString = formPrefs.getString("FORMULA_BEAN_ARRAY_LIST_" + projectId, null);

        jsonString = decrypt(jsonString);

        formulaBeans = new Gson().fromJson(jsonString, new TypeToken<ArrayList<FormulaBean>>() {
        }.getType());

        if (formulaBeans == null)
            formulaBeans = new ArrayList<FormulaBean>();

        return formulaBeans;
    }

    /**
     * Removes the user's credential pair asynchronously, then records "-1" as the version under
     * this user name. The version key reuses the name as the project-id suffix.
     */
    public void clearUserCredentials(String userName) {

        SharedPreferences.Editor editor = registrationPrefs.edit();
        editor.remove("USERID_" + userName);
        editor.remove("PASSWORD_" + userName);
        editor.apply();
        saveProjectVersion(userName, "-1");
    }

    /**
     * Loads the project's formulas and keeps only those whose form id matches. A missing list
     * gives an empty result.
     */
    public ArrayList<FormulaBean> getFormulasForForm(String projectID, int formID) {

        Gson gson = new Gson();
        String jsonString = formPrefs.getString("FORMULA_BEAN_ARRAY_LIST_" + projectID, null);
        jsonString = decrypt(jsonString);
        ArrayList<FormulaBean> arr = gson.fromJson(jsonString, new TypeToken<ArrayList<FormulaBean>>() {
        }.getType());
        ArrayList<FormulaBean> required = new ArrayList<FormulaBean>();
        if (arr != null) {
            for (FormulaBean formulaBean : arr) {
                if (formulaBean.getForm_ID() == formID)
                    required.add(formulaBean);
            }
        }
        return required;
    }

    public final HashMap<String, String> loadCacheMap() {

        HashMap<String, String> cacheMap = null;
        Gson gson = new Gson();
        // The default is an empty map serialized as JSON, so a fresh install parses to an empty
        // map rather than null.
        String def_str = gson.toJson(new HashMap<String, String>());
        String json = imagePrefs.getString("map", def_str);

        Type type = new TypeToken<HashMap<String, String>>() {
        }.getType();
        cacheMap = gson.fromJson(json, type);
        return cacheMap;
    }

    /**
     * Returns null, not an empty list, when no grid values were saved. Callers must check for
     * null.
     */
    public ArrayList<LinkedHashMap<String, String>> getGridValues() {

        String str = gridValuePrefs.getString("GridValue", null);
        str = decrypt(str);
        ArrayList<LinkedHashMap<String, String>> getAddRecord = null;
        Gson gson = new Gson();
        Type type = new TypeToken<ArrayList<LinkedHashMap<String, String>>>() {
        }.getType();
        getAddRecord = gson.fromJson(str, type);
        return getAddRecord;
    }

    /**
     * Each tag has its own key, so carts saved under different tags do not overwrite each other.
     * getAddToCart reads a cart back by its tag.
     */
    public boolean saveAddToCart(ArrayList<LinkedHashMap<String, String>> getAddRecord, String preTag) {

        SharedPreferences.Editor editor = gridValuePrefs.edit();
        Gson gson = new Gson();
        String json = gson.toJson(getAddRecord);
        json = encrypt(json);
        editor.putString("AddToCart_" + preTag, json);
        return editor.commit();
    }
}
