/*
 * Tab listing the decorations array entries as ready items, with adapter type 1.
 */
package com.privavex.chatstyle.fragments;

import com.privavex.chatstyle.R;

public class DecorationFragment extends ItemsFragment {

    public DecorationFragment() {
        super(R.array.decorations, 1);
    }
}
