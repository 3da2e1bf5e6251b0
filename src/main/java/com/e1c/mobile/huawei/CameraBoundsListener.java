/*
 * On each camera move, fits the camera to every point in the MapImpl's positions list with a
 * padding of 50. It then passes camera-move handling to a CameraZoomLimitListener that caps the
 * zoom.
 */
package com.e1c.mobile.huawei;

import com.huawei.hms.maps.CameraUpdateFactory;
import com.huawei.hms.maps.HuaweiMap;
import com.huawei.hms.maps.model.LatLng;
import com.huawei.hms.maps.model.LatLngBounds;

public final class CameraBoundsListener implements HuaweiMap.OnCameraMoveListener {
    public final MapImpl map;

    public CameraBoundsListener(MapImpl map) {
        this.map = map;
    }

    @Override
    public final void onCameraMove() {
        LatLngBounds.Builder boundsBuilder = new LatLngBounds.Builder();
        for (LatLng position : map.positions) {
            boundsBuilder.include(position);
        }
        map.map.moveCamera(CameraUpdateFactory.newLatLngBounds(boundsBuilder.build(), 50));
        // Swapping the listener after the fit stops this fit from running again on later moves.
        map.map.setOnCameraMoveListener(new CameraZoomLimitListener(this));
    }
}
