/*
 * Shows and edits one in-memory database in an admin detail panel: a general form of labels,
 * fields and action links bound to a panel model by string keys, followed by a set of tabs.
 * initDPSection binds the widgets, wires the links and creates the tab manager before laying out,
 * because the layout places the manager's component. While the section is active, three property
 * listeners keep link visibility, the checkbox font and the library widgets in step with the
 * model. An inner list editor model edits the database's list of extra program libraries, which is
 * held under the "customerProgramReport" key and offered from the server's library list.
 */
package com.calnolio.sarah.admin.database;

import com.calnolio.identifiable.shared.datamodel.TreeDataNode;
import com.calnolio.lisa.applicationframe.section.detailpanel.DPSectionTab;
import com.calnolio.lisa.applicationframe.section.detailpanel.DPSectionTabManager;
import com.calnolio.lisa.applicationframe.section.detailpanel.DetailPanelTitleComponent;
import com.calnolio.lisa.applicationframe.section.detailpanel.NonScrollingDPSection;
import com.calnolio.lisa.connections.TableSchemaContainer;
import com.calnolio.lisa.connections.jdbc.test.JDBCTestFrame;
import com.calnolio.lisa.connections.test.TestFrameCallback;
import com.calnolio.lisa.datawrapper.data.DataTypeCellFormatFactory;
import com.calnolio.lisa.help.HelpID;
import com.calnolio.lisa.jdbc.JDBCDatabaseConfig;
import com.calnolio.lisa.panelwidgets.PanelCheckBox;
import com.calnolio.lisa.panelwidgets.PanelDataField;
import com.calnolio.lisa.panelwidgets.PanelLabel;
import com.calnolio.lisa.panelwidgets.PanelModel;
import com.calnolio.lisa.panelwidgets.PanelStringArea;
import com.calnolio.lisa.ui.UIController;
import com.calnolio.lisa.util.LookAndFeel;
import com.calnolio.lisa.util.development.DevelopmentService;
import com.calnolio.lisa.util.development.DevelopmentServiceUtil;
import com.calnolio.lisa.util.filehandling.FileUtil;
import com.calnolio.lisa.widgets.FormPanel;
import com.calnolio.lisa.widgets.InnerFormPanel;
import com.calnolio.lisa.widgets.LNHyperlink;
import com.calnolio.lisa.widgets.LNLabel;
import com.calnolio.lisa.widgets.LNOptionPane;
import com.calnolio.lisa.widgets.MultiLineLabel;
import com.calnolio.lisa.widgets.combobox.ListSelectionField;
import com.calnolio.lisa.widgets.layout.FormAlignment;
import com.calnolio.lisa.widgets.layout.FormGap;
import com.calnolio.lisa.widgets.layout.FormLayout;
import com.calnolio.lisa.widgets.layout.VerticalFormFlowLayout;
import com.calnolio.lisa.widgets.listeditor.AbstractPanelModelListEditorModel;
import com.calnolio.lisa.widgets.listeditor.ListEditor;
import com.calnolio.lisa.widgets.table.LNCellFormat;
import com.calnolio.lisa.widgets.table.LNCellFormatFactory;
import com.calnolio.lisa.widgets.table.LNTableCellType;
import com.calnolio.sarah.admin.changeevent.AdminClientChangeEventDetailPanelTitleComponent;
import com.calnolio.sarah.client.communication.SarahAccessBridge;
import com.calnolio.sarah.client.misc.ChangeEventDetailPanelTitleComponent;
import com.calnolio.sarah.shared.config.customerprogram.CustomerProgramFileName;
import com.calnolio.sarah.shared.container.imdb.IMDBContainer;
import com.calnolio.sarah.shared.datamodel.DatabaseCustomerProgramFileContainer;
import com.calnolio.sarah.shared.datamodel.ServerCustomerProgramFileContainer;
import com.calnolio.sarah.shared.misc.ModelSessionKey;

import java.awt.Dimension;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.util.ArrayList;
import java.util.List;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.text.Name;
import ln.base_data.text.Text;
import ln.imdb.ModuleIMDB;
import ln.imdb.module.ModuleKey;
import ln.imdb.string.ModelKey;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The inherited model and context fields are used throughout; the section model class is supplied
 * by getDPSectionModelClass.
 */
public class DatabaseDPSection extends NonScrollingDPSection {

	// Widgets
	private final FormPanel generalPanel = new FormPanel(UIText.DE("Allgemein"), true);
	/**
	 * Bound to the "name" key; its data also serves as the section title, and it is editable only
	 * while the database is not loaded and the admin state is idle.
	 */
	private final PanelDataField nameField = new PanelDataField(context, Name.TYPE);
	private final PanelLabel keyTypeLabel = new PanelLabel();
	private final PanelLabel statusLabel = new PanelLabel();
	private final PanelLabel usageLabel = new PanelLabel();
	private final PanelLabel revisionLabel = new PanelLabel();
	private final PanelLabel memoryUsageLabel = new PanelLabel();
	private final LNLabel descriptionCaption = LNLabel.createCaption(UIText.DE("Beschreibung:"));
	private final PanelStringArea descriptionField = new PanelStringArea();
	private final LNLabel modificationCaption = LNLabel.createCaption(UIText.DE("Letzte Änderung:"));
	private final PanelLabel modificationLabel = new PanelLabel();
	private final PanelCheckBox loadOnStartCheckBox = new PanelCheckBox(UIText.DE("Alle IMDB-Module beim Starten des Servers laden"));
	private final LNLabel librariesCaption = LNLabel.createCaption(UIText.DE("Bibliotheken:"));
	private final PanelCheckBox customerProgramsCheckBox = new PanelCheckBox(UIText.DE("Zusätzliche Programmbibliotheken einbinden"));
	/**
	 * Shown in red only when the checkbox is selected but the server-side library function is off;
	 * see updateCustomerProgramVisibility.
	 */
	private final MultiLineLabel librariesDisabledNote = new MultiLineLabel(UIText.DE(
			"Im Acme Administrator ist im Arbeitsbereich 'Konfiguration' die Funktion für das Bereitstellen von zusätzlichen Programmbibliotheken nicht aktiviert!"));
	/**
	 * Shown in red whenever the server function is on but the security advice has not been
	 * accepted, regardless of the checkbox.
	 */
	private final MultiLineLabel securityAdviceNote = new MultiLineLabel(UIText.DE(
			"Im Acme Administrator ist im Arbeitsbereich 'Konfiguration' der Sicherheitshinweis zur Aktivierung von zusätzlichen Programmbibliotheken nicht akzeptiert!"));
	private final ListEditor customerProgramEditor = new ListEditor();
	/**
	 * Shares grid cell (1, 13) with the action link panel and becomes visible only when all five
	 * action links are hidden.
	 */
	private final LNLabel noActionsLabel = LNLabel.createText(Text.valueOf("-"));
	private final LNHyperlink createBackupLink = new LNHyperlink(UIText.DE("Datensicherung erzeugen"));
	private final LNHyperlink reorganizeLink = new LNHyperlink(UIText.DE("Datenbank reorganisieren"));
	private final LNHyperlink loadAllLink = new LNHyperlink(UIText.DE("Alle IMDB-Module laden"));
	private final LNHyperlink shutdownAllLink = new LNHyperlink(UIText.DE("Alle IMDB-Module herunterfahren"));
	private final LNHyperlink deleteDatabaseLink = new LNHyperlink(UIText.DE("Datenbank löschen"));
	/**
	 * Added to the layout only in a development environment, and usable only when a local
	 * change-event file exists for the selected model.
	 */
	private final LNHyperlink queryChangeEventsLink = new LNHyperlink(Text.safeValueOf("Query change events"));

	/**
	 * Manager for the section tabs
	 */
	private DPSectionTabManager tabManager;

	@Override
	public Class<?> getDPSectionModelClass() {
		return DatabaseDPSectionModel.class;
	}

	@Override
	public void initDPSection() {
		// bind widgets to the model
		descriptionField.setModelAndKey(model, "description");
		modificationLabel.setModelAndKey(model, "modification");
		nameField.setModelAndKey(model, "name");
		keyTypeLabel.setModelAndKey(model, "key_type");
		statusLabel.setModelAndKey(model, "statusText");
		usageLabel.setModelAndKey(model, "usagetext");
		revisionLabel.setModelAndKey(model, "revisiontext");
		memoryUsageLabel.setModelAndKey(model, "calculatedMemoryUsage");
		loadOnStartCheckBox.setModelAndKey(model, "loadWhenServerStarts");
		customerProgramsCheckBox.setModelAndKey(model, "enableCustomerPrograms");
		// The editor model reads and writes the list stored under "customerProgramReport" in this
		// same panel model.
		customerProgramEditor.setModel(new CustomerProgramListEditorModel(model));

		// setup listeners
		loadAllLink.addActionListener(
				e -> new DatabaseUserActions.LoadAllModulesAction(model.getContext(), true, getSelectedModelKey()).executeNow(e));
		shutdownAllLink.addActionListener(
				e -> new DatabaseUserActions.ShutdownAllModulesAction(model.getContext(), getSelectedModelKey()).executeNow(e));
		createBackupLink.addActionListener(
				e -> new DatabaseUserActions.CreateBackupAction(model.getContext(), getSelectedModelKey()).executeNow(e));
		reorganizeLink.addActionListener(
				e -> new DatabaseUserActions.ModelFilesCleanupAction(model.getContext(), getSelectedModelKey()).executeNow(e));
		deleteDatabaseLink.addActionListener(
				e -> new DatabaseUserActions.DeleteDatabaseAction(model.getContext(), getSelectedModelKey()).executeNow(e));
		queryChangeEventsLink.addActionListener(e -> showChangeEventTableInfo());

		// create tabs and layout the panel
		createTabs();
		tabManager.initDPSection(this);
		tabManager.initUI();
		initLayout();
	}

	/**
	 * Kept as fields so that deactivate removes exactly the instances activate added; a fresh
	 * lambda at removal would not match.
	 */
	private final PropertyChangeListener databaseContainerListener = (final PropertyChangeEvent evt) -> updateDatabaseActionVisibility();
	private final PropertyChangeListener loadWhenServerStartsListener = (final PropertyChangeEvent evt) -> updateLoadWhenServerStartsFont();
	private final PropertyChangeListener enableCustomerProgramsListener = (final PropertyChangeEvent evt) -> updateCustomerProgramVisibility();

	@Override
	public void activate() {
		super.activate();
		model.getPropertyChangeFacade().addPropertyChangeListener("databaseContainer", databaseContainerListener);
		model.getPropertyChangeFacade().addPropertyChangeListener("loadWhenServerStarts", loadWhenServerStartsListener);
		model.getPropertyChangeFacade().addPropertyChangeListener("enableCustomerPrograms", enableCustomerProgramsListener);

		// Initial refresh, because the listeners react only to changes made after registration.
		updateDatabaseActionVisibility();
		updateLoadWhenServerStartsFont();
		updateCustomerProgramVisibility();
		if (tabManager != null) {
			tabManager.activate();
		}
	}

	@Override
	public void deactivate() {
		super.deactivate();
		model.getPropertyChangeFacade().removePropertyChangeListener("databaseContainer", databaseContainerListener);
		model.getPropertyChangeFacade().removePropertyChangeListener("loadWhenServerStarts", loadWhenServerStartsListener);
		model.getPropertyChangeFacade().removePropertyChangeListener("enableCustomerPrograms",
				enableCustomerProgramsListener);
		if (tabManager != null) {
			tabManager.deactivate();
		}
	}

	@NotNull
	@Override
	public Data<?> getTitle() {
		return nameField.getData();
	}

	@Nullable
	public HelpID getHelpID() {
		return HelpID.create("ModelDPSection");
	}

	@Override
	public void setUsableComponents(final boolean usable) {
		super.setUsableComponents(usable);
		if (tabManager != null) {
			tabManager.setUsable(usable);
		}
		generalPanel.setUsable(usable);
		// getDatabaseContainer casts the model value without checks, so the "databaseContainer"
		// key must already hold a container here.
		final IMDBContainer container = this.getDatabaseContainer();
		// Example: usable true, load state NOT_LOADED and admin state IDLE make the name editable;
		// a LOADED database or any non-idle admin state keeps it read-only.
		nameField.setUsable(usable && container.getDatabaseLoadState() == IMDBContainer.DatabaseLoadState.NOT_LOADED
				&& container.getDatabaseAdminState() == IMDBContainer.DatabaseAdminState.IDLE);
		// The five action links receive the inverse of the usable flag, so they are enabled
		// exactly when the form fields are not.
		loadAllLink.setUsable(!usable);
		shutdownAllLink.setUsable(!usable);
		createBackupLink.setUsable(!usable);
		reorganizeLink.setUsable(!usable);
		deleteDatabaseLink.setUsable(!usable);
		// The debug link additionally requires a development service that reports a local
		// change-event file for the selected model key.
		queryChangeEventsLink.setUsable(!usable && hasLocalChangeEventFile());
		// The library editor needs all three: usable, the server function enabled and the security
		// advice accepted.
		customerProgramEditor.setUsable(usable && isCustomerProgramOnServerEnabled() && isSecurityAdviceAccepted());
	}


	@Override
	public DetailPanelTitleComponent[] getTitleComponents() {
		ChangeEventDetailPanelTitleComponent changeEventComponent = new AdminClientChangeEventDetailPanelTitleComponent(context);
		// Enables the change-event protocol on the title component's tree node before it is handed
		// out.
		changeEventComponent.getTreeDataNode().setShowChangeEventProtocolEnabled();
		return new DetailPanelTitleComponent[] {changeEventComponent};
	}

	private void initLayout() {
		keyTypeLabel.setFont(LookAndFeel.FONT_STANDARD_BOLD);

		generalPanel.setFormPanelType(FormPanel.FormPanelType.GENERAL_PANEL);
		securityAdviceNote.setForeground(LookAndFeel.COLOR_FOREGROUND_RED);
		librariesDisabledNote.setForeground(LookAndFeel.COLOR_FOREGROUND_RED);
		final FormLayout formLayout = FormLayout.createDefault(generalPanel);
		// Column 0 holds captions and column 1 holds values; rows run from 0 to 13, plus 14 in
		// development builds.
		formLayout.add(0, 0, LNLabel.createCaption(UIText.DE("Typ:")));
		formLayout.add(1, 0, keyTypeLabel);
		formLayout.add(0, 1, LNLabel.createCaption(UIText.DE("Name:")));
		formLayout.add(1, 1, nameField, FormAlignment.HORIZONTAL_FILL);
		formLayout.add(0, 2, descriptionCaption, FormAlignment.LABEL_WEST);
		formLayout.add(1, 2, descriptionField, FormPanel.HORIZONTAL_FILL);
		// Width stays unbounded while height is capped at 100, so a long description cannot push
		// the rest of the form down.
		descriptionField.setMaximumSize(new Dimension(Integer.MAX_VALUE, 100));
		formLayout.add(0, 3, LNLabel.createCaption(UIText.DE("Status:")));
		formLayout.add(1, 3, statusLabel);
		// Usage and revision sit under the status in rows 4 and 5 without captions, set apart by
		// minor gaps.
		formLayout.add(1, 4, usageLabel);
		formLayout.add(1, 5, revisionLabel);
		formLayout.setVerticalGapBefore(usageLabel, FormGap.MINOR_GAP);
		formLayout.setVerticalGapBefore(revisionLabel, FormGap.MINOR_GAP);

		formLayout.add(0, 6, modificationCaption);
		formLayout.add(1, 6, modificationLabel);

		formLayout.add(0, 7, LNLabel.createCaption(UIText.DE("Arbeitsspeicher:")));
		formLayout.add(1, 7, InnerFormPanel.createWithHorizontalEmbeddedDefault(
				LNLabel.createCaption(UIText.DE("Kalkulatorische Größe aller IMDB-Module im Arbeitsspeicher:")), memoryUsageLabel));

		formLayout.add(1, 8, loadOnStartCheckBox);
		formLayout.setVerticalGapBefore(loadOnStartCheckBox, FormGap.MINOR_GAP);

		formLayout.add(0, 9, librariesCaption);
		formLayout.add(1, 9, customerProgramsCheckBox);
		// Both notes and the editor share the libraries block in rows 10 to 12; which of them
		// appears is decided in updateCustomerProgramVisibility.
		formLayout.add(1, 10, librariesDisabledNote, FormAlignment.HORIZONTAL_FILL);
		formLayout.add(1, 11, securityAdviceNote, FormAlignment.HORIZONTAL_FILL);
		formLayout.add(1, 12, customerProgramEditor);
		formLayout.setVerticalGapBefore(customerProgramEditor, FormGap.MINOR_GAP);

		formLayout.add(0, 13, LNLabel.createCaption(UIText.DE("Aktionen:")));
		formLayout.add(1, 13, noActionsLabel);
		final FormPanel actionLinkPanel = InnerFormPanel.createWithHorizontalEmbeddedDefault(createBackupLink, reorganizeLink, deleteDatabaseLink,
				loadAllLink, shutdownAllLink);
		// Placed in the same cell as noActionsLabel; the links hide individually, so the panel
		// itself stays in the layout.
		formLayout.add(1, 13, actionLinkPanel, FormAlignment.HORIZONTAL_FILL);

		if (DevelopmentServiceUtil.isDevelopmentEnvironment()) {
			formLayout.add(0, 14, LNLabel.createCaption(Text.valueOf("DEBUG:")));
			formLayout.add(1, 14, queryChangeEventsLink);
		}

		// Column 1 absorbs spare width, the name field may shrink down to a minimum of 10, and the
		// editor row down to 50.
		formLayout.addColumnToFillIfSpaceAvailable(1);
		formLayout.setColumnToCrunchIfNecessary(nameField, 10);
		formLayout.setRowToCrunchIfNecessary(customerProgramEditor, 50);

		// The string acts as the key under which the panel's expanded or collapsed state is
		// tracked.
		generalPanel.enableToggling("imdb_generalPanel");

		final VerticalFormFlowLayout panelLayout = VerticalFormFlowLayout.createForDetailPanel(this);
		panelLayout.addRow(generalPanel);
		// Requires tabManager to exist, which is why createTabs runs before initLayout.
		panelLayout.addRow(tabManager.getUIComponent());
	}

	private IMDBContainer getDatabaseContainer() {
		// A value of another type throws ClassCastException; null passes the cast and fails later
		// when a method is called on it.
		return (IMDBContainer) model.get("databaseContainer");
	}

	private void createTabs() {
		final List<DPSectionTab> tabs = new ArrayList<>();
		tabs.add(new ImdbModuleSectionTab(model));
		tabs.add(new UserSectionTab());
		// The license check decides whether three more tabs are added, giving either 3 or 6 tabs
		// in total.
		if (getAccessBridge().getLicense().isFIBasis()) {
			tabs.add(new ConsolidationSectionTab());
			tabs.add(new TimeLevelSectionTab());
			tabs.add(new MiscElementsSectionTab());
		}

		// The supplier resolves the key lazily and yields null when nothing suitable is selected;
		// otherwise it builds a key for the base module of the selected model.
		tabs.add(new TransactionReportTab(model, () -> {
			final ModelKey modelKey = getSelectedModelKey();
			return modelKey == null ? null : new ModuleKey(modelKey, ModuleIMDB.BASE_MODULE_ID);
		}));

		// The first tab is passed separately and the rest as an array of size - 1; for example, 6
		// tabs give tab 0 plus an array of 5.
		tabManager = new DPSectionTabManager(tabs.get(0), tabs.subList(1, tabs.size()).toArray(new DPSectionTab[tabs.size() - 1]));
	}

	/**
	 * @return The {@link ModelKey} of the currently selected model or <code>null</code> if no such ModelKey exists.
	 */
	private ModelKey getSelectedModelKey() {
		// Only a TreeDataNode whose default user object is a ModelKey or a ModelSessionKey yields
		// a key; anything else returns null.
		final Object obj = model.getContext().getCurrentExplorerNode();
		if (obj instanceof TreeDataNode) {
			final Object userObject = ((TreeDataNode) obj).getUserObject("defaultUserObject");
			if (userObject instanceof ModelKey) {
				return (ModelKey) userObject;
			}
			if (userObject instanceof ModelSessionKey) {
				return ((ModelSessionKey) userObject).getModelKey();
			}
		}
		return null;
	}

	private boolean hasLocalChangeEventFile() {
		// Returns false when no development service is present or no model key is selected.
		return DevelopmentService.get().map(service -> {
			final ModelKey modelKey = getSelectedModelKey();
			return modelKey != null && service.hasLocalServerChangeEventFile(modelKey.toString());
		}).orElse(false);
	}

	private void showChangeEventTableInfo() {
		DevelopmentService.get().ifPresent(service -> {
			final ModelKey modelKey = getSelectedModelKey();
			// Relies on the link being usable only after hasLocalChangeEventFile found a key; with
			// assertions disabled, a null key fails at toString.
			assert modelKey != null;
			final JDBCDatabaseConfig config = service.getLocalServerChangeEventFileDatabaseConfig(modelKey.toString());
			// The no-op callback hides the add-table link, so the frame only displays table
			// information.
			JDBCTestFrame.createAndShowAndRequestTableInformation(context, queryChangeEventsLink, config, NoOpTestFrameCallback.INSTANCE);
		});
	}

	private void updateCustomerProgramVisibility() {
		// Example: checkbox selected and server function off hide the editor and show the disabled
		// note; checkbox selected and server function on show the editor and hide the note.
		customerProgramEditor.setVisible(customerProgramsCheckBox.isSelected() && isCustomerProgramOnServerEnabled());
		librariesDisabledNote.setVisible(customerProgramsCheckBox.isSelected() && !isCustomerProgramOnServerEnabled());
		securityAdviceNote.setVisible(!isSecurityAdviceAccepted() && isCustomerProgramOnServerEnabled());

		// Unchecking replaces the library list with a new empty list, so all earlier entries are
		// discarded from the model.
		if (!customerProgramsCheckBox.isSelected()) {
			model.set("customerProgramReport", new ArrayList<>());
		}
	}

	private boolean isCustomerProgramOnServerEnabled() {
		// Unboxing a missing value throws NullPointerException, so the model must hold a Boolean
		// under this key; the same holds for the next two getters.
		return (Boolean) model.get("customerProgramOnServerEnalbed");
	}

	private boolean isSecurityAdviceAccepted() {
		return (Boolean) model.get("securityAdviceAccepted");
	}

	private boolean isUsageFlagged() {
		return (Boolean) model.get("usageFlag");
	}

	/**
	 * Set visibility of database action links depending on database state.
	 */
	private void updateDatabaseActionVisibility() {
		final IMDBContainer container = this.getDatabaseContainer();
		final boolean loaded = container.getDatabaseLoadState() == IMDBContainer.DatabaseLoadState.LOADED;
		// Loaded and not loaded are both false for any load state other than LOADED or NOT_LOADED,
		// which hides load-all, shutdown-all and delete.
		final boolean notLoaded = container.getDatabaseLoadState() == IMDBContainer.DatabaseLoadState.NOT_LOADED;
		final boolean flagged = isUsageFlagged();
		final boolean idle = container.getDatabaseAdminState() == IMDBContainer.DatabaseAdminState.IDLE;
		// Example: idle, LOADED and not flagged show shutdown-all but not load-all; a set usage
		// flag hides both, whatever the state.
		final boolean shutdownAllVisible = idle && loaded && !flagged;
		final boolean loadAllVisible = idle && notLoaded && !flagged;
		loadAllLink.setVisible(loadAllVisible);
		shutdownAllLink.setVisible(shutdownAllVisible);
		// Backup is offered for any loaded database, or for an unloaded one when load-all is
		// offered, which needs idle and not flagged.
		createBackupLink.setVisible(loaded || loadAllVisible);
		// Reorganize depends only on the usage flag, not on the load or admin state.
		reorganizeLink.setVisible(!isUsageFlagged());
		// Delete appears only when load-all or shutdown-all appears, so it needs idle, not flagged
		// and a LOADED or NOT_LOADED database.
		deleteDatabaseLink.setVisible(loadAllVisible || shutdownAllVisible);

		// Evaluated after all setVisible calls above, so it reflects the new link states.
		noActionsLabel.setVisible(!loadAllLink.isVisible() && !shutdownAllLink.isVisible()
				&& !createBackupLink.isVisible() && !reorganizeLink.isVisible() && !deleteDatabaseLink.isVisible());

		// Description and last modification are shown only for a loaded database.
		descriptionCaption.setVisible(loaded);
		this.descriptionField.setVisible(loaded);
		modificationCaption.setVisible(loaded);
		modificationLabel.setVisible(loaded);
	}

	private void updateLoadWhenServerStartsFont() {
		// A bold font marks the checkbox while load-on-start is set; the cast requires a Boolean
		// in the model.
		if ((Boolean) model.get("loadWhenServerStarts")) {
			loadOnStartCheckBox.setFont(LookAndFeel.FONT_STANDARD_BOLD);
		} else {
			loadOnStartCheckBox.setFont(LookAndFeel.FONT_STANDARD);
		}
	}

	private static SarahAccessBridge getAccessBridge() {
		// Obtains the bridge singleton inside doPrivileged, so the lookup runs with this code's
		// own permissions.
		return AccessController.doPrivileged((PrivilegedAction<SarahAccessBridge>) SarahAccessBridge::getInstance);
	}

	/**
	 * Four columns: library name, checksum, and the server-side and client-side use flags; rows
	 * are the DatabaseCustomerProgramFileContainer entries of the backing list.
	 */
	private final class CustomerProgramListEditorModel extends AbstractPanelModelListEditorModel<DatabaseCustomerProgramFileContainer> {

		/**
		 * Each format is cloned so that setting colors, fonts and editors does not alter the
		 * shared factory formats.
		 */
		private final LNCellFormat redFormat = LNCellFormatFactory.FORMAT_TRAVERSABLE_LEFT.cloneFormat();
		private final LNCellFormat lockedFormat = LNCellFormatFactory.FORMAT_NONE_TRAVERSABLE_LEFT.cloneFormat();
		private final LNCellFormat plainFormat = LNCellFormatFactory.FORMAT_NONE_TRAVERSABLE_LEFT.cloneFormat();
		private final LNCellFormat emptyRowFormat;

		private CustomerProgramListEditorModel(final PanelModel model) {
			super(model, 0, 4, LNTableCellType.STRING_CELL_TYPE, "customerProgramReport");

			redFormat.setForeground(LookAndFeel.COLOR_FOREGROUND_RED);
			redFormat.setFont(LookAndFeel.FONT_MONOSPACED_EDITOR);
			lockedFormat.setFont(LookAndFeel.FONT_MONOSPACED_EDITOR);
			plainFormat.setForeground(LookAndFeel.COLOR_FOREGROUND_RED);
			plainFormat.setFont(LookAndFeel.FONT_MONOSPACED_EDITOR);

			// Assigned before refreshCellEditors, which sets an editor on this format.
			emptyRowFormat = LNCellFormatFactory.FORMAT_TRAVERSABLE_LEFT.cloneFormat();
			refreshCellEditors();
		}

		@Override
		public LNCellFormat getCellFormatForMasterColumnInEmptyRow() {
			// Rebuilds the editors on each call, so the selection list for a new row reflects the
			// current "serverLibraries" value.
			refreshCellEditors();
			return emptyRowFormat;
		}

		private void refreshCellEditors() {
			@SuppressWarnings("unchecked")
			final List<ServerCustomerProgramFileContainer> libraries = (List<ServerCustomerProgramFileContainer>) DatabaseDPSection.this.model.get(
					"serverLibraries");
			// Each format receives its own ListSelectionField over the same server library list.
			emptyRowFormat.setCellEditor(new ListSelectionField(libraries));
			redFormat.setCellEditor(new ListSelectionField(libraries));
		}

		@Override
		public void insertRow(final int row, final Object value) {
			// Throws when no model is selected.
			final ModelKey modelKey = DatabaseDPSection.this.getSelectedModelKey();
			if (modelKey == null) {
				throw new IllegalStateException("snh");
			} else if (value instanceof ServerCustomerProgramFileContainer) {
				final ServerCustomerProgramFileContainer serverFileContainer = (ServerCustomerProgramFileContainer) value;

				// check if we already have a container with this CustomerProgramFileName
				final List<DatabaseCustomerProgramFileContainer> databaseFileContainers = getList();
				// A file whose unique name is already in the list is skipped silently, leaving the
				// list unchanged.
				for (final DatabaseCustomerProgramFileContainer databaseFileContainer : databaseFileContainers) {
					if (serverFileContainer.getFileName().getUniqueFileName().equals(databaseFileContainer.getFileName().getUniqueFileName())) {
						return;
					}
				}

				// create a new database file container with data from the server file container and set both use cases to false by default
				final String checkSum = serverFileContainer.getCheckSum();
				final CustomerProgramFileName customerFileName = serverFileContainer.getFileName();
				// The new entry copies the server file's name and checksum, with both use flags
				// false.
				final DatabaseCustomerProgramFileContainer init = new DatabaseCustomerProgramFileContainer(customerFileName, checkSum, false, false);
				// Inserted at the requested row index; the change event then lets the table and
				// model listeners refresh.
				getList().add(row, init);

				// notify listeners
				fireModelChanged();
			}
		}

		@Override
		public boolean isMasterColumnValueInsertable(final Object value) {
			// The short name of the server file is compared with the unique names already in the
			// list; a match shows an information dialog and rejects the value, and any other value
			// type is rejected without a dialog.
			if (value instanceof ServerCustomerProgramFileContainer) {
				final String filename = FileUtil.getShortName(((ServerCustomerProgramFileContainer) value).getFileName().getUniqueFileName());

				boolean unique = true;
				for (DatabaseCustomerProgramFileContainer databaseCustomerProgramFileContainer : getList()) {
					if (filename.equals(databaseCustomerProgramFileContainer.getFileName().getUniqueFileName())) {
						unique = false;
						break;
					}
				}

				if (!unique) {
					LNOptionPane.showInformationMessage(UIController.getInstance().getCurrentUIContainer(), Text.NIL,
							UIText.DE("Eine Programmbibliothek mit diesem Namen ist bereits vorhanden!"));
				}
				return unique;
			}
			return false;
		}

		@Override
		public Object getValue(final int row, final int column) {
			final DatabaseCustomerProgramFileContainer fileContainer = getList().get(row);
			switch (column) {
				case 0:
					// Column 0 shows the view name, column 1 the checksum, and columns 2 and 3 the
					// use flags.
					return fileContainer.getFileName().getViewFileName();
				case 1:
					final String checkSum = fileContainer.getCheckSum();
					// A missing checksum is shown as an empty string.
					return checkSum != null ? checkSum : "";
				case 2:
					return fileContainer.isUseCaseServerAllowed();
				case 3:
					return fileContainer.isUseCaseClientAllowed();
				default:
					throw new IllegalStateException("snh: unhandled column!");
			}
		}

		@Override
		public void setValue(final int row, final int column, final Object value) {
			final DatabaseCustomerProgramFileContainer databaseFileContainer = getList().get(row);
			switch (column) {
				case 0:
					// Column 0 swaps in a new container from the chosen server file while keeping
					// both use flags; a value of another type throws ClassCastException.
					final ServerCustomerProgramFileContainer serverFileContainer = (ServerCustomerProgramFileContainer) value;
					getList().set(row, new DatabaseCustomerProgramFileContainer(serverFileContainer.getFileName(), serverFileContainer.getCheckSum(),
							databaseFileContainer.isUseCaseServerAllowed(), databaseFileContainer.isUseCaseClientAllowed()));
					break;
				// Column 1 has no case here, so setting a checksum throws through the default
				// branch.
				case 2:
					if (value instanceof Boolean) {
						databaseFileContainer.setUseCaseServerAllowed((boolean) value);
					} else {
						throw new IllegalStateException("snh: unexpected value type!");
					}
					break;
				case 3:
					if (value instanceof Boolean) {
						databaseFileContainer.setUseCaseClientAllowed((boolean) value);
					} else {
						throw new IllegalStateException("snh: unexpected value type!");
					}
					break;
				default:
					throw new IllegalStateException("snh: unhandled column!");
			}
			// Reached only after a successful change, because every failing case throws first.
			fireModelChanged();
		}

		@Override
		public LNCellFormat getCellFormat(final int row, final int column) {
			switch (column) {
				case 0:
					// Rows matching a server library get the selection editor in plain format;
					// other rows are drawn in red.
					if (isServerLibrary(row)) {
						return emptyRowFormat;
					}
					return redFormat;
				case 1:
					// The checksum of a server library row uses the locked format; other rows use
					// the red plain format.
					if (isServerLibrary(row)) {
						return lockedFormat;
					}
					return plainFormat;
				case 2:
				case 3:
					return DataTypeCellFormatFactory.BOOLEAN_FORMAT;
				default:
					throw new IllegalStateException("snh: unknown column.");
			}
		}

		/**
		 * True when the row's file name equals the file name of any entry in "serverLibraries";
		 * false when that value is not a List or a cast fails.
		 */
		private boolean isServerLibrary(final int row) {
			try {
				final Object libraries = DatabaseDPSection.this.model.get("serverLibraries");
				if (!(libraries instanceof List)) {
					return false;
				}
				@SuppressWarnings("unchecked")
				final List<ServerCustomerProgramFileContainer> libraryList = (List<ServerCustomerProgramFileContainer>) libraries;
				// contains
				return libraryList.stream().map(ServerCustomerProgramFileContainer::getFileName).anyMatch(getList().get(row).getFileName()::equals);
			} catch (final ClassCastException e) {
				return false;
			}
		}

		@Override
		@NotNull
		public UIText getColumnLabel(final int column, final int subColumn) {
			switch (column) {
				case 0:
					return UIText.DE("Programmbibliothek");
				case 1:
					return UIText.DE("Prüfsumme");
				case 2:
					return UIText.DE("Server-seitig einbinden");
				case 3:
					return UIText.DE("Client-seitig einbinden");
				default:
					throw new IllegalStateException("snh: unknown column.");
			}
		}

	}

	/**
	 * Singleton callback that hides the add-table link and disables single selection; addTables
	 * throws because the hidden link never calls it.
	 */
	private enum NoOpTestFrameCallback implements TestFrameCallback {
		INSTANCE;

		@Override
		public boolean isAddTableHyperlinkVisible() {
			return false;
		}

		@Override
		public boolean isSingleSelection() {
			return false;
		}

		@Nullable
		@Override
		public QueryFrameCallback getJDBCQueryFrameCallback() {
			// No query frame callback is supplied, so the test frame opens without one.
			return null;
		}

		@Override
		public void addTables(final List<TableSchemaContainer> schemaContainers) {
			throw new UnsupportedOperationException();
		}
	}
}
