/*
 * Callback that adapters use to report a clicked row position and view.
 */
package com.symelin.gym.adapter;

import android.view.View;

public interface OnItemClickListener {
    public void onItemClick(int position, View v);
}
