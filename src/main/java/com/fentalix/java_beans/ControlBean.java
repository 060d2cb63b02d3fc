/*
 * Abstract base for one form control: it holds the control's configuration as serializable fields
 * and leaves building, reading, populating, validating and showing or hiding the view to
 * subclasses through abstract methods. Two pieces of static state are shared by every control: a
 * table that maps activity request keys back to control ids, and a shared ProjectLanguages
 * reference. To get a result routed back, call addInStartActivityMapping first and use the key it
 * returns as the request code, then pass that request code to getControlIdByRequestKey when the
 * result arrives. Captions are resolved at read time from languageData using selectedLanguageId,
 * and changing the language also pushes it to child controls.
 */
package com.fentalix.java_beans;

import android.content.Context;
import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewGroup;

import com.fentalix.datadesignstudio.MainActivity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Only instance fields that are not transient make up the serialized state, so the static tables
 * and offlineAdapterMapping are not restored from a stream and must be set again afterwards.
 */
public abstract class ControlBean implements Serializable {

	/**
	 * Fixed at 1L, so streams written before an incompatible field change still claim to match and
	 * may then fail to deserialize.
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * Returned unchanged by getSpecialCharacter and not read anywhere else in this class.
	 */
	private static final transient String specialCharacters = "[`~!@#$%^&*()-_+={};:”’<,>.?/||]";
	/**
	 * Public string prefixes that this class exposes but never reads itself.
	 */
	public static final String TAG_SET_TAG_FOR_CONTROL="ctrl_";
	public static final String TAG_SET_TAG_FOR_LABEL="lbl_";
	/**
	 * One reference shared by all controls; it stays null until setpLang is called, and each call
	 * replaces it for every instance.
	 */
	private static transient ProjectLanguages pLang;


	/**
	 * This is the Mapping between start activity Request Key and ControlId.
	 * we send control id to start new activity. At the end this control id will return as response. to compare control is we need to save mapping
	 * while starting activity and retrieve in onActivityResult function
	 * In this function we will get startActivityKey in requestCode. to get actual control id from startActivityKey this mapping is used.
	 * for each request control id saved in this SparseArray which contains <Integer,Integer> with in it. which is very optimized for storing and searching only int value
	 */

	private static transient SparseIntArray controlIdAndStartActivityKeyMapping = null;


	/**
	 * Maps a control id to a request key and returns the key. Entries are never removed, so the
	 * table grows for as long as the class stays loaded.
	 */
	public static int addInStartActivityMapping(int controlId){
		// The remainder keeps a non-negative id below 65535, which fits Android's 16-bit
		// request-code limit, e.g. 70000 % 65535 = 4465. A negative id gives a negative key,
		// because Java's remainder takes the sign of the dividend. Ids that differ by a multiple
		// of 65535 share a key, e.g. 5 and 65540, and SparseIntArray.append then replaces the
		// earlier id with the later one.
		int key = controlId%65535;
		// The table is created on first use, and both branches record the same entry.
		if(null == controlIdAndStartActivityKeyMapping){
			controlIdAndStartActivityKeyMapping = new SparseIntArray();
			controlIdAndStartActivityKeyMapping.append(key, controlId);
		}
		else{
			controlIdAndStartActivityKeyMapping.append(key, controlId);
		}
		// The caller must pass this key as the request code so the result can be mapped back to
		// this control.
		return key;
	}

	/**
	 * Returns 0 when no mapping has been added yet or the key is unknown, so 0 cannot be told
	 * apart from a real control id of 0.
	 */
	public static int getControlIdByRequestKey(int key){
		// 0 is the value returned when no mapping is found.
		int controlId = 0;
		if(null != controlIdAndStartActivityKeyMapping){
			controlId = controlIdAndStartActivityKeyMapping.get(key, 0);
		}
		return controlId;
	}

	public static String getSpecialCharacter() {
		return specialCharacters;
	}

	private int form_Id;
	private int controlId;
	private int controlSequence;
	private int maxLength;
	private String controlCaption;
	private String controlType;
	private String controlDataType;
	private String controlDefaultValues="";
	/**
	 * Flag kept as a string and starting as "N"; isMandatoryValid in subclasses decides how it is
	 * used.
	 */
	private String mendatoryControl="N";
	private String levelTagName;
	private String controlTagName;
	/**
	 * Starts as an empty string rather than null, so getValue returns "" before anything is set.
	 */
	private String value="";
	/**
	 * Also a string flag that starts as "N".
	 */
	private String requiredRemarks="N";
	private int ASSOCIATED_CONTROL;
	private int CHILD_COUNT_CONTROL;
	private String REFRENCE_CONTROLS_ID;
	private String controlEvent;
	private int parentControlId;
	private String controlTag;
	private String dropDownControlTagName;
	private String showSelect;
	private String controlName;
	private String visibility;
	/**
	 * Stored as text; a new control starts with "VERTICAL".
	 */
	private String gridOrientation="VERTICAL";
	private int NAVIGATE_FORM_ID=0;
	private String IMAGE_URL;
	private String TO_BE_SAVED;
	private ArrayList<ChieldControlBean> childControl;
	private String FormType;
	private String onlineMode;
	private String validate;
	private String validateExp;
	private String validationMsg;
	private String columnDesign;
	private String areaColor;
	private String animation;
	private String color;
	private String font;
	private String legend;
	private String xAxis;
	private String yAxis;
	/**
	 * Stays null until it is set, unlike extraSetting, which starts as "".
	 */
	private String controlWidth=null;
	private String captionType=null;
	private int panelNo=0;
	private String panelName=null;
	private String extraSetting="";
	/**
	 * Transient, so it is null after deserialization until setOfflineAdapterMapping is called
	 * again.
	 */
	private transient ArrayList<LinkedHashMap<String, String>> offlineAdapterMapping;
	/*We store Multi Language data in HashMap<Integer, String>,Here Integer
	 *      helps us to identify  the Language & String will help us to the loaded text.*/
	private boolean isMultiLingual;
	/**
	 * Used as the key into languageData; it is 0 until set.
	 */
	private int selectedLanguageId;
	/**
	 * Package-private map from language id to caption text. When it is null, getControlCaption
	 * returns the plain controlCaption.
	 */
	HashMap<Integer, String> languageData;

	/**
	 * Null until setChieldControlIds is called; nothing here derives it from childControl.
	 */
	private List<Integer> chieldControlIds = null;

	private String controlHeight;

	private String captionFontStyle;
	private String captionFontFace;
	private String captionFontSize;
	private String captionFontColor;
	private String captionBackgroundColor;

	private String valueFontStyle;
	private String valueFontFace;
	private String valueFontSize;
	private String valueFontColor;
	private String valueBackgroundColor;


	/**
	 * The abstract methods below hold all view behaviour; this class only stores the configuration
	 * that they read back through the getters.
	 */
	public abstract View createControl(Context context);
	public abstract void createControls(MainActivity context, ControlBean controlBean,ViewGroup tablelayout,int key);
	public abstract String createInputXml(MainActivity activity, ViewGroup layoutToRead, int sequence);
	public abstract String readControlValue(MainActivity activity, ViewGroup layoutToRead, ControlBean controlBean);
	public abstract void populateControl(ViewGroup view, int sequence, ArrayList<LinkedHashMap<String, String>> dataset,MainActivity activity);
	/**
	 * Subclasses decide validity; this class only stores the mendatoryControl flag.
	 */
	public abstract boolean isMandatoryValid();
	public abstract String getControlValue();

	/**
	 * This pair is separate from the visibility field, which only stores a string and is not
	 * changed by these calls.
	 */
	public abstract void viewInvisible();
	public abstract void viewVisible();

	/**
	 * Hook for subclasses; does nothing by default.
	 */
	public void notifyToStart() {}
	
	
	/**
	 * Copies this control's language id onto every child. A null or empty list does nothing, and
	 * children attached later keep their own id until the language is set again.
	 */
	private void changeLanguageOfChildControl(){
		if(null!= childControl && childControl.size() > 0){
			for (ChieldControlBean tempChilControl : childControl) {
				tempChilControl.setSelectedLanguageId(this.selectedLanguageId);
			}
		}
	}
	
	public String getAnimation() {
		return animation;
	}
	public String getAreaColor() {
		return areaColor;
	}
	public int getAssociatedControl() {
		return ASSOCIATED_CONTROL;
	}
	public String getCaptionBackgroundColor() {
		return captionBackgroundColor;
	}
	public String getCaptionFontColor() {
		return captionFontColor;
	}
	public String getCaptionFontFace() {
		return captionFontFace;
	}
	public String getCaptionFontSize() {
		return captionFontSize;
	}
	public String getCaptionFontStyle() {
		return captionFontStyle;
	}
	public String getCaptionType() {
		return captionType;
	}
	public List<Integer> getChieldControlIds() {
		return chieldControlIds;
	}
	/**
	 * Returns the stored list itself, so changes made by a caller affect this control directly.
	 */
	public ArrayList<ChieldControlBean> getChildControl() {
		return childControl;
	}
	public int getChildCountControl() {
		return CHILD_COUNT_CONTROL;
	}
	public String getColor() {
		return color;
	}
	public String getColumnDesign() {
		return columnDesign;
	}
	/**
	 * Resolves the caption in the selected language, falling back to controlCaption when there is
	 * no map or no entry for that id. Example: with map {1:"Name", 2:"Nom"}, id 2 gives "Nom", and
	 * id 3 falls back to controlCaption. The isMultiLingual flag is never checked here.
	 */
	public String getControlCaption() {
		if(null == languageData){
			return controlCaption;
		}
		String caption = languageData.get(selectedLanguageId);
		// A key that is missing and a key mapped to null both fall back the same way.
		if( null == caption){
			return this.controlCaption;
		}
		else{
			return caption;
		}
	}
	public String getControlDataType() {
		return controlDataType;
	}
	public String getControlDefaultValues() {
		return controlDefaultValues;
	}
	public String getControlEvent() {
		return controlEvent;
	}
	public String getControlHeight() {
		return controlHeight;
	}
	public int getControlId() {
		return controlId;
	}
	public String getControlName() {
		return controlName;
	}
	public int getControlSequence() {
		return controlSequence;
	}
	public String getControlTag() {
		return controlTag;
	}
	public String getControlTagName() {
		return controlTagName;
	}
	public String getControlType() {
		return controlType;
	}
	public String getControlWidth() {
		return controlWidth;
	}
	public String getDropDownControlTagName() {
		return dropDownControlTagName;
	}
	public String getExtraSetting() {
		return extraSetting;
	}
	public String getFont() {
		return font;
	}
	public int getFormId() {
		return form_Id;
	}
	public String getFormType() {
		return FormType;
	}
	public String getGridOrientation() {
		return gridOrientation;
	}
	public String getIMAGE_URL() {
		return IMAGE_URL;
	}
	/**
	 * Returns the live map, so edits made through it change later caption lookups.
	 */
	public HashMap<Integer, String> getLanguageData() {
		return languageData;
	}
	public String getLegend() {
		return legend;
	}
	
	public String getLevelTagName() {
		return levelTagName;
	}
	public int getMaxLength() {
		return maxLength;
	}
	public String getMendatoryControl() {
		return mendatoryControl;
	}
	/**
	 * Only stored; no logic in this class reads it.
	 */
	public boolean isMultiLingual() {
		return isMultiLingual;
	}
	public int getNAVIGATE_FORM_ID() {
		return NAVIGATE_FORM_ID;
	}
	/**
	 * Null after deserialization, because the field is transient.
	 */
	public ArrayList<LinkedHashMap<String, String>> getOfflineAdapterMapping() {
		return offlineAdapterMapping;
	}
	public String getOnlineMode() {
		return onlineMode;
	}
	public String getPanelName() {
		return panelName;
	}
	public int getPanelNo() {
		return panelNo;
	}
	public int getParentControlId() {
		return parentControlId;
	}
	public String getREFRENCE_CONTROLS_ID() {
		return REFRENCE_CONTROLS_ID;
	}
	public String getRequiredRemarks() {
		return requiredRemarks;
	}
	public int getSelectedLanguageId() {
		return selectedLanguageId;
	}
	public String getShowSelect() {
		return showSelect;
	}
	/**
	 * The getter names here differ from their setters, e.g. setTO_BE_SAVED and getToBeSaved, or
	 * setASSOCIATED_CONTROL and getAssociatedControl, so search by field name when tracing uses.
	 */
	public String getToBeSaved() {
		return TO_BE_SAVED;
	}
	public String getValidate() {
		return validate;
	}
	public String getValidateExp() {
		return validateExp;
	}
	public String getValidationMsg() {
		return validationMsg;
	}
	public String getValue() {
		return value;
	}
	public String getValueBackgroundColor() {
		return valueBackgroundColor;
	}
	public String getValueFontColor() {
		return valueFontColor;
	}
	public String getValueFontFace() {
		return valueFontFace;
	}
	public String getValueFontSize() {
		return valueFontSize;
	}
	public String getValueFontStyle() {
		return valueFontStyle;
	}
	public String getVisibility() {
		return visibility;
	}
	public String getxAxis() {
		return xAxis;
	}
	public String getyAxis() {
		return yAxis;
	}
	/**
	 * Writes the field read by getAssociatedControl.
	 */
	public void setASSOCIATED_CONTROL(int aSSOCIATED_CONTROL) {
		ASSOCIATED_CONTROL = aSSOCIATED_CONTROL;
	}

	public void setAnimation(String animation) {
		this.animation = animation;
	}


	public void setAreaColor(String areaColor) {
		this.areaColor = areaColor;
	}
	public void setCaptionBackgroundColor(String captionBackgroundColor) {
		this.captionBackgroundColor = captionBackgroundColor;
	}
	public void setCaptionFontColor(String captionFontColor) {
		this.captionFontColor = captionFontColor;
	}
	public void setCaptionFontFace(String captionFontFace) {
		this.captionFontFace = captionFontFace;
	}
	public void setCaptionFontSize(String captionFontSize) {
		this.captionFontSize = captionFontSize;
	}
	public void setCaptionFontStyle(String captionFontStye) {
		this.captionFontStyle = captionFontStye;
	}
	public void setCaptionType(String captionType) {
		this.captionType = captionType;
	}
	public void setChieldControlIds(List<Integer> chieldControlIds) {
		this.chieldControlIds = chieldControlIds;
	}
	/**
	 * Stores the reference only; it does not push the current language to the new children, so
	 * call setSelectedLanguageId afterwards if they need it.
	 */
	public void setChildControl(ArrayList<ChieldControlBean> childControl) {
		this.childControl = childControl;
	}
	public void setChildCountControl(int cHILD_COUNT_CONTROL) {
		CHILD_COUNT_CONTROL = cHILD_COUNT_CONTROL;
	}
	public void setColor(String color) {
		this.color = color;
	}
	public void setColumnDesign(String columnDesign) {
		this.columnDesign = columnDesign;
	}
	public void setControlCaption(String controlCaption) {
		this.controlCaption = controlCaption;
	}
	public void setControlDataType(String controlDataType) {
		this.controlDataType = controlDataType;
	}
	public void setControlDefaultValues(String controlDefaultValues) {
		this.controlDefaultValues = controlDefaultValues;
	}
	public void setControlEvent(String controlEvent) {
		this.controlEvent = controlEvent;
	}

	public void setControlHeight(String controlHeight) {
		this.controlHeight = controlHeight;
	}

	public void setControlId(int controlId) {
		this.controlId = controlId;
	}
	public void setControlName(String controlName) {
		this.controlName = controlName;
	}
	public void setControlSequence(int sequence) {
		this.controlSequence = sequence;
	}
	public void setControlTag(String controlTag) {
		this.controlTag = controlTag;
	}
	public void setControlTagName(String controlTagName) {
		this.controlTagName = controlTagName;
	}
	public void setControlType(String controlType) {
		this.controlType = controlType;
	}
	public void setControlWidth(String controlWidth) {
		this.controlWidth = controlWidth;
	}
	public void setDropDownControlTagName(String dropDownControlTagName) {
		this.dropDownControlTagName = dropDownControlTagName;
	}
	public void setExtraSetting(String extraSetting) {
		this.extraSetting = extraSetting;
	}
	public void setFont(String font) {
		this.font = font;
	}
	public void setFormId(int formId) {
		this.form_Id = formId;
	}
	public void setFormType(String formType) {
		this.FormType = formType;
	}
	public void setGridOrientation(String gridOrientation) {
		this.gridOrientation = gridOrientation;
	}
	public void setIMAGE_URL(String iMAGE_URL) {
		IMAGE_URL = iMAGE_URL;
	}
	/**
	 * Because captions are resolved when they are read, this may be called before or after
	 * setSelectedLanguageId.
	 */
	public void setLanguageData(HashMap<Integer, String> languageData) {
		this.languageData = languageData;
	}
	public void setLegend(String legend) {
		this.legend = legend;
	}

	public void setLevelTagName(String levelTagName) {
		this.levelTagName = levelTagName;
	}
	public void setMaxLength(int maxLength) {
		this.maxLength = maxLength;
	}
	public void setMendatoryControl(String mendatoryControl) {
		this.mendatoryControl = mendatoryControl;
	}
	public void setMultiLingual(boolean isMultiLingual) {
		this.isMultiLingual = isMultiLingual;
	}
	public void setNAVIGATE_FORM_ID(int nAVIGATE_FORM_ID) {
		NAVIGATE_FORM_ID = nAVIGATE_FORM_ID;
	}
	public void setOfflineAdapterMapping(
			ArrayList<LinkedHashMap<String, String>> offlineAdapterMapping) {
		this.offlineAdapterMapping = offlineAdapterMapping;
	}
	public void setOnlineMode(String onlineMode) {
		this.onlineMode = onlineMode;
	}
	public void setPanelName(String panelName) {
		this.panelName = panelName;
	}
	public void setPanelNo(int panelNo) {
		this.panelNo = panelNo;
	}
	public void setParentControlId(int parentControlId) {
		this.parentControlId = parentControlId;
	}
	public void setREFRENCE_CONTROLS_ID(String rEFRENCE_CONTROLS_ID) {
		REFRENCE_CONTROLS_ID = rEFRENCE_CONTROLS_ID;
	}
	public void setRequiredRemarks(String requiredRemarks) {
		this.requiredRemarks = requiredRemarks;
	}
	/**
	 * Setting the language also updates every current child through changeLanguageOfChildControl.
	 */
	public void setSelectedLanguageId(int selectedLanguageId) {
		this.selectedLanguageId = selectedLanguageId;
		changeLanguageOfChildControl();
	}
	public void setShowSelect(String showSelect) {
		this.showSelect = showSelect;
	}
	public void setTO_BE_SAVED(String tO_BE_SAVED) {
		TO_BE_SAVED = tO_BE_SAVED;
	}
	public void setValidate(String validate) {
		this.validate = validate;
	}
	public void setValidateExp(String validateExp) {
		this.validateExp = validateExp;
	}
	public void setValidationMsg(String validationMsg) {
		this.validationMsg = validationMsg;
	}
	public void setValue(String value) {
		this.value = value;
	}
	public void setValueBackgroundColor(String valueBackgroundColor) {
		this.valueBackgroundColor = valueBackgroundColor;
	}
	public void setValueFontColor(String valueFontColor) {
		this.valueFontColor = valueFontColor;
	}
	public void setValueFontFace(String valueFontFace) {
		this.valueFontFace = valueFontFace;
	}
	public void setValueFontSize(String valueFontSize) {
		this.valueFontSize = valueFontSize;
	}
	public void setValueFontStyle(String valueFontStyle) {
		this.valueFontStyle = valueFontStyle;
	}
	public void setVisibility(String visibility) {
		this.visibility = visibility;
	}
	public void setxAxis(String xAxis) {
		this.xAxis = xAxis;
	}
	public void setyAxis(String yAxis) {
		this.yAxis = yAxis;
	}

	public static ProjectLanguages getpLang() {
		return pLang;
	}
	/**
	 * Static setter, so the value is shared by every ControlBean rather than held per instance.
	 */
	public static void setpLang(ProjectLanguages pLang) {
		ControlBean.pLang = pLang;
	}

	/**
	 * Prints the raw controlCaption rather than the translated caption, and calls toString on the
	 * child list and the offline mapping. It leaves out languageData, isMultiLingual,
	 * selectedLanguageId and the static fields.
	 */
	@Override
	public String toString() {
		return "ControlBean{" +
				"form_Id=" + form_Id +
				", controlId=" + controlId +
				", controlSequence=" + controlSequence +
				", maxLength=" + maxLength +
				", controlCaption='" + controlCaption + '\'' +
				", controlType='" + controlType + '\'' +
				", controlDataType='" + controlDataType + '\'' +
				", controlDefaultValues='" + controlDefaultValues + '\'' +
				", mendatoryControl='" + mendatoryControl + '\'' +
				", levelTagName='" + levelTagName + '\'' +
				", controlTagName='" + controlTagName + '\'' +
				", value='" + value + '\'' +
				", requiredRemarks='" + requiredRemarks + '\'' +
				", ASSOCIATED_CONTROL=" + ASSOCIATED_CONTROL +
				", CHILD_COUNT_CONTROL=" + CHILD_COUNT_CONTROL +
				", REFRENCE_CONTROLS_ID='" + REFRENCE_CONTROLS_ID + '\'' +
				", controlEvent='" + controlEvent + '\'' +
				", parentControlId=" + parentControlId +
				", controlTag='" + controlTag + '\'' +
				", dropDownControlTagName='" + dropDownControlTagName + '\'' +
				", showSelect='" + showSelect + '\'' +
				", controlName='" + controlName + '\'' +
				", visibility='" + visibility + '\'' +
				", gridOrientation='" + gridOrientation + '\'' +
				", NAVIGATE_FORM_ID=" + NAVIGATE_FORM_ID +
				", IMAGE_URL='" + IMAGE_URL + '\'' +
				", TO_BE_SAVED='" + TO_BE_SAVED + '\'' +
				", childControl=" + childControl +
				", FormType='" + FormType + '\'' +
				", onlineMode='" + onlineMode + '\'' +
				", validate='" + validate + '\'' +
				", validateExp='" + validateExp + '\'' +
				", validationMsg='" + validationMsg + '\'' +
				", columnDesign='" + columnDesign + '\'' +
				", areaColor='" + areaColor + '\'' +
				", animation='" + animation + '\'' +
				", color='" + color + '\'' +
				", font='" + font + '\'' +
				", legend='" + legend + '\'' +
				", xAxis='" + xAxis + '\'' +
				", yAxis='" + yAxis + '\'' +
				", controlWidth='" + controlWidth + '\'' +
				", captionType='" + captionType + '\'' +
				", panelNo=" + panelNo +
				", panelName='" + panelName + '\'' +
				", offlineAdapterMapping=" + offlineAdapterMapping +
				", chieldControlIds=" + chieldControlIds +
				", controlHeight=" + controlHeight +
				", extraSetting=" + extraSetting +
				", captionFontStyle=" + captionFontStyle +
				", captionFontFace=" + captionFontFace +
				", captionFontSize=" + captionFontSize +
				", captionFontColor=" + captionFontColor +
				", captionBackgroundColor=" + captionBackgroundColor +
				", valueFontStyle=" + valueFontStyle +
				", valueFontFace=" + valueFontFace +
				", valueFontSize=" + valueFontSize +
				", valueFontColor=" + valueFontColor +
				", valueBackgroundColor=" + valueBackgroundColor +
				'}';
	}



}
