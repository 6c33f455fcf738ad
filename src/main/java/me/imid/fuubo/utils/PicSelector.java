/*
 * Lets the user get an image from a camera app or from an image picker, launched on behalf of
 * either an activity or a support fragment. A constructor fixes the host, the two request codes
 * and the directory that camera output goes into. showSelectDialog offers two choices and routes
 * to takeCameraPhoto or pickLocalPhoto. Each of those checks that some app can handle its intent,
 * shows a toast if none can, and otherwise starts it for a result, so the host's result callback
 * receives it. After a camera launch, getImagePath returns the file the photo was asked to be
 * written to.
 */
package me.imid.fuubo.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.widget.Toast;

import java.io.File;

import me.imid.common.utils.CommonUtils;
import me.imid.fuubo.R;

public class PicSelector {

	private static final String IMAGE_TYPE = ".jpg";

	private Activity mActivity;
	private Fragment mFragment;

	/**
	 * Set by takeCameraPhoto just before the launch and never cleared, so it is null before the
	 * first capture and keeps the last path even if the capture was cancelled.
	 */
	private String mCapturedImagePath;

	private int mCameraRequestCode;
	private int mPickPhotoRequestCode;

	private File mCacheDir;

	public PicSelector(final Activity activity, final String cacheDir,
	                   final int cameraRequestCode, final int pickPhotoRequestCode) {

		mActivity = activity;

		mCameraRequestCode = cameraRequestCode;
		mPickPhotoRequestCode = pickPhotoRequestCode;

		if (cacheDir != null) {
			mCacheDir = new File(cacheDir);
			if (!mCacheDir.isDirectory()) {
				mCacheDir.mkdirs();
			}
		} else {
			// With no path given, camera output falls back to the activity's external cache
			// directory.
			mCacheDir = activity.getExternalCacheDir();
		}

	}

	public PicSelector(final Fragment fragment, final String cacheDir,
	                   final int cameraRequestCode, final int pickPhotoRequestCode) {

		mFragment = fragment;

		mCameraRequestCode = cameraRequestCode;
		mPickPhotoRequestCode = pickPhotoRequestCode;

		if (cacheDir != null) {
			mCacheDir = new File(cacheDir);
			if (!mCacheDir.isDirectory()) {
				mCacheDir.mkdirs();
			}
		} else {
			// The fragment must already be attached here, because its activity is read at
			// construction time.
			mCacheDir = fragment.getActivity().getExternalCacheDir();
		}

	}

	public void showSelectDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(getParent());
		DialogInterface.OnClickListener photoListener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The index follows the order of entries in picselector_choices: 0 opens the
				// camera and 1 the picker. Any other index does nothing.
				switch (which) {
					case 0:
						takeCameraPhoto();
						break;
					case 1:
						pickLocalPhoto();
						break;
				}
			}
		};
		builder.setItems(R.array.picselector_choices, photoListener);
		builder.show();
	}

	public String getImagePath() {

		return mCapturedImagePath;

	}

	private Activity getParent() {

		// A fragment host takes precedence, and its activity is looked up on every call rather
		// than stored.
		return mFragment != null ? mFragment.getActivity() : mActivity;

	}

	public void takeCameraPhoto() {
		Intent takeImage = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

		StringBuilder builder = new StringBuilder(mCacheDir.getAbsolutePath());
		builder.append("/");
		// The file name is the current time in milliseconds, giving for example
		// <cache>/1700000000000.jpg.
		builder.append(String.valueOf(System.currentTimeMillis()));
		builder.append(IMAGE_TYPE);
		mCapturedImagePath = builder.toString();

		// EXTRA_OUTPUT asks the camera app to write the full image to this file instead of
		// returning it in the result.
		takeImage.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(mCapturedImagePath)));
		if (!CommonUtils.isIntentAvailable(takeImage)) {
			Toast.makeText(getParent(), R.string.unsupported_intent, Toast.LENGTH_SHORT).show();
		} else {
			if (mFragment != null) {
				// Starting through the fragment sends the result to the fragment's
				// onActivityResult rather than the activity's.
				mFragment.startActivityForResult(takeImage, mCameraRequestCode);
			} else {
				getParent().startActivityForResult(takeImage, mCameraRequestCode);
			}
		}
	}

	public void pickLocalPhoto() {
		Intent pickImage = new Intent(Intent.ACTION_PICK);
		pickImage.setType("image/*");

		if (!CommonUtils.isIntentAvailable(pickImage)) {
			Toast.makeText(getParent(), R.string.unsupported_intent, Toast.LENGTH_SHORT).show();
		} else {
			if (mFragment != null) {
				mFragment.startActivityForResult(
						Intent.createChooser(pickImage, getParent().getText(R.string.pick_photo)),
						mPickPhotoRequestCode
				);
			} else {
				getParent().startActivityForResult(
						Intent.createChooser(pickImage, getParent().getText(R.string.pick_photo)),
						mPickPhotoRequestCode
				);
			}
		}
	}

}
