/*
 * Covers picking a store, its categories, the sub category tabs with their paged product lists,
 * cart lines and the product search. Tests move through MainActivity's bottom bar and fragments.
 * Helpers wait for the home store list, open a category by position, and find a tab's product list
 * by its subcategoryId argument. Two tests build a ProductListAdapter directly on a product search
 * page to check its view types and how a reused row keeps each product's quantity and unit.
 */
package com.weldelin.yash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.weldelin.yash.Activity.MainActivity;
import com.weldelin.yash.RealmPojo.cartlistRealm;
import com.weldelin.yash.Utils.PreferenceRequestHelper;
import com.weldelin.yash.grocery.Adapter.ProductListAdapter;
import com.weldelin.yash.grocery.Fragments.CategorylistFragment;
import com.weldelin.yash.grocery.Fragments.HomeFragment;
import com.weldelin.yash.grocery.Fragments.ProductListFragmentnew;
import com.weldelin.yash.grocery.Fragments.ProductSearchFragment;
import com.weldelin.yash.grocery.pojo.ProductsDetails;

import io.realm.Realm;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Jobs 5 to 9: picking a store, its categories, sub category tabs and products, the cart line and
 * the search.
 */
public class StoreTest extends AppTestBase {

    /**
     * Waits for the home list's three stores so that a later click on a child hits a bound row.
     */
    private static RecyclerView homeStores(MainActivity main) {
        RecyclerView stores = shown(main, HomeFragment.class).getView().findViewById(R.id.rvGrocerylist);
        rows(stores, 3);
        return stores;
    }

    /**
     * Opens the categories screen for the stored shop, waits for two rows (the count for Fresh
     * Mart), clicks the one at position and returns the tab fragment it opens.
     */
    private static ProductListFragmentnew openCategory(MainActivity main, int position) {
        main.findViewById(R.id.llCategories).performClick();
        RecyclerView categories = shown(main, CategorylistFragment.class).getView().findViewById(R.id.rvCategorylist);
        rows(categories, 2);
        categories.getChildAt(position).performClick();
        return shown(main, ProductListFragmentnew.class);
    }

    /**
     * The product list of the sub category's tab, once its pages are loaded.
     */
    private static RecyclerView products(ProductListFragmentnew tabs, String subcategoryId, int count) {
        // A one-element array lets the lambda hand back the view it finds, since a lambda cannot
        // assign a local variable.
        RecyclerView[] list = new RecyclerView[1];
        waitFor("the tab of sub category " + subcategoryId, () -> {
            for (Fragment page : tabs.getChildFragmentManager().getFragments()) {
                // Pages without a view are skipped, and the tab is matched by its subcategoryId
                // argument rather than by its place in the pager.
                if (page.getView() != null && subcategoryId.equals(page.getArguments().getString("subcategoryId"))) {
                    list[0] = page.getView().findViewById(R.id.rvProductlist);
                }
            }
            return list[0] != null;
        });
        rows(list[0], count);
        return list[0];
    }

    @Test
    public void pickingAStoreStoresItAndListsItsCategories() throws Exception {
        MainActivity main = loginAs(newPhone(), FRESH_MART_LAT, FRESH_MART_LNG);
        // The first row is Fresh Mart, whose id 1 is then stored as selectshopid.
        homeStores(main).getChildAt(0).performClick();

        RecyclerView categories = shown(main, CategorylistFragment.class).getView().findViewById(R.id.rvCategorylist);
        assertEquals("1", new PreferenceRequestHelper(main).getStringValue("selectshopid", ""));
        assertEquals(Arrays.asList("Fruits & Vegetables", "Dairy"), rows(categories, 2));
        // Once inside a store, the bottom bar is visible.
        assertEquals(View.VISIBLE, main.findViewById(R.id.llBottombar).getVisibility());
    }

    @Test
    public void elevenCategoriesAreListedOnceAndALateRefusalShowsNothing() throws Exception {
        MainActivity main = loginAtFreshMart();
        // Shop 3 is set by hand before the categories screen opens, and its list must come to
        // eleven rows.
        new PreferenceRequestHelper(main).setValue("selectshopid", "3");
        main.findViewById(R.id.llCategories).performClick();
        RecyclerView categories = shown(main, CategorylistFragment.class).getView().findViewById(R.id.rvCategorylist);
        rows(categories, 11);

        // Snacks has no sub categories; the user goes back before the refusal comes
        categories.getChildAt(1).performClick();
        // Running the pending transaction now carries out the click's fragment change, so the
        // progress view is found in the screen it opened before the back stack is popped.
        main.getSupportFragmentManager().executePendingTransactions();
        View progress = main.findViewById(R.id.pgProgress);
        main.getSupportFragmentManager().popBackStackImmediate();
        // The test waits only until the refusal that arrives after the pop has hidden the progress
        // view.
        waitFor("the refusal", () -> progress.getVisibility() == View.GONE);
    }

    @Test
    public void aCartFromAnotherStoreIsClearedOnlyOnYes() throws Exception {
        MainActivity main = loginAs(newPhone(), FRESH_MART_LAT, FRESH_MART_LNG);
        PreferenceRequestHelper prefs = new PreferenceRequestHelper(main);
        prefs.setValue("selectshopid", "2");
        // A cart line kept under shop 2 means that picking Fresh Mart, shop 1, asks first whether
        // to clear the cart.
        putInCart("141", "Basmati Rice", "kgs", "110", "kg", 1);

        homeStores(main).getChildAt(0).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // No keeps both the cart line and the previous shop id.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertEquals(1, cart().size());
        assertEquals("2", prefs.getStringValue("selectshopid", ""));

        homeStores(main).getChildAt(0).performClick();
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Yes clears the cart, stores shop 1 and opens its categories.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shown(main, CategorylistFragment.class);
        assertEquals(0, cart().size());
        assertEquals("1", prefs.getStringValue("selectshopid", ""));
    }

    @Test
    public void aCategoryShowsATabPerSubCategoryWithItsProductsPaged() throws Exception {
        ProductListFragmentnew tabs = openCategory(loginAtFreshMart(), 0);
        TabLayout tabLayout = tabs.getView().findViewById(R.id.category);
        // The tabs come from the server, so the test waits for their count.
        waitFor("the tabs", () -> tabLayout.getTabCount() == 2);
        assertEquals("Vegetables", tabLayout.getTabAt(0).getText().toString());
        assertEquals("Fruits", tabLayout.getTabAt(1).getText().toString());

        // twelve products: the first page of ten, then the second of two, loaded on scroll
        RecyclerView vegetables = products(tabs, "1", 10);
        // Scrolling to the tenth row loads the second page, which brings the list to twelve rows.
        vegetables.scrollToPosition(9);
        rows(vegetables, 12);
        // After scrolling to the end the count must still be twelve.
        vegetables.scrollToPosition(11);
        rows(vegetables, 12);
        // The last child shown is Beetroot, the twelfth product; its name carries the unit in
        // brackets and its price carries the rupee sign.
        View beetroot = vegetables.getChildAt(vegetables.getChildCount() - 1);
        assertEquals(Arrays.asList("Beetroot (kg)", "\u20B975"), texts(beetroot).subList(0, 2));
        assertEquals("1 Kg", ((TextView) beetroot.findViewById(R.id.tvUnit)).getText().toString());

        ((ViewPager) tabs.getView().findViewById(R.id.categoryViewpager)).setCurrentItem(1);
        RecyclerView fruits = products(tabs, "2", 3);
        View banana = fruits.getChildAt(1), mango = fruits.getChildAt(2);
        assertEquals("1 Pcs", ((TextView) banana.findViewById(R.id.tvUnit)).getText().toString());
        assertEquals(View.VISIBLE, mango.findViewById(R.id.tvOutofstock).getVisibility());
        assertEquals(View.GONE, mango.findViewById(R.id.llAddtocart).getVisibility());
        Spinner units = fruits.getChildAt(0).findViewById(R.id.spSpinner);
        assertEquals(Arrays.asList("kg", "gms"), Arrays.asList(units.getAdapter().getItem(0), units.getAdapter().getItem(1)));
    }

    @Test
    public void aNullEntryIsTheLoadingFooterRow() throws Exception {
        MainActivity main = loginAtFreshMart();
        // A real search page gets a null appended, the entry the adapter treats as the loading
        // footer.
        List<ProductsDetails> page = new ArrayList<>(api().productSearch("1", "Tomato", "1", "10").execute().body().getData());
        page.add(null);
        RecyclerView list = new RecyclerView(main);
        list.setLayoutManager(new LinearLayoutManager(main));
        ProductListAdapter adapter = new ProductListAdapter(main, list, main.getSupportFragmentManager(), page, api(), Realm.getDefaultInstance());

        // Index 0 is a product and index 1 is the null entry.
        assertEquals(adapter.VIEW_ITEM, adapter.getItemViewType(0));
        assertEquals(adapter.VIEW_PROG, adapter.getItemViewType(1));
        assertTrue(adapter.onCreateViewHolder(new FrameLayout(main), adapter.VIEW_PROG) instanceof ProductListAdapter.ProgressViewHolder);
    }

    @Test
    public void addingToTheCartCreatesTheLineOrReplacesItsCount() throws Exception {
        MainActivity main = loginAtFreshMart();
        // The first row of the Vegetables tab is Tomato, product 101.
        View tomato = products(openCategory(main, 0), "1", 10).getChildAt(0);
        EditText quantity = tomato.findViewById(R.id.etQuantity);

        // An empty quantity adds nothing; a lone "." gets the Quantity error and also adds
        // nothing.
        tomato.findViewById(R.id.llAddtocart).performClick();
        assertEquals(0, cart().size());
        quantity.setText(".");
        tomato.findViewById(R.id.llAddtocart).performClick();
        assertEquals("Quantity", quantity.getError().toString());
        assertEquals(0, cart().size());

        // 1.5 with the second unit chosen stores a line with the product's unit kg, price 20,
        // chosen unit gms and count 1.5, and the cart count then shows one line.
        quantity.setText("1.5");
        ((Spinner) tomato.findViewById(R.id.spSpinner)).setSelection(1);
        tomato.findViewById(R.id.llAddtocart).performClick();
        assertEquals("Added to Cart", ShadowToast.getTextOfLatestToast());
        cartlistRealm line = cart().get(0);
        assertEquals("101", line.getUniqueD());
        assertEquals("Tomato", line.getName());
        assertEquals("kg", line.getUnit());
        assertEquals("20", line.getPrice());
        assertEquals("gms", line.getSelectedunit());
        assertEquals(1.5, line.getCount(), 0);
        assertEquals("1", ((TextView) main.findViewById(R.id.tvCartcount)).getText().toString());

        // Adding the same product again replaces its count with 2 instead of making a second line
        // or adding the counts up.
        quantity.setText("2");
        tomato.findViewById(R.id.llAddtocart).performClick();
        assertEquals(1, cart().size());
        assertEquals(2.0, cart().get(0).getCount(), 0);
    }

    @Test
    public void aRowBoundAgainKeepsQuantitiesAndUnitsWithTheirOwnProducts() throws Exception {
        MainActivity main = loginAtFreshMart();
        // Beans, sold in kg or gms, then Banana, which has no list of units
        List<ProductsDetails> page = new ArrayList<>(api().productSearch("1", "AN", "1", "10").execute().body().getData());
        RecyclerView list = new RecyclerView(main);
        list.setLayoutManager(new LinearLayoutManager(main));
        ProductListAdapter adapter = new ProductListAdapter(main, list, main.getSupportFragmentManager(), page, api(), Realm.getDefaultInstance());
        // One view holder bound to two positions in turn behaves like a recycled row.
        RecyclerView.ViewHolder row = adapter.onCreateViewHolder(new FrameLayout(main), adapter.VIEW_ITEM);
        EditText quantity = row.itemView.findViewById(R.id.etQuantity);

        adapter.onBindViewHolder(row, 0);
        quantity.setText("3");
        adapter.onBindViewHolder(row, 1);
        quantity.setText("2");
        // Text typed after each bind must go only to the product bound at that moment: 3 stays
        // with Beans and 2 with Banana.
        assertEquals("3", page.get(0).getSelected_qty());
        assertEquals("2", page.get(1).getSelected_qty());

        // The row was bound to Banana last, so Banana goes into the cart, with Pcs as its unit
        // since it has no unit list.
        row.itemView.findViewById(R.id.llAddtocart).performClick();
        assertEquals("Banana", cart().get(0).getName());
        assertEquals("Pcs", cart().get(0).getSelectedunit());
    }

    @Test
    public void searchFindsThePartOfANameInTheStoreFromTheKeyboardOnly() throws Exception {
        MainActivity main = loginAtFreshMart();
        main.findViewById(R.id.llSearch).performClick();
        ProductSearchFragment search = shown(main, ProductSearchFragment.class);
        EditText keyword = search.getView().findViewById(R.id.etKeyword);
        RecyclerView results = search.getView().findViewById(R.id.rvProducts);

        // Tapping the search icon alone sets no adapter; the search runs only from the keyboard's
        // search action.
        search.getView().findViewById(R.id.ivSearch).performClick();
        assertNull(results.getAdapter());

        keyword.setText("AN");
        keyword.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        List<String> names = new ArrayList<>();
        for (String row : rows(results, 4)) {
            // Each row's first part is the product name with its unit in brackets.
            names.add(row.split(" \\| ")[0]);
        }
        // The upper-case AN matches inside names regardless of case: Beans, Banana, Mango and
        // Paneer.
        assertEquals(Arrays.asList("Beans (kg)", "Banana (Pcs)", "Mango (kg)", "Paneer (gms)"), names);
        assertFalse(names.contains("Sona Masoori (kg)"));
    }
}
