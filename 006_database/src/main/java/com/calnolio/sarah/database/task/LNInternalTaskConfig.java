package com.calnolio.sarah.database.task;

import com.calnolio.identifiable.database.model.AbstractModelRoot;
import com.calnolio.identifiable.database.model.Indexable;
import com.calnolio.sarah.database.model.ModelRoot;
import com.calnolio.sarah.server.task.LNInternalTask;

import ln.base_data.Data;
import ln.imdb.DatabaseAccessExecutor;
import ln.imdb.persistent.DefaultPersistentObject;
import ln.imdb.persistent.LogConstructorElement;
import ln.imdb.snapshot.api.DefaultObjectGraphMember;
import ln.imdb.snapshot.api.InstanceConstructorElement;

import org.jetbrains.annotations.NotNull;

/**
 * Base class of the persistent configurations of LNInternalTasks.
 */
public abstract class LNInternalTaskConfig extends DefaultPersistentObject implements Indexable, DefaultObjectGraphMember
{
    private static int instanceCount = 0;

    /**
     * DefaultConstructor
     */
    public LNInternalTaskConfig()
    {
        /* empty */
    }

    /* indexable implementation */

    /**
     * An LNInternalTaskConfig counts as deleted if it is not present in the class index of the current model.
     */
    @Override
    public boolean isDeleted( AbstractModelRoot rootObject)
    {
        // Membership is read from the class index of ModelRoot.current(). The rootObject argument
        // is not consulted.
        return !ModelRoot.current().getIndexManager().getLNinternalTaskConfigClassIndex().isPresent( this);
    }

    /**
     * @return true if LNInternalTask is configured and can be allowed to run
     */
    public abstract boolean isLNInternalTaskConfigured();

    /**
     * Human readable name of the LNInternalTask.
     *
     * @return non-null Text which is a human readable name of the LNInternalTask
     */
    @NotNull
    public abstract Data getLNInternalTaskName();

    /**
     * Here LNInternalTaskConfig needs to give a LNInternalTask.
     *
     * @param executor create a new LNInternalTask for the given executor
     * @return LNInternalTask
     */
    public abstract LNInternalTask getLNInternalTask( DatabaseAccessExecutor executor);

    /**
     *
     * @see DefaultPersistentObject#DefaultPersistentObject(ln.imdb.persistent.LogConstructorElement)
     */
    public LNInternalTaskConfig( final LogConstructorElement c)
    {
        // Constructor for rebuilding a config from a LogConstructorElement. All handling is left
        // to DefaultPersistentObject.
        super( c);
    }

    /**
     *
     * @see DefaultPersistentObject#DefaultPersistentObject(ln.imdb.snapshot.api.InstanceConstructorElement)
     */
    public LNInternalTaskConfig( final InstanceConstructorElement c)
    {
        // Constructor for rebuilding a config from an InstanceConstructorElement. All handling is
        // left to DefaultPersistentObject.
        super( c);
    }
}
