/*
 * Holds one project's settings as text fields, a few flags and ints, and a map from language id to
 * application name; callers fill it through setters and Android passes it between components as a
 * Parcelable. Colour settings are kept as text and only turned into colour ints when their getters
 * run, so a bad value fails when read, not when set. Two setter overloads and downloadMenuImageUrl
 * also start image downloads through ImageLoader with the caller's AppPreferenceStore and Context.
 * The Parcel form carries a fixed subset of fields in one order that writeToParcel and the Parcel
 * constructor must share.
 */
package com.fentalix.java_beans;

import android.content.Context;
import android.graphics.Color;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;

import unnamed.AppPreferenceStore;
import unnamed.ImageLoader;

public class ProjectBean implements Parcelable {
    private String extraSettings;
    private String projectId;
    private String applicationName;
    private String iotClient;
    /**
     * Starts as "" rather than null, so getLoginMode returns empty text on a bean built with the
     * no-argument constructor; field initializers like this run for both constructors.
     */
    private String loginMode = "";
    private String logoPath = "";
    /**
     * Colour fields hold text for Color.parseColor, such as "#RRGGBB" or "#AARRGGBB", and are only
     * checked when the matching int getter parses them.
     */
    private String latLongReq, appBgColor, formHeadingColor, btnTextColor, btnStrokeColor, btnBgUnselStateColor, btnBgSelStateColor,
            cntlBgColor, cntlBgStrokeColor, textboxTextColor, textboxTextHintColor, labelTextColor, actBarBgColor, subMenuColor, licenseEndDate,
            senderId, senderKey, gridBackgroundColor;
    /**
     * Only menuImageUrl starts as ""; isImageOnMenuPage starts as null. downloadMenuImageUrl calls
     * contains on menuImageUrl, so it must not be null when that method runs.
     */
    private String isImageOnMenuPage, menuImageUrl = "";

    private String storage;

    private String menuColumn;
    private String subMenu;
    private String projectCategory;
    private String companyId;
    private String version;
    private String projectBgColor;
    private String SERVER_FOLDERPATH;
    private String DOC_SERVERURL;
    private String formIconSize;
    //fullscreen image path
    private String isFullScreenIamge, fullScreenImage = "", fullScreenImage1;
    private String buttonPosition, isGradientColor;
    /**
     * Key looked up in languageData by getApplicationNameMultilingual when isMultiLingual is true.
     */
    private int selectedLanguageId;
    private boolean isMultiLingual;
    /**
     * Maps a language id to this project's application name in that language.
     */
    private HashMap<Integer, String> languageData;
    /**
     * Not written to the Parcel, so a bean rebuilt from one keeps this "" initial value whatever
     * role the sender had.
     */
    private String role = "";
    private int defaultFormId;
    private String menuDesign = "1";
    private boolean isDownloded;

    public String getIotClient() {
        return iotClient;
    }

    public void setIotClient(String iotClient) {
        this.iotClient = iotClient;
    }

    public String getMenudesign() {
        return menuDesign;
    }
    public void setMenudesign(String menudesign) {
        this.menuDesign = menudesign;
    }
    public int getDefaultFormId() {
        return defaultFormId;
    }
    public void setDefaultFormId(int defaultFormId) {
        this.defaultFormId = defaultFormId;
    }

    public int getSelectedLanguageId() {
        return selectedLanguageId;
    }

    public void setSelectedLanguageId(int selectedLanguageId) {
        this.selectedLanguageId = selectedLanguageId;
    }

    public boolean isMultiLingual() {
        return isMultiLingual;
    }

    public void setMultiLingual(boolean multiLingual) {
        isMultiLingual = multiLingual;
    }


    public HashMap<Integer, String> getLanguageData() {
        return languageData;
    }

    public void setLanguageData(HashMap<Integer, String> languageData) {
        this.languageData = languageData;
    }


    public String getFullScreenImage1() {
        return fullScreenImage1;
    }

    public void setFullScreenImage1(String fullScreenImage1) {
        this.fullScreenImage1 = fullScreenImage1;
    }

    public String getIsGradientColor() {
        return isGradientColor;
    }

    public void setIsGradientColor(String isGradientColor) {
        this.isGradientColor = isGradientColor;
    }

    public String getIsFullScreenIamge() {
        return isFullScreenIamge;
    }

    public void setIsFullScreenIamge(String isFullScreenIamge) {
        this.isFullScreenIamge = isFullScreenIamge;
    }

    public String getFullScreenImage() {
        return fullScreenImage;
    }

    public void setFullScreenImage(String fullScreenImage) {
        this.fullScreenImage = fullScreenImage;
    }

    public String getButtonPosition() {
        return buttonPosition;
    }

    public void setButtonPosition(String buttonPosition) {
        this.buttonPosition = buttonPosition;
    }

    /**
     * Starts the full-screen image download for this path before storing it; the one-argument
     * overload stores the path without downloading.
     */
    public void setFullScreenImage(String fullScreenImage, AppPreferenceStore appPreferenceStore, Context context) {
        ImageLoader.downloadFullScreenImage(fullScreenImage,appPreferenceStore,context);
        this.fullScreenImage = fullScreenImage;

    }

    public String getSERVER_FOLDERPATH() {
        return SERVER_FOLDERPATH;
    }

    public void setSERVER_FOLDERPATH(String SERVER_FOLDERPATH) {
        this.SERVER_FOLDERPATH = SERVER_FOLDERPATH;
    }

    public String getDOC_SERVERURL() {
        return DOC_SERVERURL;
    }

    public void setDOC_SERVERURL(String DOC_SERVERURL) {
        this.DOC_SERVERURL = DOC_SERVERURL;
    }



    public String getFormIconSize() {
        return formIconSize;
    }

    public void setFormIconSize(String formIconSize) {
        this.formIconSize = formIconSize;
    }

    public String getProjectBgColor() {
        return projectBgColor;
    }

    public void setProjectBgColor(String projectBgColor) {
        // Maps the literal text "anyType{}", in any letter case, to "" and keeps every other
        // value; the argument must not be null, since equalsIgnoreCase is called on it.
        this.projectBgColor = projectBgColor.equalsIgnoreCase("anyType{}") ? "" : projectBgColor;
    }

    public String getStorage() {
        // Returns "" instead of null, so callers can use String methods on the result without a
        // null check.
        return storage == null ? "" : storage;
    }

    public void setStorage(String storage) {
        this.storage = storage;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }


    public String getExtraSettings() {
        return extraSettings;
    }

    public void setExtraSettings(String extraSettings) {
         this.extraSettings = extraSettings;
    }

    public String getRole() {
        return role;
    }

    public void setRole(String role) {
        this.role = role;
    }

    public String getMenuUrl() {
        return menuImageUrl;
    }

    /**
     * Stores the value as given, with no download and no "anyType{}" mapping, unlike the
     * three-argument overload.
     */
    public void setMenuImageUrl(String menuImageUrl) {
        this.menuImageUrl = menuImageUrl;
    }

    public void setMenuImageUrl(String menuImageUrl, AppPreferenceStore appPreferenceStore, Context context) {
        // Downloads happen only when the text has a comma; a single value with no comma is stored
        // but nothing is fetched.
        if (menuImageUrl.contains(",")) {
            // Example: "base=a,b" splits on "=" into "base" and "a,b", then the second part splits
            // on "," so "base=a" and then "base=b" are downloaded. Text after a second "=" is not
            // used, and with no "=" at all the empty array makes the loop do nothing.
            String[] menuImageUrlSplit = menuImageUrl.split("=");
            for (String value : menuImageUrlSplit.length > 1 ? menuImageUrlSplit[1].split(",") : new String[0]) {
                String url = menuImageUrlSplit[0] + "=" +  value ;
                ImageLoader.downloadImage(url,appPreferenceStore,context);
            }
        }
        // Stored after the downloads are started, and mapped to "" only when the whole value is
        // "anyType{}"; the argument must be non-null because contains runs on it first.
        this.menuImageUrl = menuImageUrl.equalsIgnoreCase("anyType{}") ? "" : menuImageUrl;
    }

    public boolean isDownloded() {
        return isDownloded;
    }

    public void setIsDownloded(boolean isDownloded) {
        this.isDownloded = isDownloded;
    }

    public String getSubMenu() {
        return subMenu;
    }


    public void setSubMenu(String subMenu) {
        this.subMenu = subMenu;
    }


    public String getCompanyId() {
        return companyId;
    }

    public void setCompanyId(String companyId) {
        this.companyId = companyId;
    }

    public String getProjectCategory() {
        return projectCategory;
    }

    public void setProjectCategory(String projectCategory) {
        this.projectCategory = projectCategory;
    }

    public String getIsImageOnMenuPage() {
        return isImageOnMenuPage;
    }

    public void setIsImageOnMenuPage(String isImageOnMenuPage) {
        this.isImageOnMenuPage = isImageOnMenuPage;
    }

    public String getMenuColumn() {
        return menuColumn;
    }

    public void setMenuColumn(String menuColumn) {
        this.menuColumn = menuColumn;
    }

    public String getSenderId() {
        return senderId;
    }

    public void setSenderId(String senderId) {
        this.senderId = senderId;
    }

    public String getSenderKey() {
        return senderKey;
    }

    public void setSenderKey(String senderKey) {
        this.senderKey = senderKey;
    }

    public String getApplicationName() {
        return applicationName;
    }

    public void setApplicationName(String applicationName) {
        this.applicationName = applicationName;
    }

    public String getLicenseEndDate() {
        return licenseEndDate;
    }

    public void setLicenseEndDate(String licenseEndDate) {
        this.licenseEndDate = licenseEndDate;
    }

    public String getProjectId() {
        return projectId;
    }

    public void setProjectId(String projectId) {
        this.projectId = projectId;
    }

    public String getLoginMode() {
        return loginMode;
    }

    public void setLoginMode(String loginMode) {
        this.loginMode = loginMode;
    }

    public String getLogoPath() {
        return logoPath;
    }

    public void setLogoPath(String logoPath) {
        this.logoPath = logoPath;
    }

    public String getLatLongReq() {
        return latLongReq;
    }

    public void setLatLongReq(String latLongReq) {
        this.latLongReq = latLongReq;
    }

    /**
     * These setters take any text; a value Color.parseColor cannot read is only noticed later,
     * when the matching int getter is called.
     */
    public void setAppBgColor(String v) { appBgColor = v; }
    public void setFormHeadingColor(String v) { formHeadingColor = v; }
    public void setBtnTextColor(String v) { btnTextColor = v; }
    public void setBtnStrokeColor(String v) { btnStrokeColor = v; }
    public void setBtnBgUnselStateColor(String v) { btnBgUnselStateColor = v; }
    public void setBtnBgSelStateColor(String v) { btnBgSelStateColor = v; }
    public void setCntlBgColor(String v) { cntlBgColor = v; }
    public void setCntlBgStrokeColor(String v) { cntlBgStrokeColor = v; }
    public void setTextboxTextColor(String v) { textboxTextColor = v; }
    public void setTextboxTextHintColor(String v) { textboxTextHintColor = v; }
    public void setLabelTextColor(String v) { labelTextColor = v; }
    public void setActBarBgColor(String v) { actBarBgColor = v; }
    public void setSubMenuColor(String v) { subMenuColor = v; }
    public void setGridBackgroundColor(String v) { gridBackgroundColor = v; }

    /**
     * Parses on every call; Color.parseColor throws IllegalArgumentException for text it cannot
     * read, and this getter and the ones below it do not catch it.
     */
    public int getAppBgColor() {
        return Color.parseColor(appBgColor);
    }


    public int getFormHeadingColor() {
        return Color.parseColor(formHeadingColor);
    }


    public int getBtnTextColor() {
        return Color.parseColor(btnTextColor);
    }


    public int getBtnStrokeColor() {
        return Color.parseColor(btnStrokeColor);
    }


    public int getBtnBgUnselStateColor() {
        return Color.parseColor(btnBgUnselStateColor);
    }


    public int getBtnBgSelStateColor() {
        return Color.parseColor(btnBgSelStateColor);
    }


    public int getCntlBgColor() {
        return Color.parseColor(cntlBgColor);
    }


    public int getCntlBgStrokeColor() {
        return Color.parseColor(cntlBgStrokeColor);
    }


    public int getTextboxTextColor() {
        return Color.parseColor(textboxTextColor);
    }


    public int getTextboxTextHintColor() {
        return Color.parseColor(textboxTextHintColor);
    }


    public int getLabelTextColor() {
        return Color.parseColor(labelTextColor);
    }


    public int getActBarBgColor() {
        return Color.parseColor(actBarBgColor);
    }


    public int getSubMenuColor() {
        return Color.parseColor(subMenuColor);
    }

    /**
     * Unlike the other colour getters, any exception from parsing is caught and opaque white
     * "#ffffff" is returned instead.
     */
    public int getGridBackgroundColor() {
        try {
            return Color.parseColor(gridBackgroundColor);
        } catch (Exception e) {
            return Color.parseColor("#ffffff");
        }
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no special content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.projectId);
        dest.writeString(this.applicationName);
        dest.writeString(this.loginMode);
        dest.writeString(this.logoPath);
        dest.writeString(this.latLongReq);
        dest.writeString(this.appBgColor);
        dest.writeString(this.formHeadingColor);
        dest.writeString(this.btnTextColor);
        dest.writeString(this.btnStrokeColor);
        dest.writeString(this.btnBgUnselStateColor);
        dest.writeString(this.btnBgSelStateColor);
        dest.writeString(this.cntlBgColor);
        dest.writeString(this.cntlBgStrokeColor);
        dest.writeString(this.textboxTextColor);
        dest.writeString(this.textboxTextHintColor);
        dest.writeString(this.labelTextColor);
        dest.writeString(this.actBarBgColor);
        dest.writeString(this.subMenuColor);
        dest.writeString(this.licenseEndDate);
        dest.writeString(this.senderId);
        dest.writeString(this.senderKey);
        dest.writeString(this.gridBackgroundColor);
        dest.writeString(this.isImageOnMenuPage);
        dest.writeString(this.menuImageUrl);
        dest.writeString(this.menuColumn);
        dest.writeString(this.subMenu);
        dest.writeString(this.projectCategory);
        dest.writeString(this.companyId);
        dest.writeInt(this.defaultFormId);
        // Booleans go as one byte, 1 or 0, and are read back as true for any non-zero byte.
        dest.writeByte(this.isDownloded ? (byte) 1 : (byte) 0);
        dest.writeString(this.menuDesign);
        dest.writeInt(this.selectedLanguageId);
        dest.writeByte(this.isMultiLingual ? (byte) 1 : (byte) 0);
        // The map travels through Java serialization as a single object.
        dest.writeSerializable(this.languageData);
        dest.writeString(this.iotClient);
    }

    public ProjectBean() {
    }

    /**
     * Mirrors writeToParcel step by step; it is private, so beans are rebuilt from a Parcel only
     * through CREATOR.
     */
    private ProjectBean(Parcel in) {
        this.projectId = in.readString();
        this.applicationName = in.readString();
        this.loginMode = in.readString();
        this.logoPath = in.readString();
        this.latLongReq = in.readString();
        this.appBgColor = in.readString();
        this.formHeadingColor = in.readString();
        this.btnTextColor = in.readString();
        this.btnStrokeColor = in.readString();
        this.btnBgUnselStateColor = in.readString();
        this.btnBgSelStateColor = in.readString();
        this.cntlBgColor = in.readString();
        this.cntlBgStrokeColor = in.readString();
        this.textboxTextColor = in.readString();
        this.textboxTextHintColor = in.readString();
        this.labelTextColor = in.readString();
        this.actBarBgColor = in.readString();
        this.subMenuColor = in.readString();
        this.licenseEndDate = in.readString();
        this.senderId = in.readString();
        this.senderKey = in.readString();
        this.gridBackgroundColor = in.readString();
        this.isImageOnMenuPage = in.readString();
        this.menuImageUrl = in.readString();
        this.menuColumn = in.readString();
        this.subMenu = in.readString();
        this.projectCategory = in.readString();
        this.companyId = in.readString();
        this.defaultFormId = in.readInt();
        this.isDownloded = in.readByte() != 0;
        this.menuDesign = in.readString();
        this.selectedLanguageId = in.readInt();
        this.isMultiLingual = in.readByte() != 0;
        // Unchecked cast of the object that writeToParcel stored with writeSerializable.
        this.languageData = (HashMap<Integer, String>) in.readSerializable();
        this.iotClient = in.readString();
    }

    /**
     * Android calls createFromParcel to rebuild a bean and newArray to allocate a typed array of
     * them.
     */
    public static final Creator<ProjectBean> CREATOR = new Creator<ProjectBean>() {
        @Override
        public ProjectBean createFromParcel(Parcel source) {
            return new ProjectBean(source);
        }

        @Override
        public ProjectBean[] newArray(int size) {
            return new ProjectBean[size];
        }
    };

    /**
     * Returns the translated name only when isMultiLingual is true, languageData is set and holds
     * a non-empty entry for selectedLanguageId; otherwise applicationName. Example:
     * selectedLanguageId 2 with languageData {2 -> "X"} gives "X", while {2 -> ""} or no key 2
     * gives applicationName.
     */
    public String getApplicationNameMultilingual() {
        String appName = this.applicationName;
        if (isMultiLingual) {
            if (languageData != null) {
                String multiLanguageAppName = languageData.get(selectedLanguageId);
                if (multiLanguageAppName != null) {
                    // An empty translation counts as missing, so the default name stays.
                    if(!multiLanguageAppName.equalsIgnoreCase(""))
                        appName = multiLanguageAppName;
                }
            }
        }
        return appName;
    }

    /**
     * Runs the same splitting and downloads as the three-argument setMenuImageUrl, but on the
     * stored value and without changing it. Example: a stored "p=x,y" fetches "p=x" and then
     * "p=y"; a stored value with no comma fetches nothing.
     */
    public void downloadMenuImageUrl(AppPreferenceStore appPreferenceStore, Context context) {
        if (this.menuImageUrl.contains(",")) {
            String[] menuImageUrlSplit = this.menuImageUrl.split("=");
            for (String value : menuImageUrlSplit.length > 1 ? menuImageUrlSplit[1].split(",") : new String[0]) {
                String url = menuImageUrlSplit[0] + "=" +  value ;
                ImageLoader.downloadImage(url,appPreferenceStore,context);
            }
        }
    }

    @Override
    public String toString() {
        // Includes fields the Parcel does not carry, such as version, role and extraSettings, so
        // it shows the full in-memory state rather than what would survive parceling.
        return "ProjectBean{" +
                "projectId='" + projectId + '\'' +
                ", applicationName='" + applicationName + '\'' +
                ", loginMode='" + loginMode + '\'' +
                ", logoPath='" + logoPath + '\'' +
                ", latLongReq='" + latLongReq + '\'' +
                ", appBgColor='" + appBgColor + '\'' +
                ", formHeadingColor='" + formHeadingColor + '\'' +
                ", btnTextColor='" + btnTextColor + '\'' +
                ", btnStrokeColor='" + btnStrokeColor + '\'' +
                ", btnBgUnselStateColor='" + btnBgUnselStateColor + '\'' +
                ", btnBgSelStateColor='" + btnBgSelStateColor + '\'' +
                ", cntlBgColor='" + cntlBgColor + '\'' +
                ", cntlBgStrokeColor='" + cntlBgStrokeColor + '\'' +
                ", textboxTextColor='" + textboxTextColor + '\'' +
                ", textboxTextHintColor='" + textboxTextHintColor + '\'' +
                ", labelTextColor='" + labelTextColor + '\'' +
                ", actBarBgColor='" + actBarBgColor + '\'' +
                ", subMenuColor='" + subMenuColor + '\'' +
                ", licenseEndDate='" + licenseEndDate + '\'' +
                ", senderId='" + senderId + '\'' +
                ", senderKey='" + senderKey + '\'' +
                ", gridBackgroundColor='" + gridBackgroundColor + '\'' +
                ", isImageOnMenuPage='" + isImageOnMenuPage + '\'' +
                ", menuImageUrl='" + menuImageUrl + '\'' +
                ", menuColumn='" + menuColumn + '\'' +
                ", subMenu='" + subMenu + '\'' +
                ", projectCategory='" + projectCategory + '\'' +
                ", companyId='" + companyId + '\'' +
                ", version='" + version + '\'' +
                ", projectBgColor='" + projectBgColor + '\'' +
                ", formIconSize='" + formIconSize + '\'' +
                ", isFullScreenIamge='" + isFullScreenIamge + '\'' +
                ", fullScreenImage='" + fullScreenImage + '\'' +
                ", fullScreenImage1='" + fullScreenImage1 + '\'' +
                ", buttonPosition='" + buttonPosition + '\'' +
                ", isGradientColor='" + isGradientColor + '\'' +

                ", selectedLanguageId=" + selectedLanguageId +
                ", isMultiLingual=" + isMultiLingual +
                ", languageData=" + languageData +

                ", iotClient='" + iotClient + '\'' +

                ", role='" + role + '\'' +
                ", defaultFormId=" + defaultFormId +
                ", menuDesign='" + menuDesign + '\'' +
                ", isDownloded=" + isDownloded +
                ", extraSettings=" + extraSettings +
                '}';
    }
}
