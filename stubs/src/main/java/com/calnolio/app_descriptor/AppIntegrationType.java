// Stand-in for the maker's library com.calnolio.app_descriptor: AppIntegrationType with the members the project calls, values held in memory.
package com.calnolio.app_descriptor;

public enum AppIntegrationType {
	NODE;
}
