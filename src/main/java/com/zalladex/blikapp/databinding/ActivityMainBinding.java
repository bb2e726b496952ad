/*
 * Inflates activity_main once, without a parent, and looks up its splash group, splash text and
 * WebView by id. It keeps them as final fields, so callers reach them without repeating the
 * lookups.
 */
package com.zalladex.blikapp.databinding;

import android.view.LayoutInflater;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalladex.blikapp.R;

/**
 * The binding that view binding generates from activity_main: its root and the views with ids.
 */
public final class ActivityMainBinding {
    private final FrameLayout rootView;
    public final LinearLayout splashGroup;
    public final TextView splashText;
    public final WebView webView;

    private ActivityMainBinding(FrameLayout rootView) {
        this.rootView = rootView;
        this.splashGroup = rootView.findViewById(R.id.splashGroup);
        this.splashText = rootView.findViewById(R.id.splashText);
        this.webView = rootView.findViewById(R.id.webView);
    }

    public FrameLayout getRoot() {
        return rootView;
    }

    public static ActivityMainBinding inflate(LayoutInflater inflater) {
        // The inflated root is cast to FrameLayout, so the layout's top element must be one; an id
        // the layout lacks leaves that field null.
        return new ActivityMainBinding((FrameLayout) inflater.inflate(R.layout.activity_main, null, false));
    }
}
