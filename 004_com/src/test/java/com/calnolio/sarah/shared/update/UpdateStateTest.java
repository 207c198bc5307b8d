/*
 * The tests serialise an UpdateState with toByteArray and parse the bytes with the byte-array
 * constructor. They check that offered versions come back sorted with their states and that an
 * error message comes back unchanged. They also check the static rule for legacy versions, which
 * depends on the version numbers and the build date.
 */
package com.calnolio.sarah.shared.update;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.calnolio.lisa.RelLCPhase;
import com.calnolio.lisa.update.StatedSoftwareVersion;
import com.calnolio.lisa.util.SoftwareVersion;

import java.util.List;
import java.util.stream.Collectors;

import ln.base_data.time.point.Date;

import org.junit.jupiter.api.Test;

/**
 * The server tells a client which versions it may update to; the client reads the same text back.
 */
class UpdateStateTest
{
    /**
     * Only major, minor, build and date vary; the third number is always 0 and the phase is always
     * GA.
     */
    private static SoftwareVersion version(int major, int minor, int build, Date day)
    {
        return new SoftwareVersion(major, minor, 0, build, day, RelLCPhase.GA);
    }

    @Test
    void offeredVersionsAndTheirStatesReachTheClientSorted()
    {
        SoftwareVersion newer = version(11, 0, 5, Date.valueOf(2021, 3, 4));
        SoftwareVersion older = version(10, 1, 3, Date.valueOf(2020, 6, 1));
        UpdateState sent = new UpdateState();
        sent.addSoftwareVersion(new StatedSoftwareVersion(newer, StatedSoftwareVersion.State.RECOMMENDED));
        sent.addSoftwareVersion(new StatedSoftwareVersion(older, StatedSoftwareVersion.State.DEPRECATED));

        // The bytes are produced for a client on version 10.0.1, and the read side parses them
        // back.
        UpdateState read = new UpdateState(sent.toByteArray(version(10, 0, 1, Date.valueOf(2020, 1, 1)), null));
        assertFalse(read.isError());
        List<StatedSoftwareVersion> versions = read.getAvailableVersions();
        // The newer version was added first but comes back second, so the read side sorts
        // ascending.
        assertEquals(List.of(older, newer),
            versions.stream().map(StatedSoftwareVersion::getSoftwareVersion).collect(Collectors.toList()));
        // Each state still belongs to its own version after the sorting.
        assertEquals(List.of(StatedSoftwareVersion.State.DEPRECATED, StatedSoftwareVersion.State.RECOMMENDED),
            versions.stream().map(StatedSoftwareVersion::getState).collect(Collectors.toList()));
    }

    @Test
    void anErrorOfSeveralLinesReachesTheClientWhole()
    {
        UpdateState sent = new UpdateState();
        // The line break checks that a message of several lines is not cut at its first line.
        sent.setErrorMessage("no access\nlicence expired");

        UpdateState read = new UpdateState(sent.toByteArray(version(10, 0, 1, Date.valueOf(2020, 1, 1)), null));
        assertTrue(read.isError());
        assertEquals("no access\nlicence expired", read.getErrorMessage());
    }

    @Test
    void versionsBuiltBeforeTheirCutoffOrOutsideTheKnownLinesAreLegacy()
    {
        // For 9.1, a build one day before the cutoff is legacy and a build on the cutoff day is
        // not, so the cutoff day itself counts as current.
        assertTrue(UpdateState.isLegacyVersion(version(9, 1, 1, Date.valueOf(2014, 1, 19))));
        assertFalse(UpdateState.isLegacyVersion(version(9, 1, 1, Date.valueOf(2014, 1, 20))));
        assertFalse(UpdateState.isLegacyVersion(version(10, 0, 1, Date.valueOf(2014, 1, 15))));
        assertTrue(UpdateState.isLegacyVersion(version(10, 0, 1, Date.valueOf(2014, 1, 14))));
        // 9.5 is legacy even with a late build date, because its line has no cutoff entry.
        assertTrue(UpdateState.isLegacyVersion(version(9, 5, 1, Date.valueOf(2020, 1, 1))));
    }
}
