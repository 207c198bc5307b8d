/*
 * Models the root folder of the workspace tree, whose display name and attributable type can be
 * taken from a WorkspaceManagerWorkspaceElement name delegate. The delegate sits in one persistent
 * field placed after the superclass's fields. Reads and writes of that field go through the
 * transaction's change manager for Transaction.current(), not through the Java field. A group of
 * _ln_ accessors maps field indexes to names, values and swap flags so the persistence layer can
 * walk the delegate field beside the inherited ones.
 */
package com.calnolio.sarah.database.model.workspace;

import com.calnolio.identifiable.database.model.folder.FolderElement;
import com.calnolio.lisa.help.HelpID;
import com.calnolio.lisa.locale.ModelLocaleManager;
import com.calnolio.lisa.locale.UILocaleManager;
import com.calnolio.sarah.database.model.AbstractFolder;
import com.calnolio.sarah.database.model.attribute.AttributableType;
import com.calnolio.sarah.database.model.workspace.elements.WorkspaceManagerWorkspaceElement;

import java.util.Map;

import ln.base_data.Data;
import ln.base_data.i18n.UIName;
import ln.base_data.text.NameData;
import ln.imdb.persistent.LogConstructorElement;
import ln.imdb.snapshot.api.DefaultObjectGraphMember;
import ln.imdb.snapshot.api.InstanceConstructorElement;
import ln.imdb.txn.Transaction;
import ln.xml.LNElement;

import org.jetbrains.annotations.NotNull;

public class WorkspaceFolderRoot extends AbstractWorkspaceFolder
implements DefaultObjectGraphMember {
    /**
     * Holds persistent field index 8, right after the eight inherited fields (0 to 7); only
     * _ln_getFieldValue and _ln_setFieldValue touch it directly.
     */
    private WorkspaceManagerWorkspaceElement nameDelegate;
    /**
     * Offset relative to this class's own fields; getDelegateField adds 8, so 0 becomes absolute
     * index 8.
     */
    private static int nameDelegateIndex = 0;
    private static int unusedIndex = 1;

    /**
     * A NIL stored name is replaced with the default German UI name before handleDomainID runs;
     * the check goes through the overridden getNameData, so a delegate name counts too.
     */
    public WorkspaceFolderRoot(LNElement ln_deserializeElement) {
        super(ln_deserializeElement);
        if (this.getNameData().isNIL()) {
            this.setName((NameData) UIName.DE("Arbeitsbereiche"));
        }
        this.handleDomainID();
    }

    /**
     * This constructor and the log-based one pass straight to super, without the default name or
     * handleDomainID.
     */
    public WorkspaceFolderRoot(InstanceConstructorElement ln_constructorElement) {
        super(ln_constructorElement);
    }

    public WorkspaceFolderRoot(LogConstructorElement ln_constructorElement) {
        super(ln_constructorElement);
    }

    public WorkspaceFolderRoot() {
        super((NameData) UIName.DE("Arbeitsbereiche"));
        this.handleDomainID();
    }

    /**
     * Precedence: the delegate's type if a delegate is set, else LOCALE_BASED_ATTRIBUTABLE when
     * the attributable is updatable, else NOT_AN_ATTRIBUTABLE.
     */
    @Override
    public AttributableType getAttributableType() {
        Transaction tx = Transaction.current();
        if ((WorkspaceManagerWorkspaceElement)this.getDelegateField(nameDelegateIndex, tx) != null) {
            return ((WorkspaceManagerWorkspaceElement)this.getDelegateField(nameDelegateIndex, tx)).getAttributableType();
        }
        if (this.isAttributableUpdatable()) {
            return AttributableType.LOCALE_BASED_ATTRIBUTABLE;
        }
        return AttributableType.NOT_AN_ATTRIBUTABLE;
    }

    /**
     * A set delegate's name always wins over the folder's own stored name.
     */
    @NotNull
    @Override
    public NameData getNameData() {
        Transaction tx = Transaction.current();
        if ((WorkspaceManagerWorkspaceElement)this.getDelegateField(nameDelegateIndex, tx) != null) {
            return ((WorkspaceManagerWorkspaceElement)this.getDelegateField(nameDelegateIndex, tx)).getNameData();
        }
        return super.getNameData();
    }

    /**
     * The null check is an assert, so it only runs when assertions are enabled; a null delegate
     * would otherwise fail at getNameData. The delegate's current name is also forced into the
     * folder's own name.
     */
    public void setNameDelegate(WorkspaceManagerWorkspaceElement nameDelegate) {
        Transaction tx = Transaction.current();
        assert (nameDelegate != null);
        this.setDelegateField(nameDelegate, nameDelegateIndex, tx);
        this.forceName(nameDelegate.getNameData());
    }

    public WorkspaceManagerWorkspaceElement getNameDelegate() {
        Transaction tx = Transaction.current();
        return (WorkspaceManagerWorkspaceElement)this.getDelegateField(nameDelegateIndex, tx);
    }

    /**
     * Only when a delegate is set is the superclass "name" entry overwritten, with a translation
     * keyed by the delegate's object ID and name data.
     */
    @NotNull
    @Override
    public Map<String, Object> getPanelData() {
        Transaction tx = Transaction.current();
        Map<String, Object> data = super.getPanelData();
        if ((WorkspaceManagerWorkspaceElement)this.getDelegateField(nameDelegateIndex, tx) != null) {
            ModelLocaleManager localeManager = ModelLocaleManager.getInstance();
            data.put("name", localeManager.translate(((WorkspaceManagerWorkspaceElement)this.getDelegateField(nameDelegateIndex, tx)).getObjectID(), ((WorkspaceManagerWorkspaceElement)this.getDelegateField(nameDelegateIndex, tx)).getNameData(), UILocaleManager.getTranslationService()).translateToName());
        }
        return data;
    }

    /**
     * Only DefaultWorkspaceFolder children count as copyable.
     */
    @Override
    protected boolean isChildElementCopyable(FolderElement folderElement) {
        return folderElement instanceof DefaultWorkspaceFolder;
    }

    /**
     * The root itself can never be copied.
     */
    @Override
    protected AbstractFolder createFolderCopy() {
        throw new UnsupportedOperationException("Copy not allowed for root folder!");
    }

    protected HelpID getFolderElementHelpID() {
        return null;
    }

    /**
     * Indexes below 8 go to the superclass; 8 maps to case 0 (nameDelegate); any other index, such
     * as 9, throws.
     */
    @Override
    public Object _ln_getFieldValue(int n) {
        if (n < 8) {
            return super._ln_getFieldValue(n);
        }
        switch (n - 8) {
            case 0: {
                return this.nameDelegate;
            }
        }
        throw new IllegalStateException("wrong index: " + n);
    }

    @Override
    public void _ln_setFieldValue(int n, Object object) {
        if (n < 8) {
            super._ln_setFieldValue(n, object);
            return;
        }
        switch (n - 8) {
            case 0: {
                this.nameDelegate = (WorkspaceManagerWorkspaceElement)object;
                return;
            }
        }
        throw new IllegalStateException("wrong index: " + n);
    }

    /**
     * Eight inherited fields plus nameDelegate.
     */
    @Override
    public int _ln_getFieldCount() {
        return 9;
    }

    @Override
    public String _ln_getFieldName(int n) {
        if (n < 8) {
            return super._ln_getFieldName(n);
        }
        switch (n - 8) {
            case 0: {
                return "nameDelegate";
            }
        }
        throw new IllegalStateException("wrong index: " + n);
    }

    /**
     * nameDelegate is a plain field, not swapped.
     */
    @Override
    public boolean _ln_isSwappedField(int n) {
        if (n < 8) {
            return super._ln_isSwappedField(n);
        }
        switch (n - 8) {
            case 0: {
                return false;
            }
        }
        throw new IllegalStateException("wrong index: " + n);
    }

    /**
     * Converts a class-relative index into an absolute field index and reads the value the change
     * manager holds for the given transaction.
     */
    private Object getDelegateField(int n, Transaction tx) {
        return this._ln_getChangeManager(tx).getFieldValue(this, n + 8, tx);
    }

    private void setDelegateField(Object value, int n, Transaction tx) {
        this._ln_getChangeManager(tx).setFieldValue(this, n + 8, value, tx);
    }

    private Object readSwapValue(int swapIndex, Transaction tx) {
        return tx.readSwapData(this, swapIndex + super._ln_getFieldCount());
    }

    private void writeSwapValue(Object value, int swapIndex, Transaction tx) {
        tx.writeSwapData(this, swapIndex + super._ln_getFieldCount(), (Data)value);
    }
}
