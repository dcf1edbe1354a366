// Stand-in for the EditTag view library (me.originqiu.library), which no registry here serves: a
// small working tag box. One TextView per tag, then an input shown only while editable; while
// editable, Enter adds the typed tag and a tapped tag is removed.
package me.originqiu.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class EditTag extends LinearLayout {

    private final List<String> tags = new ArrayList<String>();
    private final EditText input;
    private boolean editable;

    private final OnClickListener removeOnTap = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (editable) {
                tags.remove(indexOfChild(v));
                refresh();
            }
        }
    };

    public EditTag(Context context) {
        this(context, null);
    }

    public EditTag(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        input = new EditText(context);
        input.setSingleLine(true);
        input.setImeOptions(EditorInfo.IME_ACTION_DONE);
        input.setVisibility(GONE);
        input.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // IME action (no event) or Enter key: act once, on the key down.
                if (editable && (event == null || event.getAction() == KeyEvent.ACTION_DOWN)) {
                    String tag = input.getText().toString().trim();
                    if (tag.length() > 0) {
                        tags.add(tag);
                        input.setText("");
                        refresh();
                    }
                }
                return true;
            }
        });
        addView(input);
    }

    public List<String> getTagList() {
        return new ArrayList<String>(tags);
    }

    public void setTagList(List<String> tagList) {
        tags.clear();
        tags.addAll(tagList);
        refresh();
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
        input.setVisibility(editable ? VISIBLE : GONE);
        refresh();
    }

    // Removes each named tag once; null names are ignored.
    public void removeTag(String... names) {
        for (String name : names) {
            if (name != null) {
                tags.remove(name);
            }
        }
        refresh();
    }

    private void refresh() {
        removeViews(0, getChildCount() - 1);
        for (int i = 0; i < tags.size(); i++) {
            TextView tagView = new TextView(getContext());
            tagView.setText(tags.get(i));
            tagView.setOnClickListener(removeOnTap);
            // Not clickable while read-only, so taps reach this box's own click listener.
            tagView.setClickable(editable);
            addView(tagView, i);
        }
    }
}
