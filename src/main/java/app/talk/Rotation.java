package app.talk;

import java.io.Serializable;

/**
 * Immutable rotation with a flip flag, with the angle normalised at construction.
 */
public final class Rotation implements Serializable {
    public final double degrees;
	public final boolean flip;

    public Rotation(double degrees, boolean flip) {
        double normalized = degrees % 360.0;

        if (!(degrees >= 0D)) {
            // Java's % keeps the sign of the dividend, so -90 gives -90 and becomes 270, while 450
            // gives 90 directly.
            normalized += 360.0;
        }

        this.degrees = normalized;
        this.flip = flip;
    }

    @Override
    public final String toString() {
        return "Rotation: " + this.degrees + "; Flip:" + this.flip;
    }
}
