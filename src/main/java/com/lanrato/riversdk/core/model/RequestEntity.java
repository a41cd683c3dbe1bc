/*
 * String map of request parameters, kept in a pool. obtain fills one from a Bundle or Map, turning
 * each non-null value into text and dropping null ones. recycle clears it and returns it to a pool
 * capped at MAX_POOL instances. After recycle the caller must not use the entity, since a later
 * obtain may hand it out again.
 */
package com.lanrato.riversdk.core.model;

import android.os.Bundle;

import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.Map;

/**
 * Request parameters (name -> text value). Taken from a small pool by obtain and given back by recycle
 * once the request is done.
 */
public class RequestEntity extends HashMap<String, String> {

    private static final int MAX_POOL = 8;
    private static final ArrayDeque<RequestEntity> POOL = new ArrayDeque<>();

    private RequestEntity() {
    }

    private static RequestEntity obtain() {
        synchronized (POOL) {
            RequestEntity entity = POOL.poll();
            return entity != null ? entity : new RequestEntity();
        }
    }

    public static RequestEntity obtain(Bundle bundle) {
        RequestEntity entity = obtain();
        if (bundle != null) {
            for (String key : bundle.keySet()) {
                Object value = bundle.get(key);
                if (value != null) {
                    entity.put(key, String.valueOf(value));
                }
            }
        }
        return entity;
    }

    public static RequestEntity obtain(Map<String, ?> params) {
        RequestEntity entity = obtain();
        if (params != null) {
            for (Map.Entry<String, ?> e : params.entrySet()) {
                if (e.getValue() != null) {
                    entity.put(e.getKey(), String.valueOf(e.getValue()));
                }
            }
        }
        return entity;
    }

    /**
     * Clearing comes before pooling, so entities go back into the pool empty. The identity scan
     * stops a double recycle from putting the same object in twice.
     */
    public void recycle() {
        clear();
        synchronized (POOL) {
            for (RequestEntity pooled : POOL) {
                if (pooled == this) {
                    return;
                }
            }
            if (POOL.size() < MAX_POOL) {
                POOL.push(this);
            }
        }
    }
}
