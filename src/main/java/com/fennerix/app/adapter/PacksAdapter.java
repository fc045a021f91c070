/*
 * Shows purchasable packs as a single-choice list, tracking the selected pack by product id in
 * selectedId rather than by position. A tap or setSelectedId records the new id, finds the old and
 * new rows with findPositionById and passes their positions to notifyItemChanged. onBindViewHolder
 * then draws whichever border matches the stored id.
 */
package com.fennerix.app.adapter;

import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.fennerix.app.R;
import com.fennerix.app.include.AppConstant;
import com.fennerix.app.list.ProductList;

import java.util.ArrayList;
import java.util.List;

public class PacksAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public interface OnItemClickListener {

        void onItemClick(ProductList product);

    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        public final ConstraintLayout container;
        public final TextView nameText, priceText;

        public ViewHolder(View view) {
            super(view);
            this.container = view.findViewById(R.id.main_container);
            this.nameText = view.findViewById(R.id.nameValue);
            this.priceText = view.findViewById(R.id.priceValue);
        }

    }

    public final List products;

    public final Drawable selectedDrawable;

    public final Drawable unselectedDrawable;

    /**
     * Optional; when it is null, taps still change the selection but no callback is made.
     */
    public OnItemClickListener listener;

    /**
     * 0 is the starting value, so a product whose id is 0 shows as selected until another is
     * chosen.
     */
    public int selectedId = 0;

    public PacksAdapter(FragmentActivity activity, ArrayList products) {
        this.products = products;

        selectedDrawable = ContextCompat.getDrawable(activity, R.drawable.border_selected);
        unselectedDrawable = ContextCompat.getDrawable(activity, R.drawable.border);

        activity.getResources().getColor(R.color.colorAccent);
        activity.getResources().getColor(R.color.textColor);
    }

    @Override
    public final int getItemCount() {
        return products.size();
    }

    @Override
    public final int getItemViewType(final int position) {
        return 0;
    }

    @Override
    public final void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

        try {
            // The period text is chosen by comparing getBillingPeriod, ignoring case, with the
            // three period constants; any other value gets OTHER_PERIOD_LABEL.
            final ProductList product = (ProductList) products.get(position);

            ((ViewHolder) holder).nameText.setText(product.getFormattedPrice());
            ((ViewHolder) holder).priceText.setText(product.getBillingPeriod().equalsIgnoreCase(AppConstant.FIRST_PERIOD) ? AppConstant.FIRST_PERIOD_LABEL : (product.getBillingPeriod().equalsIgnoreCase(AppConstant.SECOND_PERIOD) ? AppConstant.SECOND_PERIOD_LABEL : (product.getBillingPeriod().equalsIgnoreCase(AppConstant.THIRD_PERIOD) ? AppConstant.THIRD_PERIOD_LABEL : AppConstant.OTHER_PERIOD_LABEL)));

            ((ViewHolder) holder).container.setOnClickListener(new PackClickListener(this, product, position, holder));

            ((ViewHolder) holder).container.setBackground(selectedId == product.getId() ? selectedDrawable : unselectedDrawable);

        } catch (Exception e) {
            // a row that fails to bind is left as it is
        }

    }

    @NonNull
    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.row_pack_2, parent, false));
    }

    /**
     * Linear search by product id that returns the first match, or -1 when no product has that id.
     */
    public final int findPositionById(int id) {
        for (int i = 0; i < products.size(); i++) {
            if (((ProductList) products.get(i)).getId() == id) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Follows the same order as a tap, finding the old row before the id changes. Passing the id
     * that is already selected hands its position to notifyItemChanged only once, because the
     * second call is skipped when both positions are equal.
     */
    public final void setSelectedId(int id) {
        final int oldPosition = findPositionById(selectedId);

        selectedId = id;
        final int newPosition = findPositionById(id);

        if (oldPosition >= 0) {
            notifyItemChanged(oldPosition);
        }

        if (newPosition >= 0 && newPosition != oldPosition) {
            notifyItemChanged(newPosition);
        }
    }

}
