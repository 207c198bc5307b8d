/*
 * Static helpers that turn a master's registrations into display objects.
 * createSimpleTableReportForSlaves reads the master's slaves from the current model's facade and
 * fills one table row per slave. The private helpers build the link URL, the arrow-joined path and
 * the last-change cell for each row. createMasterLinkContainer wraps a master's navigation point
 * for display.
 */
package com.calnolio.sarah.database.model.master_slave;

import com.calnolio.changeevent.database.model.ChangeEvent;
import com.calnolio.changeevent.database.model.ChangeEventManager;
import com.calnolio.changeevent.database.model.ChangeEventOwner;
import com.calnolio.lisa.applicationframe.navigation.InternalNavigationPoint;
import com.calnolio.lisa.applicationframe.navigation.NavigationException;
import com.calnolio.lisa.report.SimpleTableReport;
import com.calnolio.sarah.database.model.ModelRoot;
import com.calnolio.sarah.shared.masterslave.MasterLinkContainer;
import com.calnolio.user.database.model.UserModel;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.i18n.UITextBlock;
import ln.base_data.locale.DataFormatContext;
import ln.base_data.locale.DisplayDataFormatContextManager;
import ln.base_data.text.NameData;
import ln.base_data.text.Text;
import ln.base_data.time.period.formats.TimeFormats;
import ln.base_data.time.point.DateTime;
import ln.base_locale.BaseLocaleManager;
import ln.base_log.Logger;

import org.jetbrains.annotations.Contract;
import org.jetbrains.annotations.NotNull;

public class MasterSlaveUtil {

    private MasterSlaveUtil() {
        // Throwing here stops the class from being created even through reflection; all members
        // are static.
        throw new UnsupportedOperationException( "This is not meant to be instantiated !!!" );
    }

    /**
     * Builds four columns (type, created element, path, last execution) and adds one row per
     * slave, in the slave set's iteration order. Rows for slaves marked
     * TransitionSlaveWithoutChangeEventsCapable get only three values and leave the last-execution
     * column out. Slaves without a change event owner make getLastChangeEvent throw, which aborts
     * the whole report.
     */
    public static SimpleTableReport createSimpleTableReportForSlaves( MasterCapable master ) {
        Set<SlaveCapable> slaves = ModelRoot.current().getMasterSlaveFacade().getSlavesFor( master );
        SimpleTableReport simpleTableReport = new SimpleTableReport();
        simpleTableReport.addLeftColumn( UIText.DE( "Typ" ) );
        simpleTableReport.addLeftColumn( UIText.DE( "Erzeugtes Element" ) );
        simpleTableReport.addLeftColumn( UIText.DE( "Pfad" ) );
        simpleTableReport.addLeftColumn( UIText.DE( "Letzte Ausführung" ) );

        for ( SlaveCapable slave : slaves ) {
            SimpleTableReport.Row row = simpleTableReport.addRow();
            // The URL is null when the slave cannot create a navigation point. It is passed as the
            // link target together with the slave's view and symbol.
            final String internalUrl = internalUrlOf( slave );

            row.addValue( slave.getType() );
            row.addValue( slave.createIdentifiableView(), slave.getSymbol(), internalUrl );
            row.addValue( formatPathToParent( slave.getPathToParent() ) );
            if ( !( slave instanceof TransitionSlaveWithoutChangeEventsCapable ) ) {
                row.addValue( formatChangeEvent( getLastChangeEvent( slave ) ) );
            }
        }

        return simpleTableReport;
    }

    /**
     * A null master gives null without touching the navigation code. Otherwise the master's
     * navigation point is paired with the caller's type data.
     */
    @Contract( value = "null, _ -> null; !null, _ -> !null", pure = true )
    public static MasterLinkContainer createMasterLinkContainer( MasterCapable master, @NotNull Data<?> type ) {
        MasterLinkContainer masterLinkContainer = null;
        if ( master != null ) {
            // A navigation failure is logged as a warning with the master's object ID instead of
            // being thrown to the caller.
            try {
                masterLinkContainer = new MasterLinkContainer( master.createNavigationPoint(), type );
            } catch ( NavigationException e ) {
                Logger.warning( Text.valueOf( "Unable to create navigation point for master (OID: " + master.getObjectID() + ")." ), e );
            }
        }

        return masterLinkContainer;
    }

    private static String internalUrlOf( SlaveCapable slave ) {
        String internalUrl = null;
        try {
            InternalNavigationPoint navigationPoint = slave.createNavigationPoint();
            internalUrl = navigationPoint.getInternalURL().toInternalForm( false );
        } catch ( NavigationException ignored ) {
            // no navigation point available, the URL stays null
        }
        return internalUrl;
    }

    /**
     * Each name is rendered with the current locale's data format context and joined with " -> ".
     * For example, names A, B, C give "A -> B -> C", one name gives "A", and an empty list gives
     * "".
     */
    private static String formatPathToParent( List<NameData> path ) {
        StringBuilder pathToParentBuilder = new StringBuilder();
        DataFormatContext dFC = BaseLocaleManager.getDataFormatContext();
        Iterator<NameData> it = path.iterator();
        while ( it.hasNext() ) {
            pathToParentBuilder.append( DisplayDataFormatContextManager.toDisplayString( it.next(), dFC ) );
            if ( it.hasNext() ) {
                pathToParentBuilder.append( " -> " );
            }
        }

        return pathToParentBuilder.toString();
    }

    /**
     * Converts the event time stamp to local date-time, then formats it as "date (time) von user".
     * The date uses the current user's UI date format, and the time uses HH_MM_SS_and_mmm_or_nano.
     */
    private static @NotNull UITextBlock formatChangeEvent( ChangeEvent lastEvent ) {
        DateTime timeStamp = lastEvent.getTimeStamp();
        DateTime dateTime = timeStamp.toLocalDateTime();

        return UITextBlock.textDE( "%1 (%2) von %3" )
                .param( "%1", UserModel.currentUser().getUIDateFormat().getDateFormat().format( dateTime.getDate() ) )
                .param( "%2", TimeFormats.HH_MM_SS_and_mmm_or_nano.format( dateTime.getTimeOfDay() ) )
                .param( "%3", lastEvent.getUserNameData() )
                .build();
    }

    /**
     * Asks the change event manager for this slave's owner and fetches first and last events for
     * that single owner. Element 1 of the returned array is taken as the last event.
     */
    private static ChangeEvent getLastChangeEvent( SlaveCapable slave ) {
        ChangeEvent lastEvent = null;

        ChangeEventManager changeEventManager = ChangeEventManager.current();
        ChangeEventOwner changeEventOwnerOrNull = changeEventManager.getChangeEventOwnerFor( slave );
        if ( changeEventOwnerOrNull != null ) {
            Map<ChangeEventOwner, ChangeEvent[]> firstAndLastChangeEventsMap =
                    changeEventManager.getFirstAndLastChangeEvents( Collections.singleton( changeEventOwnerOrNull ) );

            lastEvent = firstAndLastChangeEventsMap.get( changeEventOwnerOrNull )[1];
        } else {
            // A slave without an owner has no change history, so this is reported as an
            // IllegalArgumentException rather than returning null.
            throw new IllegalArgumentException( "snh: The element: " + slave
                                                        + " is not of type ChangeEventOwner therefore no information about its change events is available." );
        }
        return lastEvent;
    }
}
