package unnamed;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/** Spinner items drawn in the control's value font colour (left as the layout has it when the colour is empty or unreadable). */
public class ColoredSpinnerAdapter extends ArrayAdapter<String> {
    public final String fontColor;

    public ColoredSpinnerAdapter(Context context, int layout, ArrayList<String> items, String fontColor) {
        super(context, layout, items);
        this.fontColor = fontColor;
    }

    View tint(View view) {
        try {
            if (fontColor != null && !fontColor.trim().isEmpty() && view instanceof TextView)
                ((TextView) view).setTextColor(Color.parseColor(fontColor.trim()));
        } catch (IllegalArgumentException ignored) {
        }
        return view;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return tint(super.getView(position, convertView, parent));
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return tint(super.getDropDownView(position, convertView, parent));
    }
}
