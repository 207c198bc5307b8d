// Stand-in for the maker's library com.calnolio.lisa.useraction: a plain stand-in of the UI framework.
package com.calnolio.lisa.useraction;

public class LisaUserActions  {

	public static class CloseApplicationFrameUserAction {
	}

	public static class InfoUserAction {
	}

	public static class OpenHyperlinkUserAction {
	}

	public enum ShowLogAnalyzerUserAction {
	}
}
