/*
 * Runs one chat screen, either with a single number or with a group. onCreate reads the number or
 * group from the intent, normalizes it and fills the header. It wires the buttons, registers a
 * local broadcast receiver and starts loader 0, whose cursor MessageAdapter shows. Sending a
 * message, creating or renaming a group, and adding or removing members each go out as a local
 * broadcast on the dialer GUI action. The chat identity lives in static fields that other
 * instances and classes share, so onStart copies this instance's own values back. onLoadFinished
 * compares paging counters between loads to choose where the list scrolls.
 */
package com.elvalio.itelmobiledialer.ims;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.Menu;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.elvalio.itelmobiledialer.database.DatabaseHelper;
import com.elvalio.itelmobiledialer.dialer.ITelMobileDialerGUI;
import com.elvalio.itelmobiledialer.dialogues.ConfirmDialogue;
import com.elvalio.itelmobiledialer.signalling.SIPProvider;
import com.elvalio.itelmobiledialer.util.ActivityTracker;
import com.elvalio.itelmobiledialer.util.BaseUtil;
import com.elvalio.itelmobiledialer.util.ContactNumberReader;
import com.elvalio.itelmobiledialer.util.ContactUtil;
import com.elvalio.itelmobiledialer.util.EmoticonEntry;
import com.elvalio.itelmobiledialer.util.PresenceFormatter;
import com.elvalio.mobiledialer.speed_call.gsb_call_68260_new.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

public class SendMessageActivity extends FragmentActivity implements android.support.v4.app.LoaderManager.LoaderCallbacks, PopupWindow.OnDismissListener {

	private volatile boolean active = true;
	/**
	 * These fields are static, so every instance of this screen shares them and other classes can
	 * read them. visible follows onResume and onPause, and onDestroy resets currentNumber to ""
	 * unless another chat is shown.
	 */
	public static boolean messageSent = false;
	public static boolean visible = false;
	public static String currentNumber = "";
	public static String groupId;
	public static boolean isGroup = false;
	public static String composeText = "";
	public static String draftText = "";
	public static Long pendingRecordId;
	public static boolean contactPickPending = false;

	/** This chat's own number, group id and group flag: the statics again when it comes to the front. */
	private String chatNumber;
	String chatGroupId;
	boolean chatIsGroup;

	/**
	 * Its dismissal calls onDismiss on this activity, which may open the contact picker.
	 */
	public OptionsPopup optionsPopup;
	DatabaseHelper databaseHelper;
	EditText messageInput = null;
	ListView messageList = null;
	String[] participants;
	/**
	 * Maps each participant number to its contact display name, or to the number itself when the
	 * contact has no name; updateParticipants and onCreate fill it.
	 */
	HashMap nameCache;
	MessageAdapter messageAdapter;
	private LinearLayout showOptionsLayout = null;
	private ImageView unusedImage = null;
	ImageView stateIcon = null;
	Rect optionsRect, emoPadRect;
	String groupName;
	TextView nameView = null;
	private TextView numberView = null;
	private LinearLayout contactInfoBar = null;
	ImageView menuButton;
	private ImageButton sendButton = null;
	private ImageButton emoticonButton = null;
	boolean loaderFinished = false;
	private boolean canManageGroup = true;
	private boolean canSendMessages = true;
	/**
	 * Pixel sizes converted from dp in onCreate; the two offsets are negative, so they shift
	 * upward.
	 */
	int dropdownOffsetTop, dropdownOffsetBottom, dropdownMargin, dropdownPadding;
	int maxLength;
	/**
	 * Request code for the system contact picker, matched in onActivityResult.
	 */
	private final int contactPickRequest = 100;
	private String composeMessage = "";

	View optionsLayout;

	/**
	 * Paging state read by onLoadFinished: previousPageCount holds the pageCount of the last
	 * finished load, so a difference means another page was asked for, and lastCount holds the
	 * cursor row count at the last scroll.
	 */
	boolean scrollToEnd = false;
	int visiblePosition = 0;
	int messageCount = 0;
	int pageCount = 1;
	private int previousPageCount = 1;
	private int lastCount = 0;

	GridView emoticonGrid = null;

	private Handler handler;
	/**
	 * Until setInitialLoadDone sets this, onLoadFinished swaps cursors but posts no scroll.
	 */
	boolean initialLoadDone = false;

	/**
	 * Packs uid and members into a two-element String[] stored under actionName as the extra key;
	 * it goes only to receivers inside this app.
	 */
	private void broadcastAction(String actionName, String uid, String members) {
		Intent i = new Intent("com.elvalio.itelmobiledialer.dialerguiintent");
		i.putExtra(actionName, new String[] { uid, members });
		LocalBroadcastManager.getInstance(this).sendBroadcast(i);
	}

	/**
	 * Same intent action as broadcastAction, but it carries a single String extra.
	 */
	static void sendDialerIntent(SendMessageActivity activity, String key, String value) {
		Intent i = new Intent("com.elvalio.itelmobiledialer.dialerguiintent");
		i.putExtra(key, value);
		LocalBroadcastManager.getInstance(activity).sendBroadcast(i);
	}

	/**
	 * The member numbers are joined with ";" into the first array element; the group name is the
	 * second.
	 */
	static void createGroup(SendMessageActivity activity, String[] members, String name) {
		Intent i = new Intent("com.elvalio.itelmobiledialer.dialerguiintent");
		i.putExtra("creategroup", new String[] { BaseUtil.join(";", members), name });
		LocalBroadcastManager.getInstance(activity).sendBroadcast(i);
	}

	/**
	 * Uses the static groupId and updates the local name and header at once, without waiting for
	 * any reply.
	 */
	static void changeGroupName(SendMessageActivity activity, String name) {
		activity.broadcastAction("changegroupname", groupId, name);
		activity.groupName = name;
		activity.nameView.setText(name);
	}

	/**
	 * Removes any fragment already shown under the "dialog" tag, so only one members dialog is
	 * shown; the back-stack entry lets Back close it.
	 */
	static void showMembersDialog(SendMessageActivity activity, String[] members) {
		FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
		Fragment previous = activity.getSupportFragmentManager().findFragmentByTag("dialog");
		if (previous != null) {
			transaction.remove(previous);
		}
		transaction.addToBackStack(null);
		GroupMembersDialog.newInstance(members, activity.groupName, groupId).show(transaction, "dialog");
	}

	/**
	 * Reverses the hiding onCreate applies when the group forbids sending.
	 */
	static void showMessageSendingLayout(SendMessageActivity activity) {
		activity.menuButton.setVisibility(View.VISIBLE);
		activity.findViewById(R.id.message_sending_layout).setVisibility(View.VISIBLE);
	}

	/** The group has changed: its members and name as the database now has them, in the header. */
	final void reloadGroup() {
		participants = databaseHelper.getGroupMembers(chatGroupId);
		groupName = databaseHelper.getGroupName(chatGroupId);
		nameView.setText(groupName);
		// Rebuilds the participant count and the input visibility from the new member list.
		updateParticipants();
	}

	static void setInitialLoadDone(SendMessageActivity activity) {
		activity.initialLoadDone = true;
	}

	/**
	 * Needs SIPProvider.registered; otherwise it shows a toast and leaves the text in place. Empty
	 * text sends nothing.
	 */
	static void sendMessage(SendMessageActivity activity) {
		String message = activity.messageInput.getText().toString();
		activity.findViewById(R.id.emo_pad).setVisibility(View.GONE);
		if (SIPProvider.registered) {
			if (!activity.messageInput.getText().toString().equals("")) {
				// Tells the next onLoadFinished to scroll to the end so the new message is
				// visible.
				messageSent = true;
				// With no group id, the message goes to this chat's normalized number; otherwise
				// it goes to the group.
				if (groupId == null) {
					activity.broadcastAction("outgoingmessage", activity.databaseHelper.normalizeNumber(currentNumber), message);
				} else {
					activity.broadcastAction("outgoinggroupmessage", groupId, message);
				}
				activity.messageInput.setText("");
			}
		} else {
			Toast.makeText(activity, R.string.dialer_not_registered, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Returns null for a null view, or if getLocationOnScreen throws. Example: a 300x50 view at
	 * (10,200) gives left 10, top 200, right 310, bottom 250.
	 */
	public static Rect getScreenRect(View view) {
		Rect rect = null;
		int location[] = { 0, 0 };
		if (view == null)
			return rect;
		try {
			view.getLocationOnScreen(location);
		} catch (NullPointerException e) {
			return rect;
		}
		rect = new Rect();
		rect.left = location[0];
		rect.top = location[1];
		rect.right = rect.left + view.getWidth();
		rect.bottom = rect.top + view.getHeight();
		return rect;
	}

	/**
	 * Needs participants and nameCache set. Three members give "3 participants"; an empty list
	 * hides the message input.
	 */
	final void updateParticipants() {
		String participantsHeader = "";
		for (int i = 0; i < participants.length; i++) {
			String name = ContactUtil.getDisplayName(this, participants[i]);
			String separator = i < participants.length - 1 ? ", " : "";
			if (name == null || name.equals("")) {
				participantsHeader += participants[i] + separator;
				nameCache.put(participants[i], participants[i]);
			} else {
				participantsHeader += name + separator;
				nameCache.put(participants[i], name);
			}
		}
		numberView.setText("" + participants.length + " participants");
		if (participants.length <= 0) {
			messageInput.setVisibility(View.GONE);
		} else {
			messageInput.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Each menu-key press flips the in-layout options panel, and the options menu itself is
	 * prepared as usual.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		toggleOptions();
		return super.onPrepareOptionsMenu(menu);
	}

	final void toggleOptions() {
		if (optionsLayout.getVisibility() == View.GONE) {
			optionsLayout.setVisibility(View.VISIBLE);
		} else {
			optionsLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * One page of the message list, used to cap visiblePosition and decide scrollToEnd.
	 */
	private final int pageSize = 50;

	@Override
	public final void onLoaderReset(android.support.v4.content.Loader loader) {
		// Detaches the old cursor so the adapter stops reading it.
		messageAdapter.swapCursor(null);
	}

	@Override
	public final void onLoadFinished(android.support.v4.content.Loader loader, Object data) {
		// A null cursor changes nothing, not even messageSent or previousPageCount.
		Cursor cursor = (Cursor) data;
		if (cursor != null) {
			messageAdapter.swapCursor(cursor);

			// The visible position is capped at one page of 50. For 120 messages it becomes 50 and
			// scrollToEnd is false. For 30 messages it stays 30 and scrollToEnd is true.
			if (messageCount >= pageSize)
				visiblePosition = pageSize;
			else
				visiblePosition = messageCount;

			scrollToEnd = messageCount < pageSize;
			Log.d("Position", "" + visiblePosition);
			// On the first load no scroll is posted, so the list keeps its default position.
			if (this.initialLoadDone) {
				// A message was just sent: jump to the end and remember the row count.
				if (messageSent) {
					messageList.post(new ScrollToEndRunnable(this));
					lastCount = cursor.getCount();
				} else if (pageCount != previousPageCount && messageCount != lastCount) {
					messageList.post(new ScrollToPositionRunnable(this));
					lastCount = cursor.getCount();
				} else if (pageCount != previousPageCount && messageCount == lastCount) {
					scrollToEnd = true;
					messageList.post(new ScrollToBottomRunnable(this));
				} else if (pageCount == previousPageCount && messageCount == previousPageCount) {
					scrollToEnd = true;
				}
			}
			// Reset on every non-null load so a send scrolls only once, and the page count is
			// stored for the next comparison.
			messageSent = false;
			previousPageCount = pageCount;
		}
	}

	@Override
	public final android.support.v4.content.Loader onCreateLoader(int id, Bundle args) {
		// Every loader id gets a ContactLoader bound to this activity.
		return new ContactLoader(this, this);
	}

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);

		setContentView(R.layout.ims_message);
		// The keyboard stays hidden when the chat opens.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		// Read parameters from the intent
		handler = new Handler();
		databaseHelper = DatabaseHelper.getInstance(SendMessageActivity.this);
		Intent intent = getIntent();
		// The static group id is overwritten from the intent; it is null for a single chat or a
		// group not yet created.
		groupId = intent.getStringExtra("groupid");
		groupName = intent.getStringExtra("groupname");
		if (groupName == null || groupName.length() == 0) {
			groupName = "Group";
		}
		currentNumber = intent.getStringExtra("number");
		currentNumber = databaseHelper.normalizeNumber(currentNumber);
		boolean shouldCreateGroup = intent.getBooleanExtra("create_group", false);
		// Example: at density 2.0, 40 dp gives -80 px, 190 dp gives -380 px and 5 dp gives 10 px.
		dropdownOffsetTop = -(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, getResources().getDisplayMetrics());
		dropdownOffsetBottom = -(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 190, getResources().getDisplayMetrics());
		dropdownMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, getResources().getDisplayMetrics());

		optionsPopup = new OptionsPopup(this);
		optionsPopup.setOnDismissListener(this);

		nameCache = new HashMap();
		// The number is read again from the intent; null here means a group opened from
		// "selectednumbers".
		currentNumber = intent.getStringExtra("number");
		// If neither extra is present, isGroup keeps its earlier static value and participants
		// stays null.
		if (currentNumber == null) {
			String members[] = intent.getStringArrayExtra("selectednumbers");
			if (members != null) {
				isGroup = true;
				participants = new String[members.length];
				Log.d("MobileDialer", "Group members ");
				for (int i = 0; i < members.length; i++) {

					participants[i] = databaseHelper.normalizeNumber(members[i]);
					Log.d("MobileDialer", "" + participants[i]);
				}
			}
		} else {
			isGroup = false;
			currentNumber = databaseHelper.normalizeNumber(currentNumber);
		}

		showOptionsLayout = (LinearLayout) findViewById(R.id.show_options_layout);
		showOptionsLayout.setVisibility(View.GONE);
		findViewById(R.id.emo_pad).setVisibility(View.GONE);

		messageInput = (EditText) findViewById(R.id.message_out);
		messageInput.setOnEditorActionListener(new EditorActionListener(this));

		messageList = (ListView) findViewById(R.id.message_list);
		messageList.requestFocus();
		messageAdapter = new MessageAdapter(this);
		messageList.setAdapter(messageAdapter);
		// Loader 0 reports to this activity's onCreateLoader, onLoadFinished and onLoaderReset.
		getSupportLoaderManager().initLoader(0, null, this);
		sendButton = (ImageButton) findViewById(R.id.button_send);
		sendButton.setOnClickListener(new SendClickListener(this));
		emoticonGrid = (GridView) findViewById(R.id.emo_pad);
		Display display = getWindowManager().getDefaultDisplay();
		int width;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
			Point size = new Point();
			display.getSize(size);
			width = size.x;
		} else {
			width = display.getWidth(); // deprecated
		}
		// One emoticon column per 50 dp of screen width: 1080 px at density 3.0 gives 1080 / 150 =
		// 7.2, so 7 columns.
		int numcol = (int) (width / (getResources().getDisplayMetrics().density * 50));
		emoticonGrid.setNumColumns(numcol);
		emoticonGrid.setAdapter(new EmoticonAdapter(this, PresenceFormatter.emoticonIds));
		emoticonButton = (ImageButton) findViewById(R.id.button_emoticon);
		emoticonButton.setOnClickListener(new EmoticonClickListener(this));
		// Load contact info
		stateIcon = (ImageView) findViewById(R.id.state);
		nameView = (TextView) findViewById(R.id.name);
		numberView = (TextView) findViewById(R.id.number);
		if (isGroup) {
			stateIcon.setVisibility(View.GONE);
		}
		// The icon is hidden for a group but still given an image here.
		if (databaseHelper.getOnlineStatus(currentNumber) == 1) {
			stateIcon.setImageResource(android.R.drawable.presence_online);
		} else {
			stateIcon.setImageResource(android.R.drawable.presence_offline);
		}
		// An unknown contact shows its number as the name and the "unknown" string in the number
		// line.
		if (!isGroup) {
			String name = ContactUtil.getDisplayName(this, currentNumber);
			if (name == null || name.equals("")) {
				nameView.setText(currentNumber);
				numberView.setText(R.string.unknown);
				nameCache.put(currentNumber, currentNumber);
			} else {
				nameView.setText(name);
				numberView.setText(currentNumber);
				nameCache.put(currentNumber, name);
			}

		} else {
			updateParticipants();
			// A group with no id yet cannot take messages, so the input is disabled and shows a
			// wait hint.
			if (groupId == null) {
				nameView.setText(groupName);
				messageInput.setEnabled(false);
				messageInput.setHint("Please wait...");
			} else {
				// An existing group's name comes from the database and replaces the name given in
				// the intent.
				groupName = DatabaseHelper.getInstance(SendMessageActivity.this).getGroupName(groupId);
				nameView.setText(groupName);
			}

		}

		// Presence replaces the online icon: 1 online, 2 busy, 3 away, 4 offline; any other value
		// keeps the icon chosen from the online status.
		int pres = databaseHelper.getPresenceStatus(currentNumber);
		if (pres == 1) {
			stateIcon.setImageResource(android.R.drawable.presence_online);
		} else if (pres == 4) {
			stateIcon.setImageResource(android.R.drawable.presence_offline);
		} else if (pres == 2) {
			stateIcon.setImageResource(android.R.drawable.presence_busy);
		} else if (pres == 3) {
			stateIcon.setImageResource(android.R.drawable.presence_away);
		}
		contactInfoBar = (LinearLayout) findViewById(R.id.contact_info_bar);
		contactInfoBar.setOnClickListener(new ContactInfoClickListener(this));
		menuButton = (ImageView) findViewById(R.id.imageViewMenu);
		menuButton.setOnClickListener(new MenuClickListener(this));

		optionsLayout = (View) findViewById(R.id.include_options_layout);

		TextView buttonAddPeople = (TextView) findViewById(R.id.textViewAddPeople);
		TextView buttonLeaveGroup = (TextView) findViewById(R.id.textViewLeaveChat);
		TextView buttonRemovePeople = (TextView) findViewById(R.id.textViewRemovePeople);
		TextView buttonChangeGroupName = (TextView) findViewById(R.id.textViewChangeGroupName);

		if (!isGroup) {
			buttonLeaveGroup.setVisibility(View.GONE);
			buttonRemovePeople.setVisibility(View.GONE);
			buttonChangeGroupName.setVisibility(View.GONE);
		}

		// A flag of 1 grants the right; a single chat has no group id and keeps both rights.
		if (groupId != null) {
			canManageGroup = DatabaseHelper.getInstance(SendMessageActivity.this).getGroupAdminFlag(groupId) == 1 ? true : false;
			canSendMessages = DatabaseHelper.getInstance(SendMessageActivity.this).getGroupSendFlag(groupId) == 1 ? true : false;
		}

		// Without send rights, the menu and the sending row are hidden; showMessageSendingLayout
		// shows them again.
		if (!canSendMessages) {
			menuButton.setVisibility(View.GONE);
			findViewById(R.id.message_sending_layout).setVisibility(View.GONE);
		}

		if (!canManageGroup) {
			buttonRemovePeople.setVisibility(View.GONE);
		}

		optionsLayout = (View) findViewById(R.id.include_options_layout);

		buttonAddPeople.setOnClickListener(new AddPeopleClickListener(this));
		buttonRemovePeople.setOnClickListener(new RemovePeopleClickListener(this));
		buttonLeaveGroup.setOnClickListener(new LeaveGroupClickListener(this));
		buttonChangeGroupName.setOnClickListener(new ChangeGroupNameClickListener(this));

		// A "compose" extra pre-fills the input, for instance when a chat is reopened from a
		// contact pick.
		if (getIntent().hasExtra("compose")) {
			composeMessage = getIntent().getStringExtra("compose");
			messageInput.setText(composeMessage);
		}

		// Registered here and unregistered in onDestroy; messageReceiver is built in its field
		// initializer, so it exists by now.
		LocalBroadcastManager.getInstance(SendMessageActivity.this).registerReceiver(messageReceiver, new IntentFilter("com.elvalio.itelmobiledialer.messageintent"));

		// Sent on the same action this screen's own receiver listens to, so that receiver gets it
		// as well.
		Intent messageUIIntent = new Intent("com.elvalio.itelmobiledialer.messageintent");
		messageUIIntent.putExtra("changestatus", true);
		LocalBroadcastManager.getInstance(SendMessageActivity.this).sendBroadcast(messageUIIntent);

		// Both run through the handler created above, so onCreate must set the handler first.
		setStatusText(ITelMobileDialerGUI.statusText);
		setStatusIcon(SIPProvider.registered);
		maxLength = BaseUtil.getMaxLength(this); // Load max message length
		// The group is created 100 ms later through the handler, after onCreate has finished.
		if (shouldCreateGroup) {
			// The 100 ms delay lets onCreate return before the picker step runs.
			handler.postDelayed(new DelayedContactPickRunnable(this), 100);
		}
		seenMessageIds = new HashSet();
		// Taken after the intent is parsed, so these hold this chat's values for onStart.
		chatNumber = currentNumber;
		chatGroupId = groupId;
		chatIsGroup = isGroup;
	}

	@Override
	protected void onStart() {
		// A chat that covered this one took the statics: they are this chat's again before its loader starts.
		currentNumber = chatNumber;
		groupId = chatGroupId;
		isGroup = chatIsGroup;
		super.onStart();
	}

	HashSet seenMessageIds;

	/**
	 * position indexes PresenceFormatter.emoticonEntries; the text goes at the end of the input
	 * and the cursor moves after it.
	 */
	public final void appendEmoticon(int position) {
		EmoticonEntry entry = PresenceFormatter.emoticonEntries.get(position);
		messageInput.setText(messageInput.getText() + entry.text);
		messageInput.setSelection(messageInput.length());
	}

	/**
	 * The handler was built on the main thread in onCreate, so the update runs there from any
	 * caller thread.
	 */
	public final void setStatusText(String message) {
		handler.post(new SetStatusTextRunnable(this, message));
	}

	/**
	 * Shows the active drawable when registered and the inactive one otherwise.
	 */
	public final void setStatusIcon(boolean registered) {
		int drawable = registered ? R.drawable.active : R.drawable.inactive;
		handler.post(new SetStatusIconRunnable(this, drawable));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {

		// 1001 returns people to add, 1002 people to remove, and contactPickRequest a contact
		// picked from the system picker.
		if (requestCode == 1001) {
			if (resultCode == RESULT_OK) {
				// Users selected some contacts. Start new text window or send message to current window
				ArrayList selectedNumbers = intent.getStringArrayListExtra("selectednumbers");
				String name = intent.getStringExtra("groupname");
				// In a group the picked numbers are added to it. Otherwise this screen closes and
				// a new one opens with the picked numbers plus the current number, and
				// create_group makes it create the group.
				if (isGroup) {
					broadcastAction("addgroupmember", groupId, BaseUtil.join(";", (String[]) selectedNumbers.toArray(new String[selectedNumbers.size()])));

				} else {
					// This screen closes first; the new screen gets the picked numbers with this
					// chat's number appended, so the new group includes it.
					finish();
					selectedNumbers.add(currentNumber);
					Log.d("MobileDialer", "Selected numbers " + selectedNumbers);
					Intent i = new Intent(this, SendMessageActivity.class);
					i.putExtra("selectednumbers", (String[]) selectedNumbers.toArray(new String[selectedNumbers.size()]));
					i.putExtra("groupname", name);
					i.putExtra("create_group", true);
					startActivity(i);
				}
			}
		} else if (requestCode == 1002) {
			if (resultCode == RESULT_OK) {
				// remove selected participants from group
				ArrayList selectedNumbers = intent.getStringArrayListExtra("selectednumbers");
				broadcastAction("removegroupmember", groupId, BaseUtil.join(";", (String[]) selectedNumbers.toArray(new String[selectedNumbers.size()])));
			}
		} else if (requestCode == contactPickRequest) {
			if (resultCode == RESULT_OK) {
				// Fewer than two entries count as no number. With exactly two, the second entry is
				// used with every non-digit removed, so "+1 (555) 0100" becomes "15550100". With
				// more, ConfirmDialogue asks which one to use.
				List<String> numbers = ContactNumberReader.getInstance().getNumbers(SendMessageActivity.this, intent.getData());
				int c = numbers.size();
				if (c < 2) {
					Toast.makeText(SendMessageActivity.this, R.string.no_number_found, Toast.LENGTH_LONG).show();
				} else if (c == 2) {
					Intent i = new Intent(SendMessageActivity.this, SendMessageActivity.class);
					i.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
					i.putExtra("number", numbers.get(1).replaceAll("\\D", ""));
					i.putExtra("compose", composeText);
					startActivity(i);
				} else {
					Bundle b = new Bundle();
					b.putSerializable("PhoneList", (Serializable) numbers);
					Intent i = new Intent(SendMessageActivity.this, ConfirmDialogue.class);
					i.putExtra("Action", "PickFromMultipleContactsForText");
					i.putExtra("ListOfNumbers", b);
					startActivityForResult(i, 0);
				}
			} else if (resultCode == RESULT_CANCELED) {
				Toast.makeText(SendMessageActivity.this, "No contacts selected.", Toast.LENGTH_SHORT).show();
			}
		}
		// Checked for every request code: a "Return Action" of PickFromMultipleContactsForText
		// opens a chat with the chosen number, digits only, and the static compose text.
		if (intent != null) {
			if (intent.hasExtra("Return Action")) {

				if (intent.getStringExtra("Return Action").equals("PickFromMultipleContactsForText")) {
					Intent i = new Intent(SendMessageActivity.this, SendMessageActivity.class);
					i.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
					String n = intent.getStringExtra("NumberPicked");
					i.putExtra("number", n.replaceAll("\\D", ""));
					i.putExtra("compose", composeText);
					startActivity(i);
				}
			}
		}
	}

	@Override
	public void onBackPressed() {
		// Close emoticon grid on back press if shown
		if (emoticonGrid.getVisibility() == View.VISIBLE) {
			emoticonGrid.setVisibility(View.GONE);
			return;
		}
		// Close options layout on back press if shown
		if (optionsLayout.getVisibility() == View.VISIBLE) {
			optionsLayout.setVisibility(View.GONE);
			return;
		}
		// Each press closes one open panel, emoticons first; the screen is left only when neither
		// panel is open.
		super.onBackPressed();
	}

	@Override
	protected void onDestroy() {
		// Clean up receiver
		LocalBroadcastManager.getInstance(SendMessageActivity.this).unregisterReceiver(messageReceiver);
		// A chat shown again (this one covered it) keeps its number.
		if (!visible) {
			currentNumber = "";
		}
		super.onDestroy();
	}

	@Override
	public void onDismiss() {
		// The flag is cleared first, so a later dismissal does not open the picker again; its
		// result returns under contactPickRequest.
		if (contactPickPending) {
			contactPickPending = false;
			Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
			startActivityForResult(intent, contactPickRequest);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// onDestroy reads this to decide whether to clear the shared number.
		visible = false;
	}

	private BroadcastReceiver messageReceiver = new MessageBroadcastReceiver(this);

	@Override
	protected void onResume() {
		// Set before super.onResume, so code reacting to the resume sees this chat as shown.
		visible = true;
		super.onResume();
		// The show-options panel is hidden each time the screen returns.
		showOptionsLayout.setVisibility(View.GONE);
		// Paired with activityLeft in onUserLeaveHint.
		ActivityTracker.activityResumed();
	}

	@Override
	protected void onUserLeaveHint() {
		super.onUserLeaveHint();
		ActivityTracker.activityLeft();
	}

}
