/*
 * Builds the welcome workspace: a row with the last login time and edit, save and discard buttons,
 * an HTML editor over the welcome document, and a license info panel below. The editor reads its
 * content through htmlSource from WelcomeDPSectionModel, while the three toolbar actions drive
 * WelcomeSectionPanelController, which calls back through PanelControllerSyncListener so
 * updateButtonStates can switch widgets between view and edit mode. selected and deselected work
 * as a pair: the first reloads data, subscribes to user data model changes, activates the editor
 * source and hooks click listeners onto the whole component tree, and the second undoes all but
 * the reload. Outside edit mode a double click, or a single click on an unusable component, starts
 * editing.
 */
package com.calnolio.sarah.client.welcomeSection;

import com.calnolio.lisa.applicationframe.navigation.AnchorTarget;
import com.calnolio.lisa.applicationframe.navigation.NavigationController;
import com.calnolio.lisa.applicationframe.section.Section;
import com.calnolio.lisa.applicationframe.section.detailpanel.EditOnlyOnDoubleClickComponent;
import com.calnolio.lisa.applicationframe.toolbar.DimensionGrid;
import com.calnolio.lisa.doc.editor.EditableHTMLEditor;
import com.calnolio.lisa.help.HelpID;
import com.calnolio.lisa.license.InfoPanel;
import com.calnolio.lisa.license.License;
import com.calnolio.lisa.license.activation.LicensingState;
import com.calnolio.lisa.ui.UIContext;
import com.calnolio.lisa.util.LookAndFeel;
import com.calnolio.lisa.util.print.HeaderFooter;
import com.calnolio.lisa.util.print.PrintableComponent;
import com.calnolio.lisa.widgets.FormPanel;
import com.calnolio.lisa.widgets.InnerFormPanel;
import com.calnolio.lisa.widgets.LNKeyStroke;
import com.calnolio.lisa.widgets.LNLabel;
import com.calnolio.lisa.widgets.LNPanel;
import com.calnolio.lisa.widgets.Usable;
import com.calnolio.lisa.widgets.layout.FormAlignment;
import com.calnolio.lisa.widgets.layout.FormGap;
import com.calnolio.lisa.widgets.layout.FormLayout;
import com.calnolio.lisa.widgets.layout.VerticalFormFlowLayout;
import com.calnolio.lisa.widgets.menu.LNMenuController;
import com.calnolio.lisa.widgets.util.LNMouseAdapter;
import com.calnolio.lisa.widgets.util.LNSwingUtilities;
import com.calnolio.sarah.client.communication.SarahAccessBridge;
import com.calnolio.sarah.client.communication.framework.datamodel.DataModelAccess;
import com.calnolio.sarah.client.tree.DefaultSarahHTMLEditorConfig;
import com.calnolio.sarah.client.tree.PanelModelSarahMediaDocumentSource;
import com.calnolio.sarah.client.useraction.ClientUserAction;
import com.calnolio.sarah.shared.SarahKeys;
import com.calnolio.sarah.shared.communication.datamodel.UserDataModelGenerator;
import com.calnolio.sarah.shared.datamodel.DataModelEvent;
import com.calnolio.sarah.shared.datamodel.DataModelListener;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ContainerEvent;
import java.awt.event.ContainerListener;
import java.awt.event.MouseEvent;
import java.security.AccessController;
import java.security.PrivilegedAction;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.JScrollBar;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.other.Symbol;
import ln.base_data.text.NameData;
import ln.base_data.text.Text;
import ln.base_data.time.point.UTC;

import org.jetbrains.annotations.NotNull;

public class WelcomeSection extends LNPanel implements
        Section, AnchorTarget {

    /**
     * Holds the button row and the editor; it is made usable only in edit mode.
     */
    private final FormPanel formPanel = new FormPanel(true);
    /**
     * Reads the document and its display name under the same keys that
     * WelcomeDPSectionModel.loadData fills.
     */
    private final PanelModelSarahMediaDocumentSource htmlSource =
        new PanelModelSarahMediaDocumentSource(WelcomeDPSectionModel.HTML_DOCUMENT, "name"); //$NON-NLS-1$
    private final UIContext uiContext;
    private final UTC lastLoginTime;
    private final EditableHTMLEditor htmlEditor;
    private final AbstractButton editButton;
    private final AbstractButton saveButton;
    private final AbstractButton discardButton;
    private final FormPanel licensePanel;

    /**
     * Set by selected and cleared by deselected; the navigation controller returns no current
     * navigation point while it is false.
     */
    private boolean selected = false;
    private HelpID helpId;
    private final WelcomeSectionPanelController panelController;
    private final WelcomeDPSectionModel detailModel;
    private final WelcomeSectionNavigationController navigationController;
    /**
     * One instance is attached to every component, so detachListeners can remove exactly what
     * attachListeners added.
     */
    private final ComponentClickHandler containerListener = new ComponentClickHandler();

    /**
     * Any change reported by the user data model reloads the panel; it is registered only between
     * selected and deselected.
     */
    private final DataModelListener dataListener = new DataModelListener() {
        @Override
        public void dataModelChanged(DataModelEvent e) {
            panelController.refreshData();
        }
    };

    /**
     * Constructs a new WelcomeSection.
     * 
     * @param context
     *            an application frame context
     */
    WelcomeSection(UIContext context) {
        uiContext = context;
        // Order matters: the model must exist before the panel controller that receives it, and
        // buildLayout and updateButtonStates below read the buttons, editor, license panel and
        // login time, so they come last.
        navigationController = new WelcomeSectionNavigationController(this);
        detailModel = new WelcomeDPSectionModel(uiContext);
        htmlEditor = new EditableHTMLEditor(uiContext, htmlSource, new DefaultSarahHTMLEditorConfig());

        // The controller reports state changes through PanelControllerSyncListener, which only
        // calls updateButtonStates.
        panelController = new WelcomeSectionPanelController(detailModel, this,
                new PanelControllerSyncListener(), uiContext.getUiContainer());

        this.editButton = new EditAction(context, UIText.DE("Bearbeiten")).createToolbarButton(); //$NON-NLS-1$
        this.saveButton = new SaveAction(context, UIText.DE("Änderungen übernehmen")).createToolbarButton(); //$NON-NLS-1$
        this.discardButton = new DiscardAction(context, UIText.DE("Änderungen verwerfen")).createToolbarButton(); //$NON-NLS-1$

        // Read once here; a later login time is not shown until a new section is built.
        lastLoginTime = getSarahAccessBridge().getVirtualSocket().readSessionInformation().getSessionUser().getLastLoginTime();
        licensePanel = new LicensePanel(uiContext, getSarahAccessBridge().getLicense());

        buildLayout();

        updateButtonStates();
    }

    /**
     * @return false
     */
    public boolean isRemovable() {
        return false;
    }

    /**
     * @return null
     */
    public LNMenuController getEditMenuController() {
        return null;
    }

    @NotNull
    public NameData getSectionName() {
        return SarahKeys.DPSectionParams.WelcomeDPSection.NAME;
    }

    @Override
    public NavigationController getNavigationController() {
        return navigationController;
    }

    public LNPanel getPanel() {
        return this;
    }

    public DimensionGrid getDimensionGrid() {
        return null;
    }

    public UIContext getUIContext() {
        return uiContext;
    }

    public HelpID getHelpID() {
        return helpId;
    }

    @NotNull
    public Data getApplicationFrameTitle() {
        return SarahKeys.DPSectionParams.WelcomeDPSection.NAME;
    }

    @Override
    public String getKey() {
        // The navigation controller passes this key to the section manager when loading the
        // section, and its navigation point uses the same literal, so the two must match.
        return "welcomeSection"; //$NON-NLS-1$
    }

    @NotNull
    public Symbol getSymbol() {
        return Symbol.MAINMENU_16;
    }

    public String getMnemonic() {
        return null;
    }

    public void refresh() {
        panelController.refreshData();
    }

    public void setHelpID(HelpID helpID) {
        helpId = helpID;
    }

    public void selected() {
        // Reloads on each selection because the data listener is only registered while selected,
        // so changes made in between were never reported.
        panelController.refreshData();
        DataModelAccess.addDataModelListener(DataModelAccess.get(UserDataModelGenerator.class), dataListener);
        htmlSource.activate(detailModel);
        containerListener.attachListeners(this);
        selected = true;
    }

    public void deselected() {
        // Reverses selected step by step without reloading; data changes after this point no
        // longer reach the panel until the next selection.
        DataModelAccess.removeDataModelListener(DataModelAccess.get(UserDataModelGenerator.class), dataListener);
        htmlSource.deactivate(detailModel);
        containerListener.detachListeners(this);
        selected = false;
    }

    public void storePropertiesInViewConfiguration() {
        // nothing to do here
    }

    public void loadPropertiesFromViewConfiguration() {
        // nothing to do here
    }

    public boolean isPrintable() {
        return false;
    }

    public PrintableComponent getPrintableComponent() {
        return null;
    }

    public HeaderFooter getHeader() {
        return null;
    }

    public boolean isSelected() {
        return selected;
    }

    public void navigateToAnchor(@NotNull String anchorName) {
        // Only names starting with '#' are handled: "#intro" scrolls the editor to the reference
        // "intro", and any other name is ignored.
        if (anchorName.startsWith("#")) { //$NON-NLS-1$
            htmlEditor.getHTMLEditor().scrollToReference(anchorName.substring(1));
        }
    }

    /**
     * One flag from the controller drives all five widgets: while editing, the form and editor are
     * usable and save and discard are enabled while edit is disabled; outside edit mode the
     * reverse holds.
     */
    private void updateButtonStates() {
        formPanel.setUsable(panelController.isEditing());
        editButton.setEnabled(!panelController.isEditing());
        discardButton.setEnabled(panelController.isEditing());
        saveButton.setEnabled(panelController.isEditing());
        htmlEditor.setUsable(panelController.isEditing());
    }

    private void buildLayout() {
        // A zero minimum size lets the surrounding layout shrink the section without limit.
        setMinimumSize(new Dimension(0, 0));
        setBackground(LookAndFeel.COLOR_APPLICATION_BACKGROUND_BLUE);

        LNLabel infoText = LNLabel.createText(UIText.textDE("Letzte Anmeldung: %1") //$NON-NLS-1$
                .param("%1", lastLoginTime.isNIL() ? Text.valueOf("-") : lastLoginTime).build()); //$NON-NLS-1$ //$NON-NLS-2$
        infoText.setVisible(!lastLoginTime.isNIL());

        InnerFormPanel buttonRow = new InnerFormPanel();
        FormLayout buttonLayout = FormLayout.createEmbeddedDefault(buttonRow);
        // Row 0 holds the login label in column 0 and the three buttons in columns 1 to 3;
        // removing the gap before columns 2 and 3 keeps save and discard flush against the button
        // to their left.
        buttonLayout.add(0, 0, infoText);
        buttonLayout.add(1, 0, editButton);
        buttonLayout.add(2, 0, saveButton);
        buttonLayout.add(3, 0, discardButton);
        buttonLayout.setHorizontalGapBefore(2, FormGap.NO_GAP);
        buttonLayout.setHorizontalGapBefore(3, FormGap.NO_GAP);
        // The whole button row sits at the right edge of the form.
        formPanel.add(0, 0, buttonRow, FormAlignment.EAST);

        // The editor fills row 1 and takes any extra width and height the form has.
        formPanel.add(0, 1, htmlEditor, FormLayout.BOTH_FILL);

        formPanel.addColToFillIfSpaceAvailable(htmlEditor);
        formPanel.addRowToFillIfSpaceAvailable(htmlEditor);

        licensePanel.enableToggling("welcomeSection.licensePanel", true); //$NON-NLS-1$

        VerticalFormFlowLayout mainLayout = VerticalFormFlowLayout.createForSectionPanel(this);
        // The form panel can shrink and fill the section, while the license panel gets a plain row
        // below it.
        mainLayout.addCrunchableAndFillableRow(formPanel, 100);
        mainLayout.addRow(licensePanel);
    }

    private static SarahAccessBridge getSarahAccessBridge() {
        return AccessController.doPrivileged((PrivilegedAction<SarahAccessBridge>) SarahAccessBridge::getInstance);
    }

    /**
     * ComponentClickHandler triggers this action through editButton.doClick, so the button, its
     * shortcut and clicks on the content all reach enterEditMode the same way.
     */
    private class EditAction extends ClientUserAction {
        EditAction(UIContext context, @NotNull Data name) {
            super(context, name, Symbol.EDIT_16);
            setTooltip(name);
            setAccelerator(LNKeyStroke.START_EDITING);
        }

        @Override
        protected void doExecute(ActionEvent e) {
            panelController.enterEditMode(true);
        }
    }

    private class SaveAction extends ClientUserAction {
        SaveAction(UIContext context, @NotNull Data name) {
            super(context, name, Symbol.OK_16);
            setTooltip(name);
            setAccelerator(LNKeyStroke.SAVE);
        }

        @Override
        protected void doExecute(ActionEvent e) {
            panelController.commitChanges();
        }
    }

    private class DiscardAction extends ClientUserAction {
        DiscardAction(UIContext context, @NotNull Data name) {
            super(context, name, Symbol.DELETE_16);
            setTooltip(name);
        }

        @Override
        protected void doExecute(ActionEvent e) {
            panelController.abortChanges();
        }
    }

    private static class LicensePanel extends InfoPanel {
        LicensePanel(UIContext context, License license) {
            super(context, license, LicensingState.ACTIVATED);
        }
    }

    /**
     * Sole link from the controller back to the view: updateButtonStates runs only here and in the
     * constructor, so without it the buttons would keep their initial state.
     */
    private class PanelControllerSyncListener
        implements WelcomeSectionPanelController.GuiSyncListener {

        @Override
        public void syncGUI() {
            updateButtonStates();
        }
    }


    /**
     * Enters edit mode on a double click, or on a single click on a component
     * that is not usable.
     */
    private class ComponentClickHandler extends LNMouseAdapter implements ContainerListener {

        /**
         * Worked cases outside edit mode with no modifier key: a double click on any listened
         * component enters edit mode; a single click enters it only if the source is a Usable that
         * reports itself unusable and is not an EditOnlyOnDoubleClickComponent; a single click on
         * a usable or non-Usable component does nothing.
         */
        protected void handleMouseReleased(MouseEvent e) {
            // While editing, clicks go to the components as usual and must not restart editing.
            if (panelController.isEditing()) {
                return;
            }
            // Clicks with a modifier key held never start editing.
            if (LNSwingUtilities.isModifierDown(e)) {
                return;
            }

            Object source = e.getSource();
            boolean singleClickOnUnusableComponent = false;
            if (e.getClickCount() == 1 && source instanceof Usable) {
                singleClickOnUnusableComponent = !((Usable) source).isUsable()
                        && !(source instanceof EditOnlyOnDoubleClickComponent);
            }
            if (singleClickOnUnusableComponent || (e.getClickCount() == 2)) {
                editButton.doClick();
            }
        }

        /**
         * Walks the component tree depth first, adding the mouse listener everywhere and a
         * container listener on each JComponent so children added later are hooked too; scroll
         * bars and everything inside them are skipped so scrolling never starts edit mode, and
         * children that are not JComponents are not visited.
         */
        private void attachListeners(Component c) {
            c.addMouseListener(this);

            if (c instanceof JComponent) {
                JComponent jC = (JComponent) c;
                jC.addContainerListener(this);
                for (int i = 0; i < jC.getComponentCount(); i++) {
                    Component child = jC.getComponent(i);
                    if (child != null
                            && child instanceof JComponent && !(child instanceof JScrollBar)) {
                        attachListeners(child);
                    }
                }
            }
        }

        /**
         * Mirrors attachListeners but does not skip scroll bars; removing a listener that was
         * never added has no effect in AWT.
         */
        private void detachListeners(Component c) {
            c.removeMouseListener(this);

            if (c instanceof JComponent) {
                JComponent jC = (JComponent) c;
                jC.removeContainerListener(this);
                for (int i = 0; i < jC.getComponentCount(); i++) {
                    if (jC.getComponent(i) != null
                            && jC.getComponent(i) instanceof JComponent) {
                        detachListeners(jC.getComponent(i));
                    }
                }
            }
        }

        @Override
        public void componentAdded(ContainerEvent e) {
            // Keeps the hooked tree in step with components added while the section is selected.
            attachListeners(e.getChild());
        }

        @Override
        public void componentRemoved(ContainerEvent e) {
            detachListeners(e.getChild());
        }
    }
}
