// Stand-in for the maker's library com.calnolio.lisa.util: a header or footer of printed pages: its left and right part.
package com.calnolio.lisa.util.print;

public class HeaderFooter {

	private DefaultHeaderFooterPart leftComponent;
	private DefaultHeaderFooterPart rightComponent;

	public DefaultHeaderFooterPart getLeftComponent() {
		return leftComponent;
	}

	public void setLeftComponent(DefaultHeaderFooterPart part) {
		this.leftComponent = part;
	}

	public DefaultHeaderFooterPart getRightComponent() {
		return rightComponent;
	}

	public void setRightComponent(DefaultHeaderFooterPart part) {
		this.rightComponent = part;
	}
}
