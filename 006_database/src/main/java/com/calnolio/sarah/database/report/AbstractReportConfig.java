/*
 * Base persistent report configuration that holds one reference, the owning ReportNode, in
 * transactional field 0. Reads and writes of the node go through the current transaction's change
 * manager. Subclasses supply panel handling through doSetPanelData and cleanup through doKill. The
 * public setPanelData and kill are final and run the listener, vetoer and dependency notifications
 * around those hooks whenever the concrete class implements the matching interface. The _ln_
 * methods describe the single field to the persistence layer by index.
 */
package com.calnolio.sarah.database.report;

import com.calnolio.identifiable.database.model.listener.IdentifiableDependencyManager;
import com.calnolio.identifiable.database.model.listener.PersistentListener;
import com.calnolio.identifiable.database.model.listener.PersistentListenerSubject;
import com.calnolio.sarah.shared.container.report.ReportMetaInfo;

import java.util.Map;

import ln.base_data.Data;
import ln.imdb.persistent.DefaultPersistentObject;
import ln.imdb.persistent.LogConstructorElement;
import ln.imdb.snapshot.api.DefaultObjectGraphMember;
import ln.imdb.snapshot.api.InstanceConstructorElement;
import ln.imdb.txn.Transaction;
import ln.imdb.veto.KillingVetoer;

public abstract class AbstractReportConfig
    extends DefaultPersistentObject
    implements ReportConfig, DefaultObjectGraphMember
{

    /**
     * This is the backing slot that _ln_getFieldValue and _ln_setFieldValue expose to the
     * persistence layer; the getters use readField instead of this field.
     */
    private ReportNode node;

    private static int nodeFieldIndex = 0;
    private static int swapIndex = 1;

    /** Constructor */
    public AbstractReportConfig(final ReportNode node) {
        super();
        final Transaction ln_trx = Transaction.current();
        // The node is written first, so it is already set when listeners and vetoers are notified.
        this.writeField(node, nodeFieldIndex, ln_trx);
        if (this instanceof PersistentListener) {
            ((PersistentListener) this).fireListenerModified();
        }
        try {
            // An IllegalStateException from the vetoer is rethrown unchanged, because
            // unwrapException returns its argument.
            if (this instanceof KillingVetoer) {
                ((KillingVetoer) this).fireVetoerModified();
            }
        } catch (final IllegalStateException ln_ex) {
            throw unwrapException(ln_ex);
        }
    }

    public long getNodeOID() {
        final Transaction ln_trx = Transaction.current();
        return ((ReportNode) this.readField(nodeFieldIndex, ln_trx)).getObjectID();
    }

    public ReportNode getNode() {
        final Transaction ln_trx = Transaction.current();
        return (ReportNode) this.readField(nodeFieldIndex, ln_trx);
    }

    @Override
    public boolean isAbortable() {
        // Abortability comes from the report type's meta info, looked up by the ID the subclass
        // reports, not from state held by this config.
        return ReportMetaInfo.get(this.getReportMetaInfoID()).isAbortable();
    }

    /**
     * Passes the edit event to the owning node, read in the current transaction.
     */
    public void scheduleModelEditEvent() {
        final Transaction ln_trx = Transaction.current();
        ((ReportNode) this.readField(nodeFieldIndex, ln_trx)).scheduleModelEditEvent();
    }

    @Override
    public final void kill() {
        // The order is: the dependency manager learns the subject is gone, then the listener and
        // vetoer notifications run, and only then the subclass cleanup in doKill; a failure in an
        // earlier step stops the later ones.
        try {
            if (this instanceof PersistentListenerSubject) {
                IdentifiableDependencyManager.current().subjectKilled((PersistentListenerSubject)this);
            }
        } catch (final IllegalStateException ln_ex) {
            throw unwrapException(ln_ex);
        }
        try {
            if (this instanceof PersistentListener) {
                ((PersistentListener) this).fireListenerKilled();
            }
        } catch (final IllegalStateException ln_ex) {
            throw unwrapException(ln_ex);
        }
        try {
            if (this instanceof KillingVetoer) {
                ((KillingVetoer) this).fireVetoerKilled();
            }
        } catch (final IllegalStateException ln_ex) {
            throw unwrapException(ln_ex);
        }
        this.doKill();
    }

    @Override
    public final void setPanelData(final Map<String, Object> panelData) {
        try {
            // Subclass data is stored first, so the modified notifications run after the new panel
            // state is in place; if doSetPanelData throws, no notification fires.
            this.doSetPanelData(panelData);
            if (this instanceof PersistentListener) {
                ((PersistentListener) this).fireListenerModified();
            }
        } catch (final IllegalStateException ln_ex) {
            throw unwrapException(ln_ex);
        }
        try {
            if (this instanceof KillingVetoer) {
                ((KillingVetoer) this).fireVetoerModified();
            }
        } catch (final IllegalStateException ln_ex) {
            throw unwrapException(ln_ex);
        }
    }

    protected abstract void doSetPanelData(final Map<String, Object> panelData);

    /**
     * Hook for subclass cleanup, run last by kill; it does nothing by default.
     */
    protected void doKill() {
    }

    public Object _ln_getFieldValue(final int fldIndex) {
        try {
            // Only index 0 exists; any other index falls through the switch to the
            // IllegalStateException below.
            switch (fldIndex) {
                case 0: {
                    return this.node;
                }
            }
        } catch (final IllegalStateException ln_ex) {
            throw unwrapException(ln_ex);
        }
        throw new IllegalStateException("wrong index: " + fldIndex);
    }

    public void _ln_setFieldValue(final int fldIndex, final Object fldValue) {
        try {
            switch (fldIndex) {
                case 0: {
                    this.node = (ReportNode) fldValue;
                    return;
                }
            }
        } catch (final IllegalStateException ln_ex) {
            throw unwrapException(ln_ex);
        }
        throw new IllegalStateException("wrong index: " + fldIndex);
    }

    @Override
    public int _ln_getFieldCount() {
        // This must match the indices handled by the _ln_ switches, here just the node.
        return 1;
    }

    public String _ln_getFieldName(final int fldIndex) {
        try {
            switch (fldIndex) {
                case 0: {
                    return "node";
                }
            }
        } catch (final IllegalStateException ln_ex) {
            throw unwrapException(ln_ex);
        }
        throw new IllegalStateException("wrong index: " + fldIndex);
    }

    public boolean _ln_isSwappedField(final int fldIndex) {
        try {
            switch (fldIndex) {
                case 0: {
                    // The node is held in the regular field, not in transaction swap data.
                    return false;
                }
            }
        } catch (final IllegalStateException ln_ex) {
            throw unwrapException(ln_ex);
        }
        throw new IllegalStateException("wrong index: " + fldIndex);
    }

    private Object readField(final int fldIndex,
        final Transaction ln_trx) {
        // Field indices start at 0 in this class, so the change manager index equals fldIndex.
        return this._ln_getChangeManager(ln_trx).getFieldValue(this, 0
            + fldIndex, ln_trx);
    }

    private void writeField(final Object fldValue, final int fldIndex,
        final Transaction ln_trx) {
        this._ln_getChangeManager(ln_trx).setFieldValue(this, 0 + fldIndex,
            fldValue, ln_trx);
    }

    private Object readSwapField(final int fldIndex, final Transaction ln_trx) {
        // Swap data is addressed after the superclass's field count; for example, fldIndex 1 with
        // a superclass count of n gives slot n+1.
        return ln_trx.readSwapData(this, super._ln_getFieldCount() + fldIndex);
    }

    private void writeSwapField(final Object fldValue, final int fldIndex, final Transaction ln_trx) {
        ln_trx.writeSwapData(this, super._ln_getFieldCount() + fldIndex, (Data) fldValue);
    }

    /**
     * The constructors taking a log or instance element only delegate to the superclass; they
     * neither write the node nor fire notifications.
     */
    public AbstractReportConfig(final LogConstructorElement constructorLog) {
        super(constructorLog);
    }

    public AbstractReportConfig(final InstanceConstructorElement constructorLog) {
        super(constructorLog);
    }
    private static IllegalStateException unwrapException(final IllegalStateException ln_ex) {
        return ln_ex;
    }
}
