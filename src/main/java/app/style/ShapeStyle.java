package app.style;

/**
 * The style record of the shape an SVG parse is in. The one-shape pictures of this app carry
 * their style in PaintHolder, so it holds nothing more.
 */
public final class ShapeStyle {
}
