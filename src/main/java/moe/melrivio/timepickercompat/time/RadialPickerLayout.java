package moe.melrivio.timepickercompat.time;

import android.content.Context;
import android.widget.TimePicker;

/**
 * The view the time is picked on: the framework's TimePicker.
 */
public class RadialPickerLayout extends TimePicker {

    public RadialPickerLayout(Context context) {
        super(context);
    }
}
