/*
 * Extends the platform Button with one string field, which stays null until setFile is called and
 * is returned unchanged by getFile.
 */
package com.ZalraVio.NarutoSoundboard;

import android.content.Context;
import android.widget.Button;

// A button that remembers the name of the sound asset it plays
public class SoundButton extends Button {

    private String file;

    public SoundButton(Context context) {
        super(context);
    }

    public void setFile(String file) {
        this.file = file;
    }

    public String getFile() {
        return file;
    }
}
