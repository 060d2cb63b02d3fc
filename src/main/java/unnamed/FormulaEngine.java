package unnamed;

import android.content.DialogInterface;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.fentalix.ATTENDANCE.R;
import com.fentalix.datadesignstudio.MainActivity;
import com.fentalix.java_beans.ChieldControlBean;
import com.fentalix.java_beans.ControlBean;
import com.fentalix.java_beans.FormulaBean;
import com.fentalix.java_beans.ValidationBean;

import java.io.File;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.RoundingMode;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Stack;

public class FormulaEngine {
    /**
     * Date-only format used by DAYDIFF, MONTHDIFF, YEARDIFF and GETDATE: a two-digit day, a
     * three-letter month name and a four-digit year. Locale.US keeps the month names in English
     * whatever the device language, so stored values parse the same on every device.
     * SimpleDateFormat keeps parse state inside the instance, so these three fields must not be
     * used from several threads at once.
     */
    public transient final SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MMM-yyyy", Locale.US);
    /**
     * Date plus 24-hour time; GETNOW formats with it, and parseDateOrTime tries it first so that a
     * time part is not lost.
     */
    public transient final SimpleDateFormat dateTimeFormat = new SimpleDateFormat("dd-MMM-yyyy HH:mm:ss", Locale.US);
    /**
     * Time of day only, used by GETTIME and as parseDateOrTime's second try. A parsed time lands
     * on the epoch day, so spans between two times come out right, but a time mixed with a full
     * date-time gives a span of decades.
     */
    public transient final SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss", Locale.US);


    /**
     * Appends the current value of one non-grid control, named by the id string in controls, to
     * currentEvaluable. The branches test the type string or the bean class in the order written,
     * and the first match wins. A control that matches none, or whose view lookup finds nothing,
     * adds no entry, which leaves the operand list one shorter. Values are added as whole strings,
     * so text containing spaces stays a single operand.
     */
    public final void addBeanValue(ControlBean mockControlBean, List<String> currentEvaluable, ViewGroup tableLayout, String controls, String insertRowCount, String evaluationType) {
        if (mockControlBean.getControlType().equalsIgnoreCase("LABEL")) {
            // Label and textbox values come from the bean; the checkbox, radio, multiline and
            // barcode branches read the live view instead.
            currentEvaluable.add(((LabelControl) mockControlBean).getControlValue());
        } else if (mockControlBean.getControlType().equalsIgnoreCase("DROPDOWNLIST")) {
            String controlValue = mockControlBean.getControlValue();
            // A list with nothing chosen is recorded as the marker "--Select--". evaluateRpn turns
            // the marker back into an empty operand, which *, /, +, < and > then read as 0.
            if (controlValue.equals("")) {
                controlValue = "--Select--";
            }
            currentEvaluable.add(controlValue);
        } else if (mockControlBean.getControlType().equalsIgnoreCase("CHECKBOX")) {
            // The checkbox is found by an Integer tag equal to the id. findViewWithTag compares
            // with equals, so a String tag holding the same digits would not match.
            CheckBox checkBox = tableLayout.findViewWithTag(Integer.parseInt(controls));
            if (checkBox != null) {
                if (checkBox.isChecked()) {
                    currentEvaluable.add("Y");
                } else {
                    currentEvaluable.add("N");
                }
            }
        } else if (mockControlBean.getControlType().equalsIgnoreCase("RADIOBUTTON")) {
            RadioGroup radioGroup = tableLayout.findViewById(Integer.parseInt(controls));
            // With nothing checked, getCheckedRadioButtonId returns View.NO_ID and findViewById
            // gives null, so the operand becomes an empty string instead of being skipped.
            RadioButton selectedButton = radioGroup.findViewById(radioGroup.getCheckedRadioButtonId());
            if (selectedButton != null && selectedButton.getText().length() != 0) {
                currentEvaluable.add(selectedButton.getText().toString());
            } else {
                currentEvaluable.add("");
            }
        } else if (mockControlBean.getControlType().equalsIgnoreCase("TEXTBOX")) {
            currentEvaluable.add(mockControlBean.getControlValue());
        } else if (mockControlBean.getControlType().equalsIgnoreCase("MULTILINE TEXTBOX")) {
            EditText editText = tableLayout.findViewById(Integer.parseInt(controls));
            currentEvaluable.add(editText.getText().toString());
        } else if (mockControlBean instanceof DocumentUploadControl) {
            // A blank file name yields the literal text NULL, so a formula can test for a missing
            // document with [NULL].
            File file = new File(((DocumentUploadControl) mockControlBean).getSelectedFileName());
            if (file.getName().isEmpty()) {
                currentEvaluable.add("NULL");
            } else {
                currentEvaluable.add(file.getName());
            }
        } else if (mockControlBean.getControlType().equalsIgnoreCase("CHART")) {
            currentEvaluable.add(((ChartBean) mockControlBean).getValue());
        } else if (mockControlBean instanceof MultiSelectControl) {
            currentEvaluable.add(((MultiSelectControl) mockControlBean).getControlValue());
        } else if (mockControlBean instanceof FaceScanBean) {
            currentEvaluable.add(((FaceScanBean) mockControlBean).getStoredValue());
        } else if (mockControlBean.getControlType().equalsIgnoreCase("BARCODE")) {
            // The barcode container view holds its text field under the R.id.SECONDARY_VIEW tag,
            // and that field's text is the operand; a missing container adds no entry.
            View container = tableLayout.findViewById(Integer.parseInt(controls));
            if (container != null) {
                EditText editText = (EditText) container.getTag(R.id.SECONDARY_VIEW);
                currentEvaluable.add(editText.getText().toString());
            }
        } else if (mockControlBean instanceof MapLocationControl) {
            currentEvaluable.add(((MapLocationControl) mockControlBean).getLocationValue());
        } else if (mockControlBean instanceof FileUploadControl) {
            ((FileUploadControl) mockControlBean).getFileUri();
            // File.length() is 0 both for an empty file and for a path that does not exist, so
            // either case, like a blank name, gives an empty operand.
            File file = new File(((FileUploadControl) mockControlBean).getSelectedFilePath());
            if (file.getName().isEmpty()) {
                currentEvaluable.add("");
            } else {
                if (file.length() == 0) {
                    currentEvaluable.add("");
                } else {
                    currentEvaluable.add(file.getName());
                }

            }
        }
    }

    /**
     * Appends one grid cell. controls is the column's child-control id and insertRowCount is the
     * row index; the cell view is keyed by column id, the word grid and the row, so column 12 of
     * row 3 is "12grid3". An empty cell becomes "0" when the column's data type is NUMERIC,
     * INTEGER or DECIMAL and "" otherwise, so arithmetic on a numeric column never sees blank
     * text.
     */
    public final void addGridValue(ControlBean mockControlBean, List<String> currentEvaluable, ViewGroup tableLayout, String controls, String insertRowCount, String evaluationType) {

        GridTextControl gridTextControl = ((GridTextControl) mockControlBean);
        ArrayList<ChieldControlBean> chieldControlBeans = gridTextControl.getChildControl();
        String datatype = "";
        boolean isControlTypeNumeric = false;
        // If several child controls share the id, the last one's data type is used; no match
        // leaves the type empty, which counts as not numeric.
        for (ChieldControlBean bean : chieldControlBeans) {
            if (bean.getControlId() == Integer.parseInt(controls)) {
                datatype = bean.getDataType();
            }
        }
        if (datatype.equalsIgnoreCase("NUMERIC") || datatype.equalsIgnoreCase("INTEGER") || datatype.equalsIgnoreCase("DECIMAL")) {
            isControlTypeNumeric = true;
        }
        String tempValue = "Y";
        // Fixed-header grids hold their cell views in the layout itself, found by String tag;
        // other orientations are read from the FormGridAdapter's map under the same key.
        if (gridTextControl.getGridOrientation().equalsIgnoreCase("FIXEDHEADER")) {
            View view = tableLayout.findViewWithTag(controls + "grid" + insertRowCount);
            // Checkbox cells are handled first and return at once, so their Y or N is added
            // without going through the empty-cell rule at the end.
            if (view instanceof CheckBox) {
                CheckBox checkBox = (CheckBox) view;
                if (checkBox != null) {
                    if (checkBox.isChecked()) {
                        currentEvaluable.add("Y");
                    } else {
                        currentEvaluable.add("N");
                    }
                }
                return;
            } else if (view instanceof TextView) {
                TextView gridText = (TextView) view;
                if (gridText != null && !gridText.getText().toString().equalsIgnoreCase("")) {
                    tempValue = gridText.getText().toString();
                } else {
                    tempValue = "";
                }
            } else if (view instanceof EditText) {
                EditText editText = (EditText) view;
                if (editText != null && !editText.getText().toString().equalsIgnoreCase("")) {
                    tempValue = editText.getText().toString();
                } else {
                    tempValue = "";
                }
            } else if (view instanceof Spinner) {
                Spinner gridText = (Spinner) view;
                if (gridText != null) {
                    // A spinner cell gives the selected item's row id from its adapter, not its
                    // visible text.
                    tempValue = String.valueOf(gridText.getSelectedItemId());
                } else {
                    tempValue = "";
                }
            } else if (view instanceof CheckBox) {
                CheckBox checkBox = (CheckBox) view;
                if (checkBox != null) {
                    if (checkBox.isChecked()) {
                        tempValue = "Y";
                    } else {
                        tempValue = "N";
                    }
                } else {
                    tempValue = "";
                }
            } else {
                // A missing cell (null view) or any other view type counts as empty.
                tempValue = "";
            }
        } else {
            FormGridAdapter formGridAdapter = ((FormGridAdapter) gridTextControl.getRecyclerView().getAdapter());
            HashMap<String, View> gridViewsHashMap = (HashMap<String, View>) formGridAdapter.getGridViews();
            View view = gridViewsHashMap.get(controls + "grid" + insertRowCount);
            // CheckBox is a TextView subclass, so it is excluded here and reaches its own Y or N
            // branch below.
            if (view instanceof TextView && !(view instanceof CheckBox)) {
                TextView gridText = (TextView) view;
                if (gridText != null && !gridText.getText().toString().equalsIgnoreCase("")) {
                    tempValue = gridText.getText().toString();
                } else {
                    tempValue = "";
                }
            } else if (view instanceof EditText) {
                EditText editText = (EditText) view;
                if (editText != null && !editText.getText().toString().equalsIgnoreCase("")) {
                    tempValue = editText.getText().toString();
                } else {
                    tempValue = "";
                }
            } else if (view instanceof Spinner) {
                Spinner gridText = (Spinner) view;
                if (gridText != null) {
                    tempValue = String.valueOf(gridText.getSelectedItemId());
                } else {
                    tempValue = "";
                }
            } else if (view instanceof CheckBox) {
                CheckBox checkBox = (CheckBox) view;
                if (checkBox != null) {
                    if (checkBox.isChecked()) {
                        tempValue = "Y";
                    } else {
                        tempValue = "N";
                    }
                } else {
                    tempValue = "";
                }
            } else {
                tempValue = "";
            }
        }
        // Example: a blank cell in an INTEGER column adds "0", while a blank cell in a text column
        // adds "".
        if (tempValue.isEmpty()) {
            if (isControlTypeNumeric) {
                tempValue = "0";
            } else {
                tempValue = "";
            }
            currentEvaluable.add(tempValue);
        } else {
            currentEvaluable.add(tempValue);
        }
    }

    /**
     * Translates one formula token into zero or one operands, and the order of the tests matters.
     * Bracketed literals are checked before the dot test, so a bracketed decimal such as [2.5], or
     * a column sum written by expandSumTokens, stays a constant. An unbracketed token with a dot
     * is always read as grid.column, and a digits-only token is always a control id, so numeric
     * constants need brackets; an id with no control adds nothing.
     */
    public final void evaluateToken(String token, List<String> currentEvaluable, ViewGroup tableLayout, String insertRowCount, String evaluationType) {
        // The leading IF word that splitIfThenElse leaves in the condition part is skipped here,
        // as are empty tokens from leading whitespace.
        if (token.isEmpty() || token.equals("IF")) {
            return;
        }
        if (token.matches("\\[(.*?)\\]") && !token.isEmpty()) {
            // A quoted literal loses one bracket and one quote mark at each end, so ["Yes"]
            // becomes Yes. An unquoted literal keeps what lies between the first [ and the first
            // ], so [5] becomes 5.
            if (token.contains("\"")) {
                currentEvaluable.add(token.substring(token.indexOf("[") + 2, token.length() - 2));
            } else {
                currentEvaluable.add(token.substring(token.indexOf("[") + 1, token.indexOf("]")));
            }
        } else if (token.contains(".")) {
            String[] parts = token.split("\\.");
            // A grid reference is split at the dot, so 40.12 reads column 12 of grid 40 at row
            // insertRowCount.
            ControlBean mockControlBean = ((MainActivity) tableLayout.getContext()).controlsById.get(Integer.parseInt(parts[0]));
            addGridValue(mockControlBean, currentEvaluable, tableLayout, parts[1], insertRowCount, evaluationType);
        } else if (token.matches("[0-9]*")) {
            ControlBean mockControlBean = ((MainActivity) tableLayout.getContext()).controlsById.get(Integer.parseInt(token));
            if (mockControlBean != null) {
                addBeanValue(mockControlBean, currentEvaluable, tableLayout, token, "", "");
            }
        } else {
            // Operators, function names and any other text pass through unchanged for evaluateRpn.
            currentEvaluable.add(token);
        }
    }

    /**
     * Returns the grid id from the first unbracketed dotted token, but only when no row index was
     * supplied. Otherwise, or when there is no such token, it returns 0, which callers take to
     * mean a single run instead of one run per grid row. Example: "40.12 [2] *" with a null row
     * index returns 40. Bracketed sums such as [55.5] are passed over by the bracket test, so a
     * formula whose only dots come from expandSumTokens is not treated as a grid formula.
     */
    public final int parseGridRowIndex(String formula, String insertRowCount) {
        if (formula.contains(".") && insertRowCount == null) {
            String[] tokens = formula.split("\\s+");
            for (String token : tokens) {
                if (!token.matches("\\[(.*?)\\]") && token.contains(".")) {
                    String[] tempString = token.split("\\.");
                    return Integer.parseInt(tempString[0]);
                }
            }
        }
        return 0;
    }

    /**
     * Evaluates a postfix token list. Operands go on the stack; each operator pops its arguments,
     * the last pushed (right-hand) operand first, and pushes its result as a string. Booleans are
     * "true"/"false", and "EXP" signals too few or unparsable date operands.
     */
    public String evaluateRpn(List<String> tokens) {

        // Operands and results are all kept as strings. Numeric results are Java double text, so 3
        // times 4 yields "12.0", and because "=" compares text, "12.0" does not equal [12].
        Stack<String> stack = new Stack<>();

        for (String token : tokens) {
            // A list with nothing chosen becomes an empty operand.
            if (token.matches("--Select--")) {
                stack.push("");
            } else if (token.matches("(\\d+(?:\\.\\d+)?)")) {
                stack.push(token);
            } else if (token.matches("([0-9]{2})-([a-zA-Z]+)-([0-9]{4})") || token.contains("AM") || token.contains("PM")) {
                stack.push(token);
            } else if (token.equals("*")) {
                // For *, / and + an empty operand counts as 0. The popped pair is pushed back with
                // blanks replaced and then popped again, so the first of the second pops gives the
                // left operand.
                String right = stack.pop();
                String left = stack.pop();
                if (right.length() == 0) {
                    stack.push("0");
                } else {
                    stack.push(right);
                }
                if (left.length() == 0) {
                    stack.push("0");
                } else {
                    stack.push(left);
                }
                double a = Double.parseDouble(stack.pop());
                double b = Double.parseDouble(stack.pop());
                // Example: [6] times an empty operand gives 0.0.
                stack.push("" + b * a);
            } else if (token.equals("-")) {
                // Subtraction has no blank-to-zero step. Here b is the left operand and a the
                // right, so [10] [3] - gives 7.0; an empty or non-numeric operand makes
                // Double.parseDouble throw NumberFormatException.
                double a = Double.parseDouble(stack.pop());
                double b = Double.parseDouble(stack.pop());
                stack.push("" + (b - a));
            } else if (token.equals("/")) {
                String right = stack.pop();
                String left = stack.pop();

                if (right.length() == 0) {
                    stack.push("0");
                } else {
                    stack.push(right);
                }
                if (left.length() == 0) {
                    stack.push("0");
                } else {
                    stack.push(left);
                }

                double a = Double.parseDouble(stack.pop());
                double b = Double.parseDouble(stack.pop());
                // After the re-push, a is the left operand and b the right, so [10] [4] / gives
                // 2.5. Division is done in doubles, so a zero divisor yields Infinity or NaN text
                // instead of an exception.
                stack.push("" + (a / b));
            } else if (token.equals("+")) {
                String right = stack.pop();
                String left = stack.pop();

                if (right.length() == 0) {
                    right = "0";
                    stack.push(right);
                } else {
                    stack.push(right);
                }
                if (left.length() == 0) {
                    left = "0";
                    stack.push(left);
                } else {
                    stack.push(left);
                }
                double a = Double.parseDouble(stack.pop());
                double b = Double.parseDouble(stack.pop());
                // Example: [2.5] plus an unanswered text box gives 2.5.
                stack.push("" + (a + b));
            } else if (token.equals("!=")) {
                String left = stack.pop();
                String right = stack.pop();
                // Inequality is a case-insensitive text comparison and is symmetric, so pop order
                // does not matter; [Y] and y count as equal.
                if (!left.equalsIgnoreCase(right)) {
                    stack.push("true"); // Push "true" if left is not equal to right
                } else {
                    stack.push("false"); // Push "false" if left is equal to right
                }
            } else if (token.equals(">=")) {
                // Unlike <= below, >= parses its operands directly, so a blank or non-numeric
                // operand throws NumberFormatException.
                double right = Double.parseDouble(stack.pop());
                double left = Double.parseDouble(stack.pop());
                stack.push("" + (left >= right));
            } else if (token.equals("<=")) {
                // parseDoubleSafe maps blank or non-numeric text to 0.0, so a blank value compared
                // with <= 0 is true.
                double right = parseDoubleSafe(stack.pop());
                double left = parseDoubleSafe(stack.pop());
                stack.push("" + (left <= right));
            } else if(token.equals("S+")){
                // S+ is unary here: it only re-parses the top operand as a double, so 5 becomes
                // 5.0. Summing a grid column happens earlier, in expandSumTokens.
                stack.push(""+Double.parseDouble(stack.pop()));
            } else if (token.equals("=")) {
                try {
                    // Equality is a case-insensitive text comparison. With fewer than two operands
                    // pop throws EmptyStackException; the catch turns that into false and drops
                    // any operand already popped.
                    String left = stack.pop();
                    String right = stack.pop();
                    if (left.equalsIgnoreCase(right)) {
                        stack.push("true"); // Push "true" if left is equal to right
                    } else {
                        stack.push("false"); // Push "false" if left is not equal to right
                    }
                } catch (Exception e) {
                    stack.push("false");
                    ErrorLogger.logException(e);
                }
            } else if (token.equals("DAYDIFF")) {
                // The top operand is the second argument and becomes the start, so the result is
                // first operand minus second operand, in whole days, rounded to the nearest day so
                // a daylight-saving hour does not change the count. A later first date gives a
                // positive count.
                Calendar todayStartDay = Calendar.getInstance();
                Calendar todayEndDay = Calendar.getInstance();
                try {
                    if (stack.size() >= 2) {
                        todayStartDay.setTime(dateFormat.parse(stack.pop()));
                        todayEndDay.setTime(dateFormat.parse(stack.pop()));
                        long differenceInMilliSeconds = todayEndDay.getTimeInMillis() - todayStartDay.getTimeInMillis();
                        // Example: a span of 10 days is 864,000,000 ms, giving 10, and a 23-hour
                        // span gives about 0.96, which rounds to 1.
                        int differenceInDay = (int) Math.round(differenceInMilliSeconds / (1000.0 * 60 * 60 * 24));
                        stack.push(String.valueOf(differenceInDay));
                    } else {
                        // A single operand is dropped and EXP takes its place. With no operand
                        // this pop throws EmptyStackException, which the ParseException handler
                        // does not catch. The other date functions below follow the same rule.
                        stack.pop();
                        stack.push("EXP");
                    }
                } catch (ParseException e) {
                    // an unparsable date gives "EXP"
                    stack.push("EXP");
                }
            } else if (token.equals("MINDIFF")) {
                Calendar todayStartTime = Calendar.getInstance();
                Calendar todayEndTime = Calendar.getInstance();
                try {
                    if (stack.size() >= 2) {
                        // The top operand is the start and the one below it is the end, so
                        // [10:30:00] [09:00:00] MINDIFF gives 90. parseDateOrTime accepts
                        // date-time, time-only or date-only text. Integer division truncates
                        // toward zero, so 90 seconds gives 1 and minus 90 seconds gives -1.
                        todayStartTime.setTime(parseDateOrTime(stack.pop()));
                        todayEndTime.setTime(parseDateOrTime(stack.pop()));
                        long milliSecondDifference = todayEndTime.getTimeInMillis() - todayStartTime.getTimeInMillis();
                        int minuteDifference = (int) (milliSecondDifference / (60 * 1000));
                        stack.push(String.valueOf(minuteDifference));
                    } else {
                        stack.pop();
                        stack.push("EXP");
                    }
                } catch (ParseException e) {
                    // an unparsable date gives "EXP"
                    stack.push("EXP");
                }
            } else if (token.equals("HOURDIFF")) {
                Calendar todayStartTime = Calendar.getInstance();
                Calendar todayEndTime = Calendar.getInstance();
                try {
                    if (stack.size() >= 2) {
                        todayStartTime.setTime(parseDateOrTime(stack.pop()));
                        todayEndTime.setTime(parseDateOrTime(stack.pop()));
                        long milliSecondDifference = todayEndTime.getTimeInMillis() - todayStartTime.getTimeInMillis();
                        // Whole hours, truncated the same way, so 150 minutes give 2.
                        int hourDifference = (int) (milliSecondDifference / (60 * 60 * 1000));
                        stack.push(String.valueOf(hourDifference));
                    } else {
                        stack.pop();
                        stack.push("EXP");
                    }
                } catch (ParseException e) {
                    // an unparsable date gives "EXP"
                    stack.push("EXP");
                }
            } else if (token.equals("MONTHDIFF")) {
                Calendar c1 = Calendar.getInstance();
                Calendar c2 = Calendar.getInstance();
                try {
                    if (stack.size() >= 2) {
                        c1.setTime(dateFormat.parse(stack.pop()));
                        c2.setTime(dateFormat.parse(stack.pop()));
                        // Each date becomes a month count, twelve times the year plus the
                        // zero-based month, and the day is ignored. The result is the first
                        // operand's count minus the second's, so month index 0 of one year against
                        // month index 11 of the year before gives 1, even when the two days are
                        // adjacent.
                        int mon1 = 12 * (c1.get(Calendar.YEAR)) + c1.get(Calendar.MONTH);
                        int mon2 = 12 * (c2.get(Calendar.YEAR)) + c2.get(Calendar.MONTH);
                        stack.push(String.valueOf((mon2 - mon1)));
                    } else {
                        stack.pop();
                        stack.push("EXP");
                    }
                } catch (ParseException e) {
                    ErrorLogger.logException(e);
                    stack.push("EXP");
                }

            } else if (token.equals("YEARDIFF")) {
                Calendar c1 = Calendar.getInstance();
                Calendar c2 = Calendar.getInstance();
                try {
                    if (stack.size() >= 2) {
                        c1.setTime(dateFormat.parse(stack.pop()));
                        c2.setTime(dateFormat.parse(stack.pop()));
                        int year1 = (c1.get(Calendar.YEAR));
                        int year2 = (c2.get(Calendar.YEAR));
                        // Only the year numbers are subtracted, first operand minus second, so the
                        // last day of one year and the first day of the next differ by 1.
                        stack.push(String.valueOf(year2 - year1));
                    } else {
                        stack.pop();
                        stack.push("EXP");
                    }
                } catch (ParseException e) {
                    ErrorLogger.logException(e);
                    stack.push("EXP");
                }
            } else if (token.equals("<")) {
                // Blanks count as 0. The left operand is pushed first, so the first pop gives the
                // right operand c and the second gives the left operand d, and the result is left
                // < right.
                String right = stack.pop();
                String left = stack.pop();
                if (left.length() == 0) {
                    left = "0";
                    stack.push(left);
                } else {
                    stack.push(left);
                }
                if (right.length() == 0) {
                    right = "0";
                    stack.push(right);
                } else {
                    stack.push(right);
                }
                double c = Double.parseDouble(stack.pop());
                double d = Double.parseDouble(stack.pop());
                stack.push("" + (d < c));
            } else if (token.equals(">")) {
                // Blanks are handled the same way, with c as the right operand and d as the left.
                // The result is left > right, so [7] [3] > gives true.
                String c = stack.pop();
                String d = stack.pop();
                if (d.length() == 0) {
                    stack.push("0");
                } else {
                    stack.push(d);
                }
                if (c.length() == 0) {
                    stack.push("0");
                } else {
                    stack.push(c);
                }
                double right = Double.parseDouble(stack.pop());
                double left = Double.parseDouble(stack.pop());
                stack.push("" + (left > right));
            } else if (token.equals("AND")) {
                // Boolean.parseBoolean is true only for the text true, in any case, so false, EXP,
                // numbers and blanks all count as false. Both operands are always popped, so
                // nothing is short-circuited.
                boolean c = Boolean.parseBoolean(stack.pop());
                boolean d = Boolean.parseBoolean(stack.pop());
                stack.push("" + (d && c));
            } else if (token.equals("ROUNDOFF")) {
                // The top operand is the number of decimal places and the one below it is the
                // value, so 2.345 with 2 places gives 2.35 under half-up rounding. BigDecimal
                // keeps the decimal text exact, and a blank, Infinity or NaN value makes its
                // constructor throw NumberFormatException.
                int decimalPlaces = Integer.parseInt(stack.pop());
                BigDecimal bd = new BigDecimal(stack.pop()).setScale(decimalPlaces, RoundingMode.HALF_UP);
                stack.push("" + bd.toPlainString());
            } else if (token.equals("ROUNDUP")) {
                int decimalPlaces = Integer.parseInt(stack.pop());
                // RoundingMode.UP moves away from zero, so 2.341 to two places gives 2.35 and
                // -2.341 gives -2.35.
                BigDecimal bd = new BigDecimal(stack.pop()).setScale(decimalPlaces, RoundingMode.UP);
                stack.push(bd.toPlainString());
            } else if (token.equals("ROUNDDOWN")) {
                int decimalPlaces = Integer.parseInt(stack.pop());
                // RoundingMode.DOWN cuts toward zero, so 2.349 to two places gives 2.34.
                BigDecimal bd = new BigDecimal(stack.pop()).setScale(decimalPlaces, RoundingMode.DOWN);
                stack.push(bd.toPlainString());
            } else if (token.equals("OR")) {
                // The same truthiness rule as AND applies: only the text true counts.
                boolean c = Boolean.parseBoolean(stack.pop());
                boolean d = Boolean.parseBoolean(stack.pop());
                stack.push("" + (d || c));
            } else if (token.equalsIgnoreCase("GETDATE")) {
                // GETDATE, GETNOW and GETTIME take no operands and push the device's current time
                // in the default time zone, formatted with the matching field above.
                Calendar c = Calendar.getInstance();
                Date date = c.getTime();
                stack.push(dateFormat.format(date));
            } else if (token.equalsIgnoreCase("GETNOW")) {
                Calendar c = Calendar.getInstance();
                Date date = c.getTime();
                stack.push(dateTimeFormat.format(date));
            } else if (token.equalsIgnoreCase("GETTIME")) {
                Calendar c = Calendar.getInstance();
                Date date = c.getTime();
                stack.push(timeFormat.format(date));
            } else if (token.equalsIgnoreCase("STRLEN")) {
                // Pushes the length of the top operand's text, so a computed 12.0 gives 4.
                stack.push(String.valueOf(stack.pop().length()));
            } else if (token.equalsIgnoreCase("POW")) {
                // arg1 is the base and arg2 the exponent, and both must be whole numbers.
                // BigInteger keeps the result exact, so 2 and 10 give 1024. A decimal base such as
                // 2.0 throws NumberFormatException, a negative exponent throws
                // ArithmeticException, and a blank in either gives a blank result.
                String arg2 = stack.pop();
                String arg1 = stack.pop();
                if (!arg2.equals("") && !arg1.equals("")) {
                    stack.push((new BigInteger(arg1).pow(Integer.parseInt(arg2))).toString());
                } else {
                    stack.push("");
                }
            } else {
                // Any other token, such as text read from a control or an unknown word, becomes an
                // operand.
                if (token.matches("[a-zA-Z]+")) {
                    stack.push(token);
                } else {
                    stack.push(token);
                }
            }
        }

        // The result is the top of the stack, and operands left below it are ignored. A list of
        // just 5 and 6 yields 6, and an empty list makes pop throw EmptyStackException.
        return stack.pop();
    }

    /**
     * Runs a formula that may take the form IF cond THEN a ELSE b, where each part is itself
     * postfix. The condition is evaluated as type B. EXP is returned unchanged; TRUE runs the THEN
     * part, or yields break when that part is empty; FALSE runs the ELSE part, or yields true when
     * there is none; any other condition result yields break. Without the IF prefix the whole
     * formula is one expression appended to currentEvaluable, so the caller must pass an empty
     * list.
     */
    public final String evaluateCondition(String formula, List<String> currentEvaluable, ViewGroup tableLayout, String insertRowCount, String evaluationType) {
        String result = "";
        // The prefix check ignores case, but splitIfThenElse splits only on upper-case THEN and
        // ELSE.
        if (formula.toUpperCase().startsWith("IF ") || formula.toUpperCase().startsWith(" IF ")) {
            HashMap<String, String> conditions = splitIfThenElse(formula);

            result = evaluateExpression(conditions.get("IF"), currentEvaluable, tableLayout, insertRowCount, "B");

            if (result.equalsIgnoreCase("EXP")) {
                return result;
            } else if (result.equalsIgnoreCase("TRUE")) {
                // A fresh list keeps the condition's operands and result out of the branch,
                // because evaluateExpression appends to the list it is given and evaluateRpn reads
                // every entry.
                currentEvaluable = new ArrayList<>();

                if (!conditions.get("THEN").isEmpty()) {
                    result = evaluateExpression(conditions.get("THEN"), currentEvaluable, tableLayout, insertRowCount, evaluationType);
                } else {
                    result = "break";
                }
            } else if (result.equalsIgnoreCase("FALSE")) {
                currentEvaluable = new ArrayList<>();
                if (!conditions.get("ELSE").isEmpty()) {
                    result = evaluateExpression(conditions.get("ELSE"), currentEvaluable, tableLayout, insertRowCount, evaluationType);
                } else {
                    result = "true";
                }
            } else {
                result = "break";
            }
        } else {
            result = evaluateExpression(formula, currentEvaluable, tableLayout, insertRowCount, evaluationType);
        }

        return result;
    }

    /**
     * Splits on runs of whitespace, lets evaluateToken add each token's operand to
     * currentEvaluable in order, then evaluates the whole list. Example: if control 12 is a text
     * box holding 4, "12 [3] *" becomes 4, 3, * and gives 12.0. Entries already in the list stay
     * in front of the new ones.
     */
    public final String evaluateExpression(String formula, List<String> currentEvaluable, ViewGroup tableLayout, String insertRowCount, String evaluationType) {
        String[] tokens = formula.split("\\s+");
        for (int index = 0; index < tokens.length; index++) {
            String token = tokens[index];
            evaluateToken(token, currentEvaluable, tableLayout, insertRowCount, evaluationType);
        }
        return evaluateRpn(currentEvaluable);
    }

    /**
     * Builds and evaluates the operand list like evaluateExpression, but takes controls from
     * controlBeans and handles fewer control types. It returns an empty string when the formula
     * holds no space, and false as soon as an unbracketed digits-only token names no control. Text
     * boxes are read from their EditText view here, not from the bean. Grid tokens read every row
     * when S+ appears anywhere in the formula, and only row insertRowCount otherwise.
     */
    public String buildOperandValues(ViewGroup tableLayout, SparseArray<ControlBean> controlBeans, String formula, String insertRowCount) {
        List<String> postfix = new ArrayList<>();
        String evaluationResult = "";
        View view;
        if (formula.contains(" ")) {
            String[] tokens = formula.split("\\s+");
            List<String> currentEvaluable = new ArrayList<>();
            for (int index = 0; index < tokens.length; index++) {
                // Digits-only tokens are control ids, so numeric constants must be bracketed here
                // too.
                if (tokens[index].matches("[0-9]*") && !tokens[index].isEmpty()) {
                    ControlBean mockControlBean = controlBeans.get(Integer.parseInt(tokens[index]));
                    if (mockControlBean == null) {
                        evaluationResult = "false";
                        return evaluationResult;
                    } else {
                        if (mockControlBean.getControlType().equalsIgnoreCase("LABEL")) {
                            currentEvaluable.add(((LabelControl) mockControlBean).getControlValue());
                        } else if (mockControlBean.getControlType().equalsIgnoreCase("DROPDOWNLIST")) {
                            String controlValue = mockControlBean.getControlValue();
                            if (controlValue.equals("")) {
                                controlValue = "--Select--";
                            }
                            currentEvaluable.add(controlValue);
                        } else if (mockControlBean.getControlType().equalsIgnoreCase("CHECKBOX")) {
                            CheckBox checkBox = tableLayout.findViewWithTag(Integer.parseInt(tokens[index]));
                            if (checkBox != null) {
                                if (checkBox.isChecked()) {
                                    currentEvaluable.add("Y");
                                } else {
                                    currentEvaluable.add("N");
                                }
                            }
                        } else if (mockControlBean.getControlType().equalsIgnoreCase("RADIOBUTTON")) {
                            RadioGroup radioGroup = tableLayout.findViewById(Integer.parseInt(tokens[index]));

                            RadioButton selectedButton = radioGroup.findViewById(radioGroup.getCheckedRadioButtonId());
                            if (selectedButton != null && selectedButton.getText().length() != 0) {
                                currentEvaluable.add(selectedButton.getText().toString());
                            } else {
                                currentEvaluable.add("");
                            }
                        } else if (mockControlBean.getControlType().equalsIgnoreCase("TEXTBOX")) {
                            // The value is read from the EditText whose view id equals the control
                            // id.
                            EditText textBox = tableLayout.findViewById(Integer.parseInt(tokens[index]));
                            currentEvaluable.add(textBox.getText().toString());
                        } else if (mockControlBean instanceof DocumentUploadControl) {
                            File file = new File(((DocumentUploadControl) mockControlBean).getSelectedFileName());
                            if (file.getName().isEmpty()) {
                                currentEvaluable.add("NULL");
                            } else {
                                currentEvaluable.add(file.getName());
                            }
                        } else if (mockControlBean.getControlType().equalsIgnoreCase("CHART")) {
                            currentEvaluable.add(((ChartBean) mockControlBean).getValue());
                        } else if (mockControlBean instanceof MultiSelectControl) {
                            currentEvaluable.add(((MultiSelectControl) mockControlBean).getControlValue());
                        }
                    }
                } else if (tokens[index].contains(".")) {
                    String[] parts = tokens[index].split("\\.");

                    // With S+ present, one operand is added per row, for rows 0 up to
                    // MainActivity.errorCount minus one.
                    if (formula.contains("S+")) {
                        ControlBean mockControlBean = controlBeans.get(Integer.parseInt(parts[0]));
                        GridTextControl controlGridLayout = ((GridTextControl) mockControlBean);

                        if (controlGridLayout.getGridOrientation().equalsIgnoreCase("FIXEDHEADER")) {
                            // Fixed-header cells are found by a String tag made of column id, grid
                            // and row index, without the grid id.
                            for (int index2 = 0; index2 <= ((MainActivity) tableLayout.getContext()).errorCount - 1; index2++) {
                                view = tableLayout.findViewWithTag(parts[1] + "grid" + index2);
                                if (view instanceof TextView && !(view instanceof CheckBox)) {
                                    TextView gridText = (TextView) view;
                                    if (gridText != null) {
                                        currentEvaluable.add(gridText.getText().toString());
                                    }
                                } else if (view instanceof EditText) {
                                    EditText editText = (EditText) view;
                                    if (editText != null) {
                                        currentEvaluable.add(editText.getText().toString());
                                    }
                                } else if (view instanceof Spinner) {
                                    Spinner gridText = (Spinner) view;
                                    long itemPosition = 0;
                                    if (gridText != null) {
                                        itemPosition = gridText.getSelectedItemId();
                                    }
                                    // Spinner cells in a GRIDTEXT grid are turned into text
                                    // through getFlatValue with the key column#id, using the
                                    // selected id as it is.
                                    if (mockControlBean.getControlType().equalsIgnoreCase("GRIDTEXT")) {
                                        currentEvaluable.add(controlGridLayout.getFlatValue(parts[1] + "#" + itemPosition));
                                    }
                                }else if (view instanceof CheckBox) {
                                    // Only a checked box adds an operand, Y; an unchecked one adds
                                    // nothing, so the operand count depends on the box state.
                                    CheckBox checkBox = (CheckBox) view;
                                    if (checkBox != null) {
                                        if (checkBox.isChecked()) {
                                            currentEvaluable.add("Y");
                                        }
                                    }
                                }
                            }
                        } else {
                            // Other orientations read the FormGridAdapter's map with the same
                            // keys; if the map is null, the raw token is added once per row.
                            HashMap<String, View> gridViewsHashMap = ((HashMap<String, View>) ((FormGridAdapter) controlGridLayout.getRecyclerView().getAdapter()).getGridViews());
                            for (int index2 = 0; index2 <= ((MainActivity) tableLayout.getContext()).errorCount - 1; index2++) {
                                if(gridViewsHashMap != null) {
                                    view = gridViewsHashMap.get(parts[1] + "grid" + index2);
                                    if (view instanceof TextView && !(view instanceof CheckBox)) {
                                        TextView gridText = (TextView) view;
                                        currentEvaluable.add(gridText.getText().toString());
                                    } else if (view instanceof EditText) {
                                        EditText editText = (EditText) view;
                                        currentEvaluable.add(editText.getText().toString());
                                    } else if (view instanceof Spinner) {
                                        Spinner gridText = (Spinner) view;
                                        long itemPosition = 0;
                                        if (gridText != null) {
                                            itemPosition = gridText.getSelectedItemId();
                                        }
                                        if (mockControlBean.getControlType().equalsIgnoreCase("GRIDTEXT")) {
                                            // Here the key uses the selected id minus 1, so a
                                            // selected id of 3 on column 12 looks up 12#2.
                                            currentEvaluable.add(controlGridLayout.getFlatValue(parts[1] + "#" + (itemPosition - 1)));
                                        }
                                    } else if (view instanceof CheckBox) {
                                        CheckBox checkBox = (CheckBox) view;
                                        if (checkBox != null) {
                                            if (checkBox.isChecked()) {
                                                currentEvaluable.add("Y");
                                            }
                                        }
                                    } else if (view instanceof RadioButton) {

                                    } else if (view instanceof ImageView) {

                                    }
                                }else{
                                    currentEvaluable.add(tokens[index]);
                                }
                            }
                        }
                    } else {
                        ControlBean mockControlBean = controlBeans.get(Integer.parseInt(parts[0]));

                        GridTextControl controlGridLayout = ((GridTextControl) mockControlBean);
                        // A grid id with no control adds nothing for this token.
                        if (controlGridLayout != null) {

                            if (controlGridLayout.getGridOrientation().equalsIgnoreCase("FIXEDHEADER")) {
                                view = tableLayout.findViewWithTag(parts[1] + "grid" + insertRowCount);
                                if (view instanceof TextView && !(view instanceof CheckBox)) {
                                    TextView gridText = (TextView) view;
                                    if (gridText != null) {
                                        currentEvaluable.add(gridText.getText().toString());
                                    }
                                } else if (view instanceof EditText) {
                                    EditText editText = (EditText) view;
                                    if (editText != null) {
                                        currentEvaluable.add(editText.getText().toString());
                                    }
                                } else if (view instanceof Spinner) {
                                    Spinner gridText = (Spinner) view;
                                    long itemPosition = 0;
                                    if (gridText != null) {
                                        itemPosition = gridText.getSelectedItemId();
                                    }
                                    if (mockControlBean.getControlType().equalsIgnoreCase("GRIDTEXT")) {
                                        currentEvaluable.add(controlGridLayout.getFlatValue(parts[1] + "#" + itemPosition));
                                    }
                                }else if (view instanceof CheckBox) {
                                    CheckBox checkBox = (CheckBox) view;
                                    if (checkBox != null) {
                                        if (checkBox.isChecked()) {
                                            currentEvaluable.add("Y");
                                        }
                                    }
                                }
                            } else {
                                FormGridAdapter formGridAdapter = ((FormGridAdapter) controlGridLayout.getRecyclerView().getAdapter());
                                if (formGridAdapter != null) {
                                    HashMap<String, View> gridViewsHashMap = (HashMap<String, View>) formGridAdapter.getGridViews();

                                    if (gridViewsHashMap != null) {
                                        view = gridViewsHashMap.get(parts[1] + "grid" + insertRowCount);
                                        if (view instanceof TextView && !(view instanceof CheckBox)) {
                                            TextView gridText = (TextView) view;
                                            currentEvaluable.add(gridText.getText().toString());
                                        } else if (view instanceof EditText) {
                                            EditText editText = (EditText) view;
                                            currentEvaluable.add(editText.getText().toString());
                                        } else if (view instanceof Spinner) {
                                            Spinner gridText = (Spinner) view;
                                            long itemPosition = 0;
                                            if (gridText != null) {
                                                itemPosition = gridText.getSelectedItemId();
                                            }
                                            if (mockControlBean.getControlType().equalsIgnoreCase("GRIDTEXT")) {
                                                currentEvaluable.add(controlGridLayout.getFlatValue(parts[1] + "#" + (itemPosition - 1)));
                                            }
                                        } else if (view instanceof CheckBox) {
                                            CheckBox checkBox = (CheckBox) view;
                                            if (checkBox != null) {
                                                if (checkBox.isChecked()) {
                                                    currentEvaluable.add("Y");
                                                }
                                            }
                                        } else if (!(view instanceof RadioButton) && !(view instanceof ImageView)) {
                                            // A missing cell view, or any view type without its
                                            // own branch other than RadioButton and ImageView,
                                            // adds the raw token text such as 40.12, which
                                            // evaluateRpn then keeps as an operand.
                                            currentEvaluable.add(tokens[index]);
                                        }
                                    }
                                } else {
                                    // Without an adapter, the raw token is added as the operand.
                                    currentEvaluable.add(tokens[index]);
                                }
                            }
                        }
                    }
                } else if (tokens[index].matches("\\[(.*?)\\]") && !tokens[index].isEmpty()) {
                    // Literals are unwrapped the same way as in evaluateToken. The dot test above
                    // runs first in this method, so a bracketed token containing a dot, such as
                    // [2.5], never reaches this branch.
                    if (tokens[index].contains("\"")) {

                        currentEvaluable.add(tokens[index].substring(tokens[index].indexOf("[") + 2, tokens[index].length() - 2));
                    } else {
                        currentEvaluable.add(tokens[index].substring(tokens[index].indexOf("[") + 1, tokens[index].indexOf("]")));
                    }
                } else if (!tokens[index].isEmpty()) {
                    // Operators and other words pass through unchanged.
                    currentEvaluable.add(tokens[index]);
                }
            }
            evaluationResult = evaluateRpn(currentEvaluable);
        }


        return evaluationResult;
    }

    /**
     * Runs the formulas stored for the project whose form id is formId and whose formula id equals
     * controlId, and returns the result of the last one run, or an empty string if none match. The
     * formulas are reloaded through MainActivity.sessionHelper on every call. A type S match
     * returns true at once without evaluating anything. Failures and EXP results open dialogs
     * through showFailDialog instead of stopping the loop, so a grid formula that fails on several
     * rows shows one dialog per row.
     */
    public String evaluateFormulas(String controlId, String rowIndex, ViewGroup tableLayout, int formId, ArrayList<String> currentEvaluable, ValidationBean validationBean) {
        ArrayList<FormulaBean> formulaBeans = MainActivity.sessionHelper.getFormulas(MainActivity.projectId);
        // The caller's list is replaced, so operands built here never reach it.
        currentEvaluable = new ArrayList<>();

        String result = "";
        for (FormulaBean formulaBean : formulaBeans) {
            if (formulaBean.getForm_ID() == formId) {
                if (formulaBean.getFormulaID() == Integer.parseInt(controlId)) {
                    if (formulaBean.getFormulaType().equalsIgnoreCase("S")) {
                        return "true";
                    }
                    String temp = formulaBean.getFormula().trim();
                    // Column sums are folded into bracketed constants first, so parseGridRowIndex
                    // and the evaluation see only literal values for them.
                    String searchString = expandSumTokens(temp, tableLayout);
                    int gridId = parseGridRowIndex(searchString, rowIndex);

                    // A nonzero id means a grid reference with no row given. The formula then runs
                    // once for every row of that grid, each run with a fresh operand list and the
                    // row index passed as text.
                    if (gridId != 0) {
                        GridTextControl gridControl = ((GridTextControl) ((MainActivity) tableLayout.getContext()).controlsById.get(gridId));
                        ArrayList<LinkedHashMap<String, ArrayList<String>>> rows = gridControl.rows;
                        for (int index = 0; index < rows.size(); index++) {
                            currentEvaluable = new ArrayList<>();
                            result = evaluateCondition(searchString, currentEvaluable, tableLayout, String.valueOf(index), formulaBean.getFormulaType());

                            if (result.equalsIgnoreCase("EXP")) {
                                showFailDialog(formulaBean, "EXP", tableLayout);
                                result = "EXP";
                            } else if (formulaBean.getFormulaType().equalsIgnoreCase("A")) {
                                if (!result.equalsIgnoreCase("break")) {
                                    // Type A writes each row's result into that row's target cell,
                                    // unless the formula gave break.
                                    applyFormulaResult(formulaBean, result, tableLayout, String.valueOf(index));
                                }
                            } else if (formulaBean.getFormulaType().equalsIgnoreCase("B")) {

                                // Type B treats both false and break as a failed check.
                                if (result.equalsIgnoreCase("break") || result.equalsIgnoreCase("false")) {

                                    showFailDialog(formulaBean, result, tableLayout);
                                }

                            }
                        }


                    } else {
                        // Otherwise the formula runs once for the given row index.
                        result = evaluateCondition(searchString, currentEvaluable, tableLayout, rowIndex, formulaBean.getFormulaType());
                        if (result.equalsIgnoreCase("EXP")) {
                            showFailDialog(formulaBean, "EXP", tableLayout);
                            result = "EXP";
                        } else if (formulaBean.getFormulaType().equalsIgnoreCase("A")) {
                            if (!result.equalsIgnoreCase("break")) {
                                applyFormulaResult(formulaBean, result, tableLayout, rowIndex);
                                // After a type A assignment, the result reported to the caller is
                                // true, not the assigned value.
                                result = "true";
                            }
                        } else if (formulaBean.getFormulaType().equalsIgnoreCase("B")) {
                            if (result.equalsIgnoreCase("break") || result.equalsIgnoreCase("false")) {
                                showFailDialog(formulaBean, result, tableLayout);
                            }
                        }
                    }
                }
            }
        }
        return result;
    }

    /**
     * Sums one grid column given as grid.column, walking the rows from the last index down to 0
     * and reading each cell's text. Blank cells add 0, a missing view adds nothing, and
     * non-numeric text makes Double.parseDouble throw NumberFormatException. The result is double
     * text, so cells holding 2, blank and 3.5 give 5.5. Fixed-header grids are searched by tag in
     * the layout; other orientations use the adapter's map, and an empty or null map gives 0.0.
     */
    public final String sumGridColumn(String gridToken, ViewGroup tableLayout) {
        String[] parts = gridToken.split("\\.");
        String grid = parts[0];
        String column = parts[1];
        double result = 0.0;
        ControlBean gridBean = ((MainActivity) tableLayout.getContext()).controlsById.get(Integer.parseInt(grid));
        GridTextControl gridTextControl = (GridTextControl) gridBean;
        View view = null;
        if (gridTextControl.getGridOrientation().equalsIgnoreCase("FIXEDHEADER")) {

            for (int index = gridTextControl.rows.size() - 1; index >= 0; index--) {
                view = tableLayout.findViewWithTag(column + "grid" + index);
                // TextView also covers EditText cells.
                if (view instanceof TextView) {
                    TextView gridText = (TextView) view;
                    if (gridText != null && !gridText.getText().toString().equalsIgnoreCase("")) {
                        result = result + Double.parseDouble(gridText.getText().toString());
                    } else {
                        result = result + 0.0;
                    }
                } else if (view instanceof EditText) {
                    EditText editText = (EditText) view;
                    if (editText != null && !editText.getText().toString().equalsIgnoreCase("")) {
                        result = result + Double.parseDouble(editText.getText().toString());
                    } else {
                        result = result + 0.0;
                    }
                }

            }
        } else {
            FormGridAdapter formGridAdapter = ((FormGridAdapter) gridTextControl.getRecyclerView().getAdapter());
            HashMap<String, View> gridViewsHashMap = (HashMap<String, View>) formGridAdapter.getGridViews();
            if (gridViewsHashMap != null) {
                if (gridViewsHashMap.size() > 0) {
                    for (int index = gridTextControl.rows.size() - 1; index >= 0; index--) {
                        view = gridViewsHashMap.get(column + "grid" + index);

                        if (view instanceof TextView) {
                            TextView gridText = (TextView) view;
                            if (gridText != null && !gridText.getText().toString().equalsIgnoreCase("")) {
                                result = result + Double.parseDouble(gridText.getText().toString());
                            } else {
                                result = result + 0.0;
                            }
                        } else if (view instanceof EditText) {
                            EditText editText = (EditText) view;
                            if (editText != null && !editText.getText().toString().equalsIgnoreCase("")) {
                                result = result + Double.parseDouble(editText.getText().toString());
                            } else {
                                result = result + 0.0;
                            }
                        }
                    }
                }
            }
        }
        return String.valueOf(result);
    }

    /**
     * Writes a result to the formula's target. A target of the form grid.column is found by tag as
     * column id, grid and row index; when that cell is a TextView, its text is set and the same
     * value is stored, as a one-item list under the child control's name, in that row of the
     * grid's rows model, so view and model agree. A plain id sets a LABEL through setValueText or
     * a TEXTBOX through setDisplayText; other types and unknown ids are left unchanged.
     */
    public final void applyFormulaResult(FormulaBean formulaBean, String result, ViewGroup tableLayout, String rowIndex) {
        if (formulaBean.getControlID().contains(".")) {

            View view = tableLayout.findViewWithTag(formulaBean.getControlID().split("\\.")[1] + "grid" + rowIndex);
            if (view instanceof TextView) {
                TextView gridText = (TextView) view;
                gridText.setText(result);
                ControlBean gridBean = ((MainActivity) tableLayout.getContext()).controlsById.get(Integer.parseInt(formulaBean.getControlID().split("\\.")[0]));
                ArrayList<ChieldControlBean> chieldControlBeans = gridBean.getChildControl();
                // The child control whose id matches the column supplies the name used as the key
                // in the row map. rowIndex must be a valid row number, since it indexes getRows
                // directly.
                for (int index = 0; index < chieldControlBeans.size(); index++) {
                    if (String.valueOf(chieldControlBeans.get(index).getControlId()).equalsIgnoreCase(formulaBean.getControlID().split("\\.")[1])) {
                        ArrayList<String> cellValues = new ArrayList<>();
                        cellValues.add(result);
                        if (gridBean instanceof GridTextControl) {
                            LinkedHashMap<String, ArrayList<String>> temp = ((GridTextControl) gridBean).getRows().get(Integer.parseInt(rowIndex));
                            temp.put(chieldControlBeans.get(index).getControlName(), cellValues);
                        }
                    }
                }
            } else if (view instanceof EditText) {
                EditText editText = (EditText) view;
                editText.setText(result);
            }
        } else {
            ControlBean targetControl = ((MainActivity) tableLayout.getContext()).controlsById.get(Integer.parseInt(formulaBean.getControlID()));
            if (targetControl != null)
                if (targetControl.getControlType().equalsIgnoreCase("LABEL")) {
                    ((LabelControl) targetControl).setValueText(result);
                } else if (targetControl.getControlType().equalsIgnoreCase("TEXTBOX")) {
                    ((OtpTextControl) targetControl).setDisplayText(result);
                }
        }
    }

    /**
     * Replaces each grid.column token that is followed by S+ with that column's sum in brackets,
     * so "40.12 S+ [100] >" becomes "[55.5] [100] >" when the column adds up to 55.5. The brackets
     * make evaluateToken keep the sum as a literal even though it contains a dot. A one-token
     * formula is returned as it is, and an empty formula gives an empty string.
     */
    public final String expandSumTokens(String formula, ViewGroup tableLayout) {
        String[] tokens = formula.split("\\s+");
        StringBuilder modifiedFormula = new StringBuilder();

        if (tokens.length > 1) {
            for (int index = 0; index < tokens.length - 1; index++) {
                if (tokens[index].contains(".") && tokens[index + 1].equalsIgnoreCase("S+")) {
                    modifiedFormula.append("[")
                            .append(sumGridColumn(tokens[index], tableLayout))
                            .append("]")
                            .append(" ");
                    // Skips the S+ that was just consumed. When the pair ends the formula, the
                    // last token is still appended after the loop, so the output ends in [sum] S+,
                    // and evaluateRpn's S+ then only re-parses that sum as a number.
                    index++;
                } else {
                    modifiedFormula.append(tokens[index]).append(" ");
                }
            }
        }

        // The loop stops one token short so that this last token is added without a trailing
        // space.
        modifiedFormula.append(tokens[tokens.length - 1]);
        return modifiedFormula.toString().trim();
    }


    /**
     * Evaluates one given formula the way evaluateFormulas does, but shows no dialogs and returns
     * early instead. For a grid formula it runs every row, writing type A results row by row, and
     * stops at the first EXP, or at the first type B row that gives false or break, returning that
     * value. It returns EXP when the grid has no rows, since that is the starting value. Type S
     * gets no special case here.
     */
    public String evaluateFormula(FormulaBean formulaBean, String rowIndex, ViewGroup tableLayout, int formId) {


        String temp = formulaBean.getFormula().trim();
        String searchString = expandSumTokens(temp, tableLayout);

        int gridId = parseGridRowIndex(searchString, rowIndex);
        ArrayList<String> currentEvaluable;
        currentEvaluable = new ArrayList<>();
        String result = "EXP";


        if (gridId != 0) {
            GridTextControl gridControl = ((GridTextControl) ((MainActivity) tableLayout.getContext()).controlsById.get(gridId));
            ArrayList<LinkedHashMap<String, ArrayList<String>>> rows = gridControl.getRows();
            for (int index = 0; index < rows.size(); index++) {
                // Each row gets a new operand list, so values from the previous row are not
                // evaluated again.
                result = evaluateCondition(searchString, new ArrayList<>(), tableLayout, String.valueOf(index), formulaBean.getFormulaType());

                if (result.equalsIgnoreCase("EXP")) {
                    result = "EXP";
                    return result;
                } else if (formulaBean.getFormulaType().equalsIgnoreCase("A")) {
                    if (!result.equalsIgnoreCase("break")) {
                        applyFormulaResult(formulaBean, result, tableLayout, String.valueOf(index));
                    }
                } else if (formulaBean.getFormulaType().equalsIgnoreCase("B")) {

                    if (result.equalsIgnoreCase("break") || result.equalsIgnoreCase("false")) {

                        return result;
                    }

                }
            }

            return result;

        } else {
            // Outside grids, type A results are written unless the outcome is break, and the raw
            // result is returned.
            result = evaluateCondition(searchString, currentEvaluable, tableLayout, rowIndex, formulaBean.getFormulaType());
            if (!result.equalsIgnoreCase("EXP")) {
                if (formulaBean.getFormulaType().equalsIgnoreCase("A") && !result.equalsIgnoreCase("break")) {
                    applyFormulaResult(formulaBean, result, tableLayout, rowIndex);
                }
            } else {
                result = "EXP";
            }
        }
        return result;
    }

    /**
     * Parses a number, giving 0.0 for blank or non-numeric text. A null value makes
     * Double.parseDouble throw NullPointerException, which is not caught here.
     */
    public final double parseDoubleSafe(String value) {
        try {
            return Double.parseDouble(value);
        } catch (NumberFormatException e) {
            return 0.0;
        }
    }

    /**
     * Tries the full date-time pattern first, then time only, then date only, and lets only the
     * last ParseException escape. The order matters because parse reads from the start and ignores
     * trailing text, so the date pattern would also accept a date-time string and drop its time.
     */
    private Date parseDateOrTime(String value) throws ParseException {
        try {
            return dateTimeFormat.parse(value);
        } catch (ParseException e) {
            try {
                return timeFormat.parse(value);
            } catch (ParseException e2) {
                return dateFormat.parse(value);
            }
        }
    }

    /**
     * Splits an IF formula into IF, THEN and ELSE parts on the literal upper-case words followed
     * by a space. Example: "IF 12 [5] > THEN [A] ELSE [B]" gives IF "IF 12 [5] > ", THEN "[A] "
     * and ELSE "[B]", and the leftover IF word and spaces are dropped later by evaluateToken and
     * the whitespace split. Missing parts are stored as empty strings. A formula with ELSE must
     * have a THEN before it, with text after THEN, or the array index throws
     * ArrayIndexOutOfBoundsException.
     */
    public final HashMap<String, String> splitIfThenElse(String formula) {
        HashMap<String, String> resultingMap = new HashMap<>();
        if (formula.contains("ELSE ")) {
            String[] primarySplit = formula.split("ELSE ");
            String[] secondarySplit = primarySplit[0].split("THEN ");
            resultingMap.put("ELSE", primarySplit[1]);
            resultingMap.put("IF", secondarySplit[0]);
            resultingMap.put("THEN", secondarySplit[1]);
        } else if (formula.contains("THEN ")) {
            String[] primarySplit = formula.split("THEN ");
            resultingMap.put("ELSE", "");
            resultingMap.put("IF", primarySplit[0]);
            resultingMap.put("THEN", primarySplit[1]);
        } else {
            resultingMap.put("ELSE", "");
            resultingMap.put("IF", formula);
            resultingMap.put("THEN", "");
        }
        return resultingMap;
    }

    /**
     * Shows a modal, non-cancelable message built from the formula's fail message. A fail action
     * of SP or a category of H shows an OK dialog only for false or EXP, so break shows nothing,
     * and it sets MainActivity.autoFetchEnabled before showing. Otherwise, category S shows a
     * Yes/No prompt for any result unless the formula is type A, and any other category shows
     * nothing. Both buttons only close the dialog, and show returns at once, so the caller
     * continues before the user answers.
     */
    public final void showFailDialog(FormulaBean formulaBean, String result, ViewGroup tableLayout) {
        if (formulaBean.getFailAction().equals("SP") || formulaBean.getCategory().equals("H")) {
            if (result.equalsIgnoreCase("false") || result.equalsIgnoreCase("EXP")) {
                // The layout's context must be an Activity for the dialog window to show.
                AlertDialog.Builder builder = new AlertDialog.Builder(tableLayout.getContext());
                MainActivity.autoFetchEnabled = true;
                builder.setMessage(formulaBean.getFailMsg()).setCancelable(false).setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
                AlertDialog alert = builder.create();
                alert.show();
            }
        } else if (formulaBean.getCategory().equals("S")) {
            if (!formulaBean.getFormulaType().equalsIgnoreCase("A")) {
                AlertDialog.Builder builder = new AlertDialog.Builder(tableLayout.getContext());
                builder.setMessage(formulaBean.getFailMsg() + "\n Do you want to Continue.").setCancelable(false)
                        .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                //Close the Dialog
                                dialog.cancel();
                            }
                        })
                        .setNegativeButton("No", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                //Close the dialog
                                dialog.cancel();
                            }
                        });
                AlertDialog alert = builder.create();
                alert.show();
            }
        }
    }


}
