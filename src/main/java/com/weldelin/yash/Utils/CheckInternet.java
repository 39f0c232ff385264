package com.weldelin.yash.Utils;

import android.content.Context;

/**
 * Holds the context for connectivity checks. The checks themselves are in StringUtils.
 */
public class CheckInternet {
    private final Context mContext;

    public CheckInternet(Context context) {
        mContext = context;
    }
}
