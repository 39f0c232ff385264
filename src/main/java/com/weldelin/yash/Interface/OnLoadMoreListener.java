/*
 * Single-method callback that a caller implements to be told to load more items.
 */
package com.weldelin.yash.Interface;

public interface OnLoadMoreListener {
    void onLoadMore();
}
