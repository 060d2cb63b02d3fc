package unnamed;

import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.LayerDrawable;
import android.hardware.SensorManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.ViewGroup;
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

import com.fentalix.ATTENDANCE.R;
import com.fentalix.datadesignstudio.MainActivity;
import com.fentalix.java_beans.ControlBean;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;

public class ChartBean extends ControlBean {
    public static OrientationEventListener myOrientationEventListener;
    public float density;
    public transient LinearLayout horizontalContainer;
    public transient View chartView;
    public transient LinearLayout containerLayout;
    public transient LinearLayout.LayoutParams cardParams;
    public transient LinearLayout chartLayout;
    public transient MainActivity activity;
    public transient ImageView imageDownloadButton;
    public transient ImageView dataDownloadButton;
    public String formType;
    public String colorsAssignment;
    public transient String dataSource = "";
    public String colorPalette = "'#1ab394', '#6495ed', '#FF9800', '#795548', '#8bc34a', '#3366cc', '#e91e63', '#9e9e9e', '#990099', '#ffeb3b', '#dd4477', '#f71501', '#66aa00', '#fac389'";
    public transient String pieSliceText = "value";
    public transient String legendFirst = "1";
    public transient String legendStyle = "N";
    public transient String logScale = "false";
    public transient String extraOptions = "";
    public transient String animationEnabled = "false";
    public transient String animationExtra = "";
    public transient String showValues = "true";
    public transient String hSlantedText = "true";
    public transient String hTextColor = "#000000";
    public transient String borderColor2 = "#000000";
    public transient String fontFamily = "Arial";
    public transient String legendColor = "#000000";
    public transient String fontColor = "#000000";
    public transient String backgroundColor = "#FFFFFF";
    public transient String minYAxisOption = "";
    public transient String hAxisExtra = "";
    public transient String chartLeft = "5%";
    public transient String chartWidth = "100%";
    public transient String chartMarginTop = "5%";
    public transient String chartHeight = "80%";
    public transient String areaMarginLeft = "5%";
    public transient String areaMarginRight = "30%";
    public transient String areaMarginTop = "1%";
    public transient String areaMarginBottom = "8";
    public transient int leftMargin = 8;
    public transient int paddingRight = 8;
    public transient int paddingTop = 8;
    public transient int bottomMargin = 8;
    public transient String barGroupOption = "";
    public transient String dataTarget = "";
    public transient String backgroundOption = "";
    public transient String axisExtra = "";
    public transient String barThickness = "10f";
    public transient String borderColor = "";
    public transient String chartWidth2 = "30";
    public transient String chartHeight2 = "30";
    public transient String hTextStyleExtra = "";
    public transient String vTextStyleExtra = "";
    public transient String legendPosition = "top";
    public transient String fontSize = "12";
    public transient String backgroundColor2 = "#FFFFFF";
    public transient String completedColor = "#224488";
    public transient String chartZoom = "250%";
    public transient String marginTop = "0";
    public transient String marginLeft = "0";
    public transient String marginRight = "0";
    public transient String marginBottom = "0";
    public transient String animated = "false";
    public transient String annotationOptions = "";
    public transient String barWidthStyle = "width:+50%;";
    public transient String remainingWidthStyle = "";
    public transient String animationOptions = "";
    public float currentScale = 0.0F;
    public int lastRotation = 10;
    public String html = "";

    //Button chart or Drill Down Oprations
    public View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            onChartClick(ChartBean.this, v);
        }
    };

    public View.OnTouchListener barTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                onChartClick(ChartBean.this, v);
            }
            return true;
        }
    };

    public View.OnClickListener imageDownloadListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            String filePath = PathUtils.getStorageDir(MainActivity.currentProject.getApplicationName(), PathUtils.StorageDir.downloads) + PathUtils.downloadFileName;
            new ImageDownloadTask().execute(new String[]{(String) getButtonMap(ChartBean.this).get(Integer.valueOf(getControlId())), filePath});
        }
    };

    public View.OnClickListener dataDownloadListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            PathUtils.getStorageDir(MainActivity.currentProject.getApplicationName(), PathUtils.StorageDir.downloads);
            String fileName = PathUtils.downloadFileName;
        }
    };

    public void renderChart(final ArrayList<LinkedHashMap<String, ArrayList<String>>> values) {
        String[] palette = {"#1ab394", "#6495ed", "#FF9800", "#795548", "#8bc34a", "#3366cc", "#e91e63", "#9e9e9e",
                "#990099", "#ffeb3b", "#dd4477", "#f71501", "#66aa00", "#fac389"};
        if (values.size() == 0) {
            return;
        }
        int controlId = getControlId();
        LinearLayout chartContainer = (LinearLayout) chartLayout.findViewWithTag("layout" + controlId);
        WebView mWebView = (WebView) chartLayout.findViewById(controlId);
        ImageView expandView = (ImageView) chartLayout.findViewWithTag(controlId + "expand");
        if (!getControlDataType().equalsIgnoreCase("BUTTON")) {
            expandView.setVisibility(View.VISIBLE);
        }
        imageDownloadButton = (ImageView) chartLayout.findViewById(R.id.imageDownload);
        dataDownloadButton = (ImageView) chartLayout.findViewById(R.id.dataDownload);
        imageDownloadButton.setOnClickListener(imageDownloadListener);
        dataDownloadButton.setOnClickListener(dataDownloadListener);
        View divider = chartLayout.findViewWithTag(controlId + "divider");
        divider.setVisibility(View.VISIBLE);
        String controlHeight = getControlHeight();
        int height = 50;
        if (controlHeight != null && !controlHeight.equalsIgnoreCase("")) {
            try {
                height = Integer.parseInt(controlHeight);
            } catch (Exception e) {
                ErrorLogger.log(e);
            }
        }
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
            String[] colorValue = "'#1ab394', '#6495ed', '#FF9800', '#795548', '#8bc34a', '#3366cc', '#e91e63', '#9e9e9e', '#990099', '#ffeb3b', '#dd4477', '#f71501', '#66aa00', '#fac389'"
                    .split(",");
            int Color = 1;
            String colorselected = null;
            String customColorSelected = "";
            if (!(getColor().contains("#"))) {
                try {
                    Color = Integer.parseInt(getColor());
                } catch (Exception e) {
                    Color = 1;
                }
            }
            StringBuilder codeBuilder = new StringBuilder();
            for (int p = Color - 1; p <= (colorValue.length - Color); p++) {
                codeBuilder.append(colorValue[p]);
                colorselected = String.valueOf(codeBuilder);
                if ((colorValue.length - Color) > Color) {
                    codeBuilder.append(",");
                }
            }
            colorPalette = "colors:  [" + colorselected + "]";
            colorsAssignment = "colors= [" + colorselected + "]";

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
            legendFirst = "1";
            legendColor = "#000000";
        } else {
            String[] legend = getLegend().split(",", -1);
// Showing legend or not

            if (!getControlDataType().equalsIgnoreCase("button")) {
                legendFirst = legend[0];

            } else {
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

            if (!(legend.length > 1) || legend[1].equalsIgnoreCase("#") || legend[1].length() <= 6) {
                legendColor = "#000000";
            } else {
                legendColor = legend[1];
            }
// Legend position
            if (!(legend.length > 2) || legend[2].equalsIgnoreCase("")) {
                legendColor = "#000000";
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
            String[] font = getFont().split(",", -1);
            //fontFamily
            if (!font[0].equalsIgnoreCase("")) {
                fontFamily = font[0];
            }
            //FontColor
            if (font.length > 1) {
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
        String extraSettings = getExtraSetting();
        if (extraSettings != null && !extraSettings.equalsIgnoreCase("")) {
            String ratio = "";
            String reference = "";
            try {
                JSONObject extraSettingRatio = new JSONObject(extraSettings);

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

                if (extraSettingRatio.has("THRESHOLD")) {
                    reference = extraSettingRatio.getString("THRESHOLD");
                    if (reference.equalsIgnoreCase("") || reference.equalsIgnoreCase("n") || reference.equalsIgnoreCase("y")) {
                        extraOptions = "";
                    }
                }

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
                if (extraSettingRatio.has("MARGIN_LEFT")) {
                    String left = extraSettingRatio.getString("MARGIN_LEFT");
                    if (!left.equalsIgnoreCase("")) {
                        chartLeft = left + "%";
                        marginLeft = left;
                        areaMarginLeft = left + "%";
                        leftMargin = Integer.parseInt(left);
                    }
                }

                if (extraSettingRatio.has("MARGIN_RIGHT")) {
                    String right = extraSettingRatio.getString("MARGIN_RIGHT");
                    if (!right.equalsIgnoreCase("")) {
                        marginRight = right;
                        areaMarginRight = right + "%";
                        paddingRight = Integer.parseInt(right);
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
                        paddingTop = Integer.parseInt(top);
                    }
                }

                if (extraSettingRatio.has("MARGIN_BOTTOM")) {
                    String bottom = extraSettingRatio.getString("MARGIN_BOTTOM");
                    if (!bottom.equalsIgnoreCase("")) {
                        marginBottom = bottom;
                        areaMarginBottom = bottom + "%";
                        bottomMargin = Integer.parseInt(bottom);
                        if (extraSettingRatio.has("MARGIN_TOP")) {
                            String top = extraSettingRatio.getString("MARGIN_TOP");
                            if (!top.equalsIgnoreCase("")) {
                                int chartHeightSum = (Integer.parseInt(top) + Integer.parseInt(bottom));
                                chartHeight = (100 - chartHeightSum) + "%";
                            }
                        }
                    }
                }

                if (extraSettingRatio.has("BORDER_WIDTH")) {
                    reference = extraSettingRatio.getString("BORDER_WIDTH");
                    if (!reference.equalsIgnoreCase("")) {
                        barThickness = reference;
                    }
                }

                if (extraSettingRatio.has("BORDER_COLOR")) {
                    reference = extraSettingRatio.getString("BORDER_COLOR");
                    if (!reference.equalsIgnoreCase("")) {
                        if (reference.contains("#") && reference.length() > 6) {
                            borderColor = reference;
                            this.setBorder(reference, Float.parseFloat(barThickness), chartLayout);
                        }
                    }
                }

                if (extraSettingRatio.has("BACKGROUND_COLOR")) {
                    reference = extraSettingRatio.getString("BACKGROUND_COLOR");
                    if (!reference.equalsIgnoreCase("")) {
                        if (reference.contains("#") && (reference.length() > 6)) {
                            backgroundOption = "backgroundColor: '" + reference + "',";
                            backgroundColor2 = reference;
                        }

                    }
                }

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

                if (extraSettingRatio.has("CAPTION-ALIGNMENT")) {
                    reference = extraSettingRatio.getString("CAPTION-ALIGNMENT");
                    if (!reference.equalsIgnoreCase("")) {
                        String caption = getControlCaption();
                        annotationOptions = "title: '" + caption + "',\ntitlePosition: '" + reference + "',\ntitleTextStyle: {\n" +
                                "        color: '#000000',            fontSize: '20',        bold: 'true',    }" + "\n,";
                    }
                }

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

        if (activity.controlsById.get(controlId).getControlDataType().equalsIgnoreCase("BUTTON")) {
            if (values.size() > 0) {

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
            int colorIndex = 0;
            int countTouchID = 0;
            int countR = 0;
            int countH = 0;
            int buttonColorIndex = 0;

            for (int j = 0; j < values.size(); j++) {
                try {
                    horizontalContainer = (LinearLayout) chartLayout.findViewById(R.id.horizontalContainer);
                    horizontalContainer.removeAllViews();
                    LinkedHashMap<String, ArrayList<String>> valueCollection = values.get(j);
                    Collection<ArrayList<String>> allValues = valueCollection.values();
                    int size = allValues.size();
                    String[] allValuesArray = new String[size];
                    int count = 0;
                    final Iterator<Map.Entry<String, ArrayList<String>>> iterator = valueCollection.entrySet().iterator();
                    while (iterator.hasNext()) {
                        allValuesArray[count++] = iterator.next().getValue().get(0);
                    }
                    if (legendStyle.equalsIgnoreCase("Y")) {
                        if (getVisibility().equalsIgnoreCase("Y")) {
                            chartView.setVisibility(View.VISIBLE);
                        }
                        cardParams.setMargins(4, 4, 4, 4);
                        containerLayout.setPadding(16, 16, 16, 16);
                        divider.setVisibility(View.GONE);
                        final RelativeLayout.LayoutParams layoutParams1 = new RelativeLayout.LayoutParams(
                                ViewGroup.LayoutParams.WRAP_CONTENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT);
                        layoutParams1.addRule(RelativeLayout.CENTER_VERTICAL);

                        RelativeLayout relativeLayout = new RelativeLayout(activity);
                        relativeLayout.setId(Integer.parseInt(allValuesArray[0]));
                        relativeLayout.setLayoutParams(layoutParams1);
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
                        final LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, .3f);
                        qty.setGravity(Gravity.RIGHT);
                        qty.setLayoutParams(lp2);
                        qty.setMaxLines(1);
                        final LinearLayout.LayoutParams lp3 = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, .7f);
                        key.setLayoutParams(lp3);
                        containerLL.addView(key);
                        containerLL.addView(qty);
                        relativeLayout.addView(value);
                        relativeLayout.addView(containerLL);
                        if (j == 0) {
                            if (!title.getText().toString().equalsIgnoreCase("")) {
                                chartContainer.addView(title);
                            }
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
                        if (j == values.size() - 1) {
                            chartContainer.setGravity(Gravity.CENTER);
                        }
                        chartContainer.addView(relativeLayout);
                    } else if (legendStyle.equalsIgnoreCase("P") || legendStyle.equalsIgnoreCase("I")) {
                        // "P" differs from "I" only in the logo fallback and the larger first value
                        boolean portraitStyle = legendStyle.equalsIgnoreCase("P");
                        countTouchID++;
                        if (getVisibility().equalsIgnoreCase("Y")) {
                            chartView.setVisibility(View.VISIBLE);
                        }
                        cardParams.setMargins(4, 4, 4, 4);
                        containerLayout.setPadding(16, 16, 16, 16);
                        divider.setVisibility(View.GONE);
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

                        if ((getIMAGE_URL() != null) && (!getIMAGE_URL().isEmpty())) {
                            bitmapImage.setImageBitmap(ImageLoader.loadBitmap(getIMAGE_URL(), new AppPreferenceStore(activity)));
                        } else if (portraitStyle) {
                            bitmapImage.setImageResource(R.drawable.appsavylogo);
                        }

                        title.setText(getControlCaption());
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
                            if (size > 3) {
                                float rating;
                                if (allValuesArray[3].equalsIgnoreCase("")) {
                                    ratingBar.setVisibility(View.GONE);
                                    rating = 0.0f;
                                } else {
                                    rating = Float.parseFloat(allValuesArray[3]);
                                }
                                LayerDrawable stars = (LayerDrawable) ratingBar.getProgressDrawable();
                                if (rating <= 2 && rating != 0) {
                                    tintLayer(stars, 0xffff0000);
                                } else if (rating > 2 && rating <= 4) {
                                    tintLayer(stars, 0xffffff00);
                                } else if (rating > 4) {
                                    tintLayer(stars, 0xff00ff00);
                                }
                                ratingBar.setRating(rating);
                                ratingBar.setId(controlId);
                                ratingBar.setTag(R.id.SELECTED_TAG_VALUES, rating);
                                ratingBar.setTag(R.id.SELECTED_FILE, rating);
                                ratingBar.setTag(R.id.tagValueLayout, "3");
                                ratingBar.setTag(controlId);
                                ratingBar.setOnTouchListener(barTouchListener);
                            } else {
                                ratingBar.setVisibility(View.GONE);
                            }
                        } catch (Exception ex) {
                            ratingBar.setVisibility(View.GONE);
                        }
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
                        if (countTouchID == values.size()) {
                            chartContainer.addView(legend_layout_i);
                        }
                    } else if (legendStyle.equalsIgnoreCase("G")) {
                        if (getVisibility().equalsIgnoreCase("Y")) {
                            chartView.setVisibility(View.VISIBLE);
                        }
                        divider.setVisibility(View.GONE);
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
                                    tintLayer(stars, 0xffff0000);
                                } else if (rating > 2 && rating <= 4) {
                                    tintLayer(stars, 0xffffff00);
                                } else if (rating > 4) {
                                    tintLayer(stars, 0xff00ff00);
                                }
                                ratingBar.setRating(rating);
                            } else {
                                ratingBar.setVisibility(View.GONE);
                                rating = 0.0f;
                            }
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
                    chartContainer.setPadding(leftMargin, paddingTop, paddingRight, bottomMargin);
                    mWebView.setVisibility(View.GONE);
                } catch (Exception e) {
                }
            }

        } else {
            mWebView.setVisibility(View.VISIBLE);
            String htmlData = buildHtml(values);
            boolean isGantt;
            isGantt = getControlDataType().equalsIgnoreCase("Gantt");
            mWebView.setInitialScale(1);
            if (isGantt) {
                mWebView.setInitialScale(175);
            }
            mWebView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
            mWebView.getSettings().setSupportMultipleWindows(false);
            mWebView.getSettings().setPluginState(WebSettings.PluginState.ON);
            mWebView.getSettings().setBlockNetworkLoads(false);
            mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
            mWebView.getSettings().setLoadWithOverviewMode(true);
            mWebView.getSettings().setUseWideViewPort(true);
            mWebView.setTag(getControlDataType());
            mWebView.addJavascriptInterface(new WebBridge(activity, controlId), "Android");
            mWebView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
            //zooming
            if (formType.equalsIgnoreCase("R")) {
                myOrientationEventListener = new OrientationEventListener(activity, SensorManager.SENSOR_DELAY_NORMAL) {
                    @Override
                    public void onOrientationChanged(int orientation) {
                        int rotation = activityOf(ChartBean.this).getWindowManager().getDefaultDisplay().getRotation();
                        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(activityOf(ChartBean.this).getResources().getDisplayMetrics().widthPixels,
                                (int) (activityOf(ChartBean.this).getResources().getDisplayMetrics().heightPixels * 0.5));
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
                public void onScaleChanged(WebView view40, float oldScale, float newScale) {
                    super.onScaleChanged(view40, oldScale, newScale);
                    if (currentScale == 0.0F) currentScale = newScale;
                    density = newScale;
                    view40.setOnTouchListener(new View.OnTouchListener() {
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
}
