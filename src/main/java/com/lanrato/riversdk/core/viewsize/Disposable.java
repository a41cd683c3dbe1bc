/*
 * A one-method contract: callers invoke dispose() to release what the implementing object holds.
 */
package com.lanrato.riversdk.core.viewsize;

/**
 * 可释放资源（监听等）的对象
 */
public interface Disposable {

    void dispose();
}
