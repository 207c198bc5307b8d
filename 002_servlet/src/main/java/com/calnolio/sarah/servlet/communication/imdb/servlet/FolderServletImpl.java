package com.calnolio.sarah.servlet.communication.imdb.servlet;

import com.calnolio.identifiable.database.model.DefaultIdentifiable;
import com.calnolio.identifiable.database.model.Identifiable;
import com.calnolio.identifiable.database.model.IdentifiableManager;
import com.calnolio.identifiable.database.model.folder.AbstractIdentifiableFolder;
import com.calnolio.identifiable.database.model.folder.Folder;
import com.calnolio.identifiable.database.model.folder.FolderElement;
import com.calnolio.identifiable.server.model.Sortable;
import com.calnolio.identifiable.server.modelaccess.IllegalUserActionException;
import com.calnolio.identifiable.shared.datamodel.IdentifiableView;
import com.calnolio.identifiable.shared.datamodel.TreeDataNode;
import com.calnolio.sarah.database.model.tree.Node;
import com.calnolio.sarah.database.model.tree.UpdatableNode;
import com.calnolio.sarah.servlet.communication.framework.AbstractIMDBServlet;
import com.calnolio.sarah.shared.communication.framework.ServerAccessException;
import com.calnolio.sarah.shared.communication.servlet.imdb.FolderServlet;

import java.util.ArrayList;
import java.util.List;

import ln.base_data.i18n.UIText;
import ln.base_data.other.Symbol;
import ln.base_data.text.NameData;

import org.jetbrains.annotations.NotNull;

/**
 * Folders and sortable parents of the client's trees: new folders, sorting, symbol, row format and
 * name, and pasting copied or cut elements.
 */
public class FolderServletImpl extends AbstractIMDBServlet implements FolderServlet {

    /**
     * The folder is made by its class's constructor with a name and hung under the parent folder.
     */
    @Override
    public void createFolder(@NotNull FolderType folderType, NameData name, long parentOID) throws ServerAccessException {
        Folder<?> parent = IdentifiableManager.current().getIdentifiable(parentOID);
        FolderElement folder;
        try {
            folder = (FolderElement) Class.forName(folderType.getFolderClassName()).getConstructor(NameData.class).newInstance(name);
        } catch (ReflectiveOperationException e) {
            throw new ServerAccessException(e);
        }
        folder.setParent(parent);
    }

    /**
     * The parent's children take the order of the given views; a sort type other than
     * NOT_SUPPORTED also switches the parent's alphabetical sorting on or off.
     */
    @Override
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void executeWritingSortChildren(@NotNull AlphabeticallySortType alphabeticallySortType, long parentOID, @NotNull List treeDataNodes)
            throws ServerAccessException {
        IdentifiableManager manager = IdentifiableManager.current();
        Sortable parent = manager.getIdentifiable(parentOID);
        List<Identifiable> children = new ArrayList<>();
        for (Object view : treeDataNodes) {
            children.add(manager.getIdentifiable(((IdentifiableView) view).getObjectID()));
        }
        if (alphabeticallySortType != AlphabeticallySortType.NOT_SUPPORTED) {
            parent.setSortAlphabetically(alphabeticallySortType == AlphabeticallySortType.SELECTED);
        }
        parent.sort(children);
    }

    @Override
    public void updateIcon(long oid, @NotNull Symbol icon) throws ServerAccessException {
        ((DefaultIdentifiable) IdentifiableManager.current().getIdentifiable(oid)).setSymbol(icon);
    }

    @Override
    public void updateRowFormatID(long oid, int rowFormatID) throws ServerAccessException {
        setRowFormatID(IdentifiableManager.current().getIdentifiable(oid), rowFormatID);
    }

    /**
     * The client's properties dialog passes: the name, whether it is written without the check for
     * a name in use, whether the name was edited, the symbol, whether the symbol was edited and the
     * row format.
     */
    @Override
    public void updateIdentifiable(long oid, @NotNull NameData nameData, boolean forceName, boolean editName, Symbol icon,
            boolean editSymbol, int rowFormatID) throws ServerAccessException {
        DefaultIdentifiable identifiable = IdentifiableManager.current().getIdentifiable(oid);
        if (editName) {
            DefaultIdentifiableServletImpl.renameIdentifiable(identifiable, nameData, forceName);
        }
        if (editSymbol && icon != null) {
            identifiable.setSymbol(icon);
        }
        setRowFormatID(identifiable, rowFormatID);
    }

    @Override
    public void executeWritingPasteChild(long copiedOID, long targetOID, boolean cut) throws ServerAccessException {
        IdentifiableManager manager = IdentifiableManager.current();
        paste(manager.getIdentifiable(copiedOID), manager.getIdentifiable(targetOID), cut);
    }

    /**
     * The client passes the target node, the views of its clipboard and whether they were cut.
     */
    @Override
    public void executeWritingPasteNode(@NotNull TreeDataNode target, @NotNull List<TreeDataNode> treeDataNodes, boolean cut)
            throws ServerAccessException {
        IdentifiableManager manager = IdentifiableManager.current();
        Identifiable targetIdentifiable = manager.getIdentifiable(target.getObjectID());
        for (TreeDataNode node : treeDataNodes) {
            paste(manager.getIdentifiable(node.getObjectID()), targetIdentifiable, cut);
        }
    }

    /**
     * A cut element moves below the target, a copied one is copied there with its children.
     */
    private static void paste(Identifiable element, Identifiable target, boolean cut) {
        if (target instanceof Node && element instanceof Node) {
            Node node = (Node) element;
            if (!cut) {
                ((Node) target).addChild((Node) node.createCopy((Node) target, null));
                return;
            }
            if (node.getParent() != null) {
                node.getParent().removeChild(node);
            }
            ((Node) target).addChild(node);
        } else if (target instanceof Folder && element instanceof FolderElement) {
            FolderElement folderElement = (FolderElement) element;
            (cut ? folderElement : folderElement.createCopy()).setParent((Folder<?>) target);
        } else {
            throw new IllegalUserActionException(UIText.DE("Das Element kann hier nicht eingefügt werden."));
        }
    }

    private static void setRowFormatID(Identifiable identifiable, int rowFormatID) {
        if (identifiable instanceof UpdatableNode) {
            ((UpdatableNode) identifiable).setRowFormatID(rowFormatID);
        } else if (identifiable instanceof AbstractIdentifiableFolder) {
            ((AbstractIdentifiableFolder<?>) identifiable).setRowFormatID(rowFormatID);
        }
    }
}
