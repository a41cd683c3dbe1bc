package com.lanrato.riversdk.common.utils;

import android.content.Context;

import java.util.UUID;

/**
 * A new install id; the caller keeps it.
 */
public class UuidGenerator {

    public UuidGenerator(Context context) {
    }

    public UUID generate() {
        return UUID.randomUUID();
    }
}
