/*
 * Shows images in a four-column grid RecyclerView and acts as the view for an
 * ImagePickerPresenter, which loads them through ImageLoader. setupView attaches itself to the
 * presenter and starts a load, then builds the adapter and layout manager. Results arrive through
 * showImages, which passes them to the adapter, reapplies grid spacing and attaches the adapter.
 * The click and loading callbacks do nothing.
 */
package com.galverix.notification.stickers.views;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;

import com.galverix.notification.stickers.R;
import com.galverix.notification.stickers.image.GridSpacingItemDecoration;
import com.galverix.notification.stickers.image.Image;
import com.galverix.notification.stickers.image.ImageLoader;
import com.galverix.notification.stickers.image.ImagePickerAdapter;
import com.galverix.notification.stickers.image.ImagePickerPresenter;
import com.galverix.notification.stickers.image.ImagePickerView;
import com.galverix.notification.stickers.image.OnImageClickListener;

import java.util.ArrayList;
import java.util.List;

public class ListStylesView extends RelativeLayout implements ImagePickerView, OnImageClickListener {
	private ImagePickerPresenter presenter;
	private RecyclerView recyclerView;
	private ImagePickerAdapter adapter;

	private int spanCount;
	private Context context;

	private GridLayoutManager layoutManager;
	private GridSpacingItemDecoration itemDecoration;
	/**
	 * Compared against each image's URI in showImages.
	 */
	private String selectedImageId = "";


	public ListStylesView(Context context) {
		super(context);
		setupView(context);
	}
	private void setupView(Context context) {
		inflate(context, R.layout.view_list_styles, this);
		this.context = context;

		// Four columns, used for both the layout manager and the spacing decoration.
		spanCount = 4;

		presenter = new ImagePickerPresenter(new ImageLoader(context));
		presenter.attachView(this);

		getData();

		recyclerView = (RecyclerView) findViewById(R.id.recyclerView);

		adapter = new ImagePickerAdapter(context, new ArrayList<Image>(), this);

		layoutManager = new GridLayoutManager(context, spanCount);
		recyclerView.setLayoutManager(layoutManager);
		// Lets the RecyclerView resize as its content changes.
		recyclerView.setHasFixedSize(false);


		setItemDecoration(spanCount);

	}
	private void getData() {
		presenter.release();
		presenter.loadImages();
	}
	/* Adapter related
   ***************/

	private void setImageAdapter(List<Image> images) {
		adapter.setImages(images);
		setItemDecoration(spanCount);
		recyclerView.setAdapter(adapter);
	}
	/**
	 * Called both at setup and on every new image list, so the span count and decoration are
	 * reapplied together.
	 */
	private void setItemDecoration(int spanCount) {
		layoutManager.setSpanCount(spanCount);

		// Removing the old decoration first keeps spacing from being added again on top of the
		// previous one.
		if (itemDecoration != null) {
			recyclerView.removeItemDecoration(itemDecoration);
		}

		itemDecoration =
				new GridSpacingItemDecoration(spanCount, context.getResources().getDimensionPixelSize(R.dimen.ef_item_padding), false);

		recyclerView.addItemDecoration(itemDecoration);
	}
	@Override
	public void showLoading(boolean isLoading) {

	}

	@Override
	public void showImages(List<Image> images) {
		// Only the first image whose URI equals selectedImageId is passed to addImage, and then
		// the loop stops.
		for (Image img: images) {
			if (img.getUri().equals(selectedImageId)) {
				adapter.addImage(img);
				break;
			}
		}
		// The full list then goes to setImages, and the adapter is attached to the RecyclerView.
		setImageAdapter(images);
	}

	@Override
	public void onImageClick(View view, int position) {

	}
}
