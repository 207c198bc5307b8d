/*
 * A persistent configuration that sets the kind of a multidimensional tree: its tree type and
 * display name, its dimensions, licensing, whether it may be deleted, its symbol, its XML form,
 * its addable-children config and the fixed name of its root folder. It also checks special
 * constraints for a node in an inner tree and can filter elements during XML import.
 */
package com.calnolio.sarah.database.model.tree.multidimension;

import com.calnolio.lisa.resources.SymbolOwner;
import com.calnolio.sarah.database.model.tree.Node;
import com.calnolio.sarah.database.model.tree.config.AddableChildrenConfig;
import com.calnolio.sarah.shared.misc.NodeInfoContainer;
import com.calnolio.sarah.shared.misc.TreeDimension;

import java.util.List;

import ln.base_data.i18n.UIName;
import ln.base_data.other.Symbol;
import ln.base_data.text.NameData;
import ln.imdb.Persistent;
import ln.xml.LNElement;

import org.jetbrains.annotations.NotNull;

@Persistent
public interface MultidimensionalTreeConfiguration extends SymbolOwner
{
    
    void checkSpecialConstraints(InnerMultidimensionalTree innerTree, Node currentSlave);

    /**
     * Called by the hierarchy XML import for each element; by default every element is created.
     */
    default boolean doCreateChild(LNElement newElement)  {
        return true;
    }

    
    /**
     * @return true if the tree can be deleted
     */
    boolean isTreeKillable();
    
    NodeInfoContainer.TreeInfo.TreeType getTreeType();
    
    LNElement getXMLElement(String tagName);
    
    @NotNull
    UIName getTreeTypeName();
    
    List<TreeDimension> getTreeDimensions();
    
    boolean isLicensed();
    
    boolean setSymbol(Symbol symbol);
    
    boolean isAddableChildrenConfigEditable();
    
    AddableChildrenConfig getAddableChildrenConfig();
    
    void setAddableChildrenConfig(AddableChildrenConfig config);
    
    @NotNull NameData getFixedRootFolderName();
    
}
