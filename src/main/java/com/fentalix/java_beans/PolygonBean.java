/*
 * Holds one map area from form data: a vertex string of lat,lng pairs separated by semicolons,
 * plus its colors and display settings. Each constructor stores the fields and then parses the
 * vertex string into Google Maps PolygonOptions, which also records the first vertex in
 * fistLatLng. getLatLngArrayList, getCenteroPointOfPolygon and getCenteroPointOfPolygon1 parse the
 * vertex string again on each call. These methods therefore follow later changes to POLYGON, while
 * polygonOptions keeps the shape built at construction.
 */
package com.fentalix.java_beans;

import android.graphics.Color;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import java.io.Serializable;
import java.util.ArrayList;

import com.google.android.gms.maps.model.PolygonOptions;
import com.google.android.gms.maps.model.PolylineOptions;

public class PolygonBean implements Serializable{

	private String FORM_ID;
	private String DATA_ID;
	private String BOUNDARY_COLOR;
	private String AREA_COLOR;
	private PolygonOptions polygonOptions;
	private String POLYGON;
	private LatLng fistLatLng;
	private String isLabel;
	private String INFO;
	private int childControlId;
	private boolean activeY;
	private int srNo;
	/**
	 * The defaults of 1 and 6 stay in place for constructors that do not pass these values.
	 */
	private float zIndex=1;
	private float strokeWidth=6;
	private String markerIcon;
	
	
	
	
	
	@Override
	public String toString() {
		return "PolygonBean{" +
				"FORM_ID='" + FORM_ID + '\'' +
				", DATA_ID='" + DATA_ID + '\'' +
				", BOUNDARY_COLOR='" + BOUNDARY_COLOR + '\'' +
				", AREA_COLOR='" + AREA_COLOR + '\'' +
				", polygonOptions=" + polygonOptions +
				", POLYGON='" + POLYGON + '\'' +
				", fistLatLng=" + fistLatLng +
				", isLabel='" + isLabel + '\'' +
				", INFO='" + INFO + '\'' +
				", childControlId=" + childControlId +
				", activeY=" + activeY +
				", srNo=" + srNo +
				", zIndex=" + zIndex +
				'}';
	}



	/**
	 * Needs POLYGON, both colors and strokeWidth to be set first. A boundary color that fails to
	 * parse throws out of the constructor, while a failed area color is only logged and leaves the
	 * polygon without a fill color.
	 */
	private void createPolygonOptions() {
		
		     polygonOptions = new PolygonOptions();
		     polygonOptions.addAll(getLatLngArrayList());
		     int boundaryColor = Color.parseColor(BOUNDARY_COLOR);
		     polygonOptions.strokeColor(boundaryColor);
		     polygonOptions.strokeWidth(strokeWidth);
		  
		try {
			int areaColor = Color.parseColor(AREA_COLOR);
			
			 polygonOptions.fillColor(areaColor);

		} catch (Exception e) {
			
			e.printStackTrace();
		}
	}	

	private void createPolylineOptions() {


		PolylineOptions mapPolyline=new PolylineOptions();
		mapPolyline.addAll(getLatLngArrayList());
		mapPolyline.width(strokeWidth);
		mapPolyline.color(Color.GREEN);

	}
	
	

	public PolygonBean(String formId, String dataId, String bOUNDARY_COLOR,
			String aREA_COLOR, String pOLYGON) {
		super();
		FORM_ID = formId;
		DATA_ID = dataId;
		BOUNDARY_COLOR = bOUNDARY_COLOR;
		AREA_COLOR = aREA_COLOR;
		POLYGON = pOLYGON;
		// Cleared before parsing so that getLatLngArrayList stores this polygon's first vertex.
		this.fistLatLng = null;
		createPolygonOptions();	
		
	}
	
	public PolygonBean(String formId, String dataId, String bOUNDARY_COLOR,
			String aREA_COLOR, String pOLYGON,String isLabel,String INFO,
			int childControlId,boolean activeY,int srNo,float zIndex,String markerIcon) {
		super();
		FORM_ID = formId;
		DATA_ID = dataId;
		BOUNDARY_COLOR = bOUNDARY_COLOR;
		AREA_COLOR = aREA_COLOR;
		POLYGON = pOLYGON;
		this.isLabel=isLabel;
		this.INFO=INFO;
		this.childControlId=childControlId;
		this.activeY=activeY;
		this.srNo=srNo;
		this.zIndex=zIndex;
		this.markerIcon=markerIcon;
		this.fistLatLng = null;
		createPolygonOptions();	
		
	}



	public PolygonBean(String formId, String dataId, String bOUNDARY_COLOR,
					   String aREA_COLOR, String pOLYGON,String isLabel,String INFO,
					   int childControlId,boolean activeY,int srNo,float zIndex,String markerIcon, float strokeWidth) {
		super();
		this.FORM_ID = formId;
		this.DATA_ID = dataId;
		this.BOUNDARY_COLOR = bOUNDARY_COLOR;
		this.AREA_COLOR = aREA_COLOR;
		this.POLYGON = pOLYGON;
		this.isLabel=isLabel;
		this.INFO=INFO;
		this.childControlId=childControlId;
		this.activeY=activeY;
		this.srNo=srNo;
		this.zIndex=zIndex;
		this.markerIcon=markerIcon;
		this.strokeWidth=strokeWidth;
		this.fistLatLng = null;
		createPolygonOptions();
	}



	public String getFORM_ID() {
		return FORM_ID;
	}



	public void setFORM_ID(String fORM_ID) {
		FORM_ID = fORM_ID;
	}



	public String getDATA_ID() {
		return DATA_ID;
	}



	public void setDATA_ID(String dATA_ID) {
		DATA_ID = dATA_ID;
	}



	public String getBOUNDARY_COLOR() {
		return BOUNDARY_COLOR;
	}



	public void setBOUNDARY_COLOR(String bOUNDARY_COLOR) {
		BOUNDARY_COLOR = bOUNDARY_COLOR;
	}



	public String getAREA_COLOR() {
		return AREA_COLOR;
	}



	public void setAREA_COLOR(String aREA_COLOR) {
		AREA_COLOR = aREA_COLOR;
	}



	public PolygonOptions getPolygonOptions() {
		return polygonOptions;
	}



	public void setPolygonOptions(PolygonOptions polygonOptions) {
		this.polygonOptions = polygonOptions;
	}



	public String getPOLYGON() {
		return POLYGON;
	}



	/**
	 * Does not rebuild polygonOptions, and fistLatLng keeps the old first vertex because parsing
	 * fills it only while it is null.
	 */
	public void setPOLYGON(String pOLYGON) {
		POLYGON = pOLYGON;
	}



	/**
	 * Same value as getFistLatLng; it is set by the constructor's parse unless no vertex parsed.
	 */
	public LatLng getFirstLatLng() {
		return fistLatLng;
	}



	public LatLng getFistLatLng() {
		return fistLatLng;
	}



	public void setFistLatLng(LatLng fistLatLng) {
		this.fistLatLng = fistLatLng;
	}
	
	/**
	 * Averages the vertex coordinates rather than computing an area centroid, so a repeated
	 * closing vertex counts twice. For (0,0),(0,2),(2,2),(2,0),(0,0), each coordinate is 4/5 = 0.8
	 * instead of 1. With no parsed vertices both sums are divided by 0, giving NaN.
	 */
	public LatLng getCenteroPointOfPolygon() {
		double[] centroid = { 0.0, 0.0 };

		ArrayList<LatLng> latLngList = getLatLngArrayList();

		for (int i = 0; i < latLngList.size(); i++) {
			centroid[0] += latLngList.get(i).latitude;
			centroid[1] += latLngList.get(i).longitude;
		}

		int totalPoints = latLngList.size();

		centroid[0] = centroid[0] / totalPoints;
		centroid[1] = centroid[1] / totalPoints;

		LatLng centeroPoint=new LatLng(centroid[0], centroid[1]);

		return centeroPoint;
	}


	
	/**
	 * Returns the smallest latitude-longitude box that contains every parsed vertex.
	 */
	public LatLngBounds getCenteroPointOfPolygon1() {
		

		ArrayList<LatLng> latLngList = getLatLngArrayList();
		LatLngBounds.Builder builder = new LatLngBounds.Builder();
		
		for (int i = 0; i < latLngList.size(); i++) {
			
			builder.include(latLngList.get(i));
		}
		
		LatLngBounds   mapBound = builder.build();
		
		
		
		return mapBound;
	}



	/**
	 * Splits on semicolons and then on commas, trimming each number, so "12.5, 77.1;12.6,77.2"
	 * gives two points. A piece that fails to parse, such as one without a comma, is logged and
	 * skipped, and values past the second are ignored. Null or blank input gives an empty list.
	 */
	public ArrayList<LatLng> getLatLngArrayList()
    {
		ArrayList<LatLng> parsedLatLngs = new ArrayList<LatLng>();
        if (POLYGON != null && POLYGON.trim().length() > 0) {
            String[] points = POLYGON.split(";");
            for (String value : points) {
                try {

                    String[] latLngs = value.split(",");
                    LatLng latLng = new LatLng(
                            Double.parseDouble(latLngs[0].trim()),
                            Double.parseDouble(latLngs[1].trim()));

                    parsedLatLngs.add(latLng);

                    if (fistLatLng == null)
                        fistLatLng = latLng;

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }
        return parsedLatLngs;
    }



	public String getPolygon() {
		return POLYGON;
	}



	public void setPolygon(String polygon) {
		this.POLYGON = polygon;
	}

	public String getIsLabel() {
		return isLabel;
	}

	public void setIsLabel(String isLabel) {
		this.isLabel = isLabel;
	}

	public String getINFO() {
		return INFO;
	}

	public void setINFO(String iNFO) {
		INFO = iNFO;
	}

	public int getChildControlId() {
		return childControlId;
	}

	public void setChildControlId(int childControlId) {
		this.childControlId = childControlId;
	}

	public boolean isActiveY() {
		return activeY;
	}

	public void setActiveY(boolean activeY) {
		this.activeY = activeY;
	}

	public int getSrNo() {
		return srNo;
	}

	public void setSrNo(int srNo) {
		this.srNo = srNo;
	}

	/**
	 * Only stored; nothing here applies it to polygonOptions.
	 */
	public float getzIndex() {
		return zIndex;
	}

	public void setzIndex(float zIndex) {
		this.zIndex = zIndex;
	}

	
}
