/*
 * Adapts an engine MapView to the X1MapView contract, converting every longitude/latitude to
 * Mercator coordinates before the engine sees it. initMapSettings must run before any location
 * call, because it creates the location client that startLocationWatch, stopLocationWatch and
 * onDestroy use. Gesture callbacks keep a drag flag and report free-angle changes to
 * mapGestureListener. Map status callbacks keep the inherited currentz in step and report zoom
 * changes to the listener given to addMapStateListener. Fence markers from drawMarker are kept in
 * a list so that clearMaker can remove them from the same overlay slot.
 */
package com.evrovan.upd.x1.map;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

import com.evrovan.map.loc.SGErrorListener;
import com.evrovan.map.loc.SGLocClient;
import com.evrovan.map.loc.SGLocListener;
import com.evrovan.map.loc.SGLocation;
import com.evrovan.map.mobile.engine.core.AnnotationView;
import com.evrovan.map.mobile.engine.core.Coordinate;
import com.evrovan.map.mobile.engine.core.MapStatus;
import com.evrovan.map.mobile.engine.core.MapView;
import com.evrovan.map.mobile.engine.core.MapViewStatusChangeListener;
import com.evrovan.map.mobile.engine.core.Pixel;
import com.evrovan.map.mobile.engine.utils.CoordinateConvertor;
import com.evrovan.tm.commonlib.log.client.Logu;
import com.evrovan.upd.x1.Constant.Constants;
import com.evrovan.upd.x1.R;
import com.evrovan.upd.x1.app.AppContext;
import com.evrovan.upd.x1.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class SogouMapView extends X1MapView {
    private MapView mapView;
    private MapStateChangeListener _mapStateChangeListener;
    private int screenWidth;


    /**
     * Screen width is read once from the default display, and drawMarker sizes every fence view
     * from it. mContext and mapType are inherited fields and are set before the engine view is
     * built.
     */
    public SogouMapView(Context mContext, int mapType) {
        this.mContext = mContext;
        DisplayMetrics dm = new DisplayMetrics();
        ((WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;
        this.mapType = mapType;
        mapView = new MapView(mContext, Constants.SAVEMAPSTYLEPATH);
    }

    @Override
    public ViewGroup getMapView() {
        return mapView;
    }

    @Override
    public MapPoint getScreenCenter() {
        Coordinate center = mapView.getCamera().getScreenCenter();
        return new MapPoint(center.getX(), center.getY());
    }

    @Override
    public void showSatelliteLayer() {
        // showSatelliteLayer and showGeoLayer flip the same three engine layers in opposite
        // directions, hiding one set before showing the other.
        mapView.setLayerVisable(1, false);
        mapView.setLayerVisable(2, true);
        mapView.setLayerVisable(4, true);
    }

    @Override
    public void showGeoLayer() {
        mapView.setLayerVisable(2, false);
        mapView.setLayerVisable(4, false);
        mapView.setLayerVisable(1, true);
    }

    @Override
    public boolean isSatelliteLayer() {
        return mapView.getLayerVisableState() == 6;
    }


    @Override
    public void initMapSettings(MapGestureListener listener) {
        super.initMapSettings(listener);
        mapView.getCamera().setZoomMin(minZoom);
        // maxZoom starts at the camera's maximum, but setZoomStyle overwrites it with the current
        // zoom on every touch event.
        maxZoom = mapView.getCamera().getZoomMax();
        mapView.getGpsView().setDirectionViewVisable(false);
        mapView.getGpsView().setPointViewVisable(false);
        mapView.getUISettings().getScaleBar().setVisibility(View.GONE);
        mapView.getGesture().addListener(_gestureListener);
        mapView.getGesture().setEnableRotateX(false); //禁用以X轴为中心的旋转
        mapView.getGesture().setEnableRotateZ(false); //禁用以Z轴为中心的旋转
        // The location client is created here, not in the constructor, so the watch methods depend
        // on this method having run. onDestroy releases the client.
        clientInst = new SGLocClient(AppContext.getContext());
        clientInst.setKey("YOUR_SOGOU_LOC_KEY");
        clientInst.setStrategy(2);
        clientInst.setExtra(1);
        clientInst.addLocListener(locListener);
        clientInst.addErrorListener(errListener);
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onStop() {
    }

    /**
     * Runs on every touch down, move and up. It sets maxZoom to the zoom level at that moment, so
     * the maxZoom - 2 target in showFollowOverlay follows the level the user last touched at.
     */
    private void setZoomStyle() {
        mapGestureListener.setZoomStyle();
        maxZoom = mapView.getZoom();
    }


    @Override
    public void onDestroy() {
        // The null check and the reset make a second onDestroy do nothing.
        if (clientInst != null) {
            clientInst.destroy();
            clientInst = null;
        }
    }


    private SGLocClient clientInst;
    private SGLocListener locListener = new SGLocListener() {
        @Override
        public void onLocationUpdate(SGLocation location) {
            Logu.e("onLocationUpdate " + location + ", type=" + location.getType() + " @ [" + location.getLongitude() + "," + location.getLatitude() + "]");
            // Fixes that arrive before addMapStateListener has supplied a listener are only
            // logged.
            if (_mapStateChangeListener != null) {
                _mapStateChangeListener.onLocationUpdate(new MapLocation(location));
            }
        }
    };

    private SGErrorListener errListener = new SGErrorListener() {
        @Override
        public void onError(int errCode, String msg) {
            // Errors are only logged and never reach the map state listener.
            Logu.e("onError [" + errCode + "]" + msg);
        }
    };


    @Override
    public void startLocationWatch() {
        clientInst.watchLocation(10 * 1000);
    }

    @Override
    public void stopLocationWatch() {
        clientInst.clearWatch();
    }

    @Override
    public void addMapStateListener(MapStateChangeListener mapStateChangeListener) {
        // The listener is stored before the status listener is registered, because
        // onMapStatusChangeFinished calls it without a null check.
        _mapStateChangeListener = mapStateChangeListener;
        mapView.addMapStatusChangeListener(mapViewStateChangeListener);
    }

    /**
     * Straight-line pixel distance between the drag start and the current point. For example,
     * (0,0) to (6,8) gives sqrt(36+64) = 10.
     */
    private double calculateLength(int[] pointDragInit, int[] pointDrag) {
        int dX = (pointDragInit[0] - pointDrag[0]);
        int dY = (pointDragInit[1] - pointDrag[1]);
        return Math.sqrt(Math.pow(dX, 2) + Math.pow(dY, 2));
    }

    /**
     * isDrag is set by onDrag and cleared by the next onDragInit, and onClick ignores taps while
     * it is true. pointDragInit is the start of the current drag, and pointDrag is its latest
     * point.
     */
    private boolean isDrag = false;
    private int[] pointDragInit;
    private int[] pointDrag;
    private com.evrovan.map.mobile.engine.core.MapGesture.IListener _gestureListener = new com.evrovan.map.mobile.engine.core.MapGesture.IListener() {
        @Override
        public boolean onClick(int x, int y) {
            // A tap that ends a real drag is swallowed by returning false, so no icon click fires.
            if (isDrag) {
                return false;
            }
            return mapGestureListener.onClickIcon(x, y);
        }

        @Override
        public boolean onLongClick(int i, int i1) {
            return false;
        }

        @Override
        public boolean onDragInit(int id, int x, int y) {
            // The start point is recorded here, and each onDrag measures its distance from it.
            pointDragInit = new int[]{x, y};
            isDrag = false;
            return false;
        }

        @Override
        public boolean onDrag(int i, int x, int y, double v, double v1) {
            pointDrag = new int[]{x, y};
            double length = calculateLength(pointDragInit, pointDrag);
            // The threshold is strict. Starting at (100,100), a move to (106,108) is exactly 10
            // and is not a drag, while (107,108) is about 10.63 and is.
            isDrag = length > 10;
            if (isDrag) {
                // A real drag, a fling, a multi-tap or a multi-finger tap all switch the
                // controller to the FREE angle with a null second argument.
                mapGestureListener.onChangeAngle(LocationMapController.MapAngle.FREE, null);
            }
            return false;
        }

        @Override
        public boolean onDragOver() {
            return false;
        }

        @Override
        public void onTouchDown(int i, int i1, int i2) {
            setZoomStyle();
        }

        @Override
        public void onTouchMove(int i, int i1, int i2) {
            setZoomStyle();
        }

        @Override
        public void onTouchUp(int i, int i1, int i2) {
            setZoomStyle();
        }

        @Override
        public void onMapGestureChange(int i, int i1) {
        }

        @Override
        public boolean onFling(double v, double v1) {
            mapGestureListener.onChangeAngle(LocationMapController.MapAngle.FREE, null);
            return false;
        }

        @Override
        public void onFlingOver() {
        }

        @Override
        public boolean onMutiTimeClick(int i, int i1, int i2) {
            mapGestureListener.onChangeAngle(LocationMapController.MapAngle.FREE, null);
            return false;
        }

        @Override
        public boolean onMutiFingerClick(int i, int i1, int i2) {
            mapGestureListener.onChangeAngle(LocationMapController.MapAngle.FREE, null);
            return false;
        }
    };

    private MapViewStatusChangeListener mapViewStateChangeListener = new MapViewStatusChangeListener() {
        @Override
        public void onMapStatusChangeStart(MapStatus mapStatus) {
            Logu.d("onMapStatusChangeStart");
        }

        @Override
        public void onMapStatusChanging(MapStatus mapStatus) {
            Logu.d("onMapStatusChanging");
        }

        @Override
        public void onMapStatusChangeFinished(MapStatus mapStatus) {
            // isZoom is true only when the finished level differs from currentz. For example, with
            // currentz 15 a finish at 16 reports true and stores 16, and a later pan that ends at
            // 16 reports false. zoomIn, zoomOut, showOverAll and showFollowOverlay also write
            // currentz, so a zoom they start is reported only if the final level differs from the
            // value they stored.
            Logu.d("onMapStatusChangeFinished level=" + mapStatus.zoomLevel);
            boolean isZoom = false;
            if (mapStatus.zoomLevel != currentz) {
                isZoom = true;
            }
            if (isZoom) {
                currentz = mapStatus.zoomLevel;
            }
            _mapStateChangeListener.onMapStatusChangeFinished(isZoom);
        }
    };

    @Override
    public void setCenterPixel(MapPoint center) {
        // The point is kept as given. _getCenterPixel turns it into an engine Pixel on each
        // animated move or zoom.
        this.centerPixel = center;
    }


    private Pixel _getCenterPixel() {
        // Before setCenterPixel is called, null is passed as the anchor to the controller.
        if (centerPixel == null) {
            return null;
        }
        return new Pixel(centerPixel.getX(), centerPixel.getY());
    }

    @Override
    public void zoomIn() {
        // The zoom is animated for 240 around the centre pixel, and currentz is read from the view
        // right after the animation starts.
        mapView.getController().zoomIn(_getCenterPixel(), true, 240);
        currentz = mapView.getZoom();
    }

    @Override
    public void zoomOut() {
        mapView.getController().zoomOut(_getCenterPixel(), true, 240);
        currentz = mapView.getZoom();
    }


    @Override
    public double showOverAll(final MapPoint leftTop, final MapPoint rightBottom) {
        Logu.e("showOverAll");
        // 计算中心点
        double cpgX = leftTop.getX() + (rightBottom.getX() - leftTop.getX()) / 2;
        double cpgY = leftTop.getY() + (rightBottom.getY() - leftTop.getY()) / 2;
        Coordinate cpg = conver2Coordinate(cpgX, cpgY);

        // 计算缩放级别
        double distance = CoordinateConvertor.DistanceLL(rightBottom.getX(), rightBottom.getY(), leftTop.getX(), leftTop.getY());
        // The level fits the corner-to-corner distance into the map height minus 220 dp, then
        // backs off one more level so there is margin.
        double level = Utils.calculateLevel(mapView.getCamera(), distance, mapViewHeight - Utils.dip2px(mContext, 220)) - 1;
        Logu.e("@@@ cpg[" + cpg.getX() + "," + cpg.getY() + "]");
        // firstSetZoomAndPosition selects a jump to the centre without animation. Otherwise the
        // view animates there over 1000.
        if (firstSetZoomAndPosition) {
            mapView.setCenter(cpg.getX(), cpg.getY());
        } else {
            mapView.getController().moveTo(cpg, _getCenterPixel(), true, 1000);
        }

        // zoomTo runs only when the fitted level differs from currentz. The returned value is the
        // level the view was sent to or already held.
        if (currentz != level) {
            currentz = level;
            mapView.getController().zoomTo(level, _getCenterPixel(), true, 1000);
        }
        return currentz;
    }

    @Override
    public double showFollowOverlay(final MapPoint point) {
        Logu.e("showFollowOverlay[" + point.getX() + "," + point.getY() + "]");

        Coordinate cpg = conver2Coordinate(point.getX(), point.getY());
        mapView.getController().moveTo(cpg, _getCenterPixel(), true, 1000);
        // This only ever zooms in. With maxZoom 18, currentz 14 becomes 16, while currentz 17
        // stays at 17 and only the move happens.
        if (currentz < maxZoom - 2) {
            currentz = maxZoom - 2;
            mapView.getController().zoomTo(currentz, _getCenterPixel(), true, 1000);
        }
        return currentz;
    }

    @Override
    public void moveTo(double x, double y) {
        Logu.e("moveTo[" + x + "," + y + "]");
        // A short 100 animation is used, unlike the 1000 used by the overview moves.
        mapView.getController().moveTo(conver2Coordinate(x, y), _getCenterPixel(), true, 100);
    }

    @Override
    public MapPoint rayScreen(double x, double y) {
        Coordinate coordinate = conver2Coordinate(x, y);
        // The point is first converted to Mercator, then projected to a screen pixel by the
        // camera.
        Pixel pixel = mapView.getCamera().rayScreen(coordinate);
        return new MapPoint(pixel.getX(), pixel.getY());
    }


    private static com.evrovan.map.mobile.engine.core.Coordinate conver2Coordinate(double lng, double lat) {
        // loc[0] becomes the x value and loc[1] the y value of the engine coordinate.
        double[] loc = CoordinateConvertor.LL2Mer(lng, lat);
        double x = loc[0];
        double y = loc[1];
        return new Coordinate(x, y);
    }


    /**
     * This list holds only markers from drawMarker, added at slot -5. Views added through
     * addAnnotationView use slot -1 and are not tracked, so clearMaker leaves them in place.
     */
    private List<com.evrovan.map.mobile.engine.core.AnnotationView> annotationViewList = new ArrayList<>();

    @Override
    public void addAnnotationView(X1AnnotationView annotationView) {
        mapView.getOverlayLayer().addAnnotationView(-1, (AnnotationView) annotationView.getAnno());
    }

    @Override
    public void removeAnnotationView(X1AnnotationView annotationView) {
        mapView.getOverlayLayer().removeAnnotationView(-1, (AnnotationView) annotationView.getAnno());
    }

    @Override
    public void drawMarker(int resId, MapPoint point) {
        // The view is square, with each side equal to the screen width minus 30 px. A 1080 px wide
        // screen gives 1050 × 1050.
        int width = screenWidth - 30;
        int height = screenWidth - 30;
        int border = Utils.dip2px(mContext, 1);
        View annoView = LayoutInflater.from(mContext).inflate(R.layout.layout_fence, null);
        ImageView imagView = (ImageView) annoView.findViewById(R.id.iv_role_head);
        imagView.setImageResource(resId);
        imagView.setAlpha(0.5f);

        com.evrovan.map.mobile.engine.core.AnnotationView annotationView = new com.evrovan.map.mobile.engine.core.AnnotationView(mapView, mContext);
        double[] loc = CoordinateConvertor.LL2Mer(point.getX(), point.getY());
        // The offsets are minus half the width and minus half the height plus a 1 dp border. At
        // 1050 px and a 3 px border they are -525 and -528.
        annotationView.show(annoView, width, height, (float) loc[0], (float) loc[1], -(width / 2), -(height / 2 + border));

        mapView.getOverlayLayer().addAnnotationView(-5, annotationView);
        annotationViewList.add(annotationView);
    }

    @Override
    public void clearMaker() {
        // Views are removed from the same -5 slot they were added to, then the list is emptied so
        // a second call does nothing.
        if (annotationViewList != null && annotationViewList.size() > 0) {
            for (AnnotationView infoWindow : annotationViewList) {
                mapView.getOverlayLayer().removeAnnotationView(-5, infoWindow);
            }
            annotationViewList.clear();
        }
    }

    @Override
    public double getPixelGeoLength() {
        return mapView.getCamera().getPixelGeoLength();
    }

    @Override
    public void clearAnnotationView() {

    }


    @Override
    public boolean locationFromNet(int type) {
        // Only type 5 counts as a network location.
        return type == 5;
    }
}
