/*
 * Presents a spinner whose tap opens a multi-choice dialog instead of a dropdown. The choices live
 * in the parallel items and checked arrays, and the spinner shows one summary string held in its
 * own one-entry adapter. setItems must run before any selection call, click or getter, because all
 * of them index those arrays. Dialog clicks update checked and refresh the summary through
 * getDisplayText. The DONE button looks up this control's SelectedIndexChanged event in the
 * hosting MainActivity and, when online, starts a data request for it.
 */
package com.fentalix.com.mobi.uicontrol;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.widget.ArrayAdapter;
import android.widget.SpinnerAdapter;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatSpinner;

import com.fentalix.datadesignstudio.MainActivity;
import com.fentalix.java_beans.ControlBeanEvent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

import unnamed.NetworkUtil;

public class SpinnerMultiSelect extends AppCompatSpinner implements DialogInterface.OnMultiChoiceClickListener {

    /**
     * Parallel to checked: index i of each describes the same row, and both are replaced together
     * by setItems. A first entry of "--SelectAll--" turns row 0 into a select-all row.
     */
    public String[] items = null;
    public boolean[] checked = null;
    public String title;
    /**
     * Holds exactly one entry, the summary text; every update clears it before adding, so the
     * spinner never lists the items themselves.
     */
    public final ArrayAdapter<String> adapter;
    public ArrayList<ControlBeanEvent> events;
    public MainActivity activity;
    public int formId;

    public SpinnerMultiSelect(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The context must be a MainActivity or this cast throws. The events list is the
        // activity's own list, not a copy taken here.
        activity=(MainActivity)context;
        events=activity.controlEvents;
        // The form id is read once here, so the DONE handler matches events against the form that
        // was current when this view was built.
        formId=activity.currentForm.getFormId();
        adapter = new ArrayAdapter<>(context, android.R.layout.simple_spinner_item);
        // Calls the superclass directly because this class's own setAdapter override always
        // throws.
        super.setAdapter(adapter);
    }

    @Override
    public void onClick(DialogInterface dialog, int which, boolean isChecked) {
        // For the select-all row, every row including row 0 takes the new state. The dialog is
        // then cancelled and reopened so its rows are rebuilt from the updated checked array.
        if (which == 0 && this.items[0].equalsIgnoreCase("--SelectAll--"))
        {
            for (int i = 0; i < this.checked.length; i++)
                this.checked[i] = isChecked;

            adapter.clear();
            adapter.add(getDisplayText());
            dialog.cancel();
            this.performClick();
        }
        else {
            if (this.checked != null && which < this.checked.length) {
                // If select-all was on and another row is toggled, select-all is turned off and
                // the dialog is reopened so its row shows unchecked.
                if (this.checked[0] && this.items[0].equalsIgnoreCase("--SelectAll--")) {
                    this.checked[0] = false;
                    dialog.cancel();
                    this.performClick();
                }

                this.checked[which] = isChecked;
                adapter.clear();
                adapter.add(getDisplayText());

            } else {
                // Reached when checked is null (setItems never ran) or the row index is past the
                // array.
                throw new IllegalArgumentException("Argument 'which' is out of bounds.");
            }
        }
    }
/**
 * Scans events in list order and acts on the first one that matches this view's id, the stored
 * form id, the user's role and the "SelectedIndexChanged" tag. The break means at most one event
 * is handled per DONE, even when offline.
 */
private void onDoneClicked(DialogInterface dialogInterface, int which)
{
    // Fire the first matching SelectedIndexChanged event for this control on the current form
    for(int j=0;j<events.size();j++) {
        if (events.get(j).getEventControl() == this.getId() && events.get(j).getFormId()==formId && MainActivity.isEventAllowedForRole(events.get(j)) && events.get(j).getEventTag().equals("SelectedIndexChanged")) {
            String requestXml = activity.buildRequestXml("" + events.get(j).getEventControlString(), true, "");
            if(NetworkUtil.isConnected(activity))
                activity.new DataFetchTask().execute(requestXml,"",events.get(j).getEventControl()+"");
            else
                Toast.makeText(activity, "Network Problem!! Check connection and try again.", Toast.LENGTH_SHORT).show();
            break;
        }
    }
}

    @Override
    public boolean performClick() {
        // Builds a fresh dialog on each call from the current arrays, with this view as the click
        // listener. It returns true without calling super, so no dropdown opens.
        AlertDialog.Builder builder = new AlertDialog.Builder(this.getContext());

        builder.setTitle(this.title);

        builder.setMultiChoiceItems(this.items, this.checked, this);
        builder.setPositiveButton("DONE", (dialog, which) -> onDoneClicked(dialog, which));
        builder.show();
        return true;
    }

    @Override
    public void setAdapter(SpinnerAdapter adapter)
    {
        // The one-entry summary adapter is set up in the constructor; replacing it would break
        // every summary update.
        throw new RuntimeException("setAdapter is not supported by MultiSelectSpinner.");
    }

    /**
     * Resets every row to unchecked and shows items[0] as the summary, so the array must be
     * non-empty or items[0] throws.
     */
    public void setItems(String[] items)
    {
        this.items = items;
        checked = new boolean[this.items.length];
        adapter.clear();
        adapter.add(this.items[0]);
        Arrays.fill(checked, false);
    }

    /**
     * Unlike the array overload, an empty list is accepted and the summary shows "Not Available"
     * instead of reading a first item.
     */
    public void setItems(List<String> items)
    {
        this.items = items.toArray(new String[0]);
        checked = new boolean[this.items.length];
        adapter.clear();
        if(items.size()!=0)
            adapter.add("Not Selected");
        else
        adapter.add("Not Available");
        Arrays.fill(checked, false);
    }

    /**
     * Adds to the existing checks without clearing them first. Strings not found are ignored, and
     * an item that appears twice gets both rows checked.
     */
    public void setSelection(String[] selection)
    {
        for (String s : selection)
        {
            for (int j = 0; j < this.items.length; ++j)
            {
                if (this.items[j].equals(s))
                    this.checked[j] = true;
            }
        }
        adapter.clear();
        adapter.add(getDisplayText());
    }

    /**
     * Clears all rows first, so the result reflects only this selection list.
     */
    public void setSelection(List<String> selection)
    {
        for (int i = 0; i < this.checked.length; i++)
            this.checked[i] = false;

        for (String s : selection)
        {
            for (int j = 0; j < this.items.length; ++j)
            {
                if (this.items[j].equals(s))
                    this.checked[j] = true;
            }
        }
        adapter.clear();
        adapter.add(getDisplayText());
    }

    /**
     * Rows are cleared before the bounds check, so a bad index leaves everything unchecked and
     * skips the summary refresh.
     */
    @Override
    public void setSelection(int index)
    {
        for (int i = 0; i < this.checked.length; i++)
            this.checked[i] = false;

        if (index >= 0 && index < this.checked.length)
        this.checked[index] = true;
        else
            throw new IllegalArgumentException("Index " + index + " is out of bounds.");

        adapter.clear();
        adapter.add(getDisplayText());
    }

    /**
     * Indices are applied in order; on a bad index, the earlier valid ones stay checked and the
     * summary is not refreshed.
     */
    public void setSelection(int[] selectedIndices)
    {
        for (int i = 0; i < this.checked.length; i++)
            this.checked[i] = false;

        for (int index : selectedIndices)
        {
            if (index >= 0 && index < this.checked.length)
                this.checked[index] = true;
            else
                throw new IllegalArgumentException("Index " + index + " is out of bounds.");
        }
        adapter.clear();
        adapter.add(getDisplayText());
    }

    /**
     * Returns items in row order, not the order they were selected.
     */
    public List<String> getSelectedStrings()
    {
        List<String> selection = new LinkedList<>();
        for (int i = 0; i < this.items.length; ++i)
        {
            if (this.checked[i])
                selection.add(this.items[i]);
        }
        return selection;
    }

    public List<Integer> getSelectedIndices()
    {
        List<Integer> selection = new LinkedList<>();
        for(int i = 0; i < this.items.length; ++i)
        {
            if (this.checked[i])
                selection.add(i);
        }
        return selection;
    }

    public void setTitle(String title)
    {
        this.title = title;
    }

    /**
     * Joins like getDisplayText but returns "" when nothing is checked and never collapses to
     * "All".
     */
    public String getSelectedItemsAsString()
    {
        StringBuilder selectedItems = new StringBuilder();
        boolean foundOne = false;

        for (int i = 0; i < this.items.length; ++i)
        {
            if (this.checked[i])
            {
                if (foundOne)
                    selectedItems.append(", ");

                foundOne = true;
                selectedItems.append(this.items[i]);
            }
        }
        return selectedItems.toString();
    }
    /**
     * Examples: items ["--SelectAll--","A","B"] with all three checked give "--SelectAll--, A, B",
     * which contains "--SelectAll--," and becomes "All". With only A checked the result is "A",
     * and with none checked it is "Not Selected".
     */
    public final String getDisplayText() {
        StringBuilder spinnerBuffer = new StringBuilder();
        boolean foundOne = false;

        // foundOne turns true once the first checked item is appended and controls the ", "
        // separator.
        for (int i = 0; i < this.items.length; ++i) {
            if (this.checked[i]) {
                if (foundOne)
                    spinnerBuffer.append(", ");
                foundOne = true;
                spinnerBuffer.append(this.items[i]);
            }
        }
        if (spinnerBuffer.length() == 0) {
            spinnerBuffer.append("Not Selected");
        }

        String spinnerText = spinnerBuffer.toString();
        if (spinnerText.contains("--SelectAll--,"))
            spinnerText = "All";

        return spinnerText;
    }
}
