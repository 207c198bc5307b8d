// Stand-in for the maker's library com.calnolio.app_descriptor: AppIntegrationType, kept in memory.
package com.calnolio.app_descriptor;

public enum AppIntegrationType {
	NODE;
}
