/*
 * Shows the categories held in a shared Category object and drives endless scrolling. A scroll
 * listener on the list's LinearLayoutManager calls onLoadMore once the last visible row comes
 * within visibleThreshold of the end, then stays quiet until the caller calls setLoaded.
 * getItemViewType picks the row kind, which onCreateViewHolder uses to inflate a category row or a
 * progress row. A tap replaces fl_container with ProductListFragmentnew, passing the category id,
 * the shop id and the whole Category, and adds it to the back stack.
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

import com.weldelin.yash.Interface.APIinterface;
import com.weldelin.yash.Interface.OnLoadMoreListener;
import com.weldelin.yash.R;
import com.weldelin.yash.grocery.Fragments.ProductListFragmentnew;
import com.weldelin.yash.grocery.pojo.Category;

/**
 * Lists a shop's categories page by page, with a null entry as the loading footer. Tapping a
 * category opens its sub category tabs.
 */
public class CategoryListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final Context mContext;
    private final APIinterface apiClient;
    private final FragmentManager manager;
    private final Category categoryObj;
    private final String shopId;
    private int visibleThreshold = 5;
    private int lastVisibleItem, totalItemCount;
    /**
     * Starts false, so the first scroll near the end can already ask for a page.
     */
    private boolean isLoading;
    private OnLoadMoreListener mOnLoadMoreListener;
    /**
     * Returned by getItemViewType and matched in onCreateViewHolder.
     */
    public final int VIEW_ITEM = 1;
    public final int VIEW_PROG = 0;

    /**
     * The category list is read through categoryObj each time, so pages the caller appends to it
     * show after notifying the adapter.
     */
    public CategoryListAdapter(FragmentActivity context, RecyclerView recyclerView, FragmentManager manager,
                               Category categoryObj, APIinterface apiClient, String shopId) {
        mContext = context;
        this.apiClient = apiClient;
        this.manager = manager;
        this.categoryObj = categoryObj;
        this.shopId = shopId;
        // With any other layout manager no listener is added and onLoadMore never fires.
        if (recyclerView.getLayoutManager() instanceof LinearLayoutManager) {
            final LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    // Counts every entry of the data list, a null footer entry included.
                    totalItemCount = linearLayoutManager.getItemCount();
                    // With 20 items and the last visible at position 15, 20 <= 15 + 5 holds and a
                    // page is requested; at position 14 it does not.
                    lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();
                    // request the next page when the end of the list comes near
                    if (!isLoading && totalItemCount <= (lastVisibleItem + visibleThreshold)) {
                        if (mOnLoadMoreListener != null) {
                            mOnLoadMoreListener.onLoadMore();
                        }
                        // Set whether or not a listener is registered, so only setLoaded turns
                        // loading back on.
                        isLoading = true;
                    }
                }
            });
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder vh;
        if (viewType == VIEW_ITEM && mContext != null) {
            View row = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_category, parent, false);
            vh = new CategoryListAdapter.ViewHolder(row);
        } else {
            View v = LayoutInflater.from(mContext).inflate(R.layout.bottom_progress, parent, false);
            vh = new CategoryListAdapter.ProgressViewHolder(v);
        }
        return vh;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof CategoryListAdapter.ViewHolder) {
            ViewHolder row = (ViewHolder) holder;
            // Indexes the data list by adapter position, so the list order is the order on screen.
            row.tvName.setText(categoryObj.getData().get(position).getName());
            row.llContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ProductListFragmentnew pl_fragment = new ProductListFragmentnew();
                    Bundle bundle = new Bundle();
                    // Uses the position captured at bind time, which stays right while pages are
                    // only appended at the end.
                    bundle.putString("categoryId", categoryObj.getData().get(position).getId());
                    bundle.putString("shopId", shopId);
                    // putSerializable needs Category to be Serializable, which it declares; every
                    // page loaded so far goes along with it.
                    bundle.putSerializable("categorydata", categoryObj);
                    pl_fragment.setArguments(bundle);
                    manager.beginTransaction().replace(R.id.fl_container, pl_fragment).addToBackStack("").commit();
                }
            });
        } else {
            ((CategoryListAdapter.ProgressViewHolder) holder).progressBar.setIndeterminate(true);
        }
    }

    @Override
    public int getItemCount() {
        // The data list must be set before the adapter is attached, since the count is read from
        // it.
        return categoryObj.getData().size();
    }

    @Override
    public int getItemViewType(int position) {
        // A null entry stands for the loading footer.
        return categoryObj.getData().get(position) != null ? VIEW_ITEM : VIEW_PROG;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener mOnLoadMoreListener) {
        this.mOnLoadMoreListener = mOnLoadMoreListener;
    }

    /**
     * Call this once a requested page has been handled. Until then, scrolling never asks for more.
     */
    public void setLoaded() {
        isLoading = false;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private final LinearLayout llContainer;
        private final TextView tvName;

        public ViewHolder(View itemView) {
            super(itemView);
            llContainer = (LinearLayout) itemView.findViewById(R.id.llContainer);
            tvName = (TextView) itemView.findViewById(R.id.tvName);
        }
    }

    /**
     * Static since it needs nothing from the adapter; its bar is set indeterminate on each bind.
     */
    public static class ProgressViewHolder extends RecyclerView.ViewHolder {
        public ProgressBar progressBar;

        public ProgressViewHolder(View v) {
            super(v);
            progressBar = (ProgressBar) v.findViewById(R.id.bottom_progress_bar);
        }
    }
}
