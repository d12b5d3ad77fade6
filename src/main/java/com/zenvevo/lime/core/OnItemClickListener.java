/*
 * Callback reporting a click on a view at a list position.
 */
package com.zenvevo.lime.core;

import android.view.View;

public interface OnItemClickListener {
    void onItemClick(View view, int position);
}
