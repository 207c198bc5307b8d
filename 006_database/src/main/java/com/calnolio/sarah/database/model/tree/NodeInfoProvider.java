/*
 * Supplies the display data of a node: row format, info container, section class names and names,
 * along with panel data and symbol.
 */
package com.calnolio.sarah.database.model.tree;

import com.calnolio.identifiable.server.model.PanelDataProvider;
import com.calnolio.lisa.resources.SymbolOwner;
import com.calnolio.sarah.shared.misc.DPSectionJavaClassNameInfo;
import com.calnolio.sarah.shared.misc.NodeInfoContainer;

import ln.base_data.text.NameData;

public interface NodeInfoProvider extends PanelDataProvider, SymbolOwner {

    int getRowFormatID();

    NodeInfoContainer getNodeInfoContainer();

    DPSectionJavaClassNameInfo getDpSectionJavaClassNameInfo();

    NameData getNameData();

    /**
     * Derives the global name by asking the local `NameData` for its global name and casting the
     * result back to `NameData`.
     */
    default NameData getGlobalNameData () {
        return (NameData) getNameData().getGlobalName();
    }
}
