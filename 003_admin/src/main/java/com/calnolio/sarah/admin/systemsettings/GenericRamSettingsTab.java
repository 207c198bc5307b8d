/*
 * Edits the memory settings of four clients through MemorySettingsPanel fields bound to the
 * detail-panel section model, plus an edit link that starts hidden. initDPSection must run first,
 * because it stores the model, creates the edit link, builds the layout and binds the fields.
 * activate and deactivate add and remove a commit listener and pass the same call on to each
 * field. A red warning label follows the model's boolean "keyServerMemoryChanged" value and is
 * updated on each change event for that key.
 */
package com.calnolio.sarah.admin.systemsettings;

import com.calnolio.lisa.applicationframe.section.detailpanel.DPCommitListener;
import com.calnolio.lisa.applicationframe.section.detailpanel.DPSection;
import com.calnolio.lisa.applicationframe.section.detailpanel.DPSectionModel;
import com.calnolio.lisa.applicationframe.section.detailpanel.DPSectionTab;
import com.calnolio.lisa.applicationframe.section.detailpanel.LoadDataException;
import com.calnolio.lisa.locale.UILocaleManager;
import com.calnolio.lisa.util.LookAndFeel;
import com.calnolio.lisa.widgets.InnerFormPanel;
import com.calnolio.lisa.widgets.LNHyperlink;
import com.calnolio.lisa.widgets.LNKeyStroke;
import com.calnolio.lisa.widgets.LNKeyStrokeManager;
import com.calnolio.lisa.widgets.LNLabel;
import com.calnolio.lisa.widgets.layout.FormAlignment;
import com.calnolio.lisa.widgets.layout.FormLayout;
import com.calnolio.lisa.widgets.layout.VerticalFormFlowLayout;
import com.calnolio.lisa.widgets.scroll.LNScrollPane;
import com.calnolio.sarah.admin.EditServerVMOptionsUserAction;

import ln.base_data.i18n.UIText;
import ln.base_log.Logger;

import org.jetbrains.annotations.NotNull;

public class GenericRamSettingsTab extends DPSectionTab {

    // Switches for the RAM settings fields and section
    private static final boolean ramFieldsEnabled = true;
    private static final boolean ramSectionVisible = true;

    /**
     * Set in initDPSection; activate, deactivate and refreshWarningVisibility all read it.
     */
    private DPSectionModel model;
    private final InnerFormPanel formPanel = new InnerFormPanel();
    private final MemorySettingsPanel financialClientRamField = new MemorySettingsPanel(MemoryClient.FINANCIAL_CLIENT);
    private final MemorySettingsPanel administratorRamField = new MemorySettingsPanel(MemoryClient.ADMINISTRATOR);
    private final MemorySettingsPanel olapServerRamField = new MemorySettingsPanel(MemoryClient.OLAP_SERVER);
    private final MemorySettingsPanel atcClientRamField = new MemorySettingsPanel(MemoryClient.ATC_CLIENT);
    private final LNLabel warningLabel = new LNLabel(UIText.DE("Die Änderungen werden erst nach Neustart des Servers wirksam."));
    /**
     * Null until initDPSection creates it, so setUsable called before that would throw a
     * NullPointerException.
     */
    private LNHyperlink editLink;
    /**
     * After a successful commit, it reloads the model and then refreshes the detail panel so the
     * fields show the stored values. If loadData fails, the error is logged as fatal and the
     * refresh still runs. Failed and aborted commits do nothing.
     */
    private final DPCommitListener commitListener = new DPCommitListener() {
        @Override
        public void committed(@NotNull DPSectionModel model, boolean commitSuccessful) {
            if (commitSuccessful) {
                try {
                    model.loadData();
                } catch (LoadDataException e) {
                    Logger.fatal(e);
                }
                model.getContext().refreshDetailPanel();
            }
        }

        @Override
        public void aborted(DPSectionModel model) {
        }
    };

    /**
     * Because ramFieldsEnabled is a constant true, each of the four fields always gets a
     * selectable unit.
     */
    public GenericRamSettingsTab() {
        super(UIText.DE("Konfiguration"));
        if (ramFieldsEnabled) {
            atcClientRamField.setUnitSelectable(true);
            administratorRamField.setUnitSelectable(true);
            financialClientRamField.setUnitSelectable(true);
            olapServerRamField.setUnitSelectable(true);
        }
    }

    /**
     * The link's usability is the inverse of the tab's, so the link can be used only while the
     * form fields cannot.
     */
    @Override
    public void setUsable(boolean usable) {
        super.setUsable(usable);
        editLink.setUsable(!usable);
    }

    /**
     * The link must exist before buildLayout adds it, and the model must be bound before
     * refreshWarningVisibility reads the warning flag at the end.
     */
    @Override
    protected void initDPSection(DPSection section) {
        model = section.getDPSectionModel();
        final EditServerVMOptionsUserAction editServerVMOptionsAction = new EditServerVMOptionsUserAction(model.getContext());
        editLink = editServerVMOptionsAction.createHyperLink();
        editLink.setVisible(false);
        // Pressing the master-key accelerator shows the hidden link; nothing here hides it again.
        LNKeyStrokeManager.addKeyAccelerator(this,
                LNKeyStroke.MASTER_KEY,
                e -> editLink.setVisible(true),
                1);
        buildLayout();
        // Keeps the warning in step with the flag whenever the model fires a change for that key.
        model.getPropertyChangeFacade().addPropertyChangeListener("keyServerMemoryChanged", e -> refreshWarningVisibility());
        financialClientRamField.bindModel(model);
        administratorRamField.bindModel(model);
        olapServerRamField.bindModel(model);
        atcClientRamField.bindModel(model);
        UILocaleManager.getInstance().addLocalizableWeakReference(this);
        refreshWarningVisibility();
    }

    /**
     * Mirrors deactivate, so the commit listener is registered only while the tab is active.
     */
    @Override
    protected void activate() {
        model.getContext().addDPCommitListener(this.commitListener);
        financialClientRamField.activate();
        administratorRamField.activate();
        olapServerRamField.activate();
        atcClientRamField.activate();
    }

    @Override
    protected void deactivate() {
        model.getContext().removeDPCommitListener(this.commitListener);
        financialClientRamField.deactivate();
        administratorRamField.deactivate();
        olapServerRamField.deactivate();
        atcClientRamField.deactivate();
    }

    @Override
    protected void initUI() {
    }

    /**
     * The rows are, in order: OLAP server field, warning, financial client, administrator, ATC
     * client, edit link. Row 4, the ATC field, is the one that grows with spare height.
     */
    private void buildLayout() {
        warningLabel.setFont(LookAndFeel.FONT_STANDARD_BOLD);
        warningLabel.setForeground(LookAndFeel.COLOR_FOREGROUND_RED);

        FormLayout formLayout = FormLayout.createDefault(formPanel);
        int rowCount = 0;
        formLayout.add(0, rowCount++, olapServerRamField, FormLayout.WEST);
        formLayout.add(0, rowCount++, warningLabel, FormLayout.WEST);
        formLayout.add(0, rowCount++, financialClientRamField, FormLayout.WEST);
        formLayout.add(0, rowCount++, administratorRamField, FormLayout.BOTH_FILL);
        formLayout.add(0, rowCount++, atcClientRamField, FormAlignment.BOTH_FILL);
        formLayout.add(0, rowCount++, editLink);
        formLayout.addColumnToFillIfSpaceAvailable(0);
        formLayout.addRowToFillIfSpaceAvailable(4);
        LNScrollPane scrollPane = LNScrollPane.createForInnerFormPanel(formPanel);
        VerticalFormFlowLayout layout = VerticalFormFlowLayout.createForDetailPanel(this);
        layout.addRow(scrollPane);
    }

    /**
     * The model must hold a Boolean under this key, because the cast value is unboxed for
     * setVisible and a null would throw.
     */
    private void refreshWarningVisibility() {
        warningLabel.setVisible((Boolean) model.get("keyServerMemoryChanged"));
    }
}
