/*
 * Checks slot allocation of a rolling update across two stages, and its storage round trip, in one
 * write access on a new test database. The first stage takes at most two serial ids. The second
 * stage is numbered 1, has five slots and ends two hours after the fixed start instant.
 */
package com.calnolio.sarah.server.config.activation;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.calnolio.program.SwReleaseId;
import com.calnolio.sarah.server.config.TestDatabase;

import ln.base_data.time.period.Time;
import ln.base_data.time.point.UTC;
import ln.xml.LNElement;

import org.junit.jupiter.api.Test;

/**
 * A rolling update hands out the slots of its current stage: one per serial id, none when full or
 * after the stage ended; the next stage runs on from the end of the last.
 */
class RollingUpdateTest
{
    /**
     * A fixed start instant, so the expected stage end can be computed exactly.
     */
    private static final UTC NOON = UTC.valueOf(1_800_000_000_000L);

    @Test
    void slotsAreHandedOutOncePerSerialIdWhileTheStageIsOpen() throws Exception
    {
        TestDatabase.inWriteAccess("rolling_update_test", () -> {
            // A stage with zero slots is rejected on construction.
            assertThrows(IllegalArgumentException.class,
                () -> new RollingUpdate(SwReleaseId.of("11.0.0.1"), "pd", NOON, 0));

            RollingUpdate update = new RollingUpdate(SwReleaseId.of("11.0.0.1"), "pd", NOON, 2);
            UTC before = UTC.valueOf(NOON.toEpochMillis() - 1);
            assertEquals(UpdateSlotAllocationResult.ALLOCATED, update.allocateSlot(before, "A"));
            // A second request from the same serial id takes no new slot, so two distinct ids fill
            // the stage.
            assertEquals(UpdateSlotAllocationResult.SERIAL_ID_ALREADY_ALLOCATED_SLOT, update.allocateSlot(before, "A"));
            assertEquals(UpdateSlotAllocationResult.ALLOCATED, update.allocateSlot(before, "B"));
            assertEquals(UpdateSlotAllocationResult.NO_SLOTS_AVAILABLE, update.allocateSlot(before, "C"));

            // The new stage lasts two hours, so its end is NOON plus 2 × 3,600,000 ms = 7,200,000
            // ms.
            update.startNextStage(Time.valueOf(2, 0, 0), 5);
            assertEquals(1, update.getCurrentStage().getNumber());
            assertEquals(UTC.valueOf(NOON.toEpochMillis() + 2 * 3600_000L), update.getCurrentStage().getLifetimeEnd());
            // C, refused by the full first stage, gets a slot in the new one.
            assertEquals(UpdateSlotAllocationResult.ALLOCATED, update.allocateSlot(NOON, "C"));
            UTC stageEnd = update.getCurrentStage().getLifetimeEnd();
            // At exactly the lifetime end the stage is closed, which is reported as
            // NO_SLOTS_AVAILABLE.
            assertEquals(UpdateSlotAllocationResult.NO_SLOTS_AVAILABLE, update.allocateSlot(stageEnd, "D"));

            LNElement stored = update.getLNElement();
            RollingUpdate read = new RollingUpdate(stored);
            assertEquals(SwReleaseId.of("11.0.0.1"), read.getSwReleaseId());
            assertEquals(1, read.getCurrentStage().getAllocatedSlots());
            // The read copy still holds C's slot in the current stage.
            assertEquals(UpdateSlotAllocationResult.SERIAL_ID_ALREADY_ALLOCATED_SLOT, read.allocateSlot(NOON, "C"));
            return null;
        });
    }
}
