/*
 * Holds one subtitle entry: text, and start and end times in seconds, as the subtitle poller
 * multiplies them by 1000. It implements Parcelable so a list of entries can travel as an intent
 * extra to the movie player.
 */
package com.norroren.mediaplayer;

import android.os.Parcel;
import android.os.Parcelable;

public class MoviesSubtitleItem implements Parcelable{
	public String text;
	public float start;
	public float end;
	
	public static final Parcelable.Creator<MoviesSubtitleItem> CREATOR = new Parcelable.Creator<MoviesSubtitleItem>() {
        public MoviesSubtitleItem createFromParcel(Parcel in) {
            return new MoviesSubtitleItem(in);
        }
 
        public MoviesSubtitleItem[] newArray(int size) {
            return new MoviesSubtitleItem[size];
        }
    };

    //creates object from parcel
    public MoviesSubtitleItem(Parcel in) {
    	// Fields are read in the order writeToParcel writes them: text, start, end. Changing one
    	// order without the other misaligns every field.
    	text = in.readString();
    	start = in.readFloat();
    	end = in.readFloat();
    }
     
    /**
     * Leaves text null and both times 0 until the caller sets them.
     */
    public MoviesSubtitleItem() {
    	
    }
    
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {       
        dest.writeString(text);
        dest.writeFloat(start);
        dest.writeFloat(end);
    }
}
