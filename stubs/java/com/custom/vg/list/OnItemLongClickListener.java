// Stand-in for the custom.vg tag-flow list (not served by any registry here): item long-press callback of CustomListView (parent is null: the list is not an AdapterView).
package com.custom.vg.list;

import android.view.View;
import android.widget.AdapterView;

public interface OnItemLongClickListener {
    boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id);
}
