/*
 * Checks two static rules of EolWarningDialogCreator: which LTS year and release name follow a
 * given date, and which users see the end-of-life warning. The dates sit on both sides of the
 * first Monday of November. The users differ only in their master flag, administrator flag and
 * database access role.
 */
package com.calnolio.sarah.client.user;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.calnolio.user.shared.datamodel.UserTreeDataNode;
import com.calnolio.user.shared.datamodel.role.databaseaccess.DatabaseAccessRole;

import java.time.LocalDate;
import java.util.Map;

import ln.base_data.text.Name;

import org.junit.jupiter.api.Test;

/**
 * Who is told that the running release reaches its end of life, and which LTS release is named.
 */
class EolWarningDialogCreatorTest {

    /**
     * Only the master flag, administrator flag and role vary between cases; every other
     * constructor argument is fixed.
     */
    private static UserTreeDataNode user(boolean master, boolean administrator, DatabaseAccessRole role) {
        return new UserTreeDataNode(7L, Name.valueOf("u"), "User", null, "u", "", "", "", null, true, master,
            administrator, role, Map.of());
    }

    @Test
    void theNextLtsYearStartsOnTheFirstMondayOfNovember() {
        // 3 November 2024 is the Sunday before the first Monday, so the year is still 24; the
        // Monday, 4 November, moves it to 25.
        assertEquals(24, EolWarningDialogCreator.getLtsYear(LocalDate.of(2024, 11, 3)));
        assertEquals(25, EolWarningDialogCreator.getLtsYear(LocalDate.of(2024, 11, 4)));
        assertEquals(25, EolWarningDialogCreator.getLtsYear(LocalDate.of(2025, 1, 1)));
        // In 2025 the first Monday is 3 November, so 2 November still gives 25 and 3 November
        // gives 26.
        assertEquals(25, EolWarningDialogCreator.getLtsYear(LocalDate.of(2025, 11, 2)));
        assertEquals(26, EolWarningDialogCreator.getLtsYear(LocalDate.of(2025, 11, 3)));
        // 1 December 2025 is past that Monday, so the release name carries 26.
        assertEquals("Examplesoft 26 LTS", EolWarningDialogCreator.getLtsReleaseName(LocalDate.of(2025, 12, 1)).toString());
    }

    @Test
    void onlyMastersAdministratorsAndEditorsAreWarned() {
        // Any one of the master flag, the administrator flag or the EDITOR role is enough; an
        // OBSERVER without either flag is refused.
        assertTrue(EolWarningDialogCreator.canSeeEolWarning(user(true, false, DatabaseAccessRole.NO_ACCESS)));
        assertTrue(EolWarningDialogCreator.canSeeEolWarning(user(false, true, DatabaseAccessRole.OBSERVER)));
        assertTrue(EolWarningDialogCreator.canSeeEolWarning(user(false, false, DatabaseAccessRole.EDITOR)));
        assertFalse(EolWarningDialogCreator.canSeeEolWarning(user(false, false, DatabaseAccessRole.OBSERVER)));
    }
}
