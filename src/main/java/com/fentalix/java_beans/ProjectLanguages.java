/*
 * Keeps a project's language settings as maps keyed by language id, plus a default and a selected
 * id, and offers a static check of whether a character code fits the range picked by a language
 * id. getSelectedLanguageId treats 0 as no selection and falls back to the default id.
 * validateInput reads only the static ranges, never instance fields, so it needs no instance.
 */
package com.fentalix.java_beans;

import java.util.HashMap;

import android.util.Range;

//ProjectLanguages.java
public class ProjectLanguages {

    private HashMap<Integer, String> languageData;

    public HashMap<Integer, String> getLanguageData() {
        return languageData;
    }

    public void setLanguageData(HashMap<Integer, String> languageData) {
        this.languageData = languageData;
    }

    public int getDefaultLanguageId() {
        return defaultLanguageId;
    }

    public void setDefaultLanguageId(int defaultLanguageId) {
        this.defaultLanguageId = defaultLanguageId;
    }

    public HashMap<Integer, String> getLanguageCodes() {
        return languageCodes;
    }

    public void setLanguageCodes(HashMap<Integer, String> languageCodes) {
        this.languageCodes = languageCodes;
    }

    public HashMap<Integer, String> getLanguageNames() {
        return languageNames;
    }

    public void setLanguageNames(HashMap<Integer, String> languageNames) {
        this.languageNames = languageNames;
    }

    public HashMap<Integer, Boolean> getIsMultilingualLanguage() {
        return isMultilingualLanguage;
    }

    public void setIsMultilingualLanguage(HashMap<Integer, Boolean> isMultilingualLanguage) {
        this.isMultilingualLanguage = isMultilingualLanguage;
    }

    public int getSelectedLanguageId() {
        // Example: selected 0 with default 3 gives 3; selected 5 gives 5 whatever the default is.
        return selectedLanguageId == 0 ? defaultLanguageId : selectedLanguageId;
    }

    public void setSelectedLanguageId(int selectedLanguageId) {
        this.selectedLanguageId = selectedLanguageId;
    }

    private int defaultLanguageId;
    private HashMap<Integer, String> languageCodes, languageNames;
    private HashMap<Integer, Boolean> isMultilingualLanguage;
    private int selectedLanguageId;

    /**
     * Range.create bounds are inclusive, so codes 32 through 64 pass for every language id,
     * including ids with no case in the switch.
     */
    private static Range<Integer> common = Range.create(0x0020, 0x0040);
    private static Range<Integer> rangeHindi = Range.create(2305, 2416);
    private static Range<Integer> rangePunjabi = Range.create(2561, 2677);
    private static Range<Integer> rangeGujrati = Range.create(2688, 2815);
    private static Range<Integer> rangeTamil = Range.create(2944, 3071);
    private static Range<Integer> rangeTelgu = Range.create(3072, 3199);
    private static Range<Integer> rangeKannada = Range.create(3200, 3387);
    private static Range<Integer> rangeEnglishUs1 = Range.create(0, 127);
    private static Range<Integer> rangeEnglishUs2 = Range.create(65, 90);
    private static Range<Integer> rangeEnglishUs3 = Range.create(97, 122);

    @Override
    public String toString() {
        return "ProjectLanguages{" +
                "languageData=" + languageData +
                ", defaultLanguageId=" + defaultLanguageId +
                ", languageCodes=" + languageCodes +
                ", languageNames=" + languageNames +
                ", isMultilingualLanguage=" + isMultilingualLanguage +
                ", selectedLanguageId=" + selectedLanguageId +
                '}';
    }

    /**
     * Example: validateInput(2, 2350) is true because 2305 <= 2350 <= 2416, while validateInput(6,
     * 65) is false because 65 lies outside the shared range and 6 has no case.
     */
    public static boolean validateInput(int languageId, int charCode) {
        if (common.contains(charCode))
            return true;
        boolean valid;
        switch (languageId) {
            case 1:
                // Any code from 0 through 127 passes through rangeEnglishUs1, and the two narrower
                // ranges fall inside it.
                valid = rangeEnglishUs1.contains(charCode) || rangeEnglishUs2.contains(charCode) || rangeEnglishUs3.contains(charCode);
                break;
            case 2:
                valid = rangeHindi.contains(charCode);
                break;
            case 3:
                valid = rangePunjabi.contains(charCode);
                break;
            case 4:
                valid = rangeGujrati.contains(charCode);
                break;
            case 5:
                valid = rangeKannada.contains(charCode);
                break;
            case 9:
                valid = rangeTamil.contains(charCode);
                break;
            case 10:
                valid = rangeTelgu.contains(charCode);
                break;
            // Ids with no case, such as 0, 6, 7 and 8, accept only the shared range checked above.
            default:valid = false;
        }
        return valid;
    }
}
