package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.cardview.widget.CardView;

import com.fentalix.ATTENDANCE.R;
import com.fentalix.datadesignstudio.MainActivity;
import com.fentalix.java_beans.ControlBean;
import com.fentalix.java_beans.ControlBeanEvent;
import com.fentalix.java_beans.ProjectBean;
import com.fentalix.java_beans.ValidationBean;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

public class ChartBean extends ControlBean {
    public static OrientationEventListener orientationListener;
    public transient String[] columnNames;
    public float scale;
    public transient LinearLayout outerLayout;
    public transient ViewGroup parentGroup;
    public int formId;
    public transient View chartView;
    public transient LinearLayout containerLayout;
    public transient CardView cardView;
    public transient LinearLayout.LayoutParams cardParams;
    public transient LinearLayout.LayoutParams containerParams;
    public transient LinearLayout chartLayout;
    public transient MainActivity activity;
    public transient LinearLayout innerLayout;
    public transient ImageView imageDownloadButton;
    public ArrayList<ControlBeanEvent> controlEvents;
    public transient ImageView dataDownloadButton;
    public String formType;
    public String seriesData;
    public transient String selectedId = "";
    public transient String selectedFile = "";
    public transient String selectedTagValues = "";
    public transient String html = "";
    public String colorPalette = "'#1ab394', '#6495ed', '#FF9800', '#795548', '#8bc34a', '#3366cc', '#e91e63', '#9e9e9e', '#990099', '#ffeb3b', '#dd4477', '#f71501', '#66aa00', '#fac389'";
    public transient String valueField = "value";
    public transient String legendValue = "1";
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
    public transient String areaLeft = "5%";
    public transient String areaWidth = "100%";
    public transient String areaTop = "5%";
    public transient String areaHeight = "80%";
    public transient String paddingLeft = "5%";
    public transient String paddingRight = "30%";
    public transient String paddingTop = "1%";
    public transient String paddingBottom = "8";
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
    public transient HashMap<Integer, String> buttonMap = new HashMap<>();
    public transient HashMap<Integer, String> fileMap = new HashMap<>();
    public transient String fontSize = "12";
    public transient String backgroundColor = "#FFFFFF";
    public transient String barColor = "#224488";
    public transient String chartZoom = "250%";
    public transient String marginTop = "0";
    public transient String marginLeft = "0";
    public transient String marginRight = "0";
    public transient String marginBottom = "0";
    public transient String animated = "false";
    public transient String annotationOptions = "";
    public transient String barWidthStyle = "width:+50%;";
    public transient String remainingWidthStyle = "";
    public transient String selectedTagValue = "";
    public transient String selectedLabel = "";
    public transient String selectedSeries = "";
    public float lastScale = 0.0F;
    public int lastRotation = 10;
    public String htmlTemplate = "";
    public View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            onChartClick(v);
        }
    };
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
            DownloadTask downloadTask = new DownloadTask();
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


    @Override
    public View createControl(Context context) {
        return null;
    }

    @Override
    public void createControls(MainActivity activity, ControlBean tempControl, ViewGroup parent, int panelNo) {
        // Initialize and store references needed for chart creation
        this.formId = activity.currentForm.getFormId();
        this.controlEvents = activity.controlEvents;
        this.formType = activity.currentForm.getFormType();
        int cId = tempControl.getControlId(); // Control id for the JavaScript bridge
        // Store reference to current activity
        this.activity = activity;
        // Load project settings
        ProjectBean proj = MainActivity.sessionHelper.findProject("241");
        // Inflate chart layout from XML
        LayoutInflater inflateChartLayout = LayoutInflater.from(this.activity);
        chartLayout = (LinearLayout) inflateChartLayout.inflate(R.layout.layout_charts, null);
        chartLayout.setTag("layout"+tempControl.getControlId());
        parentGroup = parent;
        View lineView = (View) chartLayout.findViewById(R.id.horizontal_line_view);
        // The first legend entry is the legend value, or for buttons the legend style
        if (getLegend() != null && StringUtils.isNotEmpty(getLegend())) {
            String[] legendParts = getLegend().split(",", -1);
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
        mWebView.setId(tempControl.getControlId());
        mWebView.setTag(tempControl.getLevelTagName());
        // Button-style charts are wrapped in a card
        if(getControlDataType().equalsIgnoreCase("BUTTON") && !legendStyle.equalsIgnoreCase("G")) {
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

        if(proj!=null) {
            lineView.setBackgroundColor(proj.getBtnStrokeColor());
        } else {
            lineView.setBackgroundColor(MainActivity.appSettings.getPrimaryColor());
        }
        lineView.setTag(tempControl.getControlId()  + "divider");
        expandView.setTag(tempControl.getControlId()  + "expand");

        expandView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                    final Dialog dialog = new Dialog(activity);
                    dialog.setTitle("CHART");
                    dialog.setContentView(R.layout.activity_webview);

                    WebView webview = (WebView) dialog.findViewById(R.id.webview);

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
                    webview.addJavascriptInterface(ChartBean.this.new WebBridge(ChartBean.this.activity, cId), "Android");
                    webview.setInitialScale(1);
                    webview.loadUrl("about:blank");

                    if (lastRotation!= 0 && formType.equalsIgnoreCase("R")) {
                        webview.loadDataWithBaseURL("", html, "text/html", "UTF-8", null);
                    } else {
                        webview.loadDataWithBaseURL("", htmlTemplate, "text/html", "UTF-8", null);
                    }
                    webview.setWebViewClient(new WebViewClient() {
                            @Override
                            public boolean shouldOverrideUrlLoading(WebView view, String url)
                            {
                                view.loadUrl(url);
                                return super.shouldOverrideUrlLoading(view, url);
                            }
                        });
                    dialog.show();
                    WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
                    layoutParams.copyFrom(dialog.getWindow().getAttributes());
                    layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
                    layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
                    dialog.getWindow().setAttributes(layoutParams);
                }
            });

        activity.controlsById.append(tempControl.getControlId(), tempControl);
        // if a groupbox is specified, the new chart is added to it
        if(chartView!=null) {
            if (getPanelName() != null) {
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

        if (tempControl.getVisibility().equalsIgnoreCase("N")) {
            chartLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public String createInputXml(MainActivity activity, ViewGroup container, int formId) {
        return null;
    }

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

        String first = column1Val + "," + column2Val + "," + column4Val;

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

    private static String htmlText(String value) {
        return TextUtils.htmlEncode(String.valueOf(value));
    }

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

    @Override
    public String getControlValue() {
        return null;
    }

    @Override
    public String getValue() {
        return selectedTagValue;
    }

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
                "<div class=\"col-sm-12 col-md-12 col-lg-12\" style=\"text-align:left;font-size:12px; font-weight:800;padding:5px 0px 10px 0px;\">"+getControlCaption()+"</div>";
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

    public String getSelectedId() {
        return selectedId;
    }

    @Override
    public boolean isMandatoryValid() {
        return false;
    }

    public String getSelectedFile() {
        return selectedFile;
    }

    public String getSelectedTags() {
        return selectedTagValues;
    }

    public final void onChartClick(View v) {
        selectedId = String.valueOf(v.getId());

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
                if (MainActivity.isRoleAllowed(controlEvents.get(i)) && controlEvents.get(i).getEventTag().equals("On Graph Click")) {
                    // Run the two stage method to process any events associated with the click
                    ValidationBean validationBean = activity.createValidationBean();
                    validationBean.setControlId(getControlId());
                    ControlEventHandler controlEventHandler = new ControlEventHandler();
                    String formulaResult = controlEventHandler.evaluateFormulas(validationBean, activity.container);
                    if (formulaResult.equalsIgnoreCase("true")) {
                        controlEventHandler.handleEvents(activity.container, validationBean);
                    }
                    break;
                }
            }
        }
    }
}
