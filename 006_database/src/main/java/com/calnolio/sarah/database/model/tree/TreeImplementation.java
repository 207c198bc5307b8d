package com.calnolio.sarah.database.model.tree;

import com.calnolio.identifiable.database.model.Identifiable;
import com.calnolio.identifiable.database.model.folder.FolderElement;
import com.calnolio.identifiable.server.model.PanelDataProvider;
import com.calnolio.lisa.doc.MediaDocumentProvider;
import com.calnolio.sarah.database.model.attribute.Attributable;
import com.calnolio.sarah.database.model.tree.config.AddableChildrenConfig;
import com.calnolio.sarah.database.model.workspace.DescriptionEditable;
import com.calnolio.sarah.database.model.workspace.SymbolEditable;

import ln.base_data.other.Symbol;

/**
 * A tree combines identity, folder placement, media document, attributes and panel data. It also
 * allows editing its description, its symbol and the config of addable child nodes.
 */
public interface TreeImplementation extends Identifiable, FolderElement, MediaDocumentProvider, Attributable,
    PanelDataProvider, DescriptionEditable, SymbolEditable {

    // access config / edit addable children

    /**
     * Whether the addable children config of this tree may be edited.
     */
    boolean isChildConfigEditable();

    /**
     * Returns the config that defines the addable child nodes.
     */
    AddableChildrenConfig getAddableChildrenConfig();

    /**
     * Sets the addable children config of this tree.
     *
     */
    void setAddableChildrenConfig(AddableChildrenConfig childrenConfig);

    /**
     * sets the symbol of this piece of content.
     */
    @Override
    void setSymbol(Symbol symbol);

}
