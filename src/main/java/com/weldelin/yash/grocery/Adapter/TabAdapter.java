/*
 * Supplies a ViewPager with one ProductListFragment per subcategory, passing categoryId,
 * subcategoryId and shopId in a Bundle, and titles each tab with the subcategory name. addCategory
 * must run before the pager asks for count, items or titles, because the list starts null.
 */
package com.weldelin.yash.grocery.Adapter;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.weldelin.yash.grocery.Fragments.ProductListFragment;
import com.weldelin.yash.grocery.pojo.Category;
import com.weldelin.yash.grocery.pojo.CategoryDetails;

import java.util.List;

public class TabAdapter extends FragmentStatePagerAdapter {
   private Category responseVal;
   private String shopId;
   private List<CategoryDetails> data;
   private String categoryId = "";

    public TabAdapter(FragmentManager fm) {
        super(fm);

        notifyDataSetChanged();
    }

    @Override
    public Fragment getItem(int position) {
        System.out.println("eeeeeeeeeee");
        // A fresh fragment is built on each call; the fragment reads these three keys from its
        // arguments.
        ProductListFragment fragment = new ProductListFragment();
        Bundle bundle = new Bundle();
        bundle.putString("categoryId", categoryId);
        bundle.putString("subcategoryId", data.get(position).getId());
        bundle.putString("shopId", shopId);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    /**
     * Stores the subcategory list by reference; the tab count and titles follow it from then on.
     */
    public void addCategory(Category responseVal, String shopId, List<CategoryDetails> data, String categoryId) {
        this.responseVal = responseVal;
        this.shopId = shopId;
        this.categoryId = categoryId;
        this.data = data;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return data.get(position).getName();
    }
}
