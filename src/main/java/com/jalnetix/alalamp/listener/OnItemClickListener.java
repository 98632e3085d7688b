/*
 * DialogUtil hands it to its adapters; position indexes the adapter's data.
 */
package com.jalnetix.alalamp.listener;

import android.view.View;

/**
 * 条目点击回调
 */
public interface OnItemClickListener {
    void onItemClick(int position, View view);
}
