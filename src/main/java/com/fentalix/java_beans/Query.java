/*
 * Holds the parts of one query as plain data: an id, a table name, an operator string and lists of
 * columns, condition columns, operators, condition values and types. Setters store the given list
 * objects and getters return those same objects, so changes made through either side are seen by
 * the other.
 */
package com.fentalix.java_beans;

import java.util.ArrayList;

public class Query {

    private int queryId;
    private String Table;
    /**
     * Single operator string, kept apart from the Operator list.
     */
    private String optr;
    private ArrayList<String> Column;
    private ArrayList<String> conColumn;
    private ArrayList<String> Operator;
    private ArrayList<String> conValue;

    public ArrayList<String> getType() {
        return type;
    }

    /**
     * Declared after its getter; like the other lists it stays null until its setter is called.
     */
    private ArrayList<String> type;

    public int getQueryId() {
        return queryId;
    }

    public void setQueryId(int queryId) {
        this.queryId = queryId;
    }

    public String getTable() {
        return Table;
    }

    public void setTable(String table) {
        Table = table;
    }

    public String getOptr() {
        return optr;
    }

    public void setOptr(String optr) {
        this.optr = optr;
    }

    public ArrayList<String> getColumn() {
        return Column;
    }

    public void setColumn(ArrayList<String> column) {
        Column = column;
    }

    public ArrayList<String> getConColumn() {
        return conColumn;
    }

    public void setConColumn(ArrayList<String> conColumn) {
        this.conColumn = conColumn;
    }

    public ArrayList<String> getOperator() {
        return Operator;
    }

    public void setOperator(ArrayList<String> operator) {
        Operator = operator;
    }

    public ArrayList<String> getConValue() {
        return conValue;
    }

    public void setConValue(ArrayList<String> conValue) {
        this.conValue = conValue;
    }

    public void setType(ArrayList<String> type) {
        this.type = type;
    }

    @Override
    public String toString() {
        // Prints each list through ArrayList's own toString, and shows null for any field never
        // set.
        return "Query{" +
                "queryId=" + queryId +
                ", Table='" + Table + '\'' +
                ", optr='" + optr + '\'' +
                ", Column=" + Column +
                ", conColumn=" + conColumn +
                ", Operator=" + Operator +
                ", conValue=" + conValue +
                ", type=" + type +
                '}';
    }
}
