// Stand-in for the maker's library com.calnolio.lisa.application: window view settings kept only in memory (no user to save them for).
package com.calnolio.lisa.application.viewconfig;

public class DefaultAppFrameViewConfig extends AppFrameViewConfigImpl {

	@Override
	protected ViewConfig newInstanceForCreateCopy() {
		return new DefaultAppFrameViewConfig();
	}
}
