// Stand-in for the maker's library com.calnolio.lnswmgr_update: VerificationUtil with the members the project calls, values held in memory.
package com.calnolio.lnswmgr_update.util;

public class VerificationUtil {

	public static void checkFile(com.calnolio.file.FilePath a0, Object a1, Object a2) {
	}
}
