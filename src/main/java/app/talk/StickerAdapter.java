/*
 * Shows one image per entry in sizes, each decoded from that entry through decodeScaledResource at
 * the given scale. The item at PhotoUtils.selectedTool gets the accent background, and each bound
 * image gets a ToolClickListener tied to this adapter and holder. editor, scale and sizes must be
 * set before binding.
 */
package app.talk;

import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.evrivio.talking.photos.MyApplication;
import com.evrivio.talking.photos.R;
import com.evrivio.talking.photos.TalkScreenEdit;

public final class StickerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public TalkScreenEdit editor;
    public float scale;
    public Integer[] sizes;
    public OverlayItem overlayItem;
    @Override public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View item = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_adapter_sticker, null);
        ImageViewHolder holder = new ImageViewHolder(item);
        holder.imageView = item.findViewById(R.id.imgView);
        return holder;
    }
    @Override public final void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        ImageViewHolder ivh = (ImageViewHolder) holder;
        ImageView iv = ivh.imageView;
        TalkScreenEdit ed = editor;
        // If decoding fails, the trace is only printed and the view keeps whatever image it last
        // showed.
        try {
            Bitmap bitmap = PhotoUtils.decodeScaledResource(MyApplication.deviceLevel, ed.getResources(), sizes[position], new FloatRect(scale, scale));
            iv.setImageBitmap(bitmap);
        } catch(Exception e) { e.printStackTrace(); }
        // Background 0 clears a highlight that a recycled view may carry from its previous
        // position.
        if (position == PhotoUtils.selectedTool) { iv.setBackgroundColor(ed.getColor(R.color.colorAccent)); } else { iv.setBackgroundColor(0); }
        iv.setOnClickListener(new ToolClickListener(this, 0, ivh));
    }
    @Override public final int getItemCount() { return sizes.length; }
}
