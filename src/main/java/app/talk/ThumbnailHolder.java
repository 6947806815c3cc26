package app.talk;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/** A cell of the photo grid: its square image view, which is also the holder's item view. */
public final class ThumbnailHolder extends RecyclerView.ViewHolder {
    public final SquareImageView imageView;
    public final View thumbView;

    public ThumbnailHolder(SquareImageView imageView) {
        super(imageView);
        this.imageView = imageView;
        this.thumbView = imageView;
    }
}
