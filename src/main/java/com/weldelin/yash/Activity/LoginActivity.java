/*
 * Gates entry on a stored user id: when "userid" is already in the preferences, onCreate opens
 * MainActivity and finishes before inflating any layout. Otherwise onClick checks that both fields
 * are non-empty, and _funLogin sends them through Retrofit asynchronously. A true status in a 2xx
 * reply writes the user's id, coordinates and address to the preferences, which is what lets the
 * next launch skip the form. One lazily created progress dialog covers each request and is closed
 * in both callbacks.
 */
package com.weldelin.yash.Activity;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.weldelin.yash.Interface.APIinterface;
import com.weldelin.yash.Interface.ApiClient;
import com.weldelin.yash.R;
import com.weldelin.yash.Utils.PreferenceRequestHelper;
import com.weldelin.yash.grocery.pojo.loginPojo;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Launcher screen. A user who has logged in before goes straight on to MainActivity; otherwise the
 * phone and password are checked by the server, and the user's record is stored.
 */
public class LoginActivity extends AppCompatActivity implements View.OnClickListener {
    private EditText etMobile, etPasswd;
    private Button btnLogin;
    private TextView tvRegister;
    private APIinterface apiClient;
    private PreferenceRequestHelper prefsObj;
    private ProgressDialog pDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        prefsObj = new PreferenceRequestHelper(this);
        // The empty default makes a missing key count as logged out.
        if (!prefsObj.getStringValue("userid", "").isEmpty()) {
            openMain();
            // Returning here skips setContentView, so on this path none of the view fields are
            // set.
            return;
        }
        setContentView(R.layout.activity_login);
        Initialize_Components();
        // Registration, Home and Cart read the location and never ask for it themselves.
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION}, 1);
    }

    private void Initialize_Components() {
        apiClient = ApiClient.getClient().create(APIinterface.class);
        etMobile = (EditText) findViewById(R.id.etMobile);
        etPasswd = (EditText) findViewById(R.id.etPasswd);
        btnLogin = (Button) findViewById(R.id.btnLogin);
        tvRegister = (TextView) findViewById(R.id.tvRegister);
        btnLogin.setOnClickListener(this);
        tvRegister.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnLogin:
                // Only emptiness is checked, one field at a time: the password error appears only
                // once the mobile is filled.
                if (etMobile.getText().toString().length() == 0) {
                    etMobile.setError("Mobile");
                } else if (etPasswd.getText().toString().length() == 0) {
                    etPasswd.setError("Password");
                } else {
                    _funLogin();
                }
                break;
            case R.id.tvRegister:
                startActivity(new Intent(this, RegistrationActivity.class));
                break;
        }
    }

    private void _funLogin() {
        showProgressDialog();
        // Retrofit delivers these callbacks on the main thread, so views and toasts are touched
        // directly.
        apiClient.userLogin(etMobile.getText().toString(), etPasswd.getText().toString()).enqueue(new Callback<loginPojo>() {
            @Override
            public void onResponse(Call<loginPojo> call, Response<loginPojo> response) {
                dismissProgressDialog();
                // A 2xx reply still carries the server's own verdict in status; a false one shows
                // the server's message.
                if (response.isSuccessful()) {
                    if (response.body().getStatus()) {
                        prefsObj.setValue("userid", response.body().getId());
                        prefsObj.setValue("lat", response.body().getLat());
                        prefsObj.setValue("lng", response.body().getLng());
                        prefsObj.setValue("address", response.body().getAddress());
                        openMain();
                    } else {
                        Toast.makeText(LoginActivity.this, response.body().getMessage(), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    // Any non-2xx reply gets a generic message without reading a body.
                    Toast.makeText(LoginActivity.this, "There is some problem.Try again", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<loginPojo> call, Throwable t) {
                // Reached when no usable reply arrived, such as a network error or a body Gson
                // could not parse.
                dismissProgressDialog();
                Toast.makeText(LoginActivity.this, "Please check your internet", Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void openMain() {
        startActivity(new Intent(this, MainActivity.class));
        // finish drops this screen, so Back from MainActivity does not return here.
        finish();
    }

    private void showProgressDialog() {
        // Any exception while building or showing the dialog is caught, so the request is still
        // sent even if the dialog cannot be shown.
        try {
            if (pDialog == null) {
                pDialog = new ProgressDialog(this);
                pDialog.setMessage("Loading. Please wait...");
                pDialog.setIndeterminate(false);
                // Cancelable, so Back can close it while the request keeps running; the callbacks
                // still arrive later.
                pDialog.setCancelable(true);
            }
            pDialog.show();
        } catch (Exception e) {
        }
    }

    private void dismissProgressDialog() {
        try {
            // isShowing avoids dismissing a dialog that was never shown or was already cancelled.
            if (pDialog != null && pDialog.isShowing()) {
                pDialog.dismiss();
            }
        } catch (Exception e) {
        }
    }
}
