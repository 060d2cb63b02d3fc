/*
 * Builds a list-based gallery control inside a dynamic form and fills its rows with images and
 * captions. createControls inflates the gallery layout, tags its container with "layout" plus the
 * control id, gives the inner ListView that id, registers the bean with the activity and attaches
 * the layout to a named panel or to the given parent. Rows are filled later by one of two
 * adapters: populateControl posts setGalleryAdapter to the UI thread, which finds the list again
 * by tag and id and installs a TextGalleryAdapter over string maps, while setAdapterData installs
 * a PhotoGalleryAdapter over maps of string lists. Both adapters read each row by position: the
 * third value is the image URL, values from the fourth on become caption lines, and tapping an
 * image opens FullScreenImageActivity with that URL. The static controlBean is shared by every
 * instance and is read by PhotoGalleryAdapter for the image height.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.fentalix.ATTENDANCE.R;
import com.fentalix.datadesignstudio.FullScreenImageActivity;
import com.fentalix.datadesignstudio.MainActivity;
import com.fentalix.java_beans.ControlBean;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class GalleryControl extends ControlBean {
    public transient LinearLayout galleryLayout;
    public transient LinearLayout rootLayout;
    /**
     * Static, so there is one value for every GalleryControl; each createControls call overwrites
     * it, and PhotoGalleryAdapter reads the height percentage from whichever bean was set last.
     */
    public static transient ControlBean controlBean;

    //Method returns controlsBean Object
    public static ControlBean getControlBean() {
        return controlBean;
    }

    @Override
    public View createControl(Context context) {
        return null;
    }

    @Override
    public void createControls(MainActivity dynamicFormActivity, ControlBean controlBean, ViewGroup viewGroup, int i) {
        LayoutInflater layoutInflater = LayoutInflater.from(dynamicFormActivity);
        // Inflated without a parent; it is attached below, either to the matching panel or to the
        // given view group.
        this.rootLayout = (LinearLayout) layoutInflater.inflate(R.layout.layout_photo_gallery, null);
        galleryLayout = rootLayout;

        // Assigns the static field, so this affects every instance and both adapters.
        this.controlBean = controlBean;
        LinearLayout temp = (LinearLayout) galleryLayout;
        // setGalleryAdapter finds this container again by the same "layout" plus id tag, so the
        // two must stay in step.
        temp.setTag("layout" + controlBean.getControlId());
        temp.findViewById(R.id.horizontal_line_view);
        ListView gallery = temp.findViewById(R.id.gallery);
        // The ListView takes the control id, which setAdapterData and setGalleryAdapter use with
        // findViewById to locate it.
        gallery.setId(controlBean.getControlId());
        dynamicFormActivity.controlsById.append(controlBean.getControlId(), controlBean);
        gallery.setTag(controlBean.getLevelTagName());
        ViewGroup panelView;

        // With a panel name set and a view carrying that tag under viewGroup, the gallery goes
        // into that panel; if no such view exists, or no panel name is set, it is added directly
        // to viewGroup.
        if (this.getPanelName() != null) {
            panelView = viewGroup.findViewWithTag(this.getPanelName());
            if (panelView != null)
                panelView.addView(galleryLayout);
            else
                viewGroup.addView(galleryLayout);
        }else viewGroup.addView(galleryLayout);

        // A visibility of "N", in any letter case, hides the whole gallery; any other value leaves
        // it as inflated.
        if (controlBean.getVisibility().equalsIgnoreCase("N"))
            galleryLayout.setVisibility(View.GONE);
    }

    @Override
    public String createInputXml(MainActivity dynamicFormActivity, ViewGroup viewGroup, int i) {
        return null;
    }

    /**
     * Relies on rootLayout, so createControls must have run first; the list is looked up under
     * this control's getControlId().
     */
    public void setAdapterData(ArrayList<LinkedHashMap<String, ArrayList<String>>> arrayList) {
        ListView listView = (ListView) rootLayout.findViewById(getControlId());
        PhotoGalleryAdapter adapter = new PhotoGalleryAdapter(rootLayout.getContext(), arrayList);
        listView.setAdapter(adapter);
    }

    @Override
    public String getControlValue() {
        return null;
    }

    @Override
    public boolean isMandatoryValid() {
        return false;
    }

    //Method to populate control values by main activity
    @Override
    public void populateControl(ViewGroup viewGroup, int controlId,
                                final ArrayList<LinkedHashMap<String, String>> dataObj, final MainActivity dynamicFormActivity) {
        // An empty data list returns early and leaves whatever adapter is already set.
        if (dataObj.size() == 0)
            return;

        // The adapter is installed through runOnUiThread, so callers on a background thread can
        // use this method.
        dynamicFormActivity.runOnUiThread(() ->
                setGalleryAdapter(viewGroup, controlId, dynamicFormActivity, dataObj));
    }

    /**
     * Needs the container tag and ListView id set by createControls; if either lookup fails, the
     * next line has no view to work on.
     */
    public static void setGalleryAdapter(ViewGroup viewGroup, int controlId,
                                          final MainActivity dynamicFormActivity, final ArrayList<LinkedHashMap<String, String>> dataObj) {
        LinearLayout temp = viewGroup.findViewWithTag("layout" + controlId);
        ListView gallery = (ListView) temp.findViewById(controlId);
        TextGalleryAdapter tga = new TextGalleryAdapter(dynamicFormActivity, dataObj);
        gallery.setAdapter(tga);
    }

    @Override
    public String readControlValue(MainActivity dynamicFormActivity, ViewGroup viewGroup, ControlBean controlsBean) {
        return null;
    }

    @Override
    public void viewInvisible() {
        galleryLayout.setVisibility(View.GONE);
    }

    @Override
    public void viewVisible() {
        galleryLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Adapter over rows given as string maps; getItem returns null and getItemId returns 0 for
     * every position, so only getCount and getView carry row data.
     */
    public static class TextGalleryAdapter extends BaseAdapter {

        public ArrayList<LinkedHashMap<String, String>> itemArray;
        public Context context;

        public TextGalleryAdapter(Context context, ArrayList<LinkedHashMap<String, String>> itemArray) {
            this.context = context;
            this.itemArray = itemArray;
        }

        @Override
        public int getCount() {
            return itemArray.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ItemViewHolder holder;
            // LinkedHashMap keeps insertion order, so each value's position, not its key, decides
            // its role below.
            LinkedHashMap<String, String> item = itemArray.get(position);
            String[] itemValues = new String[item.values().size()];
            item.values().toArray(itemValues);
            if (convertView == null) {
                LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = layoutInflater.inflate(R.layout.itemlist, null);
                holder = new ItemViewHolder();
                holder.image = (ImageView) convertView.findViewById(R.id.imageViewnew);
                holder.caption = (TextView) convertView.findViewById(R.id.textViewnew);
                convertView.setTag(holder);
            } else {
                holder = (ItemViewHolder) convertView.getTag();
            }


            String tempText = "";
            // Values from index 3 onward become caption lines. Example: a row of five values gives
            // two lines, values 3 and 4, each followed by a newline; with three or fewer values
            // the loop never runs and the caption is empty.
            int noOfColumns = item.values().size() - 3;
            for (int i = 0; i < noOfColumns; i++) {
                tempText = tempText + itemValues[i + 3] + "\n";
            }

            holder.caption.setText(tempText);
            int itemWidth = LinearLayout.LayoutParams.MATCH_PARENT;
            // Image height is 40% of the screen height in pixels; a 2000-pixel display gives 800.
            int itemHeight = (int) (context.getResources().getDisplayMetrics().heightPixels * 0.40);
            holder.image.setLayoutParams(new LinearLayout.LayoutParams(itemWidth, itemHeight));
            // The third value is the image URL; a fixed suffix is appended before loading, and the
            // progress animation shows until the image arrives.
            Glide.with(context)
                    .load(itemValues[2] + "&TYPE=TI")
                    .placeholder(R.drawable.progress_animation)
                    .into(holder.image);
            // A new listener is attached on every bind, so a reused row view opens the URL of the
            // row it now shows.
            holder.image.setOnClickListener(new ItemClickListener(itemValues[2]));
            return convertView;
        }


        public class ItemClickListener implements View.OnClickListener {
            public String url;

            public ItemClickListener(String url) {
                this.url = url;
            }

            @Override
            public void onClick(View v) {
                // Sends the URL without the suffix added for the list image, plus a fixed
                // "photoGallery" source marker and an empty file name.
                Intent intent = new Intent(context, FullScreenImageActivity.class);
                intent.putExtra("urlImage", url);
                intent.putExtra("fromWhere", "photoGallery");
                intent.putExtra("fileName", "");
                context.startActivity(intent);
            }
        }

        public static class ItemViewHolder {
            public ImageView image;
            public TextView caption;
        }
    }


    /**
     * Same row rules as TextGalleryAdapter, but each map value is a list and only its first
     * element is shown.
     */
    public static class PhotoGalleryAdapter extends BaseAdapter {
        public ArrayList<LinkedHashMap<String, ArrayList<String>>> itemArray;
        public Context context;

        public PhotoGalleryAdapter(Context context, ArrayList<LinkedHashMap<String, ArrayList<String>>> itemArray) {
            this.context = context;
            this.itemArray = itemArray;
        }

        @Override
        public int getCount() {
            return itemArray.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            PhotoViewHolder holder;
            LinkedHashMap<String, ArrayList<String>> item = itemArray.get(position);
            String[] itemValues = new String[item.size()];

            // Copies the first element of each value list in insertion order; an empty list makes
            // get(0) throw IndexOutOfBoundsException.
            Iterator<Map.Entry<String, ArrayList<String>>> it = item.entrySet().iterator();
            int k = 0;
            while (it.hasNext()) {
                Map.Entry<String, ArrayList<String>> entry = it.next();
                itemValues[k] = entry.getValue().get(0);
                k++;
            }
            if (convertView == null) {
                LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = layoutInflater.inflate(R.layout.itemlist_photogallery, null);
                holder = new PhotoViewHolder();
                holder.image = (ImageView) convertView.findViewById(R.id.pic);
                holder.caption = (TextView) convertView.findViewById(R.id.text);
                convertView.setTag(holder);
            } else {
                holder = (PhotoViewHolder) convertView.getTag();
            }
            String tempText = "";
            // As in TextGalleryAdapter, values from index 3 on become newline-terminated caption
            // lines.
            int noOfColumns = item.values().size() - 3;
            for (int i = 0; i < noOfColumns; i++) {
                tempText = tempText + itemValues[i + 3] + "\n";
            }

            holder.caption.setText(tempText);

            try {
                // The text before the first "%" in the static bean's default values is read as a
                // percentage of screen height. Example: "30%" gives 30, so a 2000-pixel screen
                // yields 2000 * 30 / 100 = 600 pixels, multiplied before dividing in int
                // arithmetic.
                int defValue = Integer.parseInt(GalleryControl.getControlBean().getControlDefaultValues().split("%")[0]);
                holder.image.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, context.getResources().getDisplayMetrics().heightPixels * defValue / 100));
            } catch (Exception e) {
                holder.image.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, (int) (context.getResources().getDisplayMetrics().heightPixels * 0.40)));
            }

            // Loads the third value with the same fixed suffix, showing the fallback icon until
            // the image arrives.
            Glide.with(context)
                    .load(itemValues[2] + "&TYPE=TI")
                    .placeholder(R.drawable.ic_error_fallback_icon)
                    .into(holder.image);
            holder.image.setOnClickListener(new PhotoClickListener(itemValues[2]));
            return convertView;
        }

        public static class PhotoViewHolder {
            public ImageView image;
            public TextView caption;
        }

        public class PhotoClickListener implements View.OnClickListener {
            public String url;

            public PhotoClickListener(String url) {
                this.url = url;
            }

            @Override
            public void onClick(View v) {
                // Starts the full-screen viewer with the same extras as ItemClickListener, using
                // the adapter's context.
                Intent intent = new Intent(context, FullScreenImageActivity.class);
                intent.putExtra("urlImage", url);
                intent.putExtra("fromWhere", "photoGallery");
                intent.putExtra("fileName", "");
                context.startActivity(intent);
            }
        }
    }
}
