/*
 * Shows a folder in the detail panel: a toggleable general panel with type, name, symbol and row
 * format, and below it a tab area with the folder's children and its description. initDPSection
 * creates the model-bound fields and then lays them out. activate and deactivate forward to the
 * tab manager and the type label. The model value "isFolderGeneralPropertiesEditable" decides on
 * each activation which name field and symbol widgets are shown, and it also limits whether the
 * general panel can become usable.
 */
package com.calnolio.sarah.admin.folder;

import com.calnolio.lisa.applicationframe.section.detailpanel.DPSection;
import com.calnolio.lisa.applicationframe.section.detailpanel.DPSectionModel;
import com.calnolio.lisa.applicationframe.section.detailpanel.DPSectionTab;
import com.calnolio.lisa.applicationframe.section.detailpanel.DPSectionTabManager;
import com.calnolio.lisa.applicationframe.section.detailpanel.DetailPanelTitleComponent;
import com.calnolio.lisa.applicationframe.section.detailpanel.NonScrollingDPSection;
import com.calnolio.lisa.help.HelpID;
import com.calnolio.lisa.panelwidgets.LocalizablePanelNameField;
import com.calnolio.lisa.panelwidgets.PanelDataField;
import com.calnolio.lisa.panelwidgets.PanelTypeLabel;
import com.calnolio.lisa.report.SimpleTableReport;
import com.calnolio.lisa.report.SimpleTableReportViewer;
import com.calnolio.lisa.widgets.FormPanel;
import com.calnolio.lisa.widgets.LNLabel;
import com.calnolio.lisa.widgets.RowFormatChooser;
import com.calnolio.lisa.widgets.SymbolChooser;
import com.calnolio.lisa.widgets.Usable;
import com.calnolio.lisa.widgets.layout.FormAlignment;
import com.calnolio.lisa.widgets.layout.FormLayout;
import com.calnolio.lisa.widgets.layout.VerticalFormFlowLayout;
import com.calnolio.sarah.admin.changeevent.AdminClientChangeEventDetailPanelTitleComponent;
import com.calnolio.sarah.client.misc.DescriptionDPSectionTab;

import java.beans.PropertyChangeListener;
import java.util.Objects;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.text.Name;
import ln.base_data.text.Text;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The section passes itself to the general panel and, as Usable.Callback, answers which usable
 * changes to allow.
 */
public class AdminFolderDPSection extends NonScrollingDPSection implements Usable.Callback
{
	/*
	 * INTERNE KLASSEN.
	 */

	/**
	 * Registerkarte für untergeordnete Elemente.
	 */
	private static final class ChildrenDPSectionTab extends DPSectionTab
	{
		/**
		 * Konstruktor.
		 */
		private ChildrenDPSectionTab()
		{
			super(UIText.DE("Untergeordnete Elemente"));
		}

		@Override
		protected void initDPSection(@NotNull final DPSection dpSection)
		{
			// The model is kept in a field because the change listener calls refreshVisibility
			// later and needs it there.
			sectionModel = dpSection.getDPSectionModel();
			childrenReportViewer.setModelAndKey(sectionModel, "folderChildrenReport");
			// refreshVisibility runs again whenever the report property changes, so the labels
			// follow later reloads; the direct call below sets the state for the data that is
			// already loaded.
			sectionModel.getPropertyChangeFacade().addPropertyChangeListener("folderChildrenReport", changeListener);
			refreshVisibility();
		}

		@Override
		protected void activate()
		{
		}

		@Override
		protected void deactivate()
		{
		}

		@Override
		protected void initUI()
		{
			final FormLayout contentLayout = getContentPanelLayout();
			// Both labels share cell (0,0) and refreshVisibility keeps exactly one of them
			// visible, so they never overlap on screen.
			contentLayout.add(0, 0, emptyLabel);
			contentLayout.add(0, 0, headlineLabel);
			contentLayout.add(0, 1, childrenReportViewer, FormPanel.BOTH_FILL);
			contentLayout.addColumnToFillIfSpaceAvailable(0);
			contentLayout.setRowToCrunchIfNecessary(0, 30);
		}

		private final SimpleTableReportViewer childrenReportViewer = new SimpleTableReportViewer();

		private final LNLabel emptyLabel = LNLabel.createCaption(UIText.DE("Der Ordner enthält keine Elemente."));

		private final LNLabel headlineLabel = LNLabel.createOuterHeadline(UIText.DE("Der Ordner enthält folgende Elemente:"));

		private DPSectionModel sectionModel;

		private void refreshVisibility()
		{
			// The model must hold a SimpleTableReport under this key; a missing value would fail
			// at getRowCount. For example, 0 rows shows only the empty notice, and 3 rows shows
			// only the headline.
			final SimpleTableReport model = (SimpleTableReport) sectionModel.get("folderChildrenReport");
			final boolean isTableEmpty = model.getRowCount() == 0;
			emptyLabel.setVisible(isTableEmpty);
			headlineLabel.setVisible(!isTableEmpty);
		}

		private final PropertyChangeListener changeListener = event -> refreshVisibility();
	}

	/*
	 * PUBLIC METHODEN.
	 */

	@Override
	public void initDPSection()
	{
		super.initDPSection();

		// Both name widgets bind to "name". The data field is the editable one, and the
		// localizable field is made unusable here. updateFieldVisibility shows one or the other.
		nameDataField = new PanelDataField(context, Name.TYPE);
		nameDataField.setModelAndKey(model, "name");

		nameField = new LocalizablePanelNameField(context, model, "name");
		nameField.setUsable(false);

		symbolChooser = new SymbolChooser((byte) 3, model, "symbol");
		rowFormatChooser = new RowFormatChooser(model, "rowFormatID");

		// initLayout adds the widgets created above to the panel, so it must run after them.
		initLayout();
	}

	@Override
	@NotNull
	public Data getTitle()
	{
		// A null name yields Text.NIL. A Data value is returned as it is. Any other object is
		// wrapped by its toString, so the String "Archive" becomes Text.valueOf("Archive").
		final Object x = model.get("name");
		if (x == null)
		{
			return Text.NIL;
		}
		if (x instanceof Data)
		{
			return (Data) x;
		}
		return Text.valueOf(x.toString());
	}

	/*
	 * PUBLIC METHODEN.
	 */

	@Override
	public void activate()
	{
		super.activate();
		tabManager.activate();
		typeLabel.activate();

		// Runs on every activation so the visible name widget matches the model's current editable
		// flag.
		updateFieldVisibility();
	}

	@Override
	public void deactivate()
	{
		super.deactivate();
		tabManager.deactivate();
		typeLabel.deactivate();
	}

	/*
	 * PUBLIC METHODEN.
	 */

	@Override
	@Nullable
	public HelpID getHelpID()
	{
		// A help ID is only returned while the section has a parent; otherwise the result is null.
		return getParent() == null ? null : (HelpID) model.get("folderElementHelpID");
	}

	/*
	 * PUBLIC METHODEN.
	 */

	@Override
	public Class getDPSectionModelClass()
	{
		return AdminFolderDPSectionModel.class;
	}

	@Override
	public void setUsableComponents(final boolean flag)
	{
		super.setUsableComponents(flag);

		// The panel becomes usable only if both conditions hold: flag true with non-editable
		// properties still leaves it unusable.
		generalPanel.setUsable(isGeneralPropertiesEditable() && flag);

		tabManager.setUsable(flag);
		// Runs after tabManager.setUsable, so the children tab stays unusable whatever flag is.
		childrenTab.setUsable(false);
	}

	/*
	 * PUBLIC METHODEN.
	 */

	public DetailPanelTitleComponent[] getTitleComponents()
	{
		return new DetailPanelTitleComponent[] { new AdminClientChangeEventDetailPanelTitleComponent(context) };
	}

	/*
	 * INTERFACE USABLE.CALLBACK.
	 */

	@Override
	public boolean shouldSetUsable(final Usable component, final boolean flag)
	{
		// For the type label, only a switch from usable to unusable is allowed, and a request to
		// make it usable is refused. Every other component simply gets the requested flag.
		if (Objects.equals(component, typeLabel))
		{
			return !flag && component.isUsable();
		}
		return flag;
	}

	/*
	 * PRIVATE METHODEN.
	 */

	private boolean isGeneralPropertiesEditable()
	{
		// Unboxed directly, so the model must hold a Boolean here; null would throw a
		// NullPointerException.
		return (Boolean) model.get("isFolderGeneralPropertiesEditable");
	}

	/*
	 * PRIVATE METHODEN.
	 */

	private void updateFieldVisibility()
	{
		final boolean generalPropertiesEditable = isGeneralPropertiesEditable();
		// When editable, the symbol row and the editable name field are shown. When not editable,
		// only the read-only localizable name is visible. The row format chooser is never hidden.
		symbolCaption.setVisible(generalPropertiesEditable);
		symbolChooser.setVisible(generalPropertiesEditable);
		nameDataField.setVisible(generalPropertiesEditable);
		nameField.setVisible(!generalPropertiesEditable);
	}

	/*
	 * PRIVATE METHODEN.
	 */

	private void initLayout()
	{
		initGeneralPanel();
		// The general panel fills the first row and the tab area is added under it by initTabs.
		detailLayout.addRow(generalPanel, FormAlignment.BOTH_FILL);

		initTabs();
	}

	/*
	 * PRIVATE METHODEN.
	 */

	private void initGeneralPanel()
	{
		typeLabel = PanelTypeLabel.createForElementConfiguration();
		// The type label reads the type from "key_type" and the object ID from "oid".
		typeLabel.setModelAndKey(model, "key_type", "oid");

		// Style:
		generalPanel.setFormPanelType(FormPanel.FormPanelType.GENERAL_PANEL);

		// Komponenten:
		generalPanel.add(0, 0, typeCaption, FormPanel.LABEL_WEST);
		generalPanel.add(1, 0, typeLabel, FormPanel.HORIZONTAL_FILL);
		generalPanel.add(0, 1, nameCaption, FormPanel.LABEL_WEST);
		// nameDataField and nameField share cell (1,1); updateFieldVisibility decides which one
		// appears.
		generalPanel.add(1, 1, nameDataField);
		generalPanel.add(1, 1, nameField);
		generalPanel.add(0, 2, symbolCaption, FormPanel.LABEL_WEST);
		generalPanel.add(1, 2, symbolChooser);
		generalPanel.add(0, 3, formatCaption, FormPanel.LABEL_WEST);
		generalPanel.add(1, 3, rowFormatChooser);

		// Flow:
		generalPanel.addColToFillIfSpaceAvailable(1);
		generalPanel.setColToCrunchIfNecessary(1, 20);

		// Open/Close-Button:
		generalPanel.enableToggling("FolderDPSection");
	}

	/*
	 * PRIVATE METHODEN.
	 */

	private void initTabs()
	{
		// The children tab is passed separately from the array that holds the description tab.
		tabManager = new DPSectionTabManager(childrenTab, new DPSectionTab[] { descriptionTab });
		// The section is handed over before initUI, because ChildrenDPSectionTab reads its model
		// from the section it is given in initDPSection.
		tabManager.initDPSection(this);
		tabManager.initUI();

		detailLayout.addRow(tabManager.getUIComponent());
		// The tab row is registered as crunchable with the value 30.
		detailLayout.setCrunchableRow(tabManager.getUIComponent(), 30);
	}

	/*
	 * PRIVATE ATTRIBUTE.
	 */

	private final VerticalFormFlowLayout detailLayout = VerticalFormFlowLayout.createForDetailPanel(this);

	private final FormPanel generalPanel = new FormPanel(UIText.DE("Allgemein"), true, this);

	private final LNLabel nameCaption = LNLabel.createCaption(UIText.DE("Name:"));

	private final LNLabel symbolCaption = LNLabel.createCaption(UIText.DE("Symbol:"));

	private final LNLabel typeCaption = LNLabel.createCaption(UIText.DE("Typ:"));

	private final LNLabel formatCaption = LNLabel.createCaption(UIText.DE("Formatierung:"));

	/**
	 * The description tab works on the model keys "descriptionMediaDocument" and "name", which
	 * doCommitChanges also reads.
	 */
	private final DescriptionDPSectionTab descriptionTab = new DescriptionDPSectionTab("descriptionMediaDocument", "name");

	private final ChildrenDPSectionTab childrenTab = new ChildrenDPSectionTab();

	private DPSectionTabManager tabManager;

	private PanelTypeLabel typeLabel;

	private LocalizablePanelNameField nameField;

	private PanelDataField nameDataField;

	private SymbolChooser symbolChooser;

	private RowFormatChooser rowFormatChooser;
}
