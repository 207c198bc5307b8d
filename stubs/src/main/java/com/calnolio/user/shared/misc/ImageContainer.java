// Stand-in for the maker's library com.calnolio.user: an image sent to the client: its data with width and height as its holder keeps them.
package com.calnolio.user.shared.misc;

public class ImageContainer implements java.io.Serializable {

	private static final long serialVersionUID = 1L;

	private Object image;
	private byte[] imageData;
	private Object width;
	private Object height;

	public static ImageContainer createEmpty() {
		return new ImageContainer();
	}

	/** The image (null when only its data is given), its data, width and height. */
	public void setImage(Object image, byte[] imageData, Object width, Object height) {
		this.image = image;
		this.imageData = imageData;
		this.width = width;
		this.height = height;
	}
}
