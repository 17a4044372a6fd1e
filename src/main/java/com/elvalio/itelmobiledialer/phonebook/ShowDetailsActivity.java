/*
 * Standalone screen for one contact, read from the intent extras "name", "_id" and "lookup". It
 * shows the name, a favourite star, the contact's phone numbers, and a header photo that is scaled
 * to the screen width and cropped around its centre to a band at least 160dp tall. Drag gestures
 * widen that band a little on each scroll event, and lifting the finger puts the original crop
 * back. The call, SMS and IM buttons send the digits-only number as a local broadcast, then finish
 * the activity. A local dialpad receiver is registered in onCreate and unregistered in onDestroy.
 */
package com.elvalio.itelmobiledialer.phonebook;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.Display;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.elvalio.itelmobiledialer.util.ActivityTracker;
import com.elvalio.itelmobiledialer.util.ContactUtil;
import com.elvalio.mobiledialer.speed_call.gsb_call_68260_new.R;

import java.io.BufferedInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;

public class ShowDetailsActivity extends Activity implements
		GestureDetector.OnGestureListener, View.OnClickListener {
	private ImageButton favouriteButton = null;

	private String contactName = null;

	private String lookupKey = null;

	/**
	 * -1 when the intent has no "_id" extra; it is turned into a string before each ContactUtil
	 * lookup.
	 */
	Long contactId = null;

	/**
	 * onClick strips it to digits only and writes the result back, so the stored value stays
	 * stripped afterwards.
	 */
	String phoneNumber = "";

	LinearLayout optionsLayout = null;
	private LinearLayout detailsLayout = null;
	private ImageButton callButton = null;
	private ImageButton smsButton = null;
	private ImageButton imsButton = null;


	private Handler handler;

	private ImageView contactImage;
	/**
	 * The photo scaled to the full screen width; each crop, including the ones made while
	 * scrolling, is cut from this bitmap.
	 */
	private Bitmap contactPhoto = null;
	/**
	 * The centred crop made in onCreate, shown again when a drag ends.
	 */
	private Bitmap croppedPhoto = null;
	private GestureDetector gestureDetector;

	private float screenWidth, screenHeight;
	private float scaledHeight;

	/**
	 * Set by onScroll and cleared on ACTION_UP, so the crop resets only after an actual drag.
	 */
	private boolean scrolled = false;

	/**
	 * Pixel rows trimmed from both the top and the bottom of contactPhoto; the visible height is
	 * the photo height minus twice this value.
	 */
	private int imageOffset;

	ListView phoneNumberList;

	/**
	 * Scales by densityDpi/160. Example: 160dp at 320dpi gives 160*2 = 320px. Any result below 1px
	 * is raised to 1.
	 */
	private static float dpToPx(final float dp,
			final Context context) {
		float px = dp * ((float)context.getResources().getDisplayMetrics().densityDpi / 160);
		if(px<1.0f) {
			px = 1.0f;
		}
		return px;
	}
	
	/**
	 * Any exception from the favourite lookup is logged and the star is shown as off.
	 */
	final void updateFavouriteIcon() {
		boolean favourite = false;
		try {
			favourite = ContactUtil.isFavourite(ShowDetailsActivity.this, contactId + "");
		} catch (Exception e) {
			Log.e(ShowDetailsActivity.class.getSimpleName(),
					"Could not load favourite data. cause ("
							+ e.getMessage() + ")");
			favourite = false;
		}

		if (favourite) {
			favouriteButton
					.setBackgroundResource(android.R.drawable.btn_star_big_on);
		} else {
			favouriteButton
					.setBackgroundResource(android.R.drawable.btn_star_big_off);
		}

	}

	private BroadcastReceiver dialerReceiver = new DialpadReceiver(this);

	private void sendDialerBroadcast(final String extra, final String number) {
		// A local broadcast reaches only receivers inside this app; the extra's key picks the
		// action and its value carries the number.
		final Intent localIntent = new Intent("com.elvalio.itelmobiledialer.dialerguiintent");
		localIntent.putExtra(extra, number);
		LocalBroadcastManager.getInstance(this).sendBroadcast(
				localIntent);
	};

	@Override
	public void onBackPressed() {
		// While the options panel is open, back only closes it and makes the number list clickable
		// again.
		if (optionsLayout.getVisibility() == View.VISIBLE) {
			optionsLayout.setVisibility(View.GONE);
			phoneNumberList.setClickable(true);
		} else {
			super.onBackPressed();
		}
	}

	@Override
	public void onClick(View v) {
		// Keeps only digits, e.g. "+1 (555) 010-9999" becomes "15550109999".
		phoneNumber = phoneNumber.replaceAll("\\D", "");

		switch (v.getId()) {
		case R.id.call_button:
			sendDialerBroadcast("startcall", phoneNumber);
			// finish() runs right after the broadcast, so the screen closes whichever action was
			// chosen.
			finish();
			Log.d("Call", phoneNumber);
			break;
			
		case R.id.sms_button:
			sendDialerBroadcast("startsms", phoneNumber);
			finish();
			Log.d("Call", phoneNumber);
			break;
					
		case R.id.ims_button:
			
			sendDialerBroadcast("startims", phoneNumber);
			finish();
			Log.d("Call", phoneNumber);
			break;

		default:
			break;
		}

	}

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.phonebook_show_details);
		
		handler = new Handler(getMainLooper());
		

		contactName = getIntent().getStringExtra("name");

		// Falls back to -1 when "_id" is missing.
		contactId = getIntent().getLongExtra("_id", -1);
		lookupKey = getIntent().getStringExtra("lookup");

		optionsLayout = (LinearLayout) findViewById(R.id.show_options_layout);
		callButton = (ImageButton) optionsLayout
				.findViewById(R.id.call_button);
		callButton.setOnClickListener(this);
		smsButton = (ImageButton) optionsLayout.findViewById(R.id.sms_button);
		smsButton.setOnClickListener(this);
		imsButton = (ImageButton) optionsLayout.findViewById(R.id.ims_button);
		imsButton.setOnClickListener(this);
		// The options panel starts hidden; nothing in onCreate shows it.
		optionsLayout.setVisibility(View.GONE);
		detailsLayout = (LinearLayout) findViewById(R.id.show_details);

		// Paired with unregisterReceiver in onDestroy.
		LocalBroadcastManager.getInstance(this)
				.registerReceiver(dialerReceiver,
						new IntentFilter("com.elvalio.dialer.dialpad_intent_filter"));

		favouriteButton = (ImageButton) findViewById(R.id.fav);
		favouriteButton.setOnClickListener(new FavouriteButtonListener(this));

		updateFavouriteIcon();

		ArrayList numbers = ContactUtil.getPhoneNumbers(this,
				contactId + "");

		Display display = getWindowManager().getDefaultDisplay();
		Point size = new Point();
		// Display.getSize exists from API 13; earlier releases use the older getWidth and
		// getHeight.
		if (Build.VERSION.SDK_INT >= 13) {
			display.getSize(size);
			screenWidth = size.x;
			screenHeight = size.y;
		} else {
			screenWidth = display.getWidth();
			screenHeight = display.getHeight();
		}
		
		gestureDetector = new GestureDetector(this, this);

		contactImage  = (ImageView) findViewById(R.id.contact_image);
		contactImage.setMinimumHeight((int) dpToPx(160, this));
		Uri imageUri = ContactUtil.getPhotoUri(this, contactId);
		
		if (imageUri == null) {
			    contactPhoto = BitmapFactory.decodeResource(getResources(), R.drawable.pic_phonebook_no_image);
			    
        } else {
            BufferedInputStream buf = null;
            try {
            	// On FileNotFoundException buf stays null; decodeStream then returns null, and the
            	// placeholder below is used.
            	buf = new BufferedInputStream(getContentResolver().openInputStream(imageUri));
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
            
            contactPhoto = BitmapFactory.decodeStream(buf);
            try {
            	if (buf != null)
            		buf.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            
            // The placeholder is also used when the stream opens but cannot be decoded.
            if(contactPhoto == null) {
                contactPhoto = BitmapFactory.decodeResource(getResources(), R.drawable.pic_phonebook_no_image);
			}
        } 
		
		// Stretch narrow photos to the screen width, keeping the aspect ratio
		float aspectRatio; 
		// Example: a 540px-wide, 400px-tall photo on a 1080px screen gets ratio 2 and a scaled
		// height of 800. A photo at least as wide as the screen keeps its height, and its width is
		// still set to the screen width.
		if( contactPhoto.getWidth() < screenWidth ) {
			aspectRatio = screenWidth / contactPhoto.getWidth();
		} else {
			aspectRatio = 1;
		}
		
		scaledHeight = contactPhoto.getHeight() * aspectRatio;
		contactPhoto = Bitmap.createScaledBitmap(contactPhoto, (int)screenWidth, (int)scaledHeight, false);
		
		
		// Trims half of the height beyond 160dp from each edge. Example: 800px scaled height, with
		// 160dp = 480px at 480dpi, gives an offset of 160 and a 480px-tall crop.
		imageOffset = (int) ( (scaledHeight - dpToPx(160, this))  / (float) 2);
		
		// Photos no taller than 160dp are shown uncropped.
		if(imageOffset <= 0) 
			imageOffset = 0;
        croppedPhoto = Bitmap.createBitmap(contactPhoto, 0, imageOffset, contactPhoto.getWidth(), contactPhoto.getHeight() - imageOffset * 2);
        contactImage.setImageBitmap(croppedPhoto);


		TextView txtContactName = (TextView) findViewById(R.id.display_name);
		phoneNumberList = (ListView) findViewById(R.id.phoneno);

		txtContactName.setText(contactName);

		phoneNumberList.setAdapter(new PhoneNumberListAdapter(
				this, this, numbers));

	}

	@Override
	protected void onDestroy() {
		LocalBroadcastManager.getInstance(this).unregisterReceiver(
				dialerReceiver);
		super.onDestroy();
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return true;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		return true;
	}

	@Override
	public void onLongPress(MotionEvent e) {
	}

	@Override
	protected void onResume() {
		super.onResume();
		ActivityTracker.activityResumed();
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		scrolled = true;
		// Each scroll event reveals 5dp more rows at both the top and the bottom.
		int speed = (int) dpToPx(5, this);
		
		// Pulling down reveals more of the photo
		if (distanceY < 0 && imageOffset >= speed ) { 
			// The imageOffset >= speed check keeps the offset from going negative; once less than
			// a step remains, further pulls do nothing.
			imageOffset -= speed ; 
			contactImage.setImageBitmap(Bitmap.createBitmap(contactPhoto, 0, imageOffset, contactPhoto.getWidth(), contactPhoto.getHeight() - imageOffset * 2));
		}
		
		return true;
	}

	@Override
	public void onShowPress(MotionEvent e) {
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return true;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// On finger lift after a drag, the offset is recomputed with the onCreate formula and the
		// original crop comes back.
		if (event.getAction() == MotionEvent.ACTION_UP) {
			Log.d("Debug", "on Up");
			if (scrolled) {
				scrolled = false;
                imageOffset = (int) ( (scaledHeight - dpToPx(160, this))  / (float) 2);
                contactImage.setImageBitmap(croppedPhoto);
			}
		}

		// Every event, including ACTION_UP, is passed on so the detector can follow the drag.
		return this.gestureDetector.onTouchEvent(event);
	}

	@Override
	protected void onUserLeaveHint() {
		super.onUserLeaveHint();
		// onUserLeaveHint runs when the user leaves on purpose, e.g. by pressing Home, and pairs
		// with activityResumed in onResume.
		ActivityTracker.activityLeaving();

	}

}
