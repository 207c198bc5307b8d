// Stand-in for the maker's library com.calnolio.lisa.report: is told when the user clicks a link in a report table.
package com.calnolio.lisa.report;

@FunctionalInterface
public interface HyperlinkHandler {

	void handleHyperlink(String link);
}
