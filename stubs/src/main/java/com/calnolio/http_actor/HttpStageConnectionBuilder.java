// Stand-in for the maker's library com.calnolio.http_actor: HttpStageConnectionBuilder with the members the project calls, values held in memory.
package com.calnolio.http_actor;

public class HttpStageConnectionBuilder {

	public Object connectionType(Object a0) {
		return null;
	}
}
