/*
 * Describes one child control of a form: its id and parent link, control and data type, layout and
 * validation settings, caption, image links, and caption and value styling. Every field is mutable
 * and set one at a time through setters. Flags such as isVisible, mandatory and isLabel are typed
 * as String, so callers compare text rather than booleans. The caption can be localised: when a
 * language-id-to-caption map is set, getCaption looks up the selected language id and falls back
 * to the plain caption. For a translated result, setMultilingualChildData and
 * setSelectedLanguageId must both run before getCaption.
 */
package com.fentalix.java_beans;

import java.io.Serializable;
import java.util.HashMap;

public class ChieldControlBean implements Serializable{

	/**
	 * Integer fields default to 0 until set, so an unset selectedLanguageId makes getCaption look
	 * up key 0 in the language map.
	 */
	private int controlId,
	            parentControlId,
	            controlTypeId,
	            dataTypeId,
	            rowNumber,
	            maxLen,
	            timeToLive,
	            selectedLanguageId;

	/**
	 * String settings start null; getters hand back null and toString prints 'null' until a setter
	 * runs.
	 */
	private String controlName,
	               parentControlName,
	               controlType,
	               dataType,
	               isVisible,
			       textAlignment,
			       defaultValue,
			       width,
			       valuePosition,
			       mandatory,
			       caption,
			       isLabel,
			       mode, 
			       imageUrl,
			       iconUrl,
			       extraSetting,
			       captionFontStyle,
			       captionFontFace,
			       captionFontSize,
			       captionFontColor,
			       captionBackgroundColor,
			       valueFontStyle,
			       valueFontFace,
			       valueFontSize,
			       valueFontColor,
			       valueBackgroundColor;

    /**
     * getCaption never reads this flag; the caption choice depends only on whether
     * multilingualChildData is non-null.
     */
    private boolean isMultilingualChild;

    /**
     * Maps a language id to the caption in that language; getCaption autoboxes selectedLanguageId
     * to use it as the key.
     */
    private HashMap<Integer, String> multilingualChildData;

    /**
     * With no map, returns the base caption; otherwise returns the entry for selectedLanguageId,
     * or the base caption when that id is absent or maps to null. Example: map {1: "Name", 2:
     * "Naam"}, caption "Name", language 2 gives "Naam", language 3 gives "Name".
     */
    public String getCaption() {
        if(multilingualChildData == null) {
            return caption;
        } else {
            String tmp = multilingualChildData.get(selectedLanguageId);
            return tmp == null ? caption : tmp;
        }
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

    public int getControlId() {
        return controlId;
    }

    public String getControlName() {
        return controlName;
    }

    public String getControlType() {
        return controlType;
    }

    public int getControlTypeId() {
        return controlTypeId;
    }

    public String getDataType() {
        return dataType;
    }

    public int getDataTypeId() {
        return dataTypeId;
    }

    public String getDefaultValue() {
        return defaultValue;
    }

    public String getExtraSetting() {
        return extraSetting;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getIsLabel() {
        return isLabel;
    }

    /**
     * isVisible comes back as exactly the string that was set, with no case folding or conversion
     * to boolean.
     */
    public String getIsVisible() {
        return isVisible;
    }

    public String getMandatory() {
        return mandatory;
    }

    public int getMaxLen() {
        return maxLen;
    }

    public String getMode() {
        return mode;
    }

    /**
     * Returns the stored map itself, so changes a caller makes to it change what getCaption
     * returns afterwards.
     */
    public HashMap<Integer, String> getMultilingualChildData() {
        return multilingualChildData;
    }

    public int getParentControlId() {
        return parentControlId;
    }

    public String getParentControlName() {
        return parentControlName;
    }

    public int getRowNumber() {
        return rowNumber;
    }

    public String getTextAlignment() {
        return textAlignment;
    }

    public int getTimeToLive() {
        return timeToLive;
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

    public String getValuePosition() {
        return valuePosition;
    }

    public String getWidth() {
        return width;
    }

    public boolean isMultilingualChild() {
        return isMultilingualChild;
    }

    /**
     * Sets the fallback caption only; while the language map holds the selected id, getCaption
     * keeps returning the translated text.
     */
    public void setCaption(String caption) {
        this.caption = caption;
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

    public void setCaptionFontStyle(String captionFontStyle) {
        this.captionFontStyle = captionFontStyle;
    }

    public void setControlId(int controlId) {
        this.controlId = controlId;
    }

    public void setControlName(String controlName) {
        this.controlName = controlName;
    }

    public void setControlType(String controlType) {
        this.controlType = controlType;
    }

    public void setControlTypeId(int controlTypeId) {
        this.controlTypeId = controlTypeId;
    }

    public void setDataType(String dataType) {
        this.dataType = dataType;
    }

    public void setDataTypeId(int dataTypeId) {
        this.dataTypeId = dataTypeId;
    }

    public void setDefaultValue(String defaultValue) {
        this.defaultValue = defaultValue;
    }

    public void setExtraSetting(String extraSetting) {
        this.extraSetting = extraSetting;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setIsLabel(String isLabel) {
        this.isLabel = isLabel;
    }

    public void setIsVisible(String isVisible) {
        this.isVisible = isVisible;
    }

    public void setMandatory(String mandatory) {
        this.mandatory = mandatory;
    }

    public void setMaxLen(int maxLen) {
        this.maxLen = maxLen;
    }

    public void setMode(String mode) {
        this.mode = mode;
    }

    /**
     * Only records the flag; it neither creates nor clears multilingualChildData.
     */
    public void setMultilingualChild(boolean multilingualChild) {
        isMultilingualChild = multilingualChild;
    }

    /**
     * The map is kept by reference, not copied, and passing null sends getCaption back to the
     * plain caption.
     */
    public void setMultilingualChildData(HashMap<Integer, String> multilingualChildData) {
        this.multilingualChildData = multilingualChildData;
    }

    public void setParentControlId(int parentControlId) {
        this.parentControlId = parentControlId;
    }

    public void setParentControlName(String parentControlName) {
        this.parentControlName = parentControlName;
    }

    public void setRowNumber(int rowNumber) {
        this.rowNumber = rowNumber;
    }

    /**
     * There is no matching getter; this id is read only inside getCaption.
     */
    public void setSelectedLanguageId(int selectedLanguageId) {
        this.selectedLanguageId = selectedLanguageId;
    }

    public void setTextAlignment(String textAlignment) {
        this.textAlignment = textAlignment;
    }

    public void setTimeToLive(int timeToLive) {
        this.timeToLive = timeToLive;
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

    public void setValuePosition(String valuePosition) {
        this.valuePosition = valuePosition;
    }

    public void setWidth(String width) {
        this.width = width;
    }

	/**
	 * Lists the scalar fields in an order that differs from their declarations. The ten style
	 * fields are printed without quotes. selectedLanguageId, isMultilingualChild and the language
	 * map are left out, so the raw caption field appears rather than the translated one.
	 */
	@Override
	public String toString() {
		return "ChieldControlBean{" +
				"controlId=" + controlId +
				", parentControlId=" + parentControlId +
				", controlName='" + controlName + '\'' +
				", parentControlName='" + parentControlName + '\'' +
				", controlTypeId=" + controlTypeId +
				", controlType='" + controlType + '\'' +
				", dataType='" + dataType + '\'' +
				", dataTypeId=" + dataTypeId +
				", isVisible='" + isVisible + '\'' +
				", rowNumber=" + rowNumber +
				", textAlignment='" + textAlignment + '\'' +
				", defaultValue='" + defaultValue + '\'' +
				", width='" + width + '\'' +
				", valuePosition='" + valuePosition + '\'' +
				", mandatory='" + mandatory + '\'' +
				", caption='" + caption + '\'' +
				", maxLen=" + maxLen +
				", timeToLive=" + timeToLive +
				", isLabel='" + isLabel + '\'' +
				", mode='" + mode + '\'' +
				", imageUrl='" + imageUrl + '\'' +
				", iconUrl='" + iconUrl + '\'' +
				", extraSetting='" + extraSetting + '\'' +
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
