/*
 * Records up to five seconds of 16 kHz mono microphone audio on a background thread, detects voice
 * by comparing each block's RMS energy with the averaged background level, and streams the voiced
 * blocks to a second looper thread that scores them with a speech evaluator loaded with the
 * command sentences. The recording thread, recognition thread and UI handler share the data array,
 * position counters, flags, score and recid through plain fields, and pass messages: the recorder
 * posts DORECOG or RECOGEND to recogHandler, which evaluates and posts DORECOG or STOPRECORD to
 * mainHandler. On STOPRECORD the UI either runs the matched command or shows a dialog, and some
 * dialog buttons start a new recording. onCreate builds the evaluator and starts the recognition
 * thread; onResume reloads the sentences and starts recording.
 */
package com.FenbeNix.VoiceCommander;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.FenbeNix.CoreLibs.KnJESpeechEval;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class VoiceCommander extends Activity 
{
	TextView status;
    /**
     * Sample rate in Hz; with recTime it sizes data, so 5 s × 16000 gives 80000 samples.
     */
    static int frequency = 16000;
    static int recTime = 5;  // 录音的时间
    ProgressBar pb;
    AudioRecord audioRecord;//录音对象
    int bufferSize;
    /**
     * Count of samples the recording thread has stored in data; runs from 0 up to dataLength.
     */
    int recordPos;
    /**
     * Minimum buffer size in bytes reported by AudioRecord for this format; the recorder's own
     * buffer is a multiple of it.
     */
    int bufSize;//每次录音的大小
    short[] data;           //the recording data
    /**
     * Holds 8000 samples: the first block of an utterance copies up to 8000 samples, each later
     * block at most 4000.
     */
    short[] tmpdata;        //the samples handed to the evaluator
    final String File_Path = "/data/data/com.FenbeNix.VoiceCommander/";
    Handler recogHandler;  //recognition handler
    int recid, score;
    int dataLength;
    /**
     * Samples already passed to the evaluator for this utterance; zero marks the next DORECOG as
     * the first block.
     */
    int recPos = 0;        //record position in the data
    /**
     * Gain applied by the recognition thread; recomputed from the peak of each finished utterance
     * and used for the next one.
     */
    float amplifyFactor = 1.0f;  //the amplify factor
    /**
     * Peak absolute sample of the last utterance, written by the recorder when voice ends and read
     * at RECOGEND.
     */
    int maxAmptitude;	
    boolean Recording;
    boolean VoiceIn;        //wether voice in
    String result, error;
    /**
     * Message codes shared by both handlers; DORECOG travels in both directions.
     */
    final static int RECORDING = 0,  //the recording is in processing
			         STOPRECORD = 1,
                     RECOGDONE = 2,
                     DORECOG = 3,  //recognizing
                     RECOGEND = 4,
                     STARTRECORD = 5,
                     SHOWMESSAGE = 6;
    
    /**
     * The null pattern of yes and no picks the dialog: both null gives OK/cancel, only no gives an
     * error that closes the activity, only yes gives a retry, both give run-or-retry.
     */
    private void showResult(String s, String yes, String no)
    {
    	AlertDialog.Builder builder = new AlertDialog.Builder(this);
    	builder.setMessage(s).setCancelable(false);
    	// exit dialog
    	if(yes == null && no == null)
    	{
    		builder.setIcon(android.R.drawable.ic_dialog_alert);
    		// The title is the result field, not the message text s.
    		builder.setTitle(result);
    		builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener()
    		{
    			public void onClick(DialogInterface dialog, int id)
    			{
    			    dialog.cancel();
    			}
    		}).
    		setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener()
    		{
    			public void onClick(DialogInterface dialog, int id) 
    			{
    				// Runs the command for the recid left by the last recognition.
    				doCommand();
    			}
    		});    		    		
    	}    	
    	// error msg dialog
    	if(yes == null && no != null)
    	{
    		builder.setIcon(android.R.drawable.ic_dialog_alert);
    		builder.setTitle(R.string.error);
    		builder.setNegativeButton(no, new DialogInterface.OnClickListener()
    		{
    			public void onClick(DialogInterface dialog, int id)
    			{
    			    dialog.cancel();
    			    // Closing this dialog also closes the activity.
    			    finish();
    			}
    		});    		
    	}
    	// try and exit dialog
    	if(no == null && yes != null)
    	{   		
    		builder.setPositiveButton(yes, new DialogInterface.OnClickListener()
    		{
    			public void onClick(DialogInterface dialog, int id) 
    			{
    				dialog.cancel();
    				// Retry starts a new recording thread, which resets the flags itself.
    				new recordThread().start();   		    					            					
    			}
    		});    		
    	}
    	// general dialog
    	if (no!= null && yes != null)
    	{
    		builder.setNegativeButton(no, new DialogInterface.OnClickListener()
    		{
    			public void onClick(DialogInterface dialog, int id)
    			{
    			    dialog.cancel();
    				new recordThread().start();   	    		        				
    			}
    		}).
    		setPositiveButton(yes, new DialogInterface.OnClickListener()
    		{
    			public void onClick(DialogInterface dialog, int id) 
    			{
    				doCommand(); 			    					            					
    			}
    		});	
    	} 	
    	AlertDialog alert = builder.create();    	
    	alert.show();
    }
	@Override
	public void onConfigurationChanged(Configuration newConfig) 
	{
		super.onConfigurationChanged(newConfig);	
	}
	@Override	
	public void onPause() 
	{
		// Clearing Recording ends the capture loop; stopProcess makes the recognition handler drop
		// pending messages and keeps the recorder from posting STOPRECORD.
		Recording = false;
		stopProcess = true;
		super.onPause();
	}
	@Override
	public void onDestroy()
	{
		// recogThread is started in onCreate, so its looper is quit here.
		if(recogHandler != null)
			recogHandler.getLooper().quit();
		super.onDestroy();
	}
	@Override
    public void onResume()
    {
        super.onResume();
        TextView tv = (TextView)findViewById(R.id.commandlist);
	    // The sentence list is rebuilt on every resume so edits made in DefineCommands take
	    // effect; reset must come before the adds and both before recording.
	    tv.setText(getCommandList());
	    GlobalData.instance.speechEval.resetRecSentence();	    
	    for(int i = 0; i < GlobalData.instance.num_commands; i ++)
	    { 	    	
	    	GlobalData.instance.speechEval.addRecSentence(GlobalData.instance.modellists[i]);	    	
	    }
	    
	    if(GlobalData.instance.num_commands > 0)
        {        	
	    	// Recording starts only when at least one command exists.
	    	new recordThread().start();        	 
        }        
    }
	public boolean onCreateOptionsMenu(Menu menu) 
	{
		menu.add(0, 1, 1, "Edit command").setIcon(android.R.drawable.ic_menu_agenda);
		return super.onCreateOptionsMenu(menu);
	}
	/**
	 * The list is cut at the first comma at or after index min(length − 3, 100); e.g. "Hi a, b, "
	 * has length 9, pos 6, next comma at 7, giving "Hi a, b...". The trailing comma is always at
	 * length − 2, so indexOf finds one.
	 */
	public String getCommandList()
	{	
		if(GlobalData.instance.num_commands != 0)
		{	    
			String comstr = getString(R.string.hello) + " ";	    
			for(int c = 0; c<GlobalData.instance.num_commands; c++)    
	        {
				 comstr = comstr + GlobalData.instance.commands[c] + ", ";				
	        }
			int pos = comstr.length() - 3;
			if(pos > 100)
				pos = 100;
			pos = comstr.indexOf(',', pos);
			comstr = comstr.substring(0, pos);
			return comstr + "...";
		}
		else
		{	    
			return getString(R.string.nocommand);
		}
	}
	public void onEditCommand()
	{
		// Stops the capture loop and recognition before leaving for the editor.
		stopProcess = true;
		Intent intent = new Intent();
        try {
        	intent.setClass(this, DefineCommands.class);
            startActivity(intent);
        } catch (Exception e) {

        }
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) 
	{
		// Only one menu item is added, so any selection opens the editor.
		onEditCommand();
		return true;
	}
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Must be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Copies the model file first so init below can open it from File_Path.
        copyAssets();
        dataLength = recTime * frequency;
        data = new short[dataLength];
        tmpdata = new short[8000];
        setContentView(R.layout.main);
        status = (TextView)findViewById(R.id.status);
        pb = (ProgressBar)findViewById(R.id.progressbar);
        // The recorder posts the remaining sample count, so the bar counts down from full.
        pb.setMax(dataLength);
        ImageView bt = (ImageView)findViewById(R.id.definecommands);
        bt.setOnClickListener(new ImageView.OnClickListener()
        {
        	@Override
        	public void onClick(View v)
        	{
        		onEditCommand();
        	}       
        });
	    GlobalData.instance.speechEval = new KnJESpeechEval();
	    GlobalData.instance.speechEval.init(File_Path + "engmodel.dat", 20111108);
	    GlobalData.instance.speechEval.setRecMode(true);
	    GlobalData.instance.speechEval.setPrunning(500);	    
	    GlobalData.instance.loadCommands(getPackageManager());	    
	    recogThread rt = new recogThread();
	    // The thread creates recogHandler inside run, so the field is null until this thread has
	    // started.
	    rt.setPriority(Thread.MAX_PRIORITY);
	    rt.start();
    }
    /**
     * Set by onPause and onEditCommand, cleared at the start of each recording run.
     */
    boolean stopProcess = false;
    
    /**
     * Looper thread that owns recogHandler; every evaluator call for recording is made here, one
     * message at a time.
     */
    class recogThread extends Thread
    {    
    	@Override
    	public void run() 
	    {
    		Looper.prepare();
    			recogHandler = new Handler()
		        {
		        	public void handleMessage(Message msg)
		            {
		        		// Messages still queued after a stop are dropped without touching the
		        		// evaluator.
		        		if(stopProcess == true)
		        			return;
		            	int spos;
		            	// Read once so every sample in a block is scaled by the same gain.
		            	float amplify = amplifyFactor;
		            	switch(msg.what)
		                {
		                	case DORECOG:
		                	{
		            			// On the first block the copy reaches back up to 8000 samples
		            			// before arg2 to include audio before the detected onset; e.g.
		            			// arg2 12000 gives spos 4000 and 8000 samples, arg2 4000 gives
		            			// spos 0 and 4000 samples.
		            			if(recPos == 0)
		            			{
		            				spos = msg.arg2 - tmpdata.length;
		            				if (spos < 0)
		            					spos = 0;
		            				for(int i = spos; i < msg.arg2; i ++)
		                                tmpdata[i - spos] = clipData(data[i] * amplify);
		            				bufferSize = msg.arg2 - spos;
		            				// The last argument is 0 for the first block, 1 for later
		            				// blocks and 2 for the final one.
		            				GlobalData.instance.speechEval.evaluate(tmpdata,bufferSize, -1, 0);
		            			}
		            			else
		            			{
		            				spos = msg.arg1;
		            				for(int i = spos; i < msg.arg2; i ++)
		            					tmpdata[i - spos] = clipData(data[i] * amplify);
		            					bufferSize = msg.arg2 - msg.arg1;
		            					GlobalData.instance.speechEval.evaluate(tmpdata,bufferSize, -1, 1);
		            			}
		            			recPos += bufferSize;		            			
                                // The reply to the UI carries the block end in arg1 and its size
                                // in arg2; the UI uses it only to update status once recording has
                                // ended.
                                Message ms = new Message();
                                ms.what = DORECOG;
                                ms.arg1 = msg.arg2;
                                ms.arg2 = bufferSize;
                                mainHandler.sendMessage(ms);
		            			break;
		                	}
		                	case RECOGEND:
		                	{
		            			// The final block always uses the arg1..arg2 span and mode 2,
		            			// whatever recPos is.
		            			spos = msg.arg1;
		            			for(int i = spos; i < msg.arg2; i ++)
		            				tmpdata[i - spos] = clipData(data[i] * amplify);		            						            							            					            				
	            				bufferSize = msg.arg2 - msg.arg1;
	            				score = GlobalData.instance.speechEval.evaluate(tmpdata,bufferSize, -1, 2);			            				
	            				recid = GlobalData.instance.speechEval.getRecSenId();
	            				// A quiet utterance raises the next gain, e.g. a peak of 5000
	            				// gives 25000 / 5000 = 5.0; a peak of 0 or 15000 and above resets
	            				// it to 1.
	            				if(maxAmptitude > 0 && maxAmptitude < 15000)
	            					amplifyFactor = (float)(25000.0 / maxAmptitude);
	            				else
	            					amplifyFactor = 1;	            				
	            				Message ms = new Message();
	            				ms.what = STOPRECORD;                                
	            				mainHandler.sendMessage(ms);
		            			break;
		                	}
	            		}
		                super.handleMessage(msg);
		            }
		        };		        
		    	Looper.loop();
	    	}
    }
    /**
     * Created during field initialization on the UI thread, so its messages run on the main
     * looper.
     */
    Handler mainHandler = new Handler()
    {
        public void handleMessage(Message msg)
        {
        	switch(msg.what)
            {
            	case STARTRECORD:
            		openOptionsMenu();
            		status.setText(R.string.recording);
            		// arg1 is dataLength here, so the bar starts full.
            		pb.setProgress(msg.arg1);
            		break;
            	case RECORDING:
            		if(VoiceIn)
            		{
            			status.setText(R.string.voicein);            			
                    }            		
            		pb.setProgress(msg.arg1);
            		break;
            	case STOPRECORD:
            		if(VoiceIn == false)            			
            			showResult(getString(R.string.novoice), getString(R.string.tryagain), null);
            		else            		
            		{
            			// Scores of 70 or more run the command without asking.
            			if(score >= 70)
            				doCommand();
            			else
            			{
            				if(recid >= 0)
		            			{
            					// Yes runs the guessed command, no records again.
            					showResult(getString(R.string.guest)+ " " + GlobalData.instance.actionNames[recid] + " " + score + "%", getString(R.string.yes), getString(R.string.no));	            				
		            			}
            				else
        	            		showResult(getString(R.string.novoice), getString(R.string.tryagain), null);
            			}            			
            		}	            		
            		break;
            		
                case DORECOG:
                	if(Recording == false)
                	{	                		
                    	status.setText(getString(R.string.recognizing));
            			// Each DORECOG reply after recording ended cuts the bar to 70%.
            			int pr = (int)(pb.getProgress() * 0.7);
            			pb.setProgress(pr);	                    	                	
                	}
                	break;                    	 
                case SHOWMESSAGE:
                	showResult((String)msg.obj, null, getString(R.string.cancel));
                	break;
            }
        }
    };
    
    /**
     * actionTypes selects the action: 1 launches an installed package, 2 dials a number, 3 views a
     * URI; other types or a missing launch intent lead to the app-not-found dialog.
     */
    public void doCommand()
    {
    	Intent it = null;
    	String content = GlobalData.instance.actionPackages[recid];
		switch(GlobalData.instance.actionTypes[recid])
		{
			case 1:
				it = this.getPackageManager().getLaunchIntentForPackage(content); 
			    break;
			case 2:				
			    it = new Intent(Intent.ACTION_DIAL,Uri.parse("tel:" + content));
				break;
			case 3:
                it = new Intent(Intent.ACTION_VIEW,Uri.parse(content)); 
				break;
			default:
				break;
		}
		if(it != null)
		{					
			startActivity(it);
			// The activity closes once the command has been handed off.
			finish();
		}
		else
		{				
			showResult(getString(R.string.appnotfound), null, getString(R.string.cancel));
		}  	
    }
    /**
     * Runs one capture: reads 4000-sample blocks into data until voice ends, data is full, or a
     * stop is requested.
     */
    class recordThread extends Thread		
    {
    	private recordThread() 
    	{
    	    super();
    	}
    	public void run()		    
        {
    	    android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_AUDIO);
    		// Flags are reset here so each retry starts clean.
    		VoiceIn = false;
    		Recording = true;
    		stopProcess = false;
    					
            int channelConfiguration = AudioFormat.CHANNEL_CONFIGURATION_MONO;//单声道
            int audioEncoding = AudioFormat.ENCODING_PCM_16BIT;//集音格式
            try
            {                        	            	
            	bufSize = AudioRecord.getMinBufferSize(frequency
                        , channelConfiguration, audioEncoding);           
                audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC
                        , frequency, channelConfiguration, audioEncoding,
                        (8000 / bufSize + 4) *bufSize);//创建AudioRecorder对象
                if(audioRecord.getState() == AudioRecord.STATE_INITIALIZED)
                {	        	    
                    int bufferReadResult; 
                    double eng, unvoicedEng = 0; 
                    int num_unvoiced = 0;
                    // 4000 samples is a quarter second at 16 kHz.
                    short[] buffer = new short[4000]; 
                    recordPos = 0;	               
                    audioRecord.startRecording();
                    // Restarts the evaluator's position so the first voiced block is sent in mode
                    // 0.
                    recPos = 0;
                    Message msg = mainHandler.obtainMessage();
                    msg.what = STARTRECORD;
                    msg.arg1 = dataLength;
                    msg.sendToTarget(); 
                    int maxamp = 0, amp = 0;
                    score = 0;                       
                    while(recordPos < dataLength && Recording && stopProcess == false)  //在到了时间之前会一直录制
                    {
                        bufferReadResult = 0;	 
                        // Keeps reading until the block is full, since read may return fewer
                        // samples than asked.
                        while(bufferReadResult < buffer.length)            	    
                        {
                            int read = audioRecord.read(buffer,bufferReadResult, 
                            			buffer.length - bufferReadResult);
                            // an error code ends the read, so the check below sees it
                            if(read < 0)
                            {
                            	bufferReadResult = read;
                            	break;
                            }
                            bufferReadResult += read;
                        }
                        if(bufferReadResult < 0)
			            {
                        	mainHandler.obtainMessage(SHOWMESSAGE, getString(R.string.recorderror)).sendToTarget();
			            	break;
			            }
			            eng = 0;
			            // Samples beyond dataLength are dropped, but the energy below still
			            // divides by the whole block size.
			            for(int i = 0; i < bufferReadResult && recordPos < dataLength && Recording; i ++)                            
			            {                                                 
			            	data[recordPos] = buffer[i];
			                recordPos++;
			                amp = buffer[i];
			                amp = Math.abs(amp);
			                if (amp > maxamp)
			                	maxamp = amp;			               
			                eng += amp * amp;						
			            }			            
			            // RMS of the block; e.g. samples all of magnitude 100 give 100.
			            eng = (float)Math.sqrt(eng / bufferReadResult);
			            
			            // background energy is averaged until voice starts; voice starts above twice that level
			            if(VoiceIn == false)
			            {
			            	unvoicedEng += eng;
			            	num_unvoiced ++;	
			            }
			            // The first block is always averaged in first, so its own energy equals
			            // the average and can never exceed twice it; voice can start only from the
			            // second block.
			            if(eng > (unvoicedEng / num_unvoiced * 2) && recordPos < dataLength)			            	
			            	VoiceIn = true;					            
			            // Once voice has started, capture ends when a block drops below the
			            // background average or data is full.
			            if( VoiceIn && (eng < unvoicedEng / num_unvoiced || recordPos == dataLength))
			            {
			            	Recording = false;	
			            	maxAmptitude = maxamp;
			            }
			            // Progress is posted only while capture continues.
			            if(recordPos <= dataLength && Recording)
			            {
			            	//send the remaining length to the progress bar
			            	Message msg1 = mainHandler.obtainMessage();
		                    msg1.what = RECORDING;
		                    msg1.arg1 = dataLength - recordPos;
		                    msg1.sendToTarget();		            	
			            }
			            // arg1..arg2 is the span of data just filled; the last voiced block goes
			            // as RECOGEND.
			            if(VoiceIn)
			            {
			            	Message ms = recogHandler.obtainMessage();
			            	if(Recording)
			                	ms.what = DORECOG;
			            	else
			                	ms.what = RECOGEND;
			                ms.arg1 = recordPos - bufferReadResult;
			                ms.arg2 = recordPos;
			                
				            ms.sendToTarget();
				            } 
                   }                    
                 
                   audioRecord.stop(); 
                   audioRecord.release();//its time to release.
                   // With voice, the recognition thread posts STOPRECORD after RECOGEND, so the
                   // recorder posts it only when no voice was heard.
                   if(VoiceIn == false && stopProcess == false)
                   {
                   msg = mainHandler.obtainMessage();
                   msg.what = STOPRECORD;
                   msg.sendToTarget();
                   }
                }
                else
                {
                    // An uninitialized recorder is released and reported as a recording error.
                    audioRecord.release();
                    mainHandler.obtainMessage(SHOWMESSAGE, getString(R.string.recorderror)).sendToTarget();
                } 
            }
            catch (Exception x)
            {
            	// audioRecord may still hold the previous run's object if the constructor threw.
            	if(audioRecord != null)
            		audioRecord.release();
            	mainHandler.obtainMessage(SHOWMESSAGE, getString(R.string.recorderror)).sendToTarget();
            }
       }
    }
    
	/**
	 * Saturates an amplified sample to the 16-bit range; e.g. 20000 × 2.0 = 40000 becomes 32767,
	 * and in-range values are truncated toward zero.
	 */
	private short clipData(float f) 
    {
    	if(f > 32767.0f)
    		return 32767;
    	if(f < -32768.0f)
    		return -32768;
    	return (short)f;
	}
	
    /**
     * Copies the raw model and command resources into File_Path only when each target file is
     * missing, so existing files are kept; an IOException is printed and the copy is abandoned.
     */
    private void copyAssets()
    {
    	File liblFile = new File(File_Path, "engmodel.dat");
    	if(!liblFile.exists())
    	{
		    FileOutputStream out;
		    InputStream in;
		   	int len;
		    try 
		    {
		        out = new FileOutputStream(liblFile);
		        in = getResources().openRawResource(R.raw.engmodel);
		        byte[] buf = new byte[1024];
		        while((len = in.read(buf)) > 0)
		            out.write(buf, 0, len);
		        in.close();
		        out.close();
		    }
		    catch (IOException e) 
		    {
		       e.printStackTrace();
		    }
    	}
    	// Same copy for the command file.
    	liblFile = new File(File_Path, "coms.dat");
    	if(!liblFile.exists())
    	{
		    FileOutputStream out;
		    InputStream in;
		   	int len;
		    try 
		    {
		        out = new FileOutputStream(liblFile);
		        in = getResources().openRawResource(R.raw.commands);
		        byte[] buf = new byte[1024];
		        while((len = in.read(buf)) > 0)
		            out.write(buf, 0, len);
		        in.close();
		        out.close();
		    }
		    catch (IOException e) 
		    {
		       e.printStackTrace();
		    }
    	}
    }
}
