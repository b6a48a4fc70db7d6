/*
 * Converts RenderingControl LastChange values into a PlaybackState and delivers it to the subclass
 * through onRenderingInfo. createParser supplies the jUPnP rendering-control parser.
 * handleLastChange reads only the Mute, Volume and PresetNameList entries and ignores every other
 * name.
 */
package upnp.lastchange;

import app.playback2.PlaybackState;

import avtransport.BaseServiceEventHandler;

import java.util.List;

import org.jupnp.model.meta.Service;
import org.jupnp.support.lastchange.EventedValue;
import org.jupnp.support.lastchange.LastChangeParser;
import org.jupnp.support.model.Channel;
import org.jupnp.support.renderingcontrol.lastchange.ChannelMute;
import org.jupnp.support.renderingcontrol.lastchange.ChannelVolume;
import org.jupnp.support.renderingcontrol.lastchange.RenderingControlLastChangeParser;

public abstract class RenderingControlLastChangeHandler extends BaseServiceEventHandler {
    public RenderingControlLastChangeHandler(Service service) {
        super(service);
    }

    @Override
    public LastChangeParser createParser() {
        return new RenderingControlLastChangeParser();
    }

    @Override
    public void handleLastChange(List<EventedValue> values) {
        // A fresh PlaybackState is built for each event. Fields that are absent from this event
        // keep PlaybackState's defaults and do not carry over from earlier events.
        PlaybackState renderingInfo = new PlaybackState();
        for (EventedValue value : values) {
            // Mute and Volume are taken only when the value is the typed channel object for the
            // Master channel. Entries for other channels, or with another value type, are skipped.
            // If several Master entries arrive, the last one wins.
            if ("Mute".equals(value.getName())) {
                Object muteValue = value.getValue();
                if (muteValue instanceof ChannelMute) {
                    ChannelMute channelMute = (ChannelMute) muteValue;
                    if (Channel.Master.equals(channelMute.getChannel())) {
                        renderingInfo.setMute(channelMute.getMute());
                    }
                }
            }
            if ("Volume".equals(value.getName())) {
                Object volumeValue = value.getValue();
                if (volumeValue instanceof ChannelVolume) {
                    ChannelVolume channelVolume = (ChannelVolume) volumeValue;
                    if (Channel.Master.equals(channelVolume.getChannel())) {
                        renderingInfo.setVolume(channelVolume.getVolume());
                    }
                }
            }
            if ("PresetNameList".equals(value.getName())) {
                // The value is converted with toString and has no type check, so a PresetNameList
                // entry needs a non-null value.
                renderingInfo.setPresetNameList(value.getValue().toString());
            }
        }
        // onRenderingInfo is called for every event, even when none of the three fields was set.
        onRenderingInfo(renderingInfo);
    }

    public abstract void onRenderingInfo(PlaybackState p);
}
