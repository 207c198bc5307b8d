// Stand-in for the maker's library com.calnolio.user: UserAuthenticationProperties with the members the project calls, values held in memory.
package com.calnolio.user.shared.container;

public class UserAuthenticationProperties {
}
