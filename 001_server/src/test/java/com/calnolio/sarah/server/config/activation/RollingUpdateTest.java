package com.calnolio.sarah.server.config.activation;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.calnolio.program.SwReleaseId;

import java.util.function.Supplier;

import ln.base_data.text.Name;
import ln.base_data.time.period.Time;
import ln.base_data.time.point.UTC;
import ln.imdb.Database;
import ln.imdb.DatabaseType;
import ln.imdb.ModuleIMDB;
import ln.imdb.WriteAccess;
import ln.imdb.string.ModelKey;
import ln.xml.LNElement;

import org.junit.jupiter.api.Test;

/**
 * A rolling update hands out the slots of its current stage: one per serial id, none when full or
 * after the stage ended; the next stage runs on from the end of the last.
 */
class RollingUpdateTest
{
    private static final UTC NOON = UTC.valueOf(1_800_000_000_000L);

    private static <T> T inWriteAccess(Supplier<T> supplier) throws Exception
    {
        ModelKey modelKey = new ModelKey(Name.valueOf(ModelKey.makeValid("rolling_update_test")));
        ModuleIMDB imdb = new ModuleIMDB(modelKey, ModuleIMDB.BASE_MODULE_ID, null);
        new Database(modelKey, DatabaseType.WRITE).addIMDB(imdb);
        return imdb.getDatabaseAccessExecutor().execute(new WriteAccess<T>("test") {
            @Override
            protected void execute()
            {
                setResult(supplier.get());
            }
        });
    }

    @Test
    void slotsAreHandedOutOncePerSerialIdWhileTheStageIsOpen() throws Exception
    {
        inWriteAccess(() -> {
            assertThrows(IllegalArgumentException.class,
                () -> new RollingUpdate(SwReleaseId.of("11.0.0.1"), "pd", NOON, 0));

            RollingUpdate update = new RollingUpdate(SwReleaseId.of("11.0.0.1"), "pd", NOON, 2);
            UTC before = UTC.valueOf(NOON.toEpochMillis() - 1);
            assertEquals(UpdateSlotAllocationResult.ALLOCATED, update.allocateSlot(before, "A"));
            assertEquals(UpdateSlotAllocationResult.SERIAL_ID_ALREADY_ALLOCATED_SLOT, update.allocateSlot(before, "A"));
            assertEquals(UpdateSlotAllocationResult.ALLOCATED, update.allocateSlot(before, "B"));
            assertEquals(UpdateSlotAllocationResult.NO_SLOTS_AVAILABLE, update.allocateSlot(before, "C"));

            update.startNextStage(Time.valueOf(2, 0, 0), 5);
            assertEquals(1, update.getCurrentStage().getNumber());
            assertEquals(UTC.valueOf(NOON.toEpochMillis() + 2 * 3600_000L), update.getCurrentStage().getLifetimeEnd());
            assertEquals(UpdateSlotAllocationResult.ALLOCATED, update.allocateSlot(NOON, "C"));
            UTC stageEnd = update.getCurrentStage().getLifetimeEnd();
            assertEquals(UpdateSlotAllocationResult.NO_SLOTS_AVAILABLE, update.allocateSlot(stageEnd, "D"));

            LNElement stored = update.getLNElement();
            RollingUpdate read = new RollingUpdate(stored);
            assertEquals(SwReleaseId.of("11.0.0.1"), read.getSwReleaseId());
            assertEquals(1, read.getCurrentStage().getAllocatedSlots());
            assertEquals(UpdateSlotAllocationResult.SERIAL_ID_ALREADY_ALLOCATED_SLOT, read.allocateSlot(NOON, "C"));
            return null;
        });
    }
}
