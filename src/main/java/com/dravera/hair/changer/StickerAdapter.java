/*
 * Shows sticker images in a RecyclerView, one per drawable resource id passed in, with position
 * doubling as item id. RecyclerView's create and bind hooks delegate to typed helpers that inflate
 * the sticker item layout and set its image.
 */
package com.dravera.hair.changer;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

public class StickerAdapter extends RecyclerView.Adapter {
    private final LayoutInflater inflater;
    /**
     * The caller's array is kept as given, so later changes to it appear on the next bind, though
     * nothing notifies the adapter of them.
     */
    private int[] stickerIds;

    class StickerViewHolder extends RecyclerView.ViewHolder {
        final ImageView imageView;

        StickerViewHolder(View view) {
            super(view);
            this.imageView = view.findViewById(R.id.image_sticker);
        }
    }

    public StickerAdapter(Context context, int[] ids) {
        this.inflater = LayoutInflater.from(context);
        this.stickerIds = ids;
    }

    public StickerViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        return new StickerViewHolder(this.inflater.inflate(R.layout.item_sticker, parent, false));
    }

    public void bindStickerView(StickerViewHolder holder, int position) {
        holder.imageView.setImageResource(this.stickerIds[position]);
    }

    @Override
    public int getItemCount() {
        return this.stickerIds.length;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only ever creates StickerViewHolder instances.
        bindStickerView((StickerViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }
}
