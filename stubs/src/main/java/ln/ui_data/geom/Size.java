// Stand-in for the maker's library ln.ui_data: a width and a height.
package ln.ui_data.geom;

public final class Size {

	public final int width;
	public final int height;

	private Size(int width, int height) {
		this.width = width;
		this.height = height;
	}

	public static Size valueOf(int width, int height) {
		return new Size(width, height);
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof Size && ((Size) o).width == width && ((Size) o).height == height;
	}

	@Override
	public int hashCode() {
		return width * 31 + height;
	}

	@Override
	public String toString() {
		return width + "x" + height;
	}
}
