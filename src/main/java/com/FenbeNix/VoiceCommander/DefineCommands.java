/*
 * Shows the user's voice commands, held in the GlobalData singleton, as a list whose first row
 * adds a new command. Tapping a row copies that command's fields into GlobalData's working fields
 * and opens EditCommand, which reads them from there. A row's delete button asks for confirmation,
 * then calls GlobalData.delCommand on the index stored in cur_command. The list is rebuilt on
 * resume when GlobalData.hasChanges is set or after a pause, and pending changes are saved on
 * pause. getCommands reads icons from GlobalData.appInfo, so loadAppInfo must run before the first
 * showCommands.
 */
package com.FenbeNix.VoiceCommander;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DefineCommands extends Activity {
  static final int SHOWCONTENT = 0;
  static final int NONETWORK = 1;
  static final int SHOWLOADING = 2;
  ListView commandlist;
	Typeface fontFace;
	/**
	 * Set in onPause, so the next onResume rebuilds the list even when hasChanges is false.
	 */
	boolean reload=false;
	/**
	 * Data backing the adapter: index 0 is the add row and index i+1 holds GlobalData command i.
	 */
	List<Map<String, Object>> commands;
  
  public void onConfigurationChanged(Configuration newConfig)
  {
        super.onConfigurationChanged(newConfig);
  }

  
  public void onResume() {
    // showCommands clears hasChanges, so a rebuild happens once per change or pause.
    if (GlobalData.instance.hasChanges || reload)
    {
    	showCommands();
    	reload=false;
    }
    super.onResume();
  }

  public void onPause() {
    super.onPause();
    // Writes pending edits before the activity leaves the foreground.
    if (GlobalData.instance.needSave) GlobalData.instance.saveCommand();
    reload=true;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.commands);
		commandlist = (ListView) findViewById(R.id.list);
		commandlist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
  		public void onItemClick(AdapterView<?> parent, View view, int position, long rowId) {
  			// the first row adds a new command; no room left for more
  			if (position==0 && GlobalData.instance.num_commands == GlobalData.instance.maxNumCommands)
  			{
  				alertNoSpace();
  				return;
  			}
  			// A new command takes the next free slot; with 3 commands, cur_command becomes 3.
  			if (position==0) {
  				GlobalData.instance.command="";
  				GlobalData.instance.defineType=0;
  				GlobalData.instance.phonelist="";
  				GlobalData.instance.actionType=0;
  				GlobalData.instance.cur_command=GlobalData.instance.num_commands;
  			}
  			else
  			{
  				// Rows are shifted by one for the add row, so position 1 reads GlobalData index 0.
  				GlobalData.instance.command=GlobalData.instance.commands[position-1];
  				GlobalData.instance.defineType=GlobalData.instance.defineTypes[position-1];
  				GlobalData.instance.phonelist=GlobalData.instance.phonelists[position-1];
  				GlobalData.instance.modellist=GlobalData.instance.modellists[position-1];
  				GlobalData.instance.actionType=GlobalData.instance.actionTypes[position-1];
  				GlobalData.instance.actionName=GlobalData.instance.actionNames[position-1];
  				GlobalData.instance.actionPackage=GlobalData.instance.actionPackages[position-1];
  				GlobalData.instance.cur_command=position-1;
  			}
    		Intent intent=new Intent();
    		// Any exception from starting EditCommand is caught and ignored, and the list stays on
    		// screen.
    		try {
    			intent.setClass(DefineCommands.this, EditCommand.class);
    			DefineCommands.this.startActivity(intent);
    		}
    		catch(Exception e) {}
  		}
    });
    // Must come before showCommands, because getCommands looks up app icons in appInfo.
    loadAppInfo();
 		showCommands();
  }
  
  public void alertNoSpace() {
  	AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(R.string.upgrade));
		builder.setMessage(getString(R.string.upgrade_hint));
		builder.setCancelable(false);
		builder.setIcon(android.R.drawable.ic_dialog_alert);

		builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
			}
		});
		builder.setPositiveButton(getString(R.string.upgrade), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
				// The positive button closes the dialog and passes a store URL to whatever app
				// handles the VIEW action.
				Intent marketIntent = new Intent("android.intent.action.VIEW",Uri.parse("http://market.android.com/details?id=com.FenbeNix.VoiceControl"));       
				DefineCommands.this.startActivity(marketIntent);
			}
		});

		AlertDialog alert = builder.create();
		alert.show();
	}
	
	public void alertDelete(int i) {
  	AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(R.string.deletecommand));
		builder.setMessage(getString(R.string.delete_hint)+" \""+GlobalData.instance.commands[i]+"\" ?");
		builder.setCancelable(false);
		builder.setIcon(android.R.drawable.ic_dialog_alert);

		// Set before the dialog is shown, so delCommand acts on index i when Yes is pressed; the
		// value stays set even if the user cancels.
		GlobalData.instance.cur_command=i;
		
		builder.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
				GlobalData.instance.delCommand();
				// Called directly to rebuild the list, which happens only if hasChanges or reload
				// is true at this point.
				onResume();
			}
		});
		
		builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
			}
		});
		
		AlertDialog alert = builder.create();
		alert.show();
	}


  public void showCommands() {
  	// Cleared before rebuilding, so later resumes skip the rebuild until something sets the flag
  	// again.
  	GlobalData.instance.hasChanges=false;
		commands = getCommands();
		// The "command" text goes to R.id.command and the "action" icon to R.id.action, with
		// Drawable icons handled by MyViewBinder.
		SimpleAdapter adapter = new mySimpleAdapter(this, 
																			commands,
																			R.layout.row,
																			new String[] {"command", "action"}, 
																			new int[] {R.id.command,R.id.action});
		adapter.setViewBinder(new MyViewBinder());
		commandlist.setAdapter(adapter);
	}
	
	public List<Map<String, Object>> getCommands() {
		List<Map<String, Object>> commands = new ArrayList<Map<String, Object>>();
		
		// The first entry is always the add row, shown with the platform's add icon.
		Map<String, Object> task = new HashMap<String, Object>();
		task.put("command", getString(R.string.addcommand));
		task.put("action", android.R.drawable.ic_input_add);
		commands.add(task);

  	for (int i=0; i<GlobalData.instance.num_commands; i++) {
    	    	Map<String, Object> item = new HashMap<String, Object>();
    	    	item.put("command", GlobalData.instance.commands[i]);
    	    	// Type 1 shows the launched app's icon, 2 a call icon and 3 a bookmark icon; any
    	    	// other type, or an app package not found in appInfo, puts no "action" entry in
    	    	// the row.
    	    	switch (GlobalData.instance.actionTypes[i]) {
    	    		case 1: {
    	    			// Linear scan over the launchable apps, which stops at the first package
    	    			// name that matches.
    	    			for (int j=0; j<GlobalData.instance.appInfo.size(); j++) {
    	    				String pstr=(String)(GlobalData.instance.appInfo.get(j).get("packageName"));
    	    				if (pstr.equals(GlobalData.instance.actionPackages[i])) {
    	    					item.put("action", GlobalData.instance.appInfo.get(j).get("icon"));
    	    					break;
    	    				}
    	    			}
    	    			break;
    	    		}
    	    		case 2: {
    	    			item.put("action", android.R.drawable.sym_action_call);
    	    			break;
    	    		}
    	    		case 3: {
    	    			item.put("action", R.drawable.bookmark);
    	    			break;
    	    		}
    	    	}
            commands.add(item);
        }

		return commands;
	}
		
	public void loadAppInfo() {

		// Replaces any earlier list, so appInfo reflects the installed packages each time the
		// activity is created.
		GlobalData.instance.appInfo = new ArrayList<Map<String, Object>>();
		PackageManager pm = getPackageManager();
		List<PackageInfo> packages = pm.getInstalledPackages(0);

		for (int i=0; i<packages.size(); i++)
		{
			Map<String, Object> app = new HashMap<String, Object>();	
			PackageInfo curinfo = packages.get(i);
			app.put("appName", curinfo.applicationInfo.loadLabel(pm).toString());
			app.put("packageName", curinfo.packageName);
			// Only packages with a launch intent are kept; each gets its icon and starts with an
			// unselected radio marker.
			if (getPackageManager().getLaunchIntentForPackage(curinfo.packageName)!=null)
			{
				app.put("icon", curinfo.applicationInfo.loadIcon(pm));
				app.put("selected", R.drawable.btn_radio_off);
				GlobalData.instance.appInfo.add(app);
			}
		}
	}

	public void showAlert(String title, String alert_str)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		builder.setTitle(title);
		builder.setMessage(alert_str);
		builder.setCancelable(false);
		builder.setIcon(android.R.drawable.ic_dialog_alert);
		
		builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
			}
		});
		
		AlertDialog alert = builder.create();
		alert.show();
	}
	
	public class mySimpleAdapter extends SimpleAdapter {

		public mySimpleAdapter(Context context, List<? extends Map<String, ?>> data, int resource, String[] from, int[] to) {
			super(context, data, resource, from, to);
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			View view = super.getView(position, convertView, parent);
			
			ImageButton bt = (ImageButton)view.findViewById(R.id.delete);
			// A new listener is set on each call because recycled views would otherwise keep the
			// position of an earlier row.
			bt.setOnClickListener(new btClickListener(position));

			// Both branches set a color because recycled views keep the background of the row they
			// last showed.
			if (position==0) view.setBackgroundColor(Color.argb(208, 100, 100, 100));
			else view.setBackgroundColor(Color.argb(255, 0, 0, 0));

		  return view;
		}
		
		class btClickListener implements View.OnClickListener {
			private int position;
			btClickListener(int pos) {position=pos;}
			public void onClick(View v)
			{
				// The delete button on the add row closes the screen, while any other row asks to
				// delete command position-1.
				if (position==0) DefineCommands.this.finish();
				else {
					alertDelete(position-1);
				}
			}
		}

	}

	public class MyViewBinder implements SimpleAdapter.ViewBinder {

		public boolean setViewValue(View view, Object data, String textRepresentation) {
      // Only Drawable icons are bound here; returning false leaves resource IDs and text to
      // SimpleAdapter's default binding.
      if ((view instanceof ImageView) & (data instanceof Drawable)) {
      	ImageView iv = (ImageView) view;
        Drawable bm = (Drawable) data;
        iv.setImageDrawable(bm);
        return true;
      }
			else return false;
		}
	}
}
