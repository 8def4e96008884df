/*
 * Callback that receives a single int position when invoked.
 */
package com.tallalia.dtzm.inter;

public interface OnItemClick {
    void onItemClick(int postion);
}
