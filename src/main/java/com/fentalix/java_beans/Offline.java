/*
 * Holds one named value keyed by field, with a version, an optional length and table name, and a
 * list of nested Offline entries. That list lets one entry carry rows of other entries.
 */
package com.fentalix.java_beans;

import java.util.List;

public class Offline {
    private String field;

    @Override
    public String toString() {
        // Labels name as "title" and leaves out value, version, tableName and tableData.
        return "Offline [field=" + field + ", title=" + name + ", length=" + length + "]";
    }

    private String name;
    private String value;
    private String version;
    private int length;
    /**
     * Null until setTableData is called; neither constructor sets it.
     */
    private List<Offline> tableData;
    private String tableName;

    public Offline() {
        super();
    }

    /**
     * length stays 0 and tableName and tableData stay null; super() only runs Object's
     * constructor.
     */
    public Offline(String field, String name, String value, String version) {
        super();
        this.field = field;
        this.name = name;
        this.value = value;
        this.version = version;
    }

    public String getField() {
        return field;
    }

    public int getLength() {
        return length;
    }

    public String getName() {
        return name;
    }

    public List<Offline> getTableData() {
        return tableData;
    }

    public String getTableName() {
        return tableName;
    }

    public String getValue() {
        return value;
    }

    public String getVersion() {
        return version;
    }

    public void setField(String field) {
        this.field = field;
    }

    public void setLength(int length) {
        this.length = length;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setTableData(List<Offline> tableData) {
        this.tableData = tableData;
    }

    public void setTableName(String tableName) {
        this.tableName = tableName;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public void setVersion(String version) {
        this.version = version;
    }
}
