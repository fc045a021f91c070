/*
 * Click handler for a pack row. It makes the row's product the adapter's selected one, notifies
 * the item listener, and passes the old and new row positions to notifyItemChanged.
 */
package com.fennerix.app.adapter;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.fennerix.app.list.ProductList;

public final class PackClickListener implements View.OnClickListener {
    public final PacksAdapter adapter;
    public final RecyclerView.ViewHolder holder;
    public final ProductList product;
    public final int position;

    public PackClickListener(PacksAdapter packsAdapter, ProductList productList, int position, RecyclerView.ViewHolder viewHolder) {
        this.adapter = packsAdapter;
        this.product = productList;
        this.position = position;
        this.holder = viewHolder;
    }

    @Override
    public final void onClick(View view) {
        // The old position must be looked up before selectedId is overwritten, because afterwards
        // the lookup would find the new product.
        int previous = adapter.findPositionById(adapter.selectedId);
        adapter.selectedId = product.getId();
        PacksAdapter.OnItemClickListener listener = adapter.listener;
        if (listener != null) {
            // The listener gets the product at the bind-time position, while selectedId comes from
            // the product object stored here.
            listener.onItemClick((ProductList) adapter.products.get(position));
        }
        // Refresh the previously selected item and the newly selected one
        if (previous >= 0) {
            adapter.notifyItemChanged(previous);
        }
        // -1 means the holder is no longer bound. The second call is skipped when this row was
        // already the selected one.
        int current = holder.getBindingAdapterPosition();
        if (current != -1 && current != previous) {
            adapter.notifyItemChanged(current);
        }
    }
}
