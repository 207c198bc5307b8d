// Stand-in for the maker's library com.calnolio.user: UserAuthenticationProperties, kept in memory.
package com.calnolio.user.shared.container;

public class UserAuthenticationProperties {
}
