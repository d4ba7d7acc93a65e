/*
 * Edits one voice command held in the shared GlobalData singleton: the spoken text, how it is
 * defined, and the action it triggers. Tapping the action row opens a chain of single-choice
 * dialogs. Their clicks are posted as messages to mainHandler, which uses optionType to know which
 * list is on screen and checkedItem to track the current pick. Confirming a final pick writes the
 * action into GlobalData and calls onResume. onResume redraws the rows from GlobalData and shows
 * Save only once text, definition and action are all set and something has changed. Save hands the
 * edit to GlobalData.addCommand and closes the screen.
 */
package com.FenbeNix.VoiceCommander;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Browser;
import android.provider.ContactsContract;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ProgressBar;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EditCommand extends Activity {
	
	EditText commandTxt;
	Button btok,btcancel;
	TextView defineTxt,actionTxt;
	ImageView command_ok,define_ok,action_ok;
	
	/**
	 * Contacts and bookmarks are each loaded into these lists the first time they are chosen and
	 * then reused for the life of the activity; each map has name, number and selected keys.
	 */
	List<Map<String, Object>> contactInfo = new ArrayList<Map<String, Object>>();
	List<Map<String, Object>> bookmarkInfo = new ArrayList<Map<String, Object>>();
	SimpleAdapter appAdapter,contactAdapter,bookmarkAdapter;
	/**
	 * Index of the row currently marked in the open dialog; the CHECKED message moves it, and IDOK
	 * reads it to decide what to do.
	 */
	int checkedItem;
	/**
	 * Which list is on screen: 0 the define choice, 1 the kind of action, 2 apps, 3 contacts, 4
	 * bookmarks. It selects both the radio update on CHECKED and the step taken on IDOK.
	 */
	int optionType;
	CharSequence[] items;
	/**
	 * Values for Message.what: IDOK is sent by a dialog's OK button, CHECKED by a row tap with the
	 * row index in arg1.
	 */
	static final int IDOK = 0;
	static final int CHECKED = 1;
	View recordView;
	TextView recordStatus;
	ProgressBar recordProgress;
	
	/**
	 * Created on the main thread, so dialog clicks are handled on the UI thread after the click
	 * callback returns, which lets an OK step open the next dialog.
	 */
	Handler mainHandler = new Handler() {
		@Override
		public void handleMessage (Message msg) {
			switch (msg.what) {
			case EditCommand.CHECKED:
				// Moves the radio image from the old row to the tapped one and asks the adapter to
				// redraw; the plain string list of action kinds needs no such update. checkedItem
				// must still name the old row here, so it is reassigned only afterwards.
				switch (optionType) {
				case 2:
					GlobalData.instance.appInfo.get(checkedItem).put("selected", R.drawable.btn_radio_off);
					GlobalData.instance.appInfo.get(msg.arg1).put("selected", R.drawable.btn_radio_on);
					appAdapter.notifyDataSetChanged();
					break;
				case 3:
					contactInfo.get(checkedItem).put("selected", R.drawable.btn_radio_off);
					contactInfo.get(msg.arg1).put("selected", R.drawable.btn_radio_on);
					contactAdapter.notifyDataSetChanged();
					break;
				case 4:
					bookmarkInfo.get(checkedItem).put("selected", R.drawable.btn_radio_off);
					bookmarkInfo.get(msg.arg1).put("selected", R.drawable.btn_radio_on);
					bookmarkAdapter.notifyDataSetChanged();
					break;					
				}
		        checkedItem = msg.arg1;
				break;
			case EditCommand.IDOK:
				Intent it;
				switch (optionType) {
				case 0:
					// Item 0 opens the phonetic pad to type the definition, item 1 opens the
					// recording dialog.
					switch (checkedItem) {
					case 0:
						it = new Intent(EditCommand.this, PhoneticPad.class);
						try {
							startActivity(it);
						} catch (Exception e) {
						}						
						break;
					case 1:
						startRecord();
						break;
					}
					break;
				case 1:
					// The kind index picks the next list. Each branch preselects the stored target
					// when the current action is already of that kind, then shows the list with
					// optionType set so that its OK commits the pick.
					switch (checkedItem) {
					case 0:
						optionType = 2;
						// For apps actionPackage holds the package name. If no app matches,
						// checkedItem keeps the 0 it already has in this branch.
						if (GlobalData.instance.actionType == 1) {
							for (int i=0; i < GlobalData.instance.appInfo.size(); i++) {
								String pstr = (String) GlobalData.instance.appInfo.get(i).get("packageName");
								if (pstr != null && pstr.equals(GlobalData.instance.actionPackage)) {
									checkedItem = i;
									break;
								}
							}
						} else {
							checkedItem = 0;
						}
						// The list is bound to the shared appInfo, so radio flags set here would
						// still be there the next time it is shown; they are cleared first.
						for (Map<String, Object> app : GlobalData.instance.appInfo) app.put("selected", R.drawable.btn_radio_off);
						GlobalData.instance.appInfo.get(checkedItem).put("selected", R.drawable.btn_radio_on);
						appAdapter = new SimpleAdapter(EditCommand.this, GlobalData.instance.appInfo,
								R.layout.applist, new String[] {"icon","appName","selected"}, 
								new int[] {R.id.appicon,R.id.appname,R.id.selected});
						appAdapter.setViewBinder(new MyViewBinder());
						showOptions(getString(R.string.selectapp),appAdapter,checkedItem);
						break;
					case 1:
						// Loaded only while empty; the second check tells the user when the phone
						// has no numbers at all instead of showing an empty list.
						if (contactInfo.size() == 0) loadContactInfo();
						if (contactInfo.size() == 0) {
							showAlert(getString(R.string.error),getString(R.string.nocontact));
						} else {
							optionType = 3;
							if (GlobalData.instance.actionType == 2) {
								// The first contact stays preselected when none has the stored number.
								checkedItem = 0;
								for (int i=0; i < contactInfo.size(); i++) {
									String pstr = (String) contactInfo.get(i).get("number");
									if (pstr != null && pstr.equals(GlobalData.instance.actionPackage)) {
										checkedItem = i;
										break;
									}
								}
							} else {
								checkedItem = 0;
							}
							for (Map<String, Object> contact : contactInfo) contact.put("selected", R.drawable.btn_radio_off);
							contactInfo.get(checkedItem).put("selected", R.drawable.btn_radio_on);
							contactAdapter = new SimpleAdapter(EditCommand.this, contactInfo,
									R.layout.contactlist, new String[] {"name","number","selected"}, 
									new int[] {R.id.contactname,R.id.contactnumber,R.id.selected});
							contactAdapter.setViewBinder(new MyViewBinder());
							showOptions(getString(R.string.selectcontact),contactAdapter,checkedItem);
						}
						break;
					case 2:
						if (bookmarkInfo.size() == 0) loadBookmarkInfo();
						if (bookmarkInfo.size() == 0) {
							showAlert(getString(R.string.error),getString(R.string.nobookmark));
						} else {
							optionType = 4;
							if (GlobalData.instance.actionType == 3) {
								checkedItem = 0;
								for (int i=0; i < bookmarkInfo.size(); i++) {
									// Bookmarks store their URL under the number key, so the
									// stored actionPackage is matched against it.
									String pstr = (String) bookmarkInfo.get(i).get("number");
									if (pstr != null && pstr.equals(GlobalData.instance.actionPackage)) {
										checkedItem = i;
										break;
									}
								}
							} else {
								checkedItem = 0;
							}
							for (Map<String, Object> bookmark : bookmarkInfo) bookmark.put("selected", R.drawable.btn_radio_off);
							bookmarkInfo.get(checkedItem).put("selected", R.drawable.btn_radio_on);
							bookmarkAdapter = new SimpleAdapter(EditCommand.this, bookmarkInfo,
									R.layout.contactlist, new String[] {"name","number","selected"}, 
									new int[] {R.id.contactname,R.id.contactnumber,R.id.selected});
							bookmarkAdapter.setViewBinder(new MyViewBinder());
							showOptions(getString(R.string.selectbookmark),bookmarkAdapter,checkedItem);
						}
						break;
					}
					break;
				// Commits the pick: actionType 1 app, 2 call, 3 browse, with a readable name for
				// the row and the package name, phone number or URL to act on. onResume is called
				// directly to redraw the rows and possibly show Save.
				case 2:
					GlobalData.instance.actionType = 1;
					Map<String, Object> map = GlobalData.instance.appInfo.get(checkedItem);
					GlobalData.instance.actionName = getString(R.string.startapp)+" "+map.get("appName");
					GlobalData.instance.actionPackage = (String) map.get("packageName");
					GlobalData.instance.hasChanges = true;
					onResume();
					break;
				case 3:
					GlobalData.instance.actionType = 2;
					Map<String, Object> amap = contactInfo.get(checkedItem);
					GlobalData.instance.actionName = getString(R.string.call)+" "+amap.get("name");
					GlobalData.instance.actionPackage = (String) amap.get("number");
					GlobalData.instance.hasChanges = true;
					onResume();
					break;
				case 4:
					GlobalData.instance.actionType = 3;
					Map<String, Object> bmap = bookmarkInfo.get(checkedItem);
					GlobalData.instance.actionName = getString(R.string.browse)+" "+bmap.get("name");
					GlobalData.instance.actionPackage = (String) bmap.get("number");
					GlobalData.instance.hasChanges = true;
					onResume();
					break;
				}
				break;
			}
		}
	};	
	
	@Override 
	public void onConfigurationChanged(Configuration newConfig) { 
	  super.onConfigurationChanged(newConfig); 
	} 
	
    @Override
    public void onResume() {
    	// The text field is the source of the command, so its text is copied into GlobalData
    	// before the checks below use it.
    	GlobalData.instance.command = commandTxt.getText().toString();
    	if (GlobalData.instance.command.length() > 0) {
    		commandTxt.setText(GlobalData.instance.command);
    	}
		// defineType 1 means a phonetic string, shown in the typeface loaded in onCreate; 2 means
		// defined by voice.
		switch (GlobalData.instance.defineType) {
		case 0:
			defineTxt.setText(R.string.define_hint);
    		break;
		case 1:
			defineTxt.setTypeface(GlobalData.instance.tf);
    		defineTxt.setText(GlobalData.instance.phonelist);
    		break;
		case 2:
			defineTxt.setText(R.string.byvoice);
    		break;
		}
		if (GlobalData.instance.actionType != 0) {
			actionTxt.setText(GlobalData.instance.actionName);
		}
		if (GlobalData.instance.defineType > 0) {
			define_ok.setImageResource(R.drawable.btn_check_buttonless_on);
		}
		if (GlobalData.instance.actionType > 0) {
			action_ok.setImageResource(R.drawable.btn_check_buttonless_on);
		}
		if (GlobalData.instance.command.length() > 0) {
			command_ok.setImageResource(R.drawable.btn_check_buttonless_on);
		}
		// Save appears only when all three parts are set and hasChanges is true, so an untouched
		// command shows no Save button.
		if ((GlobalData.instance.command.length() > 0)&&
			(GlobalData.instance.defineType > 0)&&
			(GlobalData.instance.actionType > 0)&&
			(GlobalData.instance.hasChanges)) {
			btok.setVisibility(View.VISIBLE);
		}
        super.onResume();
    }

	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.edit);
        // Loaded before the first onResume, which needs it when defineType is 1.
        GlobalData.instance.tf = Typeface.createFromAsset(getAssets(),"fonts/phonetic.ttf");

        commandTxt = (EditText) findViewById(R.id.commandtxt);
		commandTxt.setText(GlobalData.instance.command);
		commandTxt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			public boolean onEditorAction(TextView arg0, int arg1, KeyEvent arg2) {
				// Other editor actions may come with no key event, so arg2 is checked before it is
				// read. Returning false lets the default editor handling continue.
				if ((arg1 == EditorInfo.IME_ACTION_DONE)||(arg2 != null && arg2.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
					// Confirming the text counts as a change, so onResume can reveal Save.
					GlobalData.instance.hasChanges = true;
					onResume();
				}
				return false;
			}
		});
        btok = (Button) findViewById(R.id.save);
        btok.setOnClickListener(new View.OnClickListener () {
			public void onClick(View v) {
				// Copies the latest text, since edits not confirmed with Done would otherwise be
				// lost; addCommand repeats the completeness check and stores nothing if it fails.
				GlobalData.instance.command = commandTxt.getText().toString();
				GlobalData.instance.addCommand();
				EditCommand.this.finish();
			}
		});
        btcancel = (Button) findViewById(R.id.editcancel);
        btcancel.setOnClickListener(new View.OnClickListener () {
			public void onClick(View v) {
				EditCommand.this.finish();
			}
		});
        defineTxt = (TextView) findViewById(R.id.define);
        actionTxt = (TextView) findViewById(R.id.action);
        command_ok = (ImageView) findViewById(R.id.command_ok);
        define_ok = (ImageView) findViewById(R.id.define_ok);
        action_ok = (ImageView) findViewById(R.id.action_ok);

        findViewById(R.id.definerow).setOnClickListener(new View.OnClickListener () {
			public void onClick(View v) {
				Intent it = new Intent(EditCommand.this, PhoneticPad.class);
				startActivity(it);
			}
		});
        findViewById(R.id.actionrow).setOnClickListener(new View.OnClickListener () {
			public void onClick(View v) {
				items = new CharSequence[3];
				items[0]=getString(R.string.startanapp);
				items[1]=getString(R.string.callafriend);
				items[2]=getString(R.string.browseawebsite);
				checkedItem = 0;
				// Maps actionType 1..3 to list rows 0..2; for example a call action (2) preselects
				// row 1.
				if (GlobalData.instance.actionType > 0) checkedItem = GlobalData.instance.actionType - 1;
				optionType = 1;
				showOptions(getString(R.string.action_hint),items,checkedItem);
			}
		});
    }
    
    /**
     * Shows a modal message whose only button closes it; with cancelable false, Back does not
     * dismiss it.
     */
    public void showAlert(String title,String message) {
    	AlertDialog.Builder builder = new AlertDialog.Builder(this);
    	builder.setTitle(title).setMessage(message);
    	builder.setIcon(android.R.drawable.ic_dialog_alert);
    	builder.setCancelable(false); 
    	builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
    		public void onClick(DialogInterface dialog, int id) {
    			dialog.cancel();		
    		}
    	});
    	builder.create().show();
    }
	/**
	 * List dialog for apps, contacts and bookmarks. Row taps only send CHECKED and leave the
	 * dialog open; OK closes it and sends IDOK, and Cancel closes it without changing anything.
	 */
	public void showOptions(String  title, ListAdapter items, int checkedItem) {
    	AlertDialog.Builder builder = new AlertDialog.Builder(this);
    	builder.setTitle(title);
    	builder.setCancelable(false);
    	builder.setSingleChoiceItems(items, checkedItem, new DialogInterface.OnClickListener() {
    		public void onClick(DialogInterface dialog, int item) {
    			Message msg = new Message();
    			msg.what = CHECKED;
    			msg.arg1 = item;
    			mainHandler.sendMessage(msg);
    		}
    	});
    	builder.setIcon(R.drawable.ic_dialog_menu_generic);
    	builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
    		public void onClick(DialogInterface dialog, int id) {
    			dialog.cancel();		
    		}
    	});
    	builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
    		public void onClick(DialogInterface dialog, int id) {
    			dialog.cancel();
    			Message msg = new Message();
    			msg.what = IDOK;
    			mainHandler.sendMessage(msg);
    		}
    	});
    	builder.create().show();
    }

	/**
	 * Same dialog built from plain strings, used for choosing the kind of action.
	 */
	public void showOptions(String  title, CharSequence[] items, int checkedItem) {
    	AlertDialog.Builder builder = new AlertDialog.Builder(this);
    	builder.setTitle(title);
    	builder.setCancelable(false);
    	builder.setSingleChoiceItems(items, checkedItem, new DialogInterface.OnClickListener() {
    		public void onClick(DialogInterface dialog, int item) {
    			Message msg = new Message();
    			msg.what = CHECKED;
    			msg.arg1 = item;
    			mainHandler.sendMessage(msg);
    		}
    	});
    	builder.setIcon(R.drawable.ic_dialog_menu_generic);
    	builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
    		public void onClick(DialogInterface dialog, int id) {
     			dialog.cancel();		
    		}
    	});
    	builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
    		public void onClick(DialogInterface dialog, int id) {
    			Message msg = new Message();
    			msg.what = IDOK;
    			mainHandler.sendMessage(msg);
    			dialog.cancel();
    		}
    	});
    	builder.create().show();
    }

	/**
	 * Drawable values are set straight on the ImageView; every other value, including the Integer
	 * radio resource ids under selected, returns false so SimpleAdapter binds it the default way.
	 */
	public class MyViewBinder implements SimpleAdapter.ViewBinder {
	
		public boolean setViewValue(View view, Object data, String textRepresentation) {
			boolean result = false;
	
			if (((view instanceof ImageView)&(data instanceof Drawable))) {
				ImageView iv = (ImageView) view;
				Drawable bm = (Drawable) data;
				iv.setImageDrawable(bm);
	
				result = true;
			}
			return result;
		}
	}

	/**
	 * Reads one row per phone number, so a contact with two numbers appears twice; rows are
	 * appended to contactInfo with the radio off.
	 */
	public void loadContactInfo() {
	    Cursor phones = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,null,null, null);

		while (phones.moveToNext()) {
	      String name = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
	      String number = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
	      Map<String,Object> map = new HashMap<String,Object>();
	      map.put("name",name);
	      map.put("number",number);
          map.put("selected", R.drawable.btn_radio_off);
	      contactInfo.add(map);
	    }
	    phones.close();
	}
	/**
	 * Keeps only rows whose BOOKMARK column is 1, storing the title under name and the URL under
	 * number so the contact list layout and lookup code can be reused.
	 */
	public void loadBookmarkInfo() {
		Cursor cur = getContentResolver().query(Browser.BOOKMARKS_URI, null, null, null, null);
		int num_bookmarks = cur.getCount();
		if  (num_bookmarks > 0){
		    while (cur.moveToNext()){
		        if( cur.getString(cur.getColumnIndex(Browser.BookmarkColumns.BOOKMARK)).equals("1")){
			    	  Map<String,Object> map = new HashMap<String,Object>();
				      map.put("name", cur.getString(cur.getColumnIndex(Browser.BookmarkColumns.TITLE)));
				      map.put("number", cur.getString(cur.getColumnIndex(Browser.BookmarkColumns.URL)));
				      map.put("selected", R.drawable.btn_radio_off);
				      bookmarkInfo.add(map);
		        }    
		    }    
		}
		cur.close();
	}
	/**
	 * Shows the recording dialog with a status text and a progress bar fixed at half of 100; the
	 * dialog can be closed with Back.
	 */
	public void startRecord() {
		recordView = LayoutInflater.from(this).inflate(R.layout.record, null);
		recordStatus = (TextView) recordView.findViewById(R.id.recordstatus);
		recordStatus.setText(getString(R.string.recording));
		recordProgress = (ProgressBar) recordView.findViewById(R.id.recordprogress);
		recordProgress.setMax(100);
		recordProgress.setProgress(50);
		
    	AlertDialog.Builder builder = new AlertDialog.Builder(this);
    	builder.setTitle("Speak command now").setView(recordView);
    	builder.setCancelable(true); 
    	builder.setIcon(android.R.drawable.ic_dialog_info);
    	builder.create().show();

	}
}
