/*
 * Observers are registered against a Message.what code, and a posted message reaches only the
 * observers of its code. deleteAllOberver drops every registration at once. getInstance lazily
 * creates this class's one shared instance under the class lock.
 */
package com.duowan.supersdk.app;

import android.os.Message;

import com.duowan.supersdk.runtime.MessageCenter;

import java.util.Observer;

/**
 * The wired stack's name for MessageCenter: one main-looper Handler plus observers per Message.what.
 */
public class MessageManager extends MessageCenter {

    private static MessageManager instance;

    public static synchronized MessageManager getInstance() {
        if (instance == null) {
            instance = new MessageManager();
        }
        return instance;
    }

    /**
     * Several observers may share one code.
     */
    public void addOberver(int what, Observer observer) {
        registerObserver(what, observer);
    }

    public void deleteAllOberver() {
        clearObservers();
    }

    /**
     * Queued on the main looper; the observers of msg.what are notified there.
     */
    public void sendNotifyMessage(Message msg) {
        postMessage(msg);
    }
}
