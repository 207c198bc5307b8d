package com.calnolio.sarah.client.sections.attribute;

import com.calnolio.identifiable.shared.datamodel.TreeDataNode;
import com.calnolio.lisa.locale.DefaultExplorerDetailSectionNameSupport;
import com.calnolio.lisa.locale.Localizable;
import com.calnolio.lisa.locale.ModelLocaleManager;
import com.calnolio.lisa.locale.UILocaleManager;
import com.calnolio.lisa.widgets.LNOptionPane;
import com.calnolio.sarah.client.communication.framework.datamodel.DataModelAccess;
import com.calnolio.sarah.shared.communication.datamodel.WorkspaceAccessFilteredDataModelGenerator;
import com.calnolio.sarah.shared.datamodel.DataModelEvent;
import com.calnolio.sarah.shared.datamodel.DataModelListener;
import com.calnolio.sarah.shared.datamodel.TreeDataModel;
import com.calnolio.sarah.shared.datamodel.TreeDataModelEvent;

import java.util.Optional;

import ln.base_data.i18n.UIText;
import ln.base_data.locale.DisplayDataFormatContextManager;
import ln.base_data.text.Name;
import ln.base_data.text.NameData;

import org.jetbrains.annotations.NotNull;

/**
 * Model locale name support that works on an object id and is able to translate the name of the object according to the model locale.
 *
 */
public class ModelLocaleNameSupport extends DefaultExplorerDetailSectionNameSupport implements Localizable, DataModelListener {

    private final long objectId;
    /**
     * Holds the translated name until the UI locale changes or the object is renamed. It is
     * transient, so it is not serialized.
     */
    private transient NameData cachedName;

    public ModelLocaleNameSupport(long objectId) {
        this.objectId = objectId;
        // If the node is not in the workspace-access-filtered model, the user sees the permission
        // error dialog and construction then fails. The section is set only after this
        // constructor, so the dialog has no owner window.
        if (!findNode().isPresent()) {
            UIText msg = UIText.DE("Sie verfügen nicht über die Berechtigung, das Ziel anzuzeigen.");
            LNOptionPane.showErrorMessage(null, UIText.DE("Fehler"), msg);
            throw new IllegalStateException(DisplayDataFormatContextManager.toDisplayString(msg));
        }
        // Registered only weakly, so the locale manager does not keep this object alive.
        UILocaleManager.getInstance().addLocalizableWeakReference(this);
    }

    public void localeChanged() {
        // Cleared so that the next getName translates again for the new locale.
        cachedName = null;
        fireNameChange();
    }

    @Override
    public void dataModelChanged(DataModelEvent event) {
        assert event instanceof TreeDataModelEvent;
        TreeDataModelEvent treeEvent = (TreeDataModelEvent) event;

        // Only events with action type 13 on this object cause a name change; all others are
        // ignored.
        if (treeEvent.getActionType() != 13) {
            return;
        }
        if (treeEvent.getTreeDataNode().getObjectID() != objectId) {
            return;
        }
        cachedName = null;
        fireNameChange();
    }

    public @NotNull NameData getName() {
        if (cachedName != null) {
            return cachedName;
        }
        // If the node is not found, Name.NIL is cached and returned until the locale changes.
        return cachedName = findNode()
            .map(node -> ModelLocaleManager.getInstance().translate(objectId, node.getNameData(), UILocaleManager.getTranslationService()))
            .orElse(Name.NIL);
    }

    public void activate() {
        // The listener is registered only while active, so every activate needs a matching
        // deactivate. The fire refreshes the name on activation.
        DataModelAccess.addDataModelListener(getDataModel(), this);
        fireNameChange();
    }

    public void deactivate() {
        DataModelAccess.removeDataModelListener(getDataModel(), this);
    }

    private @NotNull Optional<TreeDataNode> findNode() {
        // searchFirstRepresentant may return null, which becomes an empty Optional.
        return Optional.ofNullable(getDataModel().getRoot().searchFirstRepresentant(objectId));
    }

    private TreeDataModel getDataModel() {
        return (TreeDataModel) DataModelAccess.get(WorkspaceAccessFilteredDataModelGenerator.class);
    }

}
