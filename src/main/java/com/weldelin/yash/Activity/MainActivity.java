/*
 * Single activity that swaps screens in fl_container. onCreate sets the cart badge and adds
 * HomeFragment only on a fresh start, since after recreation the fragment manager restores the
 * screen that was showing. Every drawer entry and bottom bar item goes through onClick, which
 * either resets to Home or pushes the chosen screen onto the back stack. The public methods let
 * hosted screens toggle the bottom bar or drawer and refresh the badge, as CartAdapter does after
 * removing a line.
 */
package com.weldelin.yash.Activity;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.weldelin.yash.R;
import com.weldelin.yash.Realm.RealmController;
import com.weldelin.yash.RealmPojo.cartlistRealm;
import com.weldelin.yash.grocery.Fragments.CartlistFragment;
import com.weldelin.yash.grocery.Fragments.CategorylistFragment;
import com.weldelin.yash.grocery.Fragments.ChangepasswFragment;
import com.weldelin.yash.grocery.Fragments.HomeFragment;
import com.weldelin.yash.grocery.Fragments.OrderListFragment;
import com.weldelin.yash.grocery.Fragments.PaymentFragment;
import com.weldelin.yash.grocery.Fragments.ProductSearchFragment;

import io.realm.Realm;

/**
 * Hosts every screen in fl_container, with the drawer and the bottom bar of the store screens.
 */
public class MainActivity extends AppCompatActivity implements View.OnClickListener {
    private DrawerLayout drawerLayout;
    private LinearLayout llBottombar;
    private TextView tvCartcount;
    /**
     * The shared Realm from RealmController; the badge counts the cart rows stored in it.
     */
    private Realm realmObj;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Initialize_Components();
        updateCartcount();
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().replace(R.id.fl_container, new HomeFragment()).commit();
        }
    }

    private void Initialize_Components() {
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        llBottombar = (LinearLayout) findViewById(R.id.llBottombar);
        tvCartcount = (TextView) findViewById(R.id.tvCartcount);
        realmObj = RealmController.with(this).getRealm();
        // One listener serves all seven views, so each id here needs a matching case in onClick.
        for (int id : new int[]{R.id.tvHome, R.id.tvOrders, R.id.tvPayment, R.id.tvChangePassword,
                R.id.llCategories, R.id.llSearch, R.id.llCartbar}) {
            findViewById(id).setOnClickListener(this);
        }
    }

    /**
     * Shows or hides the bottom bar of Categories, Search and Cart.
     */
    public void setTabVisibleHide(boolean visible) {
        llBottombar.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void updateCartcount() {
        // Counts lines, not quantities: a 1.5 kg line and a 3-unit line show 2. Appending the
        // empty string makes text, since setText with an int would be read as a resource id.
        tvCartcount.setText(realmObj.where(cartlistRealm.class).findAll().size() + "");
    }

    public void opencloseDrawer() {
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
        } else {
            drawerLayout.openDrawer(GravityCompat.START);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvHome:
                drawerLayout.closeDrawer(GravityCompat.START);
                // Popping inclusively removes every screen that openFragment pushed, so Home
                // becomes the root again.
                getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                // Not added to the back stack, so Home is not itself a Back step.
                getSupportFragmentManager().beginTransaction().replace(R.id.fl_container, new HomeFragment()).commit();
                break;
            case R.id.tvOrders:
                openFragment(new OrderListFragment());
                break;
            case R.id.tvPayment:
                openFragment(new PaymentFragment());
                break;
            case R.id.tvChangePassword:
                openFragment(new ChangepasswFragment());
                break;
            case R.id.llCategories:
                openFragment(new CategorylistFragment());
                break;
            case R.id.llSearch:
                openFragment(new ProductSearchFragment());
                break;
            case R.id.llCartbar:
                openFragment(new CartlistFragment());
                break;
        }
    }

    /**
     * Back returns to the screen that was shown before.
     */
    private void openFragment(Fragment fragment) {
        drawerLayout.closeDrawer(GravityCompat.START);
        // Each call adds one entry: after opening Orders and then Payment, it takes two presses of
        // Back to reach the screen shown before Orders.
        getSupportFragmentManager().beginTransaction().replace(R.id.fl_container, fragment).addToBackStack("").commit();
    }
}
