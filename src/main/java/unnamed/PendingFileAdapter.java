package unnamed;

import android.content.Context;
import android.graphics.Color;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.fentalix.java_beans.FileNamePopulation;

import java.util.List;

/** Rows of saved form files (display name first in the row, as PendingFileList reads it back) with the multi-choice selection. */
public class PendingFileAdapter extends ArrayAdapter<FileNamePopulation> {
    public final int layout;
    public SparseBooleanArray selectedIds = new SparseBooleanArray();

    public PendingFileAdapter(Context context, int layout, List<FileNamePopulation> files) {
        super(context, layout, files);
        this.layout = layout;
    }

    @Override
    public View getView(int position, View row, ViewGroup parent) {
        if (row == null) row = LayoutInflater.from(getContext()).inflate(layout, parent, false);
        String name = getItem(position).getFileName();
        ViewGroup texts = (ViewGroup) ((ViewGroup) row).getChildAt(0);
        ((TextView) texts.getChildAt(0)).setText(name);
        ((TextView) texts.getChildAt(1)).setText(name.endsWith("_SENT") ? "Sent" : "Saved on this device");
        row.setBackgroundColor(selectedIds.get(position) ? 0x449BE6FF : Color.TRANSPARENT);
        return row;
    }

    public void toggleSelection(int position) {
        if (selectedIds.get(position)) selectedIds.delete(position);
        else selectedIds.put(position, true);
        notifyDataSetChanged();
    }

    public void removeSelection() {
        selectedIds = new SparseBooleanArray();
        notifyDataSetChanged();
    }

    public SparseBooleanArray getSelectedIds() {
        return selectedIds;
    }
}
