/*
 * Tab listing the emoticons array entries as ready items, with adapter type 3.
 */
package com.privavex.chatstyle.fragments;

import com.privavex.chatstyle.R;

public class EmoticonFragment extends ItemsFragment {

    public EmoticonFragment() {
        super(R.array.emoticons, 3);
    }
}
