/*
 * Covers the path from cart to order. Lines are put straight into the Realm cart, then the tests
 * check the cart rows and order form, the totals the backend stores, the orders list and its date
 * filter, and one order's details with cancellation. Expected totals are worked from the cart
 * lines, with a gms or ml price counting per 100 of that unit. Each test logs in a fresh user, so
 * the newest order and a one-row list belong to that test. Some tests press Back before a reply
 * arrives, to see it handled after its screen has gone.
 */
package com.weldelin.yash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.weldelin.yash.Activity.MainActivity;
import com.weldelin.yash.Interface.ApiClient;
import com.weldelin.yash.Utils.PreferenceRequestHelper;
import com.weldelin.yash.grocery.Fragments.CartlistFragment;
import com.weldelin.yash.grocery.Fragments.OrderListDetailsFragment;
import com.weldelin.yash.grocery.Fragments.OrderListFragment;
import com.weldelin.yash.grocery.Fragments.SuccessFragment;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * Jobs 10 to 12: the cart and the order, the orders list and an order's details.
 */
public class CartOrderTest extends AppTestBase {

    /**
     * A line of each unit rule that crosses units, and one of another unit: 10 + 1200 + 12.5 +
     * 800 + 30 + 60 = 2112.5, over Fresh Mart's limit of 500.
     */
    private static void fillCartAcrossUnits() {
        // 500 gms of a kg price: 0.5 × 20 = 10.
        putInCart("101", "Tomato", "kg", "20", "gms", 500);
        // 1.5 kg of a gms price: 1500 gms at 80 per 100 gms = 1200.
        putInCart("133", "Paneer", "gms", "80", "kg", 1.5);
        // 250 ml of an l price: 0.25 × 50 = 12.5.
        putInCart("131", "Toned Milk", "l", "50", "ml", 250);
        // 2 l of an ml price: 2000 ml at 40 per 100 ml = 800.
        putInCart("132", "Fresh Cream", "ml", "40", "l", 2);
        // The same unit on both sides: 6 × 5 = 30.
        putInCart("122", "Banana", "Pcs", "5", "Pcs", 6);
        // Half of a kg price: 0.5 × 120 = 60.
        putInCart("121", "Apple", "kg", "120", "kg", 0.5);
    }

    /**
     * Opens the cart from the cart bar and waits until the list has one laid-out row per Realm
     * line, so the later child lookups find real rows.
     */
    private static RecyclerView openCart(MainActivity main) {
        main.findViewById(R.id.llCartbar).performClick();
        RecyclerView lines = shown(main, CartlistFragment.class).getView().findViewById(R.id.rvCartlist);
        rows(lines, cart().size());
        return lines;
    }

    private static void placeOrder(RecyclerView lines, String address) {
        // The address field and the place-order button sit in the last row, after the final line,
        // whatever the line count.
        View last = lines.getChildAt(lines.getChildCount() - 1);
        ((EditText) last.findViewById(R.id.etAddress)).setText(address);
        last.findViewById(R.id.btnPlaceOrder).performClick();
    }

    /**
     * Takes the first row of this user's placed orders. The user is new in every test, so after
     * one order this is that order.
     */
    private static String newestOrderNo(MainActivity main) throws Exception {
        String userId = new PreferenceRequestHelper(main).getStringValue("userid", "");
        return api().viewPlacedOrders(userId, "1", "10", "", "").execute().body().getData().get(0).getOrderno();
    }

    /**
     * The order's summary as the backend stores it, with the total that the cart sent.
     */
    private static JsonObject summary(String orderNo) throws Exception {
        // Read as raw JSON because total_price, which the tests check, has no field in
        // OrderSummary.
        Request request = new Request.Builder().url(ApiClient.BASE_URL + "getOrderPlacedByOrderid")
                .post(new FormBody.Builder().add("order_id", orderNo).build()).build();
        // try-with-resources closes the response once its body has been read whole into a string.
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            return JsonParser.parseString(response.body().string()).getAsJsonObject().getAsJsonObject("order_summary");
        }
    }

    /**
     * The order's time as the screens show it: the stored 0-23 hour in 12-hour form with AM or PM.
     */
    private static String shownTime(String orderNo) throws Exception {
        // Both formats use the default locale. For example, a stored time of 14:05:09 shows as
        // 02:05:09 PM.
        return new SimpleDateFormat("dd-MM-yyyy hh:mm:ss a").format(
                new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(summary(orderNo).get("order_date").getAsString()));
    }

    /**
     * Leaves the shown screen with Back before the request that the dialog waits on is answered,
     * and waits for the answer.
     */
    private static void leaveBeforeTheReply(MainActivity main) {
        // The latest dialog is the progress dialog opened by the tap just made. It is taken before
        // Back pops the screen, so it can still be watched.
        Dialog progress = ShadowDialog.getLatestDialog();
        main.getSupportFragmentManager().popBackStackImmediate();
        // The dialog closing means the reply was handled after the screen had left.
        waitFor("the reply", () -> !progress.isShowing());
    }

    /**
     * Places the six-line order from fillCartAcrossUnits and returns once SuccessFragment shows,
     * ready for the list and details tests.
     */
    private static MainActivity orderedAcrossUnits() throws Exception {
        MainActivity main = loginAtFreshMart();
        fillCartAcrossUnits();
        placeOrder(openCart(main), ShadowPlacesGeocoder.NEAR_FRESH_MART);
        shown(main, SuccessFragment.class);
        return main;
    }

    @Test
    public void placingAnOrderSendsTheConvertedTotalAndClearsTheCart() throws Exception {
        // Filled before login because the Realm cart outlives screens, so MainActivity opens with
        // six lines.
        fillCartAcrossUnits();
        MainActivity main = loginAtFreshMart();
        RecyclerView lines = openCart(main);
        // A row shows the unit price of 20 and the quantity in its chosen unit, not the line total
        // of 10.
        assertEquals(Arrays.asList("Tomato", "500 gms", "\u20B920", "Remove"), texts(lines.getChildAt(0)));
        // The sixth and last row also carries the delivery note, built from the store's charge and
        // limit.
        assertEquals("Delivery charge \u20B930 on orders up to \u20B9500",
                ((TextView) lines.getChildAt(5).findViewById(R.id.tvDelivery)).getText().toString());

        placeOrder(lines, ShadowPlacesGeocoder.NEAR_FRESH_MART);
        SuccessFragment success = shown(main, SuccessFragment.class);

        assertEquals("Customer care: 1800-200-100", ((TextView) success.getView().findViewById(R.id.tvNumber)).getText().toString());
        // A placed order empties the Realm cart and sets the cart badge back to 0.
        assertEquals(0, cart().size());
        assertEquals("0", ((TextView) main.findViewById(R.id.tvCartcount)).getText().toString());
        JsonObject summary = summary(newestOrderNo(main));
        // 2112.5 is the sum worked in fillCartAcrossUnits, and being above the limit of 500 it
        // draws no delivery charge.
        assertEquals(2112.5, summary.get("total_price").getAsDouble(), 1e-9);
        assertEquals(0.0, summary.get("delivery_charge").getAsDouble(), 0);
    }

    @Test
    public void aPriceWithThousandsSeparatorsTravelsAsOneLine() throws Exception {
        MainActivity main = loginAtFreshMart();
        // 100 gms at 1,200 per 100 gms must reach the order as 1200, so the comma must not break
        // the price apart.
        putInCart("133", "Paneer", "gms", "1,200", "gms", 100);

        placeOrder(openCart(main), ShadowPlacesGeocoder.NEAR_FRESH_MART);
        shown(main, SuccessFragment.class);
        assertEquals(1200.0, summary(newestOrderNo(main)).get("total_price").getAsDouble(), 1e-9);
    }

    @Test
    public void aStoreWithoutADeliveryChargeTakesTheOrder() throws Exception {
        MainActivity main = loginAtFreshMart();
        // Replaces the store picked by loginAtFreshMart with store 3. The total of 4 × 10 = 40 is
        // under Fresh Mart's limit, yet the charge expected is 0.
        new PreferenceRequestHelper(main).setValue("selectshopid", "3");
        putInCart("152", "Bun", "Pcs", "10", "Pcs", 4);

        placeOrder(openCart(main), ShadowPlacesGeocoder.NEAR_FRESH_MART);
        shown(main, SuccessFragment.class);
        assertEquals(0.0, summary(newestOrderNo(main)).get("delivery_charge").getAsDouble(), 0);
    }

    @Test
    public void deliveryIsChargedUpToTheLimitWithinAUnit() throws Exception {
        MainActivity main = loginAtFreshMart();
        // 250 gms at 80 per 100 gms = 200.
        putInCart("133", "Paneer", "gms", "80", "gms", 250);
        // 150 ml at 40 per 100 ml = 60.
        putInCart("132", "Fresh Cream", "ml", "40", "ml", 150);
        // 2 × 50 = 100.
        putInCart("131", "Toned Milk", "l", "50", "l", 2);
        // 7 × 20 = 140, which brings the total to exactly 500.
        putInCart("101", "Tomato", "kg", "20", "kg", 7);

        placeOrder(openCart(main), ShadowPlacesGeocoder.NEAR_FRESH_MART);
        shown(main, SuccessFragment.class);

        JsonObject summary = summary(newestOrderNo(main));
        assertEquals(500.0, summary.get("total_price").getAsDouble(), 1e-9);
        // The limit is inclusive, so a total of exactly 500 still pays the charge of 30.
        assertEquals(30.0, summary.get("delivery_charge").getAsDouble(), 0);
    }

    @Test
    public void anAddressBeyondTheStoresReachShowsTheDeliveryAlert() throws Exception {
        MainActivity main = loginAtFreshMart();
        putInCart("121", "Apple", "kg", "120", "kg", 1);

        RecyclerView lines = openCart(main);
        // FAR_AWAY resolves outside Fresh Mart's reach, so the order is refused with an alert.
        placeOrder(lines, ShadowPlacesGeocoder.FAR_AWAY);
        // Matched on dialog type and message text, so the wait ends only on the refusal alert.
        waitFor("the alert", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ShadowDialog.getLatestDialog().isShowing() && ShadowDialog.getLatestDialog().findViewById(android.R.id.message) != null
                && texts(ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).contains(
                "Sorry, we don't deliver in this location.Please change your delivery address"));
        // A refused order leaves the cart as it was.
        assertEquals(1, cart().size());

        // the same refusal, after the user has gone back, shows nothing
        ShadowDialog.getLatestDialog().dismiss();
        placeOrder(lines, ShadowPlacesGeocoder.FAR_AWAY);
        leaveBeforeTheReply(main);
        assertEquals(1, cart().size());
    }

    @Test
    public void removeDeletesTheLineAndAnEmptyAddressSendsNothing() throws Exception {
        MainActivity main = loginAtFreshMart();
        putInCart("121", "Apple", "kg", "120", "kg", 1);
        putInCart("122", "Banana", "Pcs", "5", "Pcs", 6);
        RecyclerView lines = openCart(main);

        // Removing the first line leaves Banana as the only row, and so also the last.
        lines.getChildAt(0).findViewById(R.id.tvRemove).performClick();
        rows(lines, 1);
        // Only the first four texts are compared, because this row, being last, also holds the
        // order form.
        assertEquals(Arrays.asList("Banana", "6 Pcs", "\u20B95", "Remove"), texts(lines.getChildAt(0)).subList(0, 4));
        // The cart badge follows the count of lines in the Realm cart.
        assertEquals("1", ((TextView) main.findViewById(R.id.tvCartcount)).getText().toString());

        // An empty address is caught on the screen with an error, and no request is made.
        placeOrder(lines, "");
        assertEquals("Address", ((EditText) lines.getChildAt(0).findViewById(R.id.etAddress)).getError().toString());
        String userId = new PreferenceRequestHelper(main).getStringValue("userid", "");
        // With no order placed, the user's list reply has status false, which shows that nothing
        // reached the server.
        assertFalse(api().viewPlacedOrders(userId, "1", "10", "", "").execute().body().getStatus());
    }

    @Test
    public void ordersAreListedAndFilteredByThePickedDate() throws Exception {
        MainActivity main = orderedAcrossUnits();
        String orderNo = newestOrderNo(main);
        main.findViewById(R.id.tvOrders).performClick();
        OrderListFragment orders = shown(main, OrderListFragment.class);
        RecyclerView list = orders.getView().findViewById(R.id.rvOrders);
        String today = new SimpleDateFormat("dd-MM-yyyy", Locale.US).format(Calendar.getInstance().getTime());
        // With one order the list has a single child, so this index is 0.
        List<String> row = texts(list.getChildAt(rows(list, 1).size() - 1));
        assertEquals(Arrays.asList("ORDER NO: " + orderNo, "Fresh Mart", "9800000001"), row.subList(0, 3));
        // The first ten characters are the dd-MM-yyyy day, which must be today.
        assertEquals(today, row.get(3).substring(0, 10));
        // The full text must match the stored time rewritten in 12-hour form by shownTime.
        assertEquals(shownTime(orderNo), row.get(3));

        Calendar day = Calendar.getInstance();
        // Picking today keeps the order. The header shows the day as EEE, MMM d, yyyy and the list
        // still has one row.
        pickDate(orders, day);
        assertEquals(new SimpleDateFormat("EEE, MMM d, yyyy", Locale.US).format(day.getTime()),
                ((TextView) orders.getView().findViewById(R.id.tvDate)).getText().toString());
        rows(list, 1);

        // The day before has no orders, so a toast says so and the list loses its adapter rather
        // than showing an empty one.
        day.add(Calendar.DAY_OF_MONTH, -1);
        pickDate(orders, day);
        waitFor("the refusal", () -> "No orders found".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(list.getAdapter());
    }

    @Test
    public void anOrdersPageLostToTheNetworkLeavesNoLoadingRow() throws Exception {
        MainActivity main = orderedAcrossUnits();
        // While the override is open, any request past page one fails. Closing it restores the
        // app's Retrofit.
        try (AutoCloseable lost = networkFailsPastPageOne()) {
            main.findViewById(R.id.tvOrders).performClick();
            // rows waits for exactly one item, so a loading row left after the lost page would
            // make the count 2 and the wait would time out.
            rows(shown(main, OrderListFragment.class).getView().findViewById(R.id.rvOrders), 1);
        }
    }

    private static void pickDate(OrderListFragment orders, Calendar day) {
        // llDate opens a DatePickerDialog, and setting the date and pressing the positive button
        // runs the fragment's date listener.
        orders.getView().findViewById(R.id.llDate).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs the work the listener posted, before the caller checks the
        // screen.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void detailsConvertEachLineAndCancelOnlyOnce() throws Exception {
        MainActivity main = orderedAcrossUnits();
        main.findViewById(R.id.tvOrders).performClick();
        RecyclerView list = shown(main, OrderListFragment.class).getView().findViewById(R.id.rvOrders);
        rows(list, 1);
        list.getChildAt(0).performClick();
        OrderListDetailsFragment details = shown(main, OrderListDetailsFragment.class);
        RecyclerView lines = details.getView().findViewById(R.id.rvOrderdetails);
        // The details list has one row per cart line.
        rows(lines, 6);

        assertEquals("Fresh Mart", ((TextView) details.getView().findViewById(R.id.tvName)).getText().toString());
        assertEquals(shownTime(newestOrderNo(main)), ((TextView) details.getView().findViewById(R.id.tvAddress)).getText().toString());
        List<String> amounts = new ArrayList<>();
        for (int i = 0; i < 6; i++) {
            // Only on-screen rows have view holders, so each line is scrolled to and laid out
            // before its amount is read.
            lines.scrollToPosition(i);
            rows(lines, 6);
            amounts.add(((TextView) lines.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.etTotalAmount)).getText().toString());
        }
        // Each line is converted as worked in fillCartAcrossUnits and shown with two decimals.
        assertEquals(Arrays.asList("10.00", "1200.00", "12.50", "800.00", "30.00", "60.00"), amounts);
        // The last line also carries the totals: 2112.50, no delivery charge above the limit of
        // 500, and a grand total equal to the sum.
        View last = lines.findViewHolderForAdapterPosition(5).itemView;
        assertEquals("2112.50", ((TextView) last.findViewById(R.id.tvTotal)).getText().toString());
        assertEquals("0.00", ((TextView) last.findViewById(R.id.tvDelivery)).getText().toString());
        assertEquals("2112.50", ((TextView) last.findViewById(R.id.tvGrand)).getText().toString());

        // Cancelling returns to the orders list with a confirmation toast.
        last.findViewById(R.id.btnCancel).performClick();
        shown(main, OrderListFragment.class);
        assertEquals("Order cancelled", ShadowToast.getTextOfLatestToast());

        // Looked up again from the activity, since the list screen is shown anew after the
        // details.
        list = main.findViewById(R.id.rvOrders);
        rows(list, 1);
        list.getChildAt(0).performClick();
        lines = shown(main, OrderListDetailsFragment.class).getView().findViewById(R.id.rvOrderdetails);
        rows(lines, 6);
        lines.scrollToPosition(5);
        rows(lines, 6);
        // A second cancel of the same order is refused by the server.
        lines.findViewHolderForAdapterPosition(5).itemView.findViewById(R.id.btnCancel).performClick();
        waitFor("the refusal", () -> "Order is already cancelled".equals(ShadowToast.getTextOfLatestToast()));

        // the same refusal, after the user has gone back, shows nothing
        lines.findViewHolderForAdapterPosition(5).itemView.findViewById(R.id.btnCancel).performClick();
        leaveBeforeTheReply(main);
    }
}
