// Stand-in for the maker's library com.calnolio.lnswmgr_update: ProgramResourceDownloader with the members the project calls, values held in memory.
package com.calnolio.lnswmgr_update;

public class ProgramResourceDownloader {

	public static void executeUpdate(com.calnolio.lnswmgr_update.InstallationContext a0, Object a1, com.calnolio.base.misc.ProxySettings a2, com.calnolio.program.ProgramDescriptor a3, Object a4) {
	}

	public static Object downloadProgramResources(com.calnolio.lnswmgr_update.InstallationContext a0, java.net.URL a1, com.calnolio.base.misc.ProxySettings a2, Object a3) {
		return null;
	}

	public static void downloadFile(java.net.URL a0, boolean a1, com.calnolio.base.misc.ProxySettings a2, com.calnolio.file.FilePath a3, Object a4) {
	}

	public static Object downloadProgramResourcesAndExecuteUpdate(com.calnolio.lnswmgr_update.InstallationContext a0, java.net.URL a1, com.calnolio.base.misc.ProxySettings a2, com.calnolio.program.ProgramDescriptor a3, Object a4, boolean a5) {
		return null;
	}
}
