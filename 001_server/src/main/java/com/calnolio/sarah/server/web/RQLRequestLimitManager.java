package com.calnolio.sarah.server.web;

import com.calnolio.sarah.server.config.restriction.RestrictionsConfig;
import com.calnolio.sarah.server.config.server.ServerConfig;
import com.calnolio.sarah.server.license.LicenseController;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import ln.application.AbstractApplicationComponent;
import ln.application.Application;
import ln.application.ApplicationComponentID;
import ln.application.spi.ApplicationComponentBuilder;
import ln.application.spi.DefaultApplicationComponentBuilder;
import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.text.Text;

import calnolio.api.rest.contract.OperationType;
import calnolio.api.rest.exceptions.TooManyRequestException;

/**
 * Manager for RQL Request limitation. For every consumer and operation type, a certain number of requests is allowed
 * within a sliding time frame of about 30 seconds.
 */
public class RQLRequestLimitManager extends AbstractApplicationComponent
{
    /**
     * Component ID.
     */
    private static final ApplicationComponentID componentId =
        ApplicationComponentID.createWithApplicationComponentClass( RQLRequestLimitManager.class );

    /**
     * Represents the time frame of 30 seconds. The values inside the list of a {@link RateWindow} will be reset
     * after this time frame has elapsed.
     */
    private static final long WINDOW_MS = 30 * 1000;

    /**
     * Representation of {@link #WINDOW_MS} as an integer number of seconds.
     */
    private static final int HALF_WINDOW_SECONDS = 30;

    /**
     * Will be set to {@link #HALF_WINDOW_SECONDS} * 2. When represented as an integer, this value defines the size that
     * is used for the slot array in rate windows.
     */
    private static final int WINDOW_SECONDS = HALF_WINDOW_SECONDS * 2;

    /**
     * Defines after how many checks a {@link #pruneExpired()} procedure should be performed.
     */
    private static final int RESET_EVERY = 1000;

    /**
     * Maps limts for different operation types
     */
    private final Map<OperationType, Integer> limitsByType = new HashMap<>();

    /**
     * Keeps track of the rate windows that enforce the request limit.
     */
    private Map<String, RateWindow> windowsByKey = new ConcurrentHashMap<>();

    /**
     * Counts how often the {@link #checkRequestAllowedOrThrowException} method has already been called.
     */
    private AtomicInteger checkCounter = new AtomicInteger( 0 );

    /**
     * Creates an application component builder for this component.
     */
    public static ApplicationComponentBuilder createApplicationComponentBuilder()
    {
        return new DefaultApplicationComponentBuilder( componentId, false, RQLRequestLimitManager::new );
    }

    /**
     * Creates the manager.
     */
    private RQLRequestLimitManager()
    {
        // nothing
    }

    /**
     * @return the manager instance.
     */
    public static RQLRequestLimitManager getInstance()
    {
        return (RQLRequestLimitManager) Application.getApplicationComponent( componentId );
    }

    @Override
    protected void executeStart()
    {
        loadLimits();
    }

    @Override
    protected void executePrepareStop()
    {
        // nothing
    }

    @Override
    protected void executeStop()
    {
        // nothing
    }

    /**
     * This method should be called, when the limits are modified. All currently active windows are updated accordingly.
     */
    public void updateLimits()
    {
        assert limitsByType.containsKey( OperationType.CREATE );

        // The old write limit is read before reloading so that existing windows can be matched
        // against it.
        int writeLimit = limitsByType.get( OperationType.CREATE );

        loadLimits();

        Integer newWriteLimit = limitsByType.get( OperationType.CREATE );
        Integer newReadLimit = limitsByType.get( OperationType.READ );

        // Adjust rate windows to the current limits
        for ( RateWindow window : windowsByKey.values() )
        {
            // Windows do not record their operation type. Any window whose limit equals the old
            // write limit gets the new write limit, and all others get the read limit. If both
            // limits were equal, every window gets the new write limit.
            window.setLimit( window.getLimit() == writeLimit ? newWriteLimit : newReadLimit );
        }
    }

    /**
     * Checks if a request can be made by the given consumer. If the limit for this consumer is already exceeded, a
     * {@link TooManyRequestException} is raised.
     * 
     * @param consumerId The id of the consumer for whom the limit should be checked
     */
    public void checkRequestAllowedOrThrowException( final String consumerId, OperationType type )
        throws TooManyRequestException
    {
        if ( LicenseController.getInstance().getLicense().isTestSystem() )
        {
            // no limit check on test systems
            return;
        }

        // A null type is counted as a read.
        OperationType opType = type != null ? type : OperationType.READ;
        // The key is the consumer id directly followed by the type's string form, with no
        // separator, so each consumer has one window per type.
        String key = consumerId + opType;

        // Periodically prune expired rate windows
        checkCounter.incrementAndGet();
        // Every 1000th call prunes expired windows and restarts the count.
        if ( checkCounter.intValue() >= RESET_EVERY )
        {
            pruneExpired();
            checkCounter.set( 0 );
        }

        // A window takes its limit when it is first created. Later changes reach it only through
        // updateLimits.
        assert limitsByType.containsKey( opType );
        // If no limit is loaded for the type, intValue fails on the null result.
        RateWindow window =
            windowsByKey.computeIfAbsent( key, k -> new RateWindow( limitsByType.get( opType ).intValue() ) );

        // A limit of -1 means unlimited, and 0 rejects every request. Both are decided before any
        // slot is counted.
        if ( window.getLimit() == -1 )
        {
            // Skip request limit check for unlimited use
            return;
        }

        if ( window.getLimit() == 0 )
        {
            // never pass
            throw new TooManyRequestException(
                UIText.textDE( "Für die Operation '%1' wurden zu viele Anfragen an den Server gestellt." ).
                param( "%1", Text.safeValueOf( opType.toString() ) ).
                build(), window.getRetryAfter(), limitsByType.get( opType ).intValue() );
        }

        if ( !window.tryAcquire() )
        {
            // Another request is not allowed
            throw new TooManyRequestException(
                UIText.textDE( "Für die Operation '%1' wurden zu viele Anfragen an den Server gestellt." ).
                param( "%1", Text.safeValueOf( opType.toString() ) ).
                build(), window.getRetryAfter(), limitsByType.get( opType ).intValue() );
        }
    }

    /**
     * Resets the manager. The state is reloaded from the configuration files, all windows are removed and the
     * {@link #checkCounter} is reset.
     */
    public void reset()
    {
        checkCounter.set( 0 );
        windowsByKey.clear();

        loadLimits();
    }

    /**
     * Loads the RQL Request limits from the server settings.
     */
    private void loadLimits()
    {
        RestrictionsConfig config = ServerConfig.getInstance().getRestrictionsConfig();
        
        // The four write operations share one limit, and READ has its own.
        limitsByType.put( OperationType.CREATE, config.getCurrentRQLWriteLimit() );
        limitsByType.put( OperationType.UPDATE, config.getCurrentRQLWriteLimit() );
        limitsByType.put( OperationType.DELETE, config.getCurrentRQLWriteLimit() );
        limitsByType.put( OperationType.EXECUTE, config.getCurrentRQLWriteLimit() );

        limitsByType.put( OperationType.READ, config.getCurrentRQLReadLimit() );
    }

    /**
     * Prunes all rate windows whose lifetime has elapsed and which are thus no longer needed. Note that this does
     * <b>not</b> remove any acquired requests.
     */
    private void pruneExpired()
    {
        // Windows are removed in place, keeping only windows whose expiry lies in the
        // future. Windows that have never granted a request still hold Long.MIN_VALUE and are
        // always dropped.
        windowsByKey.entrySet().removeIf( entry -> {
            return entry.getValue().getExpiresAt() <= System.currentTimeMillis();
        } );
    }

    /**
     * Represents a time frame of {@link #WINDOW_MS} that includes 60 'slots' (one slot for each second) in which
     * incoming requests are counted. Whenever a request is made, the slot of the current second is increased by one.
     * A request is allowed if the requests counted in the current and the preceding 30 slots do not exceed the limit.
     */
    private class RateWindow
    {
        private volatile int limit;
        /**
         * Long.MIN_VALUE makes the first tryAcquire take the reset path.
         */
        private volatile long expiresAt = Long.MIN_VALUE;
        /**
         * There are 60 slots, indexed by the wall-clock second of the minute.
         */
        private volatile List<Integer> slots =
            Collections.synchronizedList( new ArrayList<>( Collections.nCopies( WINDOW_SECONDS, 0 ) ) );
        private volatile int retryAfter = Integer.MIN_VALUE;

        private RateWindow( int limit )
        {
            this.limit = limit;
        }

        /**
         * Updates the limit of this window. The limit is set to the passed value and will be the cap for all
         * subsequent {@link #tryAcquire()} calls.
         *
         * @param limit The new limit
         */
        void setLimit( int limit )
        {
            this.limit = limit;
        }

        /**
         * Tries to acquire permission to make a new request. If a request is allowed, this method updates the internal
         * state of the rate window accordingly and returns true.
         *
         * @return Indicating whether a request is allowed or not
         */
        synchronized boolean tryAcquire()
        {
            // Get current second
            int currentSecond = currentSecondSlot();

            // Reset bookkeeping array, if necessary
            if ( this.expiresAt < System.currentTimeMillis() )
            {
                // After more than WINDOW_MS without a granted request, all counts are stale. They
                // are discarded, and this request is granted without consulting the limit. A zero
                // limit is already rejected by the caller.
                this.slots =
                    Collections.synchronizedList( new ArrayList<>( Collections.nCopies( WINDOW_SECONDS, 0 ) ) );
                this.slots.set( currentSecond, 1 );
                this.expiresAt = System.currentTimeMillis() + WINDOW_MS;
                return true;
            }

            // Check if another request is allowed
            if ( !hasCapacity( currentSecond ) )
            {
                return false;
            }

            // Clear old seconds if current second has moved
            if ( this.slots.get( currentSecond ).intValue() == 0 )
            {
                // A zero in the current slot marks the first request in this second. Then 31 slots
                // from the next second onward are zeroed, wrapping around. For example, current
                // second 58 clears slot 59 and slots 0..29.
                int secondToBeCleared = currentSecond + 1 >= WINDOW_SECONDS ? 0 : ( currentSecond + 1 );
                clearSlots( secondToBeCleared );
            }
            
            // Add new request for current second
            this.slots.set( currentSecond, this.slots.get( currentSecond ).intValue() + 1 );

            // Prolong lifetime
            this.expiresAt = System.currentTimeMillis() + WINDOW_MS;

            return true;
        }

        /**
         * If the rate window is currently locked, this method returns the remaining seconds to wait for the window to
         * open again.
         *
         * @return The time to wait for making a next request. This value is only set if request is not allowed.
         */
        int getRetryAfter()
        {
            return this.retryAfter;
        }

        /**
         * Provides the point in time where this rate window expires.
         *
         * @return The point in time when this rate window expires as a millisecond timestamp
         */
        long getExpiresAt()
        {
            return this.expiresAt;
        }

        /**
         * Provides the rate for this window.
         *
         * @return The allowed number of requests per 30 seconds
         */
        int getLimit()
        {
            return this.limit;
        }

        /**
         * <p>Iterates to the past and checks whether other requests have already been made in this time window.</p>
         * <p>The method returns {@code false}, if no more requests are allowed, {@code true} otherwise.</p>
         *
         * @param currentSecond The current second of this minute
         * @return Whether or not the window "has capacity"
         */
        private boolean hasCapacity( int currentSecond )
        {
            // The count starts at 1 for the request being checked. The loop adds the current slot
            // and the 30 preceding ones, so 31 slots are summed. For example, with a limit of 5
            // and 5 counted requests, the sum is 6 and the request is rejected.
            int requests = 1;
            int period = 0;

            // The wrap check turns 0 into 60 before the loop's decrement, so slot 0 is followed by
            // slot 59.
            for ( int second = currentSecond; period <= HALF_WINDOW_SECONDS; second-- )
            {
                requests += this.slots.get( second );

                if ( requests > this.limit )
                {
                    // Retry-After mus be set to the amount of 'free slots' between the current point in time
                    // and the point in time, when the limit can safely be ignored because all slots, that
                    // count to the limit, are not crossed anymore
                    this.retryAfter = HALF_WINDOW_SECONDS - period;
                    return false;
                }

                period++;

                // Check if need to wrap around in time window (e. g. 0 -> 59)
                second = second >= 1 ? second : ( second + WINDOW_SECONDS );
            }

            return true;
        }

        /**
         * Provides the current second as a number in the range [0..59].
         */
        private int currentSecondSlot()
        {
            // This is the second field of the wall clock in the default time zone. The same second
            // in different minutes maps to the same slot, which is why old slots are cleared.
            Calendar calendar = Calendar.getInstance();
            return calendar.get( Calendar.SECOND );
        }

        /**
         * Clears up to 31 old rate slots starting at {@code startSecond}.
         *
         * @param startSecond the slot to start clearing, which is included in the clearing process
         */
        private void clearSlots( int startSecond )
        {
            int second = startSecond;

            for ( int period = 0; period <= HALF_WINDOW_SECONDS; period++ )
            {
                this.slots.set( second, 0 );

                // Check if we need to wrap around in time window (e. g. 59 -> 0)
                second = ( ( second + 1 ) >= WINDOW_SECONDS ? 0 : ( second + 1 ) );
            }
        }
    }
}
