package com.calnolio.sarah.database.model.workspace.rql;

import com.calnolio.identifiable.database.model.DefaultIdentifiable;
import com.calnolio.identifiable.database.model.folder.Folder;
import com.calnolio.identifiable.database.model.search.SearchElement;
import com.calnolio.identifiable.server.modelaccess.IllegalUserActionException;
import com.calnolio.lisa.doc.MediaDocumentProvider;
import com.calnolio.lisa.doc.html.MediaDocument;
import com.calnolio.lisa.resources.SymbolOwner;
import com.calnolio.sarah.database.model.ModelRoot;
import com.calnolio.sarah.database.model.attribute.Attributable;
import com.calnolio.sarah.database.model.rest.AbstractDynamicRQLResourceManager;
import com.calnolio.sarah.database.model.skin.SkinUtil;
import com.calnolio.sarah.database.model.tree.Tree;
import com.calnolio.sarah.database.model.workspace.AbstractWorkspaceFolder;
import com.calnolio.sarah.database.model.workspace.WorkspaceElement;
import com.calnolio.sarah.database.model.workspace.rest.AbstractWorkspaceDomainIdentifiable;
import com.calnolio.sarah.database.model.workspace.rql._message._WorkspaceRQLCapable;

import ln.base_data.i18n.UIName;
import ln.base_data.i18n.UIText;
import ln.base_data.other.Binary;
import ln.base_data.other.Symbol;
import ln.base_data.text.NameData;
import ln.base_data.text.URIPathSegment;
import ln.base_util.Castable;

import calnolio.api.rest.PersistentResource;
import calnolio.api.rest.Resource;
import calnolio.api.rest.annotations.Read;
import calnolio.api.rest.annotations.Update;
import calnolio.api.rest.exceptions.ResourceException;

import org.jetbrains.annotations.NotNull;

public interface WorkspaceRQLCapable extends 
        RQLWorkspaceElement, PersistentResource, Castable<WorkspaceElement>, SymbolOwner, SearchElement,
        MediaDocumentProvider, AbstractWorkspaceDomainIdentifiable {

    /**
     * Reads properties of this workspace element.
     * @param read The {@link _WorkspaceRQLCapable.Read}
     * @throws ResourceException If an error occurs reading the element.
     */
    @Read
    default void read(_WorkspaceRQLCapable.Read read) throws ResourceException {
        // All fields are set before fillRowData, which is the last call.
        read.setDescription(RQLUtil.getBinary(getMediaDocument()));
        read.setIcon(getSymbol());
        read.setLevel(RQLUtil.calculateLevel(this, false));
        read.setParent(getParent());
        // The root folder is reported only for a Tree whose root is an RQLHierarchyElement;
        // otherwise it is left unset.
        if (this instanceof Tree) {
            if (((Tree) this).getRoot_2() instanceof RQLHierarchyElement) {
                read.setRootFolder((RQLHierarchyElement) ((Tree) this).getRoot_2());
            }
        }
        read.fillRowData();
    }

    /**
     * Updates properties of this workspace element.
     * @param update The {@link _WorkspaceRQLCapable.Update}
     * @throws ResourceException If an error occurs updating the element.
     */
    @Update
    default void update(_WorkspaceRQLCapable.Update update) throws ResourceException {
        // The parent defaults to the current parent and must be an AbstractWorkspaceFolder. It is
        // checked before any setter runs, so a rejected request changes nothing.
        RQLHierarchyElement parent = update.getParent(getParent());
        if (parent instanceof AbstractWorkspaceFolder) {
            setParent((AbstractWorkspaceFolder) parent);
        } else {
            throw new IllegalUserActionException(
                    UIText.textDE("Bitte geben Sie den Ordner eines Arbeitsbereichs als Elternelement an!").build());
        }
        // An absent description falls back to Binary.NIL, not to the current description. An
        // absent icon keeps the current symbol.
        setDescription(RQLUtil.toMediaDocument(update.getDescription(Binary.NIL)));
        setSymbol(update.getIcon(getSymbol()));
        // Requires this to be Attributable and DefaultIdentifiable; otherwise a ClassCastException
        // is thrown. The skin-derived name is used only when the request carries no UI name.
        UIName defaultUIName = SkinUtil.createUIName((Attributable) this);
        UIName uiName = update.getUiName(defaultUIName);
        RQLUtil.updateUIName((DefaultIdentifiable) this, uiName);
    }

    /**
     * @see PersistentResource#getPathSegment()
     */
    @Override
    default URIPathSegment getPathSegment() {
        // The segment is the encoded domain ID, so it changes whenever the domain ID does.
        // getCastedInstance must return a WorkspaceElement.
        return URIPathSegment.valueOf(AbstractDynamicRQLResourceManager.encode(
                ((WorkspaceElement) getCastedInstance()).getDomainID()));
    }

    /**
     * @see PersistentResource#getParentResource()
     */
    @Override
    default Resource getParentResource() {
        return ModelRoot.current().getWorkspaceRQLManager();
    }

    /**
     * Specifies this element's description
     * @param description A {@link MediaDocument}
     */
    default void setDescription(MediaDocument description) {
        // Do nothing
    }

    /**
     * Sets the symbol.
     * @param symbol A {@link Symbol}
     */
    void setSymbol(@NotNull Symbol symbol);

    @Override
    AbstractWorkspaceFolder getParent();

    /**
     * Sets this elements parent.
     * @param parent {@link Folder} specifying the parent.
     */
    void setParent(Folder parent);

    /**
     * Sets name of this element.
     * @param name A {@link NameData} specifying this element's name.
     */
    void setName(@NotNull NameData name);

    @Override
    default MediaDocument getMediaDocument() {
        // Returns a new empty document on every call unless overridden.
        return new MediaDocument();
    }

}
