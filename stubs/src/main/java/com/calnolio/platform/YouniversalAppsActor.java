// Stand-in for the maker's library com.calnolio.platform: the apps actor of one model over its app directory; it registers no operations, so install/update calls to it fail.
package com.calnolio.platform;

import com.calnolio.actor.Actor;
import com.calnolio.file.DirectoryPath;
import com.calnolio.platform_api.YouniversalAppsActorApi;

public class YouniversalAppsActor extends Actor {

	private final DirectoryPath baseDirectory;

	public YouniversalAppsActor(String modelKey, DirectoryPath baseDirectory) {
		super(YouniversalAppsActorApi.createActorAddress(modelKey), "youniversal apps " + modelKey);
		this.baseDirectory = baseDirectory;
	}

	public DirectoryPath getBaseDirectory() {
		return baseDirectory;
	}
}
