/*
 * Builds SQL-style statement text from index-aligned lists of process types and table names, plus
 * one column list and one condition list shared by every statement. getGeneratedQuery walks
 * typeProcess and writes each non-ADD entry as "TYPE table [SET] assignments WHERE conditions". It
 * collects ADD entries and appends them afterwards as INSERT INTO statements built by
 * getInsertGeneratedQuery. Both builders share the generatedQuery field as a cache, so once it is
 * non-empty, later setter calls no longer change the returned text. typeProcess, table, columns
 * and conditionType must all be set before generating.
 */
package com.fentalix.java_beans;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class PostProcessBean {
    /**
     * typeProcess and table are read at the same index, so table needs at least as many entries as
     * typeProcess. seq is only stored and returned here.
     */
    private ArrayList<String> typeProcess, table, seq;
    /**
     * generatedQuery starts empty and doubles as the cache; the empty string means the text has
     * not been built yet.
     */
    private String formId, controlId, prePostQueryId, generatedQuery = "";
    /**
     * columns supplies both the SET assignments and the INSERT column and value lists.
     */
    private ArrayList<Column> columns;
    /**
     * Every non-ADD statement gets a WHERE clause made from all of these conditions.
     */
    private List<OfflineQueryCondition> conditionType;

    /**
     * Emits one INSERT INTO per ADD entry, each ending in ";". Example: table T, columns a
     * CONSTANT x and b CONTROL c gives "INSERT INTO T (a,b) VALUES ( 'x', '~c~');".
     */
    private String getInsertGeneratedQuery() {
        // When called from getGeneratedQuery, the field is still empty, so the text is always
        // built fresh there.
        if (!generatedQuery.equalsIgnoreCase(""))
            return generatedQuery;
        else {
            StringBuilder generatedQuery = new StringBuilder();
            for (int i = 0; i < typeProcess.size(); i++)
            {
                String processType = typeProcess.get(i);
                if(processType.equalsIgnoreCase("ADD"))
                {
                    processType = "INSERT INTO";
                }
                else
                {
                    // Non-ADD entries are skipped because getGeneratedQuery writes them.
                    continue;
                }
                generatedQuery.append(processType);
                String tableName = table.get(i);
                generatedQuery.append(" ").append(tableName);
                String columnNames = "";
                String values = "";
                for (int j = 0; j < columns.size(); j++) {
                    Column column = columns.get(j);
                    columnNames = columnNames.concat(column.getColumnName());
                    // A column type other than these three adds no value but still adds its name
                    // and comma, so the name and value lists can differ in length.
                    if (column.getColumnType().equalsIgnoreCase("CONSTANT")) {
                        values = values.concat(" ").concat("'").concat(column.getColumnValue()).concat("'");
                    } else if (column.getColumnType().equalsIgnoreCase("CONTROL")) {
                        values = values.concat(" ").concat("'~").concat(column.getColumnValue()).concat("~'");
                    } else if (column.getColumnType().equalsIgnoreCase("FORM_FIELD")) {
                        values = values.concat(" ").concat("'~").concat(column.getColumnValue()).concat("~'");
                    }
                    // Commas go only between items, never after the last one.
                    if (columns.size() != j + 1) {
                        columnNames = columnNames.concat(",");
                        values = values.concat(",");
                    }
                }
                generatedQuery.append(" ").append("(").append(columnNames).append(")").append(" VALUES (").append(values).append(")").append(";");
            }
            // When reached from getGeneratedQuery, this cached value is overwritten at the end of
            // that method.
            this.generatedQuery = generatedQuery.toString();
            return this.generatedQuery;
        }
    }


    /**
     * Example: typeProcess [UPDATE], table [T], column a CONSTANT 1, condition id = PAGECONSTANT 5
     * gives "UPDATE T SET a = '1' WHERE id = '5'".
     */
    public String getGeneratedQuery() {
        if (!generatedQuery.equalsIgnoreCase(""))
            return generatedQuery;
        else {
            StringBuilder generatedQuery = new StringBuilder();
            // ADD entries are only flagged here so that all inserts come after the other
            // statements.
            boolean hasAddProcess = false;
            for (int i = 0; i < typeProcess.size(); i++) {
                String processType = typeProcess.get(i);
                if(processType.equalsIgnoreCase("ADD")) {
                    hasAddProcess = true;
                    continue;
                }
                // ";" goes before every statement except the first, so the non-ADD statements
                // carry no trailing ";".
                if (generatedQuery.length() > 0) {
                    generatedQuery.append(";");
                }
                generatedQuery.append(processType);
                String tableName = table.get(i);
                generatedQuery.append(" ").append(tableName);
                // Only UPDATE gets SET, but other types still get the column assignments and the
                // WHERE clause.
                if (processType.equalsIgnoreCase("UPDATE")) {
                    generatedQuery.append(" ").append("SET");
                }
                addColumns(generatedQuery);
                generatedQuery.append(" ").append("WHERE");
                for (int j = 0; j < conditionType.size(); j++) {
                    OfflineQueryCondition condition = conditionType.get(j);
                    String operandTypeSecond = condition.getOperandTypeSecond();
                    String operator = condition.getOperator();
                    // The operator text is written verbatim into the clause; like, llike and rlike
                    // only decide where % is added to the second operand.
                    boolean isLike = operator.equalsIgnoreCase("like");
                    boolean isLeftLike = operator.equalsIgnoreCase("llike");
                    boolean isRightLike = operator.equalsIgnoreCase("rlike");

                    String secondOperand;
                    // FORM_FIELD values are quoted and wrapped in tildes. For example, operator
                    // llike with value v gives '%~v~'.
                    if (operandTypeSecond.equalsIgnoreCase("FORM_FIELD")) {
                        if (isLike)
                            secondOperand = "'%~" + condition.getOperandValueSecond() + "~%'";
                        else if (isLeftLike)
                            secondOperand = "'%~" + condition.getOperandValueSecond() + "~'";
                        else if (isRightLike)
                            secondOperand = "'~" + condition.getOperandValueSecond() + "~%'";
                        else
                            secondOperand = "'~" + condition.getOperandValueSecond() + "~'";
                    } else if (operandTypeSecond.equalsIgnoreCase("PAGECONSTANT")) {
                        // PAGECONSTANT values are quoted literals. For example, like with abc
                        // gives '%abc%'.
                        if (isLike)
                            secondOperand = "'%" + condition.getOperandValueSecond() + "%'";
                        else if (isLeftLike)
                            secondOperand = "'%" + condition.getOperandValueSecond() + "'";
                        else if (isRightLike)
                            secondOperand = "'" + condition.getOperandValueSecond() + "%'";
                        else
                            secondOperand = "'" + condition.getOperandValueSecond() + "'";
                    } else {
                        // Any other operand type is written unquoted, with % still added for the
                        // like variants.
                        if (isLike)
                            secondOperand = "%" + condition.getOperandValueSecond() + "%";
                        else if (isLeftLike)
                            secondOperand = "%" + condition.getOperandValueSecond();
                        else if (isRightLike)
                            secondOperand = condition.getOperandValueSecond() + "%";
                        else
                            secondOperand = condition.getOperandValueSecond();
                    }
                    generatedQuery.append(" ").append(condition.getOperandValueFirst()).append(" ").append(operator).append(" ").append(secondOperand);
                    // Condition j's nextOperator joins it to condition j+1, so the last
                    // condition's nextOperator is never used.
                    if ((j + 1) < conditionType.size()) {
                        generatedQuery.append(" ").append(condition.getNextOperator());
                    }
                }
            }
            // ADD processes are built as INSERT statements
            if (hasAddProcess)
            {
                // The insert text already ends with ";"; this ";" only separates it from the
                // statements before it.
                if (generatedQuery.length() > 0) {
                    generatedQuery.append(";");
                }
                // This call builds the inserts before the cache is written, because the field is
                // still empty at this point.
                generatedQuery.append(getInsertGeneratedQuery());
            }
            this.generatedQuery = generatedQuery.toString();
            return this.generatedQuery;
        }
    }

    /**
     * Appends comma-separated "name = value" pairs, quoting values the same way as the INSERT
     * builder.
     */
    private void addColumns(StringBuilder generatedQuery) {
        for (int j = 0; j < columns.size(); j++) {
            Column column = columns.get(j);
            generatedQuery.append(" ").append(column.getColumnName()).append(" ").append("=");
            // A column of any other type leaves "name =" with no value after it.
            if (column.getColumnType().equalsIgnoreCase("CONSTANT")) {
                generatedQuery.append(" ").append("'").append(column.getColumnValue()).append("'");
            } else if (column.getColumnType().equalsIgnoreCase("CONTROL")) {
                generatedQuery.append(" ").append("'~").append(column.getColumnValue()).append("~'");
            } else if (column.getColumnType().equalsIgnoreCase("FORM_FIELD")) {
                generatedQuery.append(" ").append("'~").append(column.getColumnValue()).append("~'");
            }
            if (columns.size() != (j + 1)) {
                generatedQuery.append(",");
            }
        }
    }

    public String getPrePostQueryId() {
        return prePostQueryId;
    }

    public ArrayList<String> getSeq() {
        return seq;
    }

    public ArrayList<String> getTypeProcess() {
        return typeProcess;
    }

    public List<OfflineQueryCondition> getConditionType() {
        return conditionType;
    }

    public ArrayList<String> getTable() {
        return table;
    }

    public String getFormId() {
        return formId;
    }

    public String getControlId() {
        return controlId;
    }

    public ArrayList<Column> getColumns() {
        return columns;
    }

    public void setPrePostQueryId(String prePostQueryId) {
        this.prePostQueryId = prePostQueryId;
    }

    public void setTypeProcess(ArrayList<String> typeProcess) {
        this.typeProcess = typeProcess;
    }

    public void setConditionType(List<OfflineQueryCondition> conditionType) {
        this.conditionType = conditionType;
    }

    public void setSeq(ArrayList<String> seq) {
        this.seq = seq;
    }

    public void setTable(ArrayList<String> table) {
        this.table = table;
    }

    public void setColumns(ArrayList<Column> columns) {
        this.columns = columns;
    }

    public void setFormId(String formId) {
        this.formId = formId;
    }

    public void setControlId(String controlId) {
        this.controlId = controlId;
    }

    /**
     * A non-static inner class, so each Column instance needs an enclosing PostProcessBean.
     * columnOperation is stored but not read by the query builders.
     */
    public class Column implements Serializable {
        private String columnValue, columnName, columnType, columnOperation;

        public String getColumnName() {
            return columnName;
        }

        public String getColumnOperation() {
            return columnOperation;
        }

        public String getColumnType() {
            return columnType;
        }

        public String getColumnValue() {
            return columnValue;
        }

        public void setColumnName(String columnName) {
            this.columnName = columnName;
        }

        public void setColumnOperation(String columnOperation) {
            this.columnOperation = columnOperation;
        }

        public void setColumnType(String columnType) {
            this.columnType = columnType;
        }

        public void setColumnValue(String columnValue) {
            this.columnValue = columnValue;
        }
    }
}
