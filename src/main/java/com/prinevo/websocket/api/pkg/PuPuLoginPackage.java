/*
 * Login package: the shared type and msg_id frame plus a client id, a version and a topic list.
 */
package com.prinevo.websocket.api.pkg;

import com.prinevo.websocket.api.pkg.basic.PuPuWebSocketPackage;

import java.util.List;

public class PuPuLoginPackage extends PuPuWebSocketPackage {
    public String clientId;
    public String version;
    public List<String> topicList;
}
