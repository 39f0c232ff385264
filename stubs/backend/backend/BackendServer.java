/*
 * Stand-in for the app's backend, which can't be had here: a small HTTP server on this machine that
 * answers the form-encoded POSTs of APIinterface in the JSON that the app's pojos read. Stores,
 * categories, products, settings and payment providers come from seed.json beside it; users and
 * orders are kept in memory. Every answer is computed from that data and the request.
 */
package backend;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class BackendServer {
    private final List<JsonObject> stores = new ArrayList<>();
    private final List<JsonObject> users = new ArrayList<>();
    private final List<JsonObject> orders = new ArrayList<>();
    private final byte[] placeholder;
    private final HttpServer server;

    public static void main(String[] args) throws IOException {
        BackendServer backend = start(Integer.getInteger("backend.port", 8765));
        System.out.println("Backend stand-in on http://localhost:" + backend.server.getAddress().getPort() + "/");
    }

    /**
     * Starts on localhost at the given port, seeded from stubs/backend/seed.json (the
     * "backend.seed" system property names another file).
     */
    public static BackendServer start(int port) throws IOException {
        Path seed = Paths.get(System.getProperty("backend.seed", "stubs/backend/seed.json"));
        return new BackendServer(port, seed);
    }

    private BackendServer(int port, Path seed) throws IOException {
        try (Reader reader = Files.newBufferedReader(seed)) {
            for (JsonElement store : new Gson().fromJson(reader, JsonObject.class).getAsJsonArray("stores")) {
                stores.add(store.getAsJsonObject());
            }
        }
        placeholder = Files.readAllBytes(seed.resolveSibling("placeholder.png"));
        server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring(1);
        if (path.startsWith("images/")) {
            send(exchange, 200, "image/png", placeholder);
            return;
        }
        Map<String, String> form = new HashMap<>();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String pair : body.split("&")) {
            if (!pair.isEmpty()) {
                String[] kv = pair.split("=", 2);
                form.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
            }
        }
        String base = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/";
        JsonObject reply;
        int code = 200;
        try {
            reply = answer(path, form, base);
        } catch (RuntimeException e) {
            code = 400;
            reply = reply(false, "Bad request: " + e.getMessage());
        }
        if (reply == null) {
            code = 404;
            reply = reply(false, "No such path: " + path);
        }
        send(exchange, code, "application/json", reply.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private JsonObject answer(String path, Map<String, String> f, String base) {
        switch (path) {
            case "getNearbyStores":
                return nearbyStores(f);
            case "getCategoriesByShop": {
                List<JsonObject> categories = new ArrayList<>();
                for (JsonObject category : children(store(f.get("shop_id")), "categories")) {
                    categories.add(idName(category));
                }
                return page(categories, f, "No categories found");
            }
            case "getSubCategoriesByCategoryId": {
                JsonArray subCategories = new JsonArray();
                for (JsonObject category : children(store(f.get("shop_id")), "categories")) {
                    if (category.get("id").getAsString().equals(f.get("cat_id"))) {
                        for (JsonObject subCategory : children(category, "sub_categories")) {
                            subCategories.add(idName(subCategory));
                        }
                    }
                }
                return subCategories.size() == 0 ? reply(false, "No sub categories found") : data(subCategories);
            }
            case "getProductsByShopCategory": {
                List<JsonObject> products = new ArrayList<>();
                for (JsonObject[] found : products(store(f.get("shop_id")))) {
                    if (found[0].get("id").getAsString().equals(f.get("subcat_id"))) {
                        products.add(product(found[1], base));
                    }
                }
                return page(products, f, "No products found");
            }
            case "productSearch": {
                List<JsonObject> products = new ArrayList<>();
                String keyword = f.getOrDefault("keyword", "").toLowerCase();
                for (JsonObject[] found : products(store(f.get("shop_id")))) {
                    if (found[1].get("name").getAsString().toLowerCase().contains(keyword)) {
                        products.add(product(found[1], base));
                    }
                }
                return page(products, f, "No products found");
            }
            case "registration":
                return registration(f);
            case "login":
                for (JsonObject user : users) {
                    if (user.get("phone").getAsString().equals(f.get("phone")) && user.get("password").getAsString().equals(f.get("password"))) {
                        JsonObject reply = reply(true, "Login successful");
                        for (String key : new String[]{"id", "name", "phone", "lat", "lng", "address"}) {
                            reply.add(key, user.get(key));
                        }
                        return reply;
                    }
                }
                return reply(false, "Invalid phone number or password");
            case "addToCart":
                return addToCart(f);
            case "viewPlacedOrders": {
                List<JsonObject> found = new ArrayList<>();
                String date = f.getOrDefault("date", ""), status = f.getOrDefault("status", "");
                for (JsonObject order : orders) {
                    if (order.get("customer_id").getAsString().equals(f.get("customer_id"))
                            && order.get("order_date").getAsString().startsWith(date)
                            && (status.isEmpty() || order.get("status").getAsString().equals(status))) {
                        JsonObject store = store(order.get("shop_id").getAsString());
                        JsonObject row = new JsonObject();
                        row.addProperty("orderno", order.get("order_no").getAsString());
                        row.add("name", store.get("name"));
                        row.add("phone", store.get("phone"));
                        row.add("order_date", order.get("order_date"));
                        found.add(0, row);
                    }
                }
                return page(found, f, "No orders found");
            }
            case "getOrderPlacedByOrderid": {
                JsonObject order = order(f.get("order_id"));
                if (order == null) {
                    return reply(false, "Order not found");
                }
                JsonObject store = store(order.get("shop_id").getAsString());
                JsonObject summary = new JsonObject();
                summary.add("shop", store.get("name"));
                summary.add("phone", store.get("phone"));
                summary.add("order_date", order.get("order_date"));
                summary.add("delivery_charge", order.get("delivery_charge"));
                summary.add("order_no", order.get("order_no"));
                summary.add("total_price", order.get("total_price"));
                JsonObject reply = reply(true, "Success");
                reply.add("order_summary", summary);
                reply.add("order_details", order.get("lines"));
                return reply;
            }
            case "cancelOrder": {
                JsonObject order = order(f.get("order_id"));
                if (order == null) {
                    return reply(false, "Order not found");
                }
                if (order.get("status").getAsString().equals("cancelled")) {
                    return reply(false, "Order is already cancelled");
                }
                order.addProperty("status", "cancelled");
                return reply(true, "Order cancelled");
            }
            case "changePassword":
                // the app sends the user's id as shop_id
                for (JsonObject user : users) {
                    if (user.get("id").getAsString().equals(f.get("shop_id"))) {
                        if (!user.get("password").getAsString().equals(f.get("curr_pass"))) {
                            return reply(false, "Current password is incorrect");
                        }
                        user.addProperty("password", f.get("new_pass"));
                        return reply(true, "Password changed");
                    }
                }
                return reply(false, "User not found");
            case "getAppSettings": {
                JsonObject store = store(f.get("shop_id"));
                if (store == null) {
                    return reply(false, "Store not found");
                }
                return data(store.get("settings"));
            }
            case "getPaymentModeByShopId": {
                JsonArray providers = new JsonArray();
                JsonObject store = store(f.get("shop_id"));
                for (JsonObject provider : children(store, "payments")) {
                    JsonObject row = provider.deepCopy();
                    row.addProperty("qr_code", base + "images/qr/" + store.get("id").getAsString() + "-" + provider.get("id").getAsString() + ".png");
                    providers.add(row);
                }
                return providers.size() == 0 ? reply(false, "No payment modes found") : data(providers);
            }
            default:
                return null;
        }
    }

    /**
     * By pincode: the stores with that pincode. By lat/lng: the stores whose delivery radius
     * reaches the point, nearest first, with the distance in km.
     */
    private JsonObject nearbyStores(Map<String, String> f) {
        List<JsonObject> found = new ArrayList<>();
        String pincode = f.getOrDefault("pincode", "");
        for (JsonObject store : stores) {
            JsonObject row = new JsonObject();
            row.add("id", store.get("id"));
            row.add("name", store.get("name"));
            row.add("status", store.get("status"));
            if (!pincode.isEmpty()) {
                if (store.get("pincode").getAsString().equals(pincode)) {
                    found.add(row);
                }
            } else {
                double km = distanceKm(store, f.get("lat"), f.get("lng"));
                if (km <= store.get("delivery_radius_km").getAsDouble()) {
                    row.addProperty("distance", String.format(Locale.US, "%.1f", km));
                    found.add(row);
                }
            }
        }
        found.sort(Comparator.comparingDouble(row -> row.has("distance") ? Double.parseDouble(row.get("distance").getAsString()) : 0));
        return page(found, f, "No stores found");
    }

    private JsonObject registration(Map<String, String> f) {
        for (JsonObject user : users) {
            if (user.get("phone").getAsString().equals(f.get("phone"))) {
                return reply(false, "Phone number already registered");
            }
        }
        JsonObject user = new JsonObject();
        user.addProperty("id", String.valueOf(users.size() + 1));
        for (String key : new String[]{"name", "password", "phone", "lat", "lng", "address"}) {
            user.addProperty(key, f.getOrDefault(key, ""));
        }
        users.add(user);
        return reply(true, "Successfully Registered");
    }

    /**
     * cart_items holds "productId~qty~price~unit" lines joined by commas.
     */
    private JsonObject addToCart(Map<String, String> f) {
        JsonObject store = store(f.get("shop_id"));
        if (store == null) {
            return reply(false, "Store not found");
        }
        if (distanceKm(store, f.get("lat"), f.get("lng")) > store.get("delivery_radius_km").getAsDouble()) {
            return reply(false, "Delivery is not available at this location");
        }
        JsonArray lines = new JsonArray();
        for (String item : f.getOrDefault("cart_items", "").split(",")) {
            if (item.isEmpty()) {
                continue;
            }
            String[] parts = item.split("~");
            JsonObject product = null;
            for (JsonObject[] found : products(store)) {
                if (found[1].get("id").getAsString().equals(parts[0])) {
                    product = found[1];
                }
            }
            if (product == null) {
                return reply(false, "Product not found: " + parts[0]);
            }
            JsonObject line = new JsonObject();
            line.addProperty("odi", String.valueOf(lines.size() + 1));
            line.addProperty("product_id", parts[0]);
            line.add("product", product.get("name"));
            line.addProperty("qty", parts[1]);
            line.addProperty("price", parts[2]);
            line.addProperty("unit", parts[3]);
            line.add("base_unit", product.get("unit"));
            line.addProperty("availability", !product.get("stock").getAsString().equals("0"));
            lines.add(line);
        }
        if (lines.size() == 0) {
            return reply(false, "Cart is empty");
        }
        JsonObject order = new JsonObject();
        order.addProperty("order_no", String.valueOf(1001 + orders.size()));
        order.addProperty("order_date", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        order.addProperty("customer_id", f.getOrDefault("customer_id", ""));
        order.add("shop_id", store.get("id"));
        order.add("lines", lines);
        order.addProperty("total_price", f.get("total_price"));
        order.addProperty("payment_mode", f.get("payment_mode"));
        order.addProperty("delivery_charge", f.get("delivery_charge"));
        order.addProperty("status", "placed");
        orders.add(order);
        JsonObject reply = reply(true, "Order placed successfully");
        reply.add("order_no", order.get("order_no"));
        return reply;
    }

    private static double distanceKm(JsonObject store, String lat, String lng) {
        double lat1 = Math.toRadians(store.get("lat").getAsDouble()), lat2 = Math.toRadians(Double.parseDouble(lat));
        double dLat = lat2 - lat1, dLng = Math.toRadians(Double.parseDouble(lng) - store.get("lng").getAsDouble());
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    /**
     * index is the 1-based page number and count its size.
     */
    private static JsonObject page(List<JsonObject> items, Map<String, String> f, String emptyMessage) {
        int count = Integer.parseInt(f.getOrDefault("count", "10"));
        int from = (Integer.parseInt(f.getOrDefault("index", "1")) - 1) * count;
        if (from < 0 || from >= items.size()) {
            return reply(false, emptyMessage);
        }
        JsonArray rows = new JsonArray();
        for (JsonObject item : items.subList(from, Math.min(items.size(), from + count))) {
            rows.add(item);
        }
        return data(rows);
    }

    private JsonObject store(String id) {
        for (JsonObject store : stores) {
            if (store.get("id").getAsString().equals(id)) {
                return store;
            }
        }
        return null;
    }

    private JsonObject order(String orderNo) {
        for (JsonObject order : orders) {
            if (order.get("order_no").getAsString().equals(orderNo)) {
                return order;
            }
        }
        return null;
    }

    private static List<JsonObject> children(JsonObject parent, String key) {
        List<JsonObject> children = new ArrayList<>();
        if (parent != null) {
            for (JsonElement child : parent.getAsJsonArray(key)) {
                children.add(child.getAsJsonObject());
            }
        }
        return children;
    }

    /**
     * Each of a store's products with its sub category: {subCategory, product}.
     */
    private static List<JsonObject[]> products(JsonObject store) {
        List<JsonObject[]> found = new ArrayList<>();
        for (JsonObject category : children(store, "categories")) {
            for (JsonObject subCategory : children(category, "sub_categories")) {
                for (JsonObject product : children(subCategory, "products")) {
                    found.add(new JsonObject[]{subCategory, product});
                }
            }
        }
        return found;
    }

    private static JsonObject product(JsonObject product, String base) {
        JsonObject row = product.deepCopy();
        row.addProperty("photo", base + "images/product/" + product.get("id").getAsString() + ".png");
        return row;
    }

    private static JsonObject idName(JsonObject item) {
        JsonObject row = new JsonObject();
        row.add("id", item.get("id"));
        row.add("name", item.get("name"));
        return row;
    }

    private static JsonObject data(JsonElement data) {
        JsonObject reply = reply(true, "Success");
        reply.add("data", data);
        return reply;
    }

    private static JsonObject reply(boolean status, String message) {
        JsonObject reply = new JsonObject();
        reply.addProperty("status", status);
        reply.addProperty("message", message);
        return reply;
    }
}
