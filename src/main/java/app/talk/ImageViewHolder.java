/*
 * RecyclerView holder whose constructor only hands the view to the superclass, leaving imageView
 * null; its click handler does nothing.
 */
package app.talk;

import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

public final class ImageViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    public ImageView imageView;

    @Override
    public void onClick(View view) {
    }

    public ImageViewHolder(View view) {
        super(view);
    }
}
