/*
 * Presents an AbstractWorkspaceFolder as an RQL resource. Each default method gets the folder
 * through getCastedInstance and reads, updates or deletes it. The path segment is the encoded
 * domain ID of the folder, and the parent resource is the workspace folder manager from ModelRoot.
 * Structure access checks are inherited from RQLWorkspaceElement.
 */
package com.calnolio.sarah.database.model.workspace.rql;

import com.calnolio.identifiable.database.model.folder.Folder;
import com.calnolio.identifiable.database.model.folder.FolderElement;
import com.calnolio.lisa.doc.html.MediaPartExternalizer;
import com.calnolio.lisa.locale.UILocaleManager;
import com.calnolio.sarah.database.model.ModelRoot;
import com.calnolio.sarah.database.model.rest.AbstractDynamicRQLResourceManager;
import com.calnolio.sarah.database.model.skin.SkinUtil;
import com.calnolio.sarah.database.model.workspace.AbstractWorkspaceFolder;
import com.calnolio.sarah.database.model.workspace.rql._message._WorkspaceFolderRQLCapable;

import java.util.ArrayList;
import java.util.List;

import ln.base_data.i18n.AnyName;
import ln.base_data.i18n.UIName;
import ln.base_data.other.Binary;
import ln.base_data.other.Symbol;
import ln.base_data.text.NameData;
import ln.base_data.text.URIPathSegment;
import ln.base_util.Castable;

import calnolio.api.rest.Resource;
import calnolio.api.rest.Skinnable;
import calnolio.api.rest.annotations.Delete;
import calnolio.api.rest.annotations.Read;
import calnolio.api.rest.annotations.Update;
import calnolio.api.rest.exceptions.ResourceException;

public interface WorkspaceFolderRQLCapable extends RQLWorkspaceElement, Skinnable, Castable<AbstractWorkspaceFolder> {

	default URIPathSegment getPathSegment() {
		return URIPathSegment.valueOf(AbstractDynamicRQLResourceManager.encode(getCastedInstance().getDomainID()));
	}

	default Resource getParentResource() {
		return ModelRoot.current().getWorkspaceFolderManager();
	}

	@Read
	default void read(_WorkspaceFolderRQLCapable.Read resource) throws ResourceException {
		final AbstractWorkspaceFolder workspaceFolder = getCastedInstance();
		final UIName uiName = SkinUtil.createUIName(workspaceFolder);
		// The plain name is the UI name's default value in the UI locale's data-format context;
		// the full UIName and an AnyName view of it are set alongside.
		resource.setName(uiName.getDefaultValue(UILocaleManager.getInstance().getDataFormatContext()));
		resource.setUiName(uiName);
		resource.setAnyName(AnyName.valueOf((NameData) uiName));
		// The parent must be null or an AbstractWorkspaceFolder, or this cast throws
		// ClassCastException.
		resource.setParent((AbstractWorkspaceFolder) workspaceFolder.getParent());
		resource.setLevel(workspaceFolder.calculateLevel());
		resource.setIcon(workspaceFolder.getSymbol());
		// Serialises the media document the same way RQLUtil.getBinary does.
		final Binary descriptionBinary = Binary.valueOf(MediaPartExternalizer.toByteArray(workspaceFolder.getMediaDocument()));
		resource.setDescription(descriptionBinary);
		final List<RQLHierarchyElement> children = new ArrayList<>();
		for(final FolderElement element : workspaceFolder.getChildren()) {
			// Only child folders are listed as children; any other folder element is skipped.
			if(element instanceof AbstractWorkspaceFolder) {
				children.add(((AbstractWorkspaceFolder) element).getRQLHierarchyElement());
			}
		}
		resource.setChildrenIterator(children.iterator());
		// Called after every value above has been set on the resource.
		resource.fillRowData();
	}

	@Update
	default void update(_WorkspaceFolderRQLCapable.Update resource) throws ResourceException {
		final AbstractWorkspaceFolder workspaceFolder = getCastedInstance();
		// Passing the current parent as the default means a request without a parent keeps the
		// folder where it is.
		workspaceFolder.setParent((Folder) resource.getParent((AbstractWorkspaceFolder) workspaceFolder.getParent()));
		final Symbol icon = resource.getIcon(null);
		// The icon setter is handed to RQLParameterUpdateHelper.updateSymbol as a callback instead
		// of being called directly.
		RQLParameterUpdateHelper.updateSymbol(icon, () -> workspaceFolder.setSymbol(icon));
		final Binary description = resource.getDescription(null);
		// A missing description leaves the current one unchanged. A NIL binary becomes a null
		// document through RQLUtil.toMediaDocument.
		if(description != null) {
			workspaceFolder.setDescription(RQLUtil.toMediaDocument(description));
		}
		// Defaults to the folder's current UIName. updateUIName asserts that the folder is
		// Attributable, then writes the global name and each localized text as an attribute value.
		RQLUtil.updateUIName(workspaceFolder, resource.getUiName(SkinUtil.createUIName(workspaceFolder)));
	}

	@Delete
	@Override
	default void delete() {
		// The inherited delete runs first; only after it does the folder itself get killed.
		RQLWorkspaceElement.super.delete();
		final AbstractWorkspaceFolder workspaceFolder = getCastedInstance();
		workspaceFolder.kill();
	}

}
