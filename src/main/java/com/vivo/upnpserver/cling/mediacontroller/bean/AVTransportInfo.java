/*
 * Holds one event's AVTransport values as raw strings and records, per variable, whether the event
 * set it. The constructor seeds every tracked name with false. Each setter stores its value and
 * flips its own key to true. After population, the map therefore tells a value that arrived as
 * null apart from one that was never sent. A reader should check the flag before trusting a
 * getter, since an unset field is simply null.
 */
package com.vivo.upnpserver.cling.mediacontroller.bean;

import java.util.HashMap;

/**
 * The AVTransport state variables of one LastChange event. BeanPopulator fills it through the
 * set<Name> setters (field m<Name>); getValueIsChange tells which variables the event carried.
 */
public class AVTransportInfo {
    /**
     * Keys are the field names without the m prefix: 26 in all, one per field. Nothing in the
     * class sets a flag back to false, so one instance describes a single event and a fresh one is
     * needed for the next.
     */
    private final HashMap<String, Boolean> valueIsChange = new HashMap<>();
    /**
     * All values are kept as received text. Durations, positions and track numbers are not parsed
     * here.
     */
    private String mTransportState;
    private String mTransportStatus;
    private String mPlaybackStorageMedium;
    private String mRecordStorageMedium;
    private String mPossiblePlaybackStorageMedia;
    private String mPossibleRecordStorageMedia;
    private String mCurrentPlayMode;
    private String mTransportPlaySpeed;
    private String mRecordMediumWriteStatus;
    private String mCurrentRecordQualityMode;
    private String mPossibleRecordQualityModes;
    private String mNumberOfTracks;
    private String mCurrentTrack;
    private String mCurrentTrackDuration;
    private String mCurrentMediaDuration;
    private String mCurrentTrackMetaData;
    /**
     * setCurrentTrackURI and setAVTransportURI keep separate fields and flags, so an event that
     * carries only one leaves the other's flag false.
     */
    private String mCurrentTrackURI;
    private String mAVTransportURI;
    private String mAVTransportURIMetaData;
    private String mNextAVTransportURI;
    private String mNextAVTransportURIMetaData;
    private String mCurrentTransportActions;
    private String mRelativeTimePosition;
    private String mAbsoluteTimePosition;
    private String mRelativeCounterPosition;
    private String mAbsoluteCounterPosition;

    /**
     * Seeding every key with false means a map lookup returns false, not null, for a variable the
     * event left out. A new variable needs a key here as well as a field and a setter.
     */
    public AVTransportInfo() {
        valueIsChange.put("TransportState", false);
        valueIsChange.put("TransportStatus", false);
        valueIsChange.put("PlaybackStorageMedium", false);
        valueIsChange.put("RecordStorageMedium", false);
        valueIsChange.put("PossiblePlaybackStorageMedia", false);
        valueIsChange.put("PossibleRecordStorageMedia", false);
        valueIsChange.put("CurrentPlayMode", false);
        valueIsChange.put("TransportPlaySpeed", false);
        valueIsChange.put("RecordMediumWriteStatus", false);
        valueIsChange.put("CurrentRecordQualityMode", false);
        valueIsChange.put("PossibleRecordQualityModes", false);
        valueIsChange.put("NumberOfTracks", false);
        valueIsChange.put("CurrentTrack", false);
        valueIsChange.put("CurrentTrackDuration", false);
        valueIsChange.put("CurrentMediaDuration", false);
        valueIsChange.put("CurrentTrackMetaData", false);
        valueIsChange.put("CurrentTrackURI", false);
        valueIsChange.put("AVTransportURI", false);
        valueIsChange.put("AVTransportURIMetaData", false);
        valueIsChange.put("NextAVTransportURI", false);
        valueIsChange.put("NextAVTransportURIMetaData", false);
        valueIsChange.put("CurrentTransportActions", false);
        valueIsChange.put("RelativeTimePosition", false);
        valueIsChange.put("AbsoluteTimePosition", false);
        valueIsChange.put("RelativeCounterPosition", false);
        valueIsChange.put("AbsoluteCounterPosition", false);
    }

    /**
     * Returns the live map, not a copy, so a caller's changes are seen by this object.
     */
    public HashMap<String, Boolean> getValueIsChange() {
        return valueIsChange;
    }

    /**
     * Null both when the event did not carry TransportState and when it carried null; the
     * TransportState flag tells the two apart.
     */
    public String getTransportState() {
        return mTransportState;
    }

    /**
     * Returns the duration text exactly as the event gave it.
     */
    public String getCurrentMediaDuration() {
        return mCurrentMediaDuration;
    }

    /**
     * Each setter pairs the assignment with a flag update under the same name. For example,
     * setTransportState("PLAYING") makes getTransportState() return PLAYING and sets the
     * TransportState key to true, while every other key keeps its earlier value.
     */
    public void setTransportState(String value) {
        mTransportState = value;
        valueIsChange.put("TransportState", true);
    }

    public void setTransportStatus(String value) {
        mTransportStatus = value;
        valueIsChange.put("TransportStatus", true);
    }

    public void setPlaybackStorageMedium(String value) {
        mPlaybackStorageMedium = value;
        valueIsChange.put("PlaybackStorageMedium", true);
    }

    public void setRecordStorageMedium(String value) {
        mRecordStorageMedium = value;
        valueIsChange.put("RecordStorageMedium", true);
    }

    public void setPossiblePlaybackStorageMedia(String value) {
        mPossiblePlaybackStorageMedia = value;
        valueIsChange.put("PossiblePlaybackStorageMedia", true);
    }

    public void setPossibleRecordStorageMedia(String value) {
        mPossibleRecordStorageMedia = value;
        valueIsChange.put("PossibleRecordStorageMedia", true);
    }

    public void setCurrentPlayMode(String value) {
        mCurrentPlayMode = value;
        valueIsChange.put("CurrentPlayMode", true);
    }

    public void setTransportPlaySpeed(String value) {
        mTransportPlaySpeed = value;
        valueIsChange.put("TransportPlaySpeed", true);
    }

    public void setRecordMediumWriteStatus(String value) {
        mRecordMediumWriteStatus = value;
        valueIsChange.put("RecordMediumWriteStatus", true);
    }

    public void setCurrentRecordQualityMode(String value) {
        mCurrentRecordQualityMode = value;
        valueIsChange.put("CurrentRecordQualityMode", true);
    }

    public void setPossibleRecordQualityModes(String value) {
        mPossibleRecordQualityModes = value;
        valueIsChange.put("PossibleRecordQualityModes", true);
    }

    public void setNumberOfTracks(String value) {
        mNumberOfTracks = value;
        valueIsChange.put("NumberOfTracks", true);
    }

    public void setCurrentTrack(String value) {
        mCurrentTrack = value;
        valueIsChange.put("CurrentTrack", true);
    }

    public void setCurrentTrackDuration(String value) {
        mCurrentTrackDuration = value;
        valueIsChange.put("CurrentTrackDuration", true);
    }

    /**
     * Like every setter, this marks the key even for a null value, so a null still counts as
     * carried.
     */
    public void setCurrentMediaDuration(String value) {
        mCurrentMediaDuration = value;
        valueIsChange.put("CurrentMediaDuration", true);
    }

    public void setCurrentTrackMetaData(String value) {
        mCurrentTrackMetaData = value;
        valueIsChange.put("CurrentTrackMetaData", true);
    }

    public void setCurrentTrackURI(String value) {
        mCurrentTrackURI = value;
        valueIsChange.put("CurrentTrackURI", true);
    }

    public void setAVTransportURI(String value) {
        mAVTransportURI = value;
        valueIsChange.put("AVTransportURI", true);
    }

    public void setAVTransportURIMetaData(String value) {
        mAVTransportURIMetaData = value;
        valueIsChange.put("AVTransportURIMetaData", true);
    }

    public void setNextAVTransportURI(String value) {
        mNextAVTransportURI = value;
        valueIsChange.put("NextAVTransportURI", true);
    }

    public void setNextAVTransportURIMetaData(String value) {
        mNextAVTransportURIMetaData = value;
        valueIsChange.put("NextAVTransportURIMetaData", true);
    }

    public void setCurrentTransportActions(String value) {
        mCurrentTransportActions = value;
        valueIsChange.put("CurrentTransportActions", true);
    }

    public void setRelativeTimePosition(String value) {
        mRelativeTimePosition = value;
        valueIsChange.put("RelativeTimePosition", true);
    }

    public void setAbsoluteTimePosition(String value) {
        mAbsoluteTimePosition = value;
        valueIsChange.put("AbsoluteTimePosition", true);
    }

    public void setRelativeCounterPosition(String value) {
        mRelativeCounterPosition = value;
        valueIsChange.put("RelativeCounterPosition", true);
    }

    /**
     * The flag key must match the constructor's key exactly. A misspelling would add a 27th key
     * and leave the seeded key false.
     */
    public void setAbsoluteCounterPosition(String value) {
        mAbsoluteCounterPosition = value;
        valueIsChange.put("AbsoluteCounterPosition", true);
    }
}
