/*
 * Holds one child control's markers and polygons, a mode string and a clicked flag, plus two
 * stacks of snapshots of which items were active. pushStackMarkersList and pushStackPolygonsList
 * record the DATA_ID of every active item in a given list as a new map on top of a stack.
 * popStackMarkersList and popStackPolygonsList remove the top map and set activeY on each item of
 * the current list from it, matching by DATA_ID, then return a new list holding those same
 * objects. The stacks start null and are created on first use.
 */
package com.fentalix.java_beans;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MapChildControl implements Serializable {
    private ChieldControlBean chieldControlBean;
    private ArrayList<PolygonBean> polygonsList;
    private ArrayList<MarkerBean> markerList;
    /**
     * Each entry maps a DATA_ID to true for an item that was active at push time; items that were
     * not active are left out. The last entry is the top of the stack.
     */
    private List<HashMap<String, Boolean>> stackMarkerList;
    private List<HashMap<String, Boolean>> stackPolygonsList;
    private String mode;
    private boolean isClicked;

    public ChieldControlBean getChieldControlBean() {
        return chieldControlBean;
    }

    public ArrayList<MarkerBean> getMarkerList() {
        return markerList;
    }

    public String getMode() {
        return mode;
    }

    public ArrayList<PolygonBean> getPolygonsList() {
        return polygonsList;
    }

    public boolean isClicked() {
        return isClicked;
    }

    /**
     * Returns null only if an exception is thrown before the result list exists. If markerList is
     * null, the NullPointerException is caught and printed, and an empty list is returned.
     */
    public ArrayList<MarkerBean> popStackMarkersList() {
        ArrayList<MarkerBean> markerBeans = null;
        HashMap<String, Boolean> valueMap = new HashMap<>();
        try {
            if (stackMarkerList == null) {
                stackMarkerList = new ArrayList<>();
            }
            if (stackMarkerList.size() > 0) {
                markerBeans = new ArrayList<>();
                valueMap = stackMarkerList.get(stackMarkerList.size() - 1);
                // The snapshot is taken off before the loop, so each pop uses up exactly one push.
                stackMarkerList.remove(stackMarkerList.size() - 1);
                for (int i = 0; i < getMarkerList().size(); i++) {
                    MarkerBean markerBean = getMarkerList().get(i);
                    // The containsKey check avoids unboxing a null Boolean. For example, with the
                    // snapshot {"a"=true} and markers a and b, a becomes active and b inactive.
                    if (valueMap.containsKey(markerBean.getDATA_ID()) && valueMap.get(markerBean.getDATA_ID())) {
                        markerBean.setActiveY(true);
                    } else {
                        markerBean.setActiveY(false);
                    }
                    markerBeans.add(markerBean);
                }

            } else {
                // With no snapshot, markers keep their current activeY and are only copied into a
                // new list.
                markerBeans = new ArrayList<>();
                for (int i = 0; i < getMarkerList().size(); i++) {
                    MarkerBean markerBean = getMarkerList().get(i);
                    markerBeans.add(markerBean);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return markerBeans;
    }


    /**
     * Works like popStackMarkersList but on polygons, except when the stack is empty.
     */
    public ArrayList<PolygonBean> popStackPolygonsList() {
        ArrayList<PolygonBean> polygonBeans = null;
        HashMap<String, Boolean> valueMap = new HashMap<>();
        try {
            if (stackPolygonsList == null) {
                stackPolygonsList = new ArrayList<>();
            }
            if (stackPolygonsList.size() > 0) {
                polygonBeans = new ArrayList<>();
                valueMap = stackPolygonsList.get(stackPolygonsList.size() - 1);
                stackPolygonsList.remove(stackPolygonsList.size() - 1);
                for (int i = 0; i < getPolygonsList().size(); i++) {
                    PolygonBean polygonBean = getPolygonsList().get(i);
                    if (valueMap.containsKey(polygonBean.getDATA_ID()) && valueMap.get(polygonBean.getDATA_ID())) {
                        polygonBean.setActiveY(true);
                    } else {
                        polygonBean.setActiveY(false);
                    }
                    polygonBeans.add(polygonBean);
                }

            } else {
                polygonBeans = new ArrayList<>();
                for (int i = 0; i < getPolygonsList().size(); i++) {
                    PolygonBean polygonBean = getPolygonsList().get(i);
                    // Unlike the marker version, an empty stack makes every polygon active.
                    polygonBean.setActiveY(true);
                    polygonBeans.add(polygonBean);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return polygonBeans;
    }


    /**
     * list must not be null, because this method catches nothing. Two active markers with the same
     * DATA_ID end up as one key.
     */
    public void pushStackMarkersList(ArrayList<MarkerBean> list) {
        if (stackMarkerList == null) {
            stackMarkerList = new ArrayList<>();
        }
        HashMap<String, Boolean> valueMap = new HashMap<>();
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).isActiveY()) {
                valueMap.put(list.get(i).getDATA_ID(), true);
            }
        }
        stackMarkerList.add(valueMap);

    }

    /**
     * Same as pushStackMarkersList for polygons: only active DATA_IDs are stored, and any ID
     * missing from the map reads as inactive on pop.
     */
    public void pushStackPolygonsList(ArrayList<PolygonBean> list) {
        if (stackPolygonsList == null) {
            stackPolygonsList = new ArrayList<>();
        }
        HashMap<String, Boolean> valueMap = new HashMap<>();
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).isActiveY()) {
                valueMap.put(list.get(i).getDATA_ID(), true);
            }
        }
        stackPolygonsList.add(valueMap);

    }

    public void setChieldControlBean(ChieldControlBean chieldControlBean) {
        this.chieldControlBean = chieldControlBean;
    }

    public void setClicked(boolean clicked) {
        isClicked = clicked;
    }

    public void setMarkerList(ArrayList<MarkerBean> markerList) {
        this.markerList = markerList;
    }

    public void setMode(String mode) {
        this.mode = mode;
    }

    public void setPolygonsList(ArrayList<PolygonBean> polygonsList) {
        this.polygonsList = polygonsList;
    }

    @Override
    public String toString() {
        return "MapChildControl{" +
                "chieldControlBean=" + chieldControlBean +
                ", polygonsList=" + polygonsList +
                ", markerList=" + markerList +
                ", mode='" + mode + '\'' +
                ", isClicked=" + isClicked +
                '}';
    }

    /**
     * The snapshot stacks are not set here; they stay null until the first push or pop creates
     * them.
     */
    public MapChildControl(ChieldControlBean chieldControlBean, ArrayList<PolygonBean> polygonsList, ArrayList<MarkerBean> markerList, String mode, boolean isClicked) {
        this.chieldControlBean = chieldControlBean;
        this.polygonsList = polygonsList;
        this.markerList = markerList;
        this.mode = mode;
        this.isClicked = isClicked;
    }

    public MapChildControl() {
    }
}
