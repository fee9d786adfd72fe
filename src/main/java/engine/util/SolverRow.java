package engine.util;

/**
 * One row of the solver: variable = constant + the terms in table.
 */
public class SolverRow {
    public SolverVariable variable;
    public float constant;
    public final RowTable table;

    public SolverRow(RowTable.Cache cache) {
        this.table = new RowTable(this, cache);
    }
}
