package unnamed;

/**
 * One call per merged block; a rowSpan and columnSpan of 1 give a single-position cell.
 */
public interface CellFactory {

    /**
     * Creates a cell covering the given rows and columns.
     * @param topRow Top row of the cell
     * @param firstColumn First column of the cell
     * @param rowSpan Number of rows this cell spans
     * @param columnSpan Number of columns this cell spans
     * @param tableId The table ID
     * @return newly constructed TableCell
     */
    TableCell newCell(int topRow, int firstColumn, int rowSpan, int columnSpan, long tableId);
}
