/*
 * Loads one circular page image from a URL into a TouchImageView, showing a spinner while loading
 * and a retry button with text on failure. Subclasses supply the layout id and the image URL.
 * onCreateView inflates that layout, binds the views through ButterKnife and starts a Picasso
 * load, which reports back through onSuccess or onError. Retry hides the error views and loads
 * again, and onDestroyView cancels any pending request before unbinding the views.
 */
package com.altario.p2g.fragments;

import android.opengl.GLES10;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.altario.AcmeCircular.R;
import com.altario.p2g.gui.misc.TouchImageView;
import com.altario.util.DataUtils;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

public abstract class CircularPageViewBaseFragment extends Fragment implements Callback {

	/**
	 * Set by subclasses and stored as the image view's tag so that click handlers can read the
	 * page index.
	 */
	protected int position;

	@InjectView(R.id.circulars_circularPage_imageView)
	protected TouchImageView circularPageImageView;

	@InjectView(R.id.circular_image_retry_button)
	protected Button retryButton;

	@InjectView(R.id.circular_page_view_spinner)
	protected ProgressBar progressBar;

	@InjectView(R.id.circular_image_error_textView)
	protected TextView retryTextView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// getLayoutId is called before any view exists, so whatever state a subclass uses to
		// choose the layout must already be set.
		View view = inflater.inflate(getLayoutId(), container, false);
		ButterKnife.inject(this, view);

		// A blank URL starts no request, so neither callback runs and the views keep the
		// visibility the layout gives them.
		loadImage(getImageUrl());

		//pass through the page position
		circularPageImageView.setTag(position);

		return view;
	}

	protected abstract String getImageUrl();

	protected abstract int getLayoutId();

	/**
	 * @see android.support.v4.app.Fragment#onDestroyView()
	 */
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Cancels before reset, because reset nulls the image view field that the cancel needs.
		Picasso.with(getActivity()).cancelRequest(circularPageImageView);
		ButterKnife.reset(this);
	}

	/**
	 * @see com.squareup.picasso.Callback#onSuccess()
	 */
	@Override
	public void onSuccess() {
		// The array starts at zero, so a 0 means the device reported no GL limit, and the size
		// check is skipped. Example: with a 4096 limit, a 3000×5000 image goes to onError and
		// shows retry.
		int maxTextureSize[] = new int[1];
		GLES10.glGetIntegerv(GLES10.GL_MAX_TEXTURE_SIZE, maxTextureSize, 0);

		if (maxTextureSize[0] != 0 &&
				(circularPageImageView.getDrawable().getIntrinsicHeight() > maxTextureSize[0] ||
						circularPageImageView.getDrawable().getIntrinsicWidth() > maxTextureSize[0])) {
			onError();
		} else {
			progressBar.setVisibility(View.GONE);
			circularPageImageView.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onError() {
		progressBar.setVisibility(View.GONE);
		setRetryVisibility(View.VISIBLE);
	}

	@OnClick(R.id.circular_image_retry_button)
	public void onRetryButtonClicked() {
		//set the error view to hidden, show spinner and load image again
		setRetryVisibility(View.GONE);
		progressBar.setVisibility(View.VISIBLE);
		loadImage(getImageUrl());
	}

	@OnClick(R.id.circulars_circularPage_imageView)
	public abstract void onCircularImageViewClicked(View view);

	private void loadImage(String imageUrl) {
		// Null or blank URLs are skipped, so Picasso gets no request for them.
		if (!DataUtils.isBlank(imageUrl)) {
			Picasso.with(getActivity()).load(imageUrl).into(circularPageImageView, this);
		}
	}

	protected void setRetryVisibility(int visibilityState) {
		retryButton.setVisibility(visibilityState);
		retryTextView.setVisibility(visibilityState);
	}
}
