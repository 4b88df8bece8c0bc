/*
 * Custom dislike dialog for the ad SDK's base class. It flattens the given filter words into one
 * list, shows each word as a centered text row in the list view from its layout, and reports the
 * tapped word to an optional listener. The constructor builds the list once and the adapter reads
 * it. An item click closes the dialog before calling the listener. The same list view id goes both
 * to findViewById in onCreate and to the base class through getTTDislikeListViewIds.
 */
package com.evneren.flash.dialog;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bytedance.sdk.openadsdk.FilterWord;
import com.bytedance.sdk.openadsdk.TTDislikeDialogAbstract;
import com.bytedance.sdk.openadsdk.dislike.TTDislikeListView;
import com.evneren.flash.R;

import java.util.ArrayList;
import java.util.List;

public final class DislikeDialog extends TTDislikeDialogAbstract {
    public interface OnFilterWordSelectedListener {
        void onFilterWordSelected(FilterWord filterWord);
    }

    /**
     * May stay null; a click then only closes the dialog.
     */
    public OnFilterWordSelectedListener listener;
    /**
     * Never null, since flatten always returns a new list, even for null input.
     */
    final List<FilterWord> words;

    public DislikeDialog(Context context, List<FilterWord> filterWords) {
        super(context);
        words = flatten(filterWords);
    }

    // Words with second-level options are replaced by those options.
    private List<FilterWord> flatten(List<FilterWord> filterWords) {
        // Example: [A, B with options B1 and B2, C] becomes [A, B1, B2, C]; the parent B is
        // dropped, and deeper levels are flattened the same way.
        List<FilterWord> list = new ArrayList<>();
        if (filterWords != null) {
            for (FilterWord filterWord : filterWords) {
                if (filterWord.hasSecondOptions()) {
                    list.addAll(flatten(filterWord.getOptions()));
                } else {
                    list.add(filterWord);
                }
            }
        }
        return list;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TTDislikeListView listView = findViewById(R.id.lv_dislike_custom);
        listView.setAdapter(new DislikeAdapter());
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The dialog closes first; if the item lookup throws, the listener still runs but
                // receives null, so listeners must handle a null word.
                dismiss();
                if (listener != null) {
                    FilterWord filterWord = null;
                    try {
                        filterWord = (FilterWord) parent.getAdapter().getItem(position);
                    } catch (Throwable ignored) {
                    }
                    listener.onFilterWordSelected(filterWord);
                }
            }
        });
    }

    @Override
    public final int[] getTTDislikeListViewIds() {
        return new int[] { R.id.lv_dislike_custom };
    }

    @Override
    public final int getLayoutId() {
        return R.layout.dialog_dislike_custom;
    }

    @Override
    public final ViewGroup.LayoutParams getLayoutParams() {
        return null;
    }

    final class DislikeAdapter extends BaseAdapter {
        @Override
        public final int getCount() {
            return words == null ? 0 : words.size();
        }

        @Override
        public final Object getItem(int position) {
            return words == null ? null : words.get(position);
        }

        @Override
        public final long getItemId(int position) {
            // The position doubles as the row id.
            return position;
        }

        @Override
        public final View getView(int position, View convertView, ViewGroup parent) {
            final FilterWord filterWord = (FilterWord) getItem(position);
            // A new TextView is built only when no view is recycled; its padding is 40 pixels per
            // side, not dp. A recycled view is cast to TextView, which holds because this adapter
            // creates no other view type.
            if (convertView == null) {
                TextView textView = new TextView(getContext());
                convertView = textView;
                textView.setPadding(40, 40, 40, 40);
                textView.setTextColor(Color.BLACK);
                textView.setGravity(Gravity.CENTER);
                textView.setText(filterWord.getName());
                textView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            } else {
                ((TextView) convertView).setText(filterWord.getName());
            }
            return convertView;
        }
    }
}
