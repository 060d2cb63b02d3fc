package unnamed;

/** Values the form controls share while a form is open. controlMode and surveyType are parsed as ints. */
public class GlobalState {
    public static String controlMode = "0";
    public static String surveyType = "0";
    public static String currentFormId = "";
    public static String currentControlId = "";
    public static String selectedValue = "";
    public static String overrideValue = "";
    public static String editableValue = "";
    public static String employeeName = "";
    public static String outgoingCount = "0";
}
