/*
 * Shows a user's orders in a RecyclerView: each row gives the name, the order number, the order
 * time reformatted for display and the phone, and null entries are drawn as a bottom progress
 * spinner. A scroll listener added in the constructor calls onLoadMore when the last visible row
 * is within five rows of the end, then blocks further calls until setLoaded. Tapping a row opens
 * an OrderListDetailsFragment in fl_container on the back stack, with the order number and the
 * constructor's type string as arguments.
 */
package com.weldelin.yash.grocery.Adapter;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.weldelin.yash.Interface.OnLoadMoreListener;
import com.weldelin.yash.R;
import com.weldelin.yash.grocery.Fragments.OrderListDetailsFragment;
import com.weldelin.yash.grocery.pojo.UserOrderdItemDetails;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.List;

public class OrderListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final Context mContext;
    private final FragmentManager manager;
    private final List<UserOrderdItemDetails> detailsObj;
    /**
     * Rows from the end that trigger a load: with 12 items, a last visible position of 7 fires it,
     * since 12 <= 7 + 5.
     */
    private int visibleThreshold = 5;
    private int lastVisibleItem, totalItemCount;
    private boolean isLoading;
    private OnLoadMoreListener mOnLoadMoreListener;
    public final int VIEW_ITEM = 1;
    public final int VIEW_PROG = 0;
    /**
     * This is passed unchanged to every details fragment, and the adapter reads it nowhere else.
     */
    private final String type;

    public OrderListAdapter(FragmentActivity context, RecyclerView recyclerView, FragmentManager manager,
                            List<UserOrderdItemDetails> detailsObj, String type) {
        mContext = context;
        this.manager = manager;
        this.detailsObj = detailsObj;
        this.type = type;
        // Paging works only if a LinearLayoutManager is set on the RecyclerView before this
        // adapter is built.
        if (recyclerView.getLayoutManager() instanceof LinearLayoutManager) {
            System.out.println("workssss11111");
            final LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    totalItemCount = linearLayoutManager.getItemCount();
                    lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();
                    // request the next page when the end of the list comes near
                    if (!isLoading && totalItemCount <= (lastVisibleItem + visibleThreshold)) {
                        System.out.println("workssss22222222");
                        if (mOnLoadMoreListener != null) {
                            System.out.println("workssss3333333");
                            mOnLoadMoreListener.onLoadMore();
                        }
                        // This is set whether or not a listener exists, and only setLoaded clears
                        // it.
                        isLoading = true;
                    }
                }
            });
        }

    }
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder vh;
        // The literal 1 here equals VIEW_ITEM, so changing that constant would also need this
        // check changed.
        if (viewType == 1 && mContext != null) {
            View rowProduct = LayoutInflater.from(parent.getContext()).inflate(R.layout.order_row_grocery, parent, false);
            vh = new OrderListAdapter.ViewHolder(rowProduct);
        } else {
            View v = LayoutInflater.from(mContext).inflate(R.layout.bottom_progress, parent, false);
            vh = new OrderListAdapter.ProgressViewHolder(v);
        }
        return vh;

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof OrderListAdapter.ViewHolder) {
            ViewHolder row = (ViewHolder) holder;
            row.tvName.setText(detailsObj.get(position).getName());
            // Plain string concatenation is used, so a null order number shows as "ORDER NO:
            // null".
            row.tvOrderno.setText("ORDER NO: "+detailsObj.get(position).getOrderno());
            if (detailsObj.get(position).getOrderDate() != null) {
                try {
                    // This reorders the stored year-month-day timestamp, whose hour runs 0-23, to
                    // day-month-year and shows the time with its AM/PM marker.
                    DateFormat crunchifyFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    // The hour becomes 12-hour form, so a stored 13:05:00 shows as "01:05:00 PM".
                    // Both formats are built at each bind and use the default locale.
                    SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy hh:mm:ss a");
                    // The parse reads from the start of the string and ignores any text after the
                    // pattern. A string that does not fit the pattern throws, and the catch below
                    // handles it.
                    String print_date = sdf.format(crunchifyFormat.parse(detailsObj.get(position).getOrderDate()));
                    ((ViewHolder)holder).tvTime.setText(print_date);
                } catch (Exception e) {
                    // If parsing fails, the raw string is shown unchanged. A null date empties the
                    // label.
                    row.tvTime.setText(detailsObj.get(position).getOrderDate());
                }
            } else {
                row.tvTime.setText("");
            }
            row.tvPhone.setText(detailsObj.get(position).getPhone());
            row.llContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A new fragment is built on each click. Its "orderId" argument is the order
                    // number as a Serializable, not a plain string extra.
                    OrderListDetailsFragment order_details = new OrderListDetailsFragment();
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("orderId", detailsObj.get(position).getOrderno());
                    bundle.putString("type",type);
                    order_details.setArguments(bundle);
                    manager.beginTransaction().replace(R.id.fl_container, order_details).addToBackStack("").commit();
                }
            });
        } else {
            ((OrderListAdapter.ProgressViewHolder) holder).progressBar.setIndeterminate(true);
        }

    }

    @Override
    public int getItemCount() {
        return detailsObj.size();
    }

    @Override
    public int getItemViewType(int position) {
        // A null entry, used as the loading placeholder, maps to the spinner row.
        return detailsObj.get(position) != null ? VIEW_ITEM : VIEW_PROG;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener mOnLoadMoreListener) {
        this.mOnLoadMoreListener = mOnLoadMoreListener;
    }

    /**
     * The caller must call this when a page arrives, or scrolling never requests another page.
     */
    public void setLoaded() {
        isLoading = false;
    }

    /**
     * The five row views are looked up once per holder and reused each time the row is bound
     * again.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        private final TextView tvName;
        private final LinearLayout llContainer;
        private final TextView tvOrderno;
        private final TextView tvTime;
        private final TextView tvPhone;
        public ViewHolder(View itemView) {
            super(itemView);
            tvTime = (TextView) itemView.findViewById(R.id.tvTime);
            tvPhone = (TextView) itemView.findViewById(R.id.tvPhone);
            llContainer = (LinearLayout) itemView.findViewById(R.id.llContainer);
            tvName = (TextView) itemView.findViewById(R.id.tvName);
            tvOrderno = (TextView) itemView.findViewById(R.id.tvOrderno);
        }
    }

    public static class ProgressViewHolder extends RecyclerView.ViewHolder {
        public ProgressBar progressBar;

        public ProgressViewHolder(View v) {
            super(v);
            progressBar = (ProgressBar) v.findViewById(R.id.bottom_progress_bar);
        }
    }
}
