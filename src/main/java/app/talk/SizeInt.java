package app.talk;

/**
 * Immutable pair of integer width and height.
 */
public final class SizeInt {
	public final int width;

	public final int height;

	/**
	 * Values are stored as given, with no range check.
	 */
	public SizeInt(int width, int height) {
		this.width = width;
		this.height = height;
	}
}
