package com.calnolio.sarah.database.apps;

import com.calnolio.common.ide.RevisionContainer;
import com.calnolio.common.ide.RevisionID;
import com.calnolio.common.ide.io.IDECheckout;
import com.calnolio.common.ide.java.CompilerException;
import com.calnolio.common.ide.nodes.structure.IDERootNode;
import com.calnolio.identifiable.database.model.Identifiable;
import com.calnolio.identifiable.database.model.listener.PersistentNotificationKey;
import com.calnolio.identifiable.server.model.PanelDataCapable;
import com.calnolio.identifiable.server.model.PanelDataProvider;
import com.calnolio.lisa.util.interrupt.UserAbortedException;
import com.calnolio.lisa.widgets.processlogger.ProcessLogger;
import com.calnolio.sarah.shared.datamodel.app.BlueprintSource;

import java.io.IOException;
import java.util.List;

import ln.base_data.other.UUID;

import org.jetbrains.annotations.Nullable;

/**
 * Source of an executable that integrates with the panel architecture of Lisa.
 */
public interface ExecutableSource extends Identifiable, PersistentNotificationKey, PanelDataCapable, PanelDataProvider {

    RevisionContainer getHeadRevision();

    /**
     * Looks up a single revision container by its ID. The head revision has its own accessor.
     */
    RevisionContainer getRevisionContainer(RevisionID revisionID);

    List<RevisionContainer> getRevisionContainers();

    /**
     * Creates and returns the root node of the executable for the given revision.
     * @return Root node {@link IDERootNode} of the executable, may be <code>null</code>
     */
    @Nullable
    IDERootNode createExecutable(RevisionID revisionID, UUID transactionID, ProcessLogger progressLogger) throws IOException, UserAbortedException, CompilerException;

    /**
     * Returns the checkout belonging to the given revision.
     */
    IDECheckout getCheckout(RevisionID revisionID);

    BlueprintSource getBlueprintSource();

}
