/*
 * Backs the workspace properties section. loadData copies the current explorer node's name, id,
 * type label, symbol, description, attribute values and authorized users into keyed values.
 * executeServlet sends the possibly edited values back to the workspace manager servlet under the
 * section's lock. The access mode depends on two permissions and on whether the node is the
 * welcome section. Locale changes reload a non-editable description. Subclasses can force
 * description updates, add values through doLoadData and reach the node through getCurrentNode.
 */
package com.calnolio.sarah.client.workspace;

import com.calnolio.identifiable.shared.datamodel.TreeDataNode;
import com.calnolio.lisa.applicationframe.context.DetailPanelContext;
import com.calnolio.lisa.applicationframe.section.detailpanel.DPSectionModel;
import com.calnolio.lisa.applicationframe.section.detailpanel.LoadDataException;
import com.calnolio.lisa.doc.html.MediaDocument;
import com.calnolio.lisa.locale.Localizable;
import com.calnolio.lisa.locale.UILocaleManager;
import com.calnolio.lisa.report.SimpleTableReport;
import com.calnolio.sarah.client.communication.framework.ServerAccessUIUtil;
import com.calnolio.sarah.client.communication.framework.datamodel.DataModelAccess;
import com.calnolio.sarah.client.communication.framework.servlet.ServletAccess;
import com.calnolio.sarah.client.sections.AbstractLockDPSectionModel;
import com.calnolio.sarah.client.view.DPSectionCommitHelper;
import com.calnolio.sarah.shared.communication.datamodel.AttributeValueDataModelGenerator;
import com.calnolio.sarah.shared.communication.framework.ServerAccessException;
import com.calnolio.sarah.shared.communication.servlet.imdb.MediaDocumentServlet;
import com.calnolio.sarah.shared.communication.servlet.imdb.WorkspacePanelPermissionServlet;
import com.calnolio.sarah.shared.communication.servlet.imdb.workspace.WorkspaceManagerServlet;
import com.calnolio.sarah.shared.datamodel.attribute.AttributeValueDataModel;
import com.calnolio.sarah.shared.misc.AppSectionClass;
import com.calnolio.sarah.shared.misc.SarahPermissions;
import com.calnolio.sarah.shared.workspace.WorkspaceElementTreeDataNode;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import ln.base_data.i18n.UIText;
import ln.base_data.other.Symbol;
import ln.base_data.text.NameData;
import ln.base_util.Util;

import org.jetbrains.annotations.NotNull;

public class SarahWorkspaceManagerDPSectionModel extends AbstractLockDPSectionModel
		implements Localizable, DPSectionCommitHelper.CommitCapable {

	/**
	 * When true, the description is sent on update even if the node itself does not allow editing
	 * it.
	 */
	protected final boolean isSetDescriptionEnabled;

	/**
	 * Set only by loadData; executeServlet, isEditable and getOIDsToLock dereference it and so
	 * need a prior load.
	 */
	private WorkspaceElementTreeDataNode node;

	public SarahWorkspaceManagerDPSectionModel() {
		// The public constructor leaves forced description updates off.
		this(false);
	}

	protected SarahWorkspaceManagerDPSectionModel(boolean isSetDescriptionEnabled) {
		this.isSetDescriptionEnabled = isSetDescriptionEnabled;
		// Registers the model with the locale manager so that localeChanged is called.
		UILocaleManager.getInstance().addLocalizableWeakReference(this);
	}

	@Override
	public void executeServlet(Map<String, Object> paramMap) throws ServerAccessException {
		// Only the presence of the key counts: a map holding "forceName" with value false still
		// forces the name.
		boolean forceName = paramMap.containsKey("forceName");
		// Example: flag false and a non-editable node give null, so no description is sent.
		MediaDocument mediaDocument = isSetDescriptionEnabled || node.isDescriptionEditable()
				? (MediaDocument) get("descriptionMediaDocument")
				: null;

		// The servlet is obtained with the section's lock, and the values are those stored by
		// loadData as changed by the user.
		ServletAccess.get(WorkspaceManagerServlet.class, getLock(), true).updateWorkspace(
				node.getObjectID(),
				(NameData) get("name"),
				forceName,
				mediaDocument,
				(Symbol) get("symbol"),
				(Map<String, Object>) get("attributeValueMap"));
	}

	@Override
	public DetailPanelContext getDetailPanelContext() {
		return context;
	}

	@Override
	public void activate() {
		// no behaviour
	}

	@Override
	public void deactivate() {
		// no behaviour
	}

	@Override
	public DPSectionModel.DPSectionMode getDPSectionMode() {
		// ConfigureWorkspaceManager is checked first: it gives write access except on the welcome
		// section, which stays read-only. ShowWorkspaceManager alone gives read access, and
		// neither gives no access.
		if (com.calnolio.permission.SecurityManager.current()
				.hasPermission(SarahPermissions.CustomizingPermissions.ConfigureWorkspaceManager)) {
			return isWelcomeSection() ? DPSectionModel.DPSectionMode.READ_ACCESS : DPSectionModel.DPSectionMode.WRITE_ACCESS;
		}
		if (com.calnolio.permission.SecurityManager.current()
				.hasPermission(SarahPermissions.CustomizingPermissions.ShowWorkspaceManager)) {
			return DPSectionModel.DPSectionMode.READ_ACCESS;
		}
		return DPSectionModel.DPSectionMode.NO_ACCESS;
	}

	@Override
	public final void loadData() throws LoadDataException {
		// The node is re-read from the context on every load and must be a
		// WorkspaceElementTreeDataNode. An editable description is fetched from the server,
		// otherwise the section class supplies it.
		this.node = (WorkspaceElementTreeDataNode) context.getCurrentExplorerNode();

		set("name", node.getNameData().getGlobalName());
		set("oid", node.getObjectID());
		set("key_type", describeType());
		set("symbol", node.getSymbol());
		set("descriptionMediaDocument", node.isDescriptionEditable()
				? loadMediaDocument()
				: node.getSectionClass().getDescription());
		set("descriptionEditable", node.isDescriptionEditable());
		set("attributeValueMap", loadAttributeValues());
		set("authorizedUsers", loadAuthorizedUsers());

		// The subclass hook runs after the base values are set, so it can read or overwrite them.
		doLoadData();

		// The changed flag is cleared last so that values set during loading do not count as user
		// edits.
		propHasChanged().set(false);
	}

	@Override
	public void localeChanged() {
		// Only descriptions supplied by the section class depend on the locale. Editable ones come
		// from the server and are left as they are.
		if (node != null && !node.isDescriptionEditable()) {
			// reload the description in the new locale
			set("descriptionMediaDocument", node.getSectionClass().getDescription());
		}
	}

	public boolean isEditable() {
		// Example: a node without a parent, or whose parent has id 0, is not editable. A parent of
		// task type also makes it non-editable.
		final TreeDataNode parentNode = node.getParent();
		return parentNode != null
				&& parentNode.getObjectID() > 0
				&& !((WorkspaceElementTreeDataNode) (Object) parentNode).isTaskType();
	}

	@Override
	protected boolean doCommitChanges() {
		// The empty parameter map means "forceName" is absent, so a normal commit sends forceName
		// as false.
		return DPSectionCommitHelper.doCommit(this, new HashMap<>());
	}

	@Override
	protected Set<Long> getOIDsToLock() {
		// Only the current node's object id is locked.
		return Collections.singleton(node.getObjectID());
	}

	protected void doLoadData() throws LoadDataException {
		// can be overridden
	}

	protected WorkspaceElementTreeDataNode getCurrentNode() {
		return node;
	}

	private MediaDocument loadMediaDocument() throws LoadDataException {
		try {
			return ServletAccess.get(MediaDocumentServlet.class).readMediaDocument(node.getObjectID());
		} catch (ServerAccessException e) {
			throw new LoadDataException(e);
		}
	}

	private SimpleTableReport loadAuthorizedUsers() throws LoadDataException {
		try {
			return ServletAccess.get(WorkspacePanelPermissionServlet.class)
					.readWorkspaceAuthorizedUsers(node.getSectionClass().getKey(), node.getObjectID());
		} catch (ServerAccessException e) {
			// The error is shown to the user before loading is aborted with LoadDataException.
			ServerAccessUIUtil.showErrorMessage(context, e);
			throw new LoadDataException(e);
		}
	}

	/**
	 * Attribute values come from the client data model by object id, so this step has no server
	 * error path here.
	 */
	private Map<String, Object> loadAttributeValues() {
		final AttributeValueDataModel attributeDataModel = DataModelAccess.get(
				AttributeValueDataModelGenerator.class);
		return attributeDataModel.getValueMap(node.getObjectID());
	}

	private boolean isWelcomeSection() {
		// The welcome section is recognised by its section class key "welcomeSection".
		return node != null && Util.equals(node.getSectionClass().getKey(), "welcomeSection");
	}

	private boolean isAppSection() {
		return node != null && node.getSectionClass() instanceof AppSectionClass;
	}

	@NotNull
	private UIText describeType() {
		// The welcome check precedes the app check, so a welcome node gets the personal-workspace
		// label even if its class is an AppSectionClass.
		if (isWelcomeSection()) {
			return UIText.DE("Persönlicher Arbeitsbereich");
		} else if (isAppSection()) {
			return UIText.DE("App");
		} else {
			return UIText.DE("Arbeitsbereich");
		}
	}

}
