/*
 * Captures the including part of an RQL where-condition as a set of column names plus a level
 * count. The values are read from the interpreter's AST transformer, and an empty marker is used
 * when that part is absent.
 */
package com.calnolio.sarah.servlet.web.res;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import calnolio.api.modelling.parser.rql.RQLAstTransformer;
import calnolio.plaf.jre.service.res.messaging.RQLWhereConditionInterpreter;

/**
 * Column names and level count of the including part of an RQL condition.
 */
class IncludingSpec {
    
    /**
     * Shared marker for a condition without including levels: an immutable empty set and -1
     * levels. Callers get this same instance rather than a new object.
     */
    static final IncludingSpec EMPTY = new IncludingSpec(Collections.emptySet(), -1);
    
    static IncludingSpec fromInterpreter(RQLWhereConditionInterpreter interpreter) {
        final RQLAstTransformer astTransformer = interpreter.getAstTransformer();
        if (!astTransformer.hasIncludingLevels()) {
            return EMPTY;
        }
        // The column names are copied into a new HashSet owned by this object. get() on the level
        // count is reached only after hasIncludingLevels() has returned true.
        return new IncludingSpec(
                new HashSet<>(astTransformer.getIncludingColumnNames()),
                astTransformer.getIncludingLevels().get()
        );
    }
    
    private final Set<String> columnNames;
    private final int levels;

    IncludingSpec(Set<String> columnNames, int levels) {
        this.columnNames = columnNames;
        this.levels = levels;
    }

    Set<String> getColumnNames() {
        return columnNames;
    }

    int getLevels() {
        return levels;
    }
}
