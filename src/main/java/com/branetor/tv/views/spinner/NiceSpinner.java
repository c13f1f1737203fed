/*
 * Wraps AppCompatSpinner with a string ArrayAdapter and filters its selection events.
 * selectedIndex holds the last reported position, and the wrapped listener forwards a selection
 * only when the position differs. The index starts at 0 and is reset to 0 with each new data set,
 * so the automatic selection of entry 0 after layout is swallowed.
 */
package com.branetor.tv.views.spinner;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import androidx.appcompat.widget.AppCompatSpinner;

import java.util.List;

/**
 * A dropdown of labels that reports only a pick of another entry, not the first layout's
 * selection of entry 0.
 */
public class NiceSpinner extends AppCompatSpinner {

    private int selectedIndex = 0;

    public NiceSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void attachDataSource(List<String> dataset) {
        selectedIndex = 0;
        ArrayAdapter<String> adapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_spinner_item, dataset);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        setAdapter(adapter);
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    public void setOnSpinnerItemSelectedListener(OnSpinnerItemSelectedListener listener) {
        // Each call replaces the previously set listener.
        setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Example: after entry 2 is picked, choosing entry 0 is reported and stores 0.
                if (position == selectedIndex) return;
                selectedIndex = position;
                listener.onItemSelected(NiceSpinner.this, view, position, id);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    public interface OnSpinnerItemSelectedListener {
        void onItemSelected(NiceSpinner parent, View view, int position, long id);
    }
}
