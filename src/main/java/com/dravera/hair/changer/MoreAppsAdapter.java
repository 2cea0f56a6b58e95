/*
 * Feeds a list-style view one row per entry of two parallel arrays, pairing a drawable resource
 * with a display label. Row views are inflated once and then recycled: a holder caching the row's
 * child views rides on each view's tag, so rebinding only swaps the image and text. Items are
 * addressed by position alone, which also serves as the item id.
 */
package com.dravera.hair.changer;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

public class MoreAppsAdapter extends BaseAdapter {
    /**
     * Drives getCount, so labels must hold at least as many entries in the same order; position 3
     * pairs the fourth icon with the fourth label, and a shorter labels array would throw
     * ArrayIndexOutOfBoundsException in getView.
     */
    private int[] iconIds = {R.mipmap.moviemaker, R.mipmap.blendcollage, R.mipmap.onephotoframe,
                                R.mipmap.mirrorphotoeditor, R.mipmap.magicphotoart, R.mipmap.copypastephotocollage,
                                R.mipmap.interiorframe, R.mipmap.natureframe, R.mipmap.snowfallframe,
                                R.mipmap.salwarphotomaker, R.mipmap.womenlehenga, R.mipmap.coffeemug,
                                R.mipmap.designersherwani, R.mipmap.bridaldresses, R.mipmap.womenhijab,
                                R.mipmap.flowerframe, R.mipmap.faceswap, R.mipmap.facemaker, R.mipmap.fakecaller};
    private LayoutInflater inflater;
    private String[] labels = new String[]{"Movie Maker", "Photo Blend Collage", "One Photo Frame", "Mirror Photo Editor Collage",
                                "Magic Photo Art", "Copy Paste Photo Collage", "Interior Photo Frame", "Nature Photo Frame",
                                "SnowFall Photo Frame", "salwar Suit Photo Maker", "Women Lehenga Choli", "Coffee Mug Photo Frame",
                                "Designer Sherwani", "Indian Bridal Dresses", "Women Hijab Fashion Suit", "Flower Photo Frame",
                                "Face Swap", "Face Maker Face Changer", "Fake Caller"};

    /**
     * Caches a row's child views so recycled rows skip repeated findViewById lookups.
     */
    static class MoreAppsViewHolder {
        ImageView icon;
        TextView appName;
        TextView installButton;

        MoreAppsViewHolder() {
        }
    }

    public MoreAppsAdapter(Context context) {
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return this.iconIds.length;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MoreAppsViewHolder holder;
        // A null convertView means no row can be recycled, so one is inflated with attachToRoot
        // false, leaving the parent to attach it; on reuse the holder is read back from the tag.
        if (convertView == null) {
            convertView = this.inflater.inflate(R.layout.moreapp_item, parent, false);
            holder = new MoreAppsViewHolder();
            holder.icon = convertView.findViewById(R.id.icon_image);
            holder.appName = convertView.findViewById(R.id.app_name_text);
            holder.installButton = convertView.findViewById(R.id.installApp);
            convertView.setTag(holder);
        } else {
            holder = (MoreAppsViewHolder) convertView.getTag();
        }
        holder.icon.setPadding(5, 5, 5, 5);
        holder.icon.setImageResource(this.iconIds[position]);
        holder.appName.setText(this.labels[position]);
        return convertView;
    }
}
