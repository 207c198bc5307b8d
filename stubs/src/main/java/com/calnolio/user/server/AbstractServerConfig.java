// Stand-in for the maker's library com.calnolio.user: AbstractServerConfig, kept in memory.
package com.calnolio.user.server;

public class AbstractServerConfig {

	public static AbstractServerConfig getInstance() {
		return null;
	}
}
