/*
 * Builds the settings and result panel for a change-event report. It has a category combo, a
 * choice between the whole period and an individual date range, a choice between all users and
 * selected users, two context panels, and a table viewer with print and refresh buttons. Each
 * control is bound to a key of the shared section model: searchCategory, contextContainer,
 * fullTime, startTime, endTime, allUser and userList. A property listener, added on activate and
 * removed on deactivate, turns model changes into panel resets and visibility updates. Choosing a
 * category writes its code into searchCategory, which replaces contextContainer; validateConfig
 * checks these keys before a run, and handleResultContainer shows the returned table or an error.
 */
package com.calnolio.sarah.client.report;

import com.calnolio.identifiable.shared.datamodel.TreeDataNode;
import com.calnolio.lisa.application.viewconfig.UserViewConfigSelectionFieldPopupSizeController;
import com.calnolio.lisa.applicationframe.navigation.NavigationPoint;
import com.calnolio.lisa.help.HelpID;
import com.calnolio.lisa.panelwidgets.PanelDayField;
import com.calnolio.lisa.panelwidgets.PanelRadioButtonModel;
import com.calnolio.lisa.report.SimpleTableReport;
import com.calnolio.lisa.report.SimpleTableReportViewer;
import com.calnolio.lisa.widgets.FormPanel;
import com.calnolio.lisa.widgets.InnerFormPanel;
import com.calnolio.lisa.widgets.LNButton;
import com.calnolio.lisa.widgets.LNLabel;
import com.calnolio.lisa.widgets.LNOptionPane;
import com.calnolio.lisa.widgets.button.LNButtonFactory;
import com.calnolio.lisa.widgets.button.LNRadioButton;
import com.calnolio.lisa.widgets.combobox.DefaultLNComboBoxModel;
import com.calnolio.lisa.widgets.combobox.ListSelectionField;
import com.calnolio.lisa.widgets.combobox.SimpleTreeSelectionField;
import com.calnolio.lisa.widgets.layout.FormAlignment;
import com.calnolio.lisa.widgets.layout.FormGap;
import com.calnolio.lisa.widgets.layout.FormLayout;
import com.calnolio.lisa.widgets.layout.HorizontalFormFlowLayout;
import com.calnolio.lisa.widgets.layout.VerticalFormFlowLayout;
import com.calnolio.lisa.widgets.listeditor.ListEditor;
import com.calnolio.lisa.widgets.listeditor.SimplePanelModelListEditorModel;
import com.calnolio.lisa.widgets.table.LNCellFormat;
import com.calnolio.lisa.widgets.table.LNTableCellType;
import com.calnolio.lisa.widgets.util.LNSwingUtilities;
import com.calnolio.sarah.client.communication.SarahAccessBridge;
import com.calnolio.sarah.client.communication.framework.datamodel.DataModelAccess;
import com.calnolio.sarah.shared.changeevent.ReportContextContainer;
import com.calnolio.sarah.shared.communication.datamodel.UserDataModelGenerator;
import com.calnolio.sarah.shared.container.report.ChangeEventReportResultContainer;
import com.calnolio.sarah.shared.container.report.ExceptionReportResultContainer;
import com.calnolio.sarah.shared.container.report.ReportMetaInfo;
import com.calnolio.sarah.shared.container.report.ReportResultContainer;
import com.calnolio.user.shared.datamodel.UserTreeDataNode;

import java.awt.Dimension;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeListener;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.ButtonGroup;

import ln.base_data.Data;
import ln.base_data.exception.LNException;
import ln.base_data.i18n.UIName;
import ln.base_data.i18n.UIText;
import ln.base_data.i18n.UITextBlock;
import ln.base_data.other.Symbol;
import ln.base_data.time.point.Date;
import ln.base_util.IteratorUtil;
import ln.base_util.Util;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ChangeEventReportDPSection extends AbstractReportDPSection {

	// gruppen index categorien
	protected static final UIText SEARCHCATEGORY_FOLDER_STRUCTURE = UIText.DE("Verzeichnisstrukturen");
	protected static final UIText SEARCHCATEGORY_TASK_PROJECT = UIText.DE("Aufgabenprojekte");
	protected static final UIText SEARCHCATEGORY_USER_AND_USERGROUP = UIText.DE("Benutzer und Benutzergruppen");
	protected static final UIText SEARCHCATEGORY_WORKSPACE = UIText.DE("Arbeitsbereiche");
	protected static final UIText SEARCHCATEGORY_ATTRIBUTE = UIText.DE("Attribute");
	protected static final UIText SEARCHCATEGORY_TEXT_TEMPLATE_INDEX = UIText.DE("Textbausteine");

	/**
	 * Category codes in combo order, and the values searchCategory holds. getSortedSearchCategorys
	 * maps codes 1 to 6 onto the six labels above and throws for any other code.
	 */
	private static final byte[] searchCategoryPositions = new byte[] { 1, 2, 3, 4, 5, 6 };

	private final LNLabel categoryLabel = LNLabel.createCaption(UIText.DE("Kategorie:"));
	private final DefaultLNComboBoxModel categoryComboModel = new DefaultLNComboBoxModel();
	/**
	 * The combo items come from categoryComboModel, which initDPSection fills with the non-hidden
	 * labels only. Its selected index therefore counts visible entries, not slots in the code
	 * array.
	 */
	private final ListSelectionField categorySelectionField = new ListSelectionField(this.categoryComboModel);

	private final LNLabel timeRangeLabel = LNLabel.createCaption(UIText.DE("Zeitraum:"));
	private final LNRadioButton fullTimeRadio = new LNRadioButton(UIText.DE("Gesamter Zeitraum"));
	private final LNRadioButton individualTimeRadio = new LNRadioButton(UIText.DE("Individuell"));
	private final PanelDayField startDayField = new PanelDayField();
	private final LNLabel untilLabel = new LNLabel(UIText.DE("bis"));
	private final PanelDayField endDayField = new PanelDayField();

	private final LNLabel userLabel = LNLabel.createCaption(UIText.DE("Benutzer:"));
	private final LNRadioButton allUsersRadio = new LNRadioButton(UIText.DE("Alle Benutzer"));
	private final LNRadioButton individualUserRadio = new LNRadioButton(UIText.DE("Individuell"));

	/**
	 * Context panels for codes 1 and 2. They receive the section model in initDPSection and are
	 * refilled from contextContainer by updateChangeEventPanel.
	 */
	private final ChangeEventFileStructurePanel fileStructurePanel = new ChangeEventFileStructurePanel();
	private final ChangeEventTaskProjectPanel taskProjectPanel = new ChangeEventTaskProjectPanel();

	// das ergebnis
	private final SimpleTableReportViewer resultViewer = new SimpleTableReportViewer();

	// zum Aktualisieren des Berichtes
	private final LNButton refreshButton = LNButton.createToolbarButton(UIText.DE("Bericht aktualisieren"),
			Symbol.REFRESH_16, UIText.DE("Bericht aktualisieren"));
	/**
	 * Assigned only by addResultPanelMenuItems, so validityChanged and handleResultContainer need
	 * the result components to have been built first.
	 */
	private LNButton printButton;

	/**
	 * Edits the userList key; its cells use a selection field over the users loaded at init.
	 */
	private final ListEditor userListEditor = new ListEditor();

	/**
	 * Shared by the category combo and the refresh button. For the combo, the model's code is
	 * turned into its array index and compared with the visible index plus the hidden entries
	 * before it. A match means the selection already agrees with the model, so nothing is written
	 * back. Example with hidden code 2: model code 3 gives index 2, and combo index 1 plus one
	 * hidden entry also gives 2, so the handler returns.
	 */
	private final ActionListener actionListener = e -> {
		if (e.getSource() == ChangeEventReportDPSection.this.categorySelectionField) {
			final byte currentModelIndex = findSearchCategoryIndex(
					(Byte) ChangeEventReportDPSection.this.model.get("searchCategory"));
			final int selectedIndex = ChangeEventReportDPSection.this.categorySelectionField.getSelectedIndex();
			if (currentModelIndex == selectedIndex
					+ ChangeEventReportDPSection.this.countHiddenBefore((byte) selectedIndex)) {
				return;
			}
			final byte comboIndex = (byte) ChangeEventReportDPSection.this.categorySelectionField.getSelectedIndex();
			// A cleared combo yields -1. countHiddenBefore(-1) loops zero times, so the comparison
			// above cannot match, and this guard stops the code before the array access.
			if (comboIndex == -1) {
				return;
			}
			final byte hiddenCount = ChangeEventReportDPSection.this.countHiddenBefore(comboIndex);
			// Stores the category code, not the combo index; with listeners active, this also
			// fires the searchCategory branch below.
			ChangeEventReportDPSection.this.model.set("searchCategory",
					ChangeEventReportDPSection.this.getSortedSearchCategoryPositions()[comboIndex + hiddenCount]);
			ChangeEventReportDPSection.this.updateContextContainer();
		}
		else if (e.getSource() == ChangeEventReportDPSection.this.refreshButton) {
			// generateReport comes from the superclass, and its report or exception container goes
			// straight to handleResultContainer.
			ChangeEventReportDPSection.this.handleResultContainer(ChangeEventReportDPSection.this.generateReport());
		}
	};

	/**
	 * Registered per key in registerDPSectionModelListeners, so it only sees these four properties
	 * while the section is active.
	 */
	private final PropertyChangeListener modelPropertyListener = evt -> {
		if (Util.equals(evt.getPropertyName(), "contextContainer")) {
			ChangeEventReportDPSection.this.handleContainerChanged();
		}
		else if (Util.equals(evt.getPropertyName(), "fullTime")) {
			ChangeEventReportDPSection.this.updateTimeRangeVisibility();
		}
		else if (Util.equals(evt.getPropertyName(), "allUser")) {
			// Toggling between all and individual users empties the list held under userList, so
			// earlier picks do not survive the switch.
			ChangeEventReportDPSection.this.getSelectedUsers().clear();
			ChangeEventReportDPSection.this.updateUserVisibility();
		}
		else if (Util.equals(evt.getPropertyName(), "searchCategory")) {
			// A new code first replaces contextContainer; refreshSearchCategorySelection then
			// resets the panels and puts the combo back in step with the model.
			ChangeEventReportDPSection.this.updateContextContainer();
			ChangeEventReportDPSection.this.refreshSearchCategorySelection();
		}
	};

	@Override
	public void initDPSection() {
		// Panels and radio models are bound to this.model here, so the model has to exist once
		// super.initDPSection returns; the change listeners are added later, in activate.
		super.initDPSection();
		this.fileStructurePanel.initPanel(this.model);
		this.taskProjectPanel.initPanel(this.model);
		this.refreshButton.addActionListener(this.actionListener);
		// false filters out hidden codes, so combo indexes are visible indexes.
		this.categoryComboModel.setItemList(this.getSortedSearchCategorys(false));
		this.categorySelectionField.addActionListener(this.actionListener);
		// Each PanelRadioButtonModel ties a radio to one value of a Boolean model key, and the
		// ButtonGroups below keep one radio of each pair selected.
		this.fullTimeRadio.setModel(new PanelRadioButtonModel(this.model, "fullTime", true));
		this.individualTimeRadio.setModel(new PanelRadioButtonModel(this.model, "fullTime", false));
		this.startDayField.setModelAndKey(this.model, "startTime");
		this.endDayField.setModelAndKey(this.model, "endTime");
		final ButtonGroup buttonGroupDay = new ButtonGroup();
		buttonGroupDay.add(this.fullTimeRadio);
		buttonGroupDay.add(this.individualTimeRadio);
		this.allUsersRadio.setModel(new PanelRadioButtonModel(this.model, "allUser", true));
		this.individualUserRadio.setModel(new PanelRadioButtonModel(this.model, "allUser", false));
		final ButtonGroup buttonGroupUser = new ButtonGroup();
		buttonGroupUser.add(this.allUsersRadio);
		buttonGroupUser.add(this.individualUserRadio);
		// Links in the result table carry a path string, which the access bridge resolves into a
		// navigation point for the current context.
		this.resultViewer.setHyperlinkHandler(pathString -> {
			final NavigationPoint navip = getAccessBridge().loadNavigationPoint(ChangeEventReportDPSection.this.context,
					pathString);
			ChangeEventReportDPSection.this.context.navigateTo(navip);
		});
		// user list editor
		final SimplePanelModelListEditorModel tableModel = new SimplePanelModelListEditorModel(this.model, "userList",
				UIText.DE("Benutzer (DE:EZ)"), this.createUserCellFormat(), new LNTableCellType("changeEventUser"));
		// userList is edited as a table whose cells use the user selection field from
		// createUserCellFormat.
		this.userListEditor.setModel(tableModel);
	}

	@Override
	public void activate() {
		super.activate();
		// Registering also runs refreshSearchCategorySelection, so every activation redraws the
		// panels and the combo from the current model values.
		this.registerDPSectionModelListeners();
	}

	@Override
	public void deactivate() {
		// Only removes the model listeners. While the section is inactive, model changes update
		// nothing until the next activate resyncs.
		this.deregisterDPSectionModelListeners();
	}

	@Override
	public void setUsableComponents(final boolean usable) {
		super.setUsableComponents(usable);
		this.fileStructurePanel.setUsable(usable);
		this.taskProjectPanel.setUsable(usable);
	}

	@Nullable
	public HelpID getHelpID() {
		return ReportMetaInfo.ChangeEventReport.getHelpID();
	}

	@Override
	public Class getDPSectionModelClass() {
		return ChangeEventReportDPSectionModel.class;
	}

	@Override
	@NotNull
	protected Data getGenerateReportWaitingMsg() {
		return UIText.DE("Das Änderungsprotokoll wird erstellt...");
	}

	/**
	 * Collects every problem instead of stopping at the first, so several messages can be reported
	 * together. The date checks apply only when fullTime is false, and fullTime is unboxed
	 * directly, so that key must hold a Boolean.
	 */
	@Override
	protected void validateConfig(final List<Data> messageBuffer) {
		if (!(Boolean) this.model.get("fullTime")) {
			final Date startTime = (Date) this.model.get("startTime");
			final Date endTime = (Date) this.model.get("endTime");
			if (startTime.isNIL()) {
				messageBuffer.add(UIText.DE("Startzeit muss gesetzt werden."));
			}
			if (endTime.isNIL()) {
				messageBuffer.add(UIText.DE("Endzeit muss gesetzt werden."));
			}
			else if (!startTime.isNIL()) {
				if (endTime.compareTo(startTime) < 0) {
					messageBuffer.add(UIText.DE("Die Startzeit muss zeitlich vor der Endzeit sein."));
				}
			}
		}
		// allUser is null-checked, unlike fullTime; an empty list counts as an error only when
		// individual users are chosen.
		if (this.model.get("allUser") != null && !((Boolean) this.model.get("allUser"))
				&& this.getSelectedUsers().isEmpty()) {
			messageBuffer.add(UIText.DE("Es ist kein Benutzer gesetzt."));
		}
		if (this.model.get("contextContainer") != null) {
			final ReportContextContainer container = (ReportContextContainer) this.model.get("contextContainer");
			// A null list means the category needs no context selection; only an existing but
			// empty list is an error. Containers exist only for codes 1 and 2, which are the types
			// getEmptyListErrorMessage accepts.
			if (container.getFirstList() != null && container.getFirstList().isEmpty()) {
				messageBuffer.add(this.getEmptyListErrorMessage(container.getType()));
			}
			// wenn es eine zweite liste gibt
			if (container.getSecondList() != null && container.getSecondList().isEmpty()) {
				// The second list reuses the type's message, so an empty second list reads the
				// same as an empty first one.
				messageBuffer.add(this.getEmptyListErrorMessage(container.getType()));
			}
		}
	}

	@Override
	protected void validityChanged() {
		// Any change in validity hides the last result and its buttons, so a table built from
		// other settings is not shown. printButton must already exist at this point.
		super.validityChanged();
		this.resultViewer.setVisible(false);
		this.refreshButton.setVisible(false);
		this.printButton.setVisible(false);
	}

	@Override
	protected void handleResultContainer(final ReportResultContainer report) {
		// Exception containers produce a dialog unless the error code marks a user abort; the
		// message is taken from the exception's cause when there is one.
		if (report instanceof ExceptionReportResultContainer) {
			final ExceptionReportResultContainer exceptionResultContainer = (ExceptionReportResultContainer) report;
			if (exceptionResultContainer.getErrorcode() != ExceptionReportResultContainer.USER_ABORT_EXCEPTION) {
				final Exception ex = exceptionResultContainer.getException();
				LNOptionPane.showErrorMessage(this.context != null ? this.context.getXWindow() : null,
						UIText.DE("Änderungsprotokollerstellung"), UITextBlock.textDE(
								"Beim Erstellen ist ein Fehler aufgetreten:\n%1").param("%1",
								LNException.getMessageDataFrom(ex.getCause() == null ? ex : ex.getCause())).build());
			}
		}
		else if (report instanceof ChangeEventReportResultContainer) {
			final ChangeEventReportResultContainer container = (ChangeEventReportResultContainer) report;
			// On success the new table replaces the old one and is sorted on its first column. The
			// print and refresh buttons are shown, and the generate button is hidden.
			final SimpleTableReport simpleTableReport = container.getChangeEventSimpleTableReport();
			this.resultViewer.setSimpleTable(simpleTableReport, true);
			this.resultViewer.sort(0, true);
			this.printButton.setVisible(true);
			this.printButton.setUsable(true);
			this.refreshButton.setVisible(true);
			this.refreshButton.setUsable(true);
			this.resultViewer.setVisible(true);
			this.generateReportButton.setVisible(false);
			this.resultViewer.refresh();
		}
		else {
			// Any other container type is treated as a programming error.
			throw new IllegalStateException("snh: unknown Report result.");
		}
	}

	@NotNull
	protected Data getEmptyListErrorMessage(final byte type) {
		// Only types 1 and 2 have a message and any other type throws; validateConfig never passes
		// another type, because containers are built only for those two.
		switch (type) {
		case 1:
			return UIText.DE("Es muss mindestens eine Verzeichnisstruktur gewählt werden.");
		case 2:
			return UIText.DE("Es muss mindestens ein Aufgabenprojekt gewählt werden.");
		default:
			throw new RuntimeException("unknown type: " + type);
		}
	}

	/**
	 * Hook for a subclass code order. Indexes into this array are what findSearchCategoryIndex
	 * returns and what countHiddenBefore maps visible indexes onto.
	 */
	protected byte[] getSortedSearchCategoryPositions() {
		return ChangeEventReportDPSection.searchCategoryPositions;
	}

	/**
	 * Hook for codes left out of the combo. By default nothing is hidden, so visible indexes and
	 * array indexes coincide.
	 */
	protected List<Byte> getHiddenSearchCategoryPositions() {
		return Collections.emptyList();
	}

	/**
	 * Codes 1 and 2 get a new container with an empty list; every other code yields null, so no
	 * context is checked or shown.
	 */
	protected ReportContextContainer getReportContextContainerBySearchCategory(final byte index) {
		switch (index) {
		case 1:
			return new ReportContextContainer((byte) 1, new ArrayList<>());
		case 2:
			return new ReportContextContainer((byte) 2, new ArrayList<>());
		default:
			return null;
		}
	}

	/**
	 * Both panels are cleared before the matching one is refilled, so switching category never
	 * leaves the other panel's entries in place.
	 */
	protected void handleContainerChanged() {
		// reinit all panels
		this.resetAllPanels();
		// reinit contexts panel
		final ReportContextContainer container = (ReportContextContainer) this.model.get("contextContainer");
		if (container != null) {
			this.updateChangeEventPanel(container);
		}
	}

	/**
	 * With ignoreHiddenFilter true, the list lines up one-to-one with the position array, which
	 * refreshSearchCategorySelection relies on. With false, it lines up with the combo's visible
	 * entries.
	 */
	protected List<UIText> getSortedSearchCategorys(final boolean ignoreHiddenFilter) {
		final List<UIText> categories = new ArrayList<>();
		final byte[] searchCategorys = this.getSortedSearchCategoryPositions();
		final List<Byte> hiddenCategorys = this.getHiddenSearchCategoryPositions();
		for (int i = 0; i < searchCategorys.length; i++) {
			final byte category = searchCategorys[i];
			if (!ignoreHiddenFilter && hiddenCategorys.contains(category)) {
				continue;
			}
			switch (category) {
			case 1:
				categories.add(ChangeEventReportDPSection.SEARCHCATEGORY_FOLDER_STRUCTURE);
				break;
			case 2:
				categories.add(ChangeEventReportDPSection.SEARCHCATEGORY_TASK_PROJECT);
				break;
			case 3:
				categories.add(ChangeEventReportDPSection.SEARCHCATEGORY_USER_AND_USERGROUP);
				break;
			case 4:
				categories.add(ChangeEventReportDPSection.SEARCHCATEGORY_WORKSPACE);
				break;
			case 5:
				categories.add(ChangeEventReportDPSection.SEARCHCATEGORY_ATTRIBUTE);
				break;
			case 6:
				categories.add(ChangeEventReportDPSection.SEARCHCATEGORY_TEXT_TEMPLATE_INDEX);
				break;
			default:
				throw new IllegalStateException("snh: unknown index: " + i);
			}
		}
		return categories;
	}

	protected ChangeEventFileStructurePanel getChangeEventFolderstructurePanel() {
		return this.fileStructurePanel;
	}

	protected ChangeEventTaskProjectPanel getChangeEventTaskprojectPanel() {
		return this.taskProjectPanel;
	}

	protected SimpleTableReportViewer getResultSimpleTableReportViewer() {
		return this.resultViewer;
	}

	@Override
	protected void addAdditionalPanels(final VerticalFormFlowLayout layout) {
		super.addAdditionalPanels(layout);
		// further panels
		final InnerFormPanel formPanel = new InnerFormPanel();
		// The context panels go into their own embedded form, placed as an extra row after the
		// superclass panels.
		this.fillFormLayout(FormLayout.createEmbeddedDefault(formPanel));
		layout.addRow(formPanel);
	}

	@Override
	protected void fillCommonLayout(final FormLayout layout, final int lineCounter) {
		// The individual-time radio gets a minimum height equal to the day field's preferred
		// height, with a width of 10.
		final Dimension dim = new Dimension(10, this.startDayField.getPreferredSize().height);
		this.individualTimeRadio.setMinimumSize(dim);
		final InnerFormPanel panel1 = new InnerFormPanel();
		final HorizontalFormFlowLayout layout1 = HorizontalFormFlowLayout.createEmbeddedDefault(panel1);
		layout1.addColumn(this.individualTimeRadio);
		layout1.addColumn(this.startDayField);
		layout1.addColumn(this.untilLabel);
		layout1.addColumn(this.endDayField);
		final InnerFormPanel panel2 = new InnerFormPanel();
		final VerticalFormFlowLayout layout2 = VerticalFormFlowLayout.createEmbeddedDefault(panel2);
		layout2.addRow(this.fullTimeRadio);
		layout2.addRow(panel1);
		// The layouts nest so that the individual radio and its date fields share one line under
		// the whole-period radio, with no gap between them. The user list editor sits to the right
		// of its radio, aligned to the top.
		layout2.setVerticalGapBefore(panel1, FormGap.NO_GAP);
		final InnerFormPanel panel3 = new InnerFormPanel();
		final HorizontalFormFlowLayout layout3 = HorizontalFormFlowLayout.createEmbeddedDefault(panel3);
		layout3.addColumn(this.individualUserRadio, FormAlignment.NORTH);
		layout3.addColumn(this.userListEditor, FormAlignment.NORTH);
		final InnerFormPanel panel4 = new InnerFormPanel();
		final VerticalFormFlowLayout layout4 = VerticalFormFlowLayout.createEmbeddedDefault(panel4);
		layout4.addRow(this.allUsersRadio);
		layout4.addRow(panel3);
		layout4.setVerticalGapBefore(panel3, FormGap.MINOR_GAP);
		final int leftColumn = 0;
		final int rightColumn = 1;
		// Fills three label and field rows starting at lineCounter: category, time range and
		// users. The last row does not advance line.
		int line = lineCounter;
		layout.add(leftColumn, line, this.categoryLabel, FormPanel.LABEL_WEST);
		layout.add(rightColumn, line++, this.categorySelectionField);
		layout.add(leftColumn, line, this.timeRangeLabel, FormPanel.LABEL_WEST);
		layout.add(rightColumn, line++, panel2);
		layout.add(leftColumn, line, this.userLabel, FormPanel.LABEL_WEST);
		layout.add(rightColumn, line, panel4);
	}

	@Override
	protected void addAdditionalResultComponents(final VerticalFormFlowLayout resultLayout) {
		final InnerFormPanel printPane = new InnerFormPanel();
		// This builds printButton, so it must run before validityChanged or handleResultContainer
		// touches it.
		this.addResultPanelMenuItems(HorizontalFormFlowLayout.createForToolBarButtons(printPane));
		resultLayout.addRow(printPane, FormLayout.WEST);
		resultLayout.addCrunchableAndFillableRow(this.resultViewer, 10);
	}

	protected void fillFormLayout(final FormLayout layout) {
		// Rows 1 and 2 of column 0, both filling their cells, with that column widened when space
		// is free.
		layout.add(0, 1, this.getChangeEventFolderstructurePanel(), FormLayout.BOTH_FILL);
		layout.add(0, 2, this.getChangeEventTaskprojectPanel(), FormLayout.BOTH_FILL);
		layout.addColumnToFillIfSpaceAvailable(0);
	}

	protected void addResultPanelMenuItems(final HorizontalFormFlowLayout flow) {
		this.printButton = LNButtonFactory.createPrintSectionButton(this.context, this.resultViewer.getPrintHandler(),
				this.resultViewer, false);
		flow.addColumn(this.printButton);
		flow.addColumn(this.refreshButton);
	}

	protected void resetAllPanels() {
		this.fileStructurePanel.reset();
		this.taskProjectPanel.reset();
	}

	protected void updateChangeEventPanel(final ReportContextContainer container) {
		// Only the panel for the container's type is refilled, from its first list; other types
		// leave both panels as reset.
		switch (container.getType()) {
		case 1:
			this.fileStructurePanel.updateBy(container.getFirstList());
			break;
		case 2:
			this.taskProjectPanel.updateBy(container.getFirstList());
			break;
		default:
			break;
		}
	}

	/**
	 * Listeners are added per key. The refresh at the end brings the combo, panels and visibility
	 * in line with values set while the section was inactive.
	 */
	protected void registerDPSectionModelListeners() {
		this.model.getPropertyChangeFacade().addPropertyChangeListener("searchCategory", this.modelPropertyListener);
		this.model.getPropertyChangeFacade().addPropertyChangeListener("allUser", this.modelPropertyListener);
		this.model.getPropertyChangeFacade().addPropertyChangeListener("fullTime", this.modelPropertyListener);
		this.model.getPropertyChangeFacade().addPropertyChangeListener("contextContainer", this.modelPropertyListener);
		this.refreshSearchCategorySelection();
	}

	protected void deregisterDPSectionModelListeners() {
		this.model.getPropertyChangeFacade().removePropertyChangeListener("searchCategory", this.modelPropertyListener);
		this.model.getPropertyChangeFacade().removePropertyChangeListener("allUser", this.modelPropertyListener);
		this.model.getPropertyChangeFacade().removePropertyChangeListener("fullTime", this.modelPropertyListener);
		this.model.getPropertyChangeFacade().removePropertyChangeListener("contextContainer", this.modelPropertyListener);
	}

	/**
	 * Rebuilds contextContainer from the combo. An index of -1 clears it; otherwise the visible
	 * index plus the hidden entries before it picks the code. Setting the key fires
	 * handleContainerChanged, which resets the panels.
	 */
	private void updateContextContainer() {
		final int comboIndex = this.categorySelectionField.getSelectedIndex();
		if (comboIndex == -1) {
			this.model.set("contextContainer", null);
			return;
		}
		final byte hiddenCount = this.countHiddenBefore((byte) comboIndex);
		final ReportContextContainer container = this
				.getReportContextContainerBySearchCategory(this.getSortedSearchCategoryPositions()[comboIndex
						+ hiddenCount]);
		this.model.set("contextContainer", container);
	}

	/**
	 * Returns the array index of a code by linear search; the byte counter starts at -1, so the
	 * first match gives 0. For example, code 3 in the default order gives 2, and an unknown code
	 * throws.
	 */
	private byte findSearchCategoryIndex(final byte searchCategory) {
		byte i = -1;
		for (final byte category : this.getSortedSearchCategoryPositions()) {
			i++;
			if (category == searchCategory) {
				return i;
			}
		}
		throw new IllegalStateException("snh: unknown searchCategory: " + searchCategory);
	}

	/**
	 * Users are loaded once here, so the editor's choices reflect the users present at init.
	 */
	private LNCellFormat createUserCellFormat() {
		final UserSelectionField2 userSelectionField = new UserSelectionField2();
		userSelectionField.initSelectionField(this.loadAllUsers());
		final LNCellFormat cellFormat = new LNCellFormat();
		cellFormat.setCellEditor(userSelectionField);
		return cellFormat;
	}

	/**
	 * Fetches the access bridge singleton inside AccessController.doPrivileged.
	 */
	private static SarahAccessBridge getAccessBridge() {
		return AccessController.doPrivileged(
				(PrivilegedAction<SarahAccessBridge>) () -> SarahAccessBridge.getInstance());
	}

	private List<UserTreeDataNode> loadAllUsers() {
		final List<UserTreeDataNode> users = new ArrayList<>();
		// buildList adds every element from the iterator to users.
		IteratorUtil.buildList(DataModelAccess.get(UserDataModelGenerator.class)
				.getAllUsersIterator(false), users);
		return users;
	}

	private List<TreeDataNode> getSelectedUsers() {
		// Returns whatever userList holds, cast without element checks; callers clear it and test
		// it for emptiness directly.
		return (List) this.model.get("userList");
	}

	private void setDateFieldsVisible(final boolean visible) {
		this.startDayField.setVisible(visible);
		this.untilLabel.setVisible(visible);
		this.endDayField.setVisible(visible);
	}

	private void setUserListEditorVisible(final boolean visible) {
		this.userListEditor.setVisible(visible);
	}

	private void updateTimeRangeVisibility() {
		final Boolean fullTime = (Boolean) this.model.get("fullTime");
		this.setDateFieldsVisible(!fullTime);
	}

	private void updateUserVisibility() {
		final Boolean allUser = (Boolean) this.model.get("allUser");
		this.setUserListEditorVisible(!allUser);
		LNSwingUtilities.validateAndRepaint(this);
	}

	/**
	 * First resets the panels from contextContainer. Then it selects the combo item by the label
	 * at the model code's array index in the unfiltered list; any combo action this triggers
	 * returns early in actionListener because the indexes already match. The date and user
	 * visibility are updated last.
	 */
	private void refreshSearchCategorySelection() {
		this.handleContainerChanged();
		final byte currentModelIndex = this.findSearchCategoryIndex((Byte) this.model.get("searchCategory"));
		final List<UIText> sortedCategories = this.getSortedSearchCategorys(true);
		final UIText currentCategory = sortedCategories.get(currentModelIndex);
		this.categorySelectionField.getOriginalModel().setSelectedItem(currentCategory);
		this.updateTimeRangeVisibility();
		this.updateUserVisibility();
	}

	/**
	 * Turns a visible combo index into an array index by counting the hidden codes up to it. The
	 * loop bound grows with each hidden code found, because a skipped entry pushes the target one
	 * slot further. Example with hidden code 2 and index 1: i=0 sees code 1; i=1 sees code 2, so
	 * the count becomes 1 and the bound 2; i=2 sees code 3. The result is 1, giving array index 2,
	 * which is code 3.
	 */
	private byte countHiddenBefore(final byte categoryIndex) {
		byte hiddenCount = 0;
		final byte[] categorysIndex = this.getSortedSearchCategoryPositions();
		final List<Byte> hiddenSearchCategoryPositions = this.getHiddenSearchCategoryPositions();
		for (int i = 0; i <= categoryIndex + hiddenCount; i++) {
			if (hiddenSearchCategoryPositions.contains(categorysIndex[i])) {
				hiddenCount++;
			}
		}
		return hiddenCount;
	}

	/**
	 * Selection field used as the cell editor for userList, built on a shared root node captioned
	 * Benutzer, with a popup size controller keyed by a fixed view-config name.
	 */
	private static class UserSelectionField2 extends SimpleTreeSelectionField {

		private static final TreeDataNode userRootNode;
		static {
			userRootNode = new TreeDataNode(UIName.DE("Benutzer"), null);
		}

		UserSelectionField2() {
			super(null, UserSelectionField2.userRootNode.stripToTreeDataNode(), false);
			this.setPopupSizeController(new UserViewConfigSelectionFieldPopupSizeController(
					"selectionFieldPopupSizeUserSection", this.getUIScaleContext()));
		}
	}
}
