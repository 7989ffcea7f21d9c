/*
 * Keeps the client id and the topics the client wants, and turns them into login and subscribe
 * packages sent through the PuPuPersistentConnector singleton. As a StatusListener, it sends a
 * login carrying the client id, app version, a fresh msgId and the valid topics whenever the
 * connection reports CONNECTED. Each add or remove of topics ends in setSubscribeTopic, which
 * stores the list and sends one subscribe package carrying the whole list, but only while the
 * client is connected; otherwise the next login carries it. Invalid topic names are filtered out
 * of both packages at send time.
 */
package com.prinevo.websocket.api;

import app.connection.ConnectionStatus;
import app.connection.PersistentConnClient;
import app.connection.StatusListener;

import android.text.TextUtils;

import config.AppLifecycle;
import config.ConnLogSwitch;

import com.prinevo.websocket.api.pkg.PuPuLoginPackage;
import com.prinevo.websocket.api.pkg.PuPuSubscribePackage;
import com.prinevo.websocket.api.pkg.basic.PuPuWebSocketPackage;
import com.prinevo.websocket.api.utils.TopicNameUtil;

import app.websocket.AppState;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import logging.Log2;

import kotlin.jvm.functions.Function0;

public class PuPuPackageSender implements StatusListener {
    /**
     *  需要本地订阅主题列表，用于连接后立即请求订阅
     */
    private List<String> mSubscribeTopicList = new LinkedList<>();

    public static final String LOG_TAG = "PersistentConn发送";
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
     * Defaults to AppState support combined with ConnLogSwitch.sendEnabled until setLogEnable
     * fixes a value.
     */
    public static boolean isLogEnable(){
        if(sLogEnable==null){
            //null表示没有初始化
            return AppState.INSTANCE.isSupported() && ConnLogSwitch.sendEnabled;
        }else{
            return sLogEnable;
        }
    }
    public static void setLogEnable(boolean enable){
        sLogEnable = enable;
    }


    /**
     *  singleton instance
     */
    private PuPuPackageSender() {}

    private static class SingleHolder {
        public static final PuPuPackageSender INSTANCE =  new PuPuPackageSender();
    }

    public static PuPuPackageSender getInstance() {
        return SingleHolder.INSTANCE;
    }

    /**
     * The empty string means no id; it is sent as it stands in the login package.
     */
    private String mClientId = "";

    /**
     * Only CONNECTED triggers anything, and a login is sent on every such report.
     */
    @Override
    public void onPersistentConnClientStatusChanged(
            PersistentConnClient client, ConnectionStatus status, String info) {
        if (status == ConnectionStatus.CONNECTED) {
            sendLogin();
        }
    }

    /**
     * The msgId comes from the connector, and the topic list is filtered when the package is
     * built, so the package reflects the list at that moment.
     */
    private void sendLogin() {
        logString( () ->"sendLogin");
        PuPuLoginPackage pplp = new PuPuLoginPackage();
        pplp.type = PuPuWebSocketPackage.TYPE_LOGIN;
        pplp.clientId = mClientId;
        pplp.version = AppLifecycle.INSTANCE.getVersion();
        pplp.msgId = PuPuPersistentConnector.getInstance().getValidMsgId();
        pplp.topicList = TopicNameUtil.filterInvalidTopic(mSubscribeTopicList);
        PuPuPersistentConnector.getInstance().send(pplp);
    }

    private void sendTopicSubscribe() {
        logString( () ->"sendTopicSubscribe");
        PuPuSubscribePackage ppsp = new PuPuSubscribePackage();
        ppsp.type = PuPuWebSocketPackage.TYPE_SUBSCRIBE;
        ppsp.msgId = PuPuPersistentConnector.getInstance().getValidMsgId();
        ppsp.topicList = TopicNameUtil.filterInvalidTopic(mSubscribeTopicList);
        PuPuPersistentConnector.getInstance().send(ppsp);
    }
    /**
     * A rejected name is only logged; a valid one is wrapped and passed to the list overload.
     */
    public void addSubscribeTopic(String topic){
        logString( () ->"addSubscribeTopic "+ TopicNameUtil.getLogName(topic));
        if(TopicNameUtil.isTopicNameValid(topic)){
            List<String> topicList = new LinkedList<>();
            topicList.add(topic);
            addSubscribeTopic(topicList);
        }
    }
    /**
     * Appends topics not yet present, in order. Example: with [a, b] stored, input [b, c] gives
     * count 2 and size 3, so [a, b, c] is stored and sent, while input [a] leaves the size at 2
     * and sends nothing. Repeats inside the input are also caught, because contains sees topics
     * added earlier in the loop.
     */
    public void addSubscribeTopic(List<String> topicList) {
        if(topicList==null||topicList.size()==0){
            return;
        }
        int count = mSubscribeTopicList.size();
        for(int i=0;i<topicList.size();i++){
            String topic = topicList.get(i);
            if(!mSubscribeTopicList.contains(topic)){
                mSubscribeTopicList.add(topic);
            }else{
                logString( () ->"addSubscribeTopic 发现重复 "+TopicNameUtil.getLogName(topic));
            }
        }
        if(count==mSubscribeTopicList.size()){
              logString( () -> "addSubscribeTopic 拒绝, 没有新topic");
            //本次没有添加新的topic
            return;
        }

        //注意：mSubscribeTopicList与加进来的topicList可能指向同一个对象！
        // 所以setSubscribeTopic不能将两者清空，否则topicList也会被清空掉
        setSubscribeTopic(mSubscribeTopicList);
    }

    /**
     * After this, hasClientId returns false and the next login sends an empty id.
     */
    protected void clearClientId() {
        logString( () ->"clearClientId");
        mClientId = "";
    }

    /**
     * Returns a copy, so callers cannot change the stored list through it.
     */
    public List<String> getAllSubscribeTopic(){
        return new ArrayList<>(mSubscribeTopicList);
    }

    public String getClientId() {
        return mClientId;
    }

    public int getSubscribeTopicCount(){
        int count = 0;
        if(mSubscribeTopicList==null){
            count=0;
        }else{
            count =  mSubscribeTopicList.size();
        }
        return count;
    }

    public boolean hasClientId() {
        return !TextUtils.isEmpty(mClientId);
    }

    public void logAllSubscribeTopic() {
        if(mSubscribeTopicList.size()==0){
            logString( () ->"topic list.size==0");
            return;
        }

        for(int i=0;i<mSubscribeTopicList.size();i++){
            int I=i;
            logString( () ->"topic "+I+" "+TopicNameUtil.getLogName(mSubscribeTopicList.get(I)));
        }
    }

    /**
     * Only valid names are considered. remove drops the first match, which is the only one for
     * topics added through addSubscribeTopic, and the remaining list is then resent if connected.
     */
    public void removeSubscribeTopic(String topic){
        logString( () ->"removeSubscribeTopic "+TopicNameUtil.getLogName(topic));
        if(!TopicNameUtil.isTopicNameValid(topic)){
            return;
        }
        if(mSubscribeTopicList.contains(topic)){
            mSubscribeTopicList.remove(topic);
            setSubscribeTopic(mSubscribeTopicList);
            logString( () ->"removeSubscribeTopic find it and remove "+topic);
        }else{
            logString( () ->"removeSubscribeTopic not found "+ topic);
        }
    }

    /**
     * removeAll drops every occurrence of each given topic, and it empties the stored list when
     * both refer to the same object. The list is reapplied even when nothing matched, so a
     * connected client resends its subscription.
     */
    public void removeSubscribeTopic(List<String> removeTopicList){
        if(removeTopicList != null&&removeTopicList.size()!=0){
            logString( () ->"removeSubscribeTopic list "+removeTopicList.size());
            //注意：mSubscribeTopicList与removeTopicList可能指向同一个对象！
            mSubscribeTopicList.removeAll(removeTopicList);
            setSubscribeTopic(mSubscribeTopicList);
        }else{
            logString( () ->"removeSubscribeTopic list");
        }
    }

    /**
     * Returns true only when the stored id changes, and empty input is refused with false.
     * Example: with nothing stored, setting x gives true; setting x again gives false; setting y
     * replaces it and gives true.
     */
    public boolean setClientId(String clientId) {
        logString( () ->"setClientId " + clientId);
        if (TextUtils.isEmpty(clientId)) {
            return false;
        }
        if (TextUtils.isEmpty(mClientId)) {
            mClientId = clientId;
            return true;
        }
        if (mClientId.equals(clientId)) {
            return false;
        }
        mClientId = clientId;
        return true;
    }

    /**
     * An invalid name leaves the list empty, so this call then clears every subscribed topic
     * instead of keeping the old ones.
     */
    public void setSubscribeTopic(String topic){
        List<String> topicList = new LinkedList<>();
        if(TopicNameUtil.isTopicNameValid(topic)){
            topicList.add(topic);
        }
        setSubscribeTopic(topicList);
    }

    /**
     * Stores the caller's list itself, not a copy, so later changes the caller makes to it change
     * the subscription state; null becomes an empty list. The subscribe package goes out only when
     * the connector's client reports CONNECTED.
     */
    public void setSubscribeTopic(List<String> topicList) {
        if(topicList==null){
            topicList = new ArrayList<>();
        }

        mSubscribeTopicList = topicList;

        StringBuffer sb = new StringBuffer();
        for(int i=0;i<topicList.size();i++){
            sb.append(TopicNameUtil.getLogName(topicList.get(i))+" ");
        }
        logString( () ->"setSubscribeTopic "+sb.toString());

        if (PuPuPersistentConnector.getInstance().getClient().getStatus() == ConnectionStatus.CONNECTED) {
            sendTopicSubscribe();
        }
    }
}
