/*
 * Shows a soundboard screen with one styled button for each file in the assets "sound" folder,
 * laid out in two or three columns by screen size, plus a market button. onCreate must run first,
 * because it sets the static text size and column count and gives each sound button an id from 1
 * upward. onClick plays a button's asset through a fresh MediaPlayer. The context menu carries the
 * button id back, so onContextItemSelected can find the button and pass its file name to saveas,
 * which copies the asset to external storage and adds it to the media store.
 */
package com.ZalraVio.NarutoSoundboard;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class SoundboardActivity extends Activity implements OnClickListener {
	
    /**
     * Set again on each sound click and closed once the player has its data source.
     */
    AssetFileDescriptor assetFd;
    /**
     * Holds only the most recent player; each click makes a new one that releases itself when
     * playback completes.
     */
    MediaPlayer mp;
    SoundButton button;
    LinearLayout left;
    LinearLayout middle;
    LinearLayout right;
    DisplayMetrics metrics = new DisplayMetrics();
    Resources resources;
    /**
     * Static, so the values set in onCreate stay for the process and are shared by every instance
     * of the activity.
     */
    private static int SCREEN_SIZE;
    private static int TEXT_SIZE; 
    private static int COLUMN_COUNT;
    /**
     * Asset folder that listing, playback and saving all resolve file names against.
     */
    private static final String PATH = "sound";
    private static final String FONT = "font.ttf";
    private static final String TEXT_COLOR = "#ffff77";
    Button market;
    Typeface typeface;
    
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
        
        // The mask keeps only the size bits of screenLayout. If no case matches, TEXT_SIZE and
        // COLUMN_COUNT keep their earlier static values (0 at first), and a COLUMN_COUNT other than 2
        // selects the three-column layout.
        SCREEN_SIZE = getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        
     // Finds the size of the screen in order to adjust the text size and number of columns
        switch(SCREEN_SIZE) {
        	case Configuration.SCREENLAYOUT_SIZE_SMALL: {
        		System.out.println("Screen Size: SMALL");
        		TEXT_SIZE = 12;
        		COLUMN_COUNT = 2;
        		break;
        	}
        	case Configuration.SCREENLAYOUT_SIZE_NORMAL: {
        		System.out.println("Screen Size: NORMAL");
        		TEXT_SIZE = 16;
        		COLUMN_COUNT = 2;
        		break;
        	}
        	case Configuration.SCREENLAYOUT_SIZE_LARGE: {
        		System.out.println("Screen Size: LARGE");
        		TEXT_SIZE = 16;
        		COLUMN_COUNT = 3;
        		break;
        	}
        	case Configuration.SCREENLAYOUT_SIZE_XLARGE: {
        		System.out.println("Screen Size: XLARGE");
        		TEXT_SIZE = 24;
        		COLUMN_COUNT = 3;
        		break;
        	}
        }
        
        // Reads the display metrics and builds a Resources instance from the assets
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        resources = new Resources(getAssets(), metrics, null);
        
        try{
        	// Finds all file names in path
        	String[] list = getAssets().list(PATH);
        	System.out.println(list.length);
        	for(int i = 0; i < list.length; i++)
        		System.out.println(list[i]);
        		
        	left = findViewById(R.id.linearleft);
        	middle = findViewById(R.id.linearmiddle);
            right = findViewById(R.id.linearright);
            
            // One LayoutParams instance is shared by every button. The width leaves 2 px per
            // column: on a 480 px wide screen, two columns give 238 px each and three give 158 px.
            LayoutParams lp = new LayoutParams(
            		LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            lp.setMargins(1, 1, 1, 5);
            if(COLUMN_COUNT == 2)
            	lp.width = metrics.widthPixels/2 - 2;
            else
            	lp.width = metrics.widthPixels/3 - 2;
            typeface = Typeface.createFromAsset(getAssets(), FONT);
        	for(int i = 0; i < list.length; i++){
            	button = new SoundButton(this);
            	// The label drops the first two characters and everything from the first dot, so
            	// "01Hello.ogg" shows as "Hello". A name under two characters throws here, and the
            	// catch below ends the loop, so later files get no button.
            	button.setText(list[i].substring(2).split("\\.")[0]);
            	button.setTextSize(TEXT_SIZE);
            	button.setTextColor(Color.parseColor(TEXT_COLOR));
            	button.setBackgroundResource(R.drawable.soundbutton);
            	button.setTypeface(typeface);
            	// The full asset name is kept, because playback and saving resolve it under PATH.
            	button.setFile(list[i]);
            	// The ids run from 1 upward. The context menu passes this id back so the button
            	// can be found again with findViewById.
            	button.setId(i+1);
            	button.setOnClickListener(this);
            	// Registering makes a long press call onCreateContextMenu with this button. In two
            	// columns, (i-2)%2 is 0 for even i and -1 or 1 for odd i, so even indexes go left
            	// and odd ones go right.
            	registerForContextMenu(button);
            	// Adds sound buttons to the columns
            	if(COLUMN_COUNT==2)
            		if((i-2)%2==0)
	            		left.addView(button, lp);
	            	else
	            		right.addView(button, lp);
        		else {
        			// The middle column is made visible only on this three-column path.
        			middle.setVisibility(View.VISIBLE);
        			// Round-robin over three columns: i = 0, 3, 6 go left, 1, 4, 7 go to the
        			// middle, and the rest go right.
        			if(i%3==0)
	            		left.addView(button, lp);
	            	else if(i%3==1)
	            		middle.addView(button, lp);
	            	else
	            		right.addView(button, lp);
        		}	
            }
        }
        catch(Exception e) {
        	e.printStackTrace();
        }
        // Styled like the sound buttons; typeface stays null if the try block threw before the
        // font was loaded.
        market = findViewById(R.id.market);
        market.setTextSize(TEXT_SIZE);
        market.setTextColor(Color.parseColor(TEXT_COLOR));
        market.setBackgroundResource(R.drawable.soundbutton);
        market.setTypeface(typeface);
        market.setOnClickListener(this);

	}
	@Override
	public void onClick(View v) {
		// Only an exact class match takes this branch; the market button is told apart by its id.
		if(v.getClass() == SoundButton.class) {
			System.out.println("File: " + ((SoundButton)v).getFile());
			try{
				// Finds sound file and plays it
				assetFd = getAssets().openFd(PATH + "/" + ((SoundButton)v).getFile());
				// A new player for each click lets sounds overlap; the listeners start playback
				// once it is prepared and release it when it finishes.
				mp = new MediaPlayer();
		        mp.setOnPreparedListener(new OnPreparedListener() {
		            @Override
		            public void onPrepared(MediaPlayer mp) {
		            	mp.start();
		            }
		        });
		        mp.setOnCompletionListener(new OnCompletionListener() {
		        	@Override
		        	public void onCompletion(MediaPlayer mp){
		        		mp.release();
		        	}
		        });
		        mp.setDataSource(assetFd.getFileDescriptor(),
		                assetFd.getStartOffset(),
		                assetFd.getDeclaredLength());
		        // The player keeps its own copy of the descriptor, so this one can be closed now
		        assetFd.close();
		        // This prepare call is synchronous and blocks the UI thread until the player is
		        // ready.
		        mp.prepare();
			} catch(Exception e) {
				e.printStackTrace();
			}
		} else if(v.getId() == R.id.market) {
	    	// Opens a market search for the publisher's sound boards
	    	Intent intent = new Intent(Intent.ACTION_VIEW);
	        intent.setData(Uri.parse("market://search?q=Samplesoft sound board"));
	        startActivity(intent);
	    }
	}
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
	        super.onCreateContextMenu(menu, v, menuInfo);
	        menu.setHeaderTitle("Save Sound");
	        // Both items carry the button's id as their item id, so the only way to tell them
	        // apart is by title.
	        menu.add(0, v.getId(), 0, "Save as Ringtone");
	        menu.add(0, v.getId(), 0, "Save as Notification");
	    }
	
	@Override
	public boolean onContextItemSelected(MenuItem item) {
	    // Titles are matched against the same literals added in onCreateContextMenu; any other
	    // item returns false, leaving it to other handlers.
	    if (item.getTitle() == "Save as Ringtone")
	    	saveas(((SoundButton)findViewById(item.getItemId())).getFile(), true);
	    else if (item.getTitle() == "Save as Notification")
	    	saveas(((SoundButton)findViewById(item.getItemId())).getFile(), false);
	    else
	    	return false;
	    return true;
	}
	/**
	 * Copies one sound asset to a ringtones or notifications folder on external storage and
	 * inserts it into the media store. Returns false when an IOException occurs; other exceptions
	 * propagate, and the caller ignores the result.
	 */
	public boolean saveas(String filename, boolean ringtone){
		// Reads in sound file
		InputStream is;
		byte[] buffer;
		try {
			is = getAssets().open(PATH+"/"+filename);
			// The buffer size comes from available(), and the whole asset is taken in a single
			// read call.
			int size = is.available();
	        buffer = new byte[size];
	        is.read(buffer);
	        is.close();
	        // Sets path location to either notfications or ringtones
	        String path = "/sdcard/media/audio/ringtones/";
	        // The flag only picks the folder; the media-store flags below are the same in both
	        // cases.
	        if(!ringtone)
	        	path = "/sdcard/media/audio/notifications/";
			if (!new File(path).exists())
				new File(path).mkdirs();
			// Writes sound to file
	        FileOutputStream fos = new FileOutputStream(path + filename);
	        // The finally block closes the stream even when the write fails.
	        try {
	        	fos.write(buffer);
	        	fos.flush();
	        } finally {
	        	fos.close();
	        }
	        // Tells the media scanner that a new file was created
	        this.sendBroadcast(new Intent(
					Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://"
						+ path + filename)));
	        // Sets the data for the song/ringtone
	        File file = new File(path, filename);
	        // The row marks the sound as ringtone, notification and alarm but not music, with a
	        // fixed ogg MIME type and the asset file name as its title.
	        ContentValues values = new ContentValues();
	    	values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
	    	values.put(MediaStore.MediaColumns.TITLE, filename);
	    	values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/ogg");
	    	values.put(MediaStore.Audio.Media.ARTIST, "Samplesoft Soundboard");
	    	values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
	    	values.put(MediaStore.Audio.Media.IS_NOTIFICATION, true);
	    	values.put(MediaStore.Audio.Media.IS_ALARM, true);
	    	values.put(MediaStore.Audio.Media.IS_MUSIC, false);

	    	//Insert it into the database
	    	getContentResolver().insert(MediaStore.Audio.Media.getContentUriForPath(file.getAbsolutePath()), values);
			
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}
}
