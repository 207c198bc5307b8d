// Stand-in for the maker's library ln.ui_data: a rectangle: position and size.
package ln.ui_data.geom;

public final class Bounds {

	public final int x;
	public final int y;
	public final int width;
	public final int height;

	private Bounds(int x, int y, int width, int height) {
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
	}

	public static Bounds valueOf(int x, int y, int width, int height) {
		return new Bounds(x, y, width, height);
	}

	@Override
	public String toString() {
		return x + "," + y + "," + width + "x" + height;
	}
}
