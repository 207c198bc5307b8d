// Stand-in for the maker's library com.calnolio.app_descriptor: the constants of AppIntegrationType that the project names.
package com.calnolio.app_descriptor;

public enum AppIntegrationType {
	NODE;
}
