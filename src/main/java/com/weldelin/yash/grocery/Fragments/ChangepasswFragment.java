/*
 * Lets a signed-in user change their password by entering the current password, a new one and a
 * confirmation, then sending the change to the server. The view setup reads the stored user id and
 * wires the submit button. A click runs the local checks first and makes the Retrofit call only
 * when they pass. On a success status it shows a toast and pops this screen off the back stack.
 */
package com.weldelin.yash.grocery.Fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.weldelin.yash.Interface.APIinterface;
import com.weldelin.yash.Interface.ApiClient;
import com.weldelin.yash.R;
import com.weldelin.yash.Utils.PreferenceRequestHelper;
import com.weldelin.yash.grocery.pojo.loginPojo;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ChangepasswFragment extends Fragment implements View.OnClickListener {
    private APIinterface apiClient;
    private Button btnSubmit;
    private EditText etConfirm;
    private EditText etNew;
    private EditText etOld;
    private ProgressBar pgProgress;

    private PreferenceRequestHelper prefsObj;
    private String userId = "";

    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View inflate = layoutInflater.inflate(R.layout.fragment_change_passwd, null);
        Initialize_Components(inflate);
        return inflate;
    }

    /**
     * The user id is read once here. If it was never stored, the empty default is what gets sent
     * to the server.
     */
    private void Initialize_Components(View view) {
        this.btnSubmit = view.findViewById(R.id.btnSubmit);
        this.etConfirm = view.findViewById(R.id.etConfirm);
        this.etNew = view.findViewById(R.id.etNew);
        this.etOld = view.findViewById(R.id.etOld);
        this.pgProgress = view.findViewById(R.id.pgProgress);
        this.apiClient = ApiClient.getClient().create(APIinterface.class);
        this.prefsObj = new PreferenceRequestHelper(getActivity());
        this.userId = this.prefsObj.getStringValue("userid", "");
        this.btnSubmit.setOnClickListener(this);
    }

    public void onClick(View view) {
        if (view.getId() == R.id.btnSubmit && valid()) {
            changepassword();
        }
    }

    /**
     * Checks run in order and stop at the first failure, so each click marks at most one field.
     * For example, old "a", new "b" and confirm "c" gives the "Password Mismatch" error on
     * etConfirm. An empty confirm field with a non-empty new password fails through the mismatch
     * branch.
     */
    private boolean valid() {
        if (this.etOld.getText().toString().length() == 0) {
            this.etOld.setError("Current Password");
            return false;
        } else if (this.etNew.getText().toString().length() == 0) {
            this.etNew.setError("New Password");
            return false;
        } else if (this.etNew.getText().toString().equals(this.etConfirm.getText().toString())) {
            return true;
        } else {
            this.etConfirm.setError("Password Mismatch");
            return false;
        }
    }

    /**
     * The field text is read when the call is built, so later edits do not change a request that
     * is already in flight.
     */
    private void changepassword() {
        this.pgProgress.setVisibility(View.VISIBLE);
        this.apiClient.changePassword(this.userId, this.etOld.getText().toString(), this.etNew.getText().toString()).enqueue(new Callback<loginPojo>() {
            public void onResponse(Call<loginPojo> call, Response<loginPojo> response) {
                ChangepasswFragment.this.pgProgress.setVisibility(View.GONE);
                // A non-2xx response only hides the progress bar and shows no message.
                if (response.isSuccessful()) {
                    if (response.body().getStatus()) {
                        // The callback can arrive after the fragment has detached, so the toast
                        // needs a live activity.
                        if (ChangepasswFragment.this.getActivity() != null) {
                            try {
                                Toast.makeText(ChangepasswFragment.this.getActivity(), "Password Changed", Toast.LENGTH_SHORT).show();
                                // popBackStackImmediate can throw once the state is saved. The
                                // empty catch swallows that error and any other.
                                ChangepasswFragment.this.getFragmentManager().popBackStackImmediate();
                            } catch (Exception e) {
                            }
                        }
                    } else if (ChangepasswFragment.this.getActivity() != null) {
                        // When the server reports failure, its own message text is shown as it is,
                        // while an activity is attached.
                        Toast.makeText(ChangepasswFragment.this.getActivity(), response.body().getMessage(), Toast.LENGTH_SHORT).show();
                    }
                }
            }

            // A network failure hides the progress bar without telling the user.
            public void onFailure(Call<loginPojo> call, Throwable th) {
                ChangepasswFragment.this.pgProgress.setVisibility(View.GONE);
            }
        });
    }
}
