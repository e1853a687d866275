// Stand-in for jzxiang TimePickerDialog (not served by any registry here): the app only declares a field of this type and never creates one.
package com.jzxiang.pickerview;

public class TimePickerDialog {
}
