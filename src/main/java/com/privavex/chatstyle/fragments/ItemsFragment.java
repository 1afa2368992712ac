/*
 * Base tab that inflates fragment_items and fills a StyleAdapter from loadItems. On a tap it hands
 * the item's content, style string, plain text and type to MainActivity.openTextContent.
 * Subclasses choose the string array and type through the constructor, and they may override
 * loadItems and plainText. The default treats each array entry as both its content and its plain
 * text, with no style string. items and adapter are package-visible so TextFragment can re-render
 * and refresh them.
 */
package com.privavex.chatstyle.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.privavex.chatstyle.MainActivity;
import com.privavex.chatstyle.R;
import com.privavex.chatstyle.StyleAdapter;
import com.privavex.chatstyle.TextStyle;

import java.util.ArrayList;

/**
 * A tab listing the ready items of one string array. A tap on a row opens it on the content
 * screen.
 */
public abstract class ItemsFragment extends Fragment {
    /**
     * The click listener indexes this list, so loadItems must assign it the same list it returns,
     * or a tap would open the wrong item.
     */
    ArrayList<TextStyle> items = new ArrayList<TextStyle>();
    StyleAdapter adapter;
    private final int itemsArray;
    private final int type;

    ItemsFragment(int itemsArray, int type) {
        this.itemsArray = itemsArray;
        this.type = type;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_items, container, false);
        RecyclerView list = (RecyclerView) view.findViewById(R.id.rv_items);
        list.setLayoutManager(new LinearLayoutManager(getContext()));
        // Created before loadItems runs, so an override can reach it. TextFragment's watcher uses
        // it to notify.
        adapter = new StyleAdapter(getContext(), type);
        adapter.setStyles(loadItems(view));
        adapter.setOnItemClickListener(new StyleAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // The position comes from StyleHolder, and items is the list that was given to
                // setStyles, so both index the same rows.
                TextStyle item = items.get(position);
                // Passed for two parameters. MainActivityTest shows that typing Hi and then
                // tapping a style yields normalStyle Hi in the started intent.
                String plain = plainText(item);
                ((MainActivity) getActivity()).openTextContent(item.content, item.styleString, plain, plain, adapter.type);
            }
        });
        list.setAdapter(adapter);
        return view;
    }

    /**
     * Each item shows its array entry, which is also the plain text it came from.
     */
    ArrayList<TextStyle> loadItems(View view) {
        // A new list on every call, so running onCreateView again does not append duplicate rows.
        items = new ArrayList<TextStyle>();
        for (String entry : getResources().getStringArray(itemsArray)) {
            TextStyle item = new TextStyle();
            item.content = entry;
            items.add(item);
        }
        return items;
    }

    /**
     * The base version returns the entry itself, because these items are not restyled.
     */
    String plainText(TextStyle item) {
        return item.content;
    }
}
