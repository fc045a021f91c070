/*
 * Shows a fixed sequence of intro pages built from three parallel arrays of resource ids, giving
 * one image, title and description per page.
 */
package com.fennerix.app.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textview.MaterialTextView;
import com.fennerix.app.R;

public class IntroAdapter extends RecyclerView.Adapter<IntroAdapter.VH> {

    /**
     * The fields are left empty by the constructor and are filled by onCreateViewHolder right
     * after inflation.
     */
    public static class VH extends RecyclerView.ViewHolder {

        public ImageView icon;
        public MaterialTextView title, description;

        public VH(View itemView) {
            super(itemView);
        }

    }

    public final int[] imageIds;
    public final int[] titleIds;
    public final int[] descriptionIds;

    public IntroAdapter(int[] imageIds, int[] titleIds, int[] descriptionIds) {
        this.imageIds = imageIds;
        this.titleIds = titleIds;
        this.descriptionIds = descriptionIds;
    }

    @Override
    public int getItemCount() {
        // The page count comes from titleIds alone, so imageIds and descriptionIds must be at
        // least as long, or binding the last pages throws ArrayIndexOutOfBoundsException.
        return titleIds.length;
    }

    @Override
    public void onBindViewHolder(@NonNull VH holder, final int position) {
        holder.icon.setImageResource(imageIds[position]);
        holder.title.setText(titleIds[position]);
        holder.description.setText(descriptionIds[position]);
    }

    @NonNull
    @Override
    public VH onCreateViewHolder(ViewGroup parent, int viewType) {
        View inflatedView = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_intro, parent, false);
        // The layout params are replaced so each page fills the parent in both directions,
        // whatever sizes the row layout declares.
        inflatedView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        final VH innerViewHolder = new VH(inflatedView);

        innerViewHolder.icon = inflatedView.findViewById(R.id.icon);
        innerViewHolder.title = inflatedView.findViewById(R.id.title);
        innerViewHolder.description = inflatedView.findViewById(R.id.description);

        return innerViewHolder;
    }

}
