package unnamed;
import com.fentalix.java_beans.ControlBean;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class ChartBean extends ControlBean {

    public transient String[] columnNames;

    public transient String dataTitle = "";
    public transient String dataSource = "";
    public transient String dataTOPtitle = "";

    public String colorPalette = "'#1ab394', '#6495ed', '#FF9800', '#795548', '#8bc34a', '#3366cc', '#e91e63', '#9e9e9e', '#990099', '#ffeb3b', '#dd4477', '#f71501', '#66aa00', '#fac389'";
    public transient String pieSliceText = "value";
    public transient String legendFirst = "1";
    public transient String logScale = "false";
    public transient String extraOptions = "";
    public transient String animationEnabled = "false";
    public transient String animationExtra ="";
    public transient String hSlantedText = "true";
    public transient String showValues = "true";
    public transient String hTextColor = "#000000";
    public transient String borderColor2 = "#000000";
    public transient String fontFamily = "Arial";
    public transient String legendColor = "#000000";
    public transient String fontColor = "#000000";
    public transient String hAxisExtra = "";
    public transient String minYAxisOption = "";
    public transient String chartLeft = "5%";
    public transient String chartWidth = "100%";
    public transient String chartMarginTop = "5%";
    public transient String chartHeight = "80%";
    public transient String barGroupOption = "";
    public transient String dataTarget = "";
    public transient String backgroundOption = "";
    public transient String axisExtra = "";
    public transient String chartWidth2 = "30";
    public transient String chartHeight2 = "30";
    public transient String hTextStyleExtra = "";
    public transient String sortOrder = "";
    public transient String legendPosition = "top";
    public transient HashMap<Integer, String> chartDataById = new HashMap<Integer, String>();

    public transient String fontSize = "12";
    public transient String backgroundColor2 = "#FFFFFF";
    public transient String completedColor = "#224488";
    public transient String chartZoom = "250%";
    public transient String marginTop = "0";
    public transient String marginLeft = "0";
    public transient String marginRight = "0";
    public transient String marginBottom = "0";
    public transient String animated = "false";
    public String colorsAssignment;
    public transient String annotationOptions = "";
    public transient String animationOptions = "";
    public transient String htmlTemplate = "";

    public String html = "";
    public String buildHtml(ArrayList<LinkedHashMap<String, ArrayList<String>>> aListData2) {
        String packages = "";
        String chartTypeV = "";
        String listeners = "";
        String optionsPrefix = "";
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
            packages = "gantt";
            chartTypeV = "Gantt";
        }else if(getControlDataType().equalsIgnoreCase("Column")){
            String type = getControlDataType().toLowerCase();
            packages = "corechart";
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
                htmlTemplate = "pointSize: '20',";
            }else{
                String type = getControlDataType().toLowerCase();
                chartTypeV = Character.toUpperCase(type.charAt(0)) + type.substring(1) + "Chart";
            }
            
            listeners = "google.visualization.events.addListener(chart, 'select', selectHandler);\n";
        }
        String[] dataIds ={""};
        String dataDataCols = "";
        String dataDataRows = "";
        String newDataDataRows = "";
        String valueHeader = "[";
        int start = 0;
        // Setup data columns
        LinkedHashMap<String, ArrayList<String>> measureRow = aListData2.get(0);
        measureRow.keySet().toString();
        columnNames = new String[measureRow.keySet().size()];
        measureRow.keySet().toArray(columnNames);
        int columnNumber=columnNames.length;
        if(getControlDataType().equalsIgnoreCase("TDONUT")){
            columnNumber--;
        }
        if(getShowSelect().equalsIgnoreCase("Y")){
            start = 1 ;
            dataIds = new String[aListData2.size()];
        }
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
        
        for (int i = 0; i < aListData2.size(); i++) {
            LinkedHashMap<String, ArrayList<String>> row = aListData2.get(i);
            String[] holder = new String[row.size()];
            ArrayList<String> aValueList = null;
            String aRowHtml = "";
            aRowHtml = "{";
            int a = 0;
            for (Map.Entry<String, ArrayList<String>> entry : row.entrySet()) {
                aValueList = entry.getValue();
                if (a != measureRow.size() - 1) {
                    aRowHtml = aRowHtml + "\"" + entry.getKey() + "\":\"" + aValueList.get(0) + "\",";

                } else
                    aRowHtml = aRowHtml + "\"" + entry.getKey() + "\":\"" + aValueList.get(0) + "\"";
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
            if (i != aListData2.size() - 1) {
                dataDataRows = dataDataRows + aRowHtml + "},";
            } else
                dataDataRows = dataDataRows + aRowHtml + "}";
            dataDataCols = dataDataCols + "[";
            if (getShowSelect().equalsIgnoreCase("Y")) {
                dataIds[i] = holder[0];
            }
            String totalTitle = "";
            int totalValue = 0;
            for (int j = start; j < holder.length; j++) {
                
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
                if (!getControlDataType().equalsIgnoreCase("TDONUT")) {
                if (j != holder.length - 1)
                dataDataCols = dataDataCols + ",";
                else                                        
                dataDataCols = dataDataCols + "]" ;  
                }
            }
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
            dataLabel = dataLabel + aValueList.get(0).toString();
            if (i != aListData2.size() - 1) {
                dataLabel = dataLabel + ",";
                if (!getControlDataType().equalsIgnoreCase("TDONUT"))
                dataDataCols = dataDataCols + ",";                       
            }
            dataLabel.replace("[", "['").replace(", ", "', ");
        }
        this.chartDataById.put(getControlId(),dataDataRows);
        if(getControlDataType().equalsIgnoreCase("PDONUT")){
            int numRows = 1;
            if (aListData2.size() != 1) {
                numRows = aListData2.size();
            }
             
            dataTOPtitle = dataDataCols.substring(dataDataCols.indexOf("[")+1, dataDataCols.indexOf(","));
 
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
            dataSource = buildPageHtml(getControlCaption(), aListData2);
            html = dataSource;
        }else if (!getControlDataType().equalsIgnoreCase("BUTTON")) {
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
                "                     Android.getImageUri(imageData);\n" +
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
            html = dataSource;
        }
        return html;
        }    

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
    

}
