// Stand-in for the custom.vg tag-flow list (not served by any registry here): item tap callback of CustomListView (parent is null: the list is not an AdapterView).
package com.custom.vg.list;

import android.view.View;
import android.widget.AdapterView;

public interface OnItemClickListener {
    void onItemClick(AdapterView<?> parent, View view, int position, long id);
}
