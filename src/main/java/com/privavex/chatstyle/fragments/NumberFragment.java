/*
 * Tab listing the numbers array entries as ready items, with adapter type 4.
 */
package com.privavex.chatstyle.fragments;

import com.privavex.chatstyle.R;

public class NumberFragment extends ItemsFragment {

    public NumberFragment() {
        super(R.array.numbers, 4);
    }
}
