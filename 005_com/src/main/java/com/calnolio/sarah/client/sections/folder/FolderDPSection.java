/*
 * Builds the detail panel section for a folder element. A collapsible general form at the top
 * holds a type label, two alternative name fields, a symbol chooser and any rows a subclass adds.
 * Below it, a tab manager holds any subclass tabs, then a child-elements tab, an attribute tab and
 * a description tab. Every widget binds to the shared section model by key, such as "name",
 * "symbol" or "folderChildrenReport". initDPSection must run before activate, deactivate or
 * setUsableComponents, because those methods use fields that are only created there. Subclasses
 * hook in through initAdditionalComponents, addAdditionalRowsToGeneralPanel, getAdditionalTabs,
 * createLocalizableStringFieldModel and forceSingleNameLine.
 */
package com.calnolio.sarah.client.sections.folder;

import com.calnolio.identifiable.shared.datamodel.TreeDataNode;
import com.calnolio.lisa.applicationframe.section.detailpanel.DPSection;
import com.calnolio.lisa.applicationframe.section.detailpanel.DPSectionModel;
import com.calnolio.lisa.applicationframe.section.detailpanel.DPSectionTab;
import com.calnolio.lisa.applicationframe.section.detailpanel.DPSectionTabManager;
import com.calnolio.lisa.applicationframe.section.detailpanel.DetailPanelTitleComponent;
import com.calnolio.lisa.applicationframe.section.detailpanel.NonScrollingDPSection;
import com.calnolio.lisa.help.HelpID;
import com.calnolio.lisa.locale.UILocaleManager;
import com.calnolio.lisa.panelwidgets.LocalizableFieldModel;
import com.calnolio.lisa.panelwidgets.LocalizableNameField;
import com.calnolio.lisa.panelwidgets.LocalizablePanelNameField;
import com.calnolio.lisa.panelwidgets.PanelTypeLabel;
import com.calnolio.lisa.report.SimpleTableReport;
import com.calnolio.lisa.report.SimpleTableReportViewer;
import com.calnolio.lisa.widgets.FormPanel;
import com.calnolio.lisa.widgets.LNLabel;
import com.calnolio.lisa.widgets.SymbolChooser;
import com.calnolio.lisa.widgets.Usable;
import com.calnolio.lisa.widgets.layout.FormAlignment;
import com.calnolio.lisa.widgets.layout.FormLayout;
import com.calnolio.lisa.widgets.layout.VerticalFormFlowLayout;
import com.calnolio.sarah.client.misc.ChangeEventDetailPanelTitleComponent;
import com.calnolio.sarah.client.misc.DefaultOIDNavigationHyperlinkHandler;
import com.calnolio.sarah.client.misc.DescriptionDPSectionTab;
import com.calnolio.sarah.client.sections.attribute.AttributeEditpanelDPSectionTab;
import com.calnolio.sarah.client.sections.attribute.PanelLocalizableNameDataModel;
import com.calnolio.sarah.shared.datamodel.attribute.AttributableDimensionType;

import java.awt.Component;
import java.beans.PropertyChangeListener;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.text.NameData;
import ln.base_data.text.Text;
import ln.base_util.StringUtil;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Detailpanel for the editing of the folder element.
 *
 *
 */
public class FolderDPSection extends NonScrollingDPSection implements Usable.Callback {
    /**
     * The general panel is added to this layout first and the tab manager second, so the form sits
     * above the tabs.
     */
    private final VerticalFormFlowLayout layout = VerticalFormFlowLayout.createForDetailPanel(this);
    /**
     * the formpanel for the general infos like type, name and symbol
     */
    private final FormPanel generalPanel = new FormPanel(UIText.DE("Allgemein"), true, this);
    /**
     * Index of the last row used in the general panel. The type row takes row 0 without an
     * increment, and the name and symbol rows pre-increment to 1 and 2, so the first row a
     * subclass adds lands on row 3.
     */
    private int rowCounter = 0;
    /**
     * the "Symbol:" caption
     */
    private final LNLabel symbolCaption = LNLabel.createCaption(UIText.DE("Symbol:"));
    /**
     * Only one of this field and panelNameField is visible at a time, because both share the same
     * cell and updateVisibility switches between them.
     */
    private LocalizableNameField nameField;
    private LocalizablePanelNameField panelNameField;
    private SymbolChooser symbolChooser;
    private DPSectionTabManager tabManager;
    private final DescriptionDPSectionTab descriptionTab = new DescriptionDPSectionTab("descriptionMediaDocument", "name");
    private final ChildElementsTab childElementsTab = new ChildElementsTab();
    private AttributeEditpanelDPSectionTab attributeTab;
    private PanelTypeLabel panelTypeLabel;

    @Override
    public Data getTitle() {
        // A Data value is returned as is, any other value is wrapped from its string form, and
        // null yields Text.NIL, so the title is never null.
        final Object value = model.get("name");
        if (value instanceof Data) {
            return (Data) value;
        }
        return value == null ? Text.NIL : Text.valueOf(value.toString());
    }

    @Override
    public void activate() {
        nameField.activate();
        tabManager.activate();
        panelTypeLabel.activate();
        // Attribute tab visibility and name/symbol visibility are recomputed on every activation,
        // because the model behind them may have changed since the last one.
        updateAttributeTabVisibility();
        updateVisibility();
    }

    @Override
    public void deactivate() {
        nameField.deactivate();
        tabManager.deactivate();
        panelTypeLabel.deactivate();
    }

    @Nullable
    public HelpID getHelpID() {
        // The help ID is only returned while the section has a parent; a detached section yields
        // null.
        return getParent() == null ? null : (HelpID) model.get("folderElementHelpID");
    }

    @Override
    public void initDPSection() {
        initComponents();
    }

    public Class getDPSectionModelClass() {
        return FolderDPSectionModel.class;
    }

    @Override
    public void setUsableComponents(boolean usable) {
        // The general panel becomes usable only when the caller allows it and the model's editable
        // flag is true. The child-elements tab is always kept unusable, whatever the argument.
        generalPanel.setUsable(isNodePropertiesEditable() && usable);
        tabManager.setUsable(usable);
        childElementsTab.setUsable(false);
    }

    public DetailPanelTitleComponent[] getTitleComponents() {
        return new DetailPanelTitleComponent[] {new ChangeEventDetailPanelTitleComponent(context)};
    }

    /**
     * For the panel type label, this returns true only when the request is to disable it while it
     * is currently usable, so it can be switched off but never switched back on through this
     * callback. Every other component follows the request.
     */
    public boolean shouldSetUsable(Usable usable, boolean usable2) {
        if (usable == panelTypeLabel) {
            return !usable2 && usable.isUsable();
        } else {
            return usable2;
        }
    }

    public DPSectionTabManager getTabManager() {
        return tabManager;
    }

    protected AttributeEditpanelDPSectionTab getAttributableTab() {
        return attributeTab;
    }

    /**
     * Adds a row to the general panel.
     *
     * @param captionData
     *            the text of the caption
     * @param formComponent
     *            the form component
     */
    protected final void addGeneralPanelRow(@NotNull Data captionData, Component formComponent, FormAlignment formAlignment) {
        // Pre-incrementing puts the new caption and component on a fresh row below the last one,
        // with the caption in column 0 and the component in column 1.
        generalPanel.add(0, ++rowCounter, LNLabel.createCaption(captionData), FormPanel.LABEL_WEST);
        generalPanel.add(1, rowCounter, formComponent, formAlignment);
    }

    /**
     * Tabs returned here are placed ahead of the built-in tabs, and the first one becomes the tab
     * manager's leading tab.
     */
    protected List<? extends DPSectionTab> getAdditionalTabs() {
        return Collections.emptyList();
    }

    protected LocalizableFieldModel<NameData> createLocalizableStringFieldModel() {
        return new PanelLocalizableNameDataModel(model, "name", getAttributableDimensionType());
    }

    protected boolean isNodePropertiesEditable() {
        // The model must hold a non-null Boolean under this key; a missing value makes the
        // unboxing throw.
        return ((Boolean) model.get("isFolderGeneralPropertiesEditable")).booleanValue();
    }

    protected boolean forceSingleNameLine(@Nullable TreeDataNode nodeModel) {
        return false;
    }

    protected void addAdditionalRowsToGeneralPanel() {
        // do nothing
    }

    protected void initAdditionalComponents() {
        // do nothing
    }

    /**
     * Package-private accessors let subclasses in this package add rows and align widget sizes.
     */
    FormPanel getGeneralPanel() {
        return generalPanel;
    }

    SymbolChooser getSymbolChooser() {
        return symbolChooser;
    }

    void incrementRowCounter() {
        rowCounter++;
    }

    int getRowCounter() {
        return rowCounter;
    }

    private void updateVisibility() {
        final boolean nodePropertiesEditable = isNodePropertiesEditable();
        symbolCaption.setVisible(nodePropertiesEditable);
        // Symbol editing is hidden entirely, not just disabled, when the general properties are
        // not editable.
        symbolChooser.setVisible(nodePropertiesEditable);

        final Object currentExplorerNode = context.getCurrentExplorerNode();
        // The single-line panel name is used only for a TreeDataNode that has no parent or that a
        // subclass forces. Any other explorer node, including null, gets the full localizable name
        // field.
        final boolean singleNameLine = currentExplorerNode instanceof TreeDataNode && (((TreeDataNode) currentExplorerNode).getParent() == null || forceSingleNameLine((TreeDataNode) currentExplorerNode));
        nameField.setVisible(!singleNameLine);
        panelNameField.setVisible(singleNameLine);
    }

    private void updateAttributeTabVisibility() {
        // The attribute tab is created in initTabs, so this must not run before initDPSection.
        if (attributeTab.hasContent()) {
            attributeTab.setShow(true);
        } else {
            attributeTab.setShow(false);
        }
    }

    private void initComponents() {
        // The name and symbol widgets, and any subclass widgets, must exist before
        // buildGeneralPanel adds them. The general panel row is added before initTabs so that it
        // stays above the tabs.
        nameField = new LocalizableNameField(createLocalizableStringFieldModel(), context);
        panelNameField = new LocalizablePanelNameField(context, model, "name");
        // The panel name field is only a display and is never made usable.
        panelNameField.setUsable(false);
        UILocaleManager.getInstance().addLocalizableWeakReference(panelNameField);
        symbolChooser = new SymbolChooser((byte) 3, model, "symbol");
        initAdditionalComponents();
        buildGeneralPanel();
        layout.addRow(generalPanel);
        initTabs();
    }

    private void buildGeneralPanel() {
        panelTypeLabel = PanelTypeLabel.createForElementConfigurationWithURIPath(getDetailPanelContext());
        panelTypeLabel.setModelAndKey(model, "key_type", "oid");
        // The type row uses rowCounter as it stands (0), without incrementing it first.
        generalPanel.add(0, rowCounter, LNLabel.createCaption(UIText.DE("Typ:")), FormPanel.LABEL_WEST);
        generalPanel.add(1, rowCounter, panelTypeLabel, FormPanel.HORIZONTAL_FILL);

        generalPanel.add(0, ++rowCounter, LNLabel.createCaption(UIText.DE("Name:")), FormPanel.LABEL_WEST);
        generalPanel.add(1, rowCounter, nameField, FormPanel.HORIZONTAL_FILL);
        // Both name fields occupy the same cell on row 1.
        generalPanel.add(1, rowCounter, panelNameField, FormPanel.HORIZONTAL_FILL);
        generalPanel.add(0, ++rowCounter, symbolCaption, FormPanel.LABEL_WEST);
        generalPanel.add(1, rowCounter, symbolChooser);
        // Subclass rows follow the symbol row and must advance rowCounter themselves, for example
        // through addGeneralPanelRow or incrementRowCounter.
        addAdditionalRowsToGeneralPanel();
        // Column 1 takes any spare width and may shrink when space is short, and so may the name
        // row.
        generalPanel.addColToFillIfSpaceAvailable(1);
        generalPanel.setColToCrunchIfNecessary(1, 20);
        generalPanel.setRowToCrunchIfNecessary(nameField, 20);
        generalPanel.enableToggling("FolderDPSection");
        generalPanel.setFormPanelType(FormPanel.FormPanelType.GENERAL_PANEL);
    }

    private AttributableDimensionType getAttributableDimensionType() {
        final String typeName = (String) model.get("attributableDimensionType");
        // A missing or empty type name falls back to UITYPE_INTERN. A non-empty name that is not
        // an enum constant makes valueOf throw IllegalArgumentException.
        return !StringUtil.isEmpty(typeName) ? AttributableDimensionType.valueOf(typeName) : AttributableDimensionType.UITYPE_INTERN;
    }

    private void initTabs() {
        attributeTab = AttributeEditpanelDPSectionTab.createWithAutoHide(getAttributableDimensionType());
        List tabList = getAdditionalTabs();
        // The array holds the additional tabs plus three built-in tabs. For example, with two
        // additional tabs the length is 5: the extras sit at 0 and 1, the child tab at 2, the
        // attribute tab at 3 and the description tab at 4.
        DPSectionTab[] tabArray = new DPSectionTab[3 + tabList.size()];
        int index = 0;
        for (DPSectionTab additionalTab : (List<DPSectionTab>) tabList) {
            tabArray[index++] = additionalTab;
        }

        tabArray[index++] = childElementsTab;
        tabArray[index++] = attributeTab;
        tabArray[index] = descriptionTab;

        // The first tab is passed separately and the rest as a copy from index 1. With no
        // additional tabs, the child-elements tab comes first.
        tabManager = new DPSectionTabManager(tabArray[0], Arrays.copyOfRange(tabArray, 1, tabArray.length));
        // initDPSection runs before initUI, so each tab has its model binding before its UI is
        // built.
        tabManager.initDPSection(this);
        tabManager.initUI();
        layout.addRow(tabManager.getUIComponent());
        layout.setCrunchableRow(tabManager.getUIComponent(), 30);
    }

    /**
     * A tab displaying the children of the current node within a {@link SimpleTableReportViewer SimpleTableReportViewer}.
     *
     */
    private static final class ChildElementsTab extends DPSectionTab {
        private final SimpleTableReportViewer reportViewer = new SimpleTableReportViewer();
        private final LNLabel emptyLabel = LNLabel.createCaption(UIText.DE("Der Ordner enthält keine Elemente."));
        private final LNLabel headlineLabel = LNLabel.createOuterHeadline(UIText.DE("Der Ordner enthält folgende Elemente:"));
        private DPSectionModel sectionModel;
        /**
         * Re-evaluates the empty and headline labels whenever the model's children report changes.
         */
        private final PropertyChangeListener changeListener = e -> updateVisibility();

        private ChildElementsTab() {
            super(UIText.DE("Untergeordnete Elemente"));
        }

        protected void activate() {
            // do nothing
        }

        protected void deactivate() {
            // do nothing
        }

        protected void initDPSection(DPSection dpSection) {
            // sectionModel must be set before the listener is registered and before
            // updateVisibility reads it.
            sectionModel = dpSection.getDPSectionModel();
            reportViewer.setModelAndKey(sectionModel, "folderChildrenReport");
            reportViewer.setHyperlinkHandler(new DefaultOIDNavigationHyperlinkHandler(dpSection.getDetailPanelContext()));
            sectionModel.getPropertyChangeFacade().addPropertyChangeListener("folderChildrenReport", changeListener);
            // Syncs the labels once, because the listener only fires on later changes.
            updateVisibility();
        }

        protected void initUI() {
            final FormLayout contentPanelLayout = getContentPanelLayout();
            // The empty label and the headline share cell (0,0), and updateVisibility shows
            // exactly one of them.
            contentPanelLayout.add(0, 0, emptyLabel);
            contentPanelLayout.add(0, 0, headlineLabel);
            contentPanelLayout.add(0, 1, reportViewer, FormPanel.BOTH_FILL);
            contentPanelLayout.addColumnToFillIfSpaceAvailable(0);
            contentPanelLayout.setRowToCrunchIfNecessary(0, 30);
        }

        private void updateVisibility() {
            // The model must hold a SimpleTableReport under this key. A report with zero rows
            // shows the empty label; otherwise the headline is shown above the table.
            final boolean empty = ((SimpleTableReport) sectionModel.get("folderChildrenReport")).getRowCount() == 0;
            emptyLabel.setVisible(empty);
            headlineLabel.setVisible(!empty);
        }
    }
}
