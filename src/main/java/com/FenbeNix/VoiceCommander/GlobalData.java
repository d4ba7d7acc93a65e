/*
 * Holds the app's shared state in one static instance: the command being edited and a table of up
 * to six saved commands kept in parallel arrays indexed by slot. loadCommands fills the table from
 * coms.dat and saveCommand rewrites it, so both must keep the same record layout. addCommand and
 * delCommand change the table at cur_command and set needSave to mark that a write is due.
 */
package com.FenbeNix.VoiceCommander;

import android.content.pm.PackageManager;
import android.graphics.Typeface;

import com.FenbeNix.CoreLibs.KnJESpeechEval;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.Map;

public class GlobalData {
	public static final GlobalData instance = new GlobalData();
	final String File_Path = "/data/data/com.FenbeNix.VoiceCommander/";
	
	public KnJESpeechEval speechEval = null;
	Typeface tf;
	List<Map<String, Object>> appInfo = null;
	
	String command = null;
	int defineType = 0;
	String phonelist = null;
	int[] modellist;

	int actionType = 0;
	String actionName;
	String actionPackage;
	
	final int maxNumCommands = 6;
	/**
	 * hasChanges drives the Save button in the editor; needSave marks the table as differing from
	 * the file.
	 */
	boolean hasChanges = false, needSave = false;
	/**
	 * cur_command is the slot addCommand writes and delCommand removes; num_commands counts the
	 * slots in use.
	 */
	int num_commands = 0,cur_command = 0;
	
	String[] commands = new String[maxNumCommands];
	int[] defineTypes = new int[maxNumCommands];
	int[][] modellists = new int[maxNumCommands][];
	String[] phonelists = new String[maxNumCommands];
	int[] actionTypes = new int[maxNumCommands];
	String[] actionNames = new String[maxNumCommands];
	String[] actionPackages = new String[maxNumCommands];

	/**
	 * Record layout: command text, defineType, model count and that many ints, the phonetic string
	 * only when defineType is 1, then actionType, action name and target. n counts records read
	 * and c counts records kept, so a skipped record is overwritten by the next. For example,
	 * three records with an uninstalled app in the middle end with num_commands 2.
	 */
	public void loadCommands(PackageManager pm) {
		String fileName = File_Path + "coms.dat";
		File af = new File(fileName);
		if(af.exists()){
			int c = 0;
			try {
				FileInputStream inFile = new FileInputStream(af);
				DataInputStream in = new DataInputStream(inFile);
				num_commands = in.readInt();
				// A larger count is capped, so only the first six records are read.
				if (num_commands > maxNumCommands) num_commands = maxNumCommands;
				int n,m,nm;
				n = 0;
				while (n < num_commands) {
					commands[c] = in.readUTF();
					defineTypes[c] = in.readInt();
					nm = in.readInt();
					modellists[c] = new int[nm];					
					for ( m = 0; m < nm; m++) modellists[c][m] = in.readInt(); 
					if (defineTypes[c] == 1) {
						phonelists[c] = in.readUTF(); 
					} else {
						phonelists[c] = "";
					}
					actionTypes[c] = in.readInt();
					actionNames[c] = in.readUTF();
					actionPackages[c] = in.readUTF();
					n++;
					// drop app-launch commands whose package is no longer installed
					if ((actionTypes[c] != 1) || (pm.getLaunchIntentForPackage(actionPackages[c]) != null )) c++;
				}
				in.close();
				inFile.close();
				num_commands = c;
			} catch (IOException e) {
				e.printStackTrace();
				// A cut or damaged file keeps only the records read whole.
				num_commands = c;
			}
		} else {
			num_commands = 0;
		}
		hasChanges = false;
		needSave = false;
	}

	public void saveCommand() {
		String fileName = File_Path + "coms.dat";
		File af = new File(fileName);
		if(af.exists()){
			// The file is rewritten from scratch each time, in the same order loadCommands reads
			// it.
			af.delete();
		}
		try {
			FileOutputStream outFile = new FileOutputStream(af);
			DataOutputStream out = new DataOutputStream(outFile);
			out.writeInt(num_commands);
			int c,m,nm;
			for (c = 0; c < num_commands; c++) {
				out.writeUTF(commands[c]);
				out.writeInt(defineTypes[c]);
				nm = modellists[c].length;
				out.writeInt(nm);
				for ( m = 0; m < nm; m++) out.writeInt(modellists[c][m]); 
				if (defineTypes[c] == 1) out.writeUTF(phonelists[c]);
				out.writeInt(actionTypes[c]);
				out.writeUTF(actionNames[c]);
				out.writeUTF(actionPackages[c]);
			}
			out.close();
			outFile.close();
			// Left set when the write fails, so the next leave tries again.
			needSave = false;
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Writes the edit into slot cur_command: when it equals num_commands the table grows by one,
	 * otherwise an existing entry is replaced. For example, with two commands, cur_command 2
	 * appends a third and cur_command 1 overwrites the second.
	 */
	public void addCommand() {
		if (command != null)
			if ((command.length() > 0)&&
					(defineType > 0)&&
					(actionType > 0)&&
					(cur_command < maxNumCommands)) {
				commands[cur_command] = command;
				defineTypes[cur_command] = defineType;
				modellists[cur_command] = modellist;
				phonelists[cur_command] = phonelist;
				actionTypes[cur_command] = actionType;
				actionNames[cur_command] = actionName;
				actionPackages[cur_command] = actionPackage;
				if (cur_command == num_commands) num_commands++;
				hasChanges = true;
				needSave = true;
			}
	}
	
	/**
	 * Expects cur_command to name a stored entry. Later entries shift down one slot; for example,
	 * four commands with cur_command 1 move slots 2 and 3 to 1 and 2 and leave three.
	 */
	public void delCommand() {
		for (int i = cur_command + 1; i < num_commands; i++) {
			commands[i - 1] = commands[i];
			defineTypes[i - 1] = defineTypes[i];
			phonelists[i - 1] = phonelists[i];
			modellists[i - 1] = modellists[i];
			actionTypes[i - 1] = actionTypes[i];
			actionNames[i - 1] = actionNames[i];
			actionPackages[i - 1] = actionPackages[i];
		}
		num_commands--;
		hasChanges = true;
		needSave = true;
	}
}
