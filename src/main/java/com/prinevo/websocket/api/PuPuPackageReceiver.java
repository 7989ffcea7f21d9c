/*
 * Routes each incoming package to the handlers registered for its topic and event. The singleton
 * keeps a map from topic name to a TopicHandler. Each TopicHandler maps event names to lists of
 * weak references to DataPackageHandler instances, so the maps hold no strong reference to a
 * handler. addTopicSubscriber fills these maps, onReceivePuPuPackage reads them by the package's
 * topic and data.event, and removeTopicSubscriber and removeTopic prune them. Lookups go through
 * findTopicHandler, which ignores any name TopicNameUtil rejects, and log messages are built only
 * when the receive log switch is on.
 */
package com.prinevo.websocket.api;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.websocket.AppState;

import config.ConnLogSwitch;

import app.ws.dispatch.DataPackageHandler;

import com.prinevo.websocket.api.pkg.basic.AbstractPuPuDataPackage;
import com.prinevo.websocket.api.utils.TopicNameUtil;

import app.websocket.event.EventProvider;

import app.websocket.provider.TopicProvider;

import logging.Log2;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import kotlin.jvm.functions.Function0;

public class PuPuPackageReceiver implements PuPuPackageListener {
    /**
     * 管理全部的订阅者
     * topic 1
     *      event1  订阅者1
     *              订阅者2
     *              订阅者3
     *      event1  订阅者1
     *              订阅者2
     *
     * topic 2
     *      event1 订阅者4
     *      event2 订阅者5
     *      event3 订阅者6
     @ topic 1的handler
     */
    private class TopicHandler {

        /**
         * Maps an event name to its subscribers; a list is only kept here while it has at least
         * one entry, and entries whose handler was collected stay in place and are skipped by
         * readers.
         */
        public HashMap<String, List<WeakReference<DataPackageHandler>>> mEventSubscriberMap = new HashMap<>();

        /**
         * Ignores an empty event or a null handler. Duplicates are checked by identity, so the
         * same instance registered twice for one event is kept once, while an equal but distinct
         * instance is added. The final put is needed because findSubscriberList returns a new,
         * unstored list when the event has no entry yet.
         */
        public void addEventSubscriber(String event, DataPackageHandler s){
            if(TextUtils.isEmpty(event) || s==null){
                return;
            }

            List<WeakReference<DataPackageHandler>> subscriberList = findSubscriberList(event);
            // Every entry is scanned; a cleared reference is only logged, not reused or removed,
            // so the new entry always goes at the end.
            for(int i=0;i< subscriberList.size();i++){
                WeakReference<DataPackageHandler> item = subscriberList.get(i);
                if(item.get()!=null){
                    if(item.get()==s){
                        //已经存在，不再添加
                        logString(() -> "addEventSubscriber 重复不再添加");
                        return;
                    }
                }else{
                    //发现一个空的
                    logString(() -> "addEventSubscriber 发现一个空的");
                }
            }
            //添加新的
            subscriberList.add(new WeakReference<>(s));
            //写回事件表
            mEventSubscriberMap.put(event, subscriberList);
        }

        /**
         * Never returns null: for an unknown event it returns a fresh empty list that is not in
         * the map, so a caller that adds to it must put it back, while readers simply iterate
         * nothing.
         */
        @NonNull
        public List<WeakReference<DataPackageHandler>> findSubscriberList(String event) {
            List<WeakReference<DataPackageHandler>> subscriberList = mEventSubscriberMap.get(event);
            if(subscriberList==null){
                //该事件下面没有订阅者
                subscriberList = new ArrayList<>();
            }
            return subscriberList;
        }

        /**
         * True only when no event key remains; removeSubscriber drops events whose lists became
         * empty.
         */
        public boolean isEmpty(){
            if(mEventSubscriberMap.keySet().size()==0){
                return true;
            }
            return false;
        }

        /**
         * 从事件MAP中找到订阅者并删除
         * @param s
         */
        public void removeSubscriber(DataPackageHandler s){
            // Emptied events are collected here and dropped after the loop, because removing keys
            // from the map while iterating its keySet view would break the iteration.
            LinkedList<String> emptyEventList = new LinkedList<>();

            Set<String> events =  mEventSubscriberMap.keySet();
            for(String event: events){
                // Each list is walked from its end so that removing an entry does not shift
                // entries still to be visited; every entry holding this same instance is removed,
                // not just the first.
                List<WeakReference<DataPackageHandler>> subscriberList = findSubscriberList(event);
                //找到订阅者并删除
                for(int i = subscriberList.size() - 1; i >= 0; i--){
                    WeakReference<DataPackageHandler> item = subscriberList.get(i);
                    if(item.get()!=null){
                        if(item.get()==s){
                            //删除一个
                            subscriberList.remove(item);
                            logString(() -> "removeSubscriber 找到一个，并移除");
                        }
                    }else{
                        //发现一个空的
                        logString(() -> "removeSubscriber 发现一个空的");
                    }
                }

                //写回事件表
                mEventSubscriberMap.put(event, subscriberList);

                // Example: an event holding only s ends with size 0 and is queued for removal; one
                // that also holds another live or cleared reference keeps size 1 and stays.
                if(subscriberList.size()==0){
                    //该事件已经没有订阅者，可以删除该event
                    emptyEventList.add(event);
                }
            }

            // Both branches leave the same map, with a single clear standing in for the per-key
            // removals when every event emptied; events is a live view, but it is compared before
            // any key is removed.
            if(emptyEventList.size()==events.size()){
                mEventSubscriberMap.clear();
                logString(() -> "发现一个TopicHandler， 它下面所有的event都没有订阅者了");
            }else{
                for(int i=0;i<emptyEventList.size();i++){
                    mEventSubscriberMap.remove(emptyEventList.get(i));
                    int I=i;
                    logString(() -> "发现一个TopicHandler， 它下面event("+emptyEventList.get(I)+")没有订阅者了");
                }
            }
        }

    }

    /**
     * singleton instance
     */

    private PuPuPackageReceiver(){}
    /**
     * Holder idiom: INSTANCE is created when the JVM first initializes this nested class, which
     * happens on the first getInstance call.
     */
    private static class SingleHolder{
        public static final PuPuPackageReceiver INSTANCE = new PuPuPackageReceiver();
    }
    public static PuPuPackageReceiver getInstance(){
        return SingleHolder.INSTANCE;
    }

    /**
     * Topic name to its handler; an entry goes away when its handler loses its last event or
     * through removeTopic.
     */
    private HashMap<String, TopicHandler> mTopicHandlerMap = new HashMap<>();

    public static final String LOG_TAG = "PersistentConn接受";
    /**
     * Takes a supplier so the message is only built after the switch check passes; a null supplier
     * or a null result logs nothing.
     */
    protected void logString(Function0<String> logStringFunc) {
        if(isLogEnable()==false){
            return;
        }
        if(logStringFunc==null){
            return;
        }
        String logString = logStringFunc.invoke();
        if(logString==null){
            return;
        }
        Log2.log(LOG_TAG+ " "+logString);
    }
    //日志开关
    private static Boolean sLogEnable = null;

    /**
     * Returns null for a name TopicNameUtil rejects, without consulting the map.
     */
    private @Nullable TopicHandler findTopicHandler(String topic){
        if(!TopicNameUtil.isTopicNameValid(topic)){
            return null;
        }

        return mTopicHandlerMap.get(topic);
    }

    /**
     * A null sLogEnable means setLogEnable was never called, so the result follows AppState
     * support and ConnLogSwitch.receiveEnabled; once set, the explicit value wins and cannot be
     * reset to the default.
     */
    public static boolean isLogEnable(){
        if(sLogEnable==null){
            //null表示没有初始化
            return AppState.INSTANCE.isSupported() && ConnLogSwitch.receiveEnabled;
        }else{
            return sLogEnable;
        }
    }
    public static void setLogEnable(boolean enable){
        sLogEnable = enable;
    }

    /**
     * Ignores a null handler, but t and e must be non-null. When the topic has no handler, a new
     * one is created, the event entry is added, and the handler is put under t.getTopic().
     */
    public void addTopicSubscriber(TopicProvider t, EventProvider e, DataPackageHandler s){


        if(s==null){
            return;
        }

        logString(() ->"addTopicSubscriber t:"+ TopicNameUtil.getLogName(t.getTopic()) +" e:"+e.getEvent()+ " s:"+s.toString());

        TopicHandler topicHandler = findTopicHandler(t.getTopic());
        if(topicHandler==null){
            topicHandler = new TopicHandler();
        }
        topicHandler.addEventSubscriber(e.getEvent(), s);
        mTopicHandlerMap.put(t.getTopic(), topicHandler);
    }

    public void logTopicsAllSubscriber(){
        int topicIndex = 0;
        Set<String> t = mTopicHandlerMap.keySet();
        for (String topic :t){
            //先打印topic
            int I = topicIndex;
            logString(() ->"topic "+I+" "+TopicNameUtil.getLogName(topic));
            topicIndex++;

            TopicHandler topicHandler = findTopicHandler(topic);
            if(topicHandler==null){
                continue;
            }

            int eventIndex = 0;
            //循环所有的event
            Set<String> eventSet = topicHandler.mEventSubscriberMap.keySet();
            for (String event :eventSet){
                //先打印事件
                int J = eventIndex;
                logString(() ->"   event "+J+" "+event);
                eventIndex++;
                //遍历事件下的订阅者
                List<WeakReference<DataPackageHandler>> dphList = topicHandler.mEventSubscriberMap.get(event);
                for(int i=0;dphList!=null&& i<dphList.size();i++){
                    WeakReference<DataPackageHandler> wr = dphList.get(i);
                    if(wr.get()==null){
                       logString(() ->"      subscriber null");
                    }else{
                        logString(() ->"      subscriber "+wr.get().toString());
                    }
                }
            }
        }
    }

    /**
     * An unknown topic is logged and ends the call, while an unknown event yields the empty list
     * and notifies nobody. Live handlers get parse in registration order and cleared references
     * are skipped; pkg and pkg.data must be non-null.
     */
    @Override
    public void onReceivePuPuPackage(AbstractPuPuDataPackage pkg, String dstPackageString) {
        TopicHandler topicHandler = findTopicHandler(pkg.topic);
        if(topicHandler==null){
            logString(() ->"not found topicHandler");
            return;
        }
        //订阅者列表
        List<WeakReference<DataPackageHandler>> dpList = topicHandler.findSubscriberList(pkg.data.event);
        for(int i=0;i<dpList.size();i++){
            //找到一个订阅者
            DataPackageHandler dph = dpList.get(i).get();
            if(dph!=null){
                //通知该订阅者
                logString(() -> "onReceivePuPuPackage 通知一个订阅者 "+dph.toString());
                dph.parse(pkg, dstPackageString);
            }else{
                //该订阅者不存在
                logString(() -> "onReceivePuPuPackage 发现一个空的订阅者");
            }
        }

    }

    public void removeTopic(TopicProvider t){
       removeTopic(t.getTopic());
    }

    /**
     * Drops the topic with all its events in one step, but only for a name that passes validation
     * and has a handler.
     */
    public void removeTopic(String topic){
        if(findTopicHandler(topic)!=null){
            logString(() ->"removeTopic t:"+ TopicNameUtil.getLogName(topic));
            mTopicHandlerMap.remove(topic);
        }else{
            logString(() ->"removeTopic(没找到) t:"+TopicNameUtil.getLogName(topic));
        }
    }

    /***
     * 输入订阅者，从事件表里删除它
     * @param s
     */
    public List<String> removeTopicSubscriber(DataPackageHandler s){

        // A null handler returns null rather than an empty list. Otherwise s is removed from every
        // event of every topic, and the result names the topics dropped because their handler lost
        // all events. For example, if s was the only subscriber of topic A and one of two
        // subscribers on B, the result is [A].
        if(s==null){
            return null;
        }

        logString(() ->"removeTopicSubscriber "+s.toString());

        LinkedList<String> emptyTopicList = new LinkedList<>();

        Set<String> allTopic = mTopicHandlerMap.keySet();
        for(String eachTopic : allTopic){
            TopicHandler topicHandler = findTopicHandler(eachTopic);
            if(topicHandler==null){
                continue;
            }

            //对handler删除订阅者
            topicHandler.removeSubscriber(s);

            if(topicHandler.isEmpty()){
                emptyTopicList.add(eachTopic);
                logString(() ->"发现topic("+TopicNameUtil.getLogName(eachTopic)+")的handler isEmpty");
            }
        }

        // As in TopicHandler.removeSubscriber, keys are removed only after the iteration, and a
        // full match is handled with one clear.
        if(emptyTopicList.size()==allTopic.size()){
            mTopicHandlerMap.clear();
            logString(() ->"发现所有topic下面的topicHandler都empty了");
        }else{
            for(int i=0;i<emptyTopicList.size();i++){
                mTopicHandlerMap.remove(emptyTopicList.get(i));
                int I=i;
                logString(() ->"发现一个topic("+
                        TopicNameUtil.getLogName(emptyTopicList.get(I))+
                        ")， 它的topicHandler变empty了");
            }
        }

        return emptyTopicList;
    }
}
