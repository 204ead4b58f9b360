package com.vellebex.push;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.orhanobut.hawk.Hawk;

/**
 * Receives the app's Firebase pushes and hands their data to PushMsgUtils; a new token is kept
 * where MainTabActivity reads it.
 */
public class WatchMessagingService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        PushMsgUtils.handleChatMsg(this, remoteMessage.getData());
    }

    @Override
    public void onNewToken(String token) {
        Hawk.put("firebase_instance_token", token);
    }
}
