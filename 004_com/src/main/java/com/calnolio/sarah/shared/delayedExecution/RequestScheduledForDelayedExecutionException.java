package com.calnolio.sarah.shared.delayedExecution;

/**
 * Exception signalling that a request was scheduled for delayed execution
 * instead of being executed synchronously.
 */
public class RequestScheduledForDelayedExecutionException
        extends RuntimeException {

}
