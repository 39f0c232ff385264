/*
 * Searches one shop's products by keyword and shows the results as a paged RecyclerView list. The
 * shop comes from preferences. A search starts from the keyboard's search action or from the
 * search icon, and both call getSearchValues, which hides the keyboard, loads page 1 and installs
 * a ProductListAdapter with a load-more listener. Each load-more appends a null footer to
 * responseVal's list, raises currentPage and calls getMoreProducts, which removes the footer and
 * appends the next page, or rolls the counter back on a network failure. The keyword is captured
 * by these callbacks, so later pages always use the keyword of the search that built the adapter.
 */
package com.weldelin.yash.grocery.Fragments;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.weldelin.yash.Interface.APIinterface;
import com.weldelin.yash.Interface.ApiClient;
import com.weldelin.yash.Interface.OnLoadMoreListener;
import com.weldelin.yash.R;
import com.weldelin.yash.Realm.RealmController;
import com.weldelin.yash.Utils.PreferenceRequestHelper;
import com.weldelin.yash.grocery.Adapter.ProductListAdapter;
import com.weldelin.yash.grocery.pojo.Products;

import io.realm.Realm;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ProductSearchFragment extends Fragment implements View.OnClickListener{

    private EditText                   etKeyword;
    private ImageView                  ivSearch;
    private RecyclerView               rvProducts;
    private ProductListAdapter         adapter;
    private APIinterface               apiClient;
    private Realm                      realmObj;
    private ProgressBar                pgProgress;
    /**
     * Body of the first page; its data list is extended in place by each later page.
     */
    private Products                   responseVal;
    private PreferenceRequestHelper    prefsObj;
    /**
     * Read once when the views are created; a shop saved later is not seen until the view is
     * rebuilt.
     */
    private String                     shopId;
    /**
     * 1-based page of the latest request, reset to 1 on each new search.
     */
    private int                        currentPage;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view=inflater.inflate(R.layout.fragment_search,null);
        Initialize_Components(view);
        // Handles only the search action and returns true to consume it; any other action returns
        // false so default handling runs. Unlike the icon, this path does not skip empty text.
        etKeyword.setOnEditorActionListener(new TextView.OnEditorActionListener(){
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    getSearchValues(etKeyword.getText().toString());
                    return true;

                }
                return false;
            }
        });


        return view;
    }

    private void Initialize_Components(View view) {
        rvProducts=(RecyclerView)view.findViewById(R.id.rvProducts);
        rvProducts.setLayoutManager(new LinearLayoutManager(getActivity()));
        ivSearch=(ImageView)view.findViewById(R.id.ivSearch);
        etKeyword=(EditText)view.findViewById(R.id.etKeyword);
        pgProgress=(ProgressBar)view.findViewById(R.id.pgProgress);
        apiClient= ApiClient.getClient().create(APIinterface.class);
        realmObj= RealmController.with(this).getRealm();
        ivSearch.setOnClickListener(this);
        prefsObj=new PreferenceRequestHelper(getActivity());
        // Defaults to an empty string when no shop has been saved under this key.
        shopId=prefsObj.getStringValue("selectshopid","");

    }

    /**
     * The keyword is final so the anonymous callbacks can capture it, and each later page request
     * reuses it.
     */
    private void getSearchValues(final String keyword) {
        // Drops focus and hides the soft keyboard so the results can be seen before the request
        // starts.
        etKeyword.clearFocus();
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(etKeyword.getWindowToken(), 0);
        // Removing the old adapter empties the list while the new search runs; if the search
        // fails, the list stays empty.
        if(rvProducts!=null) {
            rvProducts.setAdapter(null);
        }
        currentPage=1;
        pgProgress.setVisibility(View.VISIBLE);
        apiClient.productSearch(shopId,keyword,currentPage+"","10").enqueue(new Callback<Products>() {
            @Override
            public void onResponse(Call<Products> call, Response<Products> response) {
                pgProgress.setVisibility(View.GONE);
                if(response.isSuccessful()){
                    if(response.body().getStatus()) {
                        // A reply that arrives after the fragment detaches is ignored.
                        if(getActivity()!=null) {
                            responseVal=response.body();
                            adapter = new ProductListAdapter(getActivity(), rvProducts, getFragmentManager(), response.body().getData(), apiClient, realmObj);
                            rvProducts.setAdapter(adapter);
                            // Example: after page 1, a load-more adds a null footer, sets
                            // currentPage to 2 and fetches page 2 for the same keyword. With a
                            // footer already present, no second one is added, but the counter
                            // still advances.
                            adapter.setOnLoadMoreListener(new OnLoadMoreListener() {
                                @Override
                                public void onLoadMore() {
                                    //check product list already contain null or not
                                    if (!responseVal.getData().contains(null)) {
                                        //add null value
                                        responseVal.getData().add(null);
                                        //Update recyclerview for product load and show ----progress
                                        ( new Handler()).post(new Runnable() {
                                            // Posting defers the notify until the current call
                                            // returns, rather than reporting the change from
                                            // inside the adapter code that invoked onLoadMore.
                                            public void run() {
                                                adapter.notifyDataSetChanged();
                                            }
                                        });
                                        //update counter
                                        currentPage++;
                                        //calling get product api
                                        getMoreProducts(currentPage,keyword);
                                    } else {
                                        // if item contain null value then increse counter and call get service
                                        //update counter
                                        currentPage++;
                                        //calling get product api
                                        getMoreProducts(currentPage,keyword);
                                    }
                                }
                            });

                        }
                    }


                }
            }

            @Override
            public void onFailure(Call<Products> call, Throwable t) {
                pgProgress.setVisibility(View.GONE);
            }
        });
    }



    /**
     * The parameter shadows the field, so the rollback on failure writes to
     * ProductSearchFragment.this.currentPage.
     */
    private void getMoreProducts(int currentPage, String keyword) {
        apiClient.productSearch(shopId,keyword,currentPage+"","10").enqueue(new Callback<Products>() {
            @Override
            public void onResponse(Call<Products> call, Response<Products> response) {
                //remove null value from list
                while (responseVal.getData().contains(null)){
                    // List.remove(Object) drops only the first null, so the loop runs until no
                    // footer placeholder is left.
                    responseVal.getData().remove(null);
                    adapter.notifyDataSetChanged();
                }

                // Footer removal happens before this check, so every reply clears it, but only a
                // successful page with status true is appended and followed by setLoaded.
                if (response.isSuccessful()) {
                    if (response.body().getStatus()) {
                        responseVal.getData().addAll(response.body().getData());
                        adapter.notifyDataSetChanged();
                        adapter.setLoaded();

                    }
                }
            }

            // On a network failure the footer goes and the page is asked for again on the next
            // scroll.
            @Override
            public void onFailure(Call<Products> call, Throwable t) {
                responseVal.getData().remove(null);
                adapter.notifyDataSetChanged();
                // Example: a failed page 4 sets the field back to 3, so the next load-more asks
                // for page 4 again.
                ProductSearchFragment.this.currentPage = currentPage - 1;
                adapter.setLoaded();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.ivSearch:
                // Searches only when the field has text; with empty input the click does nothing.
                if(etKeyword.getText().toString().length()!=0){
                    getSearchValues(etKeyword.getText().toString());
                }

        }
    }
}
