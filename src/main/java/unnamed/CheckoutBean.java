/*
 * Implements a button control that either opens a checkout screen or validates and saves the form.
 * createControls inflates the button, registers the bean with the activity under its control id
 * and places the layout in a named panel or the given view group. On click, form type "C" reads
 * the cart rows, submits survey data in an AsyncTask, waits for it on a worker thread, then opens
 * CheckoutActivity with the order id and amount from the session. Any other form type copies the
 * text of the listed views into values, checks matching formulas and saves only if none fails.
 * openCheckout later sends those values on.
 */
package unnamed;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fentalix.ATTENDANCE.R;
import com.fentalix.datadesignstudio.CheckoutActivity;
import com.fentalix.datadesignstudio.MainActivity;
import com.fentalix.java_beans.ControlBean;
import com.fentalix.java_beans.FormulaBean;
import com.fentalix.java_beans.SurveyDataBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.concurrent.ExecutionException;

public class CheckoutBean extends ControlBean
{
    /**
     * Filled on each non-cart click in the order of the ids in the default values; openCheckout
     * reads index 0 as amount, 1 as order id, 2 name, 3 mobile and 4 email, so it needs at least
     * five entries.
     */
    public LinkedList<String> values;
    public transient MainActivity activity;
    public transient LinearLayout layout;
    public transient int formId;
    public boolean checkoutPending;
    /**
     * Replaced by the session's cart rows on each cart-type click.
     */
    public ArrayList<LinkedHashMap<String, String>> rows;

    @Override
    public void createControls(final MainActivity activity, final ControlBean controlBean, ViewGroup viewGroup, int i) {

        // Inflated without a parent so the layout can be attached to either a panel or the view
        // group below.
        this.layout = (LinearLayout) LayoutInflater.from(activity).inflate(R.layout.layout_buttons, null);

        // The wrapper is tagged "layout" plus the control id, e.g. "layout42" for control 42.
        this.layout.setTag(("layout" + controlBean.getControlId()));

        this.formId = activity.currentForm.getFormId();
        this.activity=activity;

        final Button button = (Button) this.layout.findViewById(R.id.save_button1);
        // Giving the button the control id makes view.getId() in the click handler return it for
        // buildSurveyData and verifyAndSave.
        button.setId(controlBean.getControlId());

        activity.controlsById.append(controlBean.getControlId(), controlBean);

        button.setTag(controlBean.getLevelTagName());
        button.setText(ViewStyler.buildRequiredLabel(controlBean.getControlCaption(), controlBean.getMendatoryControl()));
        this.values = new LinkedList<>();
        rows= new ArrayList<>();
        button.setOnClickListener(view -> handleButtonClick(activity, controlBean, viewGroup, view));

        ViewStyler.applyButtonStyle(activity, MainActivity.currentProject, button);

        // A panel name is used only if a view with that tag exists; otherwise the layout falls
        // back to the outer view group.
        if (this.getPanelName() != null) {

            ViewGroup panel = (ViewGroup) viewGroup.findViewWithTag(this.getPanelName());

            if (panel != null) {
                panel.addView(this.layout);
            } else {
                viewGroup.addView(this.layout);
            }

        } else {
            viewGroup.addView(this.layout);
        }

        // Only a case-insensitive "N" hides the control at creation; any other value leaves it
        // visible.
        if (controlBean.getVisibility().equalsIgnoreCase("N")) {

            this.layout.setVisibility(View.GONE);

        }

    }

    public static void dismissDialog(DialogInterface dialog, int whichButton) {
        dialog.cancel();
    }

    private void handleButtonClick(MainActivity activity, ControlBean controlBean, ViewGroup viewGroup, View view) {


        Intent intent = new Intent(activity, CheckoutActivity.class);

        if(controlBean.getFormType().equalsIgnoreCase("C")){
            rows=MainActivity.sessionHelper.getAddToCart(MainActivity.projectId);
            SurveyDataBean surveyDataBean= activity.buildSurveyData(view.getId(), -1);
            // The save runs in the activity's AsyncTask with arguments (surveyDataBean, null).
            final AsyncTask<?, ?, ?> task = activity.new SurveySubmitTask().execute(surveyDataBean, null);
            // The wait runs on its own thread because get() blocks until the task ends, which
            // would freeze the UI thread.
            new Thread(() -> {
                try {
                    // get() waits off the UI thread for the save to finish before the latest row
                    // is read. An interruption or failure is logged and checkout is not opened.
                    task.get();
                }catch (InterruptedException | ExecutionException e){
                    ErrorLogger.log(e);
                    return;
                }
                // Extras are read and the activity started on the UI thread only after the save
                // has finished.
                activity.runOnUiThread(() -> {
                    // Missing "orderid" or "amount" keys give null extras.
                    HashMap<String,String> map=MainActivity.sessionHelper.getOrderDetails(MainActivity.projectId);
                    intent.putExtra("orderid",map.get("orderid"));
                    intent.putExtra("amount",map.get("amount"));
                    intent.putExtra("formId", String.valueOf(activity.currentForm.getFormId()));
                    intent.putExtra("projectId", MainActivity.currentProject.getProjectId());
                    activity.startActivityForResult(intent,1001);
                });
            }).start();

        }
        else {


            // Marks that a checkout was requested before any validation runs.
            checkoutPending = true;
            String defaultValues = controlBean.getControlDefaultValues();
            // The default values hold comma-separated view ids, e.g. "11,12,13,14,15"; each must
            // parse as an int and match a TextView in viewGroup, or parsing or the cast throws.
            String[] items = defaultValues.split(",");

            // Cleared first so repeated clicks replace values rather than append to them.
            this.values.clear();

            for (String viewId : items) {

                TextView valueView = (TextView) viewGroup.findViewById(Integer.parseInt(viewId));
                this.values.add(valueView.getText().toString());

            }

            this.activity.isSurveyFlag();
            ArrayList<FormulaBean> formulaBeans = MainActivity.sessionHelper.getFormulas(MainActivity.projectId);

            boolean invalid = false;

            if (formulaBeans != null)
                for (int i = 0; i < formulaBeans.size(); i++) {

                    if (formulaBeans.get(i).getFormulaType() != null) {

                        // Only formulas of type "A" or "B", category "H" and this form's id are
                        // evaluated; others are skipped.
                        if (formulaBeans.get(i).getFormulaType().equalsIgnoreCase("A") || formulaBeans.get(i).getFormulaType().equalsIgnoreCase("B")) {

                            if (formulaBeans.get(i).getCategory().equalsIgnoreCase("H")) {

                                if (formulaBeans.get(i).getForm_ID() == formId) {

                                    FormulaEngine formulaEngine = new FormulaEngine();
                                    String result = formulaEngine.evaluateFormula(formulaBeans.get(i), null, this.activity.container, formId);

                                    // An empty result, "false" or "EXP" counts as failure: the
                                    // formula's fail message is shown in a non-cancelable dialog
                                    // and the loop stops at the first failure.
                                    if (result.isEmpty() || result.equalsIgnoreCase("false") || result.equalsIgnoreCase("EXP")) {
                                        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(viewGroup.getContext());
                                        builder.setMessage(formulaBeans.get(i).getFailMsg())
                                                .setCancelable(false)
                                                .setPositiveButton("OK", (dialog, which) -> dismissDialog(dialog, which));

                                        androidx.appcompat.app.AlertDialog alert = builder.create();
                                        alert.show();

                                        invalid = true;
                                        break;

                                    }

                                }
                            }
                        }
                    }
                }
            // Reached with invalid false when no formula list exists or every matching formula
            // passed.
            if (!invalid) {

                SurveyDataBean surveyDataBean = activity.buildSurveyData(view.getId(), -1);

                // A null bean from buildSurveyData means nothing is verified or saved.
                if (surveyDataBean != null)
                    activity.verifyAndSave(view.getId(), surveyDataBean);

            }
        }

    }

    /**
     * Launches checkout from the values captured on the last non-cart click, with the current form
     * and project ids.
     */
    public void openCheckout(){

        Intent intent = new Intent(activity, CheckoutActivity.class);

        intent.putExtra("orderid",values.get(1));
        intent.putExtra("amount",values.get(0));
        intent.putExtra("name",values.get(2));
        intent.putExtra("mobileNo",values.get(3));
        intent.putExtra("email",values.get(4));

        intent.putExtra("formId", String.valueOf(activity.currentForm.getFormId()));
        intent.putExtra("projectId", MainActivity.currentProject.getProjectId());
        // Uses the same request code, 1001, as the cart path.
        activity.startActivityForResult(intent,1001);

    }


    @Override
    public String createInputXml(MainActivity activity, ViewGroup viewGroup, int i) {
        return null;
    }

    @Override
    public boolean isMandatoryValid() {
        return false;
    }

    @Override
    public void viewVisible() {
        this.layout.setVisibility(View.VISIBLE);
    }

    @Override
    public void viewInvisible() {
        this.layout.setVisibility(View.GONE);
    }

    @Override
    public View createControl(Context context) {
        return null;
    }

    @Override
    public void populateControl(ViewGroup viewGroup, int i, ArrayList<LinkedHashMap<String, String>> arrayList, MainActivity activity) {
        return;
    }

    @Override
    public String getControlValue() {
        return null;
    }

    @Override
    public String readControlValue(MainActivity activity, ViewGroup viewGroup, ControlBean controlBean) {
        return null;
    }

}
