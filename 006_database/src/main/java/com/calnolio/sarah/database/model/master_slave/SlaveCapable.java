/*
 * Describes a model element that a master can own through the master-slave facade. Implementors
 * hold the master reference, which the facade sets on registration and clears on deregistration.
 * They also supply the view, navigation point and parent path used in report rows. The defaults
 * cover deletion requested by a master, collecting the current master's objections to deletion, a
 * blank type and event scheduling.
 */
package com.calnolio.sarah.database.model.master_slave;

import com.calnolio.identifiable.database.model.Identifiable;
import com.calnolio.identifiable.server.modelaccess.IllegalUserActionException;
import com.calnolio.identifiable.shared.datamodel.IdentifiableView;
import com.calnolio.lisa.applicationframe.navigation.InternalNavigationPoint;
import com.calnolio.lisa.applicationframe.navigation.NavigationException;
import com.calnolio.lisa.doc.html.MediaBlock;
import com.calnolio.lisa.resources.SymbolOwner;
import com.calnolio.sarah.database.model.ModelRoot;
import com.calnolio.sarah.database.model.master_slave.rql.RQLSlave;
import com.calnolio.sarah.database.model.workspace.rql.service.DeleteRQLHierarchyElementUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.text.NameData;
import ln.base_data.text.Text;
import ln.base_util.Util;

import org.jetbrains.annotations.Nullable;

/**
 * Slave capable model element
 *
 */
public interface SlaveCapable extends Identifiable, RQLSlave, SymbolOwner {

    @Override
    IdentifiableView createIdentifiableView();

    @Override
    InternalNavigationPoint createNavigationPoint() throws NavigationException;

    List<NameData> getPathToParent();

    void setMaster( MasterCapable masterCapable );

    /**
     * Get the currently registered master capable model element.
     *
     * @return get the master or null if none is registered
     */
    @Nullable
    MasterCapable getMaster();

    /**
     * Only the slave's current master may request the kill, and equality is checked with
     * Util.equals. On a match, a non-null master is deregistered through the facade before the
     * deletion request, so the slave leaves the registry first.
     */
    default void doKillOnMasterRequest( MasterCapable master ) {
        MasterCapable currentMaster = getMaster();

        if ( !Util.equals( master, currentMaster ) ) {
            // The message names this element and its current master and asks the user to delete it
            // through that master.
            throw new IllegalUserActionException( UIText.textDE( "Bitte löschen Sie das Element '%1' über den aktuellen Master '%2'!" )
                    .param( "%1", getName() ).param( "%2", currentMaster.getName() ).build() );
        }

        if ( master != null ) {
            ModelRoot.current().getMasterSlaveFacade().deregister( master, this );
        }

        deleteOnUserActionRequest();
    }

    /**
     * Collect the reasons given by the current master against deleting this slave.
     *
     * @return the rejecting reasons, or an empty optional if there are none
     */
    default Optional<List<MediaBlock>> getSlaveKillRejectingReasons() {
        List<MediaBlock> killRejectingReasons = new ArrayList<>();
        MasterCapable master = getMaster();
        // The kill-context flag is read once here and handed to the master as its
        // skipHierarchyCheck argument.
        boolean isWithinRQLHierarchyElementKillContext = DeleteRQLHierarchyElementUtil.isWithinRQLHierarchyElementKillContext();
        if ( master != null ) {
            master.getSlaveKillRejectingReasons( isWithinRQLHierarchyElementKillContext ).ifPresent( killRejectingReasons::addAll );
        }
        // With no master, or no reasons from the master, the result is Optional.empty(), so
        // callers only need to test presence.
        return killRejectingReasons.isEmpty() ? Optional.empty() : Optional.of( killRejectingReasons );
    }

    /**
     * Text.NIL is the default type; it fills the type column of the slave report unless an
     * implementor overrides it.
     */
    default Data getType() {
        return Text.NIL;
    }

    /**
     * Both event types lead to the same model edit event by default; the type argument lets
     * implementors react to them differently.
     */
    default void scheduleMasterEvent( MasterEventType type ) {
        scheduleModelEditEvent();
    }

    enum MasterEventType { REGISTERED, DEREGISTERED }
}
