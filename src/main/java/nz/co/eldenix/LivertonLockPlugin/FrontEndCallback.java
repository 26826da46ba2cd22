/*
 * Declares one hook that reports an endpoint event type, its details and a message.
 */
package nz.co.eldenix.LivertonLockPlugin;

import com.assaabloy.mobilekeys.api.EndpointInfo;

public interface FrontEndCallback {

    void endpointEvent(EndpointEventType eventType, EndpointInfo endpointInfo, String message);

}
