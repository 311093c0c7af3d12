package com.drarezo.session.bean;

import java.util.HashMap;
import java.util.Map;

/**
 * The chat sessions kept on this device: the name each session (a group's sid) is listed under.
 */
public class V5SessionBean {
    public static final Companion Companion = new Companion();
    private static final V5SessionBean INSTANCE = new V5SessionBean();

    private final Map<String, String> sessionNames = new HashMap<>();

    public synchronized void updateSessionNameBySid(String sid, String name) {
        sessionNames.put(sid, name);
    }

    public static class Companion {

        public V5SessionBean getInstance() {
            return INSTANCE;
        }
    }
}
