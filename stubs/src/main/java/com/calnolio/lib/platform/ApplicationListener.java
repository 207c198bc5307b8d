// Stand-in for the maker's library com.calnolio.lib: the interface ApplicationListener: the members that the project's classes implement or call, no state of its own.
package com.calnolio.lib.platform;

public interface ApplicationListener {

	void handleAbout(java.awt.desktop.AboutEvent event);

	void handleQuitRequestWith(java.awt.desktop.QuitEvent event, java.awt.desktop.QuitResponse response);
}
