/*
 * Shows the payment details of the selected shop. It reads the shop id from preferences, fetches
 * that shop's payment modes, and fills three fixed slots, one per provider. Each slot gets a QR
 * image loaded through Picasso and a UPI code in a text view. Each of the three copy buttons puts
 * the text of its slot's code view on the clipboard. The fetch runs once, from onCreateView, after
 * all views are bound.
 */
package com.weldelin.yash.grocery.Fragments;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.weldelin.yash.Interface.APIinterface;
import com.weldelin.yash.Interface.ApiClient;
import com.weldelin.yash.R;
import com.weldelin.yash.Utils.PreferenceRequestHelper;
import com.weldelin.yash.grocery.pojo.payment;
import com.squareup.picasso.Picasso;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PaymentFragment extends Fragment implements View.OnClickListener {

    /**
     * Slot 1 is Paytm, slot 2 Google Pay and slot 3 PhonePe, matching the provider names checked
     * in getPaymentdetails and the button that copies each code.
     */
    private ImageView image1,image2,image3;
    private TextView tvImage1,tvImage2,tvImage3,etpaytm;
    private TextView etgpay;
    private TextView etphonepay;
    private Button btnsubmit,btnsubmit1,btnsubmit2;
    private APIinterface apiClient;
    private PreferenceRequestHelper prefsObj;


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_payment, null);

        image1 = view.findViewById(R.id.image1);
        image2 = view.findViewById(R.id.image2);
        image3 = view.findViewById(R.id.image3);
        tvImage1 = view.findViewById(R.id.tvImage1);
        tvImage2 = view.findViewById(R.id.tvImage2);
        tvImage3 = view.findViewById(R.id.tvImage3);
        etpaytm = view.findViewById(R.id.etpaytm);
        btnsubmit = view.findViewById(R.id.btnsubmit);
        etgpay = view.findViewById(R.id.etgpay);
        btnsubmit1 = view.findViewById(R.id.btnsubmit1);
        etphonepay = view.findViewById(R.id.etphonepay);
        btnsubmit2 = view.findViewById(R.id.btnsubmit2);

        btnsubmit.setOnClickListener(this);
        btnsubmit1.setOnClickListener(this);
        btnsubmit2.setOnClickListener(this);
        tvImage1.setOnClickListener(this);
        tvImage2.setOnClickListener(this);
        tvImage3.setOnClickListener(this);
        apiClient =  ApiClient.getClient().create(APIinterface.class);
        prefsObj = new PreferenceRequestHelper(getActivity());

        // Runs last, because its callback writes into the views and uses apiClient and prefsObj
        // bound above.
        getPaymentdetails();

        return view;
    }

    private void getPaymentdetails() {

        // The id comes from the "selectshopid" preference and is sent as read, even when only the
        // empty default is found.
        String shopId = prefsObj.getStringValue("selectshopid", "");

        apiClient.getPaymentModeByShopId(shopId).enqueue(new Callback<payment>() {
            @Override
            public void onResponse(Call<payment> call, Response<payment> response) {
             // Only a 2xx reply with status true, while attached, changes the slots; every other
             // outcome leaves them as the layout defines them.
             if(response.isSuccessful()){
                 if(response.body().getStatus()){
                     if(getActivity() !=null){

                       try {
                           // Provider names must match exactly, case included. Entries with any
                           // other provider are ignored, and when two entries share a provider the
                           // later one overwrites that slot.
                           for (int i = 0; i < response.body().getData().size(); i++) {

                               if (response.body().getData().get(i).getProvider().equals("Paytm")) {
                                    // Picasso loads the QR image asynchronously, so the image may
                                    // appear after the code text.
                                    Picasso.get().load(response.body().getData().get(i).getQrCode()).into(image1);
                                    etpaytm.setText(response.body().getData().get(i).getUpi_code());

                               } else if (response.body().getData().get(i).getProvider().equals("Google Pay")) {
                                  Picasso.get().load(response.body().getData().get(i).getQrCode()).into(image2);
                                  etgpay.setText(response.body().getData().get(i).getUpi_code());

                               } else if (response.body().getData().get(i).getProvider().equals("PhonePe")) {
                                Picasso.get().load(response.body().getData().get(i).getQrCode()).into(image3);
                                etphonepay.setText(response.body().getData().get(i).getUpi_code());

                               }

                           }
                       }catch (Exception  e){}

                     }
                 }
             }
            }

            // A network failure leaves every slot as the layout defines it, with no message.
            @Override
            public void onFailure(Call<payment> call, Throwable t) {

            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId())
        {
            case R.id.btnsubmit:
                // The copy takes whatever text the view holds at the moment of the click, so
                // before the fetch finishes it copies the layout's own text.
                ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                // "label" is the clip's description; only the code text is pasted.
                ClipData clip = ClipData.newPlainText("label", etpaytm.getText().toString());
                clipboard.setPrimaryClip(clip);
                if(getActivity()!=null){
                    Toast.makeText(getActivity(),"Copied",Toast.LENGTH_SHORT).show();
                }
                break;
            // Same as above for the Google Pay slot.
            case R.id.btnsubmit1:
                ClipboardManager clipboard1 = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clip1 = ClipData.newPlainText("label", etgpay.getText().toString());
                clipboard1.setPrimaryClip(clip1);
                if(getActivity() != null){
                    Toast.makeText(getActivity(),"Copied",Toast.LENGTH_SHORT).show();
                }
                break;
            // Same as above for the PhonePe slot.
            case R.id.btnsubmit2:
                ClipboardManager clipboard2 = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clip2 = ClipData.newPlainText("label", etphonepay.getText().toString());
                clipboard2.setPrimaryClip(clip2);
                if( getActivity()!=null){
                    Toast.makeText(getActivity(),"Copied",Toast.LENGTH_SHORT).show();
                }
                break;

        }

    }
}
