// Stand-in for the maker's library com.calnolio.changeevent: AuthenticationChangeParameterLegacyUpdater with the members the project calls, values held in memory.
package com.calnolio.changeevent.server.legacy;

public class AuthenticationChangeParameterLegacyUpdater extends ChangeEventLegacyUpdater {

	public AuthenticationChangeParameterLegacyUpdater(Object a0, Object a1) {
	}
}
