/*
 * Builds an in-memory database whose root holds only a state model and a delayed execution
 * manager, then asks the ScheduledTasks state for its tree node in a read access. The write access
 * runs first and sets the root, and the read access uses ModelRoot.current() on that root. The
 * node must be a ScheduledTasksStateFolderTreeDataNode of that state type with the German name
 * "Geplante Aktionen", no children and no error.
 */
package com.calnolio.sarah.database.model.state;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.calnolio.sarah.database.model.ModelRoot;
import com.calnolio.sarah.database.model.SarahModelRoot;
import com.calnolio.sarah.database.model.delayedexecution.DelayedExecutionManager;
import com.calnolio.sarah.shared.SarahKeys;
import com.calnolio.sarah.shared.state.ScheduledTasksStateFolderTreeDataNode;
import com.calnolio.sarah.shared.state.StateFolderTreeDataNode;

import ln.imdb.ModuleIMDB;
import ln.imdb.ReadAccess;
import ln.imdb.WriteAccess;
import ln.imdb.persistent.LogConstructorElement;
import ln.imdb.string.ModelKey;

import org.junit.jupiter.api.Test;

/**
 * The call that the state data model generator makes on every job change: the ScheduledTasks
 * state of the model's state model builds its folder node.
 */
class ScheduledTasksStateTest
{
    @Test
    void jobChangeBuildsTheScheduledTasksFolder() throws Exception
    {
        // The model key names this test's own database, so it does not share state with other
        // tests.
        ModuleIMDB imdb = new ModuleIMDB(new ModelKey("ScheduledTasksStateTest"), ModuleIMDB.BASE_MODULE_ID, null);
        // A root as a restore rebuilds it, with only the fields this call reads.
        imdb.executeParallelAndWait(new WriteAccess<Object>("create")
        {
            @Override
            protected void execute()
            {
                // The log constructor leaves the root's fields empty; setField fills in only the
                // two fields this call needs.
                SarahModelRoot root = new SarahModelRoot(new LogConstructorElement<>());
                setField(root, "stateModel", new SarahStateModel(SarahKeys.ObjectIDs.STATE_MODEL_OID));
                setField(root, "delayedExecutionManager", new DelayedExecutionManager());
                imdb.setRoot(root);
            }
        });

        StateFolderTreeDataNode folder = imdb.executeParallelAndWait(new ReadAccess<StateFolderTreeDataNode>("read")
        {
            @Override
            protected void execute()
            {
                // Null goes in as the argument; the node is built from the state model of the root
                // set above.
                setResult(ModelRoot.current().getStateModel().getState(SarahKeys.Constants.StateType.ScheduledTasks)
                        .createStateTreeDataNode(null));
            }
        });

        assertTrue(folder instanceof ScheduledTasksStateFolderTreeDataNode);
        assertSame(SarahKeys.Constants.StateType.ScheduledTasks, folder.getStateType());
        assertEquals("Geplante Aktionen", folder.getNameData().toString());
        assertEquals(0, folder.getChildCount());
        assertFalse(folder.isErrorState());
    }

    /**
     * Finds the field by name among the root's persistent fields and writes it directly through
     * _ln_setFieldValue. A name that matches no field throws IllegalArgumentException, so a
     * renamed field fails the test at once.
     */
    private static void setField(SarahModelRoot root, String name, Object value)
    {
        for (int i = 0; i < root._ln_getFieldCount(); i++)
        {
            if (name.equals(root._ln_getFieldName(i)))
            {
                root._ln_setFieldValue(i, value);
                return;
            }
        }
        throw new IllegalArgumentException(name);
    }
}
