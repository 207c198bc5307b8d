package com.calnolio.sarah.server.update;

/**
 * Used to represent that a predicted duration is unavailable.
 */
final class PredictionUnavailableException extends Exception {
}
