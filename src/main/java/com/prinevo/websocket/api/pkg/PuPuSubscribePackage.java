/*
 * Subscribe package: the shared type and msg_id frame plus a topic list.
 */
package com.prinevo.websocket.api.pkg;

import com.prinevo.websocket.api.pkg.basic.PuPuWebSocketPackage;

import java.util.List;

public class PuPuSubscribePackage extends PuPuWebSocketPackage {
    public List<String> topicList;
}
