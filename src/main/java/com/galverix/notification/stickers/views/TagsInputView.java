/*
 * Wraps an editable EditTag widget. getTagsList returns the widget's current tags, and setTagsList
 * passes a new list to CommonUtils.resetTagList to load into it. Each accessor looks the widget up
 * by id instead of keeping it in a field.
 */
package com.galverix.notification.stickers.views;

import android.content.Context;
import android.widget.RelativeLayout;

import com.galverix.notification.stickers.R;
import com.galverix.notification.stickers.utils.CommonUtils;

import java.util.List;

import me.originqiu.library.EditTag;

public class TagsInputView extends RelativeLayout {
	String label = "";
	public TagsInputView(Context context) {
		super(context);
		setupView(context);
	}
	public TagsInputView(Context context, String prefName) {
		super(context);
		setupView(context);
	}
	private void setupView(Context context) {
		inflate(context, R.layout.tags_input, this);
		EditTag editTag = this.findViewById(R.id.edit_tag_view);
		editTag.setEditable(true);
	}

	public List<String> getTagsList() {
		EditTag editTag = this.findViewById(R.id.edit_tag_view);
		return editTag.getTagList();
	}

	public void setTagsList(List<String> tagsList) {
		EditTag editTag = this.findViewById(R.id.edit_tag_view);
		CommonUtils.resetTagList(tagsList, editTag);
	}
}
