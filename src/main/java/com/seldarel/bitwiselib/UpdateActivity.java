/*
 * Unpacks a project bundle passed in by an intent, shows what it holds, and lets the user apply a
 * chosen GUI group. onCreate shows a progress dialog and starts a worker thread that copies the
 * bundle into the app files directory and extracts it under update. The worker publishes progress
 * through fields that runnables posted to mHandler read on the UI thread, and doneExtracting then
 * builds the screen. The sub-activities report back through onActivityResult, which marks their
 * checks and records selectedGUI. The Done button copies the chosen archive out, clears the files
 * directory, rebuilds the project folders, unpacks the archive there and stores the chosen startup
 * page in preferences.
 */
package com.seldarel.bitwiselib;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URL;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.progress.ProgressMonitor;

import org.apache.commons.io.FileUtils;

public class UpdateActivity extends Activity {
	
	Button btnControllers;
	Button btnDone;
	/**
	 * Shown from onCreate until doneExtracting dismisses it; its progress is only set on the UI
	 * thread through mUpdateProgress.
	 */
	ProgressDialog pd;
	/**
	 * Archive name chosen in the GUI picker with .zip appended; while it is empty, Done goes
	 * straight back to TouchActivity.
	 */
	String selectedGUI = "";
	/**
	 * Created in a field initializer while the activity is being constructed on the main thread,
	 * so runnables posted from the worker run on that thread.
	 */
	final Handler mHandler = new Handler();
	
	// Create runnable for posting
	final Runnable mUpdateProgress = new Runnable() {
	    public void run() {
	        updateProgress();
	    }
	};
	
	/**
	 * Posted once after extractIntentFile returns, whether it succeeded or set extractFailed.
	 */
	final Runnable mExtractionDone = new Runnable() {
	    public void run() {
	        doneExtracting();
	    }
	};

	/**
	 * Written only by the worker and read by mUpdateProgress; it holds the progress monitor's
	 * percentage, matching the dialog maximum of 100.
	 */
	int percentDone = 0;
	/**
	 * Set by the worker on any exception; doneExtracting then shows a toast and finishes instead
	 * of building the screen.
	 */
	boolean extractFailed = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The dialog is shown before the worker starts and cannot be cancelled, so the user waits
		// until doneExtracting dismisses it.
		pd = new ProgressDialog(this);
	    pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
	    pd.setMessage("Extracting Project bundle..");
	    pd.setMax(100);
	    pd.setCancelable(false);
	    pd.show();
		// Extraction runs off the UI thread, and the done runnable is posted only after it
		// returns, so doneExtracting sees the final value of extractFailed.
		Thread worker = new Thread() {
			public void run() {
				extractIntentFile();
				mHandler.post(mExtractionDone);
			}
		};
		worker.start();
		super.onCreate(savedInstanceState);
	}
	
    private void updateProgress() {
        pd.setProgress(percentDone);
	}
    
	/**
	 * Copies the bundle named by the intent data into the files directory, then extracts it into a
	 * fresh update directory. An http URI is downloaded and a file URI is copied with
	 * fileIO.copyFile. For any other scheme, dir and copiedName stay empty. Any exception,
	 * including a rethrown download error, reaches the outer catch and sets extractFailed.
	 */
	public void extractIntentFile() {
		try {
			Intent intent = getIntent();
			String scheme = intent.getScheme();
			String dir = "";
			String copiedName = "";
			
			if (scheme.equals("http")) {
				String bundlefile = intent.getData().toString();
				// The bundle name is the text after the last slash, e.g. a URI ending in
				// /proj/site.bun gives site.bun, stored in the files directory under that name.
				String bundlename = bundlefile.substring(bundlefile.lastIndexOf("/")+1);
				dir = getFilesDir().getAbsolutePath();
				copiedName = dir + "/" + bundlename;
				try {
					File destFile = new File(copiedName);
					URL sourceUrl = new URL(bundlefile);
					FileUtils.copyURLToFile(sourceUrl, destFile);
				}
				catch (Exception e) {
					// Printed and rethrown so that the outer catch marks the extraction as failed.
					System.out.println(e);
					throw e;
				}
			}
			else if (scheme.equals("file")) {
				String bundlefile = intent.getData().getPath();
				String bundlename = bundlefile.substring(bundlefile.lastIndexOf("/")+1);
				dir = getFilesDir().getAbsolutePath();
				copiedName = dir + "/" + bundlename;
				fileIO.copyFile(bundlefile, copiedName);
			}
			
			// Any earlier update directory is removed first, so files from a previous bundle do
			// not mix with the new ones.
			File f = new File(dir+"/update");
			if (f.exists()) {
				fileIO.deleteDir(f);
			}
			File newdir = new File(dir+"/update/");
			newdir.mkdir();
			ZipFile zipFile = new ZipFile(copiedName);
            // Only an encrypted outer archive is extracted. With run-in-thread set, zip4j extracts
            // on its own thread and extractAll returns at once, so the loop polls the progress
            // monitor every 50 ms until it leaves the busy state.
            if (zipFile.isEncrypted()) {
                zipFile.setPassword("<BUNDLE_PASSWORD>");
                zipFile.setRunInThread(true);
                ProgressMonitor pm = zipFile.getProgressMonitor();
                zipFile.extractAll(dir+"/update/");
                while (pm.getState() == ProgressMonitor.STATE_BUSY) {
                	percentDone = pm.getPercentDone();
        	        mHandler.post(mUpdateProgress);
        	        Thread.sleep(50);
        	    }
                // A file named content inside the outer archive is itself an archive. If it is not
                // encrypted, the method returns without unpacking it and leaves extractFailed
                // false.
                f = new File(dir + "/update/content");
        		if (f.exists()) {
        			mHandler.post(new Runnable() { public void run() { pd.setTitle("Unpacking contents..."); } });
        			zipFile = new ZipFile(dir + "/update/content");
        			if (zipFile.isEncrypted()) {
        				// Progress is reset to zero for the second pass, so the bar restarts
        				// instead of staying at its last value.
        				percentDone = 0;
        		        mHandler.post(mUpdateProgress);
        				zipFile.setPassword("<CONTENT_PASSWORD>");
        			}
        			else {
        				return;
        			}
        			zipFile.setRunInThread(true);
        			pm = zipFile.getProgressMonitor();
        			// The inner contents are extracted into the same update directory as the outer
        			// archive.
        			zipFile.extractAll(dir+"/update/");
        			while (pm.getState() == ProgressMonitor.STATE_BUSY) {
        				percentDone = pm.getPercentDone();
        		        mHandler.post(mUpdateProgress);
        		        Thread.sleep(50);
        		    }
        		}
            }
		} catch (Exception e) {
			extractFailed = true;
        }
	}
	
	/**
	 * Runs on the UI thread after the worker ends. On failure the activity closes; otherwise the
	 * layout is inflated before showBundleContents, which looks up its views in it.
	 */
	private void doneExtracting() {
		pd.dismiss();
		if (extractFailed) {
			Toast.makeText(this, "Couldn't extract Project bundle", Toast.LENGTH_SHORT).show();
			finish();
			return;
		}
		setContentView(R.layout.update);
		showBundleContents();
		btnControllers = (Button) findViewById(R.id.btnControllers);
		btnControllers.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Both sub-activities use request code 1, so onActivityResult tells them apart by
				// the ComingFrom extra rather than by the code.
				Intent myIntent = new Intent(UpdateActivity.this, TransferActivity.class);
				startActivityForResult(myIntent, 1);
			}
		});
		
		Button btnGUIs = (Button) findViewById(R.id.btnGUIs);
		btnGUIs.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent myIntent = new Intent(UpdateActivity.this, ChooseActivity.class);
				startActivityForResult(myIntent, 1);
			}
		});
		btnDone = (Button) findViewById(R.id.btnDone);
		try {
			btnDone.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					promptToUpdateGUI();
					promptToClose();
				}
			});
		}
		catch (Exception e) {
			return;
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	    super.onActivityResult(requestCode, resultCode, data);
	    switch(resultCode) {
	    case RESULT_OK:
	    	String extraData = data.getStringExtra("ComingFrom");
	    	if (extraData.equals("TRANSFER")) {
		    	// A nonzero error count, e.g. 2, shows a yellow exclamation mark; zero shows a
		    	// green tick.
		    	int errors = data.getIntExtra("Errors", 0);
		    	TextView lblChkControllers = (TextView) findViewById(R.id.lblChkControllers);
		    	
		    	if (errors!=0) {
		    		lblChkControllers.setText("!");
		    		lblChkControllers.setTextColor(Color.YELLOW);
		    	}
		    	else {
		    		lblChkControllers.setText("\u2713");
		    		lblChkControllers.setTextColor(Color.GREEN);
		    	}
	    	}
	    	else if (extraData.equals("GUI")) {
	    		String gui = (String) data.getCharSequenceExtra("SelectedGUI");
	    		TextView lblChkControllers = (TextView) findViewById(R.id.lblChkGUIs);
		    	// An empty selection leaves selectedGUI and the label as they were. A name such as
		    	// demo becomes demo.zip, the file later copied from update/guis.
		    	if (!gui.equals("")) {
		    		selectedGUI = gui + ".zip";
		    		lblChkControllers.setText("\u2713");
		    		lblChkControllers.setTextColor(Color.GREEN);
		    	}
	    	}
			break;
		}
	}

	/**
	 * Reads the whole file as text in chunks of 1024 chars; a read may return fewer, so only
	 * numRead chars are appended. Open and read errors propagate to the caller.
	 */
	private String fileString(String filePath) throws Exception {
	    StringBuffer fileData = new StringBuffer(1000);
	    BufferedReader reader = new BufferedReader(new FileReader(filePath));
	    char[] buf = new char[1024];
	    int numRead = 0;
	    while((numRead = reader.read(buf)) != -1){
	        String readData = String.valueOf(buf, 0, numRead);
	        fileData.append(readData);
	        buf = new char[1024];
	    }
	    reader.close();
	    return fileData.toString();
	}
	
	/**
	 * Rejects the bundle unless update/pid starts with the fixed id; a missing or unreadable pid
	 * file leaves pidContents empty, which also fails the check. Otherwise it parses
	 * controllers.xml, shows the controller and GUI group counts, and shows each button only when
	 * its count is above zero.
	 */
	private void showBundleContents() {
		BundleXMLClient bundle = new BundleXMLClient();
		String dir = getFilesDir().getAbsolutePath();
		// check the PID
		String pidfile = dir + "/update/pid";
		String pidContents = "";
		final String myPID = "0054FE1AFF";
		try {
			pidContents = fileString(pidfile);
		}
		catch (Exception e) {}
		boolean ok = pidContents.startsWith(myPID); 
		if (!ok) {
			// On rejection, OK returns to TouchActivity and closes this screen; the early return
			// skips the counts.
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(("This bundle file is not intended for this application. Cancelling remote update procedure."));
			builder.setCancelable(false);
			builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					Intent myIntent = new Intent(UpdateActivity.this, TouchActivity.class);
					startActivity(myIntent);
					finish();
				}
			});
			builder.create().show();
			return;
		}
		String filename = dir + "/update/controllers/controllers.xml";
		bundle.parseFile(filename);
		
		int numBC4s = bundle.getNumBC4s();
		TextView lblNumBC4s = (TextView) findViewById(R.id.lblNumBC4s);
		lblNumBC4s.setText(getString(R.string.bc4Controllers) + " " + String.valueOf(numBC4s));
		
		int numBC2s = bundle.getNumBC2s();
		TextView lblNumBC2s = (TextView) findViewById(R.id.lblNumBC2s);
		lblNumBC2s.setText(getString(R.string.bc2Controllers) + " " + String.valueOf(numBC2s));
		
		int numBC1s = bundle.getNumBC1s();
		TextView lblNumBC1s = (TextView) findViewById(R.id.lblNumBC1s);
		lblNumBC1s.setText(getString(R.string.bc1Controllers) + " " + String.valueOf(numBC1s));
		
		int numGUIGroups = bundle.getNumGUIGroups(dir + "/update/guis");
		TextView lblNumGUIs = (TextView) findViewById(R.id.lblNumGUIs);
		lblNumGUIs.setText("GUI Groups: " + String.valueOf(numGUIGroups));
		Button btnGUIs = (Button) findViewById(R.id.btnGUIs);
		Button btnControllers = (Button) findViewById(R.id.btnControllers);
		// The controllers button is shown when the three counts add up to more than zero, e.g. 0 +
		// 1 + 0.
		if ((numBC4s+numBC1s+numBC2s) > 0) {
			btnControllers.setEnabled(true);
			btnControllers.setVisibility(Button.VISIBLE);
		}
		else {
			btnControllers.setEnabled(false);
			btnControllers.setVisibility(Button.INVISIBLE);
		}
		if (numGUIGroups > 0) {
			btnGUIs.setEnabled(true);
			btnGUIs.setVisibility(Button.VISIBLE);
		}
		else {
			btnGUIs.setEnabled(false);
			btnGUIs.setVisibility(Button.INVISIBLE);
		}
	}

	private void promptToClose() {
	}
	
	/**
	 * With no GUI chosen, it returns straight to TouchActivity. Otherwise it asks for
	 * confirmation. On Yes it copies the chosen archive into the files directory, deletes
	 * everything else there and recreates the project folder with images, jscript and css
	 * subfolders. It then unpacks the archive into that folder and asks which page to start with.
	 */
	private void promptToUpdateGUI() {
		if (!selectedGUI.equals("")) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(("A new GUI Group has been selected. Are you SURE you want to overwrite existing GUIs?"));
			builder.setCancelable(false);
			builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					String dir = getFilesDir().getAbsolutePath();
					String guifile = dir + "/update/guis/" + selectedGUI;
					try {
						// A failed copy is only logged; the later exists check on the copied
						// archive then skips unpacking.
						fileIO.copyFile(guifile, dir+"/"+selectedGUI);
					} catch (IOException e) {
						e.printStackTrace();
					}
					// cleanup
					File dirFile = new File(dir);
	        		if (dirFile.isDirectory()){

						File[] files = dirFile.listFiles();
						for (File file : files) {
							String fname = file.getName();
							if (!fname.equals(selectedGUI)) {
								if (file.isDirectory()) {
									try {
										fileIO.deleteDir(file);
									} catch (Exception e) {
										Toast.makeText(UpdateActivity.this, e.getMessage(), Toast.LENGTH_SHORT).show();
									}
								}
								else {
									try {
										file.delete();
									} catch (Exception e) {
										Toast.makeText(UpdateActivity.this, e.getMessage(), Toast.LENGTH_SHORT).show();
									}
								}
							}
						}
	        		}

					// restore project
					String appver = "/BitWiseTouch";
					File restore = new File(dir + appver);
		        	// Each folder is made only if the previous mkdir succeeded; mkdir returns
		        	// false when a folder already exists, so a leftover project folder stops the
		        	// restore with a toast.
		        	if(restore.mkdir()){
		        		restore = new File(dir + appver + "/images");
		        		if (restore.mkdir()) {
		        			restore = new File(dir + appver + "/jscript");
		        			if (restore.mkdir()) {
		        				restore = new File(dir + appver + "/css");
			        			if (restore.mkdir()) {
									// check files, if gz, then unzip and run the GUI selection dialog
									final File gz = new File(dir + "/" + selectedGUI); 
									if (gz.exists()) {
										try {
											String outFilename;
											// Entries are streamed one by one, and directory
											// entries, whose names end in a slash, are skipped.
											ZipInputStream in = new ZipInputStream(new FileInputStream(dir+"/"+selectedGUI));
											OutputStream out;
											String pageNames = "";
											try {
											ZipEntry entry = in.getNextEntry();
											while (entry!=null) {
												outFilename = entry.getName();
												if (!outFilename.endsWith("/")) {
													File outFile = new File(dir + appver + "/" + outFilename);
													// Entries whose canonical path falls outside the
													// project folder, e.g. names with ../ segments, are
													// skipped and never written.
													if (!isInsideDir(new File(dir + appver), outFile)) {
														entry = in.getNextEntry();
														continue;
													}
													out = new FileOutputStream(outFile);
													try {
													byte[] buf = new byte[1024];
													int len;
													// On a ZipInputStream, read returns only the current
													// entry's bytes and then ends, so each loop copies
													// exactly one entry.
													while ((len = in.read(buf)) > 0) {
														out.write(buf, 0, len);
													}
													} finally {
													out.close();
													}
													// Each .htm page name is collected without its
													// extension and followed by a colon, e.g. main.htm
													// and setup.htm give main:setup:, which split turns
													// into two items.
													if (outFilename.endsWith(".htm")) pageNames = pageNames + outFilename.replace(".htm", "") + ":";
												}
												entry = in.getNextEntry();
											}
											} finally {
											in.close();
											}
											final String[] pageList = pageNames.split(":");
						           	        
						           	        AlertDialog.Builder builder = new AlertDialog.Builder(UpdateActivity.this);
						           	        builder.setTitle("Choose Startup GUI");
							           	    builder.setCancelable(false);
						           	        builder.setItems(pageList, new DialogInterface.OnClickListener() {
						           	        	public void onClick(DialogInterface dialog, int item) {
						           	        		// The choice switches the app to local pages and
						           	        		// stores the chosen page, with .htm added back, as
						           	        		// both the startup page and the last page.
						           	        		writePref("USE_LOCAL", "TRUE");
						        				    writePref("STARTUP_GUI", pageList[item] + ".htm");
						        				    writePref("LAST_PAGE", pageList[item] + ".htm");
						        				    AlertDialog.Builder builder = new AlertDialog.Builder(UpdateActivity.this);
							        				builder.setTitle(("Restart App to apply changes"));
							        				builder.setCancelable(false);
							        				builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
							        					public void onClick(DialogInterface dialog, int which) {
							        						ProgressDialog npd = new ProgressDialog(UpdateActivity.this);
							        						npd.setIndeterminate(true);
							        						npd.setMessage("Cleaning up files before exit..");
							        						npd.setCancelable(false);
							        						npd.show();
							        						// The archive is deleted and the activity finished
							        						// on a separate thread while the indeterminate
							        						// dialog is shown.
							        						Runnable delfiles = new Runnable(){
							        						    public void run(){
							        						    	gz.delete();
							        						    	finish();
							        						    }
							        						};
							        						Thread rtt = new Thread(delfiles);
							        						rtt.start();
							        					}
				        									});
				        							AlertDialog a = builder.create();
				        							a.show();
						           	        		}
		        								});
		        							builder.create().show();
										}
										catch (Exception e) {
											Toast.makeText(UpdateActivity.this, "Couldn't extract GUI: " + e.getMessage(), Toast.LENGTH_SHORT).show();
										}
									}
			        			}
		        				else {
		        					Toast.makeText(UpdateActivity.this, "Couldn't mkDir:css", Toast.LENGTH_SHORT).show();
		        				}
		        			}
		        			else {
		        				Toast.makeText(UpdateActivity.this, "Couldn't mkDir:js", Toast.LENGTH_SHORT).show();
		        			}
		        		}
		        		else {
		        			Toast.makeText(UpdateActivity.this, "Couldn't mkDir:images", Toast.LENGTH_SHORT).show();
		        		}
		        	}
		        	else {
		        		Toast.makeText(UpdateActivity.this, "Couldn't mkDir:main dir", Toast.LENGTH_SHORT).show();
		        	}
				}				
			});
			// No returns to TouchActivity without copying or deleting anything.
			builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					Intent myIntent = new Intent(UpdateActivity.this, TouchActivity.class);
					startActivity(myIntent);
					finish();
				}
			});
			AlertDialog a = builder.create();
			a.show();
		}
		else {
			Intent myIntent = new Intent(UpdateActivity.this, TouchActivity.class);
			startActivity(myIntent);
			finish();
		}
	}
	
	/**
	 * Compares canonical paths, which resolve .. segments and symbolic links. The appended
	 * separator stops a sibling such as /data/appX from matching the base /data/app, and it also
	 * means the base itself does not count as inside.
	 */
	private static boolean isInsideDir(File base, File target) throws IOException {
		String basePath = base.getCanonicalPath();
		String targetPath = target.getCanonicalPath();
		return targetPath.startsWith(basePath + File.separator);
	}

	/**
	 * commit writes synchronously to the private preferences file, so each value is stored before
	 * the next call runs.
	 */
	private void writePref(String pref, String val) {
		SharedPreferences myPrefs = this.getSharedPreferences("BitWiseTouchPrefs", MODE_PRIVATE);
	    SharedPreferences.Editor prefsEditor = myPrefs.edit();
	    prefsEditor.putString(pref, val);
	    prefsEditor.commit();
	}

}
