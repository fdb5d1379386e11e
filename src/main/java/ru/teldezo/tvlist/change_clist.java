/*
 * An Android screen for editing the TV channel list. It lists every channel from ChannelDatabase,
 * narrowed by the search text, and lets the user enable or disable checked rows, give channels
 * remote numbers, set a tap-to-order sort mode, and save or load numbered list slots. The slots
 * are stored as serialized strings in the settings table. State shared with the dialogs lives in
 * static TvListUtils fields such as tapSortMode, favoriteChannels, changeListChoice, listSlot,
 * canalCid and daNetMode; the public methods read their input from those fields. Almost every edit
 * ends with saveActiveList, which writes the list into the active slot, and refreshList, which
 * rebuilds the adapter from the database.
 */
package ru.teldezo.tvlist;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.regex.Pattern;

public class change_clist extends Activity {
	EditText findText;
	TextView canalInfoText;
	TextView titleText;
	Button deleteButton;
	Button okButton;
	/**
	 * Shown only while the search text is non-empty, where it stands in for okButton so channels
	 * can be enabled straight from search results.
	 */
	Button ok1Button;
	/**
	 * Its label toggles between the sort and zaverhit strings, and button_startsort_onclick
	 * compares that label to decide whether to enter or leave sort mode.
	 */
	Button sortButton;
	Button saveLoadButton;
	Button noCanalButton;
	Button menuButton;

	/**
	 * Replaced by a new instance on every refreshList, so checks held in its items last only until
	 * the next refresh.
	 */
	CanalListAdapter listAdapter;
	ListView canalListView;
	/**
	 * The same list instance is cleared and refilled by refreshList, and the adapter keeps a
	 * reference to it rather than a copy.
	 */
	ArrayList<CanalItem> canalItems = new ArrayList<CanalItem>();

	/**
	 * Created at the end of onCreate; it turns delayed message codes 1 to 4 into a toast or an
	 * updateCannums call.
	 */
	Handler messageHandler;

	DialogFragment helpDialog;
	DialogFragment canalListDialog;
	DialogFragment slCanalListDialog;
	DialogFragment addTextDialog;
	DialogFragment noCanalDialog;
	DialogFragment menuDialog;
	DialogFragment numberDialog;

	/**
	 * Opened in onCreate and closed in onDestroy. Besides channel data it also holds settings:
	 * slots, remote numbers and the "log" entries written by every catch block.
	 */
	ChannelDatabase canalStorage;
	/**
	 * At most one of these five is ever non-null: the one whose number matches
	 * TvListUtils.storeSlot when onCreate runs.
	 */
	IconDatabase db1;
	IconDatabase db2;
	IconDatabase db3;
	IconDatabase db4;
	IconDatabase db5;

	/**
	 * Sorts the rows in place, ascending by column type. Arrays.sort on objects is stable, so rows
	 * with equal keys keep their order. The comparator uses explicit comparisons rather than
	 * subtraction, so large values cannot overflow. For example {{5,3},{8,1}} sorted on column 1
	 * gives {{8,1},{5,3}}.
	 */
	public static void sortRows(int[][] arrays, final int type) {
		Arrays.sort(arrays, new Comparator<int[]>() {
			public int compare(int[] ints, int[] ints1) {
				if (ints[type] > ints1[type]) return 1;
				else if (ints[type] < ints1[type]) return -1;
				else return 0;
			}
		});
	}

	/**
	 * Mode 1 copies each enabled channel's pos into its remote number and clears the number of
	 * disabled ones. Mode 0 clears every number. Mode 2 leaves the numbers alone and rebuilds
	 * favoriteChannels ordered by them, then renumbers. Each mode then saves the active slot and
	 * refreshes. Any exception, such as a non-numeric cid, skips the save, the refresh and the
	 * toast.
	 */
	public void updateCannums(Integer setCan) {

		try {
			Cursor crsr;
			crsr = canalStorage.getAllChannels();
			crsr.moveToFirst();

			// One row per channel. Rows of disabled channels are never filled in mode 2 and stay
			// {0,0}, so the range check below drops them.
			int[][] cannumArray = new int[crsr.getCount()][2];
			// An enabled channel without a number gets cid + 10000, so it sorts after every
			// numbered channel and is then dropped by the upper bound of the range check.
			Integer offsetsCannum = 10000;

			for (int i = 0; i < crsr.getCount(); i++) {
	            if (setCan == 1 && crsr.getInt(crsr.getColumnIndex("onoff")) == 1) {
					canalStorage.saveSetting("cannum" + crsr.getString(crsr.getColumnIndex("cid")), "" + crsr.getInt(crsr.getColumnIndex("pos")));
				} else if (setCan == 1) {
					canalStorage.saveSetting("cannum" + crsr.getString(crsr.getColumnIndex("cid")), "");
				}
				
				if (setCan == 0) {
					canalStorage.saveSetting("cannum" + crsr.getString(crsr.getColumnIndex("cid")), "");
				}

				if (setCan == 2 && crsr.getInt(crsr.getColumnIndex("onoff")) == 1) {
					String strPult = canalStorage.getSetting("cannum" + crsr.getString(crsr.getColumnIndex("cid")));
					// Example: cid 5 numbered 3, cid 8 numbered 1, cid 9 unnumbered give rows
					// {5,3}, {8,1}, {9,10009}. A stored number that is not an integer throws here
					// and aborts the whole method into the catch.
					cannumArray[i] = new int[] { Integer.parseInt(crsr.getString(crsr.getColumnIndex("cid"))), strPult.equals("") ? Integer.parseInt(crsr.getString(crsr.getColumnIndex("cid"))) + offsetsCannum : Integer.parseInt(strPult) };
				}
				
				crsr.moveToNext();
			}
			crsr.close();

			if (setCan == 2) {
				// Continuing the example, the rows sort to 8, 5, 9 and favoriteChannels becomes
				// [8, 5]; cid 9 is excluded because 10009 is not below 10000. Numbers of 0 or
				// less, or of 10000 and above, are excluded too.
				sortRows(cannumArray, 1);
				TvListUtils.favoriteChannels.clear();

				for (int i = 0; i < cannumArray.length; i++) {
					if (cannumArray[i][1] > 0 && cannumArray[i][1] < 10000) {
						TvListUtils.favoriteChannels.add(String.valueOf(cannumArray[i][0]));
					}
				}

				// Runs only after favoriteChannels already holds the order derived from the remote
				// numbers.
				canalStorage.renumberChannels();
			}

			saveActiveList();
			refreshList();
			Toast.makeText(change_clist.this, getResources().getString(R.string.vipolneno), Toast.LENGTH_LONG).show();
		} catch (Exception ex6) {
			canalStorage.saveSetting("log", "cc_all_pult." + 0 + "." + ex6.toString());
		}
	}

	/**
	 * maxActiveChannels serves as the cap on enabled channels. For example, with a cap of 50, 48
	 * enabled and 3 disabled ones checked, the total is 51 and nothing is enabled. saveActiveList runs in both
	 * branches.
	 */
	public void enableSelected() {
		try {
			Integer count;
			Integer count1;
			count1 = canalStorage.getActiveChannelCount();
			count = 0;

			// Counts only checked channels that are still disabled, because the enabled ones are
			// already included in count1.
			for (CanalItem item : listAdapter.getCheckedItems()) {
				if (item.checked && item.onoff == 0) {
					count = count + 1;
				}
			}

			if (TvListUtils.maxActiveChannels < count1 + count) {
				Toast.makeText(change_clist.this, getResources().getString(R.string.on_canal_max) + " " + count1 + " + " + count + " " + getResources().getString(R.string.vibrano) + ".", Toast.LENGTH_LONG).show();
			} else {
				// Sets enabled on every checked item, already enabled ones included; only the cap
				// check above looks at onoff.
				for (CanalItem item1 : listAdapter.getCheckedItems()) {
					if (item1.checked) {
						canalStorage.setChannelEnabled(item1.cid, 1);
					}
				}

				// Clearing the text fires the TextWatcher, so refreshList runs once here before
				// renumbering and once more after it.
				findText.setText("");
				canalStorage.renumberActiveChannels();
				refreshList();
				// The refresh rebuilds every item unchecked, so the action buttons are disabled to
				// match.
				deleteButton.setEnabled(false);
				okButton.setEnabled(false);
				ok1Button.setEnabled(false);
			}

			saveActiveList();
		} catch (Exception ex1) {
			canalStorage.saveSetting("log", "cc_con." + 0 + "." + ex1.toString());
		}
	}

	public void btn_canlists_onclick(View view) {
		showSlListDialog();
	}

	public void btn_infa_canlist_onclick(View view) {
		try {
			TvListUtils.helpTopic = 2;
			showHelpDialog();
		} catch (Exception ex) {
			canalStorage.saveSetting("log", "cc_bicl_oc." + 0 + "." + ex.toString());
		}
	}

	public void but_cc_menu_onclick(View view) {
		// isFinishing guards every dialog show in this class, so no fragment is added to an
		// activity that is closing.
		if (!isFinishing()) {
			menuDialog = new ChangeMenuDialog();
			menuDialog.show(getFragmentManager(), "dlg_cc_menu");
		}
	}

	public void button_back_onclick(View view) {
		finish();
	}

	/**
	 * Disables every checked channel, then follows the same clear, renumber, refresh and save
	 * sequence as enableSelected. There is no cap to check when turning channels off.
	 */
	public void button_del_onclick(View view) {
		try {
			for (CanalItem itemObj : listAdapter.getCheckedItems()) {
				if (itemObj.checked) {
					canalStorage.setChannelEnabled(itemObj.cid, 0);
				}
			}

			findText.setText("");
			canalStorage.renumberActiveChannels();
			refreshList();
			deleteButton.setEnabled(false);
			okButton.setEnabled(false);
			ok1Button.setEnabled(false);
			saveActiveList();
		} catch (Exception ex1) {
			canalStorage.saveSetting("log", "cc_bdel." + 0 + "." + ex1.toString());
		}
	}

	public void button_nocanal_onclick(View view) {
		handleMenuAction(2);
	}

	public void button_ok1_onclick(View view) {
		enableSelected();
	}

	public void button_ok_onclick(View view) {
		enableSelected();
	}

	public void button_saveload_onclick(View view) {
		Intent intent;
		intent = new Intent(this, sett_sl.class);
		startActivity(intent);
	}

	/**
	 * The button label selects the branch. Entering sort mode hides the edit controls, sets
	 * tapSortMode to 1 and clears favoriteChannels. Rows then redraw through notifyDataChanged
	 * with "-" and no checkbox, and each tap appends a cid. Leaving renumbers only if something
	 * was tapped, then refreshList rebuilds favoriteChannels from the new positions.
	 */
	public void button_startsort_onclick(View view) {
		try {
			if (sortButton.getText().equals(getResources().getString(R.string.zaverhit))) {
				if (TvListUtils.favoriteChannels.size() > 0) {
					canalStorage.renumberChannels();
				}

				canalInfoText.setVisibility(View.VISIBLE);
				noCanalButton.setVisibility(View.VISIBLE);
				saveLoadButton.setVisibility(View.VISIBLE);
				deleteButton.setVisibility(View.VISIBLE);
				okButton.setVisibility(View.VISIBLE);
				menuButton.setVisibility(View.VISIBLE);
				findText.setEnabled(true);
				// Must be reset before refreshList, which rebuilds favoriteChannels from positions
				// only when tapSortMode is 0.
				TvListUtils.tapSortMode = 0;
				sortButton.setText(getResources().getString(R.string.sort));
				refreshList();
				saveActiveList();
			} else {
				// The text is cleared before tapSortMode becomes 1, so the refresh fired by the
				// TextWatcher still runs in normal mode.
				findText.setText("");
				findText.setEnabled(false);
				canalInfoText.setVisibility(View.GONE);
				noCanalButton.setVisibility(View.GONE);
				saveLoadButton.setVisibility(View.GONE);
				deleteButton.setVisibility(View.GONE);
				okButton.setVisibility(View.GONE);
				menuButton.setVisibility(View.GONE);
				TvListUtils.tapSortMode = 1;
				// Cleared after the refresh above, so taps start from an empty order and every row
				// shows "-".
				TvListUtils.favoriteChannels.clear();
				notifyDataChanged();
				sortButton.setText(getResources().getString(R.string.zaverhit));
			}
		} catch (Exception ex) {
			canalStorage.saveSetting("log", "cc_sort." + 0 + "." + ex.toString());
		}
	}

	/**
	 * Each code matches at most one of the independent if blocks: 1 opens sett_sl, 2 the feedback
	 * dialog, 3 help, 4, 5 and 7 the DaNetDialog, and 6 finishes the activity. Any other value
	 * does nothing.
	 */
	public void handleMenuAction(Integer menuAction) {
		try {
			if (menuAction == 1) {
				Intent intent;
				intent = new Intent(this, sett_sl.class);
				startActivity(intent);
			}
			
			if (menuAction == 2) {
				noCanalDialog = new CanalFeedbackDialog();
				noCanalDialog.setCancelable(true);

				// show dialog
				noCanalDialog.show(getFragmentManager(), "dlg_nocan");
			}
			
			if (menuAction == 3) {
				try {
					TvListUtils.helpTopic = 2;
					showHelpDialog();
				} catch (Exception ex) {
					canalStorage.saveSetting("log", "cc_bicl_oc." + 0 + "." + ex.toString());
				}
			}
			
			if (menuAction == 4 && !isFinishing()) {
				// daNetMode is set before DaNetDialog is created. The values 6, 7 and 9 are the
				// daNetMode values that postDelayedAction turns into handler messages 2, 3 and 4.
				TvListUtils.daNetMode = 6;
				numberDialog = new DaNetDialog();
				numberDialog.show(getFragmentManager(), "dlg_ddn");
			}
			
			if (menuAction == 5 && !isFinishing()) {
				TvListUtils.daNetMode = 7;
				numberDialog = new DaNetDialog();
				numberDialog.show(getFragmentManager(), "dlg_ddn");
			}
			
			if (menuAction == 6) {
				finish();
			}

			if (menuAction == 7 && !isFinishing()) {
				TvListUtils.daNetMode = 9;
				numberDialog = new DaNetDialog();
				numberDialog.show(getFragmentManager(), "dlg_ddn");
			}
		} catch (Exception ex2) {
			canalStorage.saveSetting("log", "сс_mainm_ex." + 0 + "." + ex2.toString());
		}
	}

	/**
	 * The name and the contents are stored in slot listSlot under canlist_n<slot> and
	 * canlist<slot>. This does not change canlist_act.
	 */
	public void saveCanalList(String text) {
		// Writes to TvListUtils.listSlot, which may differ from the active slot. updateTitle shows
		// the active slot's name, so the title changes only when the two slots are the same.
		try {
			canalStorage.saveSetting("canlist_n" + TvListUtils.listSlot, text);
			canalStorage.saveSetting("canlist" + TvListUtils.listSlot, serializeCanalList());

			try {
				if (!isFinishing()) {
					Toast.makeText(change_clist.this, getResources().getString(R.string.save_yspeh), Toast.LENGTH_LONG).show();
				}
			} catch (Throwable th) {
			}

			updateTitle();
		} catch (Exception ex1) {
			canalStorage.saveSetting("log", "сс_adn_ex." + 0 + "." + ex1.toString());
		}
	}

	/**
	 * Parses the format written by serializeCanalList. Only the part before "?" is read; stime_all
	 * and the place names after it are ignored. The list_vib toast after the try block is reached
	 * only when the chosen slot is empty, because every other path returns first.
	 */
	public void loadCanalList() {
		String listString;
		try {
			// Mode 1 only opens the name dialog, with addTextMode 3. Every mode other than 2
			// then returns here.
			if (TvListUtils.changeListChoice == 1) {
				TvListUtils.addTextMode = 3;

				if (!isFinishing()) {
					addTextDialog = new AddTextDialog();
					addTextDialog.show(getFragmentManager(), "dlg_add_text");
				}
			}
			
			if (TvListUtils.changeListChoice != 2) {
				return;
			}
			
			listString = canalStorage.getSetting("canlist" + TvListUtils.listSlot);

			// An empty slot still becomes active, with all channels reset, and the list_vib toast
			// follows.
			if (listString.equals("")) {
				canalStorage.resetChannels();
				canalStorage.saveSetting("canlist_act", "" + TvListUtils.listSlot);
				refreshList();
			} else {
				// Pattern.quote is needed because split takes a regex, and "?" and "*" are regex
				// metacharacters.
				String[] mainSplit = listString.split(Pattern.quote("?"));
				String[] channelSplit = mainSplit[0].split(Pattern.quote("*"));
				int actualLength = channelSplit.length;

				for (int j = 0; j < actualLength; j++) {
					if (j == 0) {
						// Reset happens once, before the first entry, so channels that the stored
						// string does not list stay in their reset state.
						canalStorage.resetChannels();
					}

					// An entry with fewer than four fields throws here. The catch logs it and
					// returns, leaving the entries already applied in place and canlist_act
					// unchanged.
					String[] channelData = channelSplit[j].split(":");
					String cid = channelData[0];
					String stime = channelData[2];
					String pos = channelData[1];
					canalStorage.markChannelActive(cid, pos, stime);
					String cannum= channelData[3];
					
					// "-" is the marker serializeCanalList writes for a channel with no remote
					// number; it is turned back into an empty setting.
					if (cannum.equals("-")) {
						canalStorage.saveSetting("cannum" + cid, "");
					} else {
						canalStorage.saveSetting("cannum" + cid, cannum);
					}
				}

				try {
					if (!isFinishing()) {
						Toast.makeText(change_clist.this, getResources().getString(R.string.get_yspeh), Toast.LENGTH_LONG).show();
					}
				} catch (Throwable th2) {
				}

				canalStorage.saveSetting("canlist_act", "" + TvListUtils.listSlot);
				refreshList();
				return;
			}
		} catch (Exception ex2) {
			canalStorage.saveSetting("log", "cc_clm_ex." + 0 + "." + ex2.toString());
			return;
		}

		try {
			if (!isFinishing()) {
				Toast.makeText(change_clist.this, getResources().getString(R.string.list_vib), Toast.LENGTH_LONG).show();
			}
		} catch (Throwable th3) {
		}
	}

	/**
	 * Only answer 1 does anything. The wait notice is posted at 200 ms and the work at 500 ms,
	 * so the notice is queued first. daNetMode values other than 6, 7 and 9 post only the notice.
	 */
	public void postDelayedAction(Integer answer, Integer daNetMode) {
		try {
			if (answer == 1) {
				// message 1 shows the wait notice, 2-4 start the renumbering in messageHandler
				messageHandler.sendEmptyMessageDelayed(1, 200);

				if (daNetMode == 6) {
					// daNetMode 6 becomes message 2, which runs updateCannums(1) and copies
					// positions into remote numbers.
					messageHandler.sendEmptyMessageDelayed(2, 500);
				}

				// daNetMode 7 becomes message 3, which runs updateCannums(0) and clears every
				// remote number.
				if (daNetMode == 7) {
					messageHandler.sendEmptyMessageDelayed(3, 500);
				}

				// daNetMode 9 becomes message 4, which runs updateCannums(2) and orders the
				// favorites by remote number.
				if (daNetMode == 9) {
					messageHandler.sendEmptyMessageDelayed(4, 500);
				}
			}

			if (answer == 0) {
			}
		} catch (Exception ex3) {
			canalStorage.saveSetting("log", "ldef_ex." + 0 + "." + ex3.toString());
		}
	}

	/**
	 * The value is stored as given. An empty value clears the number; a non-numeric one is later
	 * parsed by updateCannums(2), where it throws.
	 */
	public void setPultNumber(String value) {
		try {
			// The channel is the one whose cid was put into canalCid by pultClickListener.
			canalStorage.saveSetting("cannum" + TvListUtils.canalCid, value);
			saveActiveList();
			refreshList();
		} catch (Exception ex1) {
			canalStorage.saveSetting("log", "dlpu_ex." + 0 + "." + ex1.toString());
			return;
		}

		try {
			if (!isFinishing()) {
				Toast.makeText(change_clist.this, getResources().getString(R.string.vipolneno), Toast.LENGTH_LONG).show();
			}
		} catch (Throwable th2) {
		}
	}

	/**
	 * This returns "" when no channel is active. Otherwise the format is cid:pos:stime:pult
	 * entries joined by '*', then '?', then stime_all:cityName_regionName. For example:
	 * "12:1:<stime>:5*34:2:<stime>:-?...".
	 */
	public String serializeCanalList() {
		// If an exception occurs partway through, the catch logs it and the partly built string is
		// returned as is.
		String serialized = "";

		try {
			Cursor crsr;
			crsr = canalStorage.getActiveChannels();

			if (crsr.getCount() > 0) {
				crsr.moveToFirst();

				for (int i = 0; i < crsr.getCount(); i++) {
					String cid = crsr.getString(crsr.getColumnIndex("cid"));
					String pult = canalStorage.getSetting("cannum" + cid);
					// "-" stands in for an empty number. String.split(":") drops trailing empty
					// fields, so "12:1:t:" would split into only three parts and loadCanalList
					// could not read field 3.
					if (pult.equals("")) pult = pult + "-";
					String stime = crsr.getString(crsr.getColumnIndex("stime"));
					String pos = "" + crsr.getInt(crsr.getColumnIndex("pos"));

					if (i == 0) {
						serialized = cid + ":" + pos + ":" + stime + ":" + pult;
					} else {
						serialized = serialized + "*" + cid + ":" + pos + ":" + stime + ":" + pult;
					}

					crsr.moveToNext();
				}

				// The "?" suffix is appended only when at least one channel is active; with none,
				// the result stays "".
				serialized = serialized + "?" + canalStorage.getSetting("stime_all") + ":" + TvListUtils.cityName + "_" + TvListUtils.regionName;
			}
			crsr.close();
		} catch (Exception ex) {
			canalStorage.saveSetting("log", "cc_gcl_s_inf." + 0 + "." + ex.toString());
		}

		return serialized;
	}

	/**
	 * onCreate shows the help dialog on every start until this setting reads "1".
	 */
	public void markHelpSeen() {
		try {
			canalStorage.saveSetting("canlist_inf", "1");
		} catch (Exception ex1) {
			canalStorage.saveSetting("log", "cc_hlp_ex." + 0 + "." + ex1.toString());
		}
	}

	/**
	 * Example: with active slot "2" named "Sport", the title is "2-й " plus the list string plus "
	 * - Sport". A name that is blank after trimming falls back to the generic form that shows the
	 * slot number.
	 */
	public void updateTitle() {
		String selectedListStr;
		String selectedListName;
		selectedListStr = canalStorage.getSetting("canlist_act");
		selectedListName = canalStorage.getSetting("canlist_n" + selectedListStr).trim();

		if (selectedListName.equals("")) {
			titleText.setText(getResources().getString(R.string.can_list) + " (" + getResources().getString(R.string.activ) + " " + selectedListStr + "-й)");
		} else {
			titleText.setText(selectedListStr + "-й " + getResources().getString(R.string.list) + " - " + selectedListName);
		}
	}

	/**
	 * Every edit is written back into the slot named by canlist_act, so the active slot always
	 * mirrors the database without an explicit save.
	 */
	public void saveActiveList() {
		try {
			String selectedListStr;
			// listChanged is set before the write and is not cleared in this method.
			TvListUtils.listChanged = true;
			selectedListStr = canalStorage.getSetting("canlist_act");
			canalStorage.saveSetting("canlist" + selectedListStr, serializeCanalList());
		} catch (Exception ex1) {
			canalStorage.saveSetting("log", "cc_sacl." + 0 + "." + ex1.toString());
		}
	}

	/**
	 * Any positive changeListChoice opens the channel list dialog; zero or a negative value does
	 * nothing.
	 */
	public void openListIfNeeded() {
		try {
			if (TvListUtils.changeListChoice > 0) {
				showCanalListDialog();
			}
		} catch (Exception ex1) {
			canalStorage.saveSetting("log", "cc_stclm_ex." + 0 + "." + ex1.toString());
		}
	}

	public void showCanalListDialog() {
		try {
			// channelListHost is set before the dialog is created, so the dialog sees this
			// activity as its host value 0.
			TvListUtils.channelListHost = 0;

			if (!isFinishing()) {
				canalListDialog = new ChannelListDialog();
				canalListDialog.show(getFragmentManager(), "dlg_clist");
			}
		} catch (Exception ex2) {
			canalStorage.saveSetting("log", "cc_st_clist." + 0 + "." + ex2.toString());
		}
	}

	public void showSlListDialog() {
		try {
			if (!isFinishing()) {
				slCanalListDialog = new ChangeListDialog();
				slCanalListDialog.show(getFragmentManager(), "dlg_sl_clist");
			}
		} catch (Exception ex1) {
			canalStorage.saveSetting("log", "cc_stclsl." + 0 + "." + ex1.toString());
		}
	}

	/**
	 * The order matters. tapSortMode is reset and the database opened before the first
	 * refreshList, and canlist_act is defaulted to "1" so saves and the title always have a slot.
	 * The TextWatcher is attached after the first refresh.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.change_canals);

		// buttons
		ImageButton canlistsButton = (ImageButton) findViewById(R.id.btn_canlists);
		ImageButton cannfoButton = (ImageButton) findViewById(R.id.btn_infa_canlist);

		deleteButton = (Button) findViewById(R.id.button_del);
		okButton = (Button) findViewById(R.id.button_ok);
		ok1Button = (Button) findViewById(R.id.button_ok1);
		menuButton = (Button) findViewById(R.id.but_cc_menu);
		ImageButton backButton = (ImageButton) findViewById(R.id.button_back);
		sortButton = (Button) findViewById(R.id.button_startsort);
		noCanalButton = (Button) findViewById(R.id.button_nocanal);
		saveLoadButton = (Button) findViewById(R.id.button_saveload);

		findText = (EditText) findViewById(R.id.findtext);
		canalInfoText = (TextView) findViewById(R.id.canallist_info);
		titleText = (TextView) findViewById(R.id.ccanlist_title);

		TvListUtils.tapSortMode = 0;
		canalStorage = new ChannelDatabase(this);
		canalStorage.openDatabase();

		// Only the icon database chosen by storeSlot (1 to 5) is opened. A failure is
		// swallowed and leaves that field null, and getView then skips icon loading.
		try {
			if (TvListUtils.storeSlot == 1) { db1 = new IconDatabase(this, "icon1.db"); db1.open(); }
			if (TvListUtils.storeSlot == 2) { db2 = new IconDatabase(this, "icon2.db"); db2.open(); }
			if (TvListUtils.storeSlot == 3) { db3 = new IconDatabase(this, "icon3.db"); db3.open(); }
			if (TvListUtils.storeSlot == 4) { db4 = new IconDatabase(this, "icon4.db"); db4.open(); }
			if (TvListUtils.storeSlot == 5) { db5 = new IconDatabase(this, "icon5.db"); db5.open(); }
		} catch(Exception ex) {}
		
		// With no active slot yet, slot 1 becomes active on first start.
		if (canalStorage.getSetting("canlist_act").equals("")) {
			canalStorage.saveSetting("canlist_act", "1");
		}

		refreshList();
		deleteButton.setEnabled(false);
		okButton.setEnabled(false);
		ok1Button.setEnabled(false);
		findText.setEnabled(true);
		// Every text change rebuilds the list, including the setText("") calls made by the edit
		// and sort actions.
		findText.addTextChangedListener(new TextWatcher() {
			@Override
			public void afterTextChanged(Editable s) {
				refreshList();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

		});

		helpDialog = new HelpDialog();
		canalListDialog = new ChannelListDialog();
		slCanalListDialog = new ChangeListDialog();
		
		if (!canalStorage.getSetting("canlist_inf").equals("1")) {
			TvListUtils.helpTopic = 2;
			showHelpDialog();
		}

		// Created with no Looper argument on the UI thread, so the delayed work and toasts run on
		// the main thread.
		messageHandler = new Handler() {
			public void handleMessage(Message msg) {
				if (msg.what == 1) {	Toast.makeText(change_clist.this, getResources().getString(R.string.work_wait), Toast.LENGTH_LONG).show(); }
				if (msg.what == 2) {	updateCannums(1); }
				if (msg.what == 3) {	updateCannums(0); }
				if (msg.what == 4) {	updateCannums(2); }
			}
		};

	}

	/**
	 * Returns no dialog for any id; all dialogs here are DialogFragments shown through the
	 * FragmentManager.
	 */
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		return dialog;
	}

	/**
	 * The null checks are needed because onCreate opens at most one of the five icon databases.
	 */
	protected void onDestroy() {
		super.onDestroy();
		canalStorage.close();
		if (db1 != null) db1.close();
		if (db2 != null) db2.close();
		if (db3 != null) db3.close();
		if (db4 != null) db4.close();
		if (db5 != null) db5.close();
	}

	protected void onPause() {
		super.onPause();
	}

	protected void onPrepareDialog(int id, Dialog dialog) {
	}

	/**
	 * Rebuilds the list when returning from canal_info or sett_sl. It also runs right after
	 * onCreate, so the list is built twice at start.
	 */
	protected void onResume() {
		super.onResume();
		
		try {
			refreshList();
		} catch (Exception ex) {
			canalStorage.saveSetting("log", "cc_onResume." + 0 + "." + ex.toString());
		}
	}

	public void showHelpDialog() {
		try {
			if (!isFinishing()) {
				helpDialog  = new HelpDialog();
				helpDialog.show(getFragmentManager(), "dlg_help");
			}
		} catch (Exception ex) {
			canalStorage.saveSetting("log", "cc_st_hlp." + 0 + "." + ex.toString());
		}
	}

	/**
	 * Redraws rows from the existing items, so checks are kept and the sort-mode numbers from
	 * favoriteChannels are redrawn.
	 */
	public void notifyDataChanged() {
		listAdapter.notifyDataSetChanged();
	}

	public void refreshList() {
		try {
			Cursor cursor;
			cursor = canalStorage.getAllChannels();

			// onlyDisabled is always 0 here and is passed as the second argument of
			// searchChannels.
			Integer onlyDisabled = 0;
			// try get users filter
			String finderTextValue = findText.getText().toString().trim();
			Integer enabledCount;
			int offset;

			// Without a filter all controls show and ok1Button is hidden. With a filter only
			// ok1Button remains, along with the result rows.
			if (finderTextValue.equals("")) {
				canalInfoText.setVisibility(View.VISIBLE);
				noCanalButton.setVisibility(View.VISIBLE);
				saveLoadButton.setVisibility(View.VISIBLE);
				ok1Button.setVisibility(View.GONE);
				sortButton.setVisibility(View.VISIBLE);
				deleteButton.setVisibility(View.VISIBLE);
				okButton.setVisibility(View.VISIBLE);
				menuButton.setVisibility(View.VISIBLE);				
	        } else {
	        	canalInfoText.setVisibility(View.GONE);
	        	noCanalButton.setVisibility(View.GONE);
	        	saveLoadButton.setVisibility(View.GONE);
	        	deleteButton.setVisibility(View.GONE);
	        	okButton.setVisibility(View.GONE);
	        	menuButton.setVisibility(View.GONE);
	        	ok1Button.setVisibility(View.VISIBLE);
	        	sortButton.setVisibility(View.GONE);
	        }

			cursor.close();
			// The lowercased query and onlyDisabled are passed to searchChannels, and the rows
			// come back in the order that cursor yields them.
			cursor = canalStorage.searchChannels(finderTextValue.toLowerCase(), onlyDisabled);
			cursor.moveToFirst();
			enabledCount = 0;

			ArrayList<String> nameList = new ArrayList<String>();
			ArrayList<String> cidList = new ArrayList<String>();
			ArrayList<Integer> posList = new ArrayList<Integer>();
			ArrayList<Integer> onoffList = new ArrayList<Integer>();

			// Outside sort mode favoriteChannels is rebuilt from positions. Every listed channel
			// with pos ≤ maxActiveChannels is included, so with maxActiveChannels 40 that means pos 1 to
			// 40, in cursor order. In sort mode it keeps the channels tapped so far.
			if (TvListUtils.tapSortMode == 0) TvListUtils.favoriteChannels.clear();

			for (int i = 0; i < cursor.getCount(); i++) {
				Integer posValue;
				posValue = cursor.getInt(cursor.getColumnIndex("pos"));

				if (TvListUtils.tapSortMode == 0 && posValue < TvListUtils.maxActiveChannels + 1) {
					TvListUtils.favoriteChannels.add(cursor.getString(cursor.getColumnIndex("cid")));
				}

				cidList.add(cursor.getString(cursor.getColumnIndex("cid")));
				nameList.add(cursor.getString(cursor.getColumnIndex("cname")));
				posList.add(posValue);
				Integer onoffValue;
				onoffValue = cursor.getInt(cursor.getColumnIndex("onoff"));
				onoffList.add(onoffValue);

				// Only enabled rows among those returned are counted, so while a filter is active
				// the info text counts matching rows only.
				if (onoffValue == 1) {
					posValue = cursor.getInt(cursor.getColumnIndex("pos"));
					enabledCount = enabledCount + 1;
				}

				cursor.moveToNext();
			}
			cursor.close();

			// fill object from list
			String[] namesArray;
			String[] cidsArray;
			Integer[] positionsArray;
			Integer[] onoffArray;
			boolean[] rank;
			namesArray = nameList.toArray(new String[nameList.size()]);
			cidsArray = cidList.toArray(new String[cidList.size()]);
			positionsArray = posList.toArray(new Integer[posList.size()]);
			onoffArray = onoffList.toArray(new Integer[onoffList.size()]);
			// A fresh boolean array is all false, so every rebuilt item starts unchecked and
			// earlier selections are dropped.
			rank = new boolean[nameList.size()];

			canalItems.clear();

			for (offset = 0; offset <= nameList.size() - 1; offset++) {
				canalItems.add(new CanalItem(rank[offset], namesArray[offset], cidsArray[offset], positionsArray[offset], onoffArray[offset]));
			}

			// prepare adapter
			listAdapter = new CanalListAdapter(this, canalItems);

			// show in UI list component
			canalListView = (ListView) findViewById(R.id.canallist_lv);
			canalListView.setAdapter(listAdapter);
			// Shows the enabled count over maxActiveChannels, then the number of listed rows; for
			// example 12 enabled of a 50 cap among 300 rows gives "12/50" and 300.
			canalInfoText.setText(getResources().getString(R.string.vkl) + " " + enabledCount + "/" + TvListUtils.maxActiveChannels + ", " + getResources().getString(R.string.dostypno) + " " + nameList.size());
			updateTitle();
		} catch (Exception ex) {
			canalStorage.saveSetting("log", "cc_updli." + 0 + "." + ex.toString());
		}
	}

	/**
	 * Each listener is a single instance shared by every row. A row's views carry their list
	 * position as a tag, and the listeners look the item up through that tag.
	 */
	public class CanalListAdapter extends BaseAdapter {
		Context context;
		LayoutInflater inflater;
		ArrayList<CanalItem> items;

		/**
		 * After the toggled item is updated, the checked items are counted; one or more enables
		 * the three action buttons and none disables them.
		 */
		CompoundButton.OnCheckedChangeListener checkChangeListener = new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
				CanalItem itemObj = getItemAt((Integer) compoundButton.getTag());
				itemObj.checked = isChecked;
				Integer checkedCountChanged = 0;

				for (CanalItem itemObjs : getCheckedItems()) {
					if (itemObjs.checked) {
						checkedCountChanged = checkedCountChanged + 1;
					}
				}

				if (checkedCountChanged > 0) {
					deleteButton.setEnabled(true);
					okButton.setEnabled(true);
					ok1Button.setEnabled(true);
				} else {
					deleteButton.setEnabled(false);
					okButton.setEnabled(false);
					ok1Button.setEnabled(false);
				}
			}
		};

		View.OnLongClickListener longClickInfoListener = new View.OnLongClickListener() {
			// Opens channel info outside sort mode and returns false, so the long click is not
			// consumed.
			public boolean onLongClick(View longClickInfoView) {
				CanalItem itemObj = getItemAt((Integer) longClickInfoView.getTag());

				if (TvListUtils.tapSortMode == 0) {
					TvListUtils.canalCid = itemObj.cid;
					Intent intent;
					intent = new Intent(context, canal_info.class);
					startActivity(intent);
				}

				return false;
			}
		};

		View.OnLongClickListener emptyLongClickListener = new View.OnLongClickListener() {
			public boolean onLongClick(View view) {
				return false;
			}
		};

		/**
		 * In sort mode each tap appends the cid once, and a repeated tap is ignored. Tapping A and
		 * then B makes getView label A "1" and B "2".
		 */
		View.OnClickListener cannumClickListener = new View.OnClickListener() {
	        public void onClick(View clickedView) {

	            CanalItem itemObj = getItemAt((Integer) clickedView.getTag());

	            if (TvListUtils.tapSortMode == 1) {
	                Integer favoriteMatch = 0;
	                for (int j = 0; j <= TvListUtils.favoriteChannels.size() - 1; j++) {
	                	if (itemObj.cid.equals(TvListUtils.favoriteChannels.get(j))) { favoriteMatch = 1; break; }
	                }

	                if (favoriteMatch == 0) {
	                	TvListUtils.favoriteChannels.add(itemObj.cid);
	                    notifyDataChanged();
	                }
	            }
	        }
	    };

		View.OnClickListener settingsClickListener = new View.OnClickListener() {
			public void onClick(View v) {
	            CanalItem itemObj = getItemAt((Integer) v.getTag());

	            if (TvListUtils.tapSortMode == 0) {
					TvListUtils.canalCid = itemObj.cid;
					Intent windowChange;
					windowChange = new Intent(context, canal_info.class);
					startActivity(windowChange);
				}
			}
		};

		/**
		 * Opens the text dialog in mode 2 for the tapped channel; the entered number later comes
		 * back through setPultNumber, which writes to canalCid.
		 */
		View.OnClickListener pultClickListener = new View.OnClickListener() {
			public void onClick(View clickedView) {
				CanalItem itemObj = getItemAt((Integer) clickedView.getTag());

				// Number editing and channel info are disabled in sort mode. canalCid passes
				// the cid to the next screen or dialog.
				if (TvListUtils.tapSortMode == 0) {
					TvListUtils.canalCid = itemObj.cid;
					TvListUtils.currentTitle = itemObj.name;
					TvListUtils.addTextMode = 2;

					if (change_clist.this != null && !change_clist.this.isFinishing()) {
						addTextDialog = new AddTextDialog();
						addTextDialog.show(change_clist.this.getFragmentManager(), "dlg_add_text");
					}
				}
			}
		};

		CanalListAdapter(Context context, ArrayList<CanalItem> items) {
			this.context = context;
			this.items = items;
			this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			canalListView = (ListView) findViewById(R.id.canallist_lv);
		}

		/**
		 * Builds a new list on each call, so callers may iterate over it while items change.
		 */
		ArrayList<CanalItem> getCheckedItems() {
			ArrayList<CanalItem> itemsChecked = new ArrayList<CanalItem>();

			for (CanalItem canalItem : items) {
				if (canalItem.checked) {
					itemsChecked.add(canalItem);
				}
			}

			return itemsChecked;
		}

		CanalItem getItemAt(int position) {
			return (CanalItem) getItem(position);
		}

		public int getCount() {
			return items.size();
		}

		public Object getItem(int position) {
			return items.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * Rows are recycled, so every label, listener, tag and visibility is set on each call;
		 * otherwise a view would keep the previous row's state.
		 */
		public View getView(int position, View view, ViewGroup parent) {
			// progress marker written to the log if building the row fails
			String funcStep = "0";
			View v;
			v = view;

			try {
				if (v == null) {
					v = inflater.inflate(R.layout.item_change_canals_new, parent, false);
				}

				CanalItem itemObj = getItemAt(position);
				Integer isFiltered;
				isFiltered = 0;

				String searchQuery = findText.getText().toString().trim();

				if (!searchQuery.equals("")) {
					isFiltered = 1;
				}

				LinearLayout tagItem;
				tagItem = (LinearLayout) v.findViewById(R.id.ll1);
				tagItem.setOnLongClickListener(longClickInfoListener);
				tagItem.setTag(Integer.valueOf(position));

				TextView isDisabledText;
				isDisabledText = (TextView) v.findViewById(R.id.canoff);

				ImageView iconImage;
				iconImage = (ImageView) v.findViewById(R.id.can_logo);

				LinearLayout iconWrapper;
				iconWrapper = (LinearLayout) v.findViewById(R.id.can_logo_ly);

				LinearLayout isDisabledWrapper;
				isDisabledWrapper = (LinearLayout) v.findViewById(R.id.canoff_ly);

				LinearLayout sortWrapper;
				sortWrapper = (LinearLayout) v.findViewById(R.id.sort_ly);

				LinearLayout settingsWrapper;
				settingsWrapper = (LinearLayout) v.findViewById(R.id.set_ly);

				LinearLayout checkWrapper;
				checkWrapper = (LinearLayout) v.findViewById(R.id.ll_cb);

				ImageButton iconSettings;
				iconSettings = (ImageButton) v.findViewById(R.id.but_canset);
				iconSettings.setOnClickListener(settingsClickListener);
				iconSettings.setTag(Integer.valueOf(position));

				Button pultButton;
				pultButton = (Button) v.findViewById(R.id.but_pult_num);
				pultButton.setOnClickListener(pultClickListener);
				pultButton.setTag(Integer.valueOf(position));

				String pult = canalStorage.getSetting("cannum" + itemObj.cid);
				if (pult.equals("")) { pultButton.setText("№ " + "-"); } else { pultButton.setText("№ " + pult); }

				Button buttonCannum;
				buttonCannum = (Button) v.findViewById(R.id.but_cannum);
				buttonCannum.setOnClickListener(cannumClickListener);
				buttonCannum.setTag(Integer.valueOf(position));
				buttonCannum.setOnLongClickListener(emptyLongClickListener);
				buttonCannum.setTag(Integer.valueOf(position));
				// Defaults to "-" and is replaced by the 1-based index of the cid in
				// favoriteChannels, if the cid is found there.
				buttonCannum.setText("-");

				for (int j = 0; j <= TvListUtils.favoriteChannels.size() - 1; j++) {
					if (itemObj.cid.equals(TvListUtils.favoriteChannels.get(j))) {
						buttonCannum.setText(String.valueOf(j + 1));
						break;
					}
				}

				TextView nameText;
				nameText = (TextView) v.findViewById(R.id.can_name);
				nameText.setText(itemObj.name);

				if (itemObj.onoff == 0) {
					isDisabledText.setText(getResources().getString(R.string.canoff));
					isDisabledText.setTextColor(getResources().getColor(R.color.Red_Dark));
					sortWrapper.setVisibility(View.GONE);
					settingsWrapper.setVisibility(View.GONE);
				} else {
					isDisabledText.setText(getResources().getString(R.string.canon));
					isDisabledText.setTextColor(getResources().getColor(R.color.Green_Dark));
					sortWrapper.setVisibility(View.VISIBLE);
					settingsWrapper.setVisibility(View.VISIBLE);
				}

				// While filtering, the sort column and the remote-number button are hidden
				// whatever the channel state.
				if (isFiltered == 1) {
					sortWrapper.setVisibility(View.GONE);
					pultButton.setVisibility(View.GONE);
				} else {
					if (itemObj.onoff == 0) {
						isDisabledWrapper.setVisibility(View.VISIBLE);
					} else {
						isDisabledWrapper.setVisibility(View.GONE);
					}

					pultButton.setVisibility(View.VISIBLE);
				}

				CheckBox checkBox;
				checkBox = (CheckBox) v.findViewById(R.id.can_checked);
				// The tag is set before setChecked, so if the change fires the listener on a
				// recycled view, the write goes to this row's item and not the previous one.
				checkBox.setOnCheckedChangeListener(checkChangeListener);
				checkBox.setTag(Integer.valueOf(position));
				checkBox.setChecked(itemObj.checked);

				// Sort mode hides the checkbox and settings columns; outside it the settings
				// column returns only for enabled channels.
				if (TvListUtils.tapSortMode == 1) {
					checkBox.setEnabled(false);
					checkWrapper.setVisibility(View.GONE);
					settingsWrapper.setVisibility(View.GONE);
				} else {
					checkBox.setEnabled(true);
					checkWrapper.setVisibility(View.VISIBLE);
					if (itemObj.onoff != 0) {
						settingsWrapper.setVisibility(View.VISIBLE);
					}
				}

	            // Set to 1 only when the icon database for the current storeSlot was opened
	            // successfully in onCreate.
	            Integer donorOrReady = 0;
	            if (TvListUtils.storeSlot == 1 && db1 != null) {	donorOrReady = 1; }
	            if (TvListUtils.storeSlot == 2 && db2 != null) {	donorOrReady = 1; }
	            if (TvListUtils.storeSlot == 3 && db3 != null) {	donorOrReady = 1; }
	            if (TvListUtils.storeSlot == 4 && db4 != null) {	donorOrReady = 1; }
	            if (TvListUtils.storeSlot == 5 && db5 != null) {	donorOrReady = 1; }

				// The icon is drawn only when the chosen icon database is open and holds exactly
				// one row for this cid, else the image is cleared. It stays visible only for filtered
				// rows, rows in sort mode or disabled rows.
				if (donorOrReady == 1) {
	                funcStep = "3_1";
	                funcStep = "3_2";

	            	Cursor cursor = null;

					if (TvListUtils.storeSlot == 1) {	cursor = db1.getIconCursor(itemObj.cid); }
					if (TvListUtils.storeSlot == 2) { cursor = db2.getIconCursor(itemObj.cid); }
					if (TvListUtils.storeSlot == 3) { cursor = db3.getIconCursor(itemObj.cid); }
					if (TvListUtils.storeSlot == 4) { cursor = db4.getIconCursor(itemObj.cid); }
					if (TvListUtils.storeSlot == 5) { cursor = db5.getIconCursor(itemObj.cid); }

					funcStep = "3_3";

					// Cleared first so a recycled view never shows another channel's icon when no
					// row is found.
					iconImage.setImageDrawable(null);
					if (cursor.getCount() == 1) {
						cursor.moveToFirst();
						funcStep = "4";
						byte[] imgByte = cursor.getBlob(cursor.getColumnIndex("icon"));
						funcStep = "5";
						iconImage.setImageBitmap(BitmapFactory.decodeByteArray(imgByte, 0, imgByte.length));

						Integer showIcon = 0;
						if (isFiltered == 1 || TvListUtils.tapSortMode == 1 || itemObj.onoff == 0) { showIcon = 1; }

						if (showIcon == 1) {
							iconWrapper.setVisibility(View.VISIBLE);
							iconImage.setVisibility(View.VISIBLE);
						} else {
							iconImage.setVisibility(View.GONE);
							iconWrapper.setVisibility(View.GONE);
						}

					}
					// If getIconCursor returned null, the call above throws and the catch logs it
					// with step "3_3".
					cursor.close();
				} else {
	                // Without an open icon database, the icon area is simply left visible.
	                iconWrapper.setVisibility(View.VISIBLE);
					iconImage.setVisibility(View.VISIBLE);
				}
			} catch (Exception ex) {
				// funcStep records the last step reached, so the log entry shows how far the row
				// got before failing.
				canalStorage.saveSetting("log", "cc_getv." + funcStep + "." + ex.toString());
			}

			return v;
		}
	}
}
