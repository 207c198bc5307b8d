package com.calnolio.sarah.client.session;

/**
 * A session component provides one or multiple feature classes or additional functionality,
 * which is only available for the currently logged in user.
 */
public interface SessionComponent {

}
