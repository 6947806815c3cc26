/*
 * Pairs a bubble's outline path with the inner box for its content.
 */
package paths;

import android.graphics.Path;
import android.graphics.RectF;

/**
 * A bubble outline together with the inner box that holds its text or picture.
 */
public final class PathResult {
    public final Path path;
    public final RectF bounds;

    public PathResult(Path path, RectF bounds, boolean closed) {
        this.path = path;
        this.bounds = bounds;
    }
}
