/*
 * Keeps a typed reference to the grid cell's image view, so binding code can set a bitmap without
 * a cast.
 */
package app.talk;

import androidx.recyclerview.widget.RecyclerView;

/** A cell of the photo grid: its square image view, which is also the holder's item view. */
public final class ThumbnailHolder extends RecyclerView.ViewHolder {
    public final SquareImageView imageView;

    public ThumbnailHolder(SquareImageView imageView) {
        super(imageView);
        this.imageView = imageView;
    }
}
