/*
 * Binds the live cart rows from Realm and lets each be removed in place. Every row inflates the
 * same layout, footer included, and onBindViewHolder shows that footer only on the last row,
 * filling it with the delivery terms and the given address. Place Order checks the typed address
 * and passes it on with the payment mode; the order itself is left to the senValues implementer. A
 * removal deletes from Realm, redraws the list and refreshes the badge in MainActivity, which must
 * be the hosting activity for the cast to hold.
 */
package com.weldelin.yash.grocery.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.weldelin.yash.Activity.MainActivity;
import com.weldelin.yash.R;
import com.weldelin.yash.RealmPojo.cartlistRealm;
import com.weldelin.yash.grocery.pojo.settingsDetails;

import io.realm.Realm;
import io.realm.RealmResults;

import java.text.DecimalFormat;

/**
 * One row per cart line. Below the last line come the delivery terms, the address, the payment
 * mode and Place Order, which hands the address and mode to the screen through senValues.
 */
public class CartAdapter extends RecyclerView.Adapter<CartAdapter.ViewHolder> {
    private final Context mContext;
    private final FragmentManager manager;
    private final RealmResults<cartlistRealm> cart_items;
    private final Realm realmObj;
    private final senValues senValuesObj;
    private final settingsDetails settingsObj;
    /**
     * Only prefills the field; Place Order sends whatever the field holds when tapped.
     */
    private final String address;

    public CartAdapter(FragmentActivity context, FragmentManager manager, RealmResults<cartlistRealm> cart_items,
                       Realm realmObj, senValues senValuesObj, settingsDetails settingsObj, String address) {
        this.mContext = context;
        this.manager = manager;
        this.cart_items = cart_items;
        this.realmObj = realmObj;
        this.senValuesObj = senValuesObj;
        this.settingsObj = settingsObj;
        this.address = address;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.row_cart, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, int position) {
        // This symbol prefixes each price and both delivery amounts.
        String rs = mContext.getResources().getString(R.string.rs);
        cartlistRealm item = cart_items.get(position);
        holder.tvName.setText(item.getName());
        // The pattern 0.### keeps up to three decimals and drops trailing zeros: 2.0 shows as 2,
        // 1.25 as 1.25 and 0.3333 as 0.333.
        holder.tvQuantity.setText(new DecimalFormat("0.###").format(item.getCount()) + " " + item.getSelectedunit());
        holder.tvPrice.setText(rs + item.getPrice());
        holder.tvRemove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Realm deletes only inside a write transaction. The results are live, so the
                // list shrinks with the store.
                realmObj.beginTransaction();
                // The position is read at tap time, since earlier removals may have moved this row
                // after it was bound.
                cart_items.deleteFromRealm(holder.getAdapterPosition());
                realmObj.commitTransaction();
                // A full refresh also moves the footer onto the new last row.
                notifyDataSetChanged();
                ((MainActivity) mContext).updateCartcount();
            }
        });

        // Only the last line carries the order form.
        if (position == cart_items.size() - 1) {
            holder.llFooter.setVisibility(View.VISIBLE);
            // Both settings values are appended as returned, with no number formatting.
            holder.tvDelivery.setText("Delivery charge " + rs + settingsObj.getDelivery_charge()
                    + " on orders up to " + rs + settingsObj.getDelivery_value_limit());
            holder.etAddress.setText(address);
            holder.btnPlaceOrder.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Trimmed, so an address made only of spaces counts as empty.
                    String typedAddress = holder.etAddress.getText().toString().trim();
                    if (typedAddress.length() == 0) {
                        holder.etAddress.setError("Address");
                    } else {
                        // Anything other than the online button being checked maps to COD.
                        senValuesObj.onSendvalues(holder.rbOnline.isChecked() ? "Online" : "COD", typedAddress);
                    }
                }
            });
        } else {
            // Hidden explicitly because a recycled view may last have been bound as the last row.
            holder.llFooter.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        // With an empty cart no row is shown, and so no footer or Place Order button either.
        return cart_items.size();
    }

    /**
     * Holds line and footer views alike, since every row inflates the same layout.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        private final TextView tvName;
        private final TextView tvQuantity;
        private final TextView tvPrice;
        private final TextView tvRemove;
        private final LinearLayout llFooter;
        private final TextView tvDelivery;
        private final EditText etAddress;
        private final RadioButton rbOnline;
        private final Button btnPlaceOrder;

        public ViewHolder(View itemView) {
            super(itemView);
            tvName = (TextView) itemView.findViewById(R.id.tvName);
            tvQuantity = (TextView) itemView.findViewById(R.id.tvQuantity);
            tvPrice = (TextView) itemView.findViewById(R.id.tvPrice);
            tvRemove = (TextView) itemView.findViewById(R.id.tvRemove);
            llFooter = (LinearLayout) itemView.findViewById(R.id.llFooter);
            tvDelivery = (TextView) itemView.findViewById(R.id.tvDelivery);
            etAddress = (EditText) itemView.findViewById(R.id.etAddress);
            rbOnline = (RadioButton) itemView.findViewById(R.id.rbOnline);
            btnPlaceOrder = (Button) itemView.findViewById(R.id.btnPlaceOrder);
        }
    }

    /**
     * Hands the chosen payment mode and the delivery address to the cart screen.
     */
    public interface senValues {
        void onSendvalues(String paytype, String address);
    }
}
