package com.e1c.mobile.huawei;

import android.content.SharedPreferences;

import com.huawei.hmf.tasks.OnCompleteListener;
import com.huawei.hmf.tasks.Task;

/**
 * Runs when a geofence add request finishes.
 */
public final class GeofenceCompleteListener implements OnCompleteListener {
    public final GeofenceTools tools;

    public GeofenceCompleteListener(GeofenceTools tools) {
        this.tools = tools;
    }

    /**
     * On success, the pending geofence is kept and saved under its id; on failure it is dropped.
     * Native code is told the result either way.
     */
    @Override
    public final void onComplete(Task task) {
        if (task.isSuccessful()) {
            tools.geofences.add(tools.lastGeofence);
            final SharedPreferences.Editor editor = tools.preferences.edit();
            editor.putString(tools.lastGeofence.getGeofenceID(), tools.encodeGeofence(tools.lastGeofence));
            editor.commit();
        } else {
            tools.lastGeofence = null;
        }

        GeofenceTools.NativeOnOperationFinished(GeofenceTools.nativeHandle, task.isSuccessful());
    }
}
