/*
 * Implements a countdown form control. createControls inflates the timer layout hidden, styles and
 * attaches it, and reads the comma-separated default value as seconds, a Y flag for a time-up
 * dialog, a Y flag for the cancel button, and a control id passed to submission. The countdown and
 * the progress animator are only created there, and they only run once notifyToStart calls
 * startTimer, which also makes the layout visible. When the countdown finishes, it either shows
 * the dialog, whose OK button submits, or submits directly. submitSurvey checks connectivity, the
 * dirty flag and the matching formulas before building and saving the survey data.
 */
package unnamed;

import android.animation.AnimatorInflater;
import android.animation.AnimatorSet;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Build;
import android.os.CountDownTimer;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.fentalix.ATTENDANCE.R;
import com.fentalix.datadesignstudio.MainActivity;
import com.fentalix.java_beans.ControlBean;
import com.fentalix.java_beans.FormulaBean;
import com.fentalix.java_beans.SurveyDataBean;
import com.fentalix.view.CustomCircularProgress;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.LinkedHashMap;

public class TimerControl extends ControlBean {
    /**
     * These fields are transient, so Java serialization of the bean skips these view and timer
     * references; createControls and startCountdown set them.
     */
    public transient LinearLayout layoutView;
    /**
     * Null until startCountdown runs, which happens only when createControls finds at least one
     * setting. resetTimer calls cancel on it without a null check.
     */
    public transient CountDownTimer countDownTimer;
    public transient ProgressBar progressBar;
    public transient AnimatorSet progressAnimator;
    public transient MainActivity mainActivity;
    public transient TextView timerText;
    public transient ViewGroup parentGroup;
    /**
     * Captured at creation; used for the offline setting and to match formulas in submitSurvey.
     */
    public transient int formId;
    public transient CustomCircularProgress circularProgress;

    @Override
    public void viewInvisible() {

    }

    @Override
    public void viewVisible() {

    }

    @Override
    public View createControl(Context context) {
        return null;
    }


    @Override
    public void createControls(final MainActivity parent,
                               ControlBean controlObj, ViewGroup container, int surveyId) {

        LayoutInflater layoutInflater = LayoutInflater.from(parent);
        // Inflated without a parent, then kept GONE until startTimer, so an unstarted timer takes
        // no space.
        layoutView = (LinearLayout) layoutInflater.inflate(
                R.layout.timer_layout, null);
        layoutView.setVisibility(View.GONE);

        layoutView.setTag("layout" + controlObj.getControlId());

        formId = parent.currentForm.getFormId();
        mainActivity = parent;
        parentGroup = container;
        final View horizontalLine = layoutView.findViewById(R.id.horizontal_line_view);

        // When this wrapper is non-null, it is added to the container instead of layoutView and
        // the horizontal line is hidden.
        View view = ViewUtils.wrapControlView(mainActivity, layoutView);

        TextView textView = MainActivity.showCaptionView(layoutView, parent.currentForm.getTextViewLabelOrientation());
        textView.setTag(controlObj.getLevelTagName());
        textView.setText(ViewStyler.buildRequiredLabel(getControlCaption(), getMendatoryControl()));

        // Project colours take precedence; app-wide defaults apply only when no project is loaded.
        if (MainActivity.currentProject != null) {
            layoutView.setBackgroundColor(MainActivity.currentProject.getCntlBgColor());
            horizontalLine.setBackgroundColor(MainActivity.currentProject.getCntlBgStrokeColor());
        } else {
            layoutView.setBackgroundColor(MainActivity.appSettings.getDefaultBgColor());
            horizontalLine.setBackgroundColor(MainActivity.appSettings.getDefaultBgStrokeColor());
        }

        ViewStyler.applyLabelTextColor(parent, MainActivity.currentProject, textView);
        ViewStyler.applyCaptionStyle(textView, controlObj, parent);

        timerText = (TextView) layoutView.findViewById(R.id.countText);
        Button cancelButton = (Button) layoutView.findViewById(R.id.cancelButton);
        progressBar = (ProgressBar) layoutView.findViewById(R.id.progressbar);
        circularProgress = (CustomCircularProgress) layoutView.findViewById(R.id.donut_progress);
        circularProgress.setTextColor(Color.WHITE);
        circularProgress.setFinishedStrokeColor(Color.RED);

        LinearLayout mainContainerLayout = (LinearLayout) layoutView.findViewById(R.id.mainContainer);

        if (getControlDefaultValues() != null && !getControlDefaultValues().equalsIgnoreCase("")) {
            // Settings by position: [0] seconds, [1] time-up dialog flag, [2] cancel button flag,
            // [3] control id for submitSurvey. A value such as "," splits into an empty array
            // because trailing empty strings are dropped, which is why each index is
            // length-checked.
            String[] timerSettings = getControlDefaultValues().split(",");

            if (timerSettings.length >= 1) {
                // startCountdown parses the seconds first, so a non-numeric value throws
                // NumberFormatException there, and zero throws ArithmeticException from its
                // division, before the animator is built.
                startCountdown(timerSettings, timerText);
                int seconds = Integer.parseInt(timerSettings[0]);
                progressAnimator = (AnimatorSet) AnimatorInflater.loadAnimator(mainActivity, R.animator.progress_anim);
                progressAnimator.setTarget(circularProgress);
                // Uses the same 1000 + seconds * 1000 ms as the countdown, so for 10 seconds both
                // last 11000 ms.
                progressAnimator.setDuration(1000 + (long) seconds * 1000);
            }
            // Without a third setting the cancel button keeps its layout-defined visibility; any
            // value other than Y makes it invisible while keeping its space.
            if (timerSettings.length >= 3) {
                if (timerSettings[2].equalsIgnoreCase("Y")) {
                    cancelButton.setVisibility(View.VISIBLE);
                } else {
                    cancelButton.setVisibility(View.INVISIBLE);
                }
            }

        }
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The guard is needed because resetTimer dereferences countDownTimer, which stays
                // null when no seconds were configured.
                if (countDownTimer != null) {
                    resetTimer();
                }
            }
        });

        if (view != null) {
            horizontalLine.setVisibility(View.GONE);
            // A control placed in a panel is added to the view tagged with the panel name, falling
            // back to the container when no such view is found.
            if (getPanelName() != null) {
                ViewGroup layout = (ViewGroup) container.findViewWithTag(this.getPanelName());
                if (layout != null) {
                    layout.addView(view);
                } else {
                    container.addView(view);
                }
            } else {
                container.addView(view);
            }
        } else {
            if (getPanelName() != null) {
                ViewGroup layout = (ViewGroup) container.findViewWithTag(this.getPanelName());
                if (layout != null) {
                    layout.addView(layoutView);
                } else {
                    container.addView(layoutView);
                }
            } else {
                container.addView(layoutView);
            }
        }


        // Width is a percentage of the screen width in pixels: 50 on a 1080-pixel screen gives
        // 1080 * 50 / 100 = 540.
        if (controlObj.getControlWidth() != null && StringUtils.isNumeric(controlObj.getControlWidth())) {
            DisplayMetrics metrics = ViewUtils.getDisplayMetrics(parent);
            int width = metrics.widthPixels;
            int percentage = Integer.parseInt(controlObj.getControlWidth());
            mainContainerLayout.getLayoutParams().width = width * percentage / 100;
            mainContainerLayout.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
            mainContainerLayout.requestLayout();
        }
        ViewStyler.hideCaptionIfHidden(this, textView);
        // Re-applies GONE for hidden controls; startTimer still sets VISIBLE unconditionally when
        // it is called.
        if (controlObj.getVisibility().equalsIgnoreCase("N")) {
            layoutView.setVisibility(View.GONE);
        }
    }

    @Override
    public String createInputXml(MainActivity parent, ViewGroup container,
                                 int surveyId) {
        return null;
    }

    @Override
    public String readControlValue(MainActivity parent, ViewGroup container,
                                   ControlBean controlObj) {
        return null;
    }


    /**
     * Stops the countdown and the animator and shows zero in both progress views and the text; the
     * grey stroke replaces the red one set at creation. Requires countDownTimer to be non-null.
     */
    public void resetTimer() {
        countDownTimer.cancel();
        if (progressAnimator != null) {
            progressAnimator.cancel();
        }
        circularProgress.setProgress(0);
        circularProgress.setFinishedStrokeColor(Color.LTGRAY);
        // createCaptionSpan returns null only when constructing the span itself fails, and in that
        // case the plain text is shown.
        if (createCaptionSpan("00 \nsec ") == null) {
            timerText.setText("00 \nsec ");
        } else {
            timerText.setText(createCaptionSpan("00 \nsec "));
        }
        // The animated setProgress overload exists only from API level 24 (N), so older devices
        // get the plain call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            progressBar.setProgress(0, true);
        } else {
            progressBar.setProgress(0);
        }
    }

    @Override
    public String getControlValue() {
        return null;
    }

    @Override
    public boolean isMandatoryValid() {
        return false;
    }

    @Override
    public void populateControl(ViewGroup container, int control_ID,
                                ArrayList<LinkedHashMap<String, String>> list,
                                MainActivity parent) {


    }

    /**
     * The offline check can return before anything else. A dirty activity shows the completion
     * dialog instead of validating. Survey data is built and saved only when no matching formula
     * fails.
     */
    public final void submitSurvey(int controlIdToBeFocused) {
        int mFormulaValidateFlag = 0;
        // Offline with online mode "Y" for this form means saving is refused: a toast is shown and
        // the method returns.
        if (!NetworkUtil.isConnected(mainActivity)) {
            String offlineAllowed = MainActivity.sessionHelper.getOnlineMode(formId);
            if (offlineAllowed.equalsIgnoreCase("Y")) {
                Toast.makeText(mainActivity, "Data cannot be save offline.Please open internet connection.", Toast.LENGTH_SHORT).show();
                return;
            }
        }

        if (mainActivity.isDirty) {
            mainActivity.showSurveyCompletedDialog();
        } else {
            mainActivity.isSurveyFlag();
            ArrayList<FormulaBean> beans = MainActivity.sessionHelper.getFormulas(MainActivity.projectId);
            if (beans != null) {
                for (int i = 0; i < beans.size(); i++) {
                    // Only formulas of type A or B in category H that belong to this form are
                    // evaluated; a null type skips the formula.
                    if (beans.get(i).getFormulaType() != null && (beans.get(i).getFormulaType().equalsIgnoreCase("A")
                            || beans.get(i).getFormulaType().equalsIgnoreCase("B"))
                            && beans.get(i).getCategory().equalsIgnoreCase("H")) {
                        if (beans.get(i).getForm_ID() == formId) {
                            FormulaEngine engine = new FormulaEngine();
                            String result = engine.evaluateFormula(beans.get(i), null, mainActivity.container, formId);

                            // An empty result, "false" or "EXP" counts as failure. The formula's
                            // message is shown in a non-cancelable dialog and the loop stops, so
                            // only the first failing formula is reported.
                            if (result.isEmpty() || result.equalsIgnoreCase("false") || result.equalsIgnoreCase("EXP")) {
                                AlertDialog.Builder builder = new AlertDialog.Builder(parentGroup.getContext());
                                builder.setMessage(beans.get(i).getFailMsg()).setCancelable(false).setPositiveButton("OK",
                                        (dialog, which) -> cancelDialog(dialog, which));
                                Dialog alert = builder.create();
                                alert.show();
                                mFormulaValidateFlag = 1;
                                break;
                            }

                        }
                    }
                }
            }

            if (mFormulaValidateFlag == 0) {
                SurveyDataBean surveyDataBean = mainActivity.buildSurveyData(controlIdToBeFocused, -1);
                // A null bean from buildSurveyData means nothing is saved.
                if (surveyDataBean != null)
                    mainActivity.verifyAndSave(controlIdToBeFocused, surveyDataBean);
            }
        }
    }

    public static void cancelDialog(DialogInterface dialog, final int which) {
        dialog.cancel();
    }

    public void startCountdown(final String[] timerSettings, final TextView txtCountDown) {
        int seconds = Integer.parseInt(timerSettings[0]);
        // Integer division: 10 seconds gives a factor of 10, but 30 seconds gives 100 / 30 = 3, so
        // the fullest bar reaches only 90 at 30 seconds left. Zero seconds throws
        // ArithmeticException.
        int timeMultiplyFactor = 100 / seconds;
        // One extra second is added, so 10 seconds run 11000 ms with a tick every 1000 ms.
        countDownTimer = new CountDownTimer(1000 + (long) seconds * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                int seconds = (int) (millisUntilFinished / 1000);
                int minutes = seconds / 60;
                // With 7 seconds left this gives "07", a space and a newline from the pattern,
                // then "sec ".
                String text = new DecimalFormat("00 \n").format(seconds) + "sec ";
                if (createCaptionSpan(text) == null) {
                    txtCountDown.setText(text);
                } else {
                    txtCountDown.setText(createCaptionSpan(text));
                }
                // With factor 10 and 7 seconds left, the bar shows 70.
                int progress = timeMultiplyFactor * seconds;
                progressBar.setProgress(progress);

            }

            @Override
            public void onFinish() {
                // With only the seconds setting, nothing happens at the end. A non-Y flag submits
                // directly, but only when a fourth setting supplies the control id.
                if (timerSettings.length >= 2) {
                    if (timerSettings[1].equalsIgnoreCase("Y")) {
                        showTimeUp(timerSettings);
                    } else {
                        if (timerSettings.length > 3) {
                            submitSurvey(Integer.parseInt(timerSettings[3]));
                        }
                    }
                }
            }
        };
    }

    /**
     * Enlarges the first three characters, the two digits and the space, to twice the size. A
     * caption shorter than three characters makes setSpan throw; the exception is printed and the
     * span is returned without the size change.
     */
    public final SpannableString createCaptionSpan(String caption) {
        SpannableString spannableString = null;
        try {
            spannableString = new SpannableString(caption);
            spannableString.setSpan(new RelativeSizeSpan(2f), 0, 3, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return spannableString;
    }

    public final void showTimeUp(final String[] timerSettings) {
        // The dialog is not cancelable, so the only exit is OK, which dismisses it and then
        // submits when a fourth setting exists.
        AlertDialog.Builder builder = new AlertDialog.Builder(mainActivity);
        builder.setMessage("time up");
        builder.setCancelable(false);
        builder.setPositiveButton("ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if (timerSettings.length > 3) {
                    submitSurvey(Integer.parseInt(timerSettings[3]));
                }
            }
        });

        // Skipped while the activity is finishing, and then the timer path never submits the
        // survey.
        if (!mainActivity.isFinishing()) {
            builder.show();
        }
    }

    @Override
    public void notifyToStart() {
        // Calling this before createControls throws, because startTimer uses layoutView, which is
        // still null then.
        startTimer();
    }

    /**
     * Starts the timer and the animator only if createControls ran with a non-empty seconds value.
     * Otherwise the timer and the animator are null.
     */
    public final void startTimer() {
        // Made visible even when no timer was configured, so the caption and an idle timer still
        // appear.
        layoutView.setVisibility(View.VISIBLE);
        if (countDownTimer != null) {
            countDownTimer.start();
        }
        if (progressAnimator != null) {
            progressAnimator.start();
        }
    }
}
