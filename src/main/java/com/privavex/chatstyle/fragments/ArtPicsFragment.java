/*
 * Tab listing the art_pics array entries as ready items, with adapter type 2.
 */
package com.privavex.chatstyle.fragments;

import com.privavex.chatstyle.R;

public class ArtPicsFragment extends ItemsFragment {

    public ArtPicsFragment() {
        super(R.array.art_pics, 2);
    }
}
