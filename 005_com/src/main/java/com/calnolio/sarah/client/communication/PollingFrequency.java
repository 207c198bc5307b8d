/*
 * Empty class with no fields or methods.
 */
package com.calnolio.sarah.client.communication;

public class PollingFrequency
{
}
