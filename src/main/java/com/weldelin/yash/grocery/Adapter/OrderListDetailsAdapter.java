/*
 * Shows an order's line items in a RecyclerView, one row per OrderDetail, with a header on the
 * first row and a totals footer plus cancel button on the last row. getItemViewType picks an item
 * row or a bottom progress row depending on whether the list entry is null. onCreateViewHolder
 * inflates the matching holder and onBindViewHolder fills it. Each item row shows name, quantity,
 * unit and price read-only, plus a line amount derived from the item's selected unit and unit. The
 * last row also sums those amounts over available items, adds the order's delivery charge and
 * shows the grand total. Pressing cancel hands the OrderSummary's order number to the
 * delivercancelOrder callback given by the caller.
 */
package com.weldelin.yash.grocery.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.weldelin.yash.Interface.APIinterface;
import com.weldelin.yash.Interface.OnLoadMoreListener;
import com.weldelin.yash.R;
import com.weldelin.yash.grocery.pojo.OrderDetail;
import com.weldelin.yash.grocery.pojo.OrderSummary;

import java.util.List;

public class OrderListDetailsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final Context mContext;
    /**
     * The constructor stores the caller's list reference without copying it, so every bind reads
     * the current entries; changes appear only once the caller notifies the adapter.
     */
    private final List<OrderDetail> detailsObj;
    private final APIinterface apiClient;
    private final FragmentManager manager;
    /**
     * Supplies the delivery charge for the footer and the order number passed to the cancel
     * callback.
     */
    private final OrderSummary orderValue;
    private String buttonText = "";
    private String type = "";
    private OnLoadMoreListener mOnLoadMoreListener;
    private boolean isLoading;
    private int visibleThreshold = 5;
    private int lastVisibleItem, totalItemCount;
    /**
     * Returned by getItemViewType and compared in onCreateViewHolder to choose between the item
     * layout and the progress layout.
     */
    public final int VIEW_ITEM = 1;
    public final int VIEW_PROG = 0;
    private double totalamountOrder = 0;
    /**
     * Receives the order number when the cancel button is pressed; clicks call it directly.
     */
    public delivercancelOrder delivercancelOrderObj;

    /**
     * The activity doubles as the context for inflating progress rows and decides, through
     * mContext, whether item rows can be inflated.
     */
    public OrderListDetailsAdapter(FragmentActivity context, RecyclerView recyclerView, FragmentManager manager, List<OrderDetail> detailsObj, APIinterface apiClient, OrderSummary orderValue, String type, String buttonText, delivercancelOrder delivercancelOrderObj) {
        this.mContext = context;
        this.apiClient = apiClient;
        this.manager = manager;
        this.detailsObj = detailsObj;
        this.orderValue = orderValue;
        this.type = type;
        this.buttonText = buttonText;
        this.delivercancelOrderObj = delivercancelOrderObj;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder vh;
        // An item row is inflated only for VIEW_ITEM with a non-null context; every other case
        // falls through to a progress row.
        if (viewType == VIEW_ITEM && mContext != null) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.order_details_row_grocery, parent, false);

            vh = new ViewHolder(v);
        } else {
            View view = LayoutInflater.from(mContext).inflate(R.layout.bottom_progress, parent, false);
            vh = new ProgressViewHolder(view);
        }
        return vh;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        // Restarts at zero on every bind, so the footer total is rebuilt from the whole list each
        // time the last row is bound rather than accumulated across binds.
        Double totalamountpr = 0.0;
        if (holder instanceof ViewHolder) {
            // Visibility is set in both branches because holders are recycled; a holder first
            // bound at position 0 would otherwise keep the header when reused lower down.
            if (position == 0) {
                ((ViewHolder) holder).llTop.setVisibility(View.VISIBLE);
            } else {
                ((ViewHolder) holder).llTop.setVisibility(View.GONE);

            }
            // Only the last position gets the totals, delivery, grand total and cancel views; with
            // a single item, position 0 is both first and last, so that row shows header and
            // footer together.
            if (position == detailsObj.size() - 1) {
                //add footer
                ((ViewHolder) holder).llTotal.setVisibility(View.VISIBLE);
                ((ViewHolder) holder).llDelivery.setVisibility(View.VISIBLE);
                ((ViewHolder) holder).llGrand.setVisibility(View.VISIBLE);
                ((ViewHolder) holder).btnCancel.setVisibility(View.VISIBLE);
                ((ViewHolder) holder).tvCancel.setVisibility(View.VISIBLE);
                // sum the amounts of the available items; unknown unit combinations are skipped
                for (int i = 0; i < detailsObj.size(); i++) {
                    // Items whose availability flag is off add nothing to the total.
                    if (detailsObj.get(i).isCbAvilable()) {
                        // Price and quantity are stored as strings; Double.parseDouble throws
                        // NumberFormatException on text that is not a number and
                        // NullPointerException on null, which would fail the bind.
                        Double price = Double.parseDouble(detailsObj.get(i).getPrice());
                        Double tmpPrice = 0.0;
                        // The multiplier applied to quantity is chosen by the pair of selected
                        // unit and unit. Example: selected unit "kg", unit "kg", qty "2", price
                        // "50" gives 2 × 50 = 100.0; selected unit "gms", unit "kg", qty "500",
                        // price "40" gives 500 / 1000 × 40 = 20.0.
                        if (detailsObj.get(i).getSelectedunit().equalsIgnoreCase("kg")) {
                            if (detailsObj.get(i).getUnit().equalsIgnoreCase("gms")) {
                                tmpPrice = (Double.parseDouble(detailsObj.get(i).getQty()) * 10) * price;
                            } else if (detailsObj.get(i).getUnit().equalsIgnoreCase("kg")) {
                                tmpPrice = Double.parseDouble(detailsObj.get(i).getQty()) * price;
                            } else if (detailsObj.get(i).getUnit().equalsIgnoreCase("kgs")) {
                                tmpPrice = Double.parseDouble(detailsObj.get(i).getQty()) * price;
                            } else {
                                // A unit pair with no matching branch skips the item entirely, so
                                // it contributes nothing to the total.
                                continue;
                            }
                        } else if (detailsObj.get(i).getSelectedunit().equalsIgnoreCase("gms")) {
                            if (detailsObj.get(i).getUnit().equalsIgnoreCase("gms")) {
                                tmpPrice = (Double.parseDouble(detailsObj.get(i).getQty()) / 100) * price;
                            } else if (detailsObj.get(i).getUnit().equalsIgnoreCase("kg")) {
                                tmpPrice = (Double.parseDouble(detailsObj.get(i).getQty()) / 1000) * price;
                            } else if (detailsObj.get(i).getUnit().equalsIgnoreCase("kgs")) {
                                tmpPrice = (Double.parseDouble(detailsObj.get(i).getQty()) / 1000) * price;
                            } else {
                                continue;
                            }
                        } else if (detailsObj.get(i).getSelectedunit().equalsIgnoreCase("l")) {
                            if (detailsObj.get(i).getUnit().equalsIgnoreCase("ml")) {
                                tmpPrice = (Double.parseDouble(detailsObj.get(i).getQty()) * 10) * price;
                            } else if (detailsObj.get(i).getUnit().equalsIgnoreCase("l")) {
                                tmpPrice = Double.parseDouble(detailsObj.get(i).getQty()) * price;
                            } else {
                                continue;
                            }
                        } else if (detailsObj.get(i).getSelectedunit().equalsIgnoreCase("ml")) {
                            if (detailsObj.get(i).getUnit().equalsIgnoreCase("ml")) {
                                tmpPrice = (Double.parseDouble(detailsObj.get(i).getQty()) / 100) * price;
                            } else if (detailsObj.get(i).getUnit().equalsIgnoreCase("l")) {
                                tmpPrice = (Double.parseDouble(detailsObj.get(i).getQty()) / 1000) * price;
                            } else {
                                continue;
                            }
                        } else {
                            // Any selected unit other than kg, gms, l or ml multiplies quantity by
                            // price directly, for example qty "3" and price "10" give 30.0.
                            tmpPrice = Double.parseDouble(detailsObj.get(i).getQty()) * price;
                        }
                        totalamountpr = totalamountpr + tmpPrice;

                    }

                }
                // A null or empty delivery charge shows 0.00 and leaves the grand total equal to
                // the items total. Example: items total 150.0 and charge "20" show 20.00 for
                // delivery and 170.00 as the grand total, formatted with the default locale.
                if (orderValue.getDelivery_charge() != null && !orderValue.getDelivery_charge().isEmpty()) {
                    double deliverycharge = Double.parseDouble(orderValue.getDelivery_charge());
                    ((ViewHolder) holder).tvDelivery.setText(String.format("%.2f", deliverycharge));
                    ((ViewHolder) holder).tvGrand.setText(String.format("%.2f", (deliverycharge + totalamountpr)));
                } else {
                    ((ViewHolder) holder).tvDelivery.setText("0.00");
                    ((ViewHolder) holder).tvGrand.setText(String.format("%.2f", (totalamountpr)));
                }

                ((ViewHolder) holder).tvTotal.setText(String.format("%.2f", totalamountpr));

            } else {
                ((ViewHolder) holder).llTotal.setVisibility(View.GONE);
                ((ViewHolder) holder).btnCancel.setVisibility(View.GONE);
                ((ViewHolder) holder).tvCancel.setVisibility(View.GONE);
                ((ViewHolder) holder).llDelivery.setVisibility(View.GONE);
                ((ViewHolder) holder).llGrand.setVisibility(View.GONE);
            }
            ((ViewHolder) holder).cbAvilable.setEnabled(false);
            ((ViewHolder) holder).tvWeight.setEnabled(false);
            // The checkbox and quantity field were just disabled, so the row only displays the
            // model's availability flag. The footer sum reads that flag from the model, never from
            // the view.
            if (detailsObj.get(position).isCbAvilable()) {
                ((ViewHolder) holder).cbAvilable.setChecked(true);
            } else {
                ((ViewHolder) holder).cbAvilable.setChecked(false);
            }
            ((ViewHolder) holder).tvUnit.setText(detailsObj.get(position).getUnit());
            ((ViewHolder) holder).tvName.setText(detailsObj.get(position).getProduct());
            ((ViewHolder) holder).tvWeight.setText(detailsObj.get(position).getQty());
            ((ViewHolder) holder).etAmount.setText(detailsObj.get(position).getPrice());
            // Repeats the footer's per-item calculation for this row alone. Unlike the footer it
            // has no skip, so an unmatched unit pair leaves tmpPrice at 0 and the row shows 0.00.
            // It is also computed for items marked unavailable even though the footer excludes
            // them.
            Double price = Double.parseDouble(detailsObj.get(position).getPrice());
            Double tmpPrice = 0.0;
            if (detailsObj.get(position).getSelectedunit().equalsIgnoreCase("kg")) {
                if (detailsObj.get(position).getUnit().equalsIgnoreCase("gms")) {
                    tmpPrice = (Double.parseDouble(detailsObj.get(position).getQty()) * 10) * price;
                } else if (detailsObj.get(position).getUnit().equalsIgnoreCase("kg")) {
                    tmpPrice = Double.parseDouble(detailsObj.get(position).getQty()) * price;
                } else if (detailsObj.get(position).getUnit().equalsIgnoreCase("kgs")) {
                    tmpPrice = Double.parseDouble(detailsObj.get(position).getQty()) * price;
                }
            } else if (detailsObj.get(position).getSelectedunit().equalsIgnoreCase("gms")) {
                if (detailsObj.get(position).getUnit().equalsIgnoreCase("gms")) {
                    tmpPrice = (Double.parseDouble(detailsObj.get(position).getQty()) / 100) * price;
                } else if (detailsObj.get(position).getUnit().equalsIgnoreCase("kg")) {
                    tmpPrice = (Double.parseDouble(detailsObj.get(position).getQty()) / 1000) * price;
                } else if (detailsObj.get(position).getUnit().equalsIgnoreCase("kgs")) {
                    tmpPrice = (Double.parseDouble(detailsObj.get(position).getQty()) / 1000) * price;
                }
            } else if (detailsObj.get(position).getSelectedunit().equalsIgnoreCase("l")) {
                if (detailsObj.get(position).getUnit().equalsIgnoreCase("ml")) {
                    tmpPrice = (Double.parseDouble(detailsObj.get(position).getQty()) * 10) * price;
                } else if (detailsObj.get(position).getUnit().equalsIgnoreCase("l")) {
                    tmpPrice = Double.parseDouble(detailsObj.get(position).getQty()) * price;
                }
            } else if (detailsObj.get(position).getSelectedunit().equalsIgnoreCase("ml")) {
                if (detailsObj.get(position).getUnit().equalsIgnoreCase("ml")) {
                    tmpPrice = (Double.parseDouble(detailsObj.get(position).getQty()) / 100) * price;
                } else if (detailsObj.get(position).getUnit().equalsIgnoreCase("l")) {
                    tmpPrice = (Double.parseDouble(detailsObj.get(position).getQty()) / 1000) * price;
                }
            } else {
                // Same direct quantity × price rule as the footer uses for unlisted selected
                // units.
                tmpPrice = Double.parseDouble(detailsObj.get(position).getQty()) * price;
            }
            ((ViewHolder) holder).etTotalAmount.setText(String.format("%.2f", tmpPrice));
            ((ViewHolder) holder).btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Every item row gets this listener, but the button is visible only on the
                    // last row. The callback receives the whole order's number, not anything from
                    // this row.
                    delivercancelOrderObj.onDelivercancel(orderValue.getOrderNo());
                }
            });

        } else {
            ((ProgressViewHolder) holder).progressBar.setIndeterminate(true);
        }

    }


    @Override
    public int getItemCount() {
        // The count includes null entries, which render as progress rows rather than items.
        return detailsObj.size();
    }

    /**
     * Clears the isLoading flag; nothing else in this adapter reads it.
     */
    public void setLoaded() {
        isLoading = false;
    }

    @Override
    public int getItemViewType(int position) {
        // A null entry marks a progress row; any non-null OrderDetail is an item row.
        return detailsObj.get(position) != null ? VIEW_ITEM : VIEW_PROG;
    }

    /**
     * Looks up each child view once per inflated row so binds only set values and visibility. The
     * casts must match the view types in order_details_row_grocery, or construction throws
     * ClassCastException.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        private final TextView tvName;
        private final EditText tvWeight;
        private final TextView etAmount;
        private final Button btnSubmit;
        private final Button btnCancel;
        private final LinearLayout llTop;
        private final TextView tvTotal;
        private final LinearLayout llTotal;
        private final CheckBox cbAvilable;
        private final TextView tvUnit;
        private final TextView etTotalAmount;
        private final LinearLayout llDelivery;
        private final TextView tvDelivery;
        private final LinearLayout llGrand;
        private final TextView tvGrand;
        private final TextView tvCancel;

        public ViewHolder(View itemView) {
            super(itemView);
            tvName = (TextView) itemView.findViewById(R.id.tvName);
            tvWeight = (EditText) itemView.findViewById(R.id.tvWeight);
            etAmount = (TextView) itemView.findViewById(R.id.etAmount);
            btnSubmit = (Button) itemView.findViewById(R.id.btnSubmit);
            btnCancel = (Button) itemView.findViewById(R.id.btnCancel);
            llTop = (LinearLayout) itemView.findViewById(R.id.llTop);
            tvTotal = (TextView) itemView.findViewById(R.id.tvTotal);
            llTotal = (LinearLayout) itemView.findViewById(R.id.llTotal);
            cbAvilable = (CheckBox) itemView.findViewById(R.id.cbAvilable);
            tvUnit = (TextView) itemView.findViewById(R.id.tvUnit);
            etTotalAmount = (TextView) itemView.findViewById(R.id.etTotalAmount);
            llDelivery = (LinearLayout) itemView.findViewById(R.id.llDelivery);
            tvDelivery = (TextView) itemView.findViewById(R.id.tvDelivery);
            llGrand = (LinearLayout) itemView.findViewById(R.id.llGrand);
            tvGrand = (TextView) itemView.findViewById(R.id.tvGrand);
            tvCancel = (TextView) itemView.findViewById(R.id.tvCancel);
        }

    }


    public void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener) {
        this.mOnLoadMoreListener = onLoadMoreListener;
    }

    /**
     * Static because it needs nothing from the adapter; it only holds the spinner from
     * bottom_progress, which onBindViewHolder sets to indeterminate.
     */
    public static class ProgressViewHolder extends RecyclerView.ViewHolder {
        public ProgressBar progressBar;

        public ProgressViewHolder(View v) {
            super(v);
            progressBar = (ProgressBar) v.findViewById(R.id.bottom_progress_bar);
        }
    }

    /**
     * Implemented by the caller to act on a cancel request; the adapter only forwards the order
     * number and does no network work itself.
     */
    public interface delivercancelOrder {
        public void onDelivercancel(String orderNo);
    }


}
