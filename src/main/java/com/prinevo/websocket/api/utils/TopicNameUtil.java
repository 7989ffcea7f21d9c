/*
 * Topic name checks: a name is valid when it is neither null nor empty. Invalid names are wrapped
 * in parentheses for logs or dropped from lists.
 */
package com.prinevo.websocket.api.utils;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class TopicNameUtil {
    public static boolean isTopicNameValid(String topic) {
        return !TextUtils.isEmpty(topic);
    }

    public static String getLogName(String topic) {
        // Wrapping keeps an invalid name visible in a log line: null gives "(null)" and an empty
        // name gives "()".
        return isTopicNameValid(topic) ? topic : "(" + topic + ")";
    }

    /**
     * A new list with the valid names of topicList, in order.
     */
    public static List<String> filterInvalidTopic(List<String> topicList) {
        List<String> valid = new ArrayList<>();
        // A null topicList throws NullPointerException here; null or empty entries are only
        // skipped.
        for (String topic : topicList) {
            if (isTopicNameValid(topic)) {
                valid.add(topic);
            }
        }
        return valid;
    }
}
