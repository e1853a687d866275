// Stand-in for the custom.vg tag-flow list (not served by any registry here): the adapter base of CustomListView (a BaseAdapter: getCount/getItem/getItemId/getView, notifyDataSetChanged).
package com.custom.vg.list;

import android.widget.BaseAdapter;

public abstract class CustomAdapter extends BaseAdapter {
}
