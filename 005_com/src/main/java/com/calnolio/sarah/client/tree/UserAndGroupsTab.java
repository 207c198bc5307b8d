/*
 * Detail panel tab that edits a list of users and user groups stored under the section model key
 * usersAndGroups. initDPSection takes the section's model and builds the list editor model from
 * it. initUI places a caption above the editor. Activation and deactivation do nothing.
 */
package com.calnolio.sarah.client.tree;

import com.calnolio.lisa.applicationframe.section.detailpanel.DPSection;
import com.calnolio.lisa.applicationframe.section.detailpanel.DPSectionModel;
import com.calnolio.lisa.applicationframe.section.detailpanel.DPSectionTab;
import com.calnolio.lisa.widgets.LNLabel;
import com.calnolio.lisa.widgets.layout.FormLayout;
import com.calnolio.lisa.widgets.listeditor.ListEditor;
import com.calnolio.lisa.widgets.listeditor.SimplePanelModelListEditorModel;
import com.calnolio.lisa.widgets.table.LNCellFormat;
import com.calnolio.lisa.widgets.table.LNCellFormatFactory;
import com.calnolio.lisa.widgets.table.LNTableCellType;
import com.calnolio.sarah.client.user.UserSelectionField;
import com.calnolio.sarah.client.user.UserSelectionFieldConfig;

import ln.base_data.i18n.UIText;

public class UserAndGroupsTab extends DPSectionTab {
	
	/**
	 * Package-visible, so other classes in this package can address the same model entry.
	 */
	static final String USERS_AND_GROUPS_KEY = "usersAndGroups";
	
	/**
	 * Assigned in initDPSection and read by buildUserListEditor, which therefore has to run after
	 * it.
	 */
	private DPSectionModel sectionModel;

	private final LNCellFormat cellFormat = LNCellFormatFactory.FORMAT_TRAVERSABLE_LEFT.cloneFormat();

	/**
	 * Created empty in the constructor; it gets its model only in buildUserListEditor.
	 */
	private final ListEditor userListEditor;

	public UserAndGroupsTab() {
		super(UIText.DE("Benutzer und Benutzergruppen"));
		this.userListEditor = new ListEditor();
	}

	@Override
	public void setUsable(boolean usable) {
		super.setUsable(usable);
	}

	@Override
	protected void initDPSection(DPSection dpSection) {
		// The model is stored first because buildUserListEditor passes it to the list editor
		// model.
		this.sectionModel = dpSection.getDPSectionModel();
		buildUserListEditor();
	}

	@Override
	protected void activate() {

	}

	@Override
	protected void deactivate() {

	}

	@Override
	protected void initUI() {
		final LNLabel description = LNLabel.createCaption(UIText.DE("In diesem Arbeitsbereich k\u00f6nnen die Aufgaben der folgenden Benutzer eingesehen werden:"));
		final FormLayout layout = getContentPanelLayout();
		// The caption spans two columns in row 0, and the editor sits in row 1, column 0.
		layout.add(0, 0, 2, 1, description);
		layout.add(0, 1, userListEditor);
		layout.setRowToCrunchIfNecessary(0, 30);
	}

	private void buildUserListEditor() {
		final UserSelectionField userCellEditor = new UserSelectionField();
		// The selection field is configured to accept a user, a user group or no value.
		userCellEditor.initSelectionField(UserSelectionFieldConfig.USER_OR_USERGROUP_OR_NULL, null);
		this.cellFormat.setCellEditor(userCellEditor);

		// Binds the editor to the usersAndGroups entry of the section model. Its cells are of type
		// "userOrUserGroup" and are edited through cellFormat, which now carries the selection
		// field.
		this.userListEditor.setModel(new SimplePanelModelListEditorModel(this.sectionModel, USERS_AND_GROUPS_KEY, UIText.DE("Benutzer (DE:EZ)"),
						this.cellFormat, new LNTableCellType("userOrUserGroup")));
	}
}
