/*
 * Holds a mute flag, a volume and a preset name list, and records in a map which of the three a
 * setter has written since construction. Each setter stores its value and sets that field's flag
 * to true. getChanges hands out the live map, so callers read and can reset the same flags this
 * object updates.
 */
package app.playback2;

import java.util.HashMap;

public class PlaybackState {
    private HashMap<String, Boolean> changes = new HashMap<>();
    private boolean mute;
    private int volume;
    private String presetNameList;

    /**
     * All three keys start false so that every field has an entry before any setter runs.
     */
    public PlaybackState() {
        changes.put("Mute", false);
        changes.put("Volume", false);
        changes.put("PresetNameList", false);
    }

    public HashMap<String, Boolean> getChanges() {
        return changes;
    }

    public int getVolume() {
        return volume;
    }

    public void setMute(boolean mute) {
        this.mute = mute;
        changes.put("Mute", true);
    }

    public void setPresetNameList(String presetNameList) {
        this.presetNameList = presetNameList;
        changes.put("PresetNameList", true);
    }

    public void setVolume(int volume) {
        this.volume = volume;
        changes.put("Volume", true);
    }

    @Override
    public String toString() {
        // The map text runs straight into the mute value with no separator, e.g.
        // "{...}true,5,null" when only mute and volume were set.
        return changes.toString() + mute + "," + volume + "," + presetNameList;
    }
}
