/*
 * Describes one database table by its name and list of columns, and getTableQuery turns that
 * description into a CREATE TABLE IF NOT EXISTS statement. Each column is an inner ColumnBean
 * holding a name and a data type.
 */
package com.fentalix.java_beans;

import java.io.Serializable;
import java.util.List;

import unnamed.ErrorLogger;

public class TableBean implements Serializable
{
    private String tableName="";
    private List<ColumnBean> columns;

    public List<ColumnBean> getColumns() {
        return columns;
    }
    public String getTableName() {
        return tableName;
    }
    /**
     * Each column is written as " name type collate nocase," so that text comparisons on it ignore
     * case, and the final comma is then removed. For table t with columns a TEXT and b INTEGER,
     * the result is "CREATE TABLE IF NOT EXISTS t( a TEXT collate nocase, b INTEGER collate
     * nocase)".
     */
    public String getTableQuery() {
        //creating table query

        StringBuilder builder=new StringBuilder();
        builder.append("CREATE TABLE IF NOT EXISTS ");
        builder.append(tableName);
        builder.append("(");
        String columnName;
        try {
            // An exception while iterating is logged through ErrorLogger, and the statement is
            // finished from whatever was appended so far.
            for (ColumnBean column : getColumns()) {
                columnName = column.getColumnName();
                builder.append(" ");
                builder.append(columnName);
                builder.append(" ");
                builder.append(column.getDataType());
                builder.append(" ");
                builder.append("collate nocase");
                builder.append(",");
            }
        }
        catch (Exception ex)
        {ErrorLogger.log(ex);
        }
        //dropped last comma
        builder.deleteCharAt(builder.length()-1);
        builder.append(")");
        return builder.toString();
    }
    public void setColumns(List<ColumnBean> columns) {
        this.columns = columns;
    }
    public void setTableName(String tableName) {
        this.tableName = tableName;
    }

    /**
     * As a non-static inner class, a ColumnBean can only be created through an existing TableBean,
     * as in outer.new ColumnBean(name, type), and it keeps a reference to that TableBean.
     */
    public class ColumnBean implements Serializable
    {
        private String columnName;
        private String dataType;
        public ColumnBean() {
            columnName="";
            dataType="";
        }

        public String getColumnName() {
            return columnName;
        }
        public String getDataType() {
            return dataType;
        }
        public void setColumnName(String columnName) {
            this.columnName = columnName;
        }
        public void setDataType(String dataType) {
            this.dataType = dataType;
        }
        public ColumnBean(String columnName, String dataType) {
            this.columnName = columnName;
            this.dataType = dataType;
        }
    }
}
