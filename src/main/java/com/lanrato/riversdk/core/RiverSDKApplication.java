/*
 * Application subclass that hands each lifecycle hook to one RiverSDKApplicationProxy, passing
 * itself as the application. For the context and resources hooks, the proxy's return value
 * replaces what the framework supplies. For the other hooks, super runs first and then the proxy.
 */
package com.lanrato.riversdk.core;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

/**
 * sdk使用的application，把各个生命周期回调转交给RiverSDKApplicationProxy处理
 */
public class RiverSDKApplication extends Application {

    /**
     * Built as a field initializer, so it exists before attachBaseContext runs and can hold state
     * set there for use in onCreate.
     */
    private final RiverSDKApplicationProxy applicationProxy = new RiverSDKApplicationProxy();

    @Override
    protected void attachBaseContext(Context base) {
        // The proxy receives the raw base context, and whatever context it returns becomes this
        // application's base.
        super.attachBaseContext(applicationProxy.attachBaseContext(this, base));
    }

    @Override
    public Resources getResources() {
        return applicationProxy.getResources(this, super.getResources());
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        applicationProxy.onConfigurationChanged(this, newConfig);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        applicationProxy.onCreate(this);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        applicationProxy.onLowMemory(this);
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        applicationProxy.onTerminate(this);
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        applicationProxy.onTrimMemory(this, level);
    }
}
