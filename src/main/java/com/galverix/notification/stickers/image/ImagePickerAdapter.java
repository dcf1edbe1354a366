/*
 * Shows style previews as square image tiles in a RecyclerView and passes taps to an
 * OnImageClickListener with the tapped adapter position. The adapter keeps its own copy of the
 * image list. setImages replaces the contents and addImage appends, and each sends the matching
 * change notification. Binding looks up each tile's drawable by resource name when the tile is
 * bound.
 */
package com.galverix.notification.stickers.image;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

public class ImagePickerAdapter extends RecyclerView.Adapter<ImagePickerAdapter.ImageViewHolder> {
    private final Context context;
    private final List<Image> images;
    private final OnImageClickListener listener;

    public ImagePickerAdapter(Context context, List<Image> images, OnImageClickListener listener) {
        this.context = context;
        // Because the list is copied, later changes to the caller's list do not reach the adapter
        // unless setImages is called.
        this.images = new ArrayList<>(images);
        this.listener = listener;
    }

    public void setImages(List<Image> images) {
        this.images.clear();
        this.images.addAll(images);
        notifyDataSetChanged();
    }

    public void addImage(Image image) {
        images.add(image);
        // The new item is always the last one, so its position is the size minus one.
        notifyItemInserted(images.size() - 1);
    }

    @Override
    public ImageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Square tile: the height follows the column width.
        ImageView imageView = new ImageView(context) {
            @Override
            protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
                super.onMeasure(widthMeasureSpec, widthMeasureSpec);
            }
        };
        imageView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        final ImageViewHolder holder = new ImageViewHolder(imageView);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The position is read at click time rather than captured at bind time, so it
                // stays correct after inserts. A click during a pending layout change reports
                // NO_POSITION and is dropped.
                int position = holder.getAdapterPosition();
                if (listener != null && position != RecyclerView.NO_POSITION) {
                    listener.onImageClick(view, position);
                }
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(ImageViewHolder holder, int position) {
        String uri = images.get(position).getUri();
        // The preview drawable is named by the lowercased style id; 0 (none) leaves the tile empty.
        int resId = context.getResources().getIdentifier(uri.toLowerCase(), "drawable", context.getPackageName());
        ((ImageView) holder.itemView).setImageResource(resId);
    }

    @Override
    public int getItemCount() {
        return images.size();
    }

    static class ImageViewHolder extends RecyclerView.ViewHolder {
        ImageViewHolder(View itemView) {
            super(itemView);
        }
    }
}
