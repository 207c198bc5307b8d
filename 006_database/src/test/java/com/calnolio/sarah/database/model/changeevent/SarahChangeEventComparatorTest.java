package com.calnolio.sarah.database.model.changeevent;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * The columns of the change event report: known columns in their fixed order, then the others
 * alphabetically, case ignored.
 */
class SarahChangeEventComparatorTest
{
    @Test
    void knownColumnsComeFirstInTheirOrderThenTheOthersAlphabetically()
    {
        List<Object> columns = new ArrayList<>(List.of("zeta", "nameParameterColumnKey", "Alpha", "timeColumnKey",
            "permissionChangedKey", "beta", "userColumnKey"));
        columns.sort(new SarahChangeEventComparator());
        assertEquals(List.of("timeColumnKey", "userColumnKey", "nameParameterColumnKey", "permissionChangedKey",
            "Alpha", "beta", "zeta"), columns);

        assertEquals(0, new SarahChangeEventComparator().compare("ALPHA", "alpha"));
    }
}
