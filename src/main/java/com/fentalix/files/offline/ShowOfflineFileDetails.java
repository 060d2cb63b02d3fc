package com.fentalix.files.offline;

import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.fentalix.ATTENDANCE.R;
import com.fentalix.java_beans.ControlBean;
import com.fentalix.java_beans.FormBean;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import unnamed.AppPreferenceStore;
import unnamed.BaseActivity;
import unnamed.XmlFormParser;
import androidx.fragment.app.FragmentPagerAdapter;

/**
 * Pages through the offline files, one page each. The file list and the store are static so the
 * static SectionFragment can reach them without holding the activity.
 */
public class ShowOfflineFileDetails extends BaseActivity {

    // offline file names, one page each
    public static ArrayList<String> offlineFileLists;
    public static ArrayList getOfflineFileLists() {
        return offlineFileLists;
    }

    public static AppPreferenceStore database;
    public static AppPreferenceStore getDatabase() {
        return database;
    }

    public FormBean formBean;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_offline_file_details);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);


        // Must be set before the pager builds any fragment, because getSectionEntries reads it
        // through getDatabase(). Each onCreate overwrites both static fields.
        ShowOfflineFileDetails.database = new AppPreferenceStore(getApplicationContext());

        // If this extra is missing the list is null, and the adapter's getCount() throws on size().
        offlineFileLists = getIntent().getStringArrayListExtra("offlineFileLists");
        formBean = getIntent().getParcelableExtra("formBean");
        // Defaults to 0 when absent, which opens the first file.
        int position = getIntent().getIntExtra("position", 0);

        // Create the adapter that will return a fragment for each offline file.
        ShowOfflineFileDetails.SectionsPagerAdapter sectionsPagerAdapter = new ShowOfflineFileDetails.SectionsPagerAdapter(getSupportFragmentManager());
        // Set up the ViewPager with the sections adapter.
        ViewPager viewPager = findViewById(R.id.container);
        viewPager.setAdapter(sectionsPagerAdapter);
        // ViewPager ignores setCurrentItem while it has no adapter, so this must follow
        // setAdapter.
        viewPager.setCurrentItem(position);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * A pager adapter that returns one fragment per offline file.
     */
    public class SectionsPagerAdapter extends FragmentPagerAdapter {

        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Called to instantiate the fragment for the given page.
            return ShowOfflineFileDetails.SectionFragment.newInstance(position);
        }

        @Override
        public int getCount() {
            // One page per offline file.
            return getOfflineFileLists().size();
        }

        /**
         * Only positions 0 to 2 get a title; every later page gets null.
         */
        @Override
        public CharSequence getPageTitle(int position) {
            switch (position) {
                case 0:
                    return "SECTION 1";
                case 1:
                    return "SECTION 2";
                case 2:
                    return "SECTION 3";
            }
            return null;
        }
    }

    /**
     * A fragment showing the captions and values stored in one offline file.
     */
    public static class SectionFragment extends Fragment {
        /**
         * The fragment argument representing the section number for a fragment.
         */
        private static final String ARG_SECTION_NUMBER = "section_number";

        /**
         * Returns a new instance of this fragment for the given section number.
         */
        public static ShowOfflineFileDetails.SectionFragment newInstance(int sectionNumber) {
            ShowOfflineFileDetails.SectionFragment fragment = new ShowOfflineFileDetails.SectionFragment();
            Bundle args = new Bundle();
            args.putInt(ARG_SECTION_NUMBER, sectionNumber);
            // The same key is read back in onCreateView to pick the file.
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            // The layout's first child must be a ScrollView; it is cast at the end of this method.
            ViewGroup rootView = (RelativeLayout) inflater.inflate(
                    R.layout.fragment_show_offline_file_details, container, false);
            // A second copy of the row layout serves as the container that all rows are appended
            // to.
            LinearLayout childRootView = (LinearLayout) inflater.inflate(
                    R.layout.layout_label_textview_offline_file, container, false);

            try {
                int sectionNumber = getArguments().getInt(ARG_SECTION_NUMBER);

                for (Map.Entry<String, String> entry : getSectionEntries(sectionNumber).entrySet()) {

                    ViewGroup innerChildRootView = (LinearLayout)inflater.inflate(R.layout.layout_label_textview_offline_file, container, false);

                    // This depends on the row layout's nesting: child 1 of child 1 holds the
                    // caption TextView and then the value TextView. Reordering the layout breaks
                    // these casts.
                    LinearLayout mainLayout = (LinearLayout) ((LinearLayout) innerChildRootView.getChildAt(1)).getChildAt(1);
                    TextView captionView = (TextView) mainLayout.getChildAt(0);
                    TextView valueView = (TextView) mainLayout.getChildAt(1);

                    captionView.setText(entry.getKey());
                    valueView.setText(entry.getValue());

                    childRootView.addView(innerChildRootView);
                }
            } catch (Exception ex) {
                // Any exception stops adding rows, including a layout cast failure or a bad index.
                // Rows already added stay, and the page still shows.
                Toast.makeText(getContext(), "File uploaded or removed", Toast.LENGTH_SHORT).show();
            }

            // This is outside the try, so a failed cast here is not caught.
            ScrollView scrollView = (ScrollView) rootView.getChildAt(0);
            scrollView.addView(childRootView);

            return rootView;
        }

        // Maps the caption of every visible, non-button control to its stored value.
        public Map<String, String> getSectionEntries(int sectionNumber) throws Exception {
            // sectionNumber is the pager position, so the list order is the page order.
            String xmlFileName = (String) ShowOfflineFileDetails.getOfflineFileLists().get(sectionNumber);
            SparseArray<String> formData = XmlFormParser.loadFormsSparse(getDatabase().getServerUserId(), xmlFileName);

            // The value with the lowest key must parse as the form id; a non-numeric value throws
            // NumberFormatException to the caller.
            int formId = Integer.parseInt(formData.valueAt(0));
            List<ControlBean> controlBeans = getDatabase().getControlBeans(formId);
            // Insertion order keeps rows in control order. If two controls share a caption they
            // make one row: the later value wins, at the first caption's place.
            Map<String, String> sectionData = new LinkedHashMap<>();

            for (ControlBean controlBean : controlBeans) {
                int controlId = controlBean.getControlId();
                // True means the control is hidden ("N" in any case). A null visibility throws.
                boolean isHidden = controlBean.getVisibility().equalsIgnoreCase("N");

                // contains is case-sensitive, so only types with upper-case "BUTTON" are skipped.
                // A null type throws.
                if (isHidden || controlBean.getControlType().contains("BUTTON")) {
                    continue;
                }

                // A control with no stored value maps to null.
                sectionData.put(controlBean.getControlCaption(), formData.get(controlId));
            }

            return sectionData;
        }
    }
}
