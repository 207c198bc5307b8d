/*
 * Checked exception type with no state beyond Exception's own.
 */
package com.calnolio.sarah.client.communication;

@SuppressWarnings("serial")
public class LoginException extends Exception
{
}
