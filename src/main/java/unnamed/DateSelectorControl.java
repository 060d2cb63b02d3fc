/*
 * Builds a period picker for a form: a spinner of period kinds, plus from and to labels and text
 * fields, and turns the user's choice into two date strings kept in fromDate and toDate.
 * createControls must run first. It inflates the layout, places it in a panel or in the form, and
 * installs a spinner listener whose helper methods open date, month or year dialogs. Those dialogs
 * write the shown text into the fields and store dates through the static setFromDate and
 * setToDate. For the picked periods, when the control's default value is Y the stored end is the
 * last day shown; otherwise it is the following day. createInputXml later reads the stored strings
 * into an XML element.
 */
package unnamed;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.Spinner;
import android.widget.TextView;

import com.fentalix.ATTENDANCE.R;
import com.fentalix.datadesignstudio.MainActivity;
import com.fentalix.java_beans.ControlBean;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.Locale;

public class DateSelectorControl extends ControlBean {
    /**
     * Inflated root of this control, set in createControls; getToDate, viewVisible and
     * viewInvisible dereference it, so they need createControls to have run.
     */
    public transient LinearLayout container;
    public transient String periodValue;
    /**
     * Range strings written by the spinner handlers through setFromDate and setToDate; transient
     * keeps them out of Java serialisation of the bean.
     */
    public transient String fromDate, toDate;

    /**
     * Null maps to empty, so createInputXml never writes the text null for an unset start.
     */
    public String getFromDate() {
        return fromDate == null ? "" : fromDate;
    }

    /**
     * A stored end wins, even the empty string the spinner handlers store; only a null toDate
     * falls back to the to-date field text, which needs container inflated.
     */
    public String getToDate() {
        if (toDate != null)
            return toDate;

        return ((EditText) container.findViewById(R.id.to_date_value)).getText().toString();
    }

    public String getPeriodValue() {
        return periodValue == null ? "" : periodValue;
    }


    /**
     * Returns no view; this control builds its views in createControls instead.
     */
    @Override
    public View createControl(Context context) {
        return null;
    }

    /**
     * Inflates and places the control, then wires the spinner. defaultValue is read once here and
     * captured by the Today and Select Period paths, while the month, year and till-date paths
     * reread cntrl.getControlDefaultValues() on each pick.
     */
    @Override
    public void createControls(final MainActivity activity, final ControlBean cntrl, ViewGroup panelOrFormLayout,
                               int controlIndex) {
        String defaultValue = cntrl.getControlDefaultValues();

        container = (LinearLayout) LayoutInflater.from(activity).inflate(R.layout.layout_dateselector, null);

        View lineView = container.findViewById(R.id.horizontal_line_view);

        final TextView captionTextView = MainActivity.showCaptionView(container,
                activity.currentForm.getTextViewLabelOrientation());

        // Project colours take precedence; app-wide settings apply only when no project is open.
        if (MainActivity.currentProject != null) {
            container.setBackgroundColor(MainActivity.currentProject.getCntlBgColor());
            lineView.setBackgroundColor(MainActivity.currentProject.getCntlBgStrokeColor());
        } else {
            container.setBackgroundColor(MainActivity.appSettings.getBackgroundColor());
            lineView.setBackgroundColor(MainActivity.appSettings.getStrokeColor());
        }
        ViewStyler.applyLabelTextColor(activity, MainActivity.currentProject, captionTextView);

        captionTextView.setTag(cntrl.getLevelTagName());
        captionTextView.setText(cntrl.getControlCaption());

        Spinner dateselector = container.findViewById(R.id.dateselector);
        final TextView from_date = container.findViewById(R.id.from_date);
        final TextView to_date = container.findViewById(R.id.to_date);
        final EditText from_date_value = container.findViewById(R.id.from_date_value);
        final EditText to_date_value = container.findViewById(R.id.to_date_value);

        // The spinner takes the control's id and the activity registers cntrl under that id, so
        // the control can be looked up by it.
        dateselector.setId(cntrl.getControlId());
        activity.controlsById.append(cntrl.getControlId(), cntrl);
        dateselector.setTag(cntrl.getControlTagName());

        // Goes into the panel whose tag equals the panel name when such a view exists; otherwise,
        // including when the panel name is null, it goes straight into the form layout.
        if (getPanelName() != null) {
            ViewGroup viewPanel = panelOrFormLayout.findViewWithTag(getPanelName());
            if (viewPanel != null) {
                viewPanel.addView(container);
            } else
                panelOrFormLayout.addView(container);
        } else
            panelOrFormLayout.addView(container);

        // Width is a percentage of screen width: a width of 50 on a 1080-pixel display gives 1080
        // * 50 / 100 = 540 pixels, and multiplying before dividing keeps integer precision.
        if (cntrl.getControlWidth() != null && (StringUtils.isValidNumber(cntrl.getControlWidth()))) {
            LinearLayout mainContainer = container.findViewById(R.id.mainContainer);
            int width = ViewUtils.getDisplayMetrics(activity).widthPixels
                    * Integer.parseInt(cntrl.getControlWidth()) / 100;
            mainContainer.getLayoutParams().width = width;
            mainContainer.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
            mainContainer.requestLayout();
        }
        // For Invisible
        if (cntrl.getVisibility().equalsIgnoreCase("N")) {
            container.setVisibility(View.GONE);
        }

        // Each selection resets the views, then either stores a range directly or installs click
        // listeners that open the dialog for that period kind.
        dateselector.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            // Shared by every handler in this listener; Locale.US keeps English month
            // abbreviations whatever the device locale, so day 5 of March prints as 05-Mar
            // followed by the four-digit year.
            public SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MMM-yyyy", Locale.US);

            // OK handler of the month dialog. The start is day 01 of the chosen month and the
            // shown end is its last day: 30 for picker values 3, 5, 8 and 10 (Apr, Jun, Sep, Nov),
            // 28 or 29 for value 1, and 31 otherwise. The stored end is that last day when the
            // default value is Y, or day 01 of the next month otherwise.
            private void setMonthRange(final TextView from_date, final EditText to_date_value,
                                       final EditText from_date_value, final String months2[],
                                       final NumberPicker monthPicker, final NumberPicker yearPicker, final ControlBean cntrl, DialogInterface dialog,
                                       int which) {
                // From Full Month these parameters receive the to-date label and field, so the
                // to-date row becomes visible here while from_date_value holds the start.
                from_date.setVisibility(View.VISIBLE);
                to_date_value.setVisibility(View.VISIBLE);
                // Non-clickable and not focusable in touch mode, so the computed end cannot be
                // edited.
                to_date_value.setClickable(false);
                to_date_value.setFocusableInTouchMode(false);
                from_date_value.setText("01-" + months2[monthPicker.getValue()] + "-" + yearPicker.getValue());
                setFromDate(DateSelectorControl.this, "01-" + months2[monthPicker.getValue()] + "-" + yearPicker.getValue());

                if (monthPicker.getValue() == 3 || monthPicker.getValue() == 5 || monthPicker.getValue() == 8 || monthPicker.getValue() == 10) {
                    to_date_value.setText("30-" + months2[monthPicker.getValue()] + "-" + yearPicker.getValue());
                    if (cntrl.getControlDefaultValues().equalsIgnoreCase("Y")) {
                        setToDate(DateSelectorControl.this, "30-" + months2[monthPicker.getValue()] + "-" + yearPicker.getValue());
                    } else {
                        // Value 10 (Nov) still has a next entry, 11 (Dec), so the +1 index stays
                        // in range here.
                        setToDate(DateSelectorControl.this, "01-" + months2[monthPicker.getValue() + 1] + "-" + yearPicker.getValue());
                    }
                } else if (monthPicker.getValue() == 1) {
                    // The test reduces to year % 4 == 0, since any multiple of 400 is also a
                    // multiple of 4.
                    if ((monthPicker.getValue() == 1) && (((yearPicker.getValue() % 400 == 0) || (yearPicker.getValue() % 4 == 0)))) {
                        to_date_value.setText("29-" + months2[monthPicker.getValue()] + "-" + yearPicker.getValue());
                        if (cntrl.getControlDefaultValues().equalsIgnoreCase("Y")) {
                            setToDate(DateSelectorControl.this, "29-" + months2[monthPicker.getValue()] + "-" + yearPicker.getValue());
                        } else {
                            setToDate(DateSelectorControl.this, "01-" + months2[monthPicker.getValue() + 1] + "-" + yearPicker.getValue());
                        }
                    } else {
                        to_date_value.setText("28-" + months2[monthPicker.getValue()] + "-" + yearPicker.getValue());
                        if (cntrl.getControlDefaultValues().equalsIgnoreCase("Y")) {
                            setToDate(DateSelectorControl.this, "28-" + months2[monthPicker.getValue()] + "-" + yearPicker.getValue());
                        } else {
                            setToDate(DateSelectorControl.this, "01-" + months2[monthPicker.getValue() + 1] + "-" + yearPicker.getValue());
                        }
                    }
                } else {
                    to_date_value.setText("31-" + months2[monthPicker.getValue()] + "-" + yearPicker.getValue());
                    // December gets its own branch because months2[monthPicker.getValue() + 1] would index
                    // 12. Its exclusive end moves to "01-Jan" of the following year.
                    if (monthPicker.getValue() == 11) {
                        if (cntrl.getControlDefaultValues().equalsIgnoreCase("Y")) {
                            setToDate(DateSelectorControl.this, "31-" + months2[monthPicker.getValue()] + "-" + yearPicker.getValue());
                        } else {
                            setToDate(DateSelectorControl.this, "01-" + months2[0] + "-" + (yearPicker.getValue() + 1));
                        }
                    } else {
                        if (cntrl.getControlDefaultValues().equalsIgnoreCase("Y")) {
                            setToDate(DateSelectorControl.this, "31-" + months2[monthPicker.getValue()] + "-" + yearPicker.getValue());
                        } else {
                            setToDate(DateSelectorControl.this, "01-" + months2[monthPicker.getValue() + 1] + "-" + yearPicker.getValue());
                        }
                    }
                }

                dialog.dismiss();
            }

            // Cancel leaves the fields and stored dates as they were.
            private void cancelDialog(DialogInterface dialog, int which) {
                dialog.dismiss();
            }

            // DatePicker months are 0-based like Calendar.set, so no offset is needed; the shared
            // dateFormat gives identical text for display and storage, and the start is inclusive
            // whatever the default value.
            private void onFromDatePicked(EditText from_date_value, DatePicker view, int year, int month, int day) {
                Calendar cal = Calendar.getInstance();
                cal.set(year, month, day);
                from_date_value.setText(dateFormat.format(cal.getTime()));
                setFromDate(DateSelectorControl.this, dateFormat.format(cal.getTime()));
            }

            // Opens on the date held by cal, which onItemSelected fills with the moment of the
            // spinner selection.
            private void showFromDatePicker(MainActivity activity, final EditText from_date_value, Calendar cal, View v) {
                new DatePickerDialog(activity, (view, year, month, dayOfMonth) -> onFromDatePicked(from_date_value,
                        view, year, month, dayOfMonth), cal.get(Calendar.YEAR), cal.get(Calendar.MONTH),
                        cal.get(Calendar.DAY_OF_MONTH)).show();
            }

            // Builds the month and year dialog starting at cal's month and year; its labels and
            // the strings written on OK come from months2, whose three-letter names match the MMM
            // pattern.
            private void showMonthPicker(Calendar cal, MainActivity activity, final TextView from_date,
                                         final EditText to_date_value, final EditText from_date_value, final ControlBean cntrl,
                                         final String months[], View v) {
                int month = cal.get(Calendar.MONTH);
                int year = cal.get(Calendar.YEAR);

                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                View dialoglayout = (LinearLayout) View.inflate(activity, R.layout.month_year_picker, null);
                builder.setView(dialoglayout);
                builder.setTitle("Set Month");

                final NumberPicker monthPicker = (NumberPicker) dialoglayout.findViewById(R.id.month);
                final NumberPicker yearPicker = (NumberPicker) dialoglayout.findViewById(R.id.year);

                final String months2[] = new String[]{"Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul", "Aug", "Sep",
                        "Oct", "Nov", "Dec"};

                // Values 0 to 11 line up with Calendar months and with months2 indexes, which
                // setMonthRange relies on.
                monthPicker.setMaxValue(11);
                monthPicker.setMinValue(0);
                monthPicker.setDisplayedValues(months2);
                monthPicker.setValue(month);
                // Years span 1800 to 3000, and the wheel wraps from one end to the other.
                yearPicker.setMaxValue(3000);
                yearPicker.setMinValue(1800);

                yearPicker.setWrapSelectorWheel(true);
                yearPicker.setValue(year);

                monthPicker.setWrapSelectorWheel(true);

                // setMonthRange stores the range and closes the dialog itself.
                builder.setPositiveButton("Ok", (dialog, which) -> {
                    setMonthRange(from_date, to_date_value, from_date_value, months2, monthPicker, yearPicker, cntrl, dialog,
                            which);
                });

                builder.setNegativeButton("Cancel", (dialog, which) -> cancelDialog(dialog, which));
                builder.show();
            }

            // From Full Year the parameters are shifted: from_date and from_date_value receive the
            // to-date label and field, and yearDisplay receives the from-date field. So for year Y
            // the from field shows 01-Jan-Y and the to field 31-Dec-Y; the stored end is 31-Dec-Y
            // for default Y, otherwise 1-Jan of Y+1 with no leading zero.
            private void applyYearSelection(final TextView from_date, final EditText from_date_value,
                                            final EditText yearDisplay, NumberPicker yearPicker, final ControlBean cntrl, DialogInterface dialog,
                                            int which) {
                from_date.setVisibility(View.VISIBLE);
                from_date_value.setVisibility(View.VISIBLE);
                from_date_value.setClickable(false);
                from_date_value.setFocusableInTouchMode(false);
                yearDisplay.setText("01-Jan-" + yearPicker.getValue());
                setFromDate(DateSelectorControl.this, "01-Jan-" + yearPicker.getValue());
                from_date_value.setText("31-Dec-" + yearPicker.getValue());
                if (cntrl.getControlDefaultValues().equalsIgnoreCase("Y")) {
                    setToDate(DateSelectorControl.this, "31-Dec-" + yearPicker.getValue());
                } else {
                    setToDate(DateSelectorControl.this, "1-Jan-" + (yearPicker.getValue() + 1));
                }
                dialog.dismiss();
            }

            // Cancel leaves the fields and stored dates as they were.
            private void cancelYearDialog(DialogInterface dialog, int which) {
                dialog.dismiss();
            }

            // Year-only dialog opened at cal's year; OK hands the picked value to
            // applyYearSelection.
            private void showYearPicker(Calendar cal, MainActivity activity, final TextView from_date,
                                        final EditText from_date_value, final EditText yearDisplay, final ControlBean cntrl, View v) {

                int year = cal.get(Calendar.YEAR);

                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                View dialoglayout = (LinearLayout) View.inflate(activity, R.layout.year_picker, null);
                builder.setView(dialoglayout);
                builder.setTitle("Set Year");
                final NumberPicker yearPicker = (NumberPicker) dialoglayout.findViewById(R.id.year);
                yearPicker.setMaxValue(3000);
                yearPicker.setMinValue(1800);

                yearPicker.setWrapSelectorWheel(true);
                yearPicker.setValue(year);

                builder.setPositiveButton("Ok", (dialog, which) -> {
                    applyYearSelection(from_date, from_date_value, yearDisplay, yearPicker, cntrl, dialog, which);
                });

                builder.setNegativeButton("Cancel", (dialog, which) -> cancelYearDialog(dialog, which));
                builder.show();
            }

            // Shows the picked day, then stores either that day (default Y) or the next day.
            // Calendar is lenient by default, so day + 1 rolls over: picking day 31 of December in
            // year Y stores 01-Jan of Y+1.
            private void onToDatePicked(EditText to_date_value, String defaultValue, DatePicker view, int year, int month, int day) {
                Calendar cal = Calendar.getInstance();
                cal.set(year, month, day);
                to_date_value.setText(dateFormat.format(cal.getTime()));
                if (defaultValue.equalsIgnoreCase("Y")) {
                    cal.set(year, month, day);
                } else {
                    cal.set(year, month, day + 1);
                }
                setToDate(DateSelectorControl.this, dateFormat.format(cal.getTime()));
            }

            // defaultValue is the one read when createControls ran, not a fresh read of cntrl.
            private void showToDatePicker(MainActivity activity, final EditText to_date_value, String defaultValue, Calendar cal, View v) {
                new DatePickerDialog(activity, (view, year, month, dayOfMonth) -> onToDatePicked(to_date_value,
                        defaultValue, view, year, month, dayOfMonth), cal.get(Calendar.YEAR), cal.get(Calendar.MONTH),
                        cal.get(Calendar.DAY_OF_MONTH)).show();
            }

            // Month till date: the picked day is the end and day 1 of its month is the start. The
            // stored end is the picked day for default Y; otherwise it is the next day, computed
            // by hand. 30-day months roll over from day 30, February from 28 or 29 depending on
            // the year test, December 31 to 01-Jan of year + 1, and other months from 31. For
            // example, day 30 of month 3 (Apr) without Y stores 01-May of that year.
            private void onMonthTillDatePicked(EditText to_date_value, String[] months2, TextView from_date, EditText from_date_value, ControlBean cntrl, DatePicker view, int year, int month, int day) {
                Calendar cal = Calendar.getInstance();
                cal.set(year, month, day);
                // Month names come from the months array handed in by onItemSelected, which spells
                // June and July in full, and the day has no zero padding, so day 5 of month 5
                // shows as 5-June followed by the year.
                to_date_value.setText(day + "-" + months2[month] + "-" + year);
                from_date.setVisibility(View.VISIBLE);
                from_date_value.setVisibility(View.VISIBLE);
                from_date.setText("date from");
                from_date_value.setClickable(false);
                from_date_value.setFocusableInTouchMode(false);
                from_date_value.setText("01-" + months2[month] + "-" + year);
                // The stored start has no leading zero, while the shown one has 01.
                setFromDate(DateSelectorControl.this, "1-" + months2[month] + "-" + year);

                if (month == 3 || month == 5 || month == 8 || month == 10) {
                    if (day == 30) {
                        if (cntrl.getControlDefaultValues().equalsIgnoreCase("Y")) {
                            setToDate(DateSelectorControl.this, day + "-" + months2[month] + "-" + year);
                        } else {
                            setToDate(DateSelectorControl.this, "01-" + months2[month + 1] + "-" + year);
                        }
                    } else {
                        if (cntrl.getControlDefaultValues().equalsIgnoreCase("Y")) {
                            setToDate(DateSelectorControl.this, day + "-" + months2[month] + "-" + year);
                        } else {
                            setToDate(DateSelectorControl.this, (day + 1) + "-" + months2[month] + "-" + year);
                        }
                    }
                } else if (month == 1) {
                    if ((month == 1) && (((year % 400 == 0) || (year % 4 == 0)))) {
                        if (day == 29) {
                            if (cntrl.getControlDefaultValues().equalsIgnoreCase("Y")) {
                                setToDate(DateSelectorControl.this, day + "-" + months2[month] + "-" + year);
                            } else {
                                setToDate(DateSelectorControl.this, "01-" + months2[month + 1] + "-" + year);
                            }
                        } else {
                            if (cntrl.getControlDefaultValues().equalsIgnoreCase("Y")) {
                                setToDate(DateSelectorControl.this, day + "-" + months2[month] + "-" + year);
                            } else {
                                setToDate(DateSelectorControl.this, (day + 1) + "-" + months2[month] + "-" + year);
                            }
                        }
                    } else {
                        if (cntrl.getControlDefaultValues().equalsIgnoreCase("Y")) {
                            setToDate(DateSelectorControl.this, day + "-" + months2[month] + "-" + year);
                        } else {
                            // In a non-leap February day 28 is the last day, so the next day is
                            // 01-Mar; otherwise the next day is day + 1 in the same month.
                            setToDate(DateSelectorControl.this, day == 28 ? "01-" + months2[month + 1] + "-" + year : (day + 1) + "-" + months2[month] + "-" + year);
                        }
                    }
                } else {
                    // The remaining months have 31 days, so only day 31 moves to the next month;
                    // month 11 (Dec) moves to January of year + 1 because months2 has no index 12.
                    if (day == 31) {
                        if (month == 11) {
                            if (cntrl.getControlDefaultValues().equalsIgnoreCase("Y")) {
                                setToDate(DateSelectorControl.this, day + "-" + months2[month] + "-" + year);
                            } else {
                                setToDate(DateSelectorControl.this, "01-" + months2[0] + "-" + (year + 1));
                            }
                        } else {
                            if (cntrl.getControlDefaultValues().equalsIgnoreCase("Y")) {
                                setToDate(DateSelectorControl.this, day + "-" + months2[month] + "-" + year);
                            } else {
                                setToDate(DateSelectorControl.this, "01-" + months2[month + 1] + "-" + year);
                            }
                        }
                    } else {
                        if (cntrl.getControlDefaultValues().equalsIgnoreCase("Y")) {
                            setToDate(DateSelectorControl.this, day + "-" + months2[month] + "-" + year);
                        } else {
                            setToDate(DateSelectorControl.this, (day + 1) + "-" + months2[month] + "-" + year);
                        }
                    }
                }

            }

            private void showMonthTillDatePicker(MainActivity activity, final EditText to_date_value, String[] months2, TextView from_date, final EditText from_date_value, ControlBean cntrl, Calendar cal, View v) {

                new DatePickerDialog(activity, (view, year, month, dayOfMonth) -> onMonthTillDatePicked(to_date_value,
                        months2, from_date, from_date_value, cntrl, view, year, month, dayOfMonth), cal.get(Calendar.YEAR), cal.get(Calendar.MONTH),
                        cal.get(Calendar.DAY_OF_MONTH)).show();
            }

            // Year till date: the start is 01-Jan of the picked year and the end is the picked
            // day. The stored end follows the rules of onMonthTillDatePicked, with an extra branch
            // for day 28 of a leap February.
            private void onYearTillDatePicked(TextView from_date, EditText from_date_value, EditText to_date_value, String[] months2, ControlBean cntrl, DatePicker view, int year, int month, int day) {
                Calendar cal = Calendar.getInstance();
                cal.set(year, month, day);
                from_date.setVisibility(View.VISIBLE);
                from_date_value.setVisibility(View.VISIBLE);
                from_date.setText("Select from date");
                from_date_value.setText("01-Jan-" + year);
                from_date_value.setClickable(false);
                from_date_value.setFocusableInTouchMode(false);
                setFromDate(DateSelectorControl.this, "01-Jan-" + year);
                to_date_value.setText(day + "-" + months2[month] + "-" + year);

                if (month == 3 || month == 5 || month == 8 || month == 10) {
                    if (day == 30) {
                        if (cntrl.getControlDefaultValues().equalsIgnoreCase("Y")) {
                            setToDate(DateSelectorControl.this, day + "-" + months2[month] + "-" + year);
                        } else {
                            setToDate(DateSelectorControl.this, "01-" + months2[month + 1] + "-" + year);
                        }
                    } else {
                        if (cntrl.getControlDefaultValues().equalsIgnoreCase("Y")) {
                            setToDate(DateSelectorControl.this, day + "-" + months2[month] + "-" + year);
                        } else {
                            setToDate(DateSelectorControl.this, (day + 1) + "-" + months2[month] + "-" + year);
                        }
                    }
                } else if (month == 1) {
                    if ((month == 1) && (((year % 400 == 0) || (year % 4 == 0)))) {
                        if (day == 29) {
                            if (cntrl.getControlDefaultValues().equalsIgnoreCase("Y")) {
                                setToDate(DateSelectorControl.this, day + "-" + months2[month] + "-" + year);
                            } else {
                                setToDate(DateSelectorControl.this, "01-" + months2[month + 1] + "-" + year);
                            }
                        } else if (day == 28) {
                            if (cntrl.getControlDefaultValues().equalsIgnoreCase("Y")) {
                                setToDate(DateSelectorControl.this, day + "-" + months2[month] + "-" + year);
                            } else {
                                setToDate(DateSelectorControl.this, "29-" + months2[month] + "-" + year);
                            }
                        } else {
                            if (cntrl.getControlDefaultValues().equalsIgnoreCase("Y")) {
                                setToDate(DateSelectorControl.this, day + "-" + months2[month] + "-" + year);
                            } else {
                                setToDate(DateSelectorControl.this, (day + 1) + "-" + months2[month] + "-" + year);
                            }
                        }
                    } else {
                        if (cntrl.getControlDefaultValues().equalsIgnoreCase("Y")) {
                            setToDate(DateSelectorControl.this, day + "-" + months2[month] + "-" + year);
                        } else {
                            setToDate(DateSelectorControl.this, day == 28 ? "01-" + months2[month + 1] + "-" + year : (day + 1) + "-" + months2[month] + "-" + year);
                        }
                    }
                } else {
                    if (day == 31) {
                        if (month == 11) {
                            if (cntrl.getControlDefaultValues().equalsIgnoreCase("Y")) {
                                setToDate(DateSelectorControl.this, day + "-" + months2[month] + "-" + year);
                            } else {
                                setToDate(DateSelectorControl.this, "01-" + months2[0] + "-" + (year + 1));
                            }
                        } else {
                            if (cntrl.getControlDefaultValues().equalsIgnoreCase("Y")) {
                                setToDate(DateSelectorControl.this, day + "-" + months2[month] + "-" + year);
                            } else {
                                setToDate(DateSelectorControl.this, "01-" + months2[month + 1] + "-" + year);
                            }
                        }
                    } else {
                        if (cntrl.getControlDefaultValues().equalsIgnoreCase("Y")) {
                            setToDate(DateSelectorControl.this, day + "-" + months2[month] + "-" + year);
                        } else {
                            setToDate(DateSelectorControl.this, (day + 1) + "-" + months2[month] + "-" + year);
                        }
                    }
                }

            }

            // Opens at cal's date; the callback fills both the from and the to fields.
            private void showYearTillDatePicker(MainActivity activity, TextView from_date, EditText from_date_value, EditText to_date_value, String[] months2, ControlBean cntrl, Calendar cal, View v) {
                new DatePickerDialog(activity, (view, year, month, dayOfMonth) -> onYearTillDatePicked(from_date, from_date_value,
                        to_date_value, months2, cntrl, view, year, month, dayOfMonth), cal.get(Calendar.YEAR), cal.get(Calendar.MONTH),
                        cal.get(Calendar.DAY_OF_MONTH)).show();
            }

            // Item texts are compared case-insensitively with fixed labels; an item matching none
            // of them leaves the fields hidden and cleared and the stored dates untouched.
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Spells June and July in full; this array feeds the month-till-date and
                // year-till-date texts, while the Full Month dialog uses its own three-letter
                // list.
                final String months[] = new String[]{"Jan", "Feb", "Mar", "Apr", "May", "June", "July", "Aug", "Sep",
                        "Oct", "Nov", "Dec"};
                // One Calendar per selection, captured by the click listeners below, so every
                // dialog opened for this selection starts at the moment the selection was made.
                final Calendar cal = Calendar.getInstance();

                // Hides and clears all four views first, so nothing from the previous period kind
                // stays visible.
                from_date.setVisibility(View.GONE);
                to_date.setVisibility(View.GONE);
                from_date_value.setVisibility(View.GONE);
                to_date_value.setVisibility(View.GONE);

                from_date_value.setText("");
                to_date_value.setText("");

                String selectedItem = parent.getItemAtPosition(position).toString();

                // None stores a fixed wide span and shows no fields.
                if (selectedItem.equalsIgnoreCase("None")) {
                    setFromDate(DateSelectorControl.this, "01-Jan-1900");
                    setToDate(DateSelectorControl.this, "31-Dec-2200");
                } else if (selectedItem.equalsIgnoreCase("Select Period")) {
                    // Blanking the stored dates keeps a range from an earlier choice from being
                    // sent before new dates are picked; getToDate then returns the empty string,
                    // not the field text.
                    setFromDate(DateSelectorControl.this, "");
                    setToDate(DateSelectorControl.this, "");
                    from_date.setVisibility(View.VISIBLE);
                    to_date.setVisibility(View.VISIBLE);
                    from_date_value.setVisibility(View.VISIBLE);
                    to_date_value.setVisibility(View.VISIBLE);

                    from_date.setText("Select from date");
                    to_date.setText("Select to date");

                    // Not focusable, so a tap runs the click listener instead of raising the
                    // keyboard.
                    from_date_value.setFocusable(false);
                    to_date_value.setFocusable(false);

                    // setOnClickListener replaces any listener an earlier selection installed on
                    // the same field.
                    from_date_value.setOnClickListener(v -> showFromDatePicker(activity, from_date_value, cal, v));

                    to_date_value.setOnClickListener(v -> showToDatePicker(activity, to_date_value, defaultValue, cal, v));
                } else if (selectedItem.equalsIgnoreCase("Today")) {
                    setFromDate(DateSelectorControl.this, "");
                    setToDate(DateSelectorControl.this, "");
                    from_date.setVisibility(View.VISIBLE);
                    from_date_value.setVisibility(View.VISIBLE);
                    from_date.setText("Current date");
                    from_date_value.setClickable(false);
                    from_date_value.setFocusableInTouchMode(false);
                    // Setting the same year, month and day leaves cal at the current time of day.
                    cal.set(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
                    from_date_value.setText(dateFormat.format(cal.getTime()));
                    setFromDate(DateSelectorControl.this, dateFormat.format(cal.getTime()));

                    // Same rule as the to-date picker: an inclusive end stays today, otherwise it
                    // is tomorrow, with the lenient Calendar rolling day 31 into the next month's
                    // day 1.
                    if (defaultValue.equalsIgnoreCase("Y")) {
                        cal
                                .set(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
                    } else {
                        cal.set(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH),
                                cal.get(Calendar.DAY_OF_MONTH) + 1);
                    }
                    setToDate(DateSelectorControl.this, dateFormat.format(cal.getTime()));
                } else if (selectedItem.equalsIgnoreCase("Month till date")) {
                    setFromDate(DateSelectorControl.this, "");
                    setToDate(DateSelectorControl.this, "");
                    // Only the to row is shown at first; onMonthTillDatePicked reveals the from
                    // row after a pick.
                    to_date.setVisibility(View.VISIBLE);
                    to_date_value.setVisibility(View.VISIBLE);
                    to_date.setText("Select month");
                    to_date_value.setFocusable(false);
                    to_date_value.setOnClickListener(v -> showMonthTillDatePicker(activity, to_date_value, months, from_date, from_date_value, cntrl, cal, v));
                } else if (selectedItem.equalsIgnoreCase("Year till date")) {
                    setFromDate(DateSelectorControl.this, "");
                    setToDate(DateSelectorControl.this, "");
                    to_date.setVisibility(View.VISIBLE);
                    to_date_value.setVisibility(View.VISIBLE);
                    to_date.setText("Select date");
                    to_date_value.setFocusable(false);

                    to_date_value.setOnClickListener(v -> showYearTillDatePicker(activity, from_date, from_date_value, to_date_value, months, cntrl, cal, v));
                } else if (selectedItem.equalsIgnoreCase("Full Month")) {
                    setFromDate(DateSelectorControl.this, "");
                    setToDate(DateSelectorControl.this, "");
                    // Shows the from row; its click opens the month dialog, whose OK handler
                    // reveals the to row.
                    from_date.setVisibility(View.VISIBLE);
                    from_date_value.setVisibility(View.VISIBLE);
                    from_date.setText("Select Month");
                    from_date_value.setFocusable(false);
                    to_date_value.setClickable(false);
                    to_date_value.setFocusableInTouchMode(false);

                    from_date_value.setOnClickListener(v -> showMonthPicker(cal, activity, to_date, to_date_value, from_date_value, cntrl, months, v));
                } else if (selectedItem.equalsIgnoreCase("Full Year")) {
                    setFromDate(DateSelectorControl.this, "");
                    setToDate(DateSelectorControl.this, "");
                    from_date.setVisibility(View.VISIBLE);
                    from_date_value.setVisibility(View.VISIBLE);
                    from_date.setText("Select Year");
                    from_date_value.setFocusable(false);

                    to_date_value.setClickable(false);
                    to_date_value.setFocusableInTouchMode(false);

                    // Passes to_date and to_date_value in the from slots and from_date_value as
                    // yearDisplay, as applyYearSelection expects.
                    from_date_value.setOnClickListener(v -> {
                        showYearPicker(cal, activity, to_date, to_date_value, from_date_value, cntrl, v);

                    });
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                //do nothing
            }
        });
    }

    /**
     * Value is always empty; XValue, YValue and ZValue carry start, end and period. Control 7 with
     * start S and end E gives <Parent Control_Id="7" Value="" XValue="S" YValue="E" ZValue="" />.
     */
    @Override
    public String createInputXml(MainActivity activity, ViewGroup layoutContainer, int controlId) {

        return "<Parent Control_Id=\"" + controlId + "\" Value=\"" + "" + "\" XValue=\"" + getFromDate()
                + "\" YValue=\"" + getToDate() + "\" ZValue=\"" + getPeriodValue() + "\" />";
    }

    // for Invisible
    @Override
    public void viewInvisible() {
        // Hides the whole control, caption included; GONE releases its layout space.
        container.setVisibility(View.GONE);
    }

    // for visible
    @Override
    public void viewVisible() {
        container.setVisibility(View.VISIBLE);
    }

    /**
     * Returns null; the range is exposed through getFromDate, getToDate and createInputXml
     * instead.
     */
    @Override
    public String getControlValue() {
        return null;
    }

    /**
     * Leaves the control unchanged; the response data is not applied.
     */
    @Override
    public void populateControl(ViewGroup layoutContainer, int controlId,
                                ArrayList<LinkedHashMap<String, String>> respMsg, MainActivity activity) {

    }

    /**
     * Returns false whatever has been selected.
     */
    @Override
    public boolean isMandatoryValid() {
        return false;
    }

    @Override
    public String readControlValue(MainActivity activity, ViewGroup layoutContainer, ControlBean cntrl) {
        return null;
    }

    /**
     * Static setters take the control explicitly so the anonymous listener can write through
     * DateSelectorControl.this.
     */
    public static void setFromDate(DateSelectorControl control, String date) {
        control.fromDate = date;
    }

    public static void setToDate(DateSelectorControl control, String date) {
        control.toDate = date;
    }

}
