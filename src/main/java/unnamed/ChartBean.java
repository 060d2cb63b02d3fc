/*
 * Turns data rows into a chart control, drawn either as native tiles or as a generated page in a
 * WebView. createControls must run first: it inflates and tags chartLayout, wraps button-type
 * charts in a card and attaches them to the form, so renderChart can find its views later.
 * renderChart parses the bean's settings into string fields, then either builds tiles or loads the
 * page that buildHtml assembles from those fields. Taps come back through onChartClick or
 * WebBridge.setValue, which record the selection and run the first matching "On Graph Click"
 * event. ImageDownloadTask saves the chart image that the page reports into buttonMap.
 */
package unnamed;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.hardware.SensorManager;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Base64;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.core.graphics.drawable.DrawableCompat;

import com.fentalix.ATTENDANCE.R;
import com.fentalix.datadesignstudio.MainActivity;
import com.fentalix.java_beans.ControlBean;
import com.fentalix.java_beans.ControlBeanEvent;
import com.fentalix.java_beans.ProjectBean;
import com.fentalix.java_beans.ValidationBean;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import org.json.JSONObject;

/**
 * Nearly every option is held as a String because it is pasted directly into JavaScript option
 * objects or CSS rules. Fields marked transient are left out of Java serialization, while plain
 * fields such as formId, formType and controlEvents are not.
 */
public class ChartBean extends ControlBean {
    public static OrientationEventListener orientationListener;
    /**
     * Header of the first data row, filled by buildHtml. WebBridge.setValue maps clicked column
     * titles back to these names, so it depends on buildHtml having run at least once.
     */
    public transient String[] columnNames;
    public float scale;
    public transient LinearLayout outerLayout;
    public transient ViewGroup parentGroup;
    /**
     * Form id copied in createControls. onChartClick runs only events whose form id equals this
     * value.
     */
    public int formId;
    /**
     * Set only for BUTTON charts, to the LinearLayout that holds the card. For other types it
     * stays null, and createControls attaches chartLayout itself.
     */
    public transient View chartView;
    public transient LinearLayout containerLayout;
    public transient CardView cardView;
    public transient LinearLayout.LayoutParams cardParams;
    public transient LinearLayout.LayoutParams containerParams;
    /**
     * Root of the inflated chart layout. Its own tag is "layout" plus the control id, so
     * renderChart's findViewWithTag lookup returns this same view as chartContainer, and tiles are
     * added directly into it.
     */
    public transient LinearLayout chartLayout;
    /**
     * Set in createControls and used by renderChart, both click paths and the download task, so
     * createControls must run before any of them.
     */
    public transient MainActivity activity;
    public transient LinearLayout innerLayout;
    public transient ImageView imageDownloadButton;
    /**
     * The activity's shared event list, not a copy, so events added there later are seen here.
     * Both click paths scan it for "On Graph Click" entries.
     */
    public ArrayList<ControlBeanEvent> controlEvents;
    public transient ImageView dataDownloadButton;
    /**
     * Form type of the hosting form. The value "R" turns on the orientation listener in
     * renderChart.
     */
    public String formType;
    public String seriesData;
    /**
     * These three are filled by onChartClick from the tags on the tapped native view. A tag that
     * is missing leaves the value from an earlier tap in place.
     */
    public transient String selectedId = "";
    public transient String selectedFile = "";
    public transient String selectedTagValues = "";
    /**
     * Last page built by buildHtml. The expand dialog and the orientation listener reload it, so
     * both show a blank page until renderChart has run once.
     */
    public transient String html = "";
    /**
     * The initial value is a bare list. renderChart replaces it with a complete option fragment
     * such as "colors: ['#1ab394', ...]" that closes the options object in the Google Charts page.
     */
    public String colorPalette = "'#1ab394', '#6495ed', '#FF9800', '#795548', '#8bc34a', '#3366cc', '#e91e63', '#9e9e9e', '#990099', '#ffeb3b', '#dd4477', '#f71501', '#66aa00', '#fac389'";
    public transient String valueField = "value";
    /**
     * First legend field for non-button charts. renderChart keeps its own copy in legendFirst.
     */
    public transient String legendValue = "1";
    /**
     * Tile layout for BUTTON charts: "Y" gives text rows, "I" and "P" one shared panel, "G" one
     * card per row, "R" a two-value comparison and "H" a single headline. Any other value gives
     * one plain Button per row.
     */
    public transient String legendStyle = "N";
    public transient String logScale = "false";
    public transient String xAxisTitle = "";
    public transient String stacked = "false";
    public transient String yAxisTitle = "";
    public transient String showGridlines = "true";
    public transient String showLegend = "true";
    public transient String titleColor = "#000000";
    public transient String legendColor = "#000000";
    public transient String fontName = "Arial";
    public transient String axisColor = "#000000";
    public transient String labelColor = "#000000";
    public transient String chartBackground = "#FFFFFF";
    public transient String hAxisFormat = "";
    public transient String vAxisFormat = "";
    /**
     * Padding values for the DTIMELINE page in buildPageHtml, pasted into its CSS as they are.
     */
    public transient String areaLeft = "5%";
    public transient String areaWidth = "100%";
    public transient String areaTop = "5%";
    public transient String areaHeight = "80%";
    public transient String paddingLeft = "5%";
    public transient String paddingRight = "30%";
    public transient String paddingTop = "1%";
    public transient String paddingBottom = "8";
    /**
     * Pixel padding applied to chartContainer after each button-chart row. The MARGIN_LEFT,
     * MARGIN_TOP, MARGIN_RIGHT and MARGIN_BOTTOM extra settings overwrite them with the same
     * numbers the pages use as percentages.
     */
    public transient int cardPaddingLeft = 8;
    public transient int cardPaddingTop = 8;
    public transient int cardPaddingRight = 8;
    public transient int cardPaddingBottom = 8;
    public transient String vAxisMin = "";
    public transient String vAxisMax = "";
    public transient String hAxisMin = "";
    public transient String hAxisMax = "";
    public transient String pointSize = "10f";
    public transient String tooltipFormat = "";
    public transient String chartPaddingX = "30";
    public transient String chartPaddingY = "30";
    public transient String seriesOptions = "";
    public transient String trendlineOptions = "";
    public transient String legendAlignment = "top";
    /**
     * Maps the control id to the chart image data URI. WebBridge.getImageUri fills it when a
     * Google Charts page finishes drawing, and the image download click reads it under the same
     * key.
     */
    public transient HashMap<Integer, String> buttonMap = new HashMap<>();
    public transient HashMap<Integer, String> fileMap = new HashMap<>();
    /**
     * Used both as a text size in sp for tiles and as a font size inside the chart options.
     * Several tile styles parse it with Float.parseFloat, so it must stay numeric.
     */
    public transient String fontSize = "12";
    public transient String backgroundColor = "#FFFFFF";
    public transient String barColor = "#224488";
    /**
     * Font size of the PDONUT centre text. A font size setting of "12" makes it "120%".
     */
    public transient String chartZoom = "250%";
    /**
     * These four are percentages written without the % sign. The PDONUT pages append the sign in
     * their CSS.
     */
    public transient String marginTop = "0";
    public transient String marginLeft = "0";
    public transient String marginRight = "0";
    public transient String marginBottom = "0";
    /**
     * Chart.js animation switch for the PDONUT pages, set together with animationEnabled.
     */
    public transient String animated = "false";
    public transient String annotationOptions = "";
    /**
     * CSS widths for the bar cell and the label cell of each DTIMELINE row. BAR_WIDTH 30 makes
     * them "width:+30%;" and "width:+70%;".
     */
    public transient String barWidthStyle = "width:+50%;";
    public transient String remainingWidthStyle = "";
    /**
     * Marker tag of the last tapped native view, returned by getValue.
     */
    public transient String selectedTagValue = "";
    public transient String selectedLabel = "";
    public transient String selectedSeries = "";
    public float lastScale = 0.0F;
    /**
     * The value 10 marks that no rotation has been recorded yet, since display rotations run from
     * 0 to 3. The first orientation event replaces it without reloading the page.
     */
    public int lastRotation = 10;
    /**
     * Extra option fragment inserted into the Google Charts options. buildHtml sets it for LINE
     * charts, and it keeps that value for later builds of this bean.
     */
    public transient String htmlTemplate = "";
    //Button chart or Drill Down Oprations
    public View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            onChartClick(v);
        }
    };
    /**
     * Returns true for every touch, so the rating bar never changes its own rating from user
     * input. Lifting the finger counts as a tap and runs onChartClick.
     */
    public View.OnTouchListener barTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                onChartClick(v);
            }
            return true;
        }
    };
    // Click listener for the image download button
    public View.OnClickListener imageDownloadListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Build the output directory path for downloads
            String outputDir = PathUtils.getStoragePath(MainActivity.currentProject.getApplicationName(), PathUtils.StorageDir.downloads) + PathUtils.separator;
            // Start async download for image using parameters
            ImageDownloadTask downloadTask = new ImageDownloadTask();
            // The key is the same control id that getImageUri stores under. When no image was
            // reported the task receives null, fails inside its try block and shows the failure
            // toast.
            downloadTask.execute(buttonMap.get(getControlId()), outputDir);
        }
    };
    // Click listener for the data download button
    public View.OnClickListener dataDownloadListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Build the output directory path for downloads
            String outputDir = PathUtils.getStoragePath(MainActivity.currentProject.getApplicationName(), PathUtils.StorageDir.downloads) + PathUtils.separator;
        }
    };
    /**
     * Replaced on each render of an "R" form. The old listener is disabled first, so only the
     * newest one reloads the WebView.
     */
    public transient OrientationEventListener myOrientationEventListener;
    /**
     * Latest WebView scale reported by onScaleChanged. It is compared with currentScale to tell a
     * zoomed-in view from the starting zoom.
     */
    public float density;
    public transient LinearLayout horizontalContainer;
    /**
     * JavaScript statement "colors= [...]" that the PDONUT pages use to pick a colour for each
     * doughnut.
     */
    public String colorsAssignment;
    /**
     * Page loaded when the display rotation is not 0. For most page types buildHtml sets it equal
     * to html, while for PDONUT it holds a separate layout with narrower doughnuts.
     */
    public transient String dataSource = "";
    /**
     * Value for the pieSliceText option: "percentage", "value", "label" or "none".
     */
    public transient String pieSliceText = "value";
    /**
     * Legend maxLines option, taken from the first legend field of non-button charts.
     */
    public transient String legendFirst = "1";
    public transient String extraOptions = "";
    public transient String animationEnabled = "false";
    /**
     * Holds "'tooltip' : { trigger: 'none' }," when the second animation field is not "Y", which
     * turns tooltips off. Otherwise it is empty.
     */
    public transient String animationExtra = "";
    /**
     * Written into the vAxis slantedText option. The x-axis flag "Y" makes it "false".
     */
    public transient String showValues = "true";
    /**
     * Written into the hAxis slantedText option. The y-axis flag "Y" makes it "false".
     */
    public transient String hSlantedText = "true";
    /**
     * hAxis text colour, taken from the second x-axis field.
     */
    public transient String hTextColor = "#000000";
    /**
     * vAxis text colour, taken from the second y-axis field.
     */
    public transient String borderColor2 = "#000000";
    public transient String fontFamily = "Arial";
    public transient String fontColor = "#000000";
    /**
     * vAxis baseline fragment such as "baseline: 0,", taken from the first default value or from
     * MIN_XAXIS.
     */
    public transient String minYAxisOption = "";
    /**
     * hAxis baseline fragment, taken from the second default value or from MIN_YAXIS.
     */
    public transient String hAxisExtra = "";
    /**
     * chartArea left, top, width and height. The MARGIN_* extra settings replace them, and width
     * and height are computed as 100 minus the two opposite margins.
     */
    public transient String chartLeft = "5%";
    public transient String chartWidth = "100%";
    public transient String chartMarginTop = "5%";
    public transient String chartHeight = "80%";
    public transient String areaMarginLeft = "5%";
    public transient String areaMarginRight = "30%";
    public transient String areaMarginTop = "1%";
    public transient String areaMarginBottom = "8";
    /**
     * Fragment "bar: {groupWidth: 'N%'}," taken from BAR_WIDTH.
     */
    public transient String barGroupOption = "";
    /**
     * isStacked fragment taken from IS_STACKED.
     */
    public transient String dataTarget = "";
    public transient String backgroundOption = "";
    /**
     * Gridline fragment added to both axes when SHOW_GRID is "Y".
     */
    public transient String axisExtra = "";
    /**
     * Border stroke width from BORDER_WIDTH. Float.parseFloat accepts the default "10f" and reads
     * it as 10.
     */
    public transient String barThickness = "10f";
    public transient String borderColor = "";
    /**
     * slantedTextAngle for the hAxis and the vAxis, taken from the third x-axis and y-axis fields.
     */
    public transient String chartWidth2 = "30";
    public transient String chartHeight2 = "30";
    /**
     * "fontSize: N" fragments for the hAxis and vAxis text styles, taken from the fourth axis
     * fields.
     */
    public transient String hTextStyleExtra = "";
    public transient String vTextStyleExtra = "";
    public transient String legendPosition = "top";
    /**
     * Background of the PDONUT container, taken from BACKGROUND_COLOR.
     */
    public transient String backgroundColor2 = "#FFFFFF";
    /**
     * Colour of the PDONUT centre value. A font colour setting overwrites it.
     */
    public transient String completedColor = "#224488";
    /**
     * Holds "curveType: 'function'," when LINECURVETYPE is "C".
     */
    public transient String animationOptions = "";
    /**
     * Scale the WebView first reported after loading, where 0 means none recorded yet. A rotation
     * reload resets it to 0.
     */
    public float currentScale = 0.0F;
    public transient String dataTitle = "";
    public transient String dataTOPtitle = "";
    public transient String sortOrder = "";
    /**
     * Maps the control id to the row-object text built by buildHtml, such as
     * {"Month":"Jan","Sales":"5"},{...}. A rebuild replaces the entry.
     */
    public transient HashMap<Integer, String> chartDataById = new HashMap<Integer, String>();
    // Data Placeholders
    public transient String dataValue = "";
    public transient String dataKey = "";
    public transient String dataLabel = "";
    public transient String extraValue = "";
    public transient String valueName = "value";
    public transient String seriesCount = "1";
    public transient String showFlag = "N";
    public transient String chartData = "";


    /**
     * Returns null, because this control builds its views in createControls instead.
     */
    @Override
    public View createControl(Context context) {
        return null;
    }

    @Override
    public void createControls(MainActivity activity, ControlBean bean, ViewGroup parent, int controlIndex) {
        // Initialize and store references needed for chart creation
        this.formId = activity.currentForm.getFormId();
        this.controlEvents = activity.controlEvents;
        this.formType = activity.currentForm.getFormType();
        int controlId = bean.getControlId(); // Control id for the JavaScript bridge
        // Store reference to current activity
        this.activity = activity;
        // Load project settings
        ProjectBean proj = MainActivity.sessionHelper.getProject("241");
        // Inflate chart layout from XML
        LayoutInflater inflateChartLayout = LayoutInflater.from(this.activity);
        // Inflated without a parent, so the root gets layout params only when it is added to the
        // card or to the form further down.
        chartLayout = (LinearLayout) inflateChartLayout.inflate(R.layout.layout_charts, null);
        // findViewWithTag also matches the view it is called on, so renderChart's lookup of this
        // tag returns chartLayout itself.
        chartLayout.setTag("layout"+bean.getControlId());
        parentGroup = parent;
        View lineView = (View) chartLayout.findViewById(R.id.horizontal_line_view);
        // The first legend entry is the legend value, or for buttons the legend style
        if (getLegend() != null && StringUtils.isNotEmpty(getLegend())) {
            // The -1 limit keeps empty trailing fields, so a value like "G,," still yields three
            // entries.
            String[] legendParts = getLegend().split(",", -1);
            // Non-button charts keep the first field as legendValue, and button charts map it to a
            // style letter. "P" is not recognised here and becomes "N", which still takes the card
            // branch below; renderChart later reads it again as "P".
            if (!getControlDataType().equalsIgnoreCase("button")) {
                legendValue = legendParts[0];
            } else if (legendParts[0].equalsIgnoreCase("y")) {
                legendStyle = "Y";
            } else if (legendParts[0].equalsIgnoreCase("I")) {
                legendStyle = "I";
            } else if (legendParts[0].equalsIgnoreCase("G")) {
                legendStyle = "G";
            } else if (legendParts[0].equalsIgnoreCase("R")) {
                legendStyle = "R";
            } else if (legendParts[0].equalsIgnoreCase("H")) {
                legendStyle = "H";
            } else {
                legendStyle = "N";
            }
        } else {
            legendValue = "1";
        }
        WebView mWebView = ((WebView) chartLayout.findViewById(R.id.chart1));
        ImageView expandView = (ImageView) chartLayout.findViewById(R.id.expand);
        // Set a unique ID and tag on the WebView
        mWebView.setId(bean.getControlId());
        // renderChart replaces this level tag with the data type when it loads a page.
        mWebView.setTag(bean.getLevelTagName());
        // Button-style charts are wrapped in a card
        if(getControlDataType().equalsIgnoreCase("BUTTON") && !legendStyle.equalsIgnoreCase("G")) {
            // The divider line is hidden, and the card gets rounded corners with radius 25 and an
            // elevation of 12, both in pixels.
            lineView.setVisibility(View.GONE);
            // Create the layout params for the new layout
            cardParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.MATCH_PARENT);
            // Create the new layout to hold the chart
            cardView = new CardView(this.activity);
            containerParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.MATCH_PARENT);
            containerLayout = new LinearLayout(this.activity);
            containerLayout.setLayoutParams(containerParams);
            // Set layout parameters for the newly created layout
            cardView.setLayoutParams(cardParams);
            cardView.setRadius(25);
            cardView.setCardElevation(12);
            cardView.addView(chartLayout);
            containerLayout.addView(cardView);

            // The wrapper, not chartLayout, is what gets added to the form. It stays GONE until a
            // render with visibility "Y" shows it.
            chartView = containerLayout;
            chartView.setVisibility(View.GONE);
            // Width is a percentage of the screen width, so "50" on a 1080 px wide screen gives
            // 540 px. Integer.parseInt throws on any non-numeric width.
            if (getControlWidth() != null && StringUtils.isNotEmpty(getControlWidth())) {
                int widthFromProp = Integer.parseInt(getControlWidth());
                chartView.getLayoutParams().width = (ViewUtils.getDisplayMetrics(this.activity).widthPixels * widthFromProp) / 100;
                chartView.getLayoutParams().height = LinearLayout.LayoutParams.MATCH_PARENT;
                chartView.requestLayout();
            }

            // "M" and "30" keep the MATCH_PARENT height. Any other number is a percentage of the
            // screen height, so "40" on a 2000 px tall screen gives 800 px.
            if (getControlHeight() != null && StringUtils.isNotEmpty(getControlHeight())) {
                if(!getControlHeight().equalsIgnoreCase("M") && !getControlHeight().equalsIgnoreCase("30")) {
                    int heightFromProp = Integer.parseInt(getControlHeight());
                    chartView.getLayoutParams().height = (ViewUtils.getDisplayMetrics(this.activity).heightPixels * heightFromProp) / 100;
                    chartView.requestLayout();
                }
            }
        }
        // "G" charts get the same wrapper without corner radius or elevation and with all margins
        // and padding set to zero. Their divider stays visible here.
        if(getControlDataType().equalsIgnoreCase("BUTTON") && legendStyle.equalsIgnoreCase("G")) {
            // Create the layout params for the new layout
            cardParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.MATCH_PARENT);
            // Create the new layout to hold the chart
            cardView = new CardView(this.activity);
            cardParams.setMargins(0, 0, 0, 0);
            containerParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.MATCH_PARENT);
            containerLayout = new LinearLayout(this.activity);
            containerLayout.setPadding(0, 0, 0, 0);
            containerLayout.setLayoutParams(containerParams);
            // Set layout parameters for the newly created layout
            cardView.setLayoutParams(cardParams);
            cardView.addView(chartLayout);
            containerLayout.addView(cardView);

            chartView = containerLayout;
            chartView.setVisibility(View.GONE);
            if (getControlWidth() != null && StringUtils.isNotEmpty(getControlWidth())) {
                int widthFromProp = Integer.parseInt(getControlWidth());
                chartView.getLayoutParams().width = (ViewUtils.getDisplayMetrics(this.activity).widthPixels * widthFromProp) / 100;
                chartView.getLayoutParams().height = LinearLayout.LayoutParams.MATCH_PARENT;
                chartView.requestLayout();
            }

            if (getControlHeight() != null && StringUtils.isNotEmpty(getControlHeight())) {
                if(!getControlHeight().equalsIgnoreCase("M") && !getControlHeight().equalsIgnoreCase("30")) {
                    int heightFromProp = Integer.parseInt(getControlHeight());
                    chartView.getLayoutParams().height = (ViewUtils.getDisplayMetrics(this.activity).heightPixels * heightFromProp) / 100;
                    chartView.requestLayout();
                }
            }
        }

        // With project settings the divider takes the button stroke colour. Without them it uses
        // the app's primary colour.
        if(proj!=null) {
            lineView.setBackgroundColor(proj.getBtnStrokeColor());
        } else {
            lineView.setBackgroundColor(MainActivity.appSettings.getPrimaryColor());
        }
        // renderChart looks up the divider and the expand icon through these tags, so they must
        // keep the "divider" and "expand" suffixes it uses.
        lineView.setTag(bean.getControlId()  + "divider");
        expandView.setTag(bean.getControlId()  + "expand");

        // Tapping the expand icon opens the last built page in a full-screen dialog with its own
        // WebView, zoom controls and back button.
        expandView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                    final Dialog dialog = new Dialog(activity);
                    dialog.setTitle("CHART");
                    dialog.setContentView(R.layout.activity_webview);

                    WebView webview = (WebView) dialog.findViewById(R.id.webview);

                    // DTIMELINE pages start 60 px below the top of the dialog.
                    if (getControlDataType().equalsIgnoreCase("DTIMELINE")) {
                        ViewGroup.MarginLayoutParams marginLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                        marginLayoutParams.setMargins(0, 60, 0, 0);
                        webview.setLayoutParams(marginLayoutParams);
                    }
                    ImageView backButton = (ImageView) dialog.findViewById(R.id.backButton);
                    backButton.setVisibility(View.VISIBLE);
                    backButton.setOnClickListener(view -> {
                        dialog.dismiss();
                    });
                    webview.getSettings().setLoadWithOverviewMode(true);
                    webview.getSettings().setUseWideViewPort(true);
                    webview.getSettings().setJavaScriptEnabled(true);
                    webview.getSettings().setBuiltInZoomControls(true);
                    // A new bridge for the dialog's WebView. As an inner class it writes into this
                    // bean's fields, so taps in the dialog update the same selection as the inline
                    // chart.
                    webview.addJavascriptInterface(ChartBean.this.new WebBridge(ChartBean.this.activity, controlId), "Android");
                    // Scale 1 is the smallest initial scale. Together with wide viewport and
                    // overview mode, the page opens zoomed out to fit the screen.
                    webview.setInitialScale(1);
                    // Loading about:blank first clears any earlier document from the WebView.
                    webview.loadUrl("about:blank");

                    if (lastRotation!= 0 && formType.equalsIgnoreCase("R")) {
                        // html stays empty until buildHtml has run, which leaves the dialog blank.
                        webview.loadDataWithBaseURL("", html, "text/html", "UTF-8", null);
                    } else {
                        webview.loadDataWithBaseURL("", html, "text/html", "UTF-8", null);
                    }
                    // Links opened from the page load inside the same WebView instead of leaving
                    // the app.
                    webview.setWebViewClient(new WebViewClient() {
                            @Override
                            public boolean shouldOverrideUrlLoading(WebView view, String url)
                            {
                                view.loadUrl(url);
                                return true;
                            }
                        });
                    // The attributes are copied from the shown dialog and only the size is
                    // changed. The dialog therefore fills the screen but keeps its other window
                    // settings.
                    dialog.show();
                    WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
                    layoutParams.copyFrom(dialog.getWindow().getAttributes());
                    layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
                    layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
                    dialog.getWindow().setAttributes(layoutParams);
                }
            });

        // renderChart reads this bean's data type back from controlsById, so registration must
        // happen before the first render.
        activity.controlsById.append(bean.getControlId(), bean);
        // if a groupbox is specified, the new chart is added to it
        if(chartView!=null) {
            if (getPanelName() != null) {
                // A panel name selects a container by tag inside the parent. When no view carries
                // that tag, the chart goes into the parent itself.
                ViewGroup parentLayout = (ViewGroup) parent.findViewWithTag(getPanelName());
                if (parentLayout != null) {
                    parentLayout.addView(chartView);
                } else {
                    parent.addView(chartView);
                }
            } else {
                parent.addView(chartView);
            }
        } else {
            if (getPanelName() != null) {
                ViewGroup parentLayout = (ViewGroup) parent.findViewWithTag(getPanelName());
                if (parentLayout != null) {
                    parentLayout.addView(chartLayout);
                } else {
                    parent.addView(chartLayout);
                }
            } else {
                parent.addView(chartLayout);
            }
        }

        // This hides chartLayout. For BUTTON charts the wrapper is already GONE and is shown only
        // by renderChart when visibility is "Y".
        if (bean.getVisibility().equalsIgnoreCase("N")) {
            chartLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Returns null, so a chart adds nothing to the form's input data.
     */
    @Override
    public String createInputXml(MainActivity activity, ViewGroup container, int formId) {
        return null;
    }

    /**
     * Builds one DTIMELINE row and needs at least four columns, reading only the first element of
     * each value list. Column 2 is the label, column 4 the bar width in percent, and columns 3 and
     * 4 go into the tooltip. A row Id=7, Name=North, Sales=300, Pct=60 gives the label "North", a
     * bar 60% wide, a tooltip listing Sales and Pct, and a tap that sends "7,North,60".
     */
    public final String buildRowHtml(LinkedHashMap<String, ArrayList<String>> row) {
        ArrayList<String> list = new ArrayList<>(row.keySet());
        String column1Name = list.get(0);
        String column2Name = list.get(1);
        String column3Name = list.get(2);
        String column4Name = list.get(3);
        String column1Val = row.get(column1Name).get(0);
        String column2Val = row.get(column2Name).get(0);
        String column3Val = row.get(column3Name).get(0);
        String column4Val = row.get(column4Name).get(0);

        // These three values reach WebBridge.setValue as a comma list. A value that itself
        // contains a comma shifts the later fields.
        String first = column1Val + "," + column2Val + "," + column4Val;

        // The tap text is escaped for a JavaScript string first and for HTML second, because the
        // browser decodes the attribute's entities before it runs the script. The displayed texts
        // are only HTML-escaped.
        String html ="<div class=\"col-sm-12 col-md-12 col-lg-12 \" style=\"padding:0px;\">\n" +
                "            <div id=\"btn_"+getControlId()+"_1_"+htmlText(column2Name)+"\" class=\"col-sm-12 col-md-12 col-lg-12 \" onclick=\"showToast('"+htmlText(jsText(first))+"')\">\n" +
                "                <div class=\"row\">\n"+
                "                    <div style=\"padding:0px;text-align:left;font-size:"+fontSize+"px;float:left;"+remainingWidthStyle+"\">"+htmlText(column2Val)+"</div>\n" +
                "                    <div style=\"text-align:right;padding:6px;float:right;"+barWidthStyle+"\">\n" +
                "                        <div class=\"col-sm-12 col-md-12 col-lg-12 Btooltip\" style=\"background-color:#CCC;height:8px;border-radius:8px;padding:0px;\">\n" +
                "                            <div id=\"cnt_"+getControlId()+"_1_"+htmlText(column2Val)+"\" style=\"background-color:"+getColor()+";background-image:linear-gradient(to bottom right, "+getColor()+", "+getColor()+");height:8px;border-radius:8px;width:"+htmlText(column4Val)+"%;\"></div>\n" +
                "                            <div class=\"Btooltiptext\">"+htmlText(column2Val)+"\n" +
                "                                <br>"+htmlText(column3Name)+" : "+htmlText(column3Val)+"\n" +
                "                                <br>"+htmlText(column4Name)+" : "+htmlText(column4Val)+"\n" +
                "                            </div>\n" +
                "                        </div>\n" +
                "                    </div>\n" +
                "                </div>\n" +
                "            </div>\n" +
                "        </div>";

        return html;
    }

    /**
     * String.valueOf turns null into the text "null" rather than throwing.
     */
    private static String htmlText(String value) {
        return TextUtils.htmlEncode(String.valueOf(value));
    }

    /**
     * Escapes text for a quoted JavaScript literal. Angle brackets become Unicode escapes so the
     * text cannot form markup. The two Unicode line and paragraph separators are escaped because
     * some JavaScript engines treat them as line ends inside strings.
     */
    private static String jsText(String value) {
        StringBuilder sb = new StringBuilder();
        for (char c : String.valueOf(value).toCharArray()) {
            switch (c) {
                case '\\': sb.append("\\\\"); break;
                case '\'': sb.append("\\'"); break;
                case '"': sb.append("\\\""); break;
                case '\n': sb.append("\\n"); break;
                case '\r': sb.append("\\r"); break;
                case '<': sb.append("\\u003c"); break;
                case '>': sb.append("\\u003e"); break;
                case '\u2028': sb.append("\\u2028"); break;
                case '\u2029': sb.append("\\u2029"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * Returns null; the selection is read through getValue and the getters below instead.
     */
    @Override
    public String getControlValue() {
        return null;
    }

    /**
     * Returns the marker tag of the last tapped native view. It is "2" on most name and value
     * views, "3" on rating bars and grade views, "4" on the R-style difference, and "1" on titles,
     * images and plain buttons. H-style titles carry "2".
     */
    @Override
    public String getValue() {
        return selectedTagValue;
    }

    // The point last clicked in the chart: category (x), value (y) and series (z).
    public String getXValue() { return dataLabel; }
    public String getYValue() { return dataValue; }
    public String getZValue() { return dataKey; }

    /**
     * Wraps the DTIMELINE rows in a page with CSS tooltips and a showToast function that forwards
     * the row text to Android.setValue. The caption shown comes from getControlCaption. With no
     * rows, only the header and closing tags are produced.
     */
    public final String buildPageHtml( String caption, ArrayList<LinkedHashMap<String, ArrayList<String>>> rows) {
        String html = "<html>\n" +
                "<head>\n" +
                "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0\">\n" +
                "<style>\n" +
                ".Btooltip {\n   position: relative;\n   cursor : pointer;\n}\n" +
                "\n" +
                "    .Btooltip .Btooltiptext {\n" +
                "        visibility: hidden;\n" +
                "        width: 120px;\n" +
                "        background-color: #555;\n" +
                "        color: #fff;\n" +
                "        text-align: center;\n" +
                "        border-radius: 6px;\n" +
                "        padding: 5px 0;\n" +
                "        position: absolute;\n" +
                "        z-index: 1;\n" +
                "        bottom: 125%;\n" +
                "        left: 50%;\n" +
                "        margin-left: -60px;\n" +
                "        opacity: 0;\n" +
                "        transition: opacity 0.3s;\n" +
                "    }\n" +
                "\n" +
                "        .Btooltip .Btooltiptext::after {\n" +
                "            content: \"\";\n" +
                "            position: absolute;\n" +
                "            top: 100%;\n" +
                "            left: 50%;\n" +
                "            margin-left: -5px;\n" +
                "            border-width: 5px;\n" +
                "            border-style: solid;\n" +
                "            border-color: #555 transparent transparent transparent;\n" +
                "        }\n" +
                "\n" +
                "    .Btooltip:hover .Btooltiptext {\n" +
                "        visibility: visible;\n" +
                "        opacity: 1;\n" +
                "    }\n" +
                "    .Btooltip:hover {\n" +
                "        box-shadow: 0 0 5px #AAA;\n" +
                "    }\n" +
                ".row {\n" +
                "\t\tdisplay: flex;\n" +
                "\t}\n" +
                "\t.col {\n" +
                "\t\tflex = 1\n" +
                "\t}" +
                "\t</style>\n" +
                "<script type=\"text/javascript\">\n" +
                "    function showToast(toast) {\n" +
                "            Android.setValue(toast);\n" +
                "    }" +
                "</script>" +
                "\t</head>\n" +
                "\t<body>\n" +
                "\n" +
                "<div id=\"ctr"+getControlId()+"\" class=\"col-sm-12 col-md-12 col-lg-12 \" style=\"margin-top:20px;padding:0;cursor:pointer;\">" +
                "<div class=\"col-sm-12 col-md-12 col-lg-12\" style=\"height:150px;color:#000000;padding-left:"+paddingLeft+";padding-top:"+paddingTop+";padding-right:"+paddingRight+";padding-bottom:"+paddingBottom+"; background-color: #FFF;\">" +
                "<div class=\"col-sm-12 col-md-12 col-lg-12\" style=\"text-align:left;font-size:12px; font-weight:800;padding:5px 0px 10px 0px;\">"+htmlText(getControlCaption())+"</div>";
                // Rows are appended in list order, one block each.
                for(LinkedHashMap<String, ArrayList<String>> row : rows) {
                    String item = buildRowHtml(row);
                    html = html.concat(item);
                }

        html = html.concat("        </div>\n" +
                "</div>\n" +
                "</body>\n" +
                "</html>");

        return html;
    }

    /**
     * String form of the last tapped view's id. It is the row id from the first column for data
     * items, or the control id for titles, images and rating bars.
     */
    public String getSelectedId() {
        return selectedId;
    }

    /**
     * Always returns false for this control.
     */
    @Override
    public boolean isMandatoryValid() {
        return false;
    }

    /**
     * Name field, the second column, of the last tapped row. For summary views it holds the
     * caption, the rating or the trend word instead.
     */
    public String getSelectedFile() {
        return selectedFile;
    }

    /**
     * Value field, the third column, of the last tapped row. For summary views it holds the
     * caption, the rating or the formatted difference instead.
     */
    public String getSelectedTags() {
        return selectedTagValues;
    }

    /**
     * Handles taps on native tiles. It copies the view's id and tags into the selection fields,
     * then finds the event to run using the control id kept as the view's plain tag.
     */
    public final void onChartClick(View v) {
        selectedId = String.valueOf(v.getId());

        // Each tag overwrites its field only when present, so a view without that tag leaves the
        // previous tap's value.
        if (v.getTag(R.id.SELECTED_FILE) != null) {
            selectedFile = String.valueOf(v.getTag(R.id.SELECTED_FILE));
        }

        if (v.getTag(R.id.SELECTED_TAG_VALUES) != null) {
            selectedTagValues = String.valueOf(v.getTag(R.id.SELECTED_TAG_VALUES));
        }

        if (v.getTag(R.id.tagValueLayout) != null) {
            selectedTagValue = String.valueOf(v.getTag(R.id.tagValueLayout));
        }
        // For the event handler we need the control id and the form id.
        // retrieve the form id from the bean reference and the id of the control which was clicked from its tag.
        String gotId = v.getTag().toString();
        // Run through the list of control events and run the first which matches this form and control, and which is for the graph click event.
        for (int i = 0; i < controlEvents.size(); i++) {
            if (controlEvents.get(i).getEventControl() == Integer.parseInt(gotId)
                    && controlEvents.get(i).getFormId() == formId) {
                // Events for this control with another tag, or with a role that is not allowed,
                // are skipped and the search goes on. The first accepted event ends the search
                // whether or not its formulas pass.
                if (MainActivity.isEventAllowedForRole(controlEvents.get(i)) && controlEvents.get(i).getEventTag().equals("On Graph Click")) {
                    // Run the two stage method to process any events associated with the click
                    ValidationBean validationBean = activity.createValidationBean();
                    validationBean.setControlId(getControlId());
                    ControlEventHandler controlEventHandler = new ControlEventHandler();
                    // The formulas must return the text "true", in any case, before the event's
                    // actions run.
                    String formulaResult = controlEventHandler.evaluateFormulas(validationBean, activity.container);
                    if (formulaResult.equalsIgnoreCase("true")) {
                        controlEventHandler.handleEvents(activity.container, validationBean);
                    }
                    break;
                }
            }
        }
    }

    /**
     * Lays out the chart from data rows. It sizes the WebView, parses every setting into fields,
     * and then either builds native tiles for BUTTON charts or loads a page from buildHtml. Most
     * fields are only overwritten when their setting is present, so a setting that is left out
     * keeps the value from an earlier render.
     */
    public void renderChart(final ArrayList<LinkedHashMap<String, ArrayList<String>>> values) {
        // A numeric color setting indexes this array directly, so it must be between 0 and 13.
        String[] palette = {"#1ab394", "#6495ed", "#FF9800", "#795548", "#8bc34a", "#3366cc", "#e91e63", "#9e9e9e",
                "#990099", "#ffeb3b", "#dd4477", "#f71501", "#66aa00", "#fac389"};
        // With no rows nothing changes, which also keeps buildHtml from reading a missing first
        // row.
        if (values.size() == 0) {
            return;
        }
        int controlId = getControlId();
        // This returns chartLayout itself, because chartLayout's own tag is "layout" plus the id.
        LinearLayout chartContainer = (LinearLayout) chartLayout.findViewWithTag("layout" + controlId);
        WebView mWebView = (WebView) chartLayout.findViewById(controlId);
        ImageView expandView = (ImageView) chartLayout.findViewWithTag(controlId + "expand");
        // Button charts never show the expand icon.
        if (!getControlDataType().equalsIgnoreCase("BUTTON")) {
            expandView.setVisibility(View.VISIBLE);
        }
        imageDownloadButton = (ImageView) chartLayout.findViewById(R.id.imageDownload);
        dataDownloadButton = (ImageView) chartLayout.findViewById(R.id.dataDownload);
        imageDownloadButton.setOnClickListener(imageDownloadListener);
        dataDownloadButton.setOnClickListener(dataDownloadListener);
        View divider = chartLayout.findViewWithTag(controlId + "divider");
        divider.setVisibility(View.VISIBLE);
        // Height is a percentage of the screen height, 50 by default, so "40" on a 2000 px tall
        // screen gives 800 px. A non-numeric value such as "M" is logged and 50 is kept.
        String controlHeight = getControlHeight();
        int height = 50;
        if (controlHeight != null && !controlHeight.equalsIgnoreCase("")) {
            try {
                height = Integer.parseInt(controlHeight);
            } catch (Exception e) {
                ErrorLogger.log(e);
            }
        }
        // The WebView starts at the full screen width.
        mWebView.getLayoutParams().width = ViewUtils.getDisplayMetrics(activity).widthPixels;
        mWebView.getLayoutParams().height = ((ViewUtils.getDisplayMetrics(activity).heightPixels * height) / 100);
        mWebView.requestLayout();
        mWebView.getSettings().setBuiltInZoomControls(true);
        mWebView.getSettings().setDisplayZoomControls(false);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.setFocusableInTouchMode(true);
        mWebView.setFocusable(true);
        // generating color from palette

        if (getColor() == null || !StringUtils.isNotEmpty(getColor()) || getColor().equalsIgnoreCase("0") || getColor().equalsIgnoreCase("null")) {
            colorPalette = "colors:  ['#1ab394', '#6495ed', '#FF9800', '#795548', '#8bc34a', '#3366cc', '#e91e63', '#9e9e9e', '#990099', '#ffeb3b', '#dd4477', '#f71501', '#66aa00', '#fac389']";
            colorsAssignment = "colors= ['#1ab394', '#6495ed', '#FF9800', '#795548', '#8bc34a', '#3366cc', '#e91e63', '#9e9e9e', '#990099', '#ffeb3b', '#dd4477', '#f71501', '#66aa00', '#fac389']";

        } else {
            // Splitting on commas keeps the leading space of every entry after the first, which is
            // harmless inside the JavaScript array.
            String[] colorValue = "'#1ab394', '#6495ed', '#FF9800', '#795548', '#8bc34a', '#3366cc', '#e91e63', '#9e9e9e', '#990099', '#ffeb3b', '#dd4477', '#f71501', '#66aa00', '#fac389'"
                    .split(",");
            // A number picks a slice of the palette. The loop runs from index paletteStart - 1 to
            // index 14 - paletteStart, or to the last index when that end lies before the start.
            // So "3" takes indexes 2 to 11, "10" takes 9 to 13 because 4 lies before 9, and "20"
            // takes only index 13. A value containing "#" keeps paletteStart 1, which takes all
            // 14.
            int paletteStart = 1;
            String colorselected = null;
            String customColorSelected = "";
            if (!(getColor().contains("#"))) {
                try {
                    paletteStart = Integer.parseInt(getColor());
                } catch (Exception e) {
                    paletteStart = 1;
                }
            }
            StringBuilder codeBuilder = new StringBuilder();
            int lastColor = colorValue.length - paletteStart;
            if (lastColor < paletteStart - 1) lastColor = colorValue.length - 1;
            for (int p = Math.min(paletteStart, colorValue.length) - 1; p <= lastColor; p++) {
                codeBuilder.append(colorValue[p]);
                colorselected = String.valueOf(codeBuilder);
                if (p < lastColor) {
                    codeBuilder.append(",");
                }
            }
            // colorselected holds the joined list as it stands after the last loop step.
            colorPalette = "colors:  [" + colorselected + "]";
            colorsAssignment = "colors= [" + colorselected + "]";

            // A list of "#" colours replaces the palette slice, so "#ff0000,#00aa00" becomes
            // colors: ['#ff0000','#00aa00'].
            if (getColor().contains("#")) {
                String[] customColor = getColor().split(",");
                for (int u = 0; u < customColor.length; u++) {
                    if (u != (customColor.length - 1)) {
                        customColorSelected = customColorSelected + "'" + customColor[u] + "',";
                    } else {
                        customColorSelected = customColorSelected + "'" + customColor[u] + "'";
                    }
                }
                if (customColor.length >= 1) {
                    colorPalette = "colors:  [" + customColorSelected + "]";
                    colorsAssignment = "colors= [" + customColorSelected + "]";
                }
            }
        }
//Other Options
        if (getControlDefaultValues() == null || !StringUtils.isNotEmpty(getControlDefaultValues())) {
            extraOptions = "";
            pieSliceText = "value";
        } else {
            try {
                String[] defaultValues = getControlDefaultValues().split(",", -1);
                String stacked = defaultValues[0];
                String hOption = defaultValues[1];
                String sliceHiddenThreshold = defaultValues[2];
                String pieSliceTextType = defaultValues[3];
                // An empty field, "Y" or "N" means no baseline; any other text is pasted in as the
                // baseline number.
                if (!(stacked.equalsIgnoreCase("") || stacked.equalsIgnoreCase("Y") || stacked.equalsIgnoreCase("N"))) {
                    minYAxisOption = "baseline: " + stacked + ",";
                } else {
                    minYAxisOption = "";
                }
                if (!(hOption.equalsIgnoreCase("") || hOption.equalsIgnoreCase("Y") || hOption.equalsIgnoreCase("N"))) {
                    hAxisExtra = "baseline: " + hOption + ",";
                } else {
                    hAxisExtra = "";
                }

                if (pieSliceTextType.equalsIgnoreCase("p")) {
                    pieSliceText = "percentage";
                }
                if (pieSliceTextType.equalsIgnoreCase("v")) {
                    pieSliceText = "value";
                }
                if (pieSliceTextType.equalsIgnoreCase("l")) {
                    pieSliceText = "label";
                }

                // The threshold applies only to non-button charts. "Y" in the same field turns on
                // the log scale instead.
                if (!getControlDataType().equalsIgnoreCase("button")) {
                    if (!(sliceHiddenThreshold.equalsIgnoreCase("") || sliceHiddenThreshold.equalsIgnoreCase("n") || sliceHiddenThreshold.equalsIgnoreCase("y"))) {
                        extraOptions = "sliceVisibilityThreshold: " + sliceHiddenThreshold + ",";

                    } else {
                        extraOptions = "";
                    }
                }
                if (sliceHiddenThreshold.equalsIgnoreCase("Y")) {
                    logScale = "true";
                } else {
                    logScale = "false";
                }
            } catch (Exception e) {
                ErrorLogger.log(e);
            }
        }
        //Legend
        if (getLegend() == null || !StringUtils.isNotEmpty(getLegend())) {
            // Without a legend setting, legendPosition and legendStyle keep their earlier values.
            legendFirst = "1";
            legendColor = "#000000";
        } else {
            // Legend fields are: show flag or style letter, text colour, and position letter.
            String[] legend = getLegend().split(",", -1);
// Showing legend or not

            if (!getControlDataType().equalsIgnoreCase("button")) {
                // For non-button charts the first field becomes the legend maxLines value.
                legendFirst = legend[0];

            } else {
                // Unlike createControls, this also recognises "P". Since that method turned "P"
                // into "N", a "P" chart received the rounded card wrapper.
                if (legend[0].equalsIgnoreCase("y")) {
                    legendStyle = "Y";
                } else if (legend[0].equalsIgnoreCase("I")) {
                    legendStyle = "I";
                } else if (legend[0].equalsIgnoreCase("G")) {
                    legendStyle = "G";
                } else if (legend[0].equalsIgnoreCase("R")) {
                    legendStyle = "R";
                } else if (legend[0].equalsIgnoreCase("H")) {
                    legendStyle = "H";
                } else if (legend[0].equalsIgnoreCase("P")) {
                    legendStyle = "P";
                } else {
                    legendStyle = "N";
                }
            }

            // A colour needs more than 6 characters, so "#ff0000" is used while "#fff" falls back
            // to black.
            if (!(legend.length > 1) || legend[1].equalsIgnoreCase("#") || legend[1].length() <= 6) {
                legendColor = "#000000";
            } else {
                legendColor = legend[1];
            }
// Legend position
            if (!(legend.length > 2) || legend[2].equalsIgnoreCase("")) {
                legendPosition = "top";
            } else {
                if (legend[2].equalsIgnoreCase("T")) {
                    legendPosition = "top";
                } else if (legend[2].equalsIgnoreCase("B")) {
                    legendPosition = "bottom";
                } else if (legend[2].equalsIgnoreCase("R")) {
                    legendPosition = "right";
                }
            }
        }
        //Animation
        if (getAnimation() == null || !StringUtils.isNotEmpty(getAnimation())) {
            animationEnabled = "false";
        } else {

            // "Y" in the first field enables startup animation for both Google Charts and
            // Chart.js. A second field other than "Y" turns tooltips off, so "Y,N" animates
            // without tooltips, and a missing second field leaves animationExtra unchanged.
            String[] animation = getAnimation().split(",", -1);
            if (animation[0].equalsIgnoreCase("y")) {
                animationEnabled = "true";
                animated = "true";
            } else {
                animationEnabled = "false";
                animated = "false";
            }
            if (animation.length > 1) {
                if (animation[1].equalsIgnoreCase("Y")) {
                    animationExtra = "";
                } else {
                    animationExtra = "'tooltip' : { trigger: 'none' },";
                }
            }
        }
        //xaxis
        if (getxAxis() == null || !StringUtils.isNotEmpty(getxAxis())) {
            showValues = "true";
            hTextColor = "#000000";
        } else {
            // X-axis fields are: flag, hAxis text colour, slant angle and font size.
            // "N,#333333,45,10" keeps vAxis slanted text on, colours the hAxis text #333333,
            // slants it at 45 and sets its size to 10.
            String[] xAxis = getxAxis().split(",", -1);

            if (xAxis[0].equalsIgnoreCase("y")) {
                showValues = "false";
            } else {
                showValues = "true";
            }

            if (xAxis.length > 1) {
                if (xAxis[1].equalsIgnoreCase("#") || xAxis[1].equalsIgnoreCase("") || xAxis[1].length() <= 6) {
                    hTextColor = "#000000";
                } else {
                    hTextColor = xAxis[1];
                }
            }

            if ((xAxis.length > 2) && !xAxis[2].equalsIgnoreCase("")) {
                chartWidth2 = xAxis[2];
            }

            if ((xAxis.length > 3) && !xAxis[3].equalsIgnoreCase("")) {
                hTextStyleExtra = "fontSize: " + xAxis[3];
            }
        }
        //y axis
        if (getyAxis() == null || !StringUtils.isNotEmpty(getyAxis())) {
            hSlantedText = "true";
            borderColor2 = "#000000";
        } else {
            // Y-axis fields follow the x-axis layout, but they feed the hAxis slant flag and the
            // vAxis colour, angle and text size.
            String[] yAxis = getyAxis().split(",", -1);

            //Labels
            if (yAxis[0].equalsIgnoreCase("y")) {
                hSlantedText = "false";
            } else {
                hSlantedText = "true";
            }
            if (yAxis.length > 1) {
                if (yAxis[1].equalsIgnoreCase("#") || yAxis[1].equalsIgnoreCase("")) {
                    borderColor2 = "#000000";
                } else if (yAxis[1].length() <= 6) {
                    borderColor2 = "#000000";
                } else {
                    borderColor2 = yAxis[1];
                }
            }
            if ((yAxis.length > 2) && !yAxis[2].equalsIgnoreCase("")) {
                chartHeight2 = yAxis[2];
            }
            if ((yAxis.length > 3) && !yAxis[3].equalsIgnoreCase("")) {
                vTextStyleExtra = "fontSize: " + yAxis[3];
            }
        }

        //Font
        if (getFont() != null && StringUtils.isNotEmpty(getFont())) {
            // Font fields are: family, colour and size. "Roboto,#222222,14" sets the family, uses
            // #222222 for text and for the PDONUT centre value, and makes fontSize "14" and
            // chartZoom "140%".
            String[] font = getFont().split(",", -1);
            //fontFamily
            if (!font[0].equalsIgnoreCase("")) {
                fontFamily = font[0];
            }
            //FontColor
            if (font.length > 1) {
                // Colours of 6 characters or fewer are ignored.
                if (!font[1].equalsIgnoreCase("") && !font[1].equalsIgnoreCase("#") && font[1].length() > 6) {
                    fontColor = font[1];
                    completedColor = font[1];
                }
            }
            // Font size
            if ((font.length > 2) && !font[2].equalsIgnoreCase("")) {
                fontSize = font[2];
                chartZoom = font[2] + "0%";
            }

        }
        // Extra settings form one JSON object, and its keys are read in the order below. An
        // exception, such as a non-numeric margin, stops the remaining keys, while keys read
        // before it stay applied. Its baseline, log and threshold keys override the default values
        // parsed above.
        String extraSettings = getExtraSetting();
        if (extraSettings != null && !extraSettings.equalsIgnoreCase("")) {
            String ratio = "";
            String reference = "";
            try {
                JSONObject extraSettingRatio = new JSONObject(extraSettings);

                // MIN_XAXIS sets the vAxis baseline and MIN_YAXIS the hAxis one, with the same
                // rules as the default values.
                if (extraSettingRatio.has("MIN_XAXIS")) {
                    ratio = extraSettingRatio.getString("MIN_XAXIS");
                    if (!(ratio.equalsIgnoreCase("") || ratio.equalsIgnoreCase("Y") || ratio.equalsIgnoreCase("N"))) {
                        minYAxisOption = "baseline: " + ratio + ",";
                    } else {
                        minYAxisOption = "";
                    }
                }

                if (extraSettingRatio.has("MIN_YAXIS")) {
                    ratio = extraSettingRatio.getString("MIN_YAXIS");
                    if (!(ratio.equalsIgnoreCase("") || ratio.equalsIgnoreCase("Y") || ratio.equalsIgnoreCase("N"))) {
                        hAxisExtra = "baseline: " + ratio + ",";
                    } else {
                        hAxisExtra = "";
                    }
                }

                if (extraSettingRatio.has("LOG_SCALE")) {
                    ratio = extraSettingRatio.getString("LOG_SCALE");
                    if (ratio.equalsIgnoreCase("Y")) {
                        logScale = "true";
                    } else {
                        logScale = "false";
                    }
                }

                if (extraSettingRatio.has("PIE_SLICE_TEXT")) {
                    String pieText = extraSettingRatio.getString("PIE_SLICE_TEXT");
                    if (pieText.equalsIgnoreCase("p")) {
                        pieSliceText = "percentage";
                    } else if (pieText.equalsIgnoreCase("v")) {
                        pieSliceText = "value";
                    } else if (pieText.equalsIgnoreCase("l")) {
                        pieSliceText = "label";
                    } else if (pieText.equalsIgnoreCase("n")) {
                        pieSliceText = "none";
                    }
                }

                // THRESHOLD can only clear the slice threshold; a numeric value keeps the one from
                // the default values.
                if (extraSettingRatio.has("THRESHOLD")) {
                    reference = extraSettingRatio.getString("THRESHOLD");
                    if (reference.equalsIgnoreCase("") || reference.equalsIgnoreCase("n") || reference.equalsIgnoreCase("y")) {
                        extraOptions = "";
                    }
                }

                // BAR_WIDTH "30" gives "bar: {groupWidth: '30%'},". For DTIMELINE it also splits
                // each row into a 30% bar and a 70% label, and a non-integer value throws there.
                if (extraSettingRatio.has("BAR_WIDTH")) {
                    String barWidth = extraSettingRatio.getString("BAR_WIDTH");
                    if (!barWidth.equalsIgnoreCase("")) {
                        barGroupOption = "bar: {groupWidth: '" + barWidth + "%'},";
                    }
                    if (!barWidth.equalsIgnoreCase("") && getControlDataType().equalsIgnoreCase("DTIMELINE")) {
                        int widthValue = Integer.parseInt(barWidth);
                        barWidthStyle = "width:+" + widthValue + "%;";
                        remainingWidthStyle = "width:+" + (100 - widthValue) + "%;";
                    }
                }

                if (extraSettingRatio.has("IS_STACKED")) {
                    reference = extraSettingRatio.getString("IS_STACKED");
                    if (!reference.equalsIgnoreCase("")) {
                        if (reference.equalsIgnoreCase("Y")) {
                            dataTarget = "isStacked: 'true',";
                        } else {
                            dataTarget = "isStacked: 'false',";
                        }
                    }
                }
                // MARGIN_LEFT "10" moves the chart area to 10%, sets a 10% CSS margin on the
                // PDONUT page and pads button tiles by 10 px.
                if (extraSettingRatio.has("MARGIN_LEFT")) {
                    String left = extraSettingRatio.getString("MARGIN_LEFT");
                    if (!left.equalsIgnoreCase("")) {
                        chartLeft = left + "%";
                        marginLeft = left;
                        areaMarginLeft = left + "%";
                        cardPaddingLeft = Integer.parseInt(left);
                    }
                }

                // When both margins are set, the chart area width is 100 minus their sum, so left
                // 10 and right 5 give "85%".
                if (extraSettingRatio.has("MARGIN_RIGHT")) {
                    String right = extraSettingRatio.getString("MARGIN_RIGHT");
                    if (!right.equalsIgnoreCase("")) {
                        marginRight = right;
                        areaMarginRight = right + "%";
                        cardPaddingRight = Integer.parseInt(right);
                        if (extraSettingRatio.has("MARGIN_LEFT")) {
                            String left = extraSettingRatio.getString("MARGIN_LEFT");
                            if (!left.equalsIgnoreCase("")) {
                                int width = (Integer.parseInt(right) + Integer.parseInt(left));
                                chartWidth = (100 - width) + "%";
                            }
                        }
                    }
                }

                if (extraSettingRatio.has("MARGIN_TOP")) {
                    String top = extraSettingRatio.getString("MARGIN_TOP");
                    if (!top.equalsIgnoreCase("")) {
                        chartMarginTop = top + "%";
                        marginTop = top;
                        areaMarginTop = top + "%";
                        cardPaddingTop = Integer.parseInt(top);
                    }
                }

                // When both margins are set, the chart area height is 100 minus their sum, so top
                // 5 and bottom 15 give "80%".
                if (extraSettingRatio.has("MARGIN_BOTTOM")) {
                    String bottom = extraSettingRatio.getString("MARGIN_BOTTOM");
                    if (!bottom.equalsIgnoreCase("")) {
                        marginBottom = bottom;
                        areaMarginBottom = bottom + "%";
                        cardPaddingBottom = Integer.parseInt(bottom);
                        if (extraSettingRatio.has("MARGIN_TOP")) {
                            String top = extraSettingRatio.getString("MARGIN_TOP");
                            if (!top.equalsIgnoreCase("")) {
                                int chartHeightSum = (Integer.parseInt(top) + Integer.parseInt(bottom));
                                chartHeight = (100 - chartHeightSum) + "%";
                            }
                        }
                    }
                }

                // BORDER_WIDTH is read before BORDER_COLOR, so the new width is used for the
                // border, where it must parse as a float.
                if (extraSettingRatio.has("BORDER_WIDTH")) {
                    reference = extraSettingRatio.getString("BORDER_WIDTH");
                    if (!reference.equalsIgnoreCase("")) {
                        barThickness = reference;
                    }
                }

                // A colour containing "#" and longer than 6 characters draws a rectangular border
                // that replaces chartLayout's background.
                if (extraSettingRatio.has("BORDER_COLOR")) {
                    reference = extraSettingRatio.getString("BORDER_COLOR");
                    if (!reference.equalsIgnoreCase("")) {
                        if (reference.contains("#") && reference.length() > 6) {
                            borderColor = reference;
                            this.setBorder(reference, Float.parseFloat(barThickness), chartLayout);
                        }
                    }
                }

                // Sets both the Google Charts background option and the PDONUT container colour.
                if (extraSettingRatio.has("BACKGROUND_COLOR")) {
                    reference = extraSettingRatio.getString("BACKGROUND_COLOR");
                    if (!reference.equalsIgnoreCase("")) {
                        if (reference.contains("#") && (reference.length() > 6)) {
                            backgroundOption = "backgroundColor: '" + reference + "',";
                            backgroundColor2 = reference;
                        }

                    }
                }

                // Only "Y" adds gridlines; "N" leaves any earlier fragment in place.
                if (extraSettingRatio.has("SHOW_GRID")) {
                    reference = extraSettingRatio.getString("SHOW_GRID");
                    if (!reference.equalsIgnoreCase("")) {
                        boolean isShow = false;
                        if (reference.equalsIgnoreCase("Y")) {
                            isShow = true;
                        } else {
                            isShow = false;
                        }
                        if (isShow) {
                            axisExtra = "gridlines: {count: 100},";
                        }
                    }
                }

                // Adds a chart title from the caption at the given position. The caption is
                // escaped because it sits inside a single-quoted JavaScript string.
                if (extraSettingRatio.has("CAPTION-ALIGNMENT")) {
                    reference = extraSettingRatio.getString("CAPTION-ALIGNMENT");
                    if (!reference.equalsIgnoreCase("")) {
                        String caption = jsString(getControlCaption());
                        annotationOptions = "title: '" + caption + "',\ntitlePosition: '" + reference + "',\ntitleTextStyle: {\n" +
                                "        color: '#000000',            fontSize: '20',        bold: 'true',    }" + "\n,";
                    }
                }

                // The download icons are shown on "Y" and are not hidden again here.
                if (extraSettingRatio.has("IMAGE_DOWNLOAD")) {
                    reference = extraSettingRatio.getString("IMAGE_DOWNLOAD");
                    if (!reference.equalsIgnoreCase("")) {
                        if (reference.equalsIgnoreCase("Y")) {
                            imageDownloadButton.setVisibility(View.VISIBLE);
                        }
                    }
                }

                if (extraSettingRatio.has("DATA_DOWNLOAD")) {
                    reference = extraSettingRatio.getString("DATA_DOWNLOAD");
                    if (!reference.equalsIgnoreCase("")) {
                        if (reference.equalsIgnoreCase("Y")) {
                            dataDownloadButton.setVisibility(View.VISIBLE);
                        }
                    }
                }

                if (extraSettingRatio.has("LINECURVETYPE")) {
                    reference = extraSettingRatio.getString("LINECURVETYPE");
                    if (!reference.equalsIgnoreCase("")) {
                        if (reference.equalsIgnoreCase("C")) {
                            animationOptions = "curveType: 'function',";
                        }
                    }
                }

            } catch (Exception e) {
                ErrorLogger.log(e);
            }
        }

        // The data type is read from the bean that createControls registered under this id.
        if (activity.controlsById.get(controlId).getControlDataType().equalsIgnoreCase("BUTTON")) {
            if (values.size() > 0) {

                // Removes the tiles of an earlier render. Views are collected first because
                // removing them while walking the child indexes would skip some. Children of other
                // types stay.
                int childcount = chartContainer.getChildCount();
                ArrayList<View> viewsToRemove = new ArrayList<View>();
                for (int i = 0; i < childcount; i++) {
                    View v = chartContainer.getChildAt(i);
                    if (v instanceof Button) {
                        v.getId();
                        viewsToRemove.add(v);
                    }
                    if (v instanceof RelativeLayout) viewsToRemove.add(v);
                    if (v instanceof TextView) viewsToRemove.add(v);
                }
                for (View v : viewsToRemove) {
                    chartContainer.removeView(v);
                }

            }
            // For "G" charts narrower than full width, each card goes into this row, which the
            // horizontal scroller holds.
            LinearLayout linearLayout = new LinearLayout(activity);
            HorizontalScrollView scrollLayout = new HorizontalScrollView(activity);

            //Button Legend
            RelativeLayout legend_layout_i = (RelativeLayout) LayoutInflater.from(activity).inflate(R.layout.button_chart_legend_i, null);
            RelativeLayout legend_layout_r = (RelativeLayout) LayoutInflater.from(activity).inflate(R.layout.button_chart_legend_r, null);
            RelativeLayout legend_layout_h = (RelativeLayout) LayoutInflater.from(activity).inflate(R.layout.button_chart_legend_h, null);
            if (legendStyle.equalsIgnoreCase("P")) {
                legend_layout_i = (RelativeLayout) LayoutInflater.from(activity).inflate(R.layout.button_chart_legend_p, null);
            }
            // running counters per legend style and colour rotation across rows
            double previousValue = 0.0;
            // colorIndex walks a comma list of colours and starts over at its end, for "G" cards
            // and plain buttons.
            int colorIndex = 0;
            int countTouchID = 0;
            int countR = 0;
            int countH = 0;
            int buttonColorIndex = 0;

            // Every row of one render goes to the same style branch, so each per-style counter
            // below equals j + 1.
            for (int j = 0; j < values.size(); j++) {
                try {
                    // Cleared on every row before that row is laid out.
                    horizontalContainer = (LinearLayout) chartLayout.findViewById(R.id.horizontalContainer);
                    horizontalContainer.removeAllViews();
                    LinkedHashMap<String, ArrayList<String>> valueCollection = values.get(j);
                    // allValuesArray holds the first element of each column in column order: [0]
                    // row id, parsed as an int for view ids, [1] name, [2] value, [3] optional
                    // rating or grade, [4] optional comment. A row id that is not an integer
                    // throws, and the catch below logs it and skips the rest of that row.
                    Collection<ArrayList<String>> allValues = valueCollection.values();
                    int size = allValues.size();
                    String[] allValuesArray = new String[size];
                    int count = 0;
                    final Iterator<Map.Entry<String, ArrayList<String>>> iterator = valueCollection.entrySet().iterator();
                    while (iterator.hasNext()) {
                        allValuesArray[count++] = iterator.next().getValue().get(0);
                    }
                    // Style "Y" adds one line of name and value per data row under the caption,
                    // all inside chartContainer.
                    if (legendStyle.equalsIgnoreCase("Y")) {
                        // The wrapper is shown only when the bean's visibility is "Y"; the other
                        // styles repeat this check.
                        if (getVisibility().equalsIgnoreCase("Y")) {
                            chartView.setVisibility(View.VISIBLE);
                        }
                        cardParams.setMargins(4, 4, 4, 4);
                        containerLayout.setPadding(16, 16, 16, 16);
                        divider.setVisibility(View.GONE);
                        final RelativeLayout.LayoutParams centeredParams = new RelativeLayout.LayoutParams(
                                ViewGroup.LayoutParams.WRAP_CONTENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT);
                        centeredParams.addRule(RelativeLayout.CENTER_VERTICAL);

                        // The tile's id is the row id from the first column.
                        RelativeLayout relativeLayout = new RelativeLayout(activity);
                        relativeLayout.setId(Integer.parseInt(allValuesArray[0]));
                        relativeLayout.setLayoutParams(centeredParams);
                        TextView title = new TextView(activity);
                        TextView key = new TextView(activity);
                        TextView value = new TextView(activity);
                        TextView qty = new TextView(activity);
                        ViewStyler.hideCaptionIfHidden(this, title);
                        title.setText(getControlCaption());
                        key.setText(allValuesArray[1]);
                        if (allValuesArray[2].equalsIgnoreCase("")) {
                            qty.setText("0");
                        } else {
                            qty.setText(allValuesArray[2]);
                        }
                        key.setId(this.getControlId() + j);
                        // Without a usable font colour, the text takes backgroundColor, which is
                        // white by default.
                        if (fontColor.contains("#") && fontColor.length() >= 6) {
                            key.setTextColor(Color.parseColor(fontColor));
                            title.setTextColor(Color.parseColor(fontColor));
                            value.setTextColor(Color.parseColor(fontColor));
                            qty.setTextColor(Color.parseColor(fontColor));
                        } else {
                            key.setTextColor(Color.parseColor(backgroundColor));
                            title.setTextColor(Color.parseColor(backgroundColor));
                            value.setTextColor(Color.parseColor(backgroundColor));
                            qty.setTextColor(Color.parseColor(backgroundColor));
                        }
                        // An empty fontSize falls back to 14 sp for the title.
                        if (fontSize != null && !fontSize.equalsIgnoreCase("")) {
                            title.setTextSize(Float.parseFloat(fontSize));
                        } else {
                            title.setTextSize(14.0f);
                        }
                        relativeLayout.setTag(controlId);
                        //Key.....
                        key.setId(Integer.parseInt(allValuesArray[0]));
                        key.setTag(R.id.SELECTED_TAG_VALUES, allValuesArray[2]);
                        key.setTag(R.id.SELECTED_FILE, allValuesArray[1]);
                        key.setTag(R.id.tagValueLayout, "2");
                        key.setTag(controlId);
                        key.setOnClickListener(itemClickListener);

                        //Value....
                        qty.setText(allValuesArray[2]);
                        qty.setId(Integer.parseInt(allValuesArray[0]));
                        qty.setTag(R.id.SELECTED_TAG_VALUES, allValuesArray[2]);
                        qty.setTag(R.id.SELECTED_FILE, allValuesArray[1]);
                        qty.setTag(R.id.tagValueLayout, "2");
                        qty.setTag(controlId);
                        qty.setOnClickListener(itemClickListener);

                        // tittle....
                        title.setId(controlId);
                        title.setTag(R.id.SELECTED_TAG_VALUES, getControlCaption());
                        title.setTag(R.id.SELECTED_FILE, getControlCaption());
                        title.setTag(R.id.tagValueLayout, "1");
                        title.setTag(controlId);

                        relativeLayout.setTag(R.id.tagValueLayout, "1");
                        key.setTypeface(Typeface.create(fontFamily, Typeface.NORMAL)); // font family
                        qty.setTypeface(Typeface.create(fontFamily, Typeface.NORMAL));
                        title.setTypeface(Typeface.create(fontFamily, Typeface.BOLD));
                        RelativeLayout.LayoutParams titleLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        titleLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
                        title.setGravity(Gravity.CENTER);
                        title.setPadding(8, 0, 8, 8);
                        title.setLayoutParams(titleLayoutParams);
                        final LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        value.setLayoutParams(textParams);
                        final LinearLayout containerLL = new LinearLayout(activity);
                        containerLL.setWeightSum(1.0f);
                        final LinearLayout.LayoutParams containerLp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1f);
                        containerLp.setMargins(8, 0, 8, 0);
                        containerLL.setLayoutParams(containerLp);
                        final LinearLayout.LayoutParams qtyParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, .3f);
                        qty.setGravity(Gravity.RIGHT);
                        qty.setLayoutParams(qtyParams);
                        qty.setMaxLines(1);
                        final LinearLayout.LayoutParams keyParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, .7f);
                        key.setLayoutParams(keyParams);
                        containerLL.addView(key);
                        containerLL.addView(qty);
                        relativeLayout.addView(value);
                        relativeLayout.addView(containerLL);
                        // The caption is added once, above the first row, and only when it is not
                        // empty.
                        if (j == 0) {
                            if (!title.getText().toString().equalsIgnoreCase("")) {
                                chartContainer.addView(title);
                            }
                        }
                        // The background is a single "#" colour or a palette index. A comma list
                        // leaves the background unchanged in this style, and no colour setting
                        // uses the first palette entry.
                        if (getColor() != null && !getColor().equalsIgnoreCase("")) {
                            if (!getColor().contains(",")) {
                                if (getColor().contains("#")) {
                                    chartContainer.setBackgroundColor(Color.parseColor(getColor()));
                                } else {
                                    chartContainer.setBackgroundColor(Color.parseColor(palette[Integer.parseInt(getColor())]));
                                }
                            }
                        } else {
                            chartContainer.setBackgroundColor(Color.parseColor(palette[0]));
                        }
                        // Centring is applied after the last row.
                        if (j == values.size() - 1) {
                            chartContainer.setGravity(Gravity.CENTER);
                        }
                        chartContainer.addView(relativeLayout);
                    } else if (legendStyle.equalsIgnoreCase("P") || legendStyle.equalsIgnoreCase("I")) {
                        // "P" differs from "I" only in the logo fallback and the larger first value
                        boolean portraitStyle = legendStyle.equalsIgnoreCase("P");
                        // Row 1 fills name1 and value1, and row 2 fills name2 and value2. Later
                        // rows only restyle the shared panel.
                        countTouchID++;
                        if (getVisibility().equalsIgnoreCase("Y")) {
                            chartView.setVisibility(View.VISIBLE);
                        }
                        cardParams.setMargins(4, 4, 4, 4);
                        containerLayout.setPadding(16, 16, 16, 16);
                        divider.setVisibility(View.GONE);
                        // findViewById on the shared panel returns the same widgets for every row,
                        // so each row restyles the same views.
                        TextView title = (TextView) legend_layout_i.findViewById(R.id.titleText);
                        TextView key = (TextView) legend_layout_i.findViewById(R.id.name1);
                        TextView value = (TextView) legend_layout_i.findViewById(R.id.value1);
                        ImageView bitmapImage = (ImageView) legend_layout_i.findViewById(R.id.statusImage);
                        TextView name2 = (TextView) legend_layout_i.findViewById(R.id.name2);
                        TextView value2 = (TextView) legend_layout_i.findViewById(R.id.value2);
                        RatingBar ratingBar = (RatingBar) legend_layout_i.findViewById(R.id.buttonChartRatingBar);
                        name2.setTextSize(Float.parseFloat(fontSize));
                        value2.setTextSize(Float.parseFloat(fontSize));
                        title.setTextSize(Float.parseFloat(fontSize));
                        if (fontColor.contains("#") && fontColor.length() >= 6) {
                            name2.setTextColor(Color.parseColor(fontColor));
                            value2.setTextColor(Color.parseColor(fontColor));
                            title.setTextColor(Color.parseColor(fontColor));
                        }
                        name2.setTypeface(Typeface.create(fontFamily, Typeface.NORMAL)); // font family
                        value2.setTypeface(Typeface.create(fontFamily, Typeface.NORMAL));
                        title.setTypeface(Typeface.create(fontFamily, Typeface.BOLD));

                        // Loads the picture from IMAGE_URL. Without one, "P" shows the bundled
                        // logo and "I" leaves the image unchanged.
                        if ((getIMAGE_URL() != null) && (!getIMAGE_URL().isEmpty())) {
                            bitmapImage.setImageBitmap(ImageLoader.loadBitmap(getIMAGE_URL(), new AppPreferenceStore(activity)));
                        } else if (portraitStyle) {
                            bitmapImage.setImageResource(R.drawable.appsavylogo);
                        }

                        title.setText(getControlCaption());
                        // "P" shows the first value at three times the font size, so 12 becomes
                        // 36.
                        float styleMode = Float.parseFloat(fontSize);
                        if (countTouchID == 1) {

                            key.setText(allValuesArray[1]);
                            value.setText(allValuesArray[2]);
                            value.setId(Integer.parseInt(allValuesArray[0]));
                            if (portraitStyle) {
                                value.setTextSize(styleMode * 3f);
                            } else {
                                value.setTextSize(styleMode);
                            }
                            value.setTypeface(Typeface.create(fontFamily, Typeface.NORMAL));
                            value.setTag(controlId);
                            value.setTag(R.id.SELECTED_TAG_VALUES, allValuesArray[2]);
                            value.setTag(R.id.SELECTED_FILE, allValuesArray[1]);
                            value.setTag(R.id.tagValueLayout, "2");
                            value.setOnClickListener(itemClickListener);
                            key.setId(Integer.parseInt(allValuesArray[0]));
                            key.setTextSize(styleMode);
                            key.setTypeface(Typeface.create(fontFamily, Typeface.NORMAL)); // font family
                            key.setTag(controlId);
                            key.setTag(R.id.SELECTED_TAG_VALUES, allValuesArray[2]);
                            key.setTag(R.id.SELECTED_FILE, allValuesArray[1]);
                            key.setTag(R.id.tagValueLayout, "2");
                            key.setOnClickListener(itemClickListener);

                            if (fontColor.contains("#") && fontColor.length() >= 6) {
                                value.setTextColor(Color.parseColor(fontColor));
                                key.setTextColor(Color.parseColor(fontColor));
                            }

                        }
                        if (countTouchID == 2) {
                            name2.setText(allValuesArray[1]);
                            value2.setText(allValuesArray[2]);
                            value2.setId(Integer.parseInt(allValuesArray[0]));
                            value2.setTag(R.id.SELECTED_TAG_VALUES, allValuesArray[2]);
                            value2.setTag(R.id.SELECTED_FILE, allValuesArray[1]);
                            value2.setTag(R.id.tagValueLayout, "2");
                            value2.setOnClickListener(itemClickListener);
                            name2.setId(Integer.parseInt(allValuesArray[0]));
                            name2.setTag(R.id.SELECTED_TAG_VALUES, allValuesArray[2]);
                            name2.setTag(R.id.SELECTED_FILE, allValuesArray[1]);
                            name2.setTag(R.id.tagValueLayout, "2");
                            name2.setTag(controlId);
                            name2.setOnClickListener(itemClickListener);
                            title.setId(controlId);
                            title.setTag(R.id.SELECTED_TAG_VALUES, title.getText().toString());
                            title.setTag(R.id.SELECTED_FILE, title.getText().toString());
                            title.setTag(R.id.tagValueLayout, "1");
                            title.setTag(controlId);
                            bitmapImage.setId(controlId);
                            bitmapImage.setTag(R.id.SELECTED_TAG_VALUES, title.getText().toString());
                            bitmapImage.setTag(R.id.SELECTED_FILE, title.getText().toString());
                            bitmapImage.setTag(R.id.tagValueLayout, "1");
                            bitmapImage.setTag(controlId);
                            bitmapImage.setOnClickListener(itemClickListener);
                        }

                        try {
                            // The fourth column is a rating. An empty value hides the bar. Ratings
                            // up to 2 (other than 0), above 2 up to 4, and above 4 each get their
                            // own tint, and 0 keeps the default tint. A non-numeric value throws
                            // and the bar is hidden.
                            if (size > 3) {
                                float rating;
                                if (allValuesArray[3].equalsIgnoreCase("")) {
                                    ratingBar.setVisibility(View.GONE);
                                    rating = 0.0f;
                                } else {
                                    rating = Float.parseFloat(allValuesArray[3]);
                                }
                                // setLayerTint tints layer 2 of the rating bar's progress
                                // drawable.
                                LayerDrawable stars = (LayerDrawable) ratingBar.getProgressDrawable();
                                if (rating <= 2 && rating != 0) {
                                    setLayerTint(stars, 0xffff0000);
                                } else if (rating > 2 && rating <= 4) {
                                    setLayerTint(stars, 0xffffff00);
                                } else if (rating > 4) {
                                    setLayerTint(stars, 0xff00ff00);
                                }
                                ratingBar.setRating(rating);
                                ratingBar.setId(controlId);
                                ratingBar.setTag(R.id.SELECTED_TAG_VALUES, rating);
                                ratingBar.setTag(R.id.SELECTED_FILE, rating);
                                ratingBar.setTag(R.id.tagValueLayout, "3");
                                ratingBar.setTag(controlId);
                                // The bar keeps its rating under touch and reports a tap when the
                                // finger lifts.
                                ratingBar.setOnTouchListener(barTouchListener);
                            } else {
                                ratingBar.setVisibility(View.GONE);
                            }
                        } catch (Exception ex) {
                            ratingBar.setVisibility(View.GONE);
                        }
                        // These tags and listeners are set on every row, so the title, image and
                        // second value stay tappable even when there is only one row.
                        value2.setTag(controlId);
                        value2.setOnClickListener(itemClickListener);
                        title.setId(controlId);
                        title.setTag(R.id.SELECTED_TAG_VALUES, title.getText().toString());
                        title.setTag(R.id.SELECTED_FILE, title.getText().toString());
                        title.setTag(R.id.tagValueLayout, "1");
                        title.setTag(controlId);
                        title.setOnClickListener(itemClickListener);
                        bitmapImage.setId(controlId);
                        bitmapImage.setTag(R.id.SELECTED_TAG_VALUES, title.getText().toString());
                        bitmapImage.setTag(R.id.SELECTED_FILE, title.getText().toString());
                        bitmapImage.setTag(R.id.tagValueLayout, "1");
                        bitmapImage.setTag(controlId);
                        bitmapImage.setOnClickListener(itemClickListener);
                        if (getColor() != null && !getColor().equalsIgnoreCase("")) {
                            if (!getColor().contains(",")) {
                                if (getColor().contains("#")) {
                                    chartContainer.setBackgroundColor(Color.parseColor(getColor()));
                                } else {
                                    chartContainer.setBackgroundColor(Color.parseColor(palette[Integer.parseInt(getColor())]));
                                }
                            }
                        } else {
                            chartContainer.setBackgroundColor(Color.parseColor(palette[0]));
                        }
                        // The shared panel is added once, on the last row.
                        if (countTouchID == values.size()) {
                            chartContainer.addView(legend_layout_i);
                        }
                    } else if (legendStyle.equalsIgnoreCase("G")) {
                        if (getVisibility().equalsIgnoreCase("Y")) {
                            chartView.setVisibility(View.VISIBLE);
                        }
                        divider.setVisibility(View.GONE);
                        // Inflated fresh for each row, unlike the shared panels.
                        RelativeLayout gradeLayout = (RelativeLayout) LayoutInflater.from(activity).inflate(R.layout.button_chart_legend_g, null);
                        RelativeLayout mainContainer = (RelativeLayout) gradeLayout.findViewById(R.id.mainContainer);
                        TextView gradeText = (TextView) gradeLayout.findViewById(R.id.gradeText);
                        TextView name = (TextView) gradeLayout.findViewById(R.id.name);
                        TextView gradeValue = (TextView) gradeLayout.findViewById(R.id.value);
                        LinearLayout legendDataContainer = (LinearLayout) gradeLayout.findViewById(R.id.legend_g_dataContainer);
                        LinearLayout dataContainer = (LinearLayout) gradeLayout.findViewById(R.id.g_dataContainer);
                        View separator = gradeLayout.findViewById(R.id.verticalSeprator);
                        ImageView gradeImage = (ImageView) gradeLayout.findViewById(R.id.gradeImage);
                        name.setText(allValuesArray[1]);
                        gradeValue.setText(allValuesArray[2]);
                        if (size > 3) {
                            gradeText.setText(allValuesArray[3]);
                            gradeText.setTag(R.id.SELECTED_TAG_VALUES, allValuesArray[3]);
                            gradeText.setTag(R.id.SELECTED_FILE, allValuesArray[3]);
                            gradeImage.setTag(R.id.SELECTED_TAG_VALUES, allValuesArray[3]);
                            gradeImage.setTag(R.id.SELECTED_FILE, allValuesArray[3]);
                        } else {
                            gradeText.setVisibility(View.GONE);
                            separator.setVisibility(View.GONE);
                            gradeImage.setVisibility(View.VISIBLE);
                            if (getIMAGE_URL() != null && !getIMAGE_URL().isEmpty()) {
                                gradeImage.setImageBitmap(ImageLoader.loadBitmap(getIMAGE_URL(), new AppPreferenceStore(activity)));
                            }
                            gradeText.setTag(R.id.SELECTED_TAG_VALUES, "");
                            gradeText.setTag(R.id.SELECTED_FILE, "");
                            gradeImage.setTag(R.id.SELECTED_TAG_VALUES, "");
                            gradeImage.setTag(R.id.SELECTED_FILE, "");
                        }
                        name.setTextSize(Float.parseFloat(fontSize));
                        gradeValue.setTextSize(Float.parseFloat(fontSize));
                        // The grade text is 4 sp larger than the other text.
                        gradeText.setTextSize(Float.parseFloat(fontSize) + 4.0f);
                        gradeText.setId(controlId);
                        gradeText.setTag(controlId);
                        gradeText.setTag(R.id.tagValueLayout, "3");
                        gradeText.setOnClickListener(itemClickListener);
                        gradeImage.setId(controlId);
                        gradeImage.setTag(controlId);
                        gradeImage.setTag(R.id.tagValueLayout, "3");
                        gradeImage.setOnClickListener(itemClickListener);
                        dataContainer.setId(Integer.parseInt(allValuesArray[0]));
                        dataContainer.setTag(controlId);
                        dataContainer.setTag(R.id.SELECTED_TAG_VALUES, allValuesArray[2]);
                        dataContainer.setTag(R.id.SELECTED_FILE, allValuesArray[1]);
                        dataContainer.setTag(R.id.tagValueLayout, "2");
                        dataContainer.setOnClickListener(itemClickListener);
                        dataContainer.setPadding(0, 0, 16, 0);
                        if (fontColor.contains("#") && fontColor.length() >= 6) {
                            name.setTextColor(Color.parseColor(fontColor));
                            gradeValue.setTextColor(Color.parseColor(fontColor));
                            gradeText.setTextColor(Color.parseColor(fontColor));
                        }
                        name.setTypeface(Typeface.create(fontFamily, Typeface.NORMAL));
                        gradeValue.setTypeface(Typeface.create(fontFamily, Typeface.NORMAL));
                        gradeText.setTypeface(Typeface.create(fontFamily, Typeface.BOLD));
                        // A comma list cycles per card, so "#aa0000,#00aa00" over three rows gives
                        // the first colour, then the second, then the first again.
                        if (getColor() != null && !getColor().equalsIgnoreCase("")) {
                            if (getColor().contains(",")) {
                                String[] customColors = getColor().split(",");
                                if (colorIndex == customColors.length) {
                                    colorIndex = 0;
                                }
                                legendDataContainer.setBackgroundColor(Color.parseColor(customColors[colorIndex]));
                                colorIndex++;
                            } else if (getColor().contains("#")) {
                                legendDataContainer.setBackgroundColor(Color.parseColor(getColor()));
                            } else {
                                legendDataContainer.setBackgroundColor(Color.parseColor(palette[Integer.parseInt(getColor())]));
                            }
                        } else {
                            legendDataContainer.setBackgroundColor(Color.parseColor(palette[0]));
                        }
                        // With a width other than "100" and more than one row, the wrapper spans
                        // the screen and each card takes that percentage of the screen width
                        // inside the scroller. For example, "40" on a 1080 px screen gives 432 px
                        // cards. The scroller is attached after the last row.
                        if (getControlWidth() != null && !getControlWidth().equalsIgnoreCase("100") && values.size() > 1) {
                            chartView.getLayoutParams().width = ViewUtils.getDisplayMetrics(activity).widthPixels;
                            chartView.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
                            chartView.requestLayout();
                            linearLayout.addView(gradeLayout);
                            gradeLayout.getLayoutParams().width = ViewUtils.getDisplayMetrics(activity).widthPixels * Integer.parseInt(getControlWidth()) / 100;
                            gradeLayout.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
                            gradeLayout.requestLayout();
                            if (j == values.size() - 1) {
                                scrollLayout.addView(linearLayout);
                                chartContainer.addView(scrollLayout);
                            }
                        } else {
                            chartContainer.addView(gradeLayout);
                        }
                    } else if (legendStyle.equalsIgnoreCase("R")) {
                        countR++;
                        if (getVisibility().equalsIgnoreCase("Y")) {
                            chartView.setVisibility(View.VISIBLE);
                        }
                        cardParams.setMargins(4, 4, 4, 4);
                        containerLayout.setPadding(16, 16, 16, 16);
                        divider.setVisibility(View.GONE);
                        // These lookups return the same shared widgets on every row.
                        TextView title = (TextView) legend_layout_r.findViewById(R.id.titleText);
                        ImageView titleImage = (ImageView) legend_layout_r.findViewById(R.id.titleImage);
                        TextView name1 = (TextView) legend_layout_r.findViewById(R.id.name1);
                        TextView value1 = (TextView) legend_layout_r.findViewById(R.id.value1);
                        ImageView statusImage = (ImageView) legend_layout_r.findViewById(R.id.statusImage);
                        TextView statusValue = (TextView) legend_layout_r.findViewById(R.id.statusValue);
                        TextView name2 = (TextView) legend_layout_r.findViewById(R.id.name2);
                        TextView value2 = (TextView) legend_layout_r.findViewById(R.id.value2);
                        RatingBar ratingBar = (RatingBar) legend_layout_r.findViewById(R.id.buttonChartRatingBar);
                        LinearLayout firstContainer = (LinearLayout) legend_layout_r.findViewById(R.id.firstContainer);
                        LinearLayout differenceContainer = (LinearLayout) legend_layout_r.findViewById(R.id.differenceContainer);
                        LinearLayout secondContainer = (LinearLayout) legend_layout_r.findViewById(R.id.secondContainer);
                        RelativeLayout titleContainer = (RelativeLayout) legend_layout_r.findViewById(R.id.titleContainer);
                        TextView comment = (TextView) legend_layout_r.findViewById(R.id.commentTxt);
                        title.setText(getControlCaption());
                        // A fifth column fills the comment line.
                        if (size >= 5) {
                            comment.setText(allValuesArray[4]);
                        }
                        name2.setTextSize(Float.parseFloat(fontSize));
                        value2.setTextSize(Float.parseFloat(fontSize));
                        title.setTextSize(Float.parseFloat(fontSize));
                        statusValue.setTextSize(Float.parseFloat(fontSize));
                        comment.setTextSize(Float.parseFloat(fontSize));
                        if (fontColor.contains("#") && fontColor.length() >= 6) {
                            name2.setTextColor(Color.parseColor(fontColor));
                            value2.setTextColor(Color.parseColor(fontColor));
                            title.setTextColor(Color.parseColor(fontColor));
                            statusValue.setTextColor(Color.parseColor(fontColor));
                            comment.setTextColor(Color.parseColor(fontColor));
                        }
                        name2.setTypeface(Typeface.create(fontFamily, Typeface.NORMAL));
                        value2.setTypeface(Typeface.create(fontFamily, Typeface.NORMAL));
                        title.setTypeface(Typeface.create(fontFamily, Typeface.BOLD));
                        statusValue.setTypeface(Typeface.create(fontFamily, Typeface.NORMAL));
                        comment.setTypeface(Typeface.create(fontFamily, Typeface.NORMAL));
                        statusValue.setMaxLines(1);
                        if (getIMAGE_URL() != null && !getIMAGE_URL().isEmpty()) {
                            titleImage.setImageBitmap(ImageLoader.loadBitmap(getIMAGE_URL(), new AppPreferenceStore(activity)));
                        }
                        // currentValue is row 1's value. On later rows it comes from
                        // previousValue, so row 2 is compared against row 1.
                        double currentValue;
                        if (countR == 1) {
                            name1.setText(allValuesArray[1]);
                            value1.setText(allValuesArray[2]);
                            if (!allValuesArray[2].equalsIgnoreCase("")) {
                                currentValue = Double.parseDouble(allValuesArray[2]);
                            } else {
                                currentValue = 0.0;
                                value1.setText(new StringBuilder().append(0.0).append("").toString());
                            }
                            value1.setTextSize(Float.parseFloat(fontSize));
                            value1.setTypeface(Typeface.create(fontFamily, Typeface.NORMAL));
                            value1.setId(Integer.parseInt(allValuesArray[0]));
                            value1.setTag(controlId);
                            value1.setOnClickListener(itemClickListener);
                            if (fontColor.contains("#") && fontColor.length() >= 6) {
                                value1.setTextColor(Color.parseColor(fontColor));
                                name1.setTextColor(Color.parseColor(fontColor));
                            }
                            value1.setTag(R.id.SELECTED_TAG_VALUES, allValuesArray[2]);
                            value1.setTag(R.id.SELECTED_FILE, allValuesArray[1]);
                            value1.setTag(R.id.tagValueLayout, "2");
                            name1.setTextSize(Float.parseFloat(fontSize));
                            name1.setTypeface(Typeface.create(fontFamily, Typeface.NORMAL));
                            name1.setId(Integer.parseInt(allValuesArray[0]));
                            name1.setTag(controlId);
                            name1.setOnClickListener(itemClickListener);
                            name1.setTag(R.id.SELECTED_TAG_VALUES, allValuesArray[2]);
                            name1.setTag(R.id.SELECTED_FILE, allValuesArray[1]);
                            name1.setTag(R.id.tagValueLayout, "2");
                        } else {
                            currentValue = previousValue;
                        }
                        previousValue = currentValue;
                        if (countR == 2) {
                            differenceContainer.setVisibility(View.VISIBLE);
                            secondContainer.setVisibility(View.VISIBLE);
                            name2.setText(allValuesArray[1]);
                            value2.setText(allValuesArray[2]);
                            double secondValue;
                            if (allValuesArray[2].equalsIgnoreCase("")) {
                                secondValue = 0.0;
                                value2.setText(new StringBuilder().append(0.0).append("").toString());
                            } else {
                                secondValue = Double.parseDouble(allValuesArray[2]);
                            }
                            // The difference is second minus first. 120 then 150 gives (30.00) and
                            // the up arrow, 150 then 120 gives (-30.00) and the down arrow, and
                            // equal values show the equal drawable.
                            double difference = secondValue - currentValue;
                            String trend;
                            if (difference > 0.0) {
                                statusImage.setImageDrawable(activity.getResources().getDrawable(R.drawable.positive_arrow));
                                trend = "UP";
                            } else if (difference < 0.0) {
                                statusImage.setImageDrawable(activity.getResources().getDrawable(R.drawable.negative_arrow));
                                trend = "DOWN";
                            } else {
                                statusImage.setImageDrawable(activity.getResources().getDrawable(R.drawable.equal));
                                trend = "EQUAL";
                            }
                            // String.format uses the default locale, so the decimal separator can
                            // be a comma.
                            statusValue.setText("(" + String.format("%.2f", Double.valueOf(difference)) + ")");
                            value2.setId(Integer.parseInt(allValuesArray[0]));
                            value2.setTag(R.id.SELECTED_TAG_VALUES, allValuesArray[2]);
                            value2.setTag(R.id.SELECTED_FILE, allValuesArray[1]);
                            value2.setTag(R.id.tagValueLayout, "2");
                            name2.setId(Integer.parseInt(allValuesArray[0]));
                            name2.setTag(R.id.SELECTED_TAG_VALUES, allValuesArray[2]);
                            name2.setTag(R.id.SELECTED_FILE, allValuesArray[1]);
                            name2.setTag(R.id.tagValueLayout, "2");
                            name2.setTag(controlId);
                            name2.setOnClickListener(itemClickListener);
                            differenceContainer.setId(controlId);
                            // The difference view reports the difference as its value and "UP",
                            // "DOWN" or "EQUAL" as its name, with marker "4".
                            differenceContainer.setTag(R.id.SELECTED_TAG_VALUES, String.format("%.2f", Double.valueOf(difference)));
                            differenceContainer.setTag(R.id.SELECTED_FILE, trend);
                            differenceContainer.setTag(R.id.tagValueLayout, "4");
                            differenceContainer.setTag(controlId);
                            differenceContainer.setOnClickListener(itemClickListener);
                            title.setId(controlId);
                            title.setTag(R.id.SELECTED_TAG_VALUES, title.getText().toString());
                            title.setTag(R.id.SELECTED_FILE, title.getText().toString());
                            title.setTag(R.id.tagValueLayout, "1");
                            title.setTag(controlId);
                            title.setOnClickListener(itemClickListener);
                            statusImage.setId(controlId);
                            statusImage.setTag(R.id.SELECTED_TAG_VALUES, title.getText().toString());
                            statusImage.setTag(R.id.SELECTED_FILE, title.getText().toString());
                            statusImage.setTag(R.id.tagValueLayout, "1");
                            statusImage.setTag(controlId);
                            statusImage.setOnClickListener(itemClickListener);
                        }
                        try {
                            float rating;
                            if (size > 3) {
                                if (allValuesArray[3].equalsIgnoreCase("")) {
                                    ratingBar.setVisibility(View.GONE);
                                    rating = 0.0f;
                                } else {
                                    rating = Float.parseFloat(allValuesArray[3]);
                                }
                                LayerDrawable stars = (LayerDrawable) ratingBar.getProgressDrawable();
                                if (rating <= 2 && rating != 0) {
                                    setLayerTint(stars, 0xffff0000);
                                } else if (rating > 2 && rating <= 4) {
                                    setLayerTint(stars, 0xffffff00);
                                } else if (rating > 4) {
                                    setLayerTint(stars, 0xff00ff00);
                                }
                                ratingBar.setRating(rating);
                            } else {
                                ratingBar.setVisibility(View.GONE);
                                rating = 0.0f;
                            }
                            // The rating bar becomes tappable only on the last row.
                            if (countR == values.size()) {
                                ratingBar.setId(controlId);
                                ratingBar.setTag(R.id.SELECTED_TAG_VALUES, rating);
                                ratingBar.setTag(R.id.SELECTED_FILE, rating);
                                ratingBar.setTag(R.id.tagValueLayout, "3");
                                ratingBar.setTag(controlId);
                                ratingBar.setOnTouchListener(barTouchListener);
                            }
                        } catch (Exception ex) {
                            ratingBar.setVisibility(View.GONE);
                        }
                        value2.setTag(controlId);
                        value2.setOnClickListener(itemClickListener);
                        if (getColor() != null && !getColor().equalsIgnoreCase("")) {
                            if (!getColor().contains(",")) {
                                if (getColor().contains("#")) {
                                    chartContainer.setBackgroundColor(Color.parseColor(getColor()));
                                } else {
                                    chartContainer.setBackgroundColor(Color.parseColor(palette[Integer.parseInt(getColor())]));
                                }
                            }
                        } else {
                            chartContainer.setBackgroundColor(Color.parseColor(palette[0]));
                        }
                        if (countR == values.size()) {
                            chartContainer.addView(legend_layout_r);
                        }
                    } else if (legendStyle.equalsIgnoreCase("H")) {
                        countH++;
                        if (getVisibility().equalsIgnoreCase("Y")) {
                            chartView.setVisibility(View.VISIBLE);
                        }
                        cardParams.setMargins(4, 4, 4, 4);
                        containerLayout.setPadding(16, 16, 16, 16);
                        divider.setVisibility(View.GONE);
                        TextView chartTitle = (TextView) legend_layout_h.findViewById(R.id.chartTitle);
                        TextView chartName = (TextView) legend_layout_h.findViewById(R.id.chartName);
                        TextView chartValue = (TextView) legend_layout_h.findViewById(R.id.chartValue);
                        ImageView chartImage = (ImageView) legend_layout_h.findViewById(R.id.chartImage);
                        chartTitle.setTextSize(Float.parseFloat(fontSize) + 2.0f);
                        if (fontColor.contains("#") && fontColor.length() >= 6) {
                            chartTitle.setTextColor(Color.parseColor(fontColor));
                        }
                        chartTitle.setTypeface(Typeface.create(fontFamily, Typeface.BOLD));
                        if (getIMAGE_URL() != null && !getIMAGE_URL().isEmpty()) {
                            chartImage.setImageBitmap(ImageLoader.loadBitmap(getIMAGE_URL(), new AppPreferenceStore(activity)));
                        }
                        chartTitle.setText(getControlCaption());
                        if (countH == 1) {
                            chartName.setText(allValuesArray[1]);
                            chartValue.setText(allValuesArray[2]);
                            chartValue.setId(Integer.parseInt(allValuesArray[0]));
                            chartValue.setTextSize(Float.parseFloat(fontSize));
                            chartValue.setTypeface(Typeface.create(fontFamily, Typeface.NORMAL));
                            chartValue.setTag(controlId);
                            chartValue.setTag(R.id.SELECTED_TAG_VALUES, allValuesArray[2]);
                            chartValue.setTag(R.id.SELECTED_FILE, allValuesArray[1]);
                            chartValue.setTag(R.id.tagValueLayout, "2");
                            chartValue.setOnClickListener(itemClickListener);
                            chartName.setId(Integer.parseInt(allValuesArray[0]));
                            chartName.setTextSize(Float.parseFloat(fontSize));
                            chartName.setTypeface(Typeface.create(fontFamily, Typeface.NORMAL));
                            chartName.setTag(controlId);
                            chartName.setTag(R.id.SELECTED_TAG_VALUES, allValuesArray[2]);
                            chartName.setTag(R.id.SELECTED_FILE, allValuesArray[1]);
                            chartName.setTag(R.id.tagValueLayout, "2");
                            chartName.setOnClickListener(itemClickListener);
                            if (fontColor.contains("#") && fontColor.length() >= 6) {
                                chartValue.setTextColor(Color.parseColor(fontColor));
                                chartName.setTextColor(Color.parseColor(fontColor));
                            }
                        }
                        chartTitle.setId(controlId);
                        chartTitle.setTag(R.id.SELECTED_TAG_VALUES, chartTitle.getText().toString());
                        chartTitle.setTag(R.id.SELECTED_FILE, chartTitle.getText().toString());
                        chartTitle.setTag(R.id.tagValueLayout, "2");
                        chartTitle.setTag(controlId);
                        chartTitle.setOnClickListener(itemClickListener);
                        chartImage.setId(controlId);
                        chartImage.setTag(R.id.SELECTED_TAG_VALUES, chartTitle.getText().toString());
                        chartImage.setTag(R.id.SELECTED_FILE, chartTitle.getText().toString());
                        chartImage.setTag(R.id.tagValueLayout, "1");
                        chartImage.setTag(controlId);
                        chartImage.setOnClickListener(itemClickListener);
                        if (chartTitle.getText().toString().equalsIgnoreCase("")) {
                            chartTitle.setVisibility(View.GONE);
                        }
                        if (chartName.getText().toString().equalsIgnoreCase("")) {
                            chartName.setVisibility(View.GONE);
                        }
                        if (chartValue.getText().toString().equalsIgnoreCase("")) {
                            chartValue.setVisibility(View.GONE);
                        }
                        if (getColor() != null && !getColor().equalsIgnoreCase("")) {
                            if (!getColor().contains(",")) {
                                if (getColor().contains("#")) {
                                    chartContainer.setBackgroundColor(Color.parseColor(getColor()));
                                } else {
                                    chartContainer.setBackgroundColor(Color.parseColor(palette[Integer.parseInt(getColor())]));
                                }
                            }
                        } else {
                            chartContainer.setBackgroundColor(Color.parseColor(palette[0]));
                        }
                        if (countH == values.size()) {
                            chartContainer.addView(legend_layout_h);
                        }
                    } else {
                        if (getVisibility().equalsIgnoreCase("Y")) {
                            chartView.setVisibility(View.VISIBLE);
                        }
                        divider.setVisibility(View.GONE);
                        cardParams.setMargins(4, 4, 4, 4);
                        containerLayout.setPadding(5, 16, 5, 16);
                        Button button = new Button(activity);
                        LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        // Negative vertical margins pull neighbouring buttons 5 px closer
                        // together.
                        buttonParams.setMargins(5, -5, 5, -5);
                        button.setLayoutParams(buttonParams);
                        if (buttonColorIndex == 14) {
                            buttonColorIndex = 0;
                        }
                        TextView title = new TextView(activity);
                        TextView key = new TextView(activity);
                        TextView value = new TextView(activity);
                        TextView qty = new TextView(activity);
                        if (fontColor.contains("#") && fontColor.length() >= 6) {
                            key.setTextColor(Color.parseColor(fontColor));
                            title.setTextColor(Color.parseColor(fontColor));
                            value.setTextColor(Color.parseColor(fontColor));
                            qty.setTextColor(Color.parseColor(fontColor));
                        } else {
                            key.setTextColor(Color.parseColor(backgroundColor));
                            title.setTextColor(Color.parseColor(backgroundColor));
                            value.setTextColor(Color.parseColor(backgroundColor));
                            qty.setTextColor(Color.parseColor(backgroundColor));
                        }
                        if (fontSize != null && !fontSize.equalsIgnoreCase("")) {
                            title.setTextSize(Float.parseFloat(fontSize));
                        } else {
                            title.setTextSize(14.0f);
                        }
                        containerLayout.setWeightSum(1.0f);
                        // A comma list gives each button the next colour and sets the container to
                        // it too, so the container ends with the last button's colour.
                        if (getColor() != null && !getColor().equalsIgnoreCase("")) {
                            if (getColor().contains(",")) {
                                String[] customColors = getColor().split(",");
                                if (colorIndex == customColors.length) {
                                    colorIndex = 0;
                                }
                                chartContainer.setBackgroundColor(Color.parseColor(customColors[colorIndex]));
                                button.setBackgroundColor(Color.parseColor(customColors[colorIndex]));
                                colorIndex++;
                            } else if (getColor().contains("#")) {
                                String selectedColor = getColor();
                                chartContainer.setBackgroundColor(Color.parseColor(selectedColor));
                                button.setBackgroundColor(Color.parseColor(selectedColor));
                            } else {
                                int paletteIndex = Integer.parseInt(getColor());
                                chartContainer.setBackgroundColor(Color.parseColor(palette[paletteIndex]));
                                button.setBackgroundColor(Color.parseColor(palette[paletteIndex]));
                            }
                        } else {
                            chartContainer.setBackgroundColor(Color.parseColor(palette[0]));
                            button.setBackgroundColor(Color.parseColor(palette[0]));
                        }
                        if (j == values.size() - 1) {
                            chartContainer.setGravity(Gravity.CENTER);
                        }
                        buttonColorIndex++;
                        // Narrower charts show the name and value on two lines, aligned to the
                        // end. Full width, or no width setting, shows "name : value" on one line.
                        if (getControlWidth() != null && !getControlWidth().equalsIgnoreCase("100")) {
                            button.setGravity(Gravity.END);
                            button.setText(allValuesArray[1] + "\n" + allValuesArray[2]);
                        } else {
                            button.setText(allValuesArray[1] + " : " + allValuesArray[2]);
                        }
                        if (fontColor.contains("#") && fontColor.length() >= 6) {
                            button.setTextColor(Color.parseColor(fontColor));
                        }
                        button.setId(Integer.parseInt(allValuesArray[0]));
                        button.setOnClickListener(itemClickListener);
                        button.setTypeface(Typeface.create(fontFamily, Typeface.NORMAL));
                        button.setTag(controlId);
                        button.setId(Integer.parseInt(allValuesArray[0]));
                        button.setTag(R.id.SELECTED_TAG_VALUES, allValuesArray[2]);
                        button.setTag(R.id.SELECTED_FILE, allValuesArray[1]);
                        button.setTag(R.id.tagValueLayout, "1");
                        chartContainer.addView(button);
                    }
                    // Tile padding comes from the cardPadding fields, which the MARGIN_* settings
                    // may have changed.
                    chartContainer.setPadding(cardPaddingLeft, cardPaddingTop, cardPaddingRight, cardPaddingBottom);
                    // The WebView is hidden after each button row.
                    mWebView.setVisibility(View.GONE);
                } catch (Exception e) {
                    ErrorLogger.log(e);
                    mWebView.setVisibility(View.GONE);
                }
            }

        } else {
            mWebView.setVisibility(View.VISIBLE);
            // buildHtml also refreshes html and, for most types, dataSource. The orientation
            // listener and the expand dialog reload these later.
            String htmlData = buildHtml(values);
            boolean isGantt;
            isGantt = getControlDataType().equalsIgnoreCase("Gantt");
            mWebView.setInitialScale(1);
            // Gantt pages open at 175% instead of fully zoomed out.
            if (isGantt) {
                mWebView.setInitialScale(175);
            }
            mWebView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
            mWebView.getSettings().setSupportMultipleWindows(false);
            mWebView.getSettings().setPluginState(WebSettings.PluginState.ON);
            // Network loads stay allowed because the generated pages fetch their chart libraries
            // from the web.
            mWebView.getSettings().setBlockNetworkLoads(false);
            // LOAD_NO_CACHE makes each load fetch resources from the network instead of the cache.
            mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
            mWebView.getSettings().setLoadWithOverviewMode(true);
            mWebView.getSettings().setUseWideViewPort(true);
            // Replaces the level tag set in createControls.
            mWebView.setTag(getControlDataType());
            // Page scripts call this bridge as "Android", so the name must match the generated
            // JavaScript.
            mWebView.addJavascriptInterface(new WebBridge(activity, controlId), "Android");
            mWebView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
            //zooming
            if (formType.equalsIgnoreCase("R")) {
                // Only one listener per bean stays active, because the previous one is turned off
                // first.
                if (myOrientationEventListener != null) {
                    myOrientationEventListener.disable();
                }
                myOrientationEventListener = new OrientationEventListener(activity, SensorManager.SENSOR_DELAY_NORMAL) {
                    @Override
                    public void onOrientationChanged(int orientation) {
                        // On every orientation event, the WebView is resized to full width and
                        // half the screen height. The first event only records the rotation. A
                        // later change reloads dataSource for non-zero rotations and html for
                        // rotation 0, and it resets the zoom baseline.
                        int rotation = ChartBean.this.activity.getWindowManager().getDefaultDisplay().getRotation();
                        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ChartBean.this.activity.getResources().getDisplayMetrics().widthPixels,
                                (int) (ChartBean.this.activity.getResources().getDisplayMetrics().heightPixels * 0.5));
                        mWebView.setLayoutParams(layoutParams);
                        if (lastRotation == 10) {
                            lastRotation = rotation;
                        }
                        if (rotation != lastRotation) {
                            lastRotation = rotation;
                            mWebView.loadUrl("about:blank");
                            if (rotation != 0) {
                                mWebView.loadDataWithBaseURL("", dataSource, "text/html", "UTF-8", null);
                            } else {
                                mWebView.loadDataWithBaseURL("", html, "text/html", "UTF-8", null);
                            }
                            mWebView.setInitialScale(1);
                            currentScale = 0.0F;
                        }
                    }
                };
                // If the device cannot report orientation, a toast is shown and the activity
                // finishes.
                if (myOrientationEventListener.canDetectOrientation()) {
                    myOrientationEventListener.enable();
                } else {
                    Toast.makeText(activity, "Can't Detect Orientation", Toast.LENGTH_LONG).show();
                    activity.finish();
                }
            }
            mWebView.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                    view.getSettings().setLoadWithOverviewMode(true);
                    view.getSettings().setUseWideViewPort(true);
                }

                @Override
                public void onScaleChanged(WebView view, float oldScale, float newScale) {
                    super.onScaleChanged(view, oldScale, newScale);
                    if (currentScale == 0.0F) currentScale = newScale;
                    density = newScale;
                    view.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            int pointerId = event.getActionIndex();
                            int action = event.getAction();
                            // a second pointer means a pinch gesture
                            boolean flag = pointerId == 1;
                            if ((action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_UP) && !flag) {
                                if (currentScale == density) {
                                    v.getParent().requestDisallowInterceptTouchEvent(false);
                                    return false;
                                }
                            }
                            if (flag || currentScale < density) {
                                v.getParent().requestDisallowInterceptTouchEvent(true);
                                return false;
                            }
                            return false;
                        }
                    });
                }
            });
            // Rotation 0 loads the page just built, and other rotations load dataSource.
            // dataSource equals the new page for the general and timeline types, holds a separate
            // layout for PDONUT, and is not refreshed for TDONUT.
            if (activity.getWindowManager().getDefaultDisplay().getRotation() == 0) {
                mWebView.loadUrl("about:blank");
                mWebView.loadDataWithBaseURL("", htmlData, "text/html", "UTF-8", null);
            } else {
                mWebView.loadUrl("about:blank");
                mWebView.loadDataWithBaseURL("", dataSource, "text/html", "UTF-8", null);
            }
            mWebView.clearCache(true);
            mWebView.clearHistory();
        }
    }

    /**
     * Builds the page for a non-button chart and stores it in html. It picks the chart package and
     * constructor from the data type, turns the first row's keys into a header and each row into a
     * JavaScript array, then fills the PDONUT, TDONUT, DTIMELINE or general Google Charts
     * template. For BUTTON it returns the previous html.
     */
    public String buildHtml(ArrayList<LinkedHashMap<String, ArrayList<String>>> rows) {
        String packages = "";
        String chartTypeV = "";
        String listeners = "";
        String optionsPrefix = "";
        // Each branch sets the Google Charts package, the constructor name and whether a 'select'
        // listener feeds selectHandler.
        if(getControlDataType().equalsIgnoreCase("GAUGE")){
            chartTypeV = "Gauge";
            packages = "gauge";
            listeners = "google.visualization.events.addListener(chart, 'select', selectHandler);\n";
        }else if (getControlDataType().equalsIgnoreCase("DONUT")) {
            packages = "corechart";
            chartTypeV = "PieChart";
            optionsPrefix = "'pieHole': '0.4', \n";
            listeners = "google.visualization.events.addListener(chart, 'select', selectHandler);\n";
            
        }else if (getControlDataType().equalsIgnoreCase("TDONUT")) {
            packages = "corechart";
            chartTypeV = "PieChart";
            listeners = "google.visualization.events.addListener(chart, 'select', selectHandler);\n";
        }else if(getControlDataType().equalsIgnoreCase("GANTT")){
            // Gantt charts get no select listener, so taps on them do not reach setValue.
            packages = "gantt";
            chartTypeV = "Gantt";
        }else if(getControlDataType().equalsIgnoreCase("Column")){
            String type = getControlDataType().toLowerCase();
            packages = "corechart";
            // "Column" becomes "ColumnChart": the first letter is upper-cased and the rest
            // lower-cased.
            chartTypeV = Character.toUpperCase(type.charAt(0)) + type.substring(1) + "Chart";
            listeners = "google.visualization.events.addListener(chart, 'select', selectHandler);\n";
            optionsPrefix = " width: '100%',height: '100%','tooltip' : { trigger: 'none' },\nvAxis:{minValue:0, slantedText: false},\n" +
                    "hAxis:{format: '####',showTextEvery:1,textPosition : 'out', slantedText: false},\n" +
                    "animation: {startup: "+animationEnabled+", duration: 1000,easing: 'out'},";
        } else if(getControlDataType().equalsIgnoreCase("BAR")){
            String type = getControlDataType().toLowerCase();
            packages = "corechart";
            chartTypeV = Character.toUpperCase(type.charAt(0)) + type.substring(1) + "Chart";
            listeners = "google.visualization.events.addListener(chart, 'select', selectHandler);\n";
        } else if (getControlDataType().equalsIgnoreCase("PDONUT")) {
            packages = "corechart";
            // PDONUT pages draw Chart.js doughnuts, so no Google Charts constructor is needed.
            chartTypeV = "";
            listeners = "google.visualization.events.addListener(chart, 'select', selectHandler);\n";
            
        }else {
            packages = "corechart";
            if (getControlDataType().equalsIgnoreCase("SCATTER")) {
                chartTypeV = "BubbleChart";
            }else if(getControlDataType().equalsIgnoreCase("DTIMELINE")){
                chartTypeV = "lineChart";
            }else if(getControlDataType().equalsIgnoreCase("LINE")){
                chartTypeV = "LineChart";
                // Sets the field, which keeps the point size for later builds of this bean.
                htmlTemplate = "pointSize: '20',";
            }else{
                // Any other type name becomes a constructor the same way, so "area" gives
                // "AreaChart" and "PIE" gives "PieChart".
                String type = getControlDataType().toLowerCase();
                chartTypeV = Character.toUpperCase(type.charAt(0)) + type.substring(1) + "Chart";
            }
            
            listeners = "google.visualization.events.addListener(chart, 'select', selectHandler);\n";
        }
        // Arrays.toString turns this single empty entry into "[]", so the page's dataIds is empty
        // and sendObjectMessage sends nothing. Only showSelect "Y" fills it with row ids, such as
        // "[7, 9]", which lets taps reach Android.setValue.
        String[] dataIds ={""};
        String dataDataCols = "";
        String dataDataRows = "";
        String newDataDataRows = "";
        String valueHeader = "[";
        int start = 0;
        // Setup data columns
        LinkedHashMap<String, ArrayList<String>> measureRow = rows.get(0);
        measureRow.keySet().toString();
        columnNames = new String[measureRow.keySet().size()];
        measureRow.keySet().toArray(columnNames);
        int columnNumber=columnNames.length;
        // TDONUT leaves its last column out of the header.
        if(getControlDataType().equalsIgnoreCase("TDONUT")){
            columnNumber--;
        }
        // With showSelect "Y", the first column is the row id. It is left out of the header and
        // the data and kept in dataIds.
        if(getShowSelect().equalsIgnoreCase("Y")){
            start = 1 ;
            dataIds = new String[rows.size()];
        }
        // Underscores in titles become spaces, so [Month, Total_Sales] gives "['Month','Total
        // Sales'],". A name containing "_annotation_" becomes an annotation column. setValue maps
        // the spaced titles back to the original names.
        for (int i = start; i < columnNumber; i++) {
            
            if (columnNames[i].contains("_annotation_")){
        valueHeader = valueHeader + "{role: 'annotation'}";}
        else
        {
        valueHeader = valueHeader + "'" + jsString(columnNames[i].replace("_", " ")) + "'" ;
                }
        
            if (i != columnNumber-1)
            valueHeader = valueHeader + ",";
            else                                        
            valueHeader = valueHeader + "]," ;
            
        }
        
        
        
        //Setup data rows
        String donutformat = "" ;
        String containerDiv = "";
        String dataLabel = "";
        
        for (int i = 0; i < rows.size(); i++) {
            LinkedHashMap<String, ArrayList<String>> row = rows.get(i);
            String[] holder = new String[row.size()];
            ArrayList<String> aValueList = null;
            // aRowHtml is object text with every value quoted, such as
            // {"Month":"Jan","Sales":"5"}. It is collected into dataDataRows for chartDataById.
            String aRowHtml = "{";
            int a = 0;
            for (Map.Entry<String, ArrayList<String>> entry : row.entrySet()) {
                aValueList = entry.getValue();
                if (a != measureRow.size() - 1) {
                    aRowHtml = aRowHtml + "\"" + entry.getKey() + "\":\"" + aValueList.get(0) + "\",";

                } else
                    aRowHtml = aRowHtml + "\"" + entry.getKey() + "\":\"" + aValueList.get(0) + "\"";
                // Index 3 of each value list names its type and must exist. DATE values become new
                // Date('...') with dashes turned into slashes and everything after the first space
                // dropped. STRING values are quoted and escaped, and anything else is pasted raw
                // as a number.
                if (aValueList.get(3).equalsIgnoreCase("DATE")) {
                    try {
                        holder[a] = "new Date('" + jsString(aValueList.get(0).toString().replace("-", "/").split(" ")[0]) + "')";
                    } catch (Exception e) {
                        ErrorLogger.log(e);
                    }
                } else if (aValueList.get(3).equalsIgnoreCase("STRING"))
                    holder[a] = "'" + jsString(aValueList.get(0)) + "'";
                else
                    holder[a] = aValueList.get(0);
                a++;
            }
            if (i != rows.size() - 1) {
                dataDataRows = dataDataRows + aRowHtml + "},";
            } else
                dataDataRows = dataDataRows + aRowHtml + "}";
            dataDataCols = dataDataCols + "[";
            if (getShowSelect().equalsIgnoreCase("Y")) {
                // The id column's value, already in JavaScript form.
                dataIds[i] = holder[0];
            }
            String totalTitle = "";
            int totalValue = 0;
            for (int j = start; j < holder.length; j++) {
                
                    // TDONUT rows with two columns become the value plus a 'Total' slice of 100
                    // minus the second value, so 70 leaves a slice of 30; that value must be an
                    // integer. Longer rows pair each further column with its own name.
                    if (getControlDataType().equalsIgnoreCase("TDONUT")){
                        
                        if (holder.length == 2){
                         if(j == start ){
                        dataDataCols = dataDataCols + holder[j];}
                    else {
                        totalValue = 100 - Integer.parseInt(holder[j]);}
                        totalTitle = ",['Total'," + totalValue + "]";
                        }
                        else
                            if(j == start){
                        dataDataCols = dataDataCols + holder[j];
                    }else if(j == (start+1)){
                        dataDataCols = dataDataCols + ","+ holder[j]+"]";
                    }else{
                        dataDataCols = dataDataCols + ",['" + jsString(columnNames[j]) + "' ," + holder[j] + "]";
                    }
                    } else if (!"".equals(holder[j]))
                    dataDataCols = dataDataCols + holder[j];
                    else
                        dataDataCols = dataDataCols + null;
                // Other types join values with commas and close the row array. An empty value was
                // written as null just above.
                if (!getControlDataType().equalsIgnoreCase("TDONUT")) {
                if (j != holder.length - 1)
                dataDataCols = dataDataCols + ",";
                else                                        
                dataDataCols = dataDataCols + "]" ;  
                }
            }
            // Each TDONUT row gets its own drawing function chart_i and its own div ch_chart_i,
            // with fixed slice colours. demo() calls them all once the library loads.
            if (getControlDataType().equalsIgnoreCase("TDONUT")){
            String divChrt = "ch_chart_";
            dataDataCols = valueHeader + dataDataCols + totalTitle ;
            donutformat = donutformat + "        <script type=\"text/javascript\">\n\t\t\t var chartData_"+ i +" =" + 
                    "[" + dataDataCols + "];\n"+
                    "function chart_"+ i +"() \n                                    {\n                                        var data = google.visualization.arrayToDataTable(chartData_"+i+");\t\t\t\t\t\t" +
                "\t\t\t\tvar options = { title : " + holder[0] + "\n                                                    ,'pieHole': '0.4',slices: {\n                                                                0: { color: 'green' },\n                                                                1: { color:  'transparent'  }}};\n" +
                    " \t\t\t\t\t\t\t\t\t\tvar Piechart_" + i +" = new google.visualization." + chartTypeV + "(document.getElementById('"+divChrt+i+"'));" +
                    "      \t\t\t\t\t\t\t\t\t\t\tPiechart_" + i +".draw(data, options); }</script>\n";
            
            newDataDataRows = newDataDataRows + "chart_" + i + "();" ;
            containerDiv = containerDiv + "        <div id=\"" + divChrt + i + "\" style=\"width: 100%; height: 100%; display: inline-block;\"></div>\n";
            dataDataCols = "";}
            // dataLabel collects the last column value of each row, separated by commas.
            dataLabel = dataLabel + aValueList.get(0).toString();
            if (i != rows.size() - 1) {
                dataLabel = dataLabel + ",";
                if (!getControlDataType().equalsIgnoreCase("TDONUT"))
                dataDataCols = dataDataCols + ",";                       
            }
            dataLabel.replace("[", "['").replace(", ", "', ");
        }
        this.chartDataById.put(getControlId(),dataDataRows);
        // PDONUT draws one Chart.js doughnut per data row. Column 2 of each row array is the
        // total, raised to column 3 when smaller, and column 3 is the centre value; colours rotate
        // by row. Tapping a doughnut sends "?RowId=" plus the first value of its row, which
        // setValue stores as dataValue, so "?RowId=7" gives "7".
        if(getControlDataType().equalsIgnoreCase("PDONUT")){
            int numRows = 1;
            if (rows.size() != 1) {
                numRows = rows.size();
            }
             
            // dataTOPtitle is the text between the first "[" and the first "," of the data, which
            // is the first value of the first row.
            dataTOPtitle = dataDataCols.substring(dataDataCols.indexOf("[")+1, dataDataCols.indexOf(","));
 
            // Portrait page, with doughnuts in half-width containers.
            html = "<html>\n" +
                    "<head>\n" +
                    "    <title>CHART_TITLE</title>\n" +
                    "    <script type=\"text/javascript\" src=\"https://cdnjs.cloudflare.com/ajax/libs/Chart.js/1.0.2/Chart.js\"></script>\n" +
                    "    <style type=\"text/css\">\n" +
                    "        #container {\n" +
                    "        display: inline-block;\n" +
                    "        position: relative; \n" +
                    "        background:"+backgroundColor2+";\n" +
                    "        }\n" +
                    "        #completed {\n" +
                    "           position: relative;\n" +
                    "    vertical-align: middle;\n" +
                    "           margin-top:-35%;\n" +
                    "           text-align: center;  \n" +
                    "           font-size:"+chartZoom+";\n" +
                    "       font-weight: bold;\n" +
                    "           color:"+completedColor+";" +
                    "        }\n" +
                    "        #title {\n" +
                    "           position: relative;            margin-top: 30%;           text-align: center;            font-size:150%;            font-weight: bold;            color:#FF9900\n" +
                    "        }\n" +
                 
                    "        .misc-wrap {\n" +
                    "       display: inline-block;\n" +
                    "        width: 100%;\n" +
                    "        margin: 0 auto;\n" +
                    "        margin-top: "+marginTop+"%;\n" +
                    "        margin-left: "+marginLeft+"%;\n" +
                    "        margin-right: "+marginRight+"%;\n" +                    
                    "        margin-bottom: "+marginBottom+"%;\n" +
                    "        position: relative;\n" +
                    "        border: 1px solid #FFF;\n" +
                    "        box-sizing: border-box;\n" +
                    "        padding: 10px 0;\n" +
                    "        border-radius: 10px;\n" +
                    "        }\n" +
                    "@media(min-device-width : 568px){\n" +
                    "    #completed {\n" +
                    "        font-size:100% !important;\n" +
                    "    }\n" +
                    "    #container {\n" +
                    "        width: 100% !important;\n" +
                    "    }\n" +
                    "}\n" +
                    "    </style>\n" +
                    "<script>\n"+
                    "\t\t\t var chartData =" + 
                 "[" + valueHeader + dataDataCols + "];\n"+
                    "    var preparedChartData = [];\n" +
                    "    var "+colorsAssignment+";\n" +
                    "    for(var row in chartData){\n" +
                    "        if (row == 0) continue;\n" +
                    "        if(chartData[row][3] > chartData[row][2]){\n"+
                    "            chartData[row][2] = chartData[row][3];\n"+
                    "        }\n" +
                    "        preparedChartData[preparedChartData.length] = [{\n" +
                    "                                                       value: chartData[row][3],\n" +
                    "                                                       color: colors[row%colors.length],\n" +
                    "                                                       label:chartData[row][1]\n" +
                    "                                                       }, {\n" +
                    "                                                       value: chartData[row][3]-chartData[row][2],\n" +
                    "                                                       color: '#E3E3E3',\n" +
                    "                                                       label:chartData[row][1]\n" +
                    "                                                       }, {\n" +
                    "                                                       total : \"TOTAL : \"+chartData[row][2],\n" +
                    "                                                       value : \"\"+chartData[row][3],\n" +                    
                    "                                                       title : chartData[row][1]\n" +
                    "                                                       }];\n" +

                    "    }\n"+
                    "window.onload = function(){\n" +
                    "    for(var donutindex in preparedChartData){\n" +
                    "        var doughnutInfo = preparedChartData[donutindex];\n" +
                    "        var chartData = [doughnutInfo[0],doughnutInfo[1]];\n" +
                    "         createChart(parseInt(donutindex)+1,\"container\",\n" +
                    "                    \"\"+doughnutInfo[2].value,\n" +
                    "                    doughnutInfo[2].total,\n" +
                    "                     addNewLineToBraces(doughnutInfo[2].title),\n" +
                    "                    chartData);\n" +
                    "    }\n" +
                    "};\n" +
                    "var addNewLineToBraces = function (str) {\n" +
                    "   str = String(str).replace(/&/g,\"&amp;\").replace(/</g,\"&lt;\").replace(/>/g,\"&gt;\");\n" +
                    "   str = str.replace(\"(\",\"<br/>(\");\n" +
                    "   if (str.indexOf(\"<br/>\") == -1) {\n" +
                    "   str = str + \"<br/>&nbsp;\";\n" +
                    "   }\n" +
                    "return str;\n" +
                    "};" +
                    "var createChart = function(chartId,containerId,completed,total,title,data){\n" +
                    "    var chartContainer = createElement(\"div\",containerId);\n" +
                    "    var chartDiv = createElement(\"canvas\",chartId,chartContainer);\n" +
                    "    var completedPara = createElement(\"p\",\"completed\",chartContainer);\n" +
                    "    var titlePara = createElement(\"p\",\"title\",chartContainer);\n" +
                    "    completedPara.textContent = completed;\n" +
                    "    titlePara.innerHTML = title;\n" +
                    "    addStyle(chartContainer,\"width:50%;height:48%;\");\n" +
                    "    addStyle(chartDiv,\"width:52%;height:40%;\");\n" +
                    "    drawChart(chartDiv,data,\n" +
                    "              {\n" +
                    "              showTooltips: false,\n" +
                    "              responsive: true,\n" +
                    "              animation : "+animated+",\n" +
                    "              percentageInnerCutout: 60,\n" +
                    "              animationEasing: 'easeOutBounce',\n" +
                    "              animateScale: false\n" + 
                    "              });\n" +
                    "};\n" +
                    "var drawChart = function(element,data,options) {\n" +
                    "    if (!window.charts) {window.charts = []};\n" +
                    "    var ctx = element.getContext(\"2d\");\n" +
                    "    var donutChart = new Chart(ctx).Doughnut(data, options);\n" +
                    "    window.charts[window.charts.length] = donutChart;\n" +
                    "    element.onclick = function (event) {\n" +
                    "        var selectedData = chartData[event.target.id].slice();\n" +
                    "        if (selectedData.length) {\n" +
                    "            var titles = chartData[0].slice();\n" +//assuming titles are row [0]
                    "            titles[0] = \"RowId\";\n" +
                    "            titles.length = 1;\n" +
                    "            selectedData.length = 1;\n" +
                    "            sendObjectMessage(titles,selectedData);\n" +
                    "        }\n" +
                    "    }\n" +
                    "};\n" +
                    "var sendObjectMessage = function(titles,parameters) {\n" +
                    "               Android.setValue(arrayToQuery(titles,parameters));\n" +
                    "};\n" +
                    "var arrayToQuery = function(titles,array) {\n" +
                    "    array = array.map(function(val,index){\n" +
                    "                      return titles[index]+'='+val;\n" +
                    "                      });\n" +
                    "                      console.log('?' + array.join('&'));\n" +
                    "                      return '?' + array.join('&')\n" +
                    "};\n" +
                    "var createElement = function (type,id,parent) {\n" +
                    "    var chartDiv = document.createElement(type);\n" +
                    "    var chartIdAttrib = document.createAttribute('id');\n" +
                    "    chartIdAttrib.value = id;\n" +
                    "    chartDiv.setAttributeNode(chartIdAttrib);\n" +
                    "    if (parent) {\n" +
                    "        parent.appendChild(chartDiv);\n" +
                    "    } else {\n" +
                    "        document.getElementById(\"container\").appendChild(chartDiv);\n" +
                    "    }\n" +
                    "    return chartDiv;\n" +
                    "};\n" +
                    "var addStyle = function (element,style) {\n" +
                    "    var elementStyle = document.createAttribute('style');\n" +
                    "    elementStyle.value = style;\n" +
                    "    element.setAttributeNode(elementStyle);\n" +
                    "};\n" +
                    "</script>\n" +
                    "</head>\n" +
                    "<body>\n" +
                    "<div id=\"container\" class=\"misc-wrap\">\n" +
                    "</div>\n" +
                    "</body>\n" +
                    "</html>\n";
                    // Landscape page, loaded when the display is rotated, with quarter-width
                    // containers and different title spacing.
                    dataSource = "<html>\n" +
                    "<head>\n" +
                    "    <title>CHART_TITLE</title>\n" +
                    "    <script type=\"text/javascript\" src=\"https://cdnjs.cloudflare.com/ajax/libs/Chart.js/1.0.2/Chart.js\"></script>\n" +
                    "    <style type=\"text/css\">\n" +
                    "        #container {\n" +
                    "        display: inline-block;\n" +
                    "        position: relative; \n" +
                    "        background:"+backgroundColor2+"\n" +
                    "        }\n" +
                    "        #completed {\n" +
                    "           position: relative;\n" +
                    "    vertical-align: middle;\n" +
                    "           margin-top:-50%;\n" +
                    "           text-align: center;  \n" +
                    "           font-size:150%;\n" +
                    "       font-weight: bold;\n" +
                    "           color:"+completedColor+";" +
                    "        }\n" +
                    "        #title {\n" +
                    "           position: relative;            margin-top: 40%;           margin-bottom: 50%;           text-align: center;            font-size:120%;            font-weight: bold;            color:#FF9900\n" +
                    "        }\n" +
                    "        .misc-wrap {\n" +
                    "       display: inline-block;\n" +
                    "        width: 100%;\n" +
                    "        margin: 0 auto;\n" +
                    "        margin-top: "+marginTop+"%;\n" +
                    "        margin-left: "+marginLeft+"%;\n" +
                    "        margin-right: "+marginRight+"%;\n" +                    
                    "        margin-bottom: "+marginBottom+"%;\n" +
                    "        position: relative;\n" +
                    "        border: 1px solid #FFF;\n" +
                    "        box-sizing: border-box;\n" +
                    "        padding: 0px 0px 10px 0px;\n" +
                    "        border-radius: 10px;\n" +
                    "        }\n" +
                    "@media(min-device-width : 768px){\n" +
                    "    #completed {\n" +
                    "        font-size:100% !important;\n" +
                    "    }\n" +
                    "    #container {\n" +
                    "        width: 25% !important;\n" +
                    "    }\n" +
                    "}\n" +
                    "    </style>\n" +
                    "<script>\n"+
                    "\t\t\t var chartData =" + 
                    "[" + valueHeader + dataDataCols + "];\n"+
                    "    var preparedChartData = [];\n" +
                    "    var "+colorsAssignment+";\n" +
                    "    for(var row in chartData){\n" +
                    "        if (row == 0) continue;\n" +
                    "        if(chartData[row][3] > chartData[row][2]){\n"+
                    "            chartData[row][2] = chartData[row][3];\n"+
                    "        }\n" +
                    "        preparedChartData[preparedChartData.length] = [{\n" +
                    "                                                       value: chartData[row][3],\n" +
                    "                                                       color: colors[row%colors.length],\n" +
                    "                                                       label:chartData[row][1]\n" +
                    "                                                       }, {\n" +
                    "                                                       value: chartData[row][3]-chartData[row][2],\n" +
                    "                                                       color: '#E3E3E3',\n" +
                    "                                                       label:chartData[row][1]\n" +
                    "                                                       }, {\n" +
                    "                                                       total : \"TOTAL : \"+chartData[row][2],\n" +
                    "                                                       value : \"\"+chartData[row][3],\n" +                    
                    "                                                       title : chartData[row][1]\n" +
                    "                                                       }];\n" +

                    "    }\n"+
                    "window.onload = function(){\n" +
                    "    for(var donutindex in preparedChartData){\n" +
                    "        var doughnutInfo = preparedChartData[donutindex];\n" +
                    "        var chartData = [doughnutInfo[0],doughnutInfo[1]];\n" +
                    "         createChart(parseInt(donutindex)+1,\"container\",\n" +
                    "                    \"\"+doughnutInfo[2].value,\n" +
                    "                    doughnutInfo[2].total,\n" +
                    "                     addNewLineToBraces(doughnutInfo[2].title),\n" +
                    "                    chartData);\n" +
                    "    }\n" +
                    "};\n" +
                    "var addNewLineToBraces = function (str) {\n" +
                    "   str = String(str).replace(/&/g,\"&amp;\").replace(/</g,\"&lt;\").replace(/>/g,\"&gt;\");\n" +
                    "   str = str.replace(\"(\",\"<br/>(\");\n" +
                    "   if (str.indexOf(\"<br/>\") == -1) {\n" +
                    "   str = str + \"<br/>&nbsp;\";\n" +
                    "   }\n" +
                    "return str;\n" +
                    "};" +
                    "var createChart = function(chartId,containerId,completed,total,title,data){\n" +
                    "    var chartContainer = createElement(\"div\",containerId);\n" +
                    "    var chartDiv = createElement(\"canvas\",chartId,chartContainer);\n" +
                    "    var completedPara = createElement(\"p\",\"completed\",chartContainer);\n" +
                    "    var titlePara = createElement(\"p\",\"title\",chartContainer);\n" +
                    "    completedPara.textContent = completed;\n" +
                    "    titlePara.innerHTML = title;\n" +
                    "    addStyle(chartContainer,\"width:25%;height:90%;\");\n" +
                    "    addStyle(chartDiv,\"width:25%;height:20%;\");\n" +
                    "    drawChart(chartDiv,data,\n" +
                    "              {\n" +
                    "              showTooltips: false,\n" +
                    "              responsive: true,\n" +
                    "              animation : "+animated+",\n" +
                    "              percentageInnerCutout: 60,\n" +
                    "              animationEasing: 'easeOutBounce',\n" +
                    "              animateScale: true\n" + 
                    "              });\n" +
                    "};\n" +
                    "var drawChart = function(element,data,options) {\n" +
                    "    if (!window.charts) {window.charts = []};\n" +
                    "    var ctx = element.getContext(\"2d\");\n" +
                    "    var donutChart = new Chart(ctx).Doughnut(data, options);\n" +
                    "    window.charts[window.charts.length] = donutChart;\n" +
                    "    element.onclick = function (event) {\n" +
                    "        var selectedData = chartData[event.target.id].slice();\n" +
                    "        if (selectedData.length) {\n" +
                    "            var titles = chartData[0].slice();\n" +//assuming titles are row [0]
                    "            titles[0] = \"RowId\";\n" +
                    "            titles.length = 1;\n" +
                    "            selectedData.length = 1;\n" +
                    "            sendObjectMessage(titles,selectedData);\n" +
                    "        }\n" +
                    "    }\n" +
                    "};\n" +
                    "var sendObjectMessage = function(titles,parameters) {\n" +
                    "               Android.setValue(arrayToQuery(titles,parameters));\n" +
                    "};\n" +
                    "var arrayToQuery = function(titles,array) {\n" +
                    "    array = array.map(function(val,index){\n" +
                    "                      return titles[index]+'='+val;\n" +
                    "                      });\n" +
                    "                      console.log('?' + array.join('&'));\n" +
                    "                      return '?' + array.join('&')\n" +
                    "};\n" +
                    "var createElement = function (type,id,parent) {\n" +
                    "    var chartDiv = document.createElement(type);\n" +
                    "    var chartIdAttrib = document.createAttribute('id');\n" +
                    "    chartIdAttrib.value = id;\n" +
                    "    chartDiv.setAttributeNode(chartIdAttrib);\n" +
                    "    if (parent) {\n" +
                    "        parent.appendChild(chartDiv);\n" +
                    "    } else {\n" +
                    "        document.getElementById(\"container\").appendChild(chartDiv);\n" +
                    "    }\n" +
                    "    return chartDiv;\n" +
                    "};\n" +
                    "var addStyle = function (element,style) {\n" +
                    "    var elementStyle = document.createAttribute('style');\n" +
                    "    elementStyle.value = style;\n" +
                    "    element.setAttributeNode(elementStyle);\n" +
                    "};\n" +
                    "</script>\n" +
                    "</head>\n" +
                    "<body>\n" +
                    "<div id=\"container\" class=\"misc-wrap\">\n" +
                    "</div>\n" +
                    "</body>\n" +
                    "</html>\n";

        } else if (getControlDataType().equalsIgnoreCase("TDONUT")){
            
                // Only html is replaced here; dataSource keeps whatever an earlier build stored.
                html = "<html>\n" +
                "    <head>\n" +
                "        <script type=\"text/javascript\" src=\"https://www.gstatic.com/charts/loader.js\"></script>\n" +
                "<script type=\"text/javascript\">google.charts.load('current', {'packages':['"+packages+"']});google.charts.setOnLoadCallback(demo);function demo(){"+newDataDataRows+"}</script>"+ donutformat +" </head>\n" +
                "<body>\n" +
                containerDiv + 
                "</body>\n" +
                "</html>" ; 
                }
        else if(getControlDataType().equalsIgnoreCase("DTIMELINE")){
            // Timeline pages are plain HTML, and the same page serves both rotations.
            dataSource = buildPageHtml(getControlCaption(), rows);
            html = dataSource;
        }else if (!getControlDataType().equalsIgnoreCase("BUTTON")) {
            // General Google Charts page. Every underscore in the data values is removed, and the
            // options are assembled from the renderChart fields in a fixed order ending with
            // colorPalette. On 'ready' the page sends its image URI and JSON to the bridge. A
            // selection sends "title=value&RowId=id", such as "Total Sales=300&RowId=7", which
            // setValue stores as key Total_Sales, label 300 and value 7.
            dataSource = "<html>\n" +
                "    <head>\n" +
                "        <script type=\"text/javascript\" src=\"https://www.gstatic.com/charts/loader.js\"></script>\n" +
                "        <script type=\"text/javascript\">\n" +
                "            var postData = {};\n" +
                "            var dataIds = " + Arrays.toString(dataIds) + ";\n" + 
                "            var selection = {row:0,column:0};\n" +
                "            var trackStatus = undefined;\n" +
                "            var chart;\n" +
                "            var data;\n" +
                "\t\t\t var chartData =" +
                "[" + valueHeader + dataDataCols.replace("_", "") + "];\n" +               
                "            google.charts.load('current', {'packages':['"+packages+"']});\n" +
                "            google.charts.setOnLoadCallback(drawChart);\n" +
                "            function drawChart() {\n" +
                "                 data = google.visualization.arrayToDataTable(chartData);\n" +
                "                                                                  var options = {\n" +
                                optionsPrefix +
                " hAxis:{minValue:0,slantedText: "+hSlantedText+", textStyle:{fontName: '"+fontFamily+"',color:'"+hTextColor+"',"+hTextStyleExtra+"},"+hAxisExtra+"logScale: '"+logScale+"', slantedTextAngle: '"+chartWidth2+"',"+axisExtra+"},\n" +               
                "                                                                               vAxis:{minValue:0, slantedText: "+showValues+", textStyle:{fontName: '"+fontFamily+"',color:'"+borderColor2+"',"+sortOrder+"}," +minYAxisOption+ "logScale: '"+logScale+"', slantedTextAngle: '"+chartHeight2+"',"+axisExtra+"},\n" +
                "                                                                               'legend':{ position: '"+legendPosition+"', maxLines: '"+legendFirst+"', textStyle:{fontName: '"+fontFamily+"',color:'"+legendColor+"'}}," +
                "                                                                                pieSliceTextStyle: {\n" +
                "                                                                                  color: '"+fontColor+"',\n" +
                "fontSize : '"+fontSize+"'}," +
                "                                                                               pieSliceText: '"+pieSliceText+"'," +
                                backgroundOption +
                                barGroupOption +
                                dataTarget +
                "                                                                               " + extraOptions +
                "                                                                               animation: {startup: "+animationEnabled+", duration: 1000,easing: 'out'}," +
                "                                                                                " + animationExtra + animationOptions +
                htmlTemplate +  
                "                                                                                annotations: {\n" +
                "                                                                                textStyle: {\n" +
                "                                                                                color: '"+fontColor+"',\n" +
                "                                                                                fontSize: '"+fontSize+"',\n" +
                "                                                                                fontName: '"+fontFamily+"',\n" +
                "                                                                                           }\n" +
                "                                                                                              }," +
                "                                                                            " + annotationOptions +
                "\n                                                                 chartArea:{left: '"+chartLeft+"',top: '"+chartMarginTop+"',width:'"+chartWidth+"',height:'"+chartHeight+"'}," +
                colorPalette + " };\n" +
                "                                                                  chart = new google.visualization."+chartTypeV+"(document.getElementById('chart_draw'));\n" +
                    listeners +
                "\n                google.visualization.events.addListener(chart, 'ready', imageData);\n" +
                "                google.visualization.events.addListener(chart, 'ready', jsonData);\n" +
                "                chart.draw(data, options);\n" +
                "                function selectHandler(){\n" +
                "                    if (chart.getSelection()[0]) {\n" +
                "                        selection = chart.getSelection()[0]\n" +
                "                    }\n" +
                "               var selectionTitles = [chartData[0][0+selection.column]];\n" + //assuming titles are in row [0]
                "                var selectionInfo = [chartData[selection.row+1][0+selection.column]];\n" +
                "                if (dataIds.length) {\n" +
                "                    selectionTitles[selectionTitles.length] = \"RowId\";\n" +
                "                    selectionInfo[selectionInfo.length] = dataIds[selection.row];\n" +
                "                }\n" +
                "                sendObjectMessage(selectionTitles,selectionInfo);\n" +
                "                };\n" +
                "            };\n" +
                 "        var sendObjectMessage = function(titles,parameters) {\n" +
                "            if (dataIds.length)" +
                "                Android.setValue(arrayToQuery(titles,parameters));\n" +
                "        };\n" +
                "               function imageData() {\n" +
                "                     Android.getImageUri(chart.getImageURI());\n" +
                "         };\n" +
                "               function jsonData() {\n" +
                "                     Android.getChartDataInJson(data.toJSON());\n" +
                "         };\n" +
                "        var arrayToQuery = function(titles,array) {\n" +
                "            array = array.map(function(val,index){\n" +
                "                              return titles[index]+'='+val;\n" +
                "                              });\n" +
                "                              return array.join('&')\n" +
                "        };\n" +
                "        </script>\n" +
                "    </head>\n" +
                "    <body>\n" +
                "        <div id=\"chart_draw\" style=\"width: 100%; height: 100%;\"></div>\n" +
                "    </body>\n" +
                "</html>";
            // Both rotations show the same page for these types.
            html = dataSource;
        }
        return html;
        }    

    /**
     * Escapes text for a quoted JavaScript string inside a script block. The characters <, > and &
     * become hex escapes, so data cannot end the script or form markup, and null becomes "null".
     */
    private static String jsString(String value) {
        String text = String.valueOf(value);
        StringBuilder sb = new StringBuilder(text.length());
        for (int k = 0; k < text.length(); k++) {
            char c = text.charAt(k);
            switch (c) {
                case '\\': sb.append("\\\\"); break;
                case '\'': sb.append("\\'"); break;
                case '"': sb.append("\\\""); break;
                case '<': sb.append("\\x3C"); break;
                case '>': sb.append("\\x3E"); break;
                case '&': sb.append("\\x26"); break;
                case '\n': sb.append("\\n"); break;
                case '\r': sb.append("\\r"); break;
                case '\u2028': sb.append("\\u2028"); break;
                case '\u2029': sb.append("\\u2029"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * Draws a rectangular outline of the given colour and width and makes it the view's whole
     * background, replacing any earlier one. Color.parseColor throws for colour text it does not
     * recognise.
     */
    public final void setBorder(String color, float thickness, View target) {

        ShapeDrawable sd = new ShapeDrawable();
        sd.setShape(new RectShape());
        sd.getPaint().setColor(Color.parseColor(color));
        sd.getPaint().setStrokeWidth(thickness);
        sd.getPaint().setStyle(Paint.Style.STROKE);
        target.setBackground(sd);
    }

    // Tints the third layer of the given drawable
    public final void setLayerTint(LayerDrawable drawable, int color) {
        // getDrawable(2) throws when the drawable has fewer than three layers.
        DrawableCompat.setTint(DrawableCompat.wrap(drawable.getDrawable(2)), color);
    }

    @Override
    public void populateControl(ViewGroup parent, int position, ArrayList<LinkedHashMap<String, String>> dataList, MainActivity activity) {

    }

    @Override
    public String readControlValue(MainActivity activity, ViewGroup parent, ControlBean controlBean) {
        return null;
    }

    @Override
    public void viewInvisible() {
        // GONE also releases the layout space, unlike INVISIBLE.
        chartLayout.setVisibility(View.GONE);
    }

    @Override
    public void viewVisible() {
        chartLayout.setVisibility(View.VISIBLE);
    }

    // Javascript Bridge
    public class WebBridge {

        /**
         * Raw text of the last key=value message.
         */
        public String lastValue;
        public MainActivity activity;
        /**
         * Control whose events a tap on this page triggers.
         */
        public int controlId;

        public WebBridge(MainActivity activity, int controlId) {

            this.activity = activity;
            this.controlId = controlId;

        }


        @JavascriptInterface
        public void getChartDataInJson(String data) {

        }

        /**
         * Called from the 'ready' handler with chart.getImageURI(), a base64 PNG data URI.
         */
        @JavascriptInterface
        public void getImageUri(String uri) {
            // Stores the chart image URI under this bean's control id, replacing any earlier one.
            buttonMap.put(getControlId(), uri);
        }

        // Accepts either "value,key,label" or "key=value" pairs joined by "&"
        @JavascriptInterface
        public void setValue(String data) {

            // Three or more comma parts: "7,North,60" gives dataValue "7", dataKey "North" and
            // dataLabel "60", and any further parts are ignored.
            if(data.split(",", -1).length >= 3){
                String[] parts = data.split(",", -1);
                dataValue = parts[0];
                dataKey = parts[1];
                dataLabel = parts[2];
            }else {
                lastValue = data;

                String[] dataArray;
                String label;
                // With "&", the first pair sets key and label, and the value comes from the second
                // pair. For example, "Total Sales=Q1&value=12" gives key "Total_Sales" if that
                // label exists, label "Q1" and value "12".
                if(lastValue.contains("&")){
                    dataArray = lastValue.split("&");
                    String[] firstPair = dataArray[0].split("=");
                    label = firstPair[0];
                    // Labels stored with underscores are matched against the text with spaces,
                    // ignoring case. An unmatched key is kept as sent.
                    for (int i = 0; i < columnNames.length; i++) {
                        if (columnNames[i].contains("_") &&
                                columnNames[i].replace("_", " ").equalsIgnoreCase(firstPair[0])) {
                            label = columnNames[i];
                            break;
                        }
                    }
                    dataKey = label;
                    dataLabel = firstPair[1];
                }else {
                     // Without "&", only dataValue changes. For example, "value=12" gives "12",
                     // and dataKey and dataLabel keep their previous values.
                     dataArray = lastValue.split("=");
                }

                // Takes the text after the last "=" of the second piece, so "RowId=7" and "7" both
                // give "7".
                dataValue = dataArray[1].substring(dataArray[1].lastIndexOf("=") + 1);

            }
            // Only the first "On Graph Click" event for this control whose role is allowed is
            // considered. The loop stops there even when its formulas do not evaluate to "true".
            for(int i=0;i<controlEvents.size();i++) {
                // Unlike onChartClick, the form id is not compared here.
                if (((ControlBeanEvent) controlEvents.get(i)).getEventControl() == controlId &&
                        ((ControlBeanEvent) controlEvents.get(i)).getEventTag().equals("On Graph Click")
                        && MainActivity.isEventAllowedForRole((ControlBeanEvent) controlEvents.get(i))){
                    ValidationBean validationBean=ChartBean.this.activity.createValidationBean();
                    validationBean.setControlId(controlId);
                    ControlEventHandler eventHandler=new ControlEventHandler();
                    if(eventHandler.evaluateFormulas(validationBean,activity.container).equalsIgnoreCase("true")) {
                        eventHandler.handleEvents(activity.container, validationBean);
                    }
                    break;
                }
            }


        }

        @JavascriptInterface
        public void showToast(String message) {
            Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Saves a chart image data URI to a file. The parameters are the data URI and the target
     * directory. The result is the decoded payload text on success and null on failure, which
     * onPostExecute turns into a toast.
     */
    public class ImageDownloadTask extends AsyncTask<String, String, String> {

        public String Filename;
        /**
         * Created when the task is constructed, which the download click does on the main thread.
         */
        public ProgressDialog progressDialog = new ProgressDialog(ChartBean.this.activity);

        @Override
        public String doInBackground(String... strings) {
            String base64 = strings[0];
            try {
                // strings[0] is a data URI. Only the text after the first comma is decoded, and
                // that payload is also the success result.
                Filename = base64.split(",")[1];
                byte[] decodedString = Base64.decode(Filename, Base64.DEFAULT);
                // decodeByteArray returns null for bytes that are not an image. The resulting
                // exception is caught below and reported as a failure.
                Bitmap decodedByte = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);

                // strings[1] is the target directory. Spaces in the control name become
                // underscores.
                File file = new File(strings[1], getControlName().replace(" ", "_") + ".png");
                // try-with-resources closes the stream even when compress fails or throws. The
                // image is written with JPEG compression at quality 90 into a file named after the
                // control with a .png ending, and an existing file with that name is overwritten.
                try (FileOutputStream fOut = new FileOutputStream(file)) {
                    boolean iscompressed = decodedByte.compress(Bitmap.CompressFormat.JPEG, 90, fOut);

                    if (!iscompressed) {
                        return null;
                    }
                }

            } catch (Exception e) {
                ErrorLogger.log(e);
                return null;
            }

            // The payload text serves as the success value; onPostExecute only checks whether it
            // is null.
            return Filename;
        }

        @Override
        public void onPostExecute(String aBoolean) {
            // Runs on the main thread after doInBackground, and the dialog closes in both
            // outcomes.
            progressDialog.cancel();
            if (aBoolean != null) {
                Toast.makeText(ChartBean.this.activity, "File Downloaded Successfully", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(ChartBean.this.activity, "File Downloaded Failed", Toast.LENGTH_SHORT).show();

            }
        }

        @Override
        public void onProgressUpdate(String... values) {
            // Progress values must be integer strings.
            progressDialog.setProgress(Integer.parseInt(values[0]));
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            progressDialog.setMessage("Downloading Files ");
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            // Indeterminate, so the bar animates without showing a percentage.
            progressDialog.setIndeterminate(true);
            // The dialog can only be closed by cancel() in onPostExecute.
            progressDialog.setCancelable(false);
            progressDialog.show();
        }
    }
}
