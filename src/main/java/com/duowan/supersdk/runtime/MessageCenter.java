/*
 * Routes Android Messages to observers keyed by the message's what value, with observers
 * registering per integer key. postMessage queues a message on a Handler bound to the main looper,
 * and that handler's handleMessage calls dispatchMessage, so observers are notified on the main
 * thread. Registration, clearing and dispatch all share the one observers map.
 */
package com.duowan.supersdk.runtime;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.HashMap;
import java.util.Observable;
import java.util.Observer;

public class MessageCenter {

    private static MessageCenter instance;

    private MainHandler mainHandler;
    private HashMap<Integer, MessageObservable> observers;

    protected MessageCenter() {
        mainHandler = new MainHandler(Looper.getMainLooper());
        observers = new HashMap<Integer, MessageObservable>();
    }

    public static MessageCenter getInstance() {
        if (instance == null) {
            instance = new MessageCenter();
        }

        return instance;
    }

    public void registerObserver(Integer what, Observer observer) {
        MessageObservable item = null;
        if (observers.containsKey(what)) {
            item = observers.get(what);
        } else {
            item = new MessageObservable();
        }

        // A new key gets its own MessageObservable, which put stores; for an existing key, put
        // just writes back the same object.
        item.addObserver(observer);
        observers.put(what, item);
    }

    public void clearObservers() {
        for (MessageObservable item : observers.values()) {
            item.deleteObservers();
        }
        observers.clear();
    }

    public void dispatchMessage(Message msg) {
        int key = msg.what;
        for (Integer what : observers.keySet()) {
            // what is unboxed here, so the comparison is by value; a message whose what has no
            // registered key notifies no one.
            if (what == key) {
                MessageObservable item = observers.get(key);
                item.notifyObservers(msg);
                break;
            }
        }
    }

    public void postMessage(Message msg) {
        mainHandler.sendMessage(msg);
    }

    public Handler getHandler() {
        return mainHandler;
    }

   public class MainHandler extends Handler {

        public MainHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            MessageCenter.this.dispatchMessage(msg);
        }
   }

    private class MessageObservable extends Observable {

        @Override
        public void notifyObservers() {
            // java.util.Observable notifies only when its changed flag is set, so setChanged is
            // needed before each notify or observers would never be called.
            setChanged();
            super.notifyObservers();
        }

        @Override
        public void notifyObservers(Object data) {
            setChanged();
            super.notifyObservers(data);
        }
    }
}
