/*
 * Drives the in-call screen for one incoming or outgoing call and turns user actions into commands
 * for the dialer. Taps on buttons, toggles, keypad keys and gain sliders are sent out as local
 * broadcasts through sendGuiBroadcast, and dialer updates come back through a CallStatusReceiver
 * registered in onCreate and unregistered in onDestroy. onCreate picks the initial layout from the
 * intent, looks up the caller's name and photo, and keeps the screen on over the lock screen with
 * a wake lock and window flags. Turning Bluetooth on may detour through the system enable dialog
 * and a headset profile proxy. onDestroy undoes speaker, mute and Bluetooth commands that are
 * still active and restores the volume stream.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.os.SystemClock;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.elvalio.itelmobiledialer.customview.MultiDirectionSlidingDrawer;
import com.elvalio.itelmobiledialer.media.AudioState;
import com.elvalio.itelmobiledialer.media.CallQualityMeter;
import com.elvalio.itelmobiledialer.media.MediaState;
import com.elvalio.itelmobiledialer.util.ActivityTracker;
import com.elvalio.itelmobiledialer.util.ContactUtil;
import com.elvalio.itelmobiledialer.util.DtmfPlayer;
import com.elvalio.mobiledialer.speed_call.gsb_call_68260_new.R;

public class CallFrameGUIActivity extends Activity implements SensorEventListener{

	private int pendingState=1;
	private final boolean hasPendingRequest=false;
	private ToggleButton muteButton;
	/**
	 * Package-visible so that code outside this class, as well as onActivityResult and onResume,
	 * can uncheck the toggle when Bluetooth cannot be turned on.
	 */
	ToggleButton bluetoothButton;
	private ToggleButton speakerButton;
	private ToggleButton soundButton;

	private LinearLayout muteButtonBack;
	private LinearLayout bluetoothButtonBack;
	private LinearLayout speakerButtonBack;
	private LinearLayout soundButtonBack;

	BluetoothAdapter bluetoothAdapter=null;
	/**
	 * Set by markBluetoothPendingResume and read once by the next onResume, which clears it
	 * whatever the outcome.
	 */
	boolean bluetoothPendingResume=false;
	int bluetoothState=0;
	private BluetoothDevice bluetoothDevice=null;

	TextView timerView;
	private TextView enterNumberView;



	private TextView numberView;
	private TextView nameView;
	TextView statusView;
	LinearLayout qualityBar;
	TextView linkQuality;
	ImageView linkQualityImage;
	private LinearLayout endCallButtonSpace,acceptDeclineButtonSpace;

	private SensorManager sensorManager;
	private Sensor proximitySensor;
	private ImageView contactImage;
	private ImageView soundControlButton;
	private ViewGroup soundControlPanel;
	
	DtmfPlayer dtmfPlayer;

	PowerManager.WakeLock wakeLock;

	private MultiDirectionSlidingDrawer dialpadDrawer;
	ImageView handle;
	
	private Handler mainHandler;
	
	private BluetoothProfile.ServiceListener profileListener;
	BluetoothHeadset bluetoothHeadset;

	/**
	 * Static, so it outlives this activity instance, and volatile, so reads from other threads see
	 * the latest value; onCreate resets it for every new call screen.
	 */
	public static volatile boolean speakerOn=false;
	int audioMode;
	private boolean soundControlOpen=false;
	int routeState;

	private int previousVolumeStream;

	private SeekBar inControl;
	/**
	 * Resource name of the input-gain label that is currently green; clearControlLabel turns it
	 * white before highlightControlLabel stores the next one.
	 */
	String inControlId="in_control_1";
	private SeekBar outControl;
	String outControlId="out_control_1";
	/**
	 * Records the slider touched last: 0 for none since onCreate, 1 for input gain, 2 for output
	 * gain.
	 */
	int selectedControl=0;
	private final int controlLevelCount=5;





	/**
	 * Hides the bar, then posts the resize to the main handler so that it runs on a later pass of
	 * the message loop rather than inside the current call.
	 */
	final void resetQualityBar(){

		qualityBar.setVisibility(LinearLayout.INVISIBLE);
		mainHandler.post(new QualityBarHider());

	}

	private class QualityBarHider implements Runnable{

		public void run() {
			// The height is read when the runnable runs; the new params hold only width and
			// height, so any positioning rules the layout gave the bar are not carried over.
			int qualityBarHeight=qualityBar.getHeight();

			qualityBar.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, qualityBarHeight));

		}

	}

	// Restores the label of the currently selected level of a gain control to white
	final void clearControlLabel(SeekBar seekBar){
		String labelId;
		// Any seek bar whose id is not in_control is treated as the output control.
		if(seekBar.getId()==R.id.in_control)
			labelId=inControlId;
		else
			labelId=outControlId;
		if(labelId!=null){
			((TextView)findViewById(getResources().getIdentifier(labelId, "id", getPackageName()))).setTextColor(Color.WHITE);
		}
	}

	// Remembers and highlights the label of the given level of a gain control
	final void highlightControlLabel(SeekBar seekBar,int level){
		String labelId;
		if(seekBar.getId()==R.id.in_control){
			// The label is found by name, so the layout must define in_control_1 to in_control_5
			// and out_control_1 to out_control_5; for example, level 3 on the input bar looks up
			// in_control_3 and remembers it.
			labelId="in_control_"+level;
			inControlId=labelId;
		}
		else{
			labelId="out_control_"+level;
			outControlId=labelId;
		}
		((TextView)findViewById(getResources().getIdentifier(labelId, "id", getPackageName()))).setTextColor(Color.GREEN);
	}

	/**
	 * Only shows a toast and sends start_mute or stop_mute; the actual muting is done by whoever
	 * receives the broadcast.
	 */
	final void setMute(boolean on){
		if(on){
			Toast.makeText(this, getString(R.string.mute_on), 3000).show();
			sendGuiBroadcast("from_call", "start_mute");
		}
		else{
			Toast.makeText(this, getString(R.string.mute_off), 3000).show();
			sendGuiBroadcast("from_call", "stop_mute");
		}
	}

	

	/**
	 * Commands go to the dialer as a local broadcast, so they stay inside this process. The key is
	 * from_call for commands, send_dtmf for keypad digits and in_control / out_control for the
	 * gain levels (1 to 5).
	 */
	final void sendGuiBroadcast(String key,String message){

			// The action must match the filter that the dialer side registers, otherwise commands
			// are silently dropped; LocalBroadcastManager delivers only within this process.
			Intent broadcastIntent =new Intent("com.elvalio.itelmobiledialer.dialerguiintent");
			broadcastIntent.putExtra(key, message);
			LocalBroadcastManager.getInstance(this).sendBroadcast(broadcastIntent);
		
	}

	
	


	/**
	 * Off always broadcasts stop_bluetooth at once. On with a disabled adapter asks the system to
	 * enable it and continues in onActivityResult. On with an enabled adapter uses a headset
	 * profile proxy on API 11 and above, and a direct broadcast below that.
	 */
	final void setBluetoothEnabled(boolean on){

		if(on){
			if(!bluetoothAdapter.isEnabled()){
				Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
				// Request code 100 is the one onActivityResult checks; if the user agrees, this
				// method runs again with the adapter now enabled.
				startActivityForResult(enableBtIntent, 100);
			}
			else{
				if(Build.VERSION.SDK_INT>=11){
					// getProfileProxy answers asynchronously through the listener, so no command
					// is broadcast from here on this path.
					profileListener=new BluetoothServiceListener(this);
					bluetoothAdapter.getProfileProxy(this, profileListener, BluetoothProfile.HEADSET);
				}
				else{

					Toast.makeText(this, getString(R.string.bluetooth_on), 3000).show();
					sendGuiBroadcast("from_call", "start_bluetooth");
				}
			}
		}
		else{
			Toast.makeText(this, getString(R.string.bluetooth_off), Toast.LENGTH_SHORT).show();
			sendGuiBroadcast("from_call", "stop_bluetooth");
		}
	}


	private void acceptCall(){

	
			sendGuiBroadcast("from_call", "accept");
		

	}

	private void rejectCall(){
		
		sendGuiBroadcast("from_call", "reject");
		// The quality bar is reset when hanging up or declining, but not when accepting.
		resetQualityBar();
	

	}

	final void updateLinkQuality(){
		// The score is divided by 5 before it is compared with the thresholds; for example, a
		// score of 420 gives 84, which is good, 350 gives 70, which is medium, and 250 gives 50,
		// which is poor.
		int quality=CallQualityMeter.getQualityScore()/5;
		// Resetting the meter means each update reflects only the samples gathered since the
		// previous update.
		CallQualityMeter.reset();
		Log.i("qualitylog", "quality is "+quality);
		if(quality>=80){
			linkQuality.setText(getString(R.string.quality_good));
			linkQualityImage.setBackgroundResource(android.R.drawable.presence_online);
		}
		else if(quality>=60){
			linkQuality.setText(getString(R.string.quality_medium));
			linkQualityImage.setBackgroundResource(android.R.drawable.presence_away);
		}
		else{
			linkQuality.setText(getString(R.string.quality_poor));
			linkQualityImage.setBackgroundResource(android.R.drawable.presence_busy);
		}
	}

	final void setSpeaker(boolean on){
		if(on){
			Toast.makeText(this, getString(R.string.speaker_on), 3000).show();
			sendGuiBroadcast("from_call", "start_speaker");
			// speakerOn tracks the last command sent, not a confirmed audio route.
			speakerOn=true;
		}
		else{
			Toast.makeText(this, getString(R.string.speaker_off), 3000).show();
			sendGuiBroadcast("from_call", "stop_speaker");
			speakerOn=false;
		}
	}

	/**
	 * A connected call reuses the outgoing layout, which shows only the end-call button.
	 */
	final void onCallConnected(){
		showOutgoingState();
	}

	final void showOutgoingState(){
		// Volume keys now change call volume rather than ring volume; onDestroy restores the
		// stream saved in onCreate.
		setVolumeControlStream(AudioManager.STREAM_VOICE_CALL);
		findViewById(R.id.accept_decline_button_space).setVisibility(LinearLayout.INVISIBLE);
		findViewById(R.id.endcall_button_space).setVisibility(LinearLayout.VISIBLE);
	}

	final void setSoundOff(boolean off){
		if(off){
			Toast.makeText(this, getString(R.string.sound_off), 3000).show();
			sendGuiBroadcast("from_call", "stop_sound");
		}
		else{
			Toast.makeText(this, getString(R.string.sound_on), 3000).show();
			sendGuiBroadcast("from_call", "start_sound");
		}
	}

	final void markBluetoothPendingResume(){
		bluetoothPendingResume=true;
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
		
		
	}

	private class DtmfPadOpenListener implements MultiDirectionSlidingDrawer.OnDrawerOpenListener{
		public void onDrawerOpened() {
			
		handle.setImageResource(R.drawable.ic_callframe_dtmfpad_close);


		}
	}

	private class DtmfPadCloseListener implements MultiDirectionSlidingDrawer.OnDrawerCloseListener{
		public void onDrawerClosed() {
			handle.setImageResource(R.drawable.dragleft);

		}
	}

	/**
	 * progress is zero-based and is shifted by one to give the level; for example, progress 2
	 * whitens the old label, highlights in_control_3 and broadcasts "3" under the in_control key.
	 * fromUser is ignored, so changes made from code are broadcast as well.
	 */
	private class InControlSeekListener implements SeekBar.OnSeekBarChangeListener{

		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
			clearControlLabel(seekBar);
			highlightControlLabel(seekBar, progress+1);
			sendGuiBroadcast("in_control", String.valueOf(progress+1));

		}

		public void onStartTrackingTouch(SeekBar seekBar) {
			// Set on touch start, so it marks the slider being dragged even before its progress
			// changes.
			selectedControl=1;
			
		}

		public void onStopTrackingTouch(SeekBar seekBar) {
	
		}

	}

	/**
	 * Mirrors the input listener, but for output gain and the out_control key.
	 */
	private class OutControlSeekListener implements SeekBar.OnSeekBarChangeListener{

		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
			clearControlLabel(seekBar);
			highlightControlLabel(seekBar, progress+1);
			sendGuiBroadcast("out_control", String.valueOf(progress+1));

		}

		public void onStartTrackingTouch(SeekBar seekBar) {
			selectedControl=2;
		
		}

		public void onStopTrackingTouch(SeekBar seekBar) {
			
		}

	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		if(requestCode==100){
			// If the user refuses the enable dialog, the toggle is reset so that it matches the
			// real adapter state.
			if(resultCode==Activity.RESULT_OK)
				setBluetoothEnabled(true);
			else
				bluetoothButton.setChecked(false);
			
		}
		
	}

	/**
	 * Keypad buttons each do three things: send the character as send_dtmf, append it to the
	 * entered-number text, and play a local tone. Star uses tone index 10, hash uses 11, and each
	 * digit uses its own value.
	 */
	public void onClick(View view){

		switch(view.getId()){

		case R.id.endcall_button:{
			rejectCall();
			break;
		}

		case R.id.accept_button:{
			acceptCall();
			break;
		}

		case R.id.decline_button:{
			rejectCall();
			break;
		}

		// Both the panel's open button and its close button toggle the same panel;
		// soundControlOpen holds the current state, so either button flips it.
		case R.id.sound_control_button:
		case R.id.close_button:{
			if(!soundControlOpen){
				soundControlButton.setImageResource(R.drawable.gain_on);
				soundControlPanel.setVisibility(View.VISIBLE);
			}
			else{
				soundControlButton.setImageResource(R.drawable.gain_off);
				soundControlPanel.setVisibility(View.GONE);
			}
			soundControlOpen=!soundControlOpen;
			break;
		}
	
		case R.id.cp_one:{

			sendGuiBroadcast("send_dtmf", "1");
			addToNumberView("1");
			dtmfPlayer.playTone(1);
			break;
		}
		case R.id.cp_two:{

			sendGuiBroadcast("send_dtmf", "2");
			addToNumberView("2");
			dtmfPlayer.playTone(2);
			break;
		}
		case R.id.cp_three:{

			sendGuiBroadcast("send_dtmf", "3");
			addToNumberView("3");
			dtmfPlayer.playTone(3);
			break;
		}
		case R.id.cp_four:{

			sendGuiBroadcast("send_dtmf", "4");
			addToNumberView("4");
			dtmfPlayer.playTone(4);
			break;
		}
		case R.id.cp_five:{

			sendGuiBroadcast("send_dtmf", "5");
			addToNumberView("5");
			dtmfPlayer.playTone(5);
			break;
		}
		case R.id.cp_six:{

			sendGuiBroadcast("send_dtmf", "6");
			addToNumberView("6");
			dtmfPlayer.playTone(6);
			break;
		}
		case R.id.cp_seven:{

			sendGuiBroadcast("send_dtmf", "7");
			addToNumberView("7");
			dtmfPlayer.playTone(7);
			break;
		}
		case R.id.cp_eight:{

			sendGuiBroadcast("send_dtmf", "8");
			addToNumberView("8");
			dtmfPlayer.playTone(8);
			break;
		}
		case R.id.cp_nine:{

			sendGuiBroadcast("send_dtmf", "9");
			addToNumberView("9");
			dtmfPlayer.playTone(9);
			break;
		}
		case R.id.cp_star:{

			sendGuiBroadcast("send_dtmf", "*");
			addToNumberView("*");
			dtmfPlayer.playTone(10);
			break;
		}
		case R.id.cp_zero:{

			sendGuiBroadcast("send_dtmf", "0");
			addToNumberView("0");
			dtmfPlayer.playTone(0);
			break;
		}
		case R.id.cp_hash:{

			sendGuiBroadcast("send_dtmf", "#");
			addToNumberView("#");
			dtmfPlayer.playTone(11);
			break;
		}
		default:{
			break;
		}
		}

	}

	/**
	 * The text only grows; nothing in this class clears it, and DTMF digits from the hardware
	 * keyboard are not added here.
	 */
	private void addToNumberView(String number){
		enterNumberView.setText(enterNumberView.getText().toString()+number);
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		
		// These statics keep their values from any earlier call screen, so they are reset before
		// anything else reads them.
		speakerOn=false;
		selectedControl=0;
		MediaState.state=0;
		AudioState.state=0;
		// Saved before any setVolumeControlStream call so that onDestroy can put back the stream
		// that was active before the call screen.
		previousVolumeStream=getVolumeControlStream();

		setContentView(R.layout.callframe);

		// Created on the main thread; it runs the quality-bar resize and delivers the
		// proximity-sensor events, so both may touch views.
		mainHandler=new Handler();
		

		qualityBar=(LinearLayout)findViewById(R.id.quality_bar);
		// The quality bar stays hidden until other code shows it.
		qualityBar.setVisibility(RelativeLayout.INVISIBLE);
		linkQuality=(TextView)findViewById(R.id.link_quality);
		linkQualityImage=(ImageView)findViewById(R.id.link_quality_image);

		soundControlButton=(ImageView)findViewById(R.id.sound_control_button);
		soundControlPanel=(LinearLayout)findViewById(R.id.sound_control_panel);

		dialpadDrawer=(MultiDirectionSlidingDrawer)findViewById(R.id.dialpad_drawer);
		handle=(ImageView)findViewById(R.id.handle);

		dialpadDrawer.setOnDrawerCloseListener(new com.elvalio.itelmobiledialer.dialer.DtmfPadOpenListener(this));
		dialpadDrawer.setOnDrawerOpenListener(new com.elvalio.itelmobiledialer.dialer.DtmfPadCloseListener(this));

		endCallButtonSpace=(LinearLayout)findViewById(R.id.endcall_button_space);
		acceptDeclineButtonSpace=(LinearLayout)findViewById(R.id.accept_decline_button_space);

		statusView=(TextView)findViewById(R.id.statustview);
		timerView=(TextView)findViewById(R.id.timertview);
		numberView=(TextView)findViewById(R.id.numtview);
		nameView=(TextView)findViewById(R.id.nametview);
		enterNumberView=(TextView)findViewById(R.id.enternumber);

		contactImage=(ImageView)findViewById(R.id.contact_image);

		muteButton=(ToggleButton)findViewById(R.id.mute_button);
		muteButton.setOnCheckedChangeListener(new MuteCheckListener(this));
		bluetoothButton=(ToggleButton)findViewById(R.id.bluetooth_button);
		bluetoothButton.setOnCheckedChangeListener(new BluetoothCheckListener(this));
		speakerButton=(ToggleButton)findViewById(R.id.speaker_button);
		speakerButton.setOnCheckedChangeListener(new SpeakerCheckListener(this));
		soundButton=(ToggleButton)findViewById(R.id.sound_button);
		soundButton.setOnCheckedChangeListener(new SoundCheckListener(this));

		muteButtonBack=(LinearLayout)findViewById(R.id.mute_button_back);
		bluetoothButtonBack=(LinearLayout)findViewById(R.id.bluetooth_button_back);
		speakerButtonBack=(LinearLayout)findViewById(R.id.speaker_button_back);
		soundButtonBack=(LinearLayout)findViewById(R.id.sound_button_back);

		inControl=(SeekBar)findViewById(R.id.in_control);
		inControl.setOnSeekBarChangeListener(new InControlSeekListener());
		outControl=(SeekBar)findViewById(R.id.out_control);
		outControl.setOnSeekBarChangeListener(new OutControlSeekListener());



		// Controls differ by API level: below 9 only mute and sound, from 9 to 10 mute and
		// Bluetooth, and from 11 on mute, speaker and Bluetooth. Each toggle's backing layout gets
		// the same visibility as the toggle.
		if(Build.VERSION.SDK_INT<9){

			muteButtonBack.setVisibility(LinearLayout.VISIBLE);
			soundButtonBack.setVisibility(LinearLayout.VISIBLE);
			speakerButtonBack.setVisibility(LinearLayout.GONE);
			bluetoothButtonBack.setVisibility(LinearLayout.GONE);

			muteButton.setVisibility(ToggleButton.VISIBLE);
			soundButton.setVisibility(ToggleButton.VISIBLE);
			speakerButton.setVisibility(ToggleButton.GONE);
			bluetoothButton.setVisibility(ToggleButton.GONE);
		}
		else if(Build.VERSION.SDK_INT>=9&&Build.VERSION.SDK_INT<11){

			
			muteButton.setVisibility(ToggleButton.VISIBLE);
			speakerButton.setVisibility(ToggleButton.GONE);
			bluetoothButton.setVisibility(ToggleButton.VISIBLE);
			soundButton.setVisibility(ToggleButton.GONE);

			muteButtonBack.setVisibility(LinearLayout.VISIBLE);
			speakerButtonBack.setVisibility(LinearLayout.GONE);
			bluetoothButtonBack.setVisibility(LinearLayout.VISIBLE);
			soundButtonBack.setVisibility(LinearLayout.GONE);

		}
		else{

			muteButton.setVisibility(ToggleButton.VISIBLE);
			speakerButton.setVisibility(ToggleButton.VISIBLE);
			bluetoothButton.setVisibility(ToggleButton.VISIBLE);
			soundButton.setVisibility(ToggleButton.GONE);

			muteButtonBack.setVisibility(LinearLayout.VISIBLE);
			speakerButtonBack.setVisibility(LinearLayout.VISIBLE);
			bluetoothButtonBack.setVisibility(LinearLayout.VISIBLE);
			soundButtonBack.setVisibility(LinearLayout.GONE);

		}

		

		dtmfPlayer=new DtmfPlayer();

		bluetoothAdapter=BluetoothAdapter.getDefaultAdapter();

		// The accept/decline layout is the default, used when from_dialer is missing or holds a
		// value other than incoming or outgoing.
		acceptDeclineButtonSpace.setVisibility(LinearLayout.VISIBLE);
		endCallButtonSpace.setVisibility(LinearLayout.GONE);

		// Registered before the intent is read so that dialer updates sent during the rest of
		// setup are not missed.
		LocalBroadcastManager.getInstance(this).registerReceiver(dialerReceiver, new IntentFilter("com.elvalio.dialer.broadcastfromdialer"));

		String state=getIntent().getStringExtra("from_dialer");
		if(state!=null){
			// compareTo returning 0 means an exact, case-sensitive match.
			if(state.compareTo("incoming")==0){

				statusView.setText(getString(R.string.incoming_call));

				// While the phone is ringing, volume keys control ring volume.
				setVolumeControlStream(AudioManager.STREAM_RING);
				findViewById(R.id.endcall_button_space).setVisibility(LinearLayout.INVISIBLE);
				findViewById(R.id.accept_decline_button_space).setVisibility(LinearLayout.VISIBLE);
			}
			else if(state.compareTo("outgoing")==0){

				statusView.setText(getString(R.string.calling));
				showOutgoingState();

			}

		}
		String phNumber=getIntent().getStringExtra("number");
		numberView.setText(phNumber);

		// A null name falls back to the unknown-caller text. A null photo bitmap falls back to the
		// contact's photo URI instead.
		String cName=ContactUtil.getContactName(this, phNumber);
		if(cName==null)
			cName=getString(R.string.unknown);
		nameView.setText(cName);
		Bitmap contacImageBitmap=ContactUtil.getContactPhoto(this, phNumber);
		if(contacImageBitmap==null)
			contactImage.setImageURI(ContactUtil.getContactPhotoUri(this, phNumber));
		else
			contactImage.setImageBitmap(contacImageBitmap);


		PowerManager powerManager=(PowerManager)getSystemService(Context.POWER_SERVICE);
		// If the wake lock cannot be created it stays null, and the null checks below skip
		// acquiring and releasing it.
		try{
			wakeLock = powerManager.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK
					| PowerManager.ACQUIRE_CAUSES_WAKEUP, "MobileDialer");
		}
		catch(Exception e){
			// the call screen works without a wake lock
		}
		sensorManager=(SensorManager)getSystemService(Context.SENSOR_SERVICE);
		proximitySensor=sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);




		// An intent carrying fromDialogue=true accepts the call as soon as the screen is built.
		if(getIntent().getBooleanExtra("fromDialogue", false)){
			acceptCall();
		}

		
			// Passing mainHandler delivers sensor events on the main thread, which onSensorChanged
			// needs because it changes view visibility.
			sensorManager.registerListener(this, proximitySensor, SensorManager.SENSOR_DELAY_NORMAL,mainHandler);
		

		if(wakeLock!=null)
			wakeLock.acquire();

		// These flags let the call screen appear over the lock screen, turn the display on and
		// keep it on while this window is visible.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
		// Reports user activity so that the screen-off timeout restarts when the call screen
		// opens.
		pm.userActivity(SystemClock.uptimeMillis(), true);
		



		
	}

	@Override
	protected void onDestroy() {

		setVolumeControlStream(previousVolumeStream);

		LocalBroadcastManager.getInstance(this).unregisterReceiver(dialerReceiver);
		
		// Any toggle still on has its stop command sent, so the dialer is not left with speaker,
		// mute or Bluetooth active after the screen closes.
		if(speakerButton.isChecked())
			sendGuiBroadcast("from_call", "stop_speaker");
		if(muteButton.isChecked())
			sendGuiBroadcast("from_call", "stop_mute");
		if(bluetoothButton.isChecked())
			sendGuiBroadcast("from_call", "stop_bluetooth");
		
		
			sensorManager.unregisterListener(this);
		
		
		
		// The isHeld check avoids releasing a lock that was never acquired or was already
		// released.
		if(wakeLock!=null&&wakeLock.isHeld())
			wakeLock.release();
		super.onDestroy();
	}

	
	/**
	 * A field initializer runs before onCreate, so the receiver already exists when onCreate
	 * registers it.
	 */
	private BroadcastReceiver dialerReceiver=new CallStatusReceiver(this);



	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// getNumber maps the key to its digit or symbol on the device's key map; dial-pad keys and
		// delete are consumed and do nothing.
		char num=KeyCharacterMap.load(event.getDeviceId()).getNumber(keyCode);
		// dial pad keys are consumed without further action
		if(num>='0'&&num<='9'||num=='#'||num=='*'||keyCode==KeyEvent.KEYCODE_DEL){
			return true;
		}

		// The hardware call key accepts and the end-call key hangs up; every other key falls
		// through so the default handling still applies.
		if(keyCode==KeyEvent.KEYCODE_CALL){
			acceptCall();

			return true;
		}

		if(keyCode==KeyEvent.KEYCODE_ENDCALL){

			rejectCall();

			return true;
		}

		return false;
	}
	@Override
	protected void onPause() {

		super.onPause();

		
	}

	@Override
	protected void onResume() {

		super.onResume();

		ActivityTracker.activityResumed();
		
		// Redoes the headset proxy request from a resumed state when Bluetooth was marked pending
		// and the adapter is now enabled; if the adapter is still disabled, the toggle is turned
		// off instead.
		if(bluetoothPendingResume&&Build.VERSION.SDK_INT>=11&&bluetoothAdapter.isEnabled()){

			profileListener=new BluetoothProfileConnector(this);
			bluetoothAdapter.getProfileProxy(this, profileListener, BluetoothProfile.HEADSET);
		}
		else if(bluetoothPendingResume&&!bluetoothAdapter.isEnabled()){
			
			bluetoothButton.setChecked(false);
		}
		bluetoothPendingResume=false;
	}

	// hides the call screen while the proximity sensor is covered
	@Override
	public void onSensorChanged(SensorEvent event) {

		int activityStackIndex=0;

		Window window=this.getWindow();
		WindowManager.LayoutParams params=window.getAttributes();

		ViewGroup rootView=(ViewGroup)window.getDecorView().findViewById(android.R.id.content);
		// The first child of the content frame is the root view set by setContentView, so hiding
		// it blanks the whole call layout.
		View contentView=rootView.getChildAt(activityStackIndex);
		// A reading above zero shows the content and clears fullscreen, while zero hides the
		// content and sets fullscreen.
		if(event.values[0] > 0.0){
			params.flags&=~WindowManager.LayoutParams.FLAG_FULLSCREEN;
			contentView.setVisibility(View.VISIBLE);
		}
		else{
			params.flags|=WindowManager.LayoutParams.FLAG_FULLSCREEN;
			contentView.setVisibility(View.INVISIBLE);
		}
		// Changes to the attribute copy take effect only once they are written back with
		// setAttributes.
		window.setAttributes(params);


	}


}
