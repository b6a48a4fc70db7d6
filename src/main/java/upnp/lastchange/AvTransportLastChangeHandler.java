/*
 * Turns AVTransport LastChange events into an AVTransportInfo bean for subclasses. createParser
 * supplies the jUPnP AVTransport parser. handleLastChange flattens the parsed values into a
 * name-to-value map, populates the bean from that map and hands the result to onTransportInfo.
 */
package upnp.lastchange;

import app.media.BeanPopulator;

import avtransport.BaseServiceEventHandler;

import com.vivo.upnpserver.cling.mediacontroller.bean.AVTransportInfo;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jupnp.model.meta.Service;
import org.jupnp.support.avtransport.lastchange.AVTransportLastChangeParser;
import org.jupnp.support.lastchange.EventedValue;
import org.jupnp.support.lastchange.LastChangeParser;

public abstract class AvTransportLastChangeHandler extends BaseServiceEventHandler {

    public AvTransportLastChangeHandler(Service service) {
        super(service);
    }

    /**
     * 转化数据，方便查看
     */
    @Override
    public LastChangeParser createParser() {
        return new AVTransportLastChangeParser();
    }

    @Override
    public void handleLastChange(List<EventedValue> values) {
        // When two values share a name, the later one overwrites the earlier one in the map.
        Map<String, Object> map = new HashMap<>();
        for (EventedValue value : values) {
            map.put(value.getName(), value.getValue());
        }
        AVTransportInfo transportInfo = BeanPopulator.populateBean(map, AVTransportInfo.class);
        // A null result from the populator is replaced by an empty bean, so onTransportInfo never
        // receives null.
        if (transportInfo == null) {
            transportInfo = new AVTransportInfo();
        }
        onTransportInfo(transportInfo);
    }

    public abstract void onTransportInfo(AVTransportInfo info);
}
