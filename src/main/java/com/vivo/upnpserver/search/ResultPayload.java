/*
 * Carries a search result's target Intent and its string, Intent and integer extras maps across
 * processes through a Parcel. writeToParcel writes the intent and then the three maps in a fixed
 * order. The private Parcel constructor, reached through CREATOR, reads them back in that same
 * order. The public constructor fills only the intent and the string extras.
 */
package com.vivo.upnpserver.search;

import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;

public class ResultPayload implements Parcelable {
    public static final Parcelable.Creator<ResultPayload> CREATOR = new Parcelable.Creator<ResultPayload>() {
        @Override // android.os.Parcelable.Creator
        public ResultPayload createFromParcel(Parcel in) {
            return new ResultPayload(in);
        }

        @Override // android.os.Parcelable.Creator
        public ResultPayload[] newArray(int size) {
            return new ResultPayload[size];
        }
    };
    protected HashMap<String, Integer> intExtras;
    protected HashMap<String, Intent> intentExtras;
    protected final Intent intent;
    protected HashMap<String, String> stringExtras;

    @Override // android.os.Parcelable
    public int describeContents() {
        return 0;
    }

    @Override // android.os.Parcelable
    public void writeToParcel(Parcel out, int flags) {
        // The write order (intent, string, intent, int) must match the read order in the private
        // constructor; changing one without the other mixes up the maps.
        out.writeParcelable(this.intent, flags);
        out.writeMap(this.stringExtras);
        out.writeMap(this.intentExtras);
        out.writeMap(this.intExtras);
    }

    private ResultPayload(Parcel in) {
        this.stringExtras = new HashMap<>();
        this.intentExtras = new HashMap<>();
        this.intExtras = new HashMap<>();
        // Rewinds to offset 0, so the payload must start at the beginning of the parcel, not at
        // the caller's current position.
        in.setDataPosition(0);
        this.intent = (Intent) in.readParcelable(ResultPayload.class.getClassLoader());
        // After the intent, the three maps are read while bytes remain; each pass replaces the
        // maps, so the last group read is the one kept.
        while (in.dataPosition() < in.dataSize()) {
            this.stringExtras = in.readHashMap(HashMap.class.getClassLoader());
            this.intentExtras = in.readHashMap(HashMap.class.getClassLoader());
            this.intExtras = in.readHashMap(HashMap.class.getClassLoader());
        }
    }

    public ResultPayload(Intent intent, HashMap<String, String> extras) {
        this.stringExtras = new HashMap<>();
        this.intentExtras = new HashMap<>();
        this.intExtras = new HashMap<>();
        this.intent = intent;
        // The caller's map is kept by reference and replaces the empty map made above; a null
        // argument leaves stringExtras null.
        this.stringExtras = extras;
    }
}
