/*
 * Handles camera moves after the bounds fit. When the zoom is above 17, it recentres on the same
 * target at zoom 17, then removes itself.
 */
package com.e1c.mobile.huawei;

import com.huawei.hms.maps.CameraUpdateFactory;
import com.huawei.hms.maps.HuaweiMap;

public final class CameraZoomLimitListener implements HuaweiMap.OnCameraMoveListener {
    public final CameraBoundsListener owner;

    public CameraZoomLimitListener(CameraBoundsListener owner) {
        this.owner = owner;
    }

    @Override
    public final void onCameraMove() {
        if (owner.map.map.getCameraPosition().zoom > 17.0f) {
            HuaweiMap map = owner.map.map;
            map.moveCamera(CameraUpdateFactory.newLatLngZoom(map.getCameraPosition().target, 17.0f));
            // Clearing the listener ends all camera-move handling, so the clamp runs at most once.
            owner.map.map.setOnCameraMoveListener(null);
        }
    }
}
