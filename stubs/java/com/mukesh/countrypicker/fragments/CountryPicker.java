// Stand-in for com.mukesh.countrypicker's CountryPicker (not served by any reachable registry),
// written from International's country button: a dialog listing the countries to choose one.
package com.mukesh.countrypicker.fragments;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.mukesh.countrypicker.interfaces.CountryPickerListener;

import java.text.Collator;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Locale;

/**
 * Lists every country of java.util.Locale.getISOCountries() by its display name in the default
 * locale, sorted by that name; a tap calls the listener with the name and the code. There is no
 * data file here: no dialling code (dialCode is "", International does not read it) and no flag
 * (flagDrawableResID is 0, which International's setCompoundDrawablesWithIntrinsicBounds takes as
 * none). The views are made in code.
 */
public class CountryPicker extends DialogFragment {

    private static final String TITLE = "title";

    private CountryPickerListener listener;

    public static CountryPicker newInstance(String title) {
        CountryPicker picker = new CountryPicker();
        Bundle args = new Bundle();
        args.putString(TITLE, title);
        picker.setArguments(args);
        return picker;
    }

    public void setListener(CountryPickerListener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (getDialog() != null && getArguments() != null) {
            getDialog().setTitle(getArguments().getString(TITLE));
        }

        final String[][] countries = countries();
        ListView list = new ListView(getActivity());
        list.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return countries.length;
            }

            @Override
            public Object getItem(int position) {
                return countries[position][0];
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView row = (TextView) convertView;
                if (row == null) {
                    row = new TextView(parent.getContext());
                    int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12,
                            parent.getResources().getDisplayMetrics());
                    row.setPadding(pad, pad, pad, pad);
                    row.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                }
                row.setText(countries[position][0]);
                return row;
            }
        });
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (listener != null) {
                    listener.onSelectCountry(countries[position][0], countries[position][1], "", 0);
                }
            }
        });
        return list;
    }

    /**
     * {display name, ISO code} pairs, sorted by name.
     */
    private static String[][] countries() {
        String[] codes = Locale.getISOCountries();
        String[][] countries = new String[codes.length][];
        for (int i = 0; i < codes.length; i++) {
            countries[i] = new String[]{new Locale("", codes[i]).getDisplayCountry(), codes[i]};
        }
        final Collator collator = Collator.getInstance();
        Arrays.sort(countries, new Comparator<String[]>() {
            @Override
            public int compare(String[] a, String[] b) {
                return collator.compare(a[0], b[0]);
            }
        });
        return countries;
    }
}
