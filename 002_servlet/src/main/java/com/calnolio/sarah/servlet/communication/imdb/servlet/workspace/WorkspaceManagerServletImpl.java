/*
 * Updates workspace elements and reads or changes workspace-wide settings held by the workspace
 * manager. updateWorkspace delegates to the public static doUpdateWorkspace. That method sets the
 * name, the description when one is given, the symbol, and then the attribute values of the
 * element with the given oid. An IdentifiableNotFoundException raised in those steps ends up as a
 * ServerAccessException. The remaining methods list directory-structure trees and read or replace
 * the file-type upload whitelist.
 */
package com.calnolio.sarah.servlet.communication.imdb.servlet.workspace;

import com.calnolio.identifiable.database.model.IdentifiableManager;
import com.calnolio.identifiable.server.modelaccess.IdentifiableNotFoundException;
import com.calnolio.identifiable.shared.datamodel.TreeDataNode;
import com.calnolio.lisa.doc.html.MediaDocument;
import com.calnolio.sarah.database.model.ModelRoot;
import com.calnolio.sarah.database.model.attribute.AttributeValueModel;
import com.calnolio.sarah.database.model.tree.Tree;
import com.calnolio.sarah.database.model.workspace.DescriptionEditable;
import com.calnolio.sarah.database.model.workspace.SymbolEditable;
import com.calnolio.sarah.database.model.workspace.WorkspaceElement;
import com.calnolio.sarah.servlet.communication.framework.AbstractIMDBServlet;
import com.calnolio.sarah.shared.SarahKeys;
import com.calnolio.sarah.shared.communication.framework.ServerAccessException;
import com.calnolio.sarah.shared.communication.servlet.imdb.workspace.WorkspaceManagerServlet;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import ln.base_data.other.Symbol;
import ln.base_data.text.NameData;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class WorkspaceManagerServletImpl extends AbstractIMDBServlet
    implements WorkspaceManagerServlet
{
    @Override
    public void updateWorkspace(
        final long identifiableOid,
        final NameData newName,
        final boolean forceName,
        @Nullable final MediaDocument newDescription,
        @NotNull final Symbol newSymbol,
        final Map<String, Object> attributeValueMap
    )
        throws ServerAccessException
    {
        doUpdateWorkspace(
            identifiableOid,
            newName,
            forceName,
            newDescription,
            newSymbol,
            attributeValueMap);
    }

    /**
     * Being public and static, the update can be run without a servlet instance. The element must
     * also be a SymbolEditable, and a DescriptionEditable whenever a description is given;
     * otherwise the casts below throw ClassCastException.
     */
    public static void doUpdateWorkspace(
        final long identifiableOid,
        final NameData newName,
        final boolean forceName,
        @Nullable final MediaDocument newDescription,
        @NotNull final Symbol newSymbol,
        final Map<String, Object> attributeValueMap
    )
        throws ServerAccessException
    {
        try
        {
            final WorkspaceElement workspace =
                IdentifiableManager.current().getIdentifiable(identifiableOid);
            try
            {
                // When forceName is true the name goes through WorkspaceElement.forceName;
                // otherwise it goes through setName.
                if (forceName)
                {
                    workspace.forceName(newName);
                }
                else
                {
                    workspace.setName(newName);
                }
            }
            catch (final IdentifiableNotFoundException e)
            {
                // Rethrowing via passThroughNotFound hands the exception to the outer catch, where
                // it is wrapped in a ServerAccessException like a failed lookup.
                throw passThroughNotFound(e);
            }

            try
            {
                // A null description leaves the current one in place, whereas the symbol below is
                // always set because it must be non-null.
                if (newDescription != null)
                {
                    ((DescriptionEditable)workspace).setDescription(newDescription);
                }
            }
            catch (final IdentifiableNotFoundException e)
            {
                throw passThroughNotFound(e);
            }

            ((SymbolEditable)workspace).setSymbol(newSymbol);

            // The attribute value model is fetched by its fixed object ID from SarahKeys, and it
            // receives the values only after name, description and symbol have been applied.
            final AttributeValueModel avm =
                IdentifiableManager.current().getIdentifiable(SarahKeys.ObjectIDs.ATTRIBUTE_VALUE_MODEL_OID);
            avm.updateAttributeValues(identifiableOid, attributeValueMap);
        }
        catch (final IdentifiableNotFoundException e)
        {
            throw new ServerAccessException(e);
        }
    }

    /**
     * For as-cast catching of checked exceptions in runtime methods.
     *
     * @param e
     *            Exception to throw.
     *
     * @return The thrown exception.
     */
    private static IdentifiableNotFoundException passThroughNotFound(final IdentifiableNotFoundException e)
    {
        return e;
    }

    @NotNull
    @Override
    public List<TreeDataNode> readAllDirectoryStructures()
    {
        // The raw List cast lets the Tree views be returned as List<TreeDataNode>; only trees
        // whose workspace type equals 4 pass the filter.
        return (List) ModelRoot
            .current()
            .getWorkspaceManager()
            .getAllWorkspaces(Tree.class)
            .stream()
            .filter(s -> s.getWorkspaceType() == 4)
            .map(Tree::createIdentifiableView)
            .collect(Collectors.toList());
    }

    @Override
    public List<String> readFileTypeUploadWhitelist()
    {
        // Returns the list held by the workspace manager; the update method below passes a new
        // list to the same manager's setter.
        return ModelRoot.current().getWorkspaceManager().getUploadWhitelist();
    }

    @Override
    public void updateFileTypeUploadWhitelist(final List<String> whitelist)
    {
        ModelRoot.current().getWorkspaceManager().setUploadWhitelist(whitelist);
    }
}
