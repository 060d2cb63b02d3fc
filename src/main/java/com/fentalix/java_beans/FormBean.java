package com.fentalix.java_beans;

import java.io.Serializable;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * Model class for a single form object
 */
public class FormBean implements Serializable {

    /**
     * Keep this value fixed, or previously serialized FormBean instances can no longer be read
     * back.
     */
    private static final long serialVersionUID = 1L;
    private int formId;
    private int companyId;
    /**
     * These strings start as "", but the setters accept null. Only getImagePosition,
     * getParentimageposition and the parent-caption getters turn null into "".
     */
    private String formName = "";
    private String formCaption = "";
    private String formDescription = "";
    private int formSequence;
    /**
     * This is the default label layout when no orientation is set.
     */
    private String textViewLabelOrientation = "Same Line";

    /**
     * Keyed by selectedLanguageId. Both getFormCaption and getFormPARENT_CAPTION_NAME use this
     * single id.
     */
    private HashMap<Integer,String> languageData;
    private HashMap<Integer,String> parentLanguages;
    private int selectedLanguageId;
    private boolean isMultiLingual;
    private int PARENT_MENU_ID = 0;
    private String PARENT_CAPTION_NAME = "";

    /*
     * For Indicating that current form is with image or not.
     * and from which position
     */
    private String isMenuButtonImage = "";
    private String imageUrl = "";
    private String imagePosition = "";
    private String parentImageUrl = "";
    private String parentimageposition = "";
    private String imageName = "";
    private String parentImageName = "";
    private String WORKFLOW_ENABLED = "";
    private String formType = "";
    /**
     * Stored as a byte, not a boolean, and isGps_enabled returns the raw byte.
     */
    private byte gps_enabled;
    private String roleId = "";
    /**
     * These defaults apply until the setters are called: verification "Y", offline "N".
     */
    private String isVerify = "Y";
    private String isOffline = "N";
    private String iotRequired = "";
    /**
     * Unlike the fields above, these start as null.
     */
    private String helpText;
    private String helpUrl;
    private String helpVideo;
    private String extraSettings;


    public int getCompanyId() {
        return companyId;
    }


    public String getExtraSettings() {
        return extraSettings;
    }

    /**
     * Getter for the a form's caption based on multilingual content
     * @return form caption
     */
    public String getFormCaption() {
        // No language data available
        if(languageData == null) {
            // getFormCaption ignores isMultiLingual. A language map alone is enough for the
            // translated caption to be used. For example, with {1:"Hola"}, id 1 gives "Hola" and
            // id 2 gives formCaption.
            return formCaption;
        }
        // Fetch the caption for the currently selected language
        String captionValue = languageData.get(selectedLanguageId);

        // Safe-check
        if(captionValue == null) {
            return formCaption;
        }else {
            // equalsIgnoreCase("") matches only the empty string. An empty translation falls back
            // to formCaption, but a whitespace-only one is returned as is.
            return captionValue.equalsIgnoreCase("") ? formCaption : captionValue;
        }
    }

    /**
     * Getter for the reference parent form name for this form
     * @return the parent form name string
     */
    public String getFormDefaultPARENT_CAPTION_NAME() {
        // Never returns null. A null name comes back as "".
        return PARENT_CAPTION_NAME ==null?"":PARENT_CAPTION_NAME;
    }


    public String getFormDescription() {
        return formDescription;
    }


    public int getFormId() {
        return formId;
    }


    public String getFormName() {
        return formName;
    }

    /**
     * Getter for the reference parent form name for this form based on the selected language ID
     * @return the parent form name string
     */
    public String getFormPARENT_CAPTION_NAME() {
        // Safe-check to ensure that the form is multi-lingual
        if(!isMultiLingual)
            return PARENT_CAPTION_NAME != null ? PARENT_CAPTION_NAME : "";

        // Safe-check to ensure that the form contains language data
        if(parentLanguages == null)
            return PARENT_CAPTION_NAME != null ? PARENT_CAPTION_NAME : "";

        // Fetch the parent caption for the currently selected language
        String parentCaption = parentLanguages.get(selectedLanguageId);

        // Safe-check
        if(parentCaption == null)
            return PARENT_CAPTION_NAME != null ? PARENT_CAPTION_NAME : "";
        else
            return (parentCaption.equalsIgnoreCase("") ? PARENT_CAPTION_NAME != null ? PARENT_CAPTION_NAME : "" : parentCaption);

    }

    public int getFormPARENT_MENU_ID() {
        return PARENT_MENU_ID;
    }

    public int getFormSequence() {
        return formSequence;
    }


    public String getFormType() {
        return formType;
    }


    public String getHelpText() {
        return helpText;
    }


    public String getHelpUrl() {
        return helpUrl;
    }


    public String getHelpVideo() {
        return helpVideo;
    }


    public String getImageName() {
        return imageName;
    }


    /**
     * Null-safe, unlike most getters in this class, which return the field as stored.
     */
    public String getImagePosition() {
        return imagePosition == null ? "" : imagePosition;
    }


    public String getImageUrl() {
        return imageUrl;
    }


    public String getIotRequired() {
        return iotRequired;
    }


    public String getIsFormOffline() {
        return isOffline;
    }


    public String getIsMenuButtonImage() {
        return isMenuButtonImage;
    }


    public String getIsVerify() {
        return isVerify;
    }

    /**
     * Getter for the offered languages for this form
     * @return hashmap of language data in the form :: {HASH_CODE : TO_DISPLAY_LANGUAGE}
     */
    public HashMap<Integer, String> getLanguageData() {
        // Returns the stored map, not a copy. Changes made by callers alter the captions this form
        // resolves.
        return languageData;
    }



    public String getParentImageName() {
        return parentImageName;
    }


    public String getParentImageUrl() {
        return parentImageUrl;
    }

    /**
     * Getter for the language stack of the parent for this form, if any
     * @return hashmap of language data in the form :: {HASH_CODE : TO_DISPLAY_LANGUAGE}
     */
    public HashMap<Integer, String> getParentLanguages() {
        return parentLanguages;
    }


    public String getParentimageposition() {
        return parentimageposition == null ? "" : parentimageposition;
    }


    public String getRoleId() {
        return roleId;
    }

    /**
     * Getter for the default set-selected language for this form
     * @return language hash code id used to access the multilingual stack
     */
    public int getSelectedLanguageId() {
        return selectedLanguageId;
    }


    public String getTextViewLabelOrientation() {
        return textViewLabelOrientation;
    }


    public String getWORKFLOW_ENABLED() {
        return WORKFLOW_ENABLED;
    }


    public byte isGps_enabled() {
        return gps_enabled;
    }

    /**
     * Getter for the multilingual property of this form
     * @return multilingual property of this form
     */
    public boolean isMultiLingual() {
        return isMultiLingual;
    }

    /**
     * Getter for the property that determines whether a form should be closed
     *  on form submission
     * @return form's should be closed property
     */
    public boolean isCloseDialogEnabled(){
        // extraSettings is parsed again on every call. A null or malformed value is caught and
        // gives false. A missing key also gives false, through optBoolean.
        try {
            JSONObject jsonObject = new JSONObject(extraSettings);
            return jsonObject.optBoolean("SHOW_ACTIVITY_CLOSE");
        }catch (Exception e){
            return false;
        }
    }


    public void setCompanyId(int companyId) {
        this.companyId = companyId;
    }


    public void setExtraSettings(String extraSettings) {
        this.extraSettings = extraSettings;
    }


    public void setFormCaption(String formCaption) {
        this.formCaption = formCaption;
    }


    public void setFormDescription(String formDescription) {
        this.formDescription = formDescription;
    }


    public void setFormId(int formId) {
        this.formId = formId;
    }


    public void setFormName(String formName) {
        this.formName = formName;
    }


    /**
     * null is accepted here. Both parent-caption getters still return "" for it.
     */
    public void setFormPARENT_CAPTION_NAME(String PARENT_CAPTION_NAME) {
        this.PARENT_CAPTION_NAME = PARENT_CAPTION_NAME;
    }


    public void setFormPARENT_MENU_ID(int PARENT_MENU_ID) {
        this.PARENT_MENU_ID = PARENT_MENU_ID;
    }


    public void setFormSequence(int formSequence) {
        this.formSequence = formSequence;
    }

    /**
     * Setter for the form type
     * @param formType Form Type
     */
    public void setFormType(String formType) {
        this.formType = formType;
    }


    public void setGps_enabled(byte gps_enabled) {
        this.gps_enabled = gps_enabled;
    }


    public void setHelpText(String helpText) {
        this.helpText = helpText;
    }


    public void setHelpUrl(String helpUrl) {
        this.helpUrl = helpUrl;
    }


    public void setHelpVideo(String helpVideo) {
        this.helpVideo = helpVideo;
    }


    public void setImageName(String imageName) {
        this.imageName = imageName;
    }


    public void setImagePosition(String imagePosition) {
        this.imagePosition = imagePosition;
    }


    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }


    public void setIotRequired(String iotRequired) {
        this.iotRequired = iotRequired;
    }


    public void setIsFormOffline(String offLine) {
        this.isOffline = offLine;
    }


    public void setIsMenuButtonImage(String isMenuButtonImage) {
        this.isMenuButtonImage = isMenuButtonImage;
    }


    public void setIsVerify(String isVerify) {
        this.isVerify = isVerify;
    }

    /**
     * Setter for the language stack of this form, if any
     * @param languageData hashmap of language data in the form :: {HASH_CODE : TO_DISPLAY_LANGUAGE}
     */
    public void setLanguageData(HashMap<Integer, String> languageData) {
        this.languageData = languageData;
    }

    /**
     * Setter for the multilingual property of this form
     * @param multiLingual Form multilingual property boolean value
     */
    public void setMultiLingual(boolean multiLingual) {
        // Only parent-caption lookup checks this flag. getFormCaption uses languageData whether or
        // not it is set.
        isMultiLingual = multiLingual;
    }

    public void setParentImageName(String parentImageName) {
        this.parentImageName = parentImageName;
    }


    public void setParentImageUrl(String parentImageUrl) {
        this.parentImageUrl = parentImageUrl;
    }

    /**
     * Setter for the language stack of the parent for this form, if any
     * @param parentLanguages hashmap of language data in the form :: {HASH_CODE : TO_DISPLAY_LANGUAGE}
     */
    public void setParentLanguages(HashMap<Integer, String> parentLanguages) {
        this.parentLanguages = parentLanguages;
    }


    public void setParentimageposition(String parentimageposition) {
        this.parentimageposition = parentimageposition;
    }


    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    /**
     * Setter for the default selected language for this form
     * @param selectedLanguageId language hash code id used to access the multilingual stack
     */
    public void setSelectedLanguageId(int selectedLanguageId) {
        // This one id selects entries from both languageData and parentLanguages. It defaults to
        // 0.
        this.selectedLanguageId = selectedLanguageId;
    }


    public void setTextViewLabelOrientation(String textViewLabelOrientation) {
        this.textViewLabelOrientation = textViewLabelOrientation;
    }


    public void setWORKFLOW_ENABLED(String WORKFLOW_ENABLED) {
        this.WORKFLOW_ENABLED = WORKFLOW_ENABLED;
    }

    @Override
    public String toString() {
        // Prints the raw fields, not the language-resolved captions. The language maps, selected
        // id and multilingual flag are left out. PARENT_CAPTION_NAME appears twice, the second
        // time under the label formParentCaptionName.
        return "FormBean{" +
                "formId=" + formId +
                ", companyId=" + companyId +
                ", formName='" + formName + '\'' +
                ", formCaption='" + formCaption + '\'' +
                ", formDescription='" + formDescription + '\'' +
                ", formSequence=" + formSequence +
                ", textViewLabelOrientation='" + textViewLabelOrientation + '\'' +
                ", PARENT_MENU_ID=" + PARENT_MENU_ID +
                ", PARENT_CAPTION_NAME='" + PARENT_CAPTION_NAME + '\'' +
                ", isMenuButtonImage='" + isMenuButtonImage + '\'' +
                ", imageUrl='" + imageUrl + '\'' +
                ", imagePosition='" + imagePosition + '\'' +
                ", parentImageUrl='" + parentImageUrl + '\'' +
                ", parentimageposition='" + parentimageposition + '\'' +
                ", imageName='" + imageName + '\'' +
                ", parentImageName='" + parentImageName + '\'' +
                ", gps_enabled=" + gps_enabled +
                ", WORKFLOW_ENABLED='" + WORKFLOW_ENABLED + '\'' +
                ", formType='" + formType + '\'' +
                ", roleId='" + roleId + '\'' +
                ", isVerify='" + isVerify + '\'' +
                ", isOffline='" + isOffline + '\'' +
                ", helpText='" + helpText + '\'' +
                ", helpUrl='" + helpUrl + '\'' +
                ", helpVideo='" + helpVideo + '\'' +
                ", formParentCaptionName='" + PARENT_CAPTION_NAME + '\'' +
                ", extraSettings='" + extraSettings + '\'' +
                '}';
    }
}
