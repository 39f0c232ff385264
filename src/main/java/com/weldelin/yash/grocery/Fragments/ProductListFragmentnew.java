/*
 * Shows a category's subcategories as swipeable pages: a ViewPager linked to a TabLayout and
 * filled from the server. onCreateView reads categoryId, shopId and a serialized Category from the
 * arguments, then wires the views and calls getSubCategory. The reply arrives through a Retrofit
 * callback after onCreateView has returned, and it rebuilds the tabs through a new TabAdapter. A
 * tab listener records which tab the user selects.
 */
package com.weldelin.yash.grocery.Fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.weldelin.yash.Activity.MainActivity;
import com.weldelin.yash.Interface.APIinterface;
import com.weldelin.yash.Interface.ApiClient;
import com.weldelin.yash.R;
import com.weldelin.yash.Realm.RealmController;
import com.weldelin.yash.grocery.Adapter.ProductListAdapter;
import com.weldelin.yash.grocery.Adapter.TabAdapter;
import com.weldelin.yash.grocery.pojo.Category;
import com.weldelin.yash.grocery.pojo.CategoryDetails;
import com.weldelin.yash.grocery.pojo.Products;
import com.google.android.material.tabs.TabLayout;

import io.realm.Realm;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ProductListFragmentnew extends Fragment{

    private String categoryId="",shopId="";
    private ViewPager           categoryViewpager;
    private APIinterface        apiClient;
    private ProductListAdapter         adapter;
    private Products                   responseVal;
    private Realm                    realmObj;
    private int currentPage; private TabLayout category;
    private ProgressBar          pgProgress;
    /**
     * Comes from the arguments as a Serializable and is handed unchanged to the TabAdapter
     * together with the subcategory list.
     */
    private Category categorydata;
    /**
     * Index of the last tab the user selected.
     */
    private int selectedTabposition=0;
    private List<CategoryDetails>                                        subCategoryData;
    private TabAdapter adapterTab;


    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View                view = inflater.inflate(R.layout.fragment_product_grocery_new,null);
        ((MainActivity)getActivity()).setTabVisibleHide(true);
        Initialize_Components(view);
        // Without arguments no subcategories are fetched and the pager never gets an adapter.
        if (getArguments()!=null) {
            categoryId=getArguments().getString("categoryId");
            shopId=getArguments().getString("shopId");
            // The cast fails with ClassCastException if anything other than a Category is stored
            // under this key; a missing key gives null.
            categorydata= (Category) getArguments().getSerializable("categorydata");
            getSubCategory();
        }

        // Only selection is tracked; unselect and reselect need no handling.
        category.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                selectedTabposition = tab.getPosition();
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        return view;
    }


    /*get all sub categories by categoryID*/
    private void getSubCategory() {
        // The spinner is hidden first in both callbacks, whatever the outcome.
        pgProgress.setVisibility(View.VISIBLE);
        apiClient.getSubCategoriesByCategoryId(categoryId,shopId).enqueue(new Callback<Category>() {
            @Override
            public void onResponse(Call<Category> call, Response<Category> response) {
                pgProgress.setVisibility(View.GONE);
                if(response.isSuccessful()){
                    if(response.body().getStatus()){
                        // Skipped once the fragment is detached, since building the adapter and
                        // showing toasts both need the activity.
                        if(getActivity()!=null) {

                            // Clears the old tabs so a repeated response leaves no stale ones
                            // before setupWithViewPager fills them again from the new adapter.
                            category.removeAllTabs();
                            subCategoryData=response.body().getData();

                            // The child fragment manager is used because the pager's pages live
                            // inside this fragment and should follow its lifecycle.
                            adapterTab = new TabAdapter(getChildFragmentManager());

                            adapterTab.addCategory(categorydata,shopId,response.body().getData(), categoryId);

                            categoryViewpager.setAdapter(adapterTab);
                            // setupWithViewPager creates one tab per adapter page, using the
                            // adapter's page titles, and keeps tab and page selection in step.
                            category.setupWithViewPager(categoryViewpager);


                        }

                    } else {

                        // A status of false shows the server's own message, while an activity is
                        // attached.
                        if(getActivity()!=null) {
                            Toast.makeText(getActivity(),response.body().getMessage(),Toast.LENGTH_SHORT).show();
                        }
                    }

                } else {
                    // HTTP errors get a fixed message. Network failures in onFailure show nothing
                    // and only hide the spinner.
                    if(getActivity()!=null) {
                        Toast.makeText(getActivity(),"There is some problem.Try again",Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onFailure(Call<Category> call, Throwable t) {
                pgProgress.setVisibility(View.GONE);
            }
        });
    }


    /*initialize all componets*/
    private void Initialize_Components(View view) {
        category = (TabLayout) view.findViewById( R.id.category);
       categoryViewpager = (ViewPager) view.findViewById(R.id.categoryViewpager);
        apiClient= ApiClient.getClient().create(APIinterface.class);
        realmObj= RealmController.with(this).getRealm();
        pgProgress=(ProgressBar)view.findViewById(R.id.pgProgress);

    }


    private void setTabItems(int index, CategoryDetails categoryDetails){
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View tab = inflater.inflate(R.layout.custom_tab_grocery, null, false);
        ImageView image = (ImageView) tab.findViewById(R.id.ivImage);
        TextView name=(TextView)tab.findViewById(R.id.title);
        LinearLayout llTabitem=(LinearLayout)tab.findViewById(R.id.llTabitem);


        if(categoryDetails.getName()!=null) {
            name.setText(categoryDetails.getName());
        }
        System.out.println("categoryDetails.getName()"+categoryDetails.getName());

        category.addTab(category.newTab(),index);
        category.getTabAt(index).setCustomView(llTabitem);

    }

}
