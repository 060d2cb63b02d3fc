/*
 * Adapts a list of RoleItem entries to rows of the activity_rolelist layout, each row showing the
 * item's name beside an icon. Rows are recycled through a ViewHolder stored as the view's tag, so
 * inflation and view lookups happen once per row view rather than on every bind.
 */
package com.fentalix.datadesignstudio;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fentalix.ATTENDANCE.R;

import java.util.List;

public class RoleListAdapter extends ArrayAdapter<RoleListAdapter.RoleItem> {

  /**
   * Cached child views of one row, attached with setTag so a recycled row skips findViewById.
   */
  public static class ViewHolder {
    public TextView nameView;
    public ImageView flagView;
  }

  public final Activity activity;
  public final List<RoleItem> items;

  public RoleListAdapter(Activity act, List<RoleItem> items) {
    super(act, R.layout.activity_rolelist, items);
    this.activity = act;
    this.items = items;
  }

  @Override
  public View getView(int position, View view, ViewGroup parent) {
    if (view == null) {
      view = activity.getLayoutInflater().inflate(R.layout.activity_rolelist, null);
      // configure view holder
      ViewHolder viewHolder = new ViewHolder();
      viewHolder.nameView = (TextView) view.findViewById(R.id.name);
      viewHolder.flagView = (ImageView) view.findViewById(R.id.flag);
      view.setTag(viewHolder);
    }

    // fill data
    ViewHolder holder = (ViewHolder) view.getTag();
    // A reused view arrives with its holder already tagged, so only the text and icon are rebound
    // for the new position.
    RoleItem item = items.get(position);
    holder.nameView.setText(item.getName());

    // Every row gets this same drawable, whatever the item.
    holder.flagView.setImageResource(R.drawable.role1);

    return view;
  }

  /**
   * Row data; name is the text the row displays.
   */
  public static class RoleItem {
    public String flagCode;
    public String name;

    public RoleItem(String name, String flagCode) {
      this.name = name;
      this.flagCode = flagCode;
    }

    public String getName() {
      return name;
    }

    public String getFlagCode() {
      return flagCode;
    }
  }
}
