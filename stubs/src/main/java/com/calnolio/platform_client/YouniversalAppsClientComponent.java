// Stand-in for the maker's library com.calnolio.platform_client: YouniversalAppsClientComponent with the members the project calls, values held in memory.
package com.calnolio.platform_client;

public class YouniversalAppsClientComponent {

	public static YouniversalAppsClientComponent instance() {
		return null;
	}

	public com.calnolio.app_descriptor.AppDescriptor getAppDescriptor(java.lang.String a0) {
		return null;
	}

	public com.calnolio.app_client_base.UIComponentEntryPoint createGui(com.calnolio.base.io.Uri a0, java.lang.Long a1, Object a2, com.calnolio.app_base.context_provider.AppVersion a3, java.util.Map<java.lang.String, com.calnolio.lisa.applicationframe.context.DetailPanelContext> a4) {
		return null;
	}

	public com.calnolio.app_client_base.UIComponentEntryPoint createGui(com.calnolio.base.io.Uri a0, long a1, Object a2, com.calnolio.app_base.context_provider.AppVersion a3, java.util.Map<java.lang.String, com.calnolio.lisa.ui.UIContext> a4) {
		return null;
	}

	public java.util.List<com.calnolio.app_descriptor.AppDescriptor> getAllAppDescriptors() {
		return null;
	}
}
