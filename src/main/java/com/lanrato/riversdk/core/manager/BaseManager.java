/*
 * Abstract base for the SDK's managers: it holds a RoleData model that callers set and read, and
 * it declares hooks for setup, attaching a Context, and Activity creation and destruction, which
 * each subclass must implement.
 */
package com.lanrato.riversdk.core.manager;

import android.app.Activity;
import android.content.Context;

import com.lanrato.riversdk.core.model.RoleData;

public abstract class BaseManager {
	public static final String TAG = "IManager";
	
	protected RoleData model;
	 
    public void setModel(RoleData model) {
        this.model = model;
    }

    public RoleData getModel() {
        return model;
    }
    
    public abstract void init();
    public abstract void onActivityCreated(Activity activity);
    public abstract void attachContext(Context context);
    public abstract void onActivityDestroyed(final Activity activity);
}
