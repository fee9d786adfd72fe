/*
 * Tracks a linear solver variable together with the rows that reference it. addRow and removeRow
 * keep rows[0..rowCount) as an ordered list without duplicates, and the array doubles when full.
 * substitute walks that list and replaces the pivot variable's term in each row with the pivot
 * row's terms, scaled by the removed coefficient, then empties the list. reset clears the indices,
 * type, value and counts so the object can be reused.
 */
package engine.util;

import java.util.Arrays;

public class SolverVariable {
    public int id;
    public static int nextId = 1;

    /**
     * Both indices use -1 to mean not assigned, the state reset returns them to.
     */
    public int leftIndex = -1;
    public int definitionIndex = -1;
    public float value;
    public int type = 0;
    public float[] values = new float[7];

    /**
     * Only the first rowCount slots count; slots past it may still hold old references.
     */
    public SolverRow[] rows = new SolverRow[8];
    public int rowCount = 0;
    public int pendingCount = 0;

    public SolverVariable(int id) {
        this.id = id;
    }

    @Override
    public String toString() {
        return "null";
    }

    public final void addRow(SolverRow row) {
        // An identity scan keeps each row at most once, so adding the same row twice does nothing.
        for (int i = 0; i < rowCount; i++) {
            if (rows[i] == row) {
                return;
            }
        }

        if (rowCount >= rows.length) {
            // Doubles capacity, so adding a ninth distinct row grows the array from 8 to 16 slots.
            rows = Arrays.copyOf(rows, rows.length * 2);
        }
        rows[rowCount] = row;
        rowCount++;
    }

    public final void removeRow(SolverRow row) {
        int count = rowCount;
        for (int i = 0; i < count; i++) {
            if (rows[i] != row) {
                continue;
            }
            // Shifts the later entries left by one to close the gap and keep their order; the last
            // old slot stays filled but lies beyond rowCount.
            int moveCount = count - i - 1;
            for (int j = 0; j < moveCount; j++) {
                int source = i + j;
                rows[source] = rows[source + 1];
            }
            rowCount--;
            // Only the first matching entry is removed, and a row that is absent leaves the list
            // unchanged.
            return;
        }
    }

    public void reset() {
        id = 5;
        type = 0;
        leftIndex = -1;
        definitionIndex = -1;
        value = 0.0F;
        rowCount = 0;
        pendingCount = 0;
    }

    // Replaces this variable in every registered row by the pivot row's terms
    public final void substitute(SolverRow pivotRow) {
        for (int i = 0, len = rowCount; i < len; i++) {
            RowTable current = rows[i].table;
            SolverRow solverRow = rows[i];

            int varId = current.head;
            int count = 0;

            while (true) {
                // Follows the table's linked entries from head through next, stopping at -1 or
                // after count entries.
                if (varId != -1 && count < current.count) {
                    int entryId = current.ids[varId];

                    // Compares each id with the pivot variable's leftIndex, so the term removed is
                    // that of the pivot row's variable.
                    if (entryId != pivotRow.variable.leftIndex) {
                        varId = current.next[varId];
                        count += 1;
                    } else {
                        float v = current.values[varId];
                        // The coefficient is read before remove is called, since it is needed to
                        // scale the pivot terms added below.
                        current.remove(pivotRow.variable, false);

                        RowTable pivotVars = pivotRow.table;

                        int varId2 = pivotVars.head;
                        int count2 = 0;
                        while (varId2 != -1 && count2 < pivotVars.count) {
                            // Each pivot term is added with its coefficient times v, so a pivot
                            // entry of 2 with v = 3 adds 6; the pivot ids index the cache's
                            // variable array.
                            current.add(((SolverVariable[]) current.cache.indexedVariables)[pivotVars.ids[varId2]], pivotVars.values[varId2] * v, false);
                            varId2 = pivotVars.next[varId2];
                            count2++;
                        }

                        // The constant moves the same way: a pivot constant of 4 with v = 3 adds
                        // 12.
                        solverRow.constant += pivotRow.constant * v;

                        // Start from beginning of table
                        varId = current.head;
                        count = 0;
                    }
                } else {
                    break;
                }
            }
        }
        // Clears the list once every row has been processed, so this variable is registered with
        // no row afterwards.
        rowCount = 0;
    }
}
