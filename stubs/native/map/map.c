/*
 * Stand-in for the map engine's native renderer, the library "map" (libmap.so) that
 * engine/core/DataManager, MapGLRender and engine/framework/HttpClient load. It draws nothing and keeps
 * no map: nativeCreate gives no native view (0), so the engine's Java takes its "no native view" paths;
 * getters give 0, false or null. It exists so that the engine's Java classes load and run on a JVM
 * (Robolectric), where the device's ARM library cannot be loaded.
 * Built by pom.xml into ${build.dir}/native/libmap.so (stubs/native/NAME/NAME.c gives libNAME.so).
 */
#include <jni.h>
#include <stddef.h>

JNIEXPORT void JNICALL Java_com_evrovan_map_mobile_engine_core_Camera_nativeSetLocation(JNIEnv *env, jclass cls, jlong a0, jdouble a1, jdouble a2, jdouble a3) {}
JNIEXPORT jdouble JNICALL Java_com_evrovan_map_mobile_engine_core_Camera_nativeGetPixelGeoLength(JNIEnv *env, jclass cls, jlong a0) { return 0; }
JNIEXPORT jdouble JNICALL Java_com_evrovan_map_mobile_engine_core_Camera_nativeGetPixelGeoWidthForLevel(JNIEnv *env, jclass cls, jlong a0, jdouble a1) { return 0; }
JNIEXPORT jdouble JNICALL Java_com_evrovan_map_mobile_engine_core_Camera_nativeGetTileGeoWidthForLevel(JNIEnv *env, jclass cls, jlong a0, jdouble a1) { return 0; }
JNIEXPORT jobject JNICALL Java_com_evrovan_map_mobile_engine_core_Camera_nativeGetLocation(JNIEnv *env, jclass cls, jlong a0) { return NULL; }
JNIEXPORT void JNICALL Java_com_evrovan_map_mobile_engine_core_Camera_nativeSetRotateZ(JNIEnv *env, jclass cls, jlong a0, jdouble a1) {}
JNIEXPORT void JNICALL Java_com_evrovan_map_mobile_engine_core_Camera_nativeSetRotateX(JNIEnv *env, jclass cls, jlong a0, jdouble a1) {}
JNIEXPORT jdouble JNICALL Java_com_evrovan_map_mobile_engine_core_Camera_nativeGetRotateXMax(JNIEnv *env, jclass cls, jlong a0) { return 0; }
JNIEXPORT jdouble JNICALL Java_com_evrovan_map_mobile_engine_core_Camera_nativeGetRotateXMaxByLevel(JNIEnv *env, jclass cls, jlong a0, jlong a1) { return 0; }
JNIEXPORT jdouble JNICALL Java_com_evrovan_map_mobile_engine_core_Camera_nativeGetRotateZ(JNIEnv *env, jclass cls, jlong a0) { return 0; }
JNIEXPORT jdouble JNICALL Java_com_evrovan_map_mobile_engine_core_Camera_nativeGetRotateX(JNIEnv *env, jclass cls, jlong a0) { return 0; }
JNIEXPORT jobject JNICALL Java_com_evrovan_map_mobile_engine_core_Camera_nativeRayGround(JNIEnv *env, jclass cls, jlong a0, jdouble a1, jdouble a2) { return NULL; }
JNIEXPORT jobject JNICALL Java_com_evrovan_map_mobile_engine_core_Camera_nativeRayScreen(JNIEnv *env, jclass cls, jlong a0, jdouble a1, jdouble a2, jdouble a3) { return NULL; }
JNIEXPORT jdouble JNICALL Java_com_evrovan_map_mobile_engine_core_Camera_nativeGetCurrentLayer(JNIEnv *env, jclass cls, jlong a0) { return 0; }
JNIEXPORT jint JNICALL Java_com_evrovan_map_mobile_engine_core_Camera_nativeGetWidthByPixel(JNIEnv *env, jclass cls, jlong a0) { return 0; }
JNIEXPORT jint JNICALL Java_com_evrovan_map_mobile_engine_core_Camera_nativeGetHeightByPixel(JNIEnv *env, jclass cls, jlong a0) { return 0; }
JNIEXPORT void JNICALL Java_com_evrovan_map_mobile_engine_core_Camera_nativeSetZoomMax(JNIEnv *env, jclass cls, jlong a0, jdouble a1) {}
JNIEXPORT void JNICALL Java_com_evrovan_map_mobile_engine_core_Camera_nativeSetZoomMin(JNIEnv *env, jclass cls, jlong a0, jdouble a1) {}
JNIEXPORT jdouble JNICALL Java_com_evrovan_map_mobile_engine_core_Camera_nativeGetZoomMax(JNIEnv *env, jclass cls, jlong a0) { return 0; }
JNIEXPORT jdouble JNICALL Java_com_evrovan_map_mobile_engine_core_Camera_nativeGetZoomMin(JNIEnv *env, jclass cls, jlong a0) { return 0; }
JNIEXPORT jint JNICALL Java_com_evrovan_map_mobile_engine_core_Camera_nativeGetSkyBoxHeight(JNIEnv *env, jclass cls, jlong a0) { return 0; }
JNIEXPORT void JNICALL Java_com_evrovan_map_mobile_engine_core_Camera_nativeSetVisibleOffsetT(JNIEnv *env, jclass cls, jlong a0, jfloat a1) {}
JNIEXPORT void JNICALL Java_com_evrovan_map_mobile_engine_core_Camera_nativeSetVisibleOffsetB(JNIEnv *env, jclass cls, jlong a0, jfloat a1) {}
JNIEXPORT void JNICALL Java_com_evrovan_map_mobile_engine_core_Camera_nativeSetVisibleOffsetL(JNIEnv *env, jclass cls, jlong a0, jfloat a1) {}
JNIEXPORT void JNICALL Java_com_evrovan_map_mobile_engine_core_Camera_nativeSetVisibleOffsetR(JNIEnv *env, jclass cls, jlong a0, jfloat a1) {}
JNIEXPORT void JNICALL Java_com_evrovan_map_mobile_engine_core_Camera_nativeSetVisibleOffset(JNIEnv *env, jclass cls, jlong a0, jfloat a1, jfloat a2, jfloat a3, jfloat a4) {}
JNIEXPORT void JNICALL Java_com_evrovan_map_mobile_engine_core_DataManager_nativeInit(JNIEnv *env, jclass cls, jstring a0, jstring a1) {}
JNIEXPORT void JNICALL Java_com_evrovan_map_mobile_engine_core_GpsView_nativeSetPointViewVisable(JNIEnv *env, jclass cls, jlong a0, jboolean a1) {}
JNIEXPORT jboolean JNICALL Java_com_evrovan_map_mobile_engine_core_GpsView_nativeGetPointViewVisable(JNIEnv *env, jclass cls, jlong a0) { return JNI_FALSE; }
JNIEXPORT void JNICALL Java_com_evrovan_map_mobile_engine_core_GpsView_nativeSetDirectionViewVisable(JNIEnv *env, jclass cls, jlong a0, jboolean a1) {}
JNIEXPORT jboolean JNICALL Java_com_evrovan_map_mobile_engine_core_GpsView_nativeGetDirectionViewVisable(JNIEnv *env, jclass cls, jlong a0) { return JNI_FALSE; }
JNIEXPORT void JNICALL Java_com_evrovan_map_mobile_engine_core_GpsView_nativeSetArcImgAngle(JNIEnv *env, jclass cls, jlong a0, jdouble a1) {}
JNIEXPORT void JNICALL Java_com_evrovan_map_mobile_engine_core_GpsView_nativeSetLocation(JNIEnv *env, jclass cls, jlong a0, jdouble a1, jdouble a2, jdouble a3) {}
JNIEXPORT void JNICALL Java_com_evrovan_map_mobile_engine_core_GpsView_nativeSetDirection(JNIEnv *env, jclass cls, jlong a0, jdouble a1) {}
JNIEXPORT void JNICALL Java_com_evrovan_map_mobile_engine_core_GpsView_nativeSetIndicatorArcSweepAngle(JNIEnv *env, jclass cls, jlong a0, jdouble a1) {}
JNIEXPORT void JNICALL Java_com_evrovan_map_mobile_engine_core_GpsView_nativeSetIndicatorArcStartAngle(JNIEnv *env, jclass cls, jlong a0, jdouble a1) {}
JNIEXPORT void JNICALL Java_com_evrovan_map_mobile_engine_core_GpsView_nativeSetIndicatorArcRadius(JNIEnv *env, jclass cls, jlong a0, jdouble a1) {}
JNIEXPORT void JNICALL Java_com_evrovan_map_mobile_engine_core_GpsView_nativeMoveTo(JNIEnv *env, jclass cls, jlong a0, jdouble a1, jdouble a2, jdouble a3, jlong a4) {}
JNIEXPORT void JNICALL Java_com_evrovan_map_mobile_engine_core_GpsView_nativeRotateTo(JNIEnv *env, jclass cls, jlong a0, jdouble a1, jboolean a2, jlong a3) {}
JNIEXPORT void JNICALL Java_com_evrovan_map_mobile_engine_core_GpsView_nativeShowEndPointConnParameter(JNIEnv *env, jclass cls, jlong a0, jdouble a1, jdouble a2, jdouble a3, jint a4, jdouble a5) {}
JNIEXPORT void JNICALL Java_com_evrovan_map_mobile_engine_core_GpsView_nativeHideEndPointConn(JNIEnv *env, jclass cls, jlong a0) {}
JNIEXPORT void JNICALL Java_com_evrovan_map_mobile_engine_core_GpsView_nativeSetIndicatorArcEdgeWidth(JNIEnv *env, jclass cls, jlong a0, jint a1) {}
JNIEXPORT void JNICALL Java_com_evrovan_map_mobile_engine_core_GpsView_nativeSetIndicatorArcEdgeColor(JNIEnv *env, jclass cls, jlong a0, jint a1) {}
JNIEXPORT void JNICALL Java_com_evrovan_map_mobile_engine_core_GpsView_nativeSetBmp(JNIEnv *env, jclass cls, jlong a0, jint a1, jbyteArray a2, jint a3, jint a4) {}
JNIEXPORT void JNICALL Java_com_evrovan_map_mobile_engine_core_GpsView_nativeSetCircleRediosGeo(JNIEnv *env, jclass cls, jlong a0, jdouble a1) {}
JNIEXPORT void JNICALL Java_com_evrovan_map_mobile_engine_core_GpsView_nativeSetCircleFillColor(JNIEnv *env, jclass cls, jlong a0, jint a1) {}
JNIEXPORT void JNICALL Java_com_evrovan_map_mobile_engine_core_MapController_nativeConfigDeafultTimer(JNIEnv *env, jclass cls, jint a0) {}
JNIEXPORT jboolean JNICALL Java_com_evrovan_map_mobile_engine_core_MapController_nativeZoomToAnimation(JNIEnv *env, jclass cls, jlong a0, jdouble a1, jdouble a2, jdouble a3, jint a4, jlong a5) { return JNI_FALSE; }
JNIEXPORT jboolean JNICALL Java_com_evrovan_map_mobile_engine_core_MapController_nativeMoveToAnimation(JNIEnv *env, jclass cls, jlong a0, jdouble a1, jdouble a2, jdouble a3, jdouble a4, jdouble a5, jint a6, jlong a7) { return JNI_FALSE; }
JNIEXPORT jboolean JNICALL Java_com_evrovan_map_mobile_engine_core_MapController_nativeRotateZToAnimation(JNIEnv *env, jclass cls, jlong a0, jdouble a1, jdouble a2, jdouble a3, jboolean a4, jint a5, jlong a6) { return JNI_FALSE; }
JNIEXPORT jboolean JNICALL Java_com_evrovan_map_mobile_engine_core_MapController_nativeRotateXToAnimation(JNIEnv *env, jclass cls, jlong a0, jdouble a1, jdouble a2, jdouble a3, jint a4, jlong a5) { return JNI_FALSE; }
JNIEXPORT jboolean JNICALL Java_com_evrovan_map_mobile_engine_core_MapController_nativeFlyToAnimation(JNIEnv *env, jclass cls, jlong a0, jdouble a1, jdouble a2, jdouble a3, jdouble a4, jdouble a5, jdouble a6, jlong a7) { return JNI_FALSE; }
JNIEXPORT jboolean JNICALL Java_com_evrovan_map_mobile_engine_core_MapController_nativeIsAnimating(JNIEnv *env, jclass cls, jlong a0) { return JNI_FALSE; }
JNIEXPORT jboolean JNICALL Java_com_evrovan_map_mobile_engine_core_MapController_nativeIsMoving(JNIEnv *env, jclass cls, jlong a0) { return JNI_FALSE; }
JNIEXPORT jboolean JNICALL Java_com_evrovan_map_mobile_engine_core_MapController_nativeIsZooming(JNIEnv *env, jclass cls, jlong a0) { return JNI_FALSE; }
JNIEXPORT jboolean JNICALL Java_com_evrovan_map_mobile_engine_core_MapController_nativeIsFlying(JNIEnv *env, jclass cls, jlong a0) { return JNI_FALSE; }
JNIEXPORT jboolean JNICALL Java_com_evrovan_map_mobile_engine_core_MapController_nativeIsRotatingX(JNIEnv *env, jclass cls, jlong a0) { return JNI_FALSE; }
JNIEXPORT jboolean JNICALL Java_com_evrovan_map_mobile_engine_core_MapController_nativeIsRotatingZ(JNIEnv *env, jclass cls, jlong a0) { return JNI_FALSE; }
JNIEXPORT void JNICALL Java_com_evrovan_map_mobile_engine_core_MapGesture_nativeTouchDown(JNIEnv *env, jclass cls, jlong a0, jint a1, jint a2, jint a3) {}
JNIEXPORT void JNICALL Java_com_evrovan_map_mobile_engine_core_MapGesture_nativeTouchMove(JNIEnv *env, jclass cls, jlong a0, jint a1, jint a2, jint a3) {}
JNIEXPORT void JNICALL Java_com_evrovan_map_mobile_engine_core_MapGesture_nativeTouchUp(JNIEnv *env, jclass cls, jlong a0, jint a1, jint a2, jint a3) {}
JNIEXPORT void JNICALL Java_com_evrovan_map_mobile_engine_core_MapGesture_nativeSetRotateXMax(JNIEnv *env, jclass cls, jlong a0, jdouble a1) {}
JNIEXPORT void JNICALL Java_com_evrovan_map_mobile_engine_core_MapGesture_nativeSetEnableZoomCenter(JNIEnv *env, jclass cls, jlong a0, jboolean a1) {}
JNIEXPORT void JNICALL Java_com_evrovan_map_mobile_engine_core_MapGesture_nativeSetEnableZoom(JNIEnv *env, jclass cls, jlong a0, jboolean a1) {}
JNIEXPORT void JNICALL Java_com_evrovan_map_mobile_engine_core_MapGesture_nativeSetEnableRotateZ(JNIEnv *env, jclass cls, jlong a0, jboolean a1) {}
JNIEXPORT void JNICALL Java_com_evrovan_map_mobile_engine_core_MapGesture_nativeSetEnableRotateX(JNIEnv *env, jclass cls, jlong a0, jboolean a1) {}
JNIEXPORT void JNICALL Java_com_evrovan_map_mobile_engine_core_MapGesture_nativeSetZoomCenter(JNIEnv *env, jclass cls, jlong a0, jint a1, jint a2) {}
JNIEXPORT jboolean JNICALL Java_com_evrovan_map_mobile_engine_core_MapGesture_nativeIsTouching(JNIEnv *env, jclass cls, jlong a0) { return JNI_FALSE; }
JNIEXPORT jobject JNICALL Java_com_evrovan_map_mobile_engine_core_MapView_nativeCapture(JNIEnv *env, jclass cls, jlong a0) { return NULL; }
JNIEXPORT jboolean JNICALL Java_com_evrovan_map_mobile_engine_core_MapView_nativeDraw(JNIEnv *env, jclass cls, jlong a0) { return JNI_FALSE; }
JNIEXPORT jint JNICALL Java_com_evrovan_map_mobile_engine_core_MapView_nativeGetZoom(JNIEnv *env, jclass cls, jlong a0) { return 0; }
JNIEXPORT void JNICALL Java_com_evrovan_map_mobile_engine_core_MapView_nativeSetRouteLine(JNIEnv *env, jclass cls, jlong a0, jint a1, jlong a2, jobjectArray a3) {}
JNIEXPORT void JNICALL Java_com_evrovan_map_mobile_engine_core_MapView_nativeSetLayerVisable(JNIEnv *env, jclass cls, jlong a0, jint a1, jboolean a2) {}
JNIEXPORT void JNICALL Java_com_evrovan_map_mobile_engine_core_MapView_nativeSetZoom(JNIEnv *env, jclass cls, jlong a0, jint a1) {}
JNIEXPORT void JNICALL Java_com_evrovan_map_mobile_engine_core_MapView_nativeSetSize(JNIEnv *env, jclass cls, jlong a0, jint a1, jint a2) {}
JNIEXPORT jboolean JNICALL Java_com_evrovan_map_mobile_engine_core_MapView_nativeIsLayerVisable(JNIEnv *env, jclass cls, jlong a0, jint a1) { return JNI_FALSE; }
JNIEXPORT jlong JNICALL Java_com_evrovan_map_mobile_engine_core_MapView_nativeCreate(JNIEnv *env, jclass cls, jobject a0, jobject a1, jobject a2, jobject a3, jstring a4, jfloat a5) { return 0; }
JNIEXPORT void JNICALL Java_com_evrovan_map_mobile_engine_core_MapView_nativeInit(JNIEnv *env, jclass cls, jlong a0) {}
JNIEXPORT void JNICALL Java_com_evrovan_map_mobile_engine_core_MapView_nativeDestory(JNIEnv *env, jclass cls, jlong a0) {}
JNIEXPORT jint JNICALL Java_com_evrovan_map_mobile_engine_core_MapView_nativeGetClearColor(JNIEnv *env, jclass cls, jlong a0) { return 0; }
JNIEXPORT void JNICALL Java_com_evrovan_map_mobile_engine_core_MapView_nativeSetClearColor(JNIEnv *env, jclass cls, jlong a0, jlong a1) {}
JNIEXPORT jint JNICALL Java_com_evrovan_map_mobile_engine_core_MapView_nativeGetGridColor(JNIEnv *env, jclass cls, jlong a0) { return 0; }
JNIEXPORT void JNICALL Java_com_evrovan_map_mobile_engine_core_MapView_nativeSetGridColor(JNIEnv *env, jclass cls, jlong a0, jlong a1) {}
JNIEXPORT void JNICALL Java_com_evrovan_map_mobile_engine_core_MapView_nativeSetECity(JNIEnv *env, jclass cls, jlong a0, jstring a1) {}
JNIEXPORT void JNICALL Java_com_evrovan_map_mobile_engine_core_MapView_nativeSetCenter(JNIEnv *env, jclass cls, jlong a0, jdouble a1, jdouble a2) {}
JNIEXPORT jfloat JNICALL Java_com_evrovan_map_mobile_engine_core_MapView_nativeGetPixelRatio(JNIEnv *env, jclass cls, jlong a0) { return 0; }
JNIEXPORT void JNICALL Java_com_evrovan_map_mobile_engine_core_MapView_nativeSetPixelRatio(JNIEnv *env, jclass cls, jlong a0, jfloat a1) {}
JNIEXPORT void JNICALL Java_com_evrovan_map_mobile_engine_core_MapView_nativeSetSkyBoxImage(JNIEnv *env, jclass cls, jlong a0, jbyteArray a1, jint a2, jint a3) {}
JNIEXPORT void JNICALL Java_com_evrovan_map_mobile_engine_core_MapView_nativeSetResourceBitmap(JNIEnv *env, jclass cls, jlong a0, jint a1, jbyteArray a2, jint a3, jint a4, jint a5, jint a6) {}
JNIEXPORT void JNICALL Java_com_evrovan_map_mobile_engine_core_MapView_nativeThreadRun(JNIEnv *env, jclass cls, jlong a0, jlong a1) {}
JNIEXPORT jstring JNICALL Java_com_evrovan_map_mobile_engine_core_MapView_nativeGetVersion(JNIEnv *env, jclass cls) { return (*env)->NewStringUTF(env, "stand-in"); }
JNIEXPORT void JNICALL Java_com_evrovan_map_mobile_engine_core_MapView_nativeSetStyleDir(JNIEnv *env, jclass cls, jstring a0) {}
JNIEXPORT void JNICALL Java_com_evrovan_map_mobile_engine_core_MapView_00024Config_nativeSetSysInfo(JNIEnv *env, jclass cls, jint a0, jstring a1) {}
JNIEXPORT void JNICALL Java_com_evrovan_map_mobile_engine_core_MapView_nativeSetOverlayMaskColor(JNIEnv *env, jclass cls, jlong a0, jint a1) {}
JNIEXPORT void JNICALL Java_com_evrovan_map_mobile_engine_core_MapView_nativeSetFuzzyBarColor(JNIEnv *env, jclass cls, jlong a0, jint a1) {}
JNIEXPORT void JNICALL Java_com_evrovan_map_mobile_engine_core_MapView_nativeSetDefaultGeometryLayer(JNIEnv *env, jclass cls, jstring a0, jstring a1, jstring a2) {}
JNIEXPORT void JNICALL Java_com_evrovan_map_mobile_engine_core_MapView_nativeSetGeoDataUrl(JNIEnv *env, jclass cls, jint a0, jstring a1, jstring a2, jstring a3) {}
JNIEXPORT jboolean JNICALL Java_com_evrovan_map_mobile_engine_core_MapView_nativeSetGeoStylePath(JNIEnv *env, jclass cls, jlong a0, jstring a1) { return JNI_FALSE; }
JNIEXPORT void JNICALL Java_com_evrovan_map_mobile_engine_core_MapView_nativeSetGeoMapType(JNIEnv *env, jclass cls, jlong a0, jint a1) {}
JNIEXPORT void JNICALL Java_com_evrovan_map_mobile_engine_core_MapView_nativeSetAnnotInterval(JNIEnv *env, jclass cls, jlong a0, jint a1) {}
JNIEXPORT void JNICALL Java_com_evrovan_map_mobile_engine_core_MapView_nativeSetAnnotFontScale(JNIEnv *env, jclass cls, jlong a0, jfloat a1) {}
JNIEXPORT jfloat JNICALL Java_com_evrovan_map_mobile_engine_core_MapView_nativeGetStandardPPI(JNIEnv *env, jclass cls) { return 160.0f; }
JNIEXPORT jboolean JNICALL Java_com_evrovan_map_mobile_engine_core_MapView_nativeGetBuildingVisible(JNIEnv *env, jclass cls, jlong a0) { return JNI_FALSE; }
JNIEXPORT void JNICALL Java_com_evrovan_map_mobile_engine_core_MapView_nativeSetBuildingVisible(JNIEnv *env, jclass cls, jlong a0, jboolean a1) {}
JNIEXPORT jboolean JNICALL Java_com_evrovan_map_mobile_engine_core_MapView_nativeGetTrafficEventVisible(JNIEnv *env, jclass cls, jlong a0) { return JNI_FALSE; }
JNIEXPORT void JNICALL Java_com_evrovan_map_mobile_engine_core_MapView_nativeSetTrafficEventVisible(JNIEnv *env, jclass cls, jlong a0, jboolean a1) {}
JNIEXPORT void JNICALL Java_com_evrovan_map_mobile_engine_core_MapView_nativeStartRender(JNIEnv *env, jclass cls, jlong a0) {}
JNIEXPORT void JNICALL Java_com_evrovan_map_mobile_engine_core_MapView_nativeStopRender(JNIEnv *env, jclass cls, jlong a0) {}
JNIEXPORT void JNICALL Java_com_evrovan_map_mobile_engine_core_MapView_nativeTestCrash(JNIEnv *env, jclass cls) {}
JNIEXPORT jobject JNICALL Java_com_evrovan_map_mobile_engine_core_MapView_nativeFromLongitudeLatitude(JNIEnv *env, jclass cls, jdouble a0, jdouble a1) { return NULL; }
JNIEXPORT jlong JNICALL Java_com_evrovan_map_mobile_engine_core_OverLine_nativeAddOverLine(JNIEnv *env, jclass cls, jlong a0, jint a1, jfloatArray a2, jintArray a3, jobject a4, jfloatArray a5) { return 0; }
JNIEXPORT jlong JNICALL Java_com_evrovan_map_mobile_engine_core_OverPoint_nativeAddOverPoint(JNIEnv *env, jclass cls, jlong a0, jint a1, jdouble a2, jdouble a3, jdouble a4, jdouble a5, jdouble a6, jbyteArray a7, jint a8, jint a9, jstring a10, jfloat a11) { return 0; }
JNIEXPORT void JNICALL Java_com_evrovan_map_mobile_engine_core_Overlay_nativeSetOrder(JNIEnv *env, jclass cls, jlong a0, jint a1, jlong a2, jint a3) {}
JNIEXPORT jobject JNICALL Java_com_evrovan_map_mobile_engine_core_Overlay_nativeGetBound(JNIEnv *env, jclass cls, jlong a0, jint a1, jlong a2) { return NULL; }
JNIEXPORT void JNICALL Java_com_evrovan_map_mobile_engine_core_Overlay_nativeInvalidate(JNIEnv *env, jclass cls, jlong a0, jint a1, jlong a2) {}
JNIEXPORT void JNICALL Java_com_evrovan_map_mobile_engine_core_Overlay_nativeRemoveOverlay(JNIEnv *env, jclass cls, jlong a0, jint a1, jlong a2) {}
JNIEXPORT void JNICALL Java_com_evrovan_map_mobile_engine_core_Overlay_nativeSetMaskable(JNIEnv *env, jclass cls, jlong a0, jboolean a1) {}
JNIEXPORT void JNICALL Java_com_evrovan_map_mobile_engine_core_Overlay_nativeSetMinDisplayLevel(JNIEnv *env, jclass cls, jlong a0, jint a1) {}
JNIEXPORT void JNICALL Java_com_evrovan_map_mobile_engine_core_Overlay_nativeSetMaxDisplayLevel(JNIEnv *env, jclass cls, jlong a0, jint a1) {}
JNIEXPORT void JNICALL Java_com_evrovan_map_mobile_engine_core_OverlayLayer_nativeAddoveOverlays(JNIEnv *env, jclass cls, jlong a0, jobjectArray a1) {}
JNIEXPORT jint JNICALL Java_com_evrovan_map_mobile_engine_core_OverlayLayer_nativeGetOverlaySize__J(JNIEnv *env, jclass cls, jlong a0) { return 0; }
JNIEXPORT jint JNICALL Java_com_evrovan_map_mobile_engine_core_OverlayLayer_nativeGetOverlaySize__JI(JNIEnv *env, jclass cls, jlong a0, jint a1) { return 0; }
JNIEXPORT void JNICALL Java_com_evrovan_map_mobile_engine_core_OverlayLayer_nativeSetDirty(JNIEnv *env, jclass cls, jlong a0) {}
