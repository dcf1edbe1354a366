/*
 * Binds effect cards into a list as folding cells that carry a summary copy and a detail copy of
 * each card's values. Callers change a card's state through toggleExpanded, expand or collapse by
 * position. getView reads that set to fold or unfold each cell without animation, then fills both
 * copies from the card, resource arrays, a per-card preference and a drawable named after the
 * style. One click listener taken from the card is attached to the switches, the delete button,
 * the fields and their labels, so that listener must tell the views apart itself.
 */
package com.galverix.notification.stickers.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.ramotion.foldingcell.FoldingCell;
import com.galverix.notification.stickers.R;
import com.galverix.notification.stickers.bean.CardEffect;
import com.galverix.notification.stickers.provider.SharedPrefWrapper;
import com.galverix.notification.stickers.utils.CommonUtils;
import com.galverix.notification.stickers.utils.LogUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import me.originqiu.library.EditTag;

/**
 * Shows effect cards as folding cells and remembers which cards are unfolded, so reused views
 * get the right fold state.
 */
public class FoldingCellListAdapter extends ArrayAdapter<CardEffect> {

    /**
     * Keyed by card, so an entry stays with its card when items are added or removed.
     */
    private HashSet<CardEffect> expandedCards = new HashSet<>();
    /**
     * Kept for the resource and package-name lookups in getView.
     */
    Context context;

    /**
     * Resource id 0 is passed because getView inflates its own cell layout and does not use the
     * superclass's row view.
     */
    public FoldingCellListAdapter(Context context, List<CardEffect> objects) {
        super(context, 0, objects);
        this.context = context;
    }

    /**
     * Decides by the card found at the position, not by the position itself. Nothing here redraws
     * the list, so a cell shows its new state the next time getView binds it.
     */
    public void toggleExpanded(int position) {
        if (expandedCards.contains(getItem(position))) {
            collapse(position);
        } else {
            expand(position);
        }

    }

    /**
     * Removing a card that is not present does nothing, and adding one twice keeps a single
     * entry.
     */
    public void collapse(int position) {
        expandedCards.remove(getItem(position));
    }

    public void expand(int position) {
        expandedCards.add(getItem(position));
    }

    @SuppressLint("SetTextI18n")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // get item for selected view
        CardEffect item = getItem(position);
        // if cell is exists - reuse it, if not - create the new one from resource
        CellHolder viewHolder;
        FoldingCell cell = (FoldingCell) convertView;
        // A fresh cell is inflated, its views are cached in a CellHolder stored as the tag, and it
        // stays folded unless its card is in the expanded set.
        if (cell == null) {
            viewHolder = new CellHolder();
            LayoutInflater vi = LayoutInflater.from(getContext());
            cell = (FoldingCell) vi.inflate(R.layout.cell, parent, false);
            // binding view parts to view holder
            viewHolder.tagView = (EditTag) cell.findViewById(R.id.txt_edit_tag_view);
            viewHolder.tagView.setEditable(false);
            viewHolder.tagView.setFocusable(false);
            viewHolder.cardName = (EditText) cell.findViewById(R.id.txt_card_name);
            viewHolder.appsView = (TextView) cell.findViewById(R.id.txt_list_apps);
            viewHolder.speedView = (TextView) cell.findViewById(R.id.txt_effect_speed);
            viewHolder.quantityView = (TextView) cell.findViewById(R.id.txt_effect_quantity);
            viewHolder.styleView = (TextView) cell.findViewById(R.id.txt_effect_style);
            viewHolder.deleteButton = (TextView) cell.findViewById(R.id.btn_delete);
            viewHolder.sumSpeedView = (TextView) cell.findViewById(R.id.txt_sum_speed);
            viewHolder.sumTagView = (EditTag) cell.findViewById(R.id.txt_sum_tag_view);
            viewHolder.sumTagView.setEditable(false);
            viewHolder.sumTagView.setFocusable(false);
            viewHolder.sumQuantityView = (TextView) cell.findViewById(R.id.txt_sum_quantity);
            viewHolder.sumAppsView = (TextView) cell.findViewById(R.id.txt_sum_apps);
            viewHolder.durationView = (TextView) cell.findViewById(R.id.txt_effect_duration);
            viewHolder.sumDurationView = (TextView) cell.findViewById(R.id.txt_sum_duration);
            viewHolder.switchView = (Switch) cell.findViewById(R.id.switchForActionBar);
            viewHolder.sumSwitchView = (Switch) cell.findViewById(R.id.switchSumForActionBar);
            viewHolder.headImage = (ImageView) cell.findViewById(R.id.head_image);
            viewHolder.headImageSum = (ImageView) cell.findViewById(R.id.head_image_sum);
            viewHolder.sumEffectView = cell.findViewById(R.id.sum_effect);
            viewHolder.detailEffectView = cell.findViewById(R.id.detail_effect);
            cell.setTag(viewHolder);
            // FoldingCell unfolds only a measured cell
            if (expandedCards.contains(item)) {
                // Width is fixed to the parent's width and height is left free, because a newly
                // inflated cell has not been laid out yet.
                cell.measure(View.MeasureSpec.makeMeasureSpec(parent.getWidth(), View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED);
                cell.unfold(true);
            }
        } else {
            // for existing cell set valid state (without animation)
            if (expandedCards.contains(item)) {
                // A reused cell may still hold another card's fold state, so both cases are set
                // explicitly; without fold, a collapsed card would show open.
                cell.unfold(true);
            } else {
                cell.fold(true);
            }
            viewHolder = (CellHolder) cell.getTag();
        }

        // The two arrays are read in parallel: the label is the text at the index whose value
        // equals the card's style, and a style with no match leaves an empty label. The loop
        // expects the value array to be at least as long as the text array.
        String[] stylesText = context.getResources().getStringArray(R.array.effect_style_entries);
        String[] stylesValue = context.getResources().getStringArray(R.array.effect_style_values);
        String style = "";
        for (int i = 0; i < stylesText.length; i++) {
            if (stylesValue[i].equals(item.getStyle())) {
                style = stylesText[i];
                break;
            }
        }
        viewHolder.styleView.setText(style);
        viewHolder.quantityView.setText(String.valueOf(item.getQuantity()));
        // Speed gets a dp suffix and duration an s suffix, so a speed of 5 reads 5dp and a
        // duration of 3 reads 3s.
        viewHolder.speedView.setText(String.valueOf(item.getSpeed()) + "dp");
        viewHolder.cardName.setText(item.getName());

        viewHolder.durationView.setText(String.valueOf(item.getDuration()) + "s");
        viewHolder.sumDurationView.setText(String.valueOf(item.getDuration()) + "s");

        // Tags are stored as one semicolon-separated string, so "a;b;c" gives three tags, and the
        // same list fills both tag views.
        ArrayList<String> tagList = new ArrayList<String>(Arrays.asList(item.getTags().split(";")));
        CommonUtils.resetTagList(tagList, viewHolder.tagView);
        CommonUtils.resetTagList(tagList, viewHolder.sumTagView);

        viewHolder.sumSpeedView.setText(String.valueOf(item.getSpeed()) + "dp");
        viewHolder.sumQuantityView.setText(String.valueOf(item.getQuantity()));
        // Reads a preference file named by the card id. A missing KEY_APPS_ALL counts as true, so
        // a card with no saved choice shows the all-apps text.
        if (SharedPrefWrapper.getBoolean(
                getContext(),
                item.getId(),
                "KEY_APPS_ALL",
                true
        )) {
            viewHolder.sumAppsView.setText(R.string.check_all);
            viewHolder.appsView.setText(R.string.check_all);
        } else {
            viewHolder.sumAppsView.setText(R.string.custom_app);
            viewHolder.appsView.setText(R.string.custom_app);
        }

        viewHolder.switchView.setChecked(item.isState());
        viewHolder.sumSwitchView.setChecked(item.isState());

        // The effect detail rows in both copies are shown or hidden together, depending on whether
        // the card's style enables effects.
        if (CommonUtils.isEffectEnabled(item.getStyle())) {
            viewHolder.detailEffectView.setVisibility(View.VISIBLE);
            viewHolder.sumEffectView.setVisibility(View.VISIBLE);
        } else {
            viewHolder.detailEffectView.setVisibility(View.GONE);
            viewHolder.sumEffectView.setVisibility(View.GONE);
        }
        // The header drawable is looked up by the lowercased style as its resource name. A null
        // drawable leaves the current image unchanged, and any exception is only logged.
        try {
            int resId = context.getResources().getIdentifier(item.getStyle().toLowerCase(), "drawable", context.getPackageName());
            Drawable drawable = CommonUtils.getCompatDrawable(getContext(), resId);
            if (drawable != null) {
                viewHolder.headImage.setImageDrawable(drawable);
                viewHolder.headImageSum.setImageDrawable(drawable);
            }
        } catch (Exception ex) {
            LogUtils.logError(ex.getMessage());
        }

        // Every view gets the card's single listener. The containers and labels are looked up
        // again on each bind because CellHolder does not cache them.
        if (item.getClickListener() != null) {
            viewHolder.switchView.setOnClickListener(item.getClickListener());
            viewHolder.sumSwitchView.setOnClickListener(item.getClickListener());
            viewHolder.deleteButton.setOnClickListener(item.getClickListener());
            viewHolder.styleView.setOnClickListener(item.getClickListener());
            viewHolder.cardName.setOnClickListener(item.getClickListener());
            viewHolder.speedView.setOnClickListener(item.getClickListener());
            viewHolder.quantityView.setOnClickListener(item.getClickListener());
            viewHolder.durationView.setOnClickListener(item.getClickListener());
            RelativeLayout styleView = (RelativeLayout) cell.findViewById(R.id.lay_effect_style);
            styleView.setOnClickListener(item.getClickListener());
            RelativeLayout tagView = (RelativeLayout) cell.findViewById(R.id.lay_list_tags);
            tagView.setOnClickListener(item.getClickListener());
            RelativeLayout appView = (RelativeLayout) cell.findViewById(R.id.lay_list_apps);
            appView.setOnClickListener(item.getClickListener());
            TextView labelEffectQuantity = (TextView) cell.findViewById(R.id.label_effect_quantity);
            labelEffectQuantity.setOnClickListener(item.getClickListener());
            TextView labelEffectSpeed = (TextView) cell.findViewById(R.id.label_effect_speed);
            labelEffectSpeed.setOnClickListener(item.getClickListener());
            TextView labelEffectDuration = (TextView) cell.findViewById(R.id.label_effect_duration);
            labelEffectDuration.setOnClickListener(item.getClickListener());
            viewHolder.tagView.setOnClickListener(item.getClickListener());
        }

        return cell;
    }

    // View lookup cache
    private static class CellHolder {
        EditTag tagView, sumTagView;
        TextView quantityView;
        TextView speedView;
        TextView styleView;
        TextView appsView;
        ImageView headImage, headImageSum;
        TextView deleteButton;
        EditText cardName;
        TextView durationView, sumDurationView;
        TextView sumSpeedView;
        TextView sumQuantityView;
        TextView sumAppsView;
        Switch switchView, sumSwitchView;
        View sumEffectView, detailEffectView;
    }
}
