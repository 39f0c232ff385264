/*
 * Binds a list of product models to RecyclerView rows, where a null entry becomes a bottom
 * progress row used while a further page loads. The constructor attaches a scroll listener that
 * calls the load-more callback once the last visible row is near the end, then stops asking until
 * the owner calls setLoaded. Each product row shows photo, name, price, base unit and stock, and
 * keeps the typed quantity on its model through a per-row TextWatcher. Tapping add-to-cart writes
 * or updates a cartlistRealm record keyed by the product id inside a Realm transaction, then asks
 * MainActivity to refresh its cart count.
 */
package com.weldelin.yash.grocery.Adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.weldelin.yash.Activity.MainActivity;
import com.weldelin.yash.Interface.APIinterface;
import com.weldelin.yash.Interface.OnLoadMoreListener;
import com.weldelin.yash.R;
import com.weldelin.yash.RealmPojo.cartlistRealm;
import com.weldelin.yash.grocery.pojo.ProductsDetails;
import com.squareup.picasso.Picasso;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ProductListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * View type codes: getItemViewType returns one of them and onCreateViewHolder checks for
     * VIEW_ITEM to pick the layout.
     */
    public final int VIEW_ITEM = 1;
    public final int VIEW_PROG = 0;
    private OnLoadMoreListener mOnLoadMoreListener;
    /**
     * True from the moment a page is requested until setLoaded is called; while true, scrolling
     * requests nothing more.
     */
    private boolean isLoading;
    /**
     * How many rows before the end the next page is requested.
     */
    private int visibleThreshold = 5;
    private int lastVisibleItem, totalItemCount;
    private APIinterface apiClient;
    private final Context mContext;
    private FragmentManager manager;
    private Realm realmObj;
    /**
     * Result of the last cart lookup made by an add-to-cart tap; it is overwritten on each tap.
     */
    private cartlistRealm cart_items;
    /**
     * The adapter reads the caller's list directly: each index is a row, and a null entry stands
     * for the progress row.
     */
    private List<ProductsDetails> detailsObj;

    public ProductListAdapter(@NonNull FragmentActivity context, RecyclerView recyclerView, @NonNull FragmentManager manager, @NonNull List<ProductsDetails> detailsObj, @NonNull APIinterface apiClient, @NonNull Realm realmObj) {
        this.mContext = context;
        this.apiClient = apiClient;
        this.manager = manager;
        this.realmObj = realmObj;
        this.detailsObj = detailsObj;
        // Paging only works with a LinearLayoutManager; with any other manager no scroll listener
        // is added and load-more never fires.
        if (recyclerView.getLayoutManager() instanceof LinearLayoutManager) {
            System.out.println("workssss11111");
            final LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();

            // Asks for the next page once the list is scrolled near its end
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    totalItemCount = linearLayoutManager.getItemCount();
                    lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();
                    // Example: with 20 items and row 15 the last visible, 20 <= 15 + 5 holds, so a
                    // load is requested; at row 14 it is not.
                    if (!isLoading && totalItemCount <= (lastVisibleItem + visibleThreshold)) {
                        System.out.println("workssss22222222");
                        if (mOnLoadMoreListener != null)
                        {
                            System.out.println("workssss3333333");
                            mOnLoadMoreListener.onLoadMore();
                        }
                        // Set after the callback so that the next scroll events, which arrive
                        // before the page is appended, do not request the same page again.
                        isLoading = true;
                    }
                }
            });
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder vh;
        // A null model entry, or a missing context, gives the progress footer layout instead of a
        // product row.
        if (viewType == VIEW_ITEM && mContext != null) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.product_row_grocery, parent, false);
            vh = new ViewHolder(view);
        } else {
            View view = LayoutInflater.from(mContext).inflate(R.layout.bottom_progress, parent, false);
            vh = new ProgressViewHolder(view);
        }
        return vh;
    }


    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, @SuppressLint("RecyclerView") int position) {
        if (holder instanceof ViewHolder) {

            String rs = mContext.getResources().getString(R.string.rs);
            System.out.println("detailsObj.get(position).getSelected_qty()"+detailsObj.get(position).getSelected_qty());
            // The quantity lives on the model, not the view, so a recycled row shows the value
            // typed for its own product. The watcher of the row's previous binding goes first, so
            // setting the text does not write into that product.
            ((ViewHolder) holder).etQuantity.removeTextChangedListener(((ViewHolder) holder).quantityWatcher);
            if (detailsObj.get(position).getSelected_qty() != "") {
                detailsObj.get(position).setSelected_qty(detailsObj.get(position).getSelected_qty());
                ((ViewHolder) holder).etQuantity.setText(detailsObj.get(position).getSelected_qty());
            } else { ((ViewHolder) holder).etQuantity.setText("");
            }

            // all_units is a comma-separated list that fills the spinner. When it is null or
            // empty, the spinner is hidden and holds the product's own unit alone.
            if (detailsObj.get(position).getAll_units() != null && !detailsObj.get(position).getAll_units().isEmpty()){
                ((ViewHolder) holder).spSpinner.setVisibility(View.VISIBLE);
                // Example: "kg,gms" gives a spinner with the two entries "kg" and "gms", the first
                // selected by default.
                String[] arr = detailsObj.get(position).getAll_units().split(",");
                ArrayList<String> arraylist = new ArrayList<String>(Arrays.asList(arr));

                ArrayAdapter<String> adapter = new ArrayAdapter<String>(mContext,android.R.layout.simple_spinner_dropdown_item, arraylist);

                adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                ((ViewHolder) holder).spSpinner.setAdapter(adapter);
            }else {
                ((ViewHolder) holder).spSpinner.setVisibility(View.GONE);
                ((ViewHolder) holder).spSpinner.setAdapter(new ArrayAdapter<String>(mContext,android.R.layout.simple_spinner_dropdown_item, new ArrayList<String>(Arrays.asList(detailsObj.get(position).getUnit()))));
            }


            // Base quantity the shown price refers to
            String product_unit = "";

            // Units are matched ignoring case; "kg" and "kgs" both show "1 Kg", and any unit not
            // listed leaves the label empty.
            if (detailsObj.get(position).getUnit().equalsIgnoreCase("kg")) {
                product_unit = "1 Kg";
            } else if (detailsObj.get(position).getUnit().equalsIgnoreCase("gms")) {
                product_unit = "100 gms";
            } else if (detailsObj.get(position).getUnit().equalsIgnoreCase("kgs")) {
                product_unit = "1 Kg";
            } else if (detailsObj.get(position).getUnit().equalsIgnoreCase("l")) {
                product_unit = "1 L";
            } else if (detailsObj.get(position).getUnit().equalsIgnoreCase("ml")) {
                product_unit = "100 ml";
            }else  if (detailsObj.get(position).getUnit().equalsIgnoreCase("Pcs")) {
                product_unit = "1 Pcs";
            }

            ((ViewHolder) holder).tvUnit.setText(product_unit);


            // Picasso loads the photo asynchronously and puts the placeholder drawable in the
            // image view if the load fails.
            Picasso.get().load(detailsObj.get(position).getPhoto()).error(R.drawable.ic_noproduct).into(((ViewHolder) holder).ivImage);
            ((ViewHolder) holder).tvTitle.setText(detailsObj.get(position).getName() + " (" + detailsObj.get(position).getUnit() + ")");
            ((ViewHolder) holder).tvPrice.setText(rs + detailsObj.get(position).getPrice());

            // Stock is compared as the string "0"; any other value counts as in stock. An
            // out-of-stock row hides the add button, so it cannot be added to the cart.
            if (detailsObj.get(position).getStock().equals("0")){
                ((ViewHolder)(holder)).tvOutofstock.setVisibility(View.VISIBLE);
                ((ViewHolder)(holder)).llAddtocart.setVisibility(View.GONE);
            }else {
                ((ViewHolder)holder).tvOutofstock.setVisibility(View.GONE);
                ((ViewHolder)holder).llAddtocart.setVisibility(View.VISIBLE);
            }



            ((ViewHolder) holder).llAddtocart.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // An empty quantity is ignored. Other text that is not a number is marked.
                    if(((ViewHolder)holder).etQuantity.getText().toString().length() > 0){
                        Double newquant;
                        try {
                            // Accepts decimal text such as "2.5"; text like "abc" throws, marks
                            // the field and saves nothing.
                            newquant = Double.valueOf(((ViewHolder)holder).etQuantity.getText().toString());
                        } catch (NumberFormatException e) {
                            ((ViewHolder)holder).etQuantity.setError("Quantity");
                            return;
                        }
                        // Looks up an existing cart record whose primary key uniqueD equals this
                        // product's id.
                        cart_items = realmObj.where(cartlistRealm.class).equalTo("uniqueD", detailsObj.get(position).getId()).findFirst();

                        // An existing record has only its count and selected unit overwritten, so
                        // the typed quantity replaces the old one: a cart holding 2 and a typed 3
                        // leaves 3, not 5.
                        if (cart_items != null) {
                            realmObj.beginTransaction();
                            cart_items.setCount(newquant);
                            cart_items.setSelectedunit(((ViewHolder)holder).spSpinner.getSelectedItem().toString());
                            realmObj.commitTransaction();
                        }else{
                            realmObj.beginTransaction();
                            // The record is created with the product id as its key, and name,
                            // unit, photo and price are copied so the cart can show the item
                            // without this list.
                            cartlistRealm entry = realmObj.createObject(cartlistRealm.class,detailsObj.get(position).getId());
                            entry.setCount(newquant);
                            entry.setName(detailsObj.get(position).getName());
                            entry.setUnit(detailsObj.get(position).getUnit());
                            entry.setPhoto(detailsObj.get(position).getPhoto());
                            entry.setPrice(detailsObj.get(position).getPrice());
                            entry.setSelectedunit(((ViewHolder)holder).spSpinner.getSelectedItem().toString());
                            realmObj.commitTransaction();
                        }
                        ((MainActivity)mContext).updateCartcount();
                        Toast.makeText(mContext,"Added to Cart",Toast.LENGTH_SHORT).show();
                    }
                }
            });

            ((ViewHolder) holder).quantityWatcher = new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Copies the field's text back to the model so a later bind restores it; empty
                    // text is stored as "".
                    if (((ViewHolder)holder).etQuantity.getText().toString().length() != 0) {
                        detailsObj.get(position).setSelected_qty(((ViewHolder) holder).etQuantity.getText().toString());
                    }else {
                        detailsObj.get(position).setSelected_qty("");
                    }

                }
            };
            ((ViewHolder) holder).etQuantity.addTextChangedListener(((ViewHolder) holder).quantityWatcher);

        } else {
            ((ProgressViewHolder) holder).progressBar.setIndeterminate(true);
        }
    }


    @Override
    public int getItemCount() {

        // The count includes any null footer entry, which is shown as a row like any other.
        return detailsObj.size();
    }


    @Override
    public int getItemViewType(int position) {
        // Null entries mark the progress footer.
        return detailsObj.get(position) != null ? VIEW_ITEM : VIEW_PROG;
    }


    /**
     * The listener is called from the scroll listener set up in the constructor; until one is set,
     * scrolling near the end only marks the adapter as loading.
     */
    public void setOnLoadMoreListener(OnLoadMoreListener mOnLoadMoreListener) {
        this.mOnLoadMoreListener = mOnLoadMoreListener;
    }


    /**
     * The owner must call this once the requested page has arrived; until then no further page is
     * requested.
     */
    public void setLoaded() {
        isLoading = false;
    }

    /**
     * Holds the indeterminate progress bar shown as the footer while a page loads.
     */
    public static class ProgressViewHolder extends RecyclerView.ViewHolder {
        public ProgressBar progressBar;

        public ProgressViewHolder(View v) {
            super(v);
            progressBar = (ProgressBar) v.findViewById(R.id.bottom_progress_bar);
        }
    }

    /**
     * Holds the widgets of one product row; quantityWatcher is replaced on each bind so the row
     * writes only into the product it currently shows.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        private final TextView tvTitle;
        private final TextView tvPrice;
        private final TextView tvOutofstock;
        private final ImageView ivImage;
        private final LinearLayout llAddtocart;
        private final EditText etQuantity;
        private final Spinner spSpinner;
        private final TextView tvUnit;
        private TextWatcher quantityWatcher;


        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            tvOutofstock = itemView.findViewById(R.id.tvOutofstock);
            ivImage = itemView.findViewById(R.id.ivImage);
            tvTitle = itemView.findViewById(R.id.tvTitle);
            tvPrice = itemView.findViewById(R.id.tvPrice);
            llAddtocart = itemView.findViewById(R.id.llAddtocart);
            etQuantity = itemView.findViewById(R.id.etQuantity);
            spSpinner = itemView.findViewById(R.id.spSpinner);
            tvUnit = itemView.findViewById(R.id.tvUnit);
        }
    }

}
