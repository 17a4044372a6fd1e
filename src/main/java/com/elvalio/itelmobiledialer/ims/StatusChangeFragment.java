/*
 * Lets the user set their own presence state, a text note and a profile picture. The four state
 * checks act as a single choice kept in the static presenceStatus; tapping one selects it and
 * posts at once. Posting saves the note and state to preferences and sends a local broadcast.
 * Tapping the status layout opens a dialog to edit the note, limited to 500 characters.
 * openImageChooser and onActivityResult share imageUri and request code 100 to get a camera or
 * gallery image and upload it. The upload receiver lives from onCreateView to onDestroyView.
 */
package com.elvalio.itelmobiledialer.ims;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.text.InputFilter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elvalio.itelmobiledialer.afilechooser.FilePathResolver;
import com.elvalio.itelmobiledialer.signalling.ProfilePictureUploader;
import com.elvalio.itelmobiledialer.signalling.SIPProvider;
import com.elvalio.itelmobiledialer.util.ContactUtil;
import com.elvalio.itelmobiledialer.util.ImageFileUtil;
import com.elvalio.itelmobiledialer.util.PresenceFormatter;
import com.elvalio.mobiledialer.speed_call.gsb_call_68260_new.R;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public final class StatusChangeFragment extends Fragment implements View.OnClickListener {

	/**
	 * Shared across instances; holds "available", "busy", "away" or "closed" once set. When it is
	 * empty or unmatched, onCreateView leaves every check cleared.
	 */
	public static String presenceStatus = "";
	public static String presenceNote = "";

	TextView statusText;

	private LinearLayout statusLayout;
	private CheckedTextView availableCheck;
	private CheckedTextView busyCheck;
	private CheckedTextView awayCheck;
	private CheckedTextView offlineCheck;
	private TextView currentStateView;

	private ViewGroup rootView = null;
	private SharedPreferences preferences;
	/**
	 * The check this fragment last toggled on, so selecting the same state again does not toggle
	 * it back off.
	 */
	private CheckedTextView selectedCheck = null;

	ImageView ownerImage;
	private BroadcastReceiver uploadReceiver;
	private String imagePath;
	private String username;
	private String password;
	
	/**
	 * The temporary file the camera writes to. onActivityResult reads it for camera results and
	 * deletes it after a gallery pick or a cancel.
	 */
	Uri imageUri;

	// Offers the camera apps and a content picker as image sources
	static void openImageChooser(final StatusChangeFragment fragment) {
		try {
			fragment.imageUri = Uri.fromFile(ImageFileUtil.createImageFile());
		} catch (IOException e) {
			Log.e("Jdoe", "Expetion creating Image File " + e);
			e.printStackTrace();
		}
		final List<Intent> cameraIntents = new ArrayList<Intent>();
		final Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		for (ResolveInfo res : fragment.getActivity().getPackageManager().queryIntentActivities(captureIntent, 0)) {
			final String packageName = res.activityInfo.packageName;
			final Intent intent = new Intent(captureIntent);
			intent.setComponent(new ComponentName(res.activityInfo.packageName, res.activityInfo.name));
			intent.setPackage(packageName);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, fragment.imageUri);
			cameraIntents.add(intent);
		}
		final Intent galleryIntent = new Intent();
		galleryIntent.setType("image/*");
		galleryIntent.setAction(Intent.ACTION_GET_CONTENT);
		final Intent chooserIntent = Intent.createChooser(galleryIntent, "Select Source");
		chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, cameraIntents.toArray(new Parcelable[0]));
		fragment.startActivityForResult(chooserIntent, 100);
	}
	
	/**
	 * Callers ignore the returned result of File.delete.
	 */
	private static boolean deleteFile(final String filePath) {
		final File originalFile = new File(filePath);
		return originalFile.delete();
	}

	/**
	 * Maps a check id to its check, presence string and icon; an unknown id returns early with
	 * presenceStatus unchanged. Example: choosing busy while available is checked clears
	 * available, checks busy, and shows busy's text with the presence_busy icon.
	 */
	private void selectStatus(final int id) {
		CheckedTextView checkedTv = null;
		int imageRes = android.R.drawable.presence_online;
		switch (id) {
		case R.id.ims_status_available_chek:
			checkedTv = availableCheck;
			presenceStatus = "available";
			imageRes = android.R.drawable.presence_online;
			break;
		case R.id.ims_status_busy_chek:
			checkedTv = busyCheck;
			presenceStatus = "busy";
			imageRes = android.R.drawable.presence_busy;
			break;
		case R.id.ims_status_away_chek:
			checkedTv = awayCheck;
			presenceStatus = "away";
			imageRes = android.R.drawable.presence_away;
			break;
		case R.id.ims_status_offline_chek:
			checkedTv = offlineCheck;
			presenceStatus = "closed";
			imageRes = android.R.drawable.presence_offline;
			break;
		}

		if (checkedTv == null)
			return;
		final CheckedTextView checks[] = { availableCheck, busyCheck, awayCheck, offlineCheck };
		for (int i = 0; i < checks.length; i++) {
			if ((checks[i] != checkedTv) && (checkedTv.getId() != checks[i].getId())) {
				if (checks[i].isChecked()) {
					checks[i].toggle();
				}
			}
		}

		// A check is only toggled when it differs from the last selection, which keeps it checked
		// on repeat taps.
		if (this.selectedCheck != checkedTv) {
			checkedTv.toggle();
			this.selectedCheck = checkedTv;
		}

		this.currentStateView.setText(checkedTv.getText()
				.toString());
		// The icon goes in the right-hand drawable slot.
		this.currentStateView.setCompoundDrawablesWithIntrinsicBounds(0, 0,
				imageRes, 0);
	}

	@Override
	public final View onCreateView(final LayoutInflater inflater,
			final ViewGroup container, final Bundle savedInstanceState) {
		rootView = (ViewGroup) inflater.inflate(
				R.layout.ims_status_change_new_layout, null);
		// The username and password read here are the credentials sent with a picture upload.
		this.preferences = getActivity().getSharedPreferences(
				"MobileDialer", Context.MODE_PRIVATE);
		this.username = this.preferences.getString("username", "");
		this.password = this.preferences.getString("password", "");
		this.statusText = (TextView) rootView
				.findViewById(R.id.ims_status_textview);
		this.currentStateView = (TextView) rootView
				.findViewById(R.id.ims_status_current_state);

		this.availableCheck = (CheckedTextView) rootView
				.findViewById(R.id.ims_status_available_chek);
		this.availableCheck.setOnClickListener(this);
		this.busyCheck = (CheckedTextView) rootView
				.findViewById(R.id.ims_status_busy_chek);
		this.busyCheck.setOnClickListener(this);

		this.awayCheck = (CheckedTextView) rootView
				.findViewById(R.id.ims_status_away_chek);
		this.awayCheck.setOnClickListener(this);
		this.offlineCheck = (CheckedTextView) rootView
				.findViewById(R.id.ims_status_offline_chek);
		this.offlineCheck.setOnClickListener(this);

		// Restores the check from the static state, which outlives this view.
		if (presenceStatus.equals("available")) {
			selectStatus(R.id.ims_status_available_chek);

		} else if (presenceStatus.equals("busy")) {
			selectStatus(R.id.ims_status_busy_chek);

		} else if (presenceStatus.equals("away")) {
			selectStatus(R.id.ims_status_away_chek);

		} else if (presenceStatus.equals("closed")) {
			selectStatus(R.id.ims_status_offline_chek);

		}
		statusLayout = (LinearLayout) rootView.findViewById(R.id.ims_status_layout);
		statusLayout.setOnClickListener(this);
		// A local value from preferences; the static presenceNote is not changed here.
		final String presenceNote = this.preferences.getString("presence_note", "");

		this.statusText
				.setText(PresenceFormatter.format(getActivity(),
						presenceNote));

		ownerImage = (ImageView) rootView.findViewById(R.id.ownerImage);

		// Image source order: the saved profile picture, then the owner's contact photo, then a
		// placeholder.
		final File profilePicture = ProfilePictureUploader.getProfilePictureFile(getActivity(), null);
		final Bitmap bp = ProfilePictureUploader.decodeBitmap(profilePicture.getAbsolutePath(),
				ownerImage.getHeight(), ownerImage.getWidth());

		if (bp != null)
			ownerImage.setImageBitmap(bp);
		else {
			final Uri uri = ContactUtil.getOwnerPhotoUri(getActivity());
			if (uri != null)
				ownerImage.setImageURI(uri);
			else
				ownerImage.setImageResource(R.drawable.pic_phonebook_no_image);
		}

		final ImageView uploadImage = (ImageView) rootView.findViewById(R.id.upload_image);
		// The button is hidden when no upload base URL is set, but its listener is still attached.
		if (SIPProvider.getInstance().profilePictureBaseUrl.isEmpty())
			uploadImage.setVisibility(View.GONE);
		uploadImage.setOnClickListener(new UploadImageClickListener(this));

		// The receiver registered here is unregistered in onDestroyView().
		uploadReceiver = new UploadCompleteReceiver(this);
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(uploadReceiver,
				new IntentFilter("uploadComplete"));

		return rootView;
	}
	
	/**
	 * commit() writes the preferences synchronously before the broadcast, with its empty
	 * changestatus extra, is sent. Callers must already have set presenceStatus, as selectStatus
	 * does.
	 */
	public final void postStatus() {
		presenceNote = statusText.getText().toString();
		preferences.edit()
				.putString("presence_note", presenceNote)
				.putString("presence_status", presenceStatus)
				.commit();

		Intent i = new Intent("com.elvalio.itelmobiledialer.dialerguiintent");
		i.putExtra("changestatus", new String[] {});
		LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(i);
		statusText.setTextKeepState(PresenceFormatter.format(getActivity(),
				presenceNote));

		Toast.makeText(getActivity(), R.string.status_posted, Toast.LENGTH_LONG).show();
	}

	@Override
	public final void onActivityResult(final int requestCode,
			final int resultCode, final Intent data) {
		// Only request 100 from openImageChooser is handled; result codes other than OK and
		// CANCELED do nothing.
		if (requestCode == 100) {
			if (resultCode == Activity.RESULT_OK) {
				
				Log.d("Jdoe", "On activity result");
				
				final boolean isCamera;
				// A capture request with an output file can return no data, so null data is
				// treated as a camera result. Data without an action counts as a pick only when it
				// carries the picked image.
				if(data == null)
					isCamera = true;
				else {
					final String action = data.getAction();
					if(action == null)
						isCamera = data.getData() == null;
					else
						isCamera = action.equals(MediaStore.ACTION_IMAGE_CAPTURE);
				}
				
				// Example: a gallery pick returns a content Uri with no action, so isCamera is
				// false, that Uri is used, and the unused camera file is deleted.
				final Uri selectedImageUri;
				if(isCamera) {
					selectedImageUri = this.imageUri;
				} else {
					if (data == null)
						selectedImageUri = null;
					else
						selectedImageUri = data.getData();
					
					// delete temporary camera file
					deleteFile(FilePathResolver.getPath(getActivity(), imageUri));
				}
				Log.d("Jdoe", "Image uri " + selectedImageUri);

				if (selectedImageUri != null) {
					// A path that cannot be resolved or a missing file gets a toast; otherwise the
					// file is uploaded with the saved credentials and ownerImage is passed to the
					// uploader.
					this.imagePath = FilePathResolver.getPath(getActivity(), selectedImageUri);

					final File f = this.imagePath == null ? null : new File(this.imagePath);
					if (f == null || !f.exists()) {
						Toast.makeText(getActivity(), "Selected file path could not be resolved",
								Toast.LENGTH_SHORT).show();
					} else {
						ProfilePictureUploader uploader = new ProfilePictureUploader(getActivity());
						uploader.upload(SIPProvider.getInstance().profilePictureBaseUrl.toString(), this.ownerImage, 
								username, password, this.imagePath);
					}
				} else {
					Toast.makeText(getActivity(), "No image was selected", Toast.LENGTH_SHORT).show();
				}
			} else if(resultCode == Activity.RESULT_CANCELED){
				Toast.makeText(getActivity(), "No image was selected", Toast.LENGTH_SHORT).show();
				deleteFile(FilePathResolver.getPath(getActivity(), imageUri));
			}
		}
	}

	@Override
	public final void onDestroyView() {
		// Pairs with the registration in onCreateView.
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(uploadReceiver);
		super.onDestroyView();
	}

	@Override
	public final void onClick(final View v) {
		// The status layout opens the note editor; any other id is one of the four state checks,
		// which selects and posts right away.
		switch (v.getId()) {
		case R.id.ims_status_layout:
			AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
			dialog.setTitle(R.string.set_status);
			final EditText input = new EditText(getActivity());
			input.setText(statusText.getText().toString());
			// The note is capped at 500 characters, and the cursor starts at the end of the
			// current text.
			InputFilter[] FilterArray= new InputFilter[1];
			FilterArray[0]= new InputFilter.LengthFilter(500);
		    input.setFilters(FilterArray);
			input.setSelection(input.getText().toString().length());
			dialog.setView(input);

			dialog.setPositiveButton(R.string.ok_button,
					new StatusOkListener(this, input));
			dialog.setNegativeButton(R.string.cancel,
					new StatusCancelListener(this));

			dialog.create().show();

			break;
		default:
			selectStatus(v.getId());
			postStatus();
			break;
		}
	}

	/**
	 * The keyboard may still be showing from the note dialog, so it is hidden using statusText's
	 * window token.
	 */
	@Override
	public final void onPause() {
		super.onPause();
		//----Hide soft keyboard---
		((InputMethodManager) getActivity().getSystemService(getActivity().getApplicationContext().INPUT_METHOD_SERVICE))
		.hideSoftInputFromWindow(statusText.getWindowToken(), 0);
	}

}
