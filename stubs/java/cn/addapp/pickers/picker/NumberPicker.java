// Stand-in for AddApp pickers (not served by any registry here): a dialog with a number wheel over a range, a label and a confirm button that reports the picked number.
package cn.addapp.pickers.picker;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

public class NumberPicker {

    public interface OnNumberPickListener {
        void onNumberPicked(int index, Number item);
    }

    private final Activity activity;
    private int width;
    private boolean canLoop = true;
    private int start;
    private int step = 1;
    private int count;
    private int selectedIndex;
    private String label = "";
    private OnNumberPickListener listener;

    public NumberPicker(Activity activity) {
        this.activity = activity;
    }

    public int getScreenWidthPixels() {
        return activity.getResources().getDisplayMetrics().widthPixels;
    }

    /** Width of the dialog in pixels. */
    public void setWidth(int width) {
        this.width = width;
    }

    public void setCanLoop(boolean canLoop) {
        this.canLoop = canLoop;
    }

    /** Accepted for compatibility: the platform wheel draws its own lines. */
    public void setLineVisible(boolean visible) {
    }

    /** Accepted for compatibility: the picker is always a wheel. */
    public void setWheelModeEnable(boolean enable) {
    }

    /** Accepted for compatibility: the platform wheel shows a fixed number of rows. */
    public void setOffset(int offset) {
    }

    /** Numbers from start to end (inclusive) in steps of step. */
    public void setRange(int start, int end, int step) {
        this.start = start;
        this.step = step;
        count = (end - start) / step + 1;
    }

    /** Preselects the given number (not index) when it is in the range. */
    public void setSelectedItem(int item) {
        int index = (item - start) / step;
        if (index >= 0 && index < count) selectedIndex = index;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setOnNumberPickListener(OnNumberPickListener listener) {
        this.listener = listener;
    }

    public void show() {
        final android.widget.NumberPicker wheel = new android.widget.NumberPicker(activity);
        String[] values = new String[count];
        for (int i = 0; i < count; i++) values[i] = String.valueOf(start + i * step);
        wheel.setMinValue(0);
        wheel.setMaxValue(count - 1);
        wheel.setDisplayedValues(values);
        wheel.setValue(selectedIndex);
        wheel.setWrapSelectorWheel(canLoop);
        TextView labelView = new TextView(activity);
        labelView.setText(label);
        LinearLayout content = new LinearLayout(activity);
        content.setGravity(Gravity.CENTER);
        content.addView(wheel);
        content.addView(labelView);
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setView(content)
                .setNegativeButton("取消", null)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        selectedIndex = wheel.getValue();
                        if (listener != null) listener.onNumberPicked(selectedIndex, start + selectedIndex * step);
                    }
                })
                .create();
        dialog.show();
        if (width > 0) dialog.getWindow().setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
    }
}
