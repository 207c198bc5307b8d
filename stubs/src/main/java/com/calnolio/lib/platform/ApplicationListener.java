// Stand-in for the maker's library com.calnolio.lib: ApplicationListener with the members the project calls, values held in memory.
package com.calnolio.lib.platform;

public interface ApplicationListener {

	void handleAbout(java.awt.desktop.AboutEvent a0);

	void handleQuitRequestWith(java.awt.desktop.QuitEvent a0, java.awt.desktop.QuitResponse a1);
}
