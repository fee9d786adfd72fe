package engine.util;

import java.util.Arrays;

/**
 * A row's terms as a linked list over parallel arrays: ids[i] is a variable's id (-1 marks a free
 * slot), values[i] its coefficient and next[i] the following entry (-1 ends the list).
 */
public class RowTable {
    public final SolverRow row;
    public final Cache cache;
    public int head = -1;
    public int count = 0;
    public int[] ids = new int[8];
    public int[] next = new int[8];
    public float[] values = new float[8];

    public RowTable(SolverRow row, Cache cache) {
        this.row = row;
        this.cache = cache;
        Arrays.fill(ids, -1);
    }

    /**
     * Adds value to the variable's coefficient; a term whose coefficient becomes 0 is removed.
     */
    public final void add(SolverVariable variable, float value, boolean removeFromDefinition) {
        for (int i = head; i != -1; i = next[i]) {
            if (ids[i] == variable.id) {
                values[i] += value;
                if (values[i] == 0) {
                    remove(variable, removeFromDefinition);
                }
                return;
            }
        }
        int slot = 0;
        while (slot < ids.length && ids[slot] != -1) {
            slot++;
        }
        if (slot == ids.length) {
            ids = Arrays.copyOf(ids, slot * 2);
            Arrays.fill(ids, slot, ids.length, -1);
            next = Arrays.copyOf(next, slot * 2);
            values = Arrays.copyOf(values, slot * 2);
        }
        ids[slot] = variable.id;
        values[slot] = value;
        next[slot] = head;
        head = slot;
        count++;
        variable.addRow(row);
    }

    public final void remove(SolverVariable variable, boolean removeFromDefinition) {
        for (int i = head, previous = -1; i != -1; previous = i, i = next[i]) {
            if (ids[i] == variable.id) {
                if (previous == -1) {
                    head = next[i];
                } else {
                    next[previous] = next[i];
                }
                ids[i] = -1;
                count--;
                if (removeFromDefinition) {
                    variable.removeRow(row);
                }
                return;
            }
        }
    }

    /**
     * The solver's variables, indexed by id.
     */
    public static class Cache {
        public SolverVariable[] indexedVariables;
    }
}
