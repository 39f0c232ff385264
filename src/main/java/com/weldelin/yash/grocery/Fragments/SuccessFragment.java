package com.weldelin.yash.grocery.Fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.weldelin.yash.Activity.MainActivity;
import com.weldelin.yash.R;

/**
 * Shown once an order is placed, with the customer-care number from the "number" argument;
 * the bar's cart count follows the cleared cart.
 */
public class SuccessFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_success, null);
        TextView tvNumber = (TextView) view.findViewById(R.id.tvNumber);
        if (getArguments() != null) {
            tvNumber.setText("Customer care: " + getArguments().getString("number"));
        }
        ((MainActivity) getActivity()).updateCartcount();
        return view;
    }
}
