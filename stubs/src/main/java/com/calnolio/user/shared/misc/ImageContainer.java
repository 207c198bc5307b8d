// Stand-in for the maker's library com.calnolio.user: ImageContainer with the members the project calls, values held in memory.
package com.calnolio.user.shared.misc;

public class ImageContainer {

	public static com.calnolio.user.shared.misc.ImageContainer createEmpty() {
		return null;
	}

	public void setImage(Object a0, java.lang.Object a1, java.lang.Object a2, java.lang.Object a3) {
	}
}
