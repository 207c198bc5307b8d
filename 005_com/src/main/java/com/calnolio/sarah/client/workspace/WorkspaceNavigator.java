/*
 * A combo box showing the workspace tree that keeps the current section and the selected workspace
 * in step. Picking a workspace node loads that node's section. A change of the section manager's
 * current section moves the selection to the matching node. The listeners and the main menu key
 * accelerator are only registered between activate and deactivate, which add and remove them in
 * mirrored order.
 */
package com.calnolio.sarah.client.workspace;

import com.calnolio.lisa.application.viewconfig.UserViewConfigSelectionFieldPopupSizeController;
import com.calnolio.lisa.applicationframe.UIContainer;
import com.calnolio.lisa.applicationframe.section.InsufficientSectionAccessException;
import com.calnolio.lisa.applicationframe.section.Section;
import com.calnolio.lisa.selection.SelectionException;
import com.calnolio.lisa.widgets.LNKeyStroke;
import com.calnolio.lisa.widgets.LNKeyStrokeManager;
import com.calnolio.lisa.widgets.combobox.DefaultTreeSelectionFieldModel;
import com.calnolio.lisa.widgets.combobox.TreeSelectionField;
import com.calnolio.lisa.widgets.combobox.TreeSelectionFieldModel;
import com.calnolio.lisa.widgets.combobox.TreeSelectionFieldTreePath;
import com.calnolio.lisa.widgets.treetable.NodeFormatModel;
import com.calnolio.lisa.widgets.treetable.SortedLNTreeTableModel;
import com.calnolio.sarah.client.misc.SarahClientWorkspaceViewModel;
import com.calnolio.sarah.shared.workspace.WorkspaceElementTreeDataNode;
import com.calnolio.ui_scaling.dto.UIScaleContext;

import java.awt.Dimension;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeListener;

import javax.swing.SwingUtilities;

import ln.base_data.i18n.UIText;
import ln.base_data.text.Text;
import ln.base_log.Logger;

/**
 * Shows and changes the current workspace.
 */
@SuppressWarnings("serial")
public class WorkspaceNavigator extends TreeSelectionField {
    final private SarahClientWorkspaceViewModel viewModel;
    private final UIContainer container;
    private UserViewConfigSelectionFieldPopupSizeController popupSizeController;

    /**
     * Reacts only to a non-null new current section, moving the selection to the node for its key.
     */
    private final PropertyChangeListener sectionChangeListener = event -> {
        if (event.getPropertyName().equals("currentSection") && event.getNewValue() != null)
            selectSection(((Section) event.getNewValue()).getKey());
    };

    /**
     * Defers the focus request with invokeLater so it runs after the key event that fired the main
     * menu accelerator has been handled.
     */
    private final ActionListener mainMenuAction = event -> SwingUtilities.invokeLater(WorkspaceNavigator.this::requestFocus);

    /**
     * WorkspaceNavigator constructor.
     * 
     * @param model fully loaded data model
     * @param container UI container in which this workspace navigator component
     * is embedded
     */
    public WorkspaceNavigator(final UIContainer container,
            final SarahClientWorkspaceViewModel model) {
        this.container = container;
        this.viewModel = model;
        setUp();
    }

    /**
     * Activates listeners and current selection.
     */
    @Override
    public void activate() {
        // The selection listener is attached before the current section is selected below, so any
        // notification from that selection already reaches it.
        getTreeSelectionFieldModel().addSelectionListener(selectionListener);
        // get current section any make sure it's selected
        Section currentSection = container.getSectionManager().getCurrentSection();
        if (currentSection != null) {
            selectSection(currentSection.getKey());
        }
        LNKeyStrokeManager.addKeyAccelerator(
                this, LNKeyStroke.MAIN_MENU, mainMenuAction);
        container.getSectionManager().getPropertyChangeFacade().addPropertyChangeListener("currentSection", sectionChangeListener);

        super.activate();
    }

    /**
     * Removes listeners.
     */
    @Override
    public void deactivate() {
        // Undoes activate, calling super first where activate calls it last.
        super.deactivate();
        LNKeyStrokeManager.removeKeyAccelerator(
                this, LNKeyStroke.MAIN_MENU);

        container.getSectionManager().getPropertyChangeFacade().removePropertyChangeListener("currentSection", sectionChangeListener);
        getTreeSelectionFieldModel().removeSelectionListener(selectionListener);
    }


    /** Sets the preferred size, the popup size controller and the selection model. */
    private void setUp() {
        // Unscaled base size; uiScaleContextChanged applies the scale to the same 150 by 18.
        setPreferredSize(new Dimension(150, 18));

        popupSizeController = new UserViewConfigSelectionFieldPopupSizeController(
                "selectionFieldPopupSizeWorkspaces", getUIScaleContext());
        setPopupSizeController(popupSizeController);

        // The model disallows an empty selection (last argument false), matching isNullAllowed;
        // its validator accepts a path whose object is null and rejects any node that is not a
        // workspace node with a prompt to pick a workspace.
        final var model = new DefaultTreeSelectionFieldModel(
                new SortedLNTreeTableModel(viewModel), new NodeFormatModel(), null, false);
        model.setSelectionValidator(path -> {
            final Object selectedObject = model.toObject(path);
            if (selectedObject == null) return;
            if (!(selectedObject instanceof WorkspaceElementTreeDataNode)) throw new SelectionException(UIText.DE("Bitte w\u00e4hlen Sie einen Arbeitsbereich!"));
        });
        setTreeSelectionFieldModel(model);
    }

    /** Selects the section specified by the given section key. */
    private void selectSection(final String sectionKey) {
        // A key with no node in the view model leaves the selection unchanged.
        final WorkspaceElementTreeDataNode node = viewModel.getNodeFromSectionKey(sectionKey);
        if (node != null)
            getTreeSelectionFieldModel().setSelection(getTreeSelectionFieldModel().toTreePath(node));
    }

    /** An empty selection is not allowed. */
    public boolean isNullAllowed() {
        return false;
    }

    /** Listens to changes of the selected object in the combobox. */
    private TreeSelectionFieldModel.SelectionListener selectionListener = new TreeSelectionFieldModel.SelectionListener() {
        // Only a workspace node leads to a load, using the key of its section class; an access
        // exception is logged as fatal rather than thrown to the caller.
        public void selectionChanged(TreeSelectionFieldTreePath oldSelection, TreeSelectionFieldTreePath newSelection) {
            final Object newWorkspace = newSelection.getTreePath().getLastPathComponent();
            if (newWorkspace instanceof WorkspaceElementTreeDataNode) {
                final var wsBaseSectionClass = ((WorkspaceElementTreeDataNode) newWorkspace).getSectionClass();
                try {
                    container.getSectionManager().loadSection(wsBaseSectionClass.getKey(), true);
                } catch (InsufficientSectionAccessException e) {
                    Logger.fatal(Text.valueOf("snh"), e); // should never happen
                }
            }
        }
    };

    @Override
    public void uiScaleContextChanged(final UIScaleContext scaleContext) {
        // Rescales the base 150 by 18 size, then lets the superclass and the popup size controller
        // react to the same context.
        setPreferredSize(new Dimension(
                scaleContext.scaleValue(150),
                scaleContext.scaleValue(18)));
        super.uiScaleContextChanged(scaleContext);
        popupSizeController.uiScaleContextChanged(scaleContext);
    }
}
