/*
 * Lets the user pick a project, one of its revisions and an entry-point main class for a program
 * blueprint, keeping all three in the shared DPSectionModel. activate fills the project list from
 * the executable sources, then loads revisions and main classes for the values already in the
 * model. Model listeners cascade changes: a new project reloads revisions and clears the revision,
 * which reloads main classes and resets the entry point if it vanished. The revision field refuses
 * a revision that lacks the current entry point. An update-to-head action sends the current
 * explorer node to the server. buildLayout must run before updateLinkUsability, since it creates
 * the link.
 */
package com.calnolio.sarah.client.apps.dpsection;

import com.calnolio.common.ide.RevisionContainer;
import com.calnolio.common.ide.nodes.mainclasses.IDEMainClass;
import com.calnolio.identifiable.shared.datamodel.IdentifiableView;
import com.calnolio.lisa.applicationframe.context.DetailPanelContext;
import com.calnolio.lisa.applicationframe.section.detailpanel.DPSectionModel;
import com.calnolio.lisa.panelwidgets.PanelComboBoxModel;
import com.calnolio.lisa.selection.SelectionException;
import com.calnolio.lisa.widgets.FormPanel;
import com.calnolio.lisa.widgets.LNHyperlink;
import com.calnolio.lisa.widgets.LNLabel;
import com.calnolio.lisa.widgets.LNOptionPane;
import com.calnolio.lisa.widgets.combobox.DefaultLNComboBoxModel;
import com.calnolio.lisa.widgets.combobox.ListSelectionField;
import com.calnolio.lisa.widgets.layout.FormAlignment;
import com.calnolio.sarah.client.apps.ExecutableProgramAccessor;
import com.calnolio.sarah.client.communication.framework.ServerAccessUIUtil;
import com.calnolio.sarah.client.communication.framework.servlet.ServerAccessRunnable;
import com.calnolio.sarah.client.communication.framework.servlet.ServletAccess;
import com.calnolio.sarah.client.useraction.ClientUserAction;
import com.calnolio.sarah.shared.communication.framework.ServerAccessException;
import com.calnolio.sarah.shared.communication.servlet.imdb.AppsServlet;
import com.calnolio.sarah.shared.datamodel.app.BlueprintSource;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.util.Iterator;
import java.util.List;

import javax.swing.SwingUtilities;

import ln.base_data.i18n.UIText;
import ln.base_data.other.UUID;

public class RepositoryPanel {

    /**
     * Shared state read and written under the keys "project", "revisionContainer",
     * "entrancePoint", "programSource", "hasInstances" and "deploymentClasses"; the project and
     * revision combo models are bound to it in buildLayout.
     */
    private final DPSectionModel model;
    private final DetailPanelContext context;
    private final PanelComboBoxModel projectModel = new PanelComboBoxModel();
    private final ListSelectionField projectField = new ListSelectionField(projectModel);
    private final PanelComboBoxModel revisionModel = new PanelComboBoxModel();
    /**
     * Assigned in the constructor rather than inline because its selection validator reads the
     * model and context passed in.
     */
    private final ListSelectionField revisionField;
    private final DefaultLNComboBoxModel mainClassModel = new DefaultLNComboBoxModel();
    private final ListSelectionField mainClassField = new ListSelectionField(mainClassModel);
    private final LNLabel noProjectLabel = LNLabel.createText(UIText.DE("Bitte wählen Sie ein Projekt!"));
    private final LNLabel noRevisionLabel = LNLabel.createText(UIText.DE("Bitte wählen Sie eine Revision!"));
    private final LNLabel projectLabel = LNLabel.createCaption(UIText.DE("Projekt:"));
    /**
     * Stays null until buildLayout runs, so updateLinkUsability depends on buildLayout having been
     * called first.
     */
    private LNHyperlink updateLink;

    RepositoryPanel(DPSectionModel model, DetailPanelContext context) {
        this.model = model;
        this.context = context;
        // Validator for a newly chosen revision: it loads that revision's main classes and accepts
        // only if one has the UUID held in "entrancePoint"; otherwise the thrown
        // SelectionException rejects the choice.
        revisionField = new ListSelectionField(revisionModel, selected -> {
            RevisionContainer container = (RevisionContainer) selected;

            UUID entrancePoint = (UUID) model.getValue("entrancePoint");
            Iterator<IDEMainClass> it = ExecutableProgramAccessor.retrieveIdeMainClassIterator((IdentifiableView) model.getValue("project"), container, context);
            while (it.hasNext()) {
                IDEMainClass idemc = it.next();
                if (idemc.getUUID().equals(entrancePoint)) {
                    // When instances exist, the matching class must keep every current deployment
                    // class, e.g. current [X, Y] against a class offering only [X] is rejected.
                    if ((Boolean) model.getValue("hasInstances")) {
                        List deploymentClasses = (List) model.getValue("deploymentClasses");
                        if (!idemc.getDeploymentClasses().containsAll(deploymentClasses)) {
                            throw new SelectionException(UIText.DE("Bitte wählen Sie eine Revision, die dieselben Verwendungsklassen enthält!"));
                        }
                    }
                    return;
                }
            }

            // Reached when no main class of the revision matches, including when the iterator is
            // empty.
            throw new SelectionException(UIText.DE("Bitte wählen Sie eine Revision, die das ausgewählte Element für den Programmstart enthält!"));
        });
    }

    void buildLayout(FormPanel panel) {
        // Binding ties the combo selections to the model keys that the listeners added in
        // addListeners react to.
        projectModel.setModelAndKey(model, "project");
        revisionModel.setModelAndKey(model, "revisionContainer");

        updateLink = new UpdateToHeadAction(context).createHyperLink();

        panel.setBackground(Color.white);
        panel.setOpaque(true);

        int currentLine = 0;

        //first line
        panel.add(0, currentLine, projectLabel, FormAlignment.LABEL_WEST);
        panel.add(1, currentLine, 2, 1, projectField);
        currentLine++;

        //second line
        panel.add(0, currentLine, LNLabel.createCaption(UIText.DE("Revision:")), FormAlignment.LABEL_WEST);
        panel.add(1, currentLine, revisionField);
        currentLine++;

        //third line
        panel.add(0, currentLine, LNLabel.createCaption(UIText.DE("Aktion:")), FormAlignment.LABEL_WEST);
        panel.add(1, currentLine, updateLink);
        currentLine++;

        //fourth line
        panel.add(0, currentLine, LNLabel.createCaption(UIText.DE("Element für den Programmstart:")), FormAlignment.LABEL_WEST);
        panel.add(1, currentLine, 2, 1, mainClassField);

        addListeners();
    }

    /**
     * The link is usable only if the revision selection is not being reset, an entry other than
     * the first revision is chosen, the section has write access and all three fields have a
     * selection; selecting index 0 alone disables it.
     */
    void updateLinkUsability(boolean resetRevisionSelection) {
        boolean firstRevisionSelected = revisionField.getSelectedIndex() == 0;

        projectField.setUsable(false);
        mainClassField.setUsable(false);

        updateLink.setUsable(!resetRevisionSelection &&
                !firstRevisionSelected &&
                model.getDPSectionMode() == DPSectionModel.DPSectionMode.WRITE_ACCESS &&
                revisionField.getSelectedItem() != null &&
                projectField.getSelectedItem() != null &&
                mainClassField.getSelectedItem() != null);
    }

    void activate() {
        // Order matters: the project list must be filled before revisions are loaded for the
        // current project, and revisions before main classes for the current revision.
        applySource((BlueprintSource) model.get("programSource"));

        reloadRevisions();
        reloadMainClasses();

        projectField.activate();
        revisionField.activate();
        mainClassField.activate();
    }

    void deactivate() {
        projectField.deactivate();
        revisionField.deactivate();
        mainClassField.deactivate();
    }

    private void applySource(BlueprintSource source) {
        // Switching on a null source throws NullPointerException; both supported sources fill the
        // project list the same way and relabel the caption.
        switch (source) {
            case NEW_REPOSITORY:
            case FILE:
                projectModel.setItemList(ExecutableProgramAccessor.readExecutableSources(context));
                projectLabel.setText(UIText.DE("Basis:"));
                break;
            default:
                throw new IllegalArgumentException("unsupported blueprint source " + source);
        }
    }

    private void addListeners() {
        // Selecting a main class writes "entrancePoint", and changes to "entrancePoint" select the
        // matching class again, so the combo and the model stay in step in both directions.
        mainClassModel.getPropertyChangeFacade().addPropertyChangeListener("selectionChanged", event -> onMainClassSelected());
        model.getPropertyChangeFacade().addPropertyChangeListener("project", event -> onProjectChanged());
        model.getPropertyChangeFacade().addPropertyChangeListener("revisionContainer", event -> onRevisionChanged());
        model.getPropertyChangeFacade().addPropertyChangeListener("entrancePoint", event -> onEntrancePointChanged());
    }

    private void onMainClassSelected() {
        IDEMainClass selectedItem = (IDEMainClass) mainClassModel.getSelectedItem();
        // Falls back to UUID.NIL when the selection is cleared, so "entrancePoint" never holds
        // null from this path.
        model.set("entrancePoint", selectedItem == null ? UUID.NIL : selectedItem.getUUID());
    }

    private void onEntrancePointChanged() {
        UUID entrancePoint = (UUID) model.getValue("entrancePoint");
        mainClassModel.setSelectedItem(findMainClass(entrancePoint));
    }

    /**
     * Linear search over the loaded main classes; returns null when nothing matches or the list is
     * empty.
     */
    private IDEMainClass findMainClass(UUID entrancePoint) {
        for (int i = 0; i < mainClassModel.getSize(); i++) {
            IDEMainClass mainClass = (IDEMainClass) mainClassModel.getElementAt(i);
            if (mainClass.getUUID().equals(entrancePoint)) {
                return mainClass;
            }
        }
        return null;
    }

    private void onRevisionChanged() {
        reloadMainClasses();

        UUID entrancePoint = (UUID) model.getValue("entrancePoint");
        // A revision without the current entry point resets it to UUID.NIL instead of keeping a
        // stale UUID.
        if (findMainClass(entrancePoint) == null) {
            model.set("entrancePoint", UUID.NIL);
        }
        updateRevisionVisibility();
    }

    private void reloadMainClasses() {
        IdentifiableView project = (IdentifiableView) model.getValue("project");
        RevisionContainer selected = (RevisionContainer) model.getValue("revisionContainer");
        // Captured before replacing the item list and written back afterwards, because a list
        // change can alter the selection, and onMainClassSelected would then overwrite
        // "entrancePoint".
        UUID entrancePoint = (UUID) model.getValue("entrancePoint");
        mainClassModel.setItemList(ExecutableProgramAccessor.getMainClasses(project, selected, context));
        model.set("entrancePoint", entrancePoint);
    }

    private void onProjectChanged() {
        reloadRevisions();
        // Clearing the revision fires onRevisionChanged, which reloads main classes for a null
        // revision and resets the entry point if it is no longer found.
        model.set("revisionContainer", null);
        updateProjectVisibility();
    }

    private void updateProjectVisibility() {
        IdentifiableView project = (IdentifiableView) model.getValue("project");
        // Shows the revision field only when a project exists and the hint label otherwise.
        revisionField.setVisible(project != null);
        noProjectLabel.setVisible(project == null);
    }

    private void reloadRevisions() {
        IdentifiableView project = (IdentifiableView) model.getValue("project");
        revisionModel.setItemList(ExecutableProgramAccessor.getRevisionsContainers(project, context));
    }

    private void updateRevisionVisibility() {
        RevisionContainer selected = (RevisionContainer) model.getValue("revisionContainer");
        mainClassField.setVisible(selected != null);
        noRevisionLabel.setVisible(selected == null);
    }

    private static final class UpdateToHeadAction extends ClientUserAction {

        private final DetailPanelContext context;

        private UpdateToHeadAction(DetailPanelContext context) {
            super(context, UIText.DE("Auf Hauptversion aktualisieren"));
            this.context = context;
        }

        @Override
        protected void doExecute(ActionEvent actionEvent) {
            // Defers the work to a later turn of the Swing event queue instead of running it
            // inside the action dispatch.
            SwingUtilities.invokeLater(this::performUpdate);
        }

        private void performUpdate() {
            IdentifiableView currentExplorerNode = (IdentifiableView) context.getCurrentExplorerNode();
            try {
                // The server updates the blueprint behind the current explorer node, identified by
                // its object ID, while a please-wait dialog is shown.
                ServerAccessRunnable action = () -> ServletAccess.get(AppsServlet.class).updateToHead(currentExplorerNode.getObjectID());
                ServerAccessUIUtil.executeServerAccessLambdaDisplayingPleaseWaitDialog(context,
                        UIText.DE("Der Bauplan und alle darauf basierenden Apps werden aktualisiert..."), action);
                // Only reached when the server call threw no ServerAccessException.
                LNOptionPane.showInformationMessage(context.getXWindow(), getName(),
                        UIText.DE("Der Bauplan und alle darauf basierenden Apps wurden erfolgreich aktualisiert!"));
            } catch (ServerAccessException ex) {
                AppDPSectionModel.displayProgramException(context, ex, UIText.DE("Fehler beim Aktualisieren"),
                        UIText.DE("Beim Aktualisieren des Bauplans ist ein Fehler aufgetreten!"));
            }

        }

    }

}
