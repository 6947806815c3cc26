/*
 * Gives overlay items empty reset and edit hooks, so subclasses override only the ones they need.
 */
package app.talk;

import android.content.Context;

public abstract class BaseOverlayItem extends OverlayItem {
    public BaseOverlayItem(ShapeHost parent, FloatRect bounds) {
        super(parent, bounds);
    }
    @Override
    public void reset() {}
    @Override
    public void edit(Context ctx) {}
}
