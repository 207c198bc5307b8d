// Stand-in for the maker's library com.calnolio.lisa.doc.embedded: hears whether an embedded file could be loaded.
package com.calnolio.lisa.doc.embedded;

import java.io.File;
import java.io.IOException;

import com.calnolio.lisa.ui.UIContext;

public interface FileLoaderObserver {

	void succeeded(File file);

	void failed(IOException e);

	UIContext getUIContext();
}
