/*
 * Builds the content of the New program dialog, where the user chooses either a repository module
 * with a main class or a blueprint file, and packs the choices into a ResultMap. showDialog
 * creates the instance, wraps its panel in an OK/Cancel dialog and refreshes the main class tree
 * when the dialog is shown. OK only closes the dialog once validate succeeds. The repository
 * option and its fields exist only when the IDE feature preview is active; otherwise the file
 * editor is the sole source. Item listeners on the radio buttons toggle which fields are visible
 * and repack the enclosing dialog so its size follows the visible rows.
 */
package com.calnolio.sarah.client.apps.action;

import com.calnolio.common.ide.RevisionContainer;
import com.calnolio.common.ide.nodes.mainclasses.IDEMainClass;
import com.calnolio.common.ide.widgets.IDEMainClassesTreeSelection;
import com.calnolio.identifiable.shared.datamodel.IdentifiableView;
import com.calnolio.lisa.application.preview.FeaturePreviewKey;
import com.calnolio.lisa.help.HelpID;
import com.calnolio.lisa.help.HelpIDHolder;
import com.calnolio.lisa.help.HelpManager;
import com.calnolio.lisa.ui.UIContext;
import com.calnolio.lisa.widgets.FormPanel;
import com.calnolio.lisa.widgets.LNFileNameEditor;
import com.calnolio.lisa.widgets.LNLabel;
import com.calnolio.lisa.widgets.LNOptionPane;
import com.calnolio.lisa.widgets.button.LNRadioButton;
import com.calnolio.lisa.widgets.combobox.ListSelectionField;
import com.calnolio.lisa.widgets.layout.FormAlignment;
import com.calnolio.lisa.widgets.util.LNSwingUtilities;
import com.calnolio.sarah.client.apps.ExecutableProgramAccessor;

import java.awt.event.ItemEvent;
import java.io.File;
import java.util.Optional;

import ln.base_data.i18n.UIText;
import ln.base_data.text.Text;
import ln.ui_x.XWindow;
import ln.ui_x.dialog.DialogBuilder;
import ln.ui_x.dialog.XOKCancelDialog;
import ln.ui_x.dialog.result.ResultMap;

import org.jetbrains.annotations.Nullable;

/**
 * Dialog for selecting a blueprint resource to install as new program.
 */
final class NewProgramDialog implements HelpIDHolder {

    /**
     * Keys of the map returned by showDialog; all four are set on every return, whichever source
     * was chosen.
     */
    enum ResultKey {
        IS_NEW_REPOSITORY, SELECTED_ITEM, SELECTED_MAIN_CLASS, FILE
    }

    /**
     * Shows a 'New program' dialog.
     *
     * @param uiContext The {@link UIContext}.
     * @return A {@link ResultMap} with the dialog fields content.
     */
    static ResultMap<ResultKey> showDialog(UIContext uiContext) {
        NewProgramDialog dialog = new NewProgramDialog(uiContext);

        XOKCancelDialog xDialog = DialogBuilder.forOKCancel(uiContext)
                .owner(uiContext)
                .title(NewProgramUserAction.TITLE)
                .content(dialog.panel)
                .onCommit(dialog::commitIfValid)
                .onShow(onShow -> {
                    // Fills the tree for the module preselected in moduleField before the dialog
                    // appears, since the module item listener only fires on later changes.
                    dialog.refreshMainClasses();
                    onShow.run();
                })
                .create();
        xDialog.show();

        // The values are read even when the dialog was canceled, so callers must check the cancel
        // flag before using them.
        ResultMap<ResultKey> resultMap = new ResultMap<>(xDialog.isCanceled());
        resultMap.set(ResultKey.IS_NEW_REPOSITORY, dialog.isNewRepository());
        resultMap.set(ResultKey.SELECTED_ITEM, dialog.getSelectedItem());
        resultMap.set(ResultKey.SELECTED_MAIN_CLASS, dialog.getSelectedMainClass());
        resultMap.set(ResultKey.FILE, dialog.getFile());
        return resultMap;
    }

    private final UIContext uiContext;

    private final FormPanel panel = new FormPanel(true);

    private final UIText errorTitle = UIText.DE("");

    private final LNRadioButton repositoryButton = new LNRadioButton(UIText.DE("Repository"));
    private final LNRadioButton fileButton = new LNRadioButton(UIText.DE("Datei"));

    private final LNLabel startElementLabel = LNLabel.createCaption(UIText.DE("Startelement:"));

    private final LNLabel moduleLabel = LNLabel.createCaption(UIText.DE("Basis:"));
    private final LNLabel mainClassLabel = LNLabel.createCaption(UIText.DE("Startelement:"));

    /**
     * Created with no entries; it is laid out but hidden by hideStartElementFields.
     */
    private final ListSelectionField startElementField = new ListSelectionField(new Object[0]);
    private final ListSelectionField moduleField;
    private final IDEMainClassesTreeSelection mainClassTree = new IDEMainClassesTreeSelection();
    /**
     * The embedded editor offers lnapp and lnprg files; validate checks the suffix again on
     * commit.
     */
    private final LNFileNameEditor fileEditor = LNFileNameEditor.createOpenFileNameEditorEmbedded(UIText.DE("Bauplan wählen"), Text.NIL, new String[]{"lnapp", "lnprg"});

    private NewProgramDialog(UIContext uiContext) {
        this.uiContext = uiContext;
        // The list of executable sources is read once, when the dialog is constructed, so it does
        // not change while the dialog is open.
        moduleField = new ListSelectionField(ExecutableProgramAccessor.readExecutableSources(uiContext));
        buildLayout();
    }

    @Override
    @Nullable
    public HelpID getHelpID() {
        return HelpID.create("NewProgramDialog");
    }

    @SuppressWarnings("ConstantConditions")
    public XWindow getOwner() {
        // Assumes the panel already sits inside an XDialog; called before that, there is no
        // ancestor to take the owner from.
        return (XWindow) LNSwingUtilities.getXDialogAncestor(panel).getOwner();
    }

    /**
     * Gets the selected module or null, if none.
     *
     * @return The selected module or null, if none.
     */
    @Nullable
    public Object getSelectedItem() {
        return moduleField.getSelectedItem();
    }

    /**
     * Gets the selected file to install.
     *
     * @return The selected file to install.
     */
    public File getFile() {
        return fileEditor.getFile();
    }

    @Nullable
    private IDEMainClass getSelectedMainClass() {
        return mainClassTree.getSelectedMainClass();
    }

    /**
     * Returns whether the selected repository or local file is selected
     *
     * @return true if a repository is selected
     */
    private boolean isNewRepository() {
        return repositoryButton.isSelected();
    }

    /**
     * Passed as the commit handler, so an invalid state shows an error and keeps the dialog open
     * instead of closing it.
     */
    private void commitIfValid(Runnable onCommit) {
        if (validate()) {
            onCommit.run();
        }
    }

    private void buildLayout() {
        // Puts both source buttons in one group; the item listeners below handle both the SELECTED
        // and the DESELECTED state changes, so each button shows or hides its own fields.
        LNSwingUtilities.groupRadioButtons(new LNRadioButton[]{repositoryButton, fileButton});

        repositoryButton.setMinimumHeightLike(moduleField);

        panel.add(0, 0, LNLabel.createCaption(UIText.DE("Typ:")), FormAlignment.LABEL_WEST);
        panel.add(1, 0, LNLabel.createOuterHeadline(UIText.DE("Bauplan")), FormAlignment.HORIZONTAL_FILL);
        HelpManager.addNewElementHelpButton(this, uiContext, panel.getFormLayout(), panel, 4, 0);

        panel.add(0, 1, LNLabel.createCaption(UIText.DE("Quelle:")), FormAlignment.LABEL_WEST);
        // Without the preview only the file editor is added, and fileButton is selected without
        // being placed on the panel, so isNewRepository reports false in that mode.
        if (FeaturePreviewKey.CALNOLIO_IDE.isActivated()) {
            // Selected before the listeners are registered, so the initial visibility is set by
            // hand further down rather than through the listeners.
            repositoryButton.setSelected(true);

            panel.add(1, 1, repositoryButton);
            panel.add(2, 1, moduleLabel);
            panel.add(3, 1, 2, 1, moduleField, FormAlignment.HORIZONTAL_FILL);
            panel.add(2, 2, mainClassLabel);
            panel.add(3, 2, 2, 1, mainClassTree.getComponent(), FormAlignment.HORIZONTAL_FILL);
            panel.add(2, 3, startElementLabel, FormAlignment.LABEL_WEST);
            panel.add(3, 3, 2, 1, startElementField, FormAlignment.HORIZONTAL_FILL);

            panel.add(1, 4, fileButton);
            panel.add(2, 4, 3, 1, fileEditor, FormAlignment.HORIZONTAL_FILL);

            repositoryButton.addItemListener(ev -> {
                if (ev.getStateChange() == ItemEvent.SELECTED) {
                    setModuleFieldsVisible(true);
                } else if (ev.getStateChange() == ItemEvent.DESELECTED) {
                    setModuleFieldsVisible(false);
                }

                // The panel may not yet be inside a dialog, in which case there is nothing to
                // pack.
                Optional.ofNullable(LNSwingUtilities.getXDialogAncestorOrNull(panel)).ifPresent(XWindow::pack);
            });

            fileButton.addItemListener(ev -> {
                if (ev.getStateChange() == ItemEvent.SELECTED) {
                    fileEditor.setVisible(true);
                } else if (ev.getStateChange() == ItemEvent.DESELECTED) {
                    fileEditor.setVisible(false);
                }

                Optional.ofNullable(LNSwingUtilities.getXDialogAncestorOrNull(panel)).ifPresent(XWindow::pack);
            });

            hideStartElementFields();

            // Each change of module reloads the main classes from that module's head revision.
            moduleField.addItemListener(ev -> refreshMainClasses());
            mainClassTree.activate();

            // Hidden because the repository source starts selected; the fileButton listener shows
            // the editor when the user switches.
            fileEditor.setVisible(false);
        } else {
            fileButton.setSelected(true);
            panel.add(1, 1, 3, 1, fileEditor, FormAlignment.HORIZONTAL_FILL);
        }
    }

    private void hideStartElementFields() {
        startElementLabel.setVisible(false);
        startElementField.setVisible(false);
    }

    private void setModuleFieldsVisible(boolean moduleFieldsVisible) {
        moduleLabel.setVisible(moduleFieldsVisible);
        moduleField.setVisible(moduleFieldsVisible);
        mainClassLabel.setVisible(moduleFieldsVisible);
        mainClassTree.setVisible(moduleFieldsVisible);
    }

    private void refreshMainClasses() {
        // The cast relies on moduleField holding IdentifiableView entries, as supplied by
        // readExecutableSources.
        IdentifiableView selectedItem = (IdentifiableView) moduleField.getSelectedItem();

        // With no module selected, the tree keeps its previous content, but the dialog is still
        // repacked.
        if (selectedItem != null) {
            final RevisionContainer revisionContainer = ExecutableProgramAccessor.getHeadRevision(uiContext, selectedItem);
            final var moduleRuntimeNodesMap = ExecutableProgramAccessor.getMainClassesGroupingByModule(uiContext, selectedItem, revisionContainer);
            mainClassTree.updateTree(moduleRuntimeNodesMap);
        }

        Optional.ofNullable(LNSwingUtilities.getXDialogAncestorOrNull(panel)).ifPresent(XWindow::pack);
    }

    private boolean validate() {
        // Checks run in order: a missing module is reported first, and the main class is checked
        // only when a module is present.
        if (repositoryButton.isSelected()) {
            if (moduleField.getSelectedItem() == null) {
                LNOptionPane.showErrorMessage(panel, getErrorTitle(), UIText.DE("Bitte wählen Sie ein Modul!"));
                return false;
            } else if (mainClassTree.getSelectedMainClass() == null) {
                LNOptionPane.showErrorMessage(panel, getErrorTitle(), UIText.DE("Bitte wählen Sie ein Element für den Programmstart!"));
                return false;
            }
        } else {
            // The suffix test ignores case, so a file named Plan.LNPRG passes, while plan.zip or
            // no file at all fails.
            if (fileEditor.getFile() == null || !(fileEditor.getFileName().toLowerCase().endsWith("lnapp") || fileEditor.getFileName().toLowerCase().endsWith("lnprg"))) {
                LNOptionPane.showErrorMessage(panel, getErrorTitle(), UIText.DE("Bitte wählen Sie eine LNAPP-Datei!"));
                return false;
            }
        }
        return true;
    }

    private UIText getErrorTitle() {
        return errorTitle;
    }
}
