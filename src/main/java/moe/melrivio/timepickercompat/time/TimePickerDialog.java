package moe.melrivio.timepickercompat.time;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

/**
 * Dialog for picking an hour and minute on a RadialPickerLayout. Build it with Builder; the
 * listener hears the time when OK is pressed.
 */
public class TimePickerDialog extends DialogFragment {

    private static final String KEY_HOUR_OF_DAY = "hour_of_day";
    private static final String KEY_MINUTE = "minute";
    private static final String KEY_IS_24_HOUR = "is_24_hour";
    private static final String KEY_THEME_DARK = "theme_dark";
    private static final String KEY_PRIMARY_COLOR = "primary_color";

    private OnTimeSetListener mOnTimeSetListener;

    public interface OnTimeSetListener {
        void onTimeSet(RadialPickerLayout view, int hourOfDay, int minute);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A dialog that the system restores, after a rotation for example, has lost its listener;
        // it closes rather than take a time that no one hears.
        if (savedInstanceState != null && mOnTimeSetListener == null) {
            dismiss();
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Bundle args = getArguments();
        final RadialPickerLayout picker = new RadialPickerLayout(getActivity());
        picker.setIs24HourView(args.getBoolean(KEY_IS_24_HOUR));
        picker.setCurrentHour(args.getInt(KEY_HOUR_OF_DAY));
        picker.setCurrentMinute(args.getInt(KEY_MINUTE));

        final AlertDialog dialog = new AlertDialog.Builder(getActivity(),
                args.getBoolean(KEY_THEME_DARK) ? AlertDialog.THEME_DEVICE_DEFAULT_DARK
                        : AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
                .setView(picker)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Text typed into the picker's fields is taken over before it is read.
                        picker.clearFocus();
                        if (mOnTimeSetListener != null) {
                            mOnTimeSetListener.onTimeSet(picker, picker.getCurrentHour(),
                                    picker.getCurrentMinute());
                        }
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create();
        if (args.containsKey(KEY_PRIMARY_COLOR)) {
            dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface d) {
                    int color = args.getInt(KEY_PRIMARY_COLOR);
                    dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(color);
                    dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(color);
                }
            });
        }
        return dialog;
    }

    /**
     * The dark theme and the primary colour apply to the dialog; the framework picker draws its
     * clock in the theme's own colours, so the dark primary, selected and unselected colours of
     * the radial picker are taken but not shown.
     */
    public static class Builder {
        private final Bundle mArgs = new Bundle();
        private OnTimeSetListener mOnTimeSetListener;

        public Builder setThemeDark(boolean themeDark) {
            mArgs.putBoolean(KEY_THEME_DARK, themeDark);
            return this;
        }

        public Builder setPrimaryColor(int color) {
            mArgs.putInt(KEY_PRIMARY_COLOR, color);
            return this;
        }

        public Builder setPrimaryColorDark(int color) {
            return this;
        }

        public Builder setSelectedColor(int color) {
            return this;
        }

        public Builder setUnselectedColor(int color) {
            return this;
        }

        public Builder setOnTimeSetListener(OnTimeSetListener listener) {
            mOnTimeSetListener = listener;
            return this;
        }

        public Builder setHourOfDay(int hourOfDay) {
            mArgs.putInt(KEY_HOUR_OF_DAY, hourOfDay);
            return this;
        }

        public Builder setMinute(int minute) {
            mArgs.putInt(KEY_MINUTE, minute);
            return this;
        }

        public Builder setIs24HourMode(boolean is24HourMode) {
            mArgs.putBoolean(KEY_IS_24_HOUR, is24HourMode);
            return this;
        }

        public TimePickerDialog create() {
            TimePickerDialog dialog = new TimePickerDialog();
            dialog.setArguments(new Bundle(mArgs));
            dialog.mOnTimeSetListener = mOnTimeSetListener;
            return dialog;
        }
    }
}
