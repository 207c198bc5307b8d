// Stand-in for the maker's library com.calnolio.lisa.license: the product modules a licence can contain.
package com.calnolio.lisa.license;

import ln.base_data.i18n.UIText;

public enum LicenseModule {
	LN_BASIS("Basis"), FI_BASIS("Financial Basis"), FI_BUDGETING("Budgeting"), FI_CONSOLIDATION("Consolidation"),
	FI_CONSOLIDATION_2("Consolidation 2"), GROUP_REPORTING("Group Reporting"), E_BALANCE("E-Balance"), POWER_IMPORT("Power Import"),
	DRILLDOWN("Drilldown"), FAST_CLOSE("Fast Close"), ADAM("ADAM"), EQ("EQ"), CRM("CRM"), ACTIVATION_SERVER("Activation Server"),
	UPDATE_SERVER("Update Server"), TEST_SYSTEM("Test System"), CLOUD_ROUTER("Cloud Router");

	private final String displayName;

	LicenseModule(String displayName) {
		this.displayName = displayName;
	}

	public UIText getDisplayName() {
		return UIText.GLOBAL(displayName);
	}

	public String getTechnicalName() {
		return name();
	}
}
