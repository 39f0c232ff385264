/*
 * Declares the Retrofit endpoints of the store backend. Each method maps to a POST path relative
 * to the base URL of the client built by ApiClient, and returns a Call whose response body is
 * parsed into the named pojo. Most methods are form-encoded, so each @Field becomes a name=value
 * pair and every value, numbers included, travels as a String. List calls page with index and
 * count. appversion sends no body, and updateProfile sends a caller-built RequestBody unchanged.
 */
package com.weldelin.yash.Interface;

import com.weldelin.yash.grocery.pojo.Category;
import com.weldelin.yash.grocery.pojo.Grocery;
import com.weldelin.yash.grocery.pojo.OrderdItems;
import com.weldelin.yash.grocery.pojo.Products;
import com.weldelin.yash.grocery.pojo.UserOrderdItems;
import com.weldelin.yash.grocery.pojo.Version;
import com.weldelin.yash.grocery.pojo.loginPojo;
import com.weldelin.yash.grocery.pojo.payment;
import com.weldelin.yash.grocery.pojo.settings;

import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface APIinterface {


    /**
     * No parameters, so the request carries an empty body.
     */
    @POST("app_version.aspx")
    Call<Version> appversion();

    /**
     * Looks up stores by pincode. The overload below uses the same path with lat and lng instead.
     * Java picks between them by argument count, four strings here and five there.
     */
    @FormUrlEncoded
    @POST("getNearbyStores")
    Call<Grocery> getNearbyStores(
            @Field("cust_id") String cust_id,
            @Field("pincode") String pincode,
            @Field("index") String index,
            @Field("count") String count
    );

    /**
     * Location-based variant of the lookup above. Coordinates go as text, such as "12.5".
     */
    @FormUrlEncoded
    @POST("getNearbyStores")
    Call<Grocery> getNearbyStores(
            @Field("cust_id") String cust_id,
            @Field("lat") String lat,
            @Field("lng") String lng,
            @Field("index") String index,
            @Field("count") String count
    );


    /**
     * Pages through one shop's categories, with index and count as strings.
     */
    @FormUrlEncoded
    @POST("getCategoriesByShop")
    Call<Category> getCategoriesByShop(
            @Field("shop_id") String shop_id,
            @Field("index") String index,
            @Field("count") String count
    );


    /**
     * Subcategories are scoped to both a category and a shop, so both ids must be sent.
     */
    @FormUrlEncoded
    @POST("getSubCategoriesByCategoryId")
    Call<Category> getSubCategoriesByCategoryId(
            @Field("cat_id") String cat_id,
            @Field("shop_id") String shop_id
    );

    /**
     * Pages through the products of one subcategory within a shop.
     */
    @FormUrlEncoded
    @POST("getProductsByShopCategory")
    Call<Products> getProductsByShopCategory(
            @Field("shop_id") String shop_id,
            @Field("subcat_id") String subcat_id,
            @Field("index") String index,
            @Field("count") String count
    );

    /**
     * Field names and order match the call in RegistrationActivity._funLogin. lat and lng may be
     * "0.0" when no location could be found.
     */
    @FormUrlEncoded
    @POST("registration")
    Call<loginPojo> registration(
            @Field("name") String name,
            @Field("password") String password,
            @Field("phone") String phone,
            @Field("lat") String lat,
            @Field("lng") String lng,
            @Field("address") String address
    );

    /**
     * Signs a user in with the phone and password pair used at registration.
     */
    @FormUrlEncoded
    @POST("login")
    Call<loginPojo> userLogin(
            @Field("phone") String phone,
            @Field("password") String password
    );

    /**
     * All cart contents go in the single cart_items string, so the caller must serialize the items
     * into one value. Prices, charges and coordinates are strings as well.
     */
    @FormUrlEncoded
    @POST("addToCart")
    Call<loginPojo> addToCart(
            @Field("shop_id") String shop_id,
            @Field("customer_id") String customer_id,
            @Field("cart_items") String cart_items,
            @Field("total_price") String total_price,
            @Field("payment_mode") String payment_mode,
            @Field("delivery_charge") String delivery_charge,
            @Field("lat") String lat,
            @Field("lng") String lng
    );

    /**
     * Besides paging, orders can be filtered by date and status, both passed as text.
     */
    @FormUrlEncoded
    @POST("viewPlacedOrders")
    Call<UserOrderdItems> viewPlacedOrders(
            @Field("customer_id") String customer_id,
            @Field("index") String index,
            @Field("count") String count,
            @Field("date") String date,
            @Field("status") String status
    );

    /**
     * Takes only the order id, and the result is parsed as a loginPojo, like the other status
     * replies.
     */
    @FormUrlEncoded
    @POST("cancelOrder")
    Call<loginPojo> cancelOrder(
            @Field("order_id") String order_id
    );

    @FormUrlEncoded
    @POST("getOrderPlacedByOrderid")
    Call<OrderdItems> getOrderPlacedByOrderid(
            @Field("order_id") String order_id
    );

    /**
     * Searches one shop's products by keyword and returns them in pages.
     */
    @FormUrlEncoded
    @POST("productSearch")
    Call<Products> productSearch(
            @Field("shop_id") String shop_id,
            @Field("keyword") String keyword,
            @Field("index") String index,
            @Field("count") String count
    );

    /**
     * Sends a subject and a description on behalf of user_id.
     */
    @FormUrlEncoded
    @POST("enquiry")
    Call<loginPojo> enquiry(
            @Field("subject") String subject,
            @Field("description") String description,
            @Field("user_id") String user_id
    );

    /**
     * The rating value is sent as a string together with an optional-looking comment field and the
     * user id.
     */
    @FormUrlEncoded
    @POST("rating")
    Call<loginPojo> rating(
            @Field("rating") String rating,
            @Field("user_id") String user_id,
            @Field("comment") String comment
    );

    /**
     * Identifies the account by shop_id and sends the current and new passwords.
     */
    @FormUrlEncoded
    @POST("changePassword")
    Call<loginPojo> changePassword(
            @Field("shop_id") String shop_id,
            @Field("curr_pass") String curr_pass,
            @Field("new_pass") String new_pass
    );

    @FormUrlEncoded
    @POST("getPaymentModeByShopId")
    Call<payment> getPaymentModeByShopId(
            @Field("shop_id") String shop_id
    );

    @FormUrlEncoded
    @POST("getAppSettings")
    Call<settings> getAppSettings(
            @Field("shop_id") String shop_id
    );


    /**
     * Not form-encoded: the RequestBody is sent as given, and its own content type is used for the
     * request.
     */
    @POST("updateProfile")
    Call<loginPojo> updateProfile(
            @Body RequestBody file
    );

}
