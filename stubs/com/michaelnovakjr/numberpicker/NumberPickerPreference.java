package com.michaelnovakjr.numberpicker;

import android.content.Context;
import android.content.res.TypedArray;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.NumberPicker;

/**
 * Stands in for the number picker preference library, which no repository serves: a dialog with
 * the platform NumberPicker that stores an int and hands the change listener an Integer.
 */
public class NumberPickerPreference extends DialogPreference {

    /**
     * The range until setRange changes it.
     */
    private int min = 1;
    private int max = 9;
    private int value;
    private NumberPicker picker;

    public NumberPickerPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setRange(int min, int max) {
        this.min = min;
        this.max = max;
    }

    @Override
    protected View onCreateDialogView() {
        picker = new NumberPicker(getContext());
        picker.setMinValue(min);
        picker.setMaxValue(max);
        // The stored value may have been changed elsewhere, as when the screen count shrinks.
        picker.setValue(getPersistedInt(value));
        return picker;
    }

    @Override
    protected void onDialogClosed(boolean positiveResult) {
        if (positiveResult) {
            // Takes a number typed into the picker's field.
            picker.clearFocus();
            int newValue = picker.getValue();
            if (callChangeListener(Integer.valueOf(newValue))) {
                value = newValue;
                persistInt(newValue);
            }
        }
    }

    @Override
    protected Object onGetDefaultValue(TypedArray a, int index) {
        return a.getInt(index, min);
    }

    @Override
    protected void onSetInitialValue(boolean restorePersistedValue, Object defaultValue) {
        value = restorePersistedValue ? getPersistedInt(value) : (Integer) defaultValue;
    }
}
