/*
 * Shows a paged list of shops in a RecyclerView: each row gives the shop's name, its open or
 * closed status and its distance, and a null entry in the list is drawn as a bottom progress
 * spinner. The constructor adds a scroll listener that calls the load-more listener once the last
 * visible row is within five rows of the end. It then sets isLoading so it stays quiet until the
 * caller calls setLoaded. Tapping a row saves the shop id under "selectshopid" and swaps
 * fl_container to a CategorylistFragment for that shop. If another shop was chosen before and the
 * Realm cart holds items, a dialog first asks whether to clear the cart.
 */
package com.weldelin.yash.grocery.Adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.weldelin.yash.Interface.APIinterface;
import com.weldelin.yash.Interface.OnLoadMoreListener;
import com.weldelin.yash.R;
import com.weldelin.yash.RealmPojo.cartlistRealm;
import com.weldelin.yash.Utils.PreferenceRequestHelper;
import com.weldelin.yash.grocery.Fragments.CategorylistFragment;
import com.weldelin.yash.grocery.pojo.GroceryDetails;

import io.realm.Realm;
import io.realm.RealmResults;

import java.util.List;

public class GroceryListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final Context mContext;
    private final APIinterface apiClient;
    private final FragmentManager manager;
    private final List<GroceryDetails> detailsObj;
    private final Realm realmObj;
    private final PreferenceRequestHelper prefsObj;
    /**
     * Rows from the end that trigger a load: with 20 items the listener fires once the last
     * visible position reaches 15, since 20 <= 15 + 5.
     */
    private int visibleThreshold = 5;
    private int lastVisibleItem, totalItemCount;
    /**
     * Once set, only setLoaded clears this, so a caller that never calls setLoaded gets a single
     * load-more request.
     */
    private boolean isLoading;
    private OnLoadMoreListener mOnLoadMoreListener;
    /**
     * These are the values getItemViewType returns, and onCreateViewHolder picks the layout by
     * them.
     */
    public final int VIEW_ITEM = 1;
    public final int VIEW_PROG = 0;

    /**
     * The list is kept by reference, so pages the caller later adds to it show up once the adapter
     * is notified.
     */
    public GroceryListAdapter(FragmentActivity context, RecyclerView recyclerView, FragmentManager manager,
                              List<GroceryDetails> detailsObj, APIinterface apiClient, Realm realmObj,
                              PreferenceRequestHelper preferenceRequestHelper) {
        mContext = context;
        this.apiClient = apiClient;
        this.manager = manager;
        this.detailsObj = detailsObj;
        this.realmObj = realmObj;
        this.prefsObj = preferenceRequestHelper;
        // The scroll listener is added only if the RecyclerView already has a LinearLayoutManager,
        // so the layout manager must be set before this adapter is built.
        if (recyclerView.getLayoutManager() instanceof LinearLayoutManager) {
            System.out.println("workssss11111");
            final LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    // Both counts are read again on every scroll event, upward scrolls included,
                    // so the check always uses the current layout.
                    totalItemCount = linearLayoutManager.getItemCount();
                    lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();
                    // request the next page when the end of the list comes near
                    if (!isLoading && totalItemCount <= (lastVisibleItem + visibleThreshold)) {
                        System.out.println("workssss22222222");
                        if (mOnLoadMoreListener != null) {
                            System.out.println("workssss3333333");
                            mOnLoadMoreListener.onLoadMore();
                        }
                        // This is set whether or not a listener is registered, so further scroll
                        // events before setLoaded do not ask for the same page again.
                        isLoading = true;
                    }
                }
            });
        }
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder vh;
        // A shop row is inflated only for VIEW_ITEM with a non-null context. Any other case, a
        // null context included, gets the bottom_progress layout.
        if (viewType == VIEW_ITEM && mContext != null) {
            View rowProduct = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_grocery, parent, false);
            vh = new GroceryListAdapter.ViewHolder(rowProduct);
        } else {
            View v = LayoutInflater.from(mContext).inflate(R.layout.bottom_progress, parent, false);
            vh = new GroceryListAdapter.ProgressViewHolder(v);
        }
        return vh;

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof GroceryListAdapter.ViewHolder) {
            String rs = mContext.getResources().getString(R.string.rs);
            ViewHolder row = (ViewHolder) holder;
            row.tvTitle.setText(detailsObj.get(position).getName());
            // The match is case-sensitive, so "Open" or "closed" both get the closed background.
            // The status must not be null, because equals is called on it.
            if (detailsObj.get(position).getStatus().equals("open")) {
                row.tvStatus.setBackgroundResource(R.drawable.successbutton_background);
                row.tvStatus.setText(detailsObj.get(position).getStatus());
            } else {
                row.tvStatus.setBackgroundResource(R.drawable.closedbutton_background);
                row.tvStatus.setText(detailsObj.get(position).getStatus());
            }

            if (detailsObj.get(position).getDistance() != null && !detailsObj.get(position).getDistance().isEmpty()) {
                // Only the whole-kilometre part is kept, with no rounding: "3.8" shows "3 Km
                // Away". A null or empty distance empties the label.
                if (detailsObj.get(position).getDistance().contains(".")) {
                    System.out.println("detailsObj.get(position).getDistance()" + detailsObj.get(position).getDistance());
                    // The cut is made at the first dot, so "12.5" becomes "12", and ".5" leaves an
                    // empty number that shows " Km Away".
                    int index = detailsObj.get(position).getDistance().indexOf(".");
                    String ret = detailsObj.get(position).getDistance().substring(0, index);
                    row.tvkm.setText(ret+" Km Away");
                }else{
                    row.tvkm.setText(detailsObj.get(position).getDistance()+" Km Away");
                }
            } else {
                row.tvkm.setText("");
            }
            // A new listener is set at each bind and replaces the one on the recycled row. It
            // captures the position at bind time and reads detailsObj with it when clicked.
            row.llContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // This is the shop picked on an earlier tap. When it differs from the tapped
                    // shop, the cart is checked before switching.
                    String selectShop = prefsObj.getStringValue("selectshopid", "");
                    System.out.println("selectShop" + selectShop);
                    System.out.println("detailsObj.get(position).getId()" + detailsObj.get(position).getId());
                    if (!detailsObj.get(position).getId().equals(selectShop) && selectShop != "") {
                        // Every cartlistRealm object is fetched, with no filter by shop, so any
                        // stored cart item brings up the prompt.
                        final RealmResults<cartlistRealm> cart_items = realmObj.where(cartlistRealm.class).findAll();
                        if (cart_items.size() > 0) {
                            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mContext);
                            final AlertDialog alert;
                            alertDialogBuilder.setMessage("").setTitle("Cart Exist");
                            alertDialogBuilder.setMessage("Item already exist in cart.Do you want to move into another store ? ")
                                    .setCancelable(false)
                                    .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            // The delete must run inside a Realm write
                                            // transaction. The new shop id is saved and navigation
                                            // happens only after the commit, so the new shop opens
                                            // with an empty cart.
                                            realmObj.beginTransaction();
                                            cart_items.deleteAllFromRealm();
                                            realmObj.commitTransaction();

                                            prefsObj.setValue("selectshopid", detailsObj.get(position).getId());
                                            CategorylistFragment cl_fragment = new CategorylistFragment();
                                            Bundle bundle = new Bundle();
                                            bundle.putSerializable("shopId", detailsObj.get(position).getId());
                                            cl_fragment.setArguments(bundle);
                                            // Adding to the back stack lets Back return to the
                                            // shop list. The same save-and-navigate steps appear
                                            // three times in this listener, so any change to how a
                                            // shop opens must be made in all three.
                                            manager.beginTransaction().replace(R.id.fl_container, cl_fragment).addToBackStack("").commit();
                                        }
                                    })
                                    .setNegativeButton("No", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {

                                            // Choosing No leaves the cart and the saved shop as
                                            // they were, and the list stays on screen.
                                            dialog.cancel();
                                        }
                                    });
                            alert = alertDialogBuilder.create();
                            // This replaces the "Cart Exist" title given to the builder with an
                            // empty one, so only the message text names the conflict.
                            alert.setTitle("");
                            alert.show();
                        } else {

                            // The cart is empty, so the shop is switched without asking.
                            prefsObj.setValue("selectshopid", detailsObj.get(position).getId());
                            CategorylistFragment cl_fragment = new CategorylistFragment();
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("shopId", detailsObj.get(position).getId());
                            cl_fragment.setArguments(bundle);
                            manager.beginTransaction().replace(R.id.fl_container, cl_fragment).addToBackStack("").commit();
                        }
                    } else {
                        // Reached when the tapped shop is the one already saved, or when the
                        // saved-shop check above fails.
                        prefsObj.setValue("selectshopid", detailsObj.get(position).getId());
                        CategorylistFragment cl_fragment = new CategorylistFragment();
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("shopId", detailsObj.get(position).getId());
                        cl_fragment.setArguments(bundle);
                        manager.beginTransaction().replace(R.id.fl_container, cl_fragment).addToBackStack("").commit();
                    }
                }
            });

        } else {
            ((GroceryListAdapter.ProgressViewHolder) holder).progressBar.setIndeterminate(true);
        }

    }

    @Override
    public int getItemCount() {
        // The count includes null placeholder entries, each of which takes up a row as a spinner.
        return detailsObj.size();
    }

    @Override
    public int getItemViewType(int position) {
        // A null appended to the end of the list shows the spinner, and that null has to be
        // removed before the real rows of the next page are added.
        return detailsObj.get(position) != null ? VIEW_ITEM : VIEW_PROG;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener mOnLoadMoreListener) {
        this.mOnLoadMoreListener = mOnLoadMoreListener;
    }

    /**
     * Call this after each page has finished loading, or later scrolling never requests another
     * page.
     */
    public void setLoaded() {
        isLoading = false;
    }

    /**
     * The row's views are looked up once when the holder is created, so binding a recycled row
     * does not search the layout again.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        private final LinearLayout llContainer;
        private final TextView tvTitle;
        private final TextView tvStatus;
        private final TextView tvkm;

        public ViewHolder(View itemView) {
            super(itemView);
            tvStatus = (TextView) itemView.findViewById(R.id.tvStatus);
            tvTitle = (TextView) itemView.findViewById(R.id.tvTitle);
            llContainer = (LinearLayout) itemView.findViewById(R.id.llContainer);
            tvkm = (TextView) itemView.findViewById(R.id.tvkm);
        }
    }

    /**
     * This holder only carries the spinner, which onBindViewHolder sets to indeterminate.
     */
    public static class ProgressViewHolder extends RecyclerView.ViewHolder {
        public ProgressBar progressBar;

        public ProgressViewHolder(View v) {
            super(v);
            progressBar = (ProgressBar) v.findViewById(R.id.bottom_progress_bar);
        }
    }
}
