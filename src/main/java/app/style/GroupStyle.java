/*
 * Fields only, with no behaviour of its own; the children list starts null until other code sets
 * it.
 */
package app.style;

import java.util.ArrayList;

/**
 * The state of an SVG group: paint references by id, flags, and the elements read inside it.
 */
public final class GroupStyle {
    public String fillRef;
    public String strokeRef;
    public String id;
    public boolean visible;
    public boolean clipped;
    public boolean inherited;
    public boolean transformed;
    public ArrayList children;
}
