/*
 * Serves the admin client's tree of user folders. Each public method resolves folders and elements
 * by object ID through the user model's identifiable manager, and does its work inside a read or
 * write access on the system database's user model. Reads turn a folder's children into
 * IdentifiableView objects. The client sends these views back as keys for sorting and pasting.
 * Writes rename, create, delete, reorder and re-parent folder elements, and each returns whatever
 * its access lambda produced.
 */
package com.calnolio.sarah.servlet.communication.plain.admin;

import com.calnolio.identifiable.database.model.Identifiable;
import com.calnolio.identifiable.database.model.IdentifiableManager;
import com.calnolio.identifiable.database.model.folder.Folder;
import com.calnolio.identifiable.database.model.folder.FolderElement;
import com.calnolio.identifiable.server.model.PanelDataProvider;
import com.calnolio.identifiable.shared.datamodel.IdentifiableView;
import com.calnolio.lisa.doc.html.MediaDocument;
import com.calnolio.sarah.server.communication.framework.servlet.AbstractPlainServlet;
import com.calnolio.sarah.server.config.SystemDatabase;
import com.calnolio.sarah.shared.communication.servlet.imdb.admin.AdminFolderServlet;
import com.calnolio.user.database.model.UserFolder;
import com.calnolio.user.database.model.UserModelRoot;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import ln.base_data.other.Symbol;
import ln.base_data.text.NameData;

import org.jetbrains.annotations.NotNull;

/**
 * The user folders of the administrator client, in the user model of the system database.
 */
public class AdminFolderServletImpl extends AbstractPlainServlet implements AdminFolderServlet
{
    /**
     * The admin client sends the row format as the int argument.
     */
    @Override
    public boolean executeUpdateFolder(final long folderKey, @NotNull final NameData name, @NotNull final Symbol symbol, final int rowFormatID,
                                       final MediaDocument desc)
    {
        // The key must name a UserFolder, or the cast fails with ClassCastException inside the
        // write access; true is returned once every setter has run.
        return SystemDatabase.executeWriteAccessOnUserIMDB(() -> {
            final UserFolder folder = (UserFolder) getManager().getIdentifiable(folderKey);
            folder.setName(name);
            folder.setSymbol(symbol);
            folder.setRowFormatID(rowFormatID);
            // A null description keeps the folder's current one, while name, symbol and row format
            // are overwritten on every call.
            if (desc != null)
            {
                folder.setDescription(desc);
            }
            return true;
        });
    }

    /**
     * The children are put in the order of the given views; children not among them keep their
     * place behind those.
     */
    @Override
    public void executeWritingSortChildren(final long folderKey, @NotNull final List childKeys)
    {
        SystemDatabase.executeWriteAccessOnUserIMDB(() -> {
            final Folder folder = (Folder) getManager().getIdentifiable(folderKey);
            // index counts the front positions filled so far; for views A,B and children X,A,Y,B
            // the steps give A,X,Y,B and then A,B,X,Y.
            int index = 0;
            for (final Object childKey : childKeys)
            {
                // The list is raw, so each entry is cast to IdentifiableView and only its object
                // ID is used to look up the live element.
                final FolderElement child = (FolderElement) getManager().getIdentifiable(((IdentifiableView) childKey).getObjectID());
                folder.removeChild(child);
                folder.insertChild(index++, child);
            }
            return null;
        });
    }

    @Override
    public List<IdentifiableView> executeReadChildrenList(final long folderKey)
    {
        return SystemDatabase.executeReadAccessOnUserIMDB(() -> {
            // Views come in the folder's own child order, which is the order that
            // executeWritingSortChildren sets.
            final Folder<?> folder = (Folder<?>) getManager().getIdentifiable(folderKey);
            final List<IdentifiableView> children = new ArrayList<>();
            for (final FolderElement child : folder.getChildren())
            {
                // Each child is cast to Identifiable to build its view, and that view is what the
                // client passes back to the sort and paste calls.
                children.add(((Identifiable) child).createIdentifiableView());
            }
            return children;
        });
    }

    @Override
    public void executeCreateUserFolder(@NotNull final NameData name, final long parentKey)
    {
        SystemDatabase.executeWriteAccessOnUserIMDB(() -> {
            final Folder parent = (Folder) getManager().getIdentifiable(parentKey);
            // The new folder joins the tree by having its parent set, in the same write access
            // that created it.
            new UserFolder(name).setParent(parent);
            return null;
        });
    }

    @Override
    public void executeDeleteUserFolder(final long folderKey)
    {
        // The cast to UserFolder means only user folders can be deleted here, through kill.
        SystemDatabase.executeWriteAccessOnUserIMDB(() -> {
            ((UserFolder) getManager().getIdentifiable(folderKey)).kill();
            return null;
        });
    }

    /**
     * The third argument tells that the user confirmed the paste; the fourth whether the elements
     * are copied rather than moved.
     */
    @Override
    public void executeWritingPasteFolderElements(final IdentifiableView[] deepCopyList, final long targetKey, final boolean confirmedByUser,
                                                  final boolean copy)
    {
        SystemDatabase.executeWriteAccessOnUserIMDB(() -> {
            final Folder target = (Folder) getManager().getIdentifiable(targetKey);
            // Elements are handled in array order: with copy set, a copy of each is put under the
            // target; otherwise the element itself gets the target as parent.
            for (final IdentifiableView element : deepCopyList)
            {
                final FolderElement folderElement = (FolderElement) getManager().getIdentifiable(element.getObjectID());
                if (copy)
                {
                    folderElement.createCopy().setParent(target);
                }
                else
                {
                    folderElement.setParent(target);
                }
            }
            return null;
        });
    }

    @Override
    public Map<String, Object> executeGetPanelData(final long folderKey)
    {
        // The explicit type argument fixes the lambda's result as the map; the folder must be a
        // PanelDataProvider for the cast to succeed.
        return SystemDatabase.<Map<String, Object>>executeReadAccessOnUserIMDB(
                () -> ((PanelDataProvider) getManager().getIdentifiable(folderKey)).getPanelData());
    }

    /**
     * Looked up on each call from the current user model root; every caller here is inside an
     * access of SystemDatabase.
     */
    private static IdentifiableManager getManager()
    {
        return UserModelRoot.current().getIdentifiableManager();
    }
}
