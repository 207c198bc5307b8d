package com.calnolio.sarah.database.model.master_slave;

import com.calnolio.identifiable.database.model.Identifiable;
import com.calnolio.lisa.applicationframe.navigation.InternalNavigationPoint;
import com.calnolio.lisa.applicationframe.navigation.InternalURL;
import com.calnolio.lisa.applicationframe.navigation.NavigationException;
import com.calnolio.lisa.doc.editor.PhraseTokenizer;
import com.calnolio.lisa.doc.html.HyperlinkContent;
import com.calnolio.lisa.doc.html.MediaBlock;
import com.calnolio.sarah.database.model.ModelRoot;
import com.calnolio.sarah.database.model.master_slave.rql.RQLMaster;

import java.util.Collections;
import java.util.List;
import java.util.Optional;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;

import org.jetbrains.annotations.NotNull;

/**
 * Master capable model element
 *
 */
public interface MasterCapable extends Identifiable, RQLMaster {

    /**
     * Deregisters and deletes all slaves of this master.
     */
    default void deleteSlaves() {
        // The facade deregisters each slave before deleting it, so no deleted slave still points
        // at this master.
        ModelRoot.current().getMasterSlaveFacade().killAllSlavesFor( this );
    }

    @Override
    InternalNavigationPoint createNavigationPoint() throws NavigationException;

    /**
     * Get the reasons why a slave of this master must not be deleted, with a link to this master.
     *
     * @return the rejecting reasons as paragraph blocks
     */
    default Optional<List<MediaBlock>> getSlaveKillRejectingReasons( boolean skipHierarchyCheck ) {
        // %1 receives the master type and %2 the locale name; the hyperlink tag marks where the
        // link built below is placed.
        UIText message = UIText.textDE( "Das Element '%1' kann nicht gelöscht werden, da eine Abhängigkeit zum Element <hyperlink>%2</hyperlink> besteht!" )
                .param( "%1", getMasterType() )
                .param( "%2", getModelLocaleName() ).build();
        // The link is labelled with the same locale name and targets the internal URL built from
        // this master's object ID.
        PhraseTokenizer phraseTokenizer = new PhraseTokenizer( message, new HyperlinkContent( getModelLocaleName(), InternalURL.create( getObjectID() ).toString() ) );
        return Optional.of( Collections.singletonList( phraseTokenizer.createParagraphBlock() ) );
    }

    /**
     * Get the type in a {@link Data} object that will be displayed to the user if a problem of master capable elements
     * occurs.
     *
     * @return the type display name
     */
    @NotNull
    Data getMasterType();

    /**
     * By default both event types only schedule a model edit event; override this to react to them
     * differently.
     */
    default void scheduleSlaveEvent( SlaveEventType slaveEventType ) {
        scheduleModelEditEvent();
    }

    enum SlaveEventType { REGISTERED, DEREGISTERED }
}
