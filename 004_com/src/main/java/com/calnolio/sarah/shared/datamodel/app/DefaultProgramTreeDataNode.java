/*
 * Tree node for a program entry that keeps its UI name separately as displayName and uses it for
 * getName, so the shown text follows the current display formatting context. Stripping rebuilds a
 * new node from the identifying values and display settings. Updating from another node of this
 * class also takes over its display name.
 */
package com.calnolio.sarah.shared.datamodel.app;

import com.calnolio.identifiable.shared.datamodel.TreeDataNode;
import com.calnolio.identifiable.shared.datamodel.Updatable;

import ln.base_data.i18n.UIName;
import ln.base_data.locale.DisplayDataFormatContextManager;
import ln.base_data.other.Symbol;
import ln.base_data.uri.URIPath;

import org.jetbrains.annotations.NotNull;

public class DefaultProgramTreeDataNode extends TreeDataNode {

    private UIName displayName;

    public DefaultProgramTreeDataNode(long objectID, @NotNull UIName mainName, @NotNull Symbol symbol, int rowFormatID,
                                      String delegateClassName, URIPath uriPath) {
        super(objectID, mainName, delegateClassName, uriPath);
        // Kept apart from the name data passed to super so that getName can render the UIName
        // through the display format context.
        displayName = mainName;
        setSymbol(symbol);
        setRowFormatID(rowFormatID);
    }

    @Override
    public String getName() {
        return DisplayDataFormatContextManager.toDisplayString(displayName);
    }

    @Override
    public TreeDataNode stripToTreeDataNode() {
        DefaultProgramTreeDataNode result = new DefaultProgramTreeDataNode(getObjectID(), displayName, getSymbol(),
                getRowFormatID(), getDelegateClass(), getUriPath());
        result.setSymbol(getSymbol());
        result.setRowFormatID(getRowFormatID());
        // Change-event protocol settings are copied only when enabled, and the owner class name is
        // copied only when it is non-null.
        if (isShowChangeEventProtocolEnabled()) {
            result.setShowChangeEventProtocolEnabled();
            result.setShowChangeEventProtocolOID(getChangeEventProtocolOID());
            if (getChangeEventOwnerClassName() != null) {
                result.setChangeEventOwnerClassName(getChangeEventOwnerClassName());
            }
        }
        return result;
    }

    @Override
    public void updateBy(Updatable updateData) {
        // The base update runs first; displayName is replaced only when the update source is this
        // same class, and otherwise the old display name stays.
        super.updateBy(updateData);
        if (updateData instanceof DefaultProgramTreeDataNode) {
            displayName = ((DefaultProgramTreeDataNode)updateData).displayName;
        }
    }
}
