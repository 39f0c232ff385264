package com.weldelin.yash.Interface;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * One Retrofit for the whole app. The backend's base URL is the "api.baseUrl" system property, by
 * default the backend stand-in on this machine.
 */
public class ApiClient {
    public static final String BASE_URL = System.getProperty("api.baseUrl", "http://localhost:8765/");
    private static Retrofit retrofit = null;

    public static Retrofit getClient() {
        if (retrofit == null) {
            retrofit = new Retrofit.Builder()
                    .baseUrl(BASE_URL)
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();
        }
        return retrofit;
    }
}
