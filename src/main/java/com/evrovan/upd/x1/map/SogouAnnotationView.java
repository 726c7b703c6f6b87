/*
 * Places a custom marker on the map engine by wrapping an engine AnnotationView, and animates two
 * parts of the marker's layout: an accuracy icon and a role image. show() converts latitude and
 * longitude to Mercator coordinates, positions the layout on that point and looks up the accuracy
 * icon that every scale animation targets, so the flash methods need show() to have run first.
 * Five AnimatorSet fields scale the accuracy icon and chain into one another through end
 * listeners; isRunning() checks all five. animatorSetDesScale holds the last pulse's start scale,
 * and it decides whether the HTTP and TCP transitions start from 0.75 or from the caller's from
 * value. Visibility, stacking and moves are passed to the wrapped view.
 */
package com.evrovan.upd.x1.map;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.evrovan.map.mobile.engine.core.AnnotationView;
import com.evrovan.map.mobile.engine.core.MapView;
import com.evrovan.map.mobile.engine.utils.CoordinateConvertor;
import com.evrovan.upd.x1.R;

/**
 * 自定义标记视图类
 */
public class SogouAnnotationView extends X1AnnotationView {
    /**
     * Engine map view taken from the X1MapView wrapper; the wrapped AnnotationView is attached to
     * it.
     */
    private MapView mMapView;
    /**
     * Only assigned in show(), so it stays null until a layout has been shown.
     */
    private ImageView locAccuracyIv;//定位精度图标

    /**
     * The view that actually sits on the map; visibility, stacking and move calls are forwarded to
     * it.
     */
    private AnnotationView annotationView;

    public SogouAnnotationView(X1MapView mapView, Context context) {
        super(mapView, context);

        // getMapView() must return the engine's MapView here, otherwise the cast throws
        // ClassCastException.
        mMapView = (MapView) mapView.getMapView();
        annotationView = new AnnotationView(mMapView, context);
    }

    @Override
    public void show(View view, int width, int height, double lat, double lon) {
        super.show(view, width, height, lat, lon);

        // The engine places annotations in Mercator coordinates, so latitude and longitude are
        // converted before positioning.
        double[] mercator = CoordinateConvertor.LL2Mer(lat, lon);

        locAccuracyIv = (ImageView) view.findViewById(R.id.iv_accuracy);

        // The offsets centre the layout horizontally and shift it vertically by half its height
        // plus OFFSET_Y; for width 81, height 100 and OFFSET_Y 10, integer division gives x offset
        // -40 and y offset -60. The Mercator doubles are narrowed to float for this call.
        annotationView.show(view, width, height, (float) mercator[0], (float) mercator[1], -(width / 2), -(height / 2 + OFFSET_Y));
    }

    @Override
    public boolean isAddOnMap() {
        // Attachment is judged by whether the wrapped view has a parent, not by whether show() was
        // called.
        if (annotationView != null && annotationView.getParent() != null)
            return true;

        return false;
    }

    @Override
    public void setVisibility(int visibility) {
        annotationView.setVisibility(visibility);
    }

    @Override
    public int getVisibility() {
        return annotationView.getVisibility();
    }

    @Override
    public ViewGroup getAnno() {
        return annotationView;
    }

    @Override
    public void bringToFront(int flags) {
        // The flags argument is ignored; the wrapped view is simply raised within its parent.
        annotationView.bringToFront();
    }

    @Override
    public void movePop(double lat, double lon, boolean animation) {
        super.movePop(lat, lon, animation);

        // Coordinates are converted again on every move because the wrapped view works only in
        // Mercator units.
        final double[] mercator = CoordinateConvertor.LL2Mer(lat, lon);
        annotationView.movePop(mercator[0], mercator[1], animation);
    }

    @Override
    public void showAccuracy(boolean show) {
        // Before show() has found the icon, this call does nothing.
        if (locAccuracyIv != null) {
            // INVISIBLE keeps the icon's layout space, so showing it again does not shift the rest
            // of the marker.
            locAccuracyIv.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
        }
    }

    /**图标缩放动画*/
    private int flashCount=0;
    /**
     * Builds one grow-then-shrink pulse of the accuracy icon and, through its end listener,
     * repeats it; count -1 repeats forever, otherwise the pulse plays count + 1 times in total.
     * flashCount counts the repeats.
     */
    private void animateImage(float sscale, float eescale, final int count) {
        // Start scale is capped at 1.0 and peak scale at 1.25; values below the caps pass through
        // unchanged.
        if (sscale > 1.0f) sscale = 1.0f;
        if (eescale > 1.25f) eescale = 1.25f;

        final float scale1 = sscale;
        final float scale2 = eescale;
        // A hidden icon gets no animation, and nothing is queued for when it becomes visible.
        if (locAccuracyIv.getVisibility() == View.VISIBLE) {
            // Any of the five scale sets still running blocks a new pulse, so HTTP and TCP
            // transitions are not overridden.
            if (isRunning())
                return;
            flashCount = 0;
            if (animatorSet == null) {
                animatorSet = new AnimatorSet();
            } else {
                // A fresh set is built each time so the new animators and listener are not added
                // to an earlier set's children.
                animatorSet.end();
                animatorSet.cancel();
                animatorSet = new AnimatorSet();
            }


            // 圆点缩放闪动
            ObjectAnimator start1to2x = ObjectAnimator.ofFloat(locAccuracyIv, "scaleX", scale1, scale2);
            start1to2x.setDuration(600);
            ObjectAnimator start2to1x = ObjectAnimator.ofFloat(locAccuracyIv, "scaleX", scale2, scale1);
            start2to1x.setDuration(600);

            ObjectAnimator start1to2y = ObjectAnimator.ofFloat(locAccuracyIv, "scaleY", scale1, scale2);
            start1to2y.setDuration(600);
            ObjectAnimator start2to1y = ObjectAnimator.ofFloat(locAccuracyIv, "scaleY", scale2, scale1);
            start2to1y.setDuration(600);
            // The HTTP and TCP methods compare this value with 0.75f to decide which starting
            // scale to use.
            animatorSetDesScale=scale1; // 记录闪动的起始大小
            // X and Y each go up then down; the two axis chains play together, so one pulse lasts
            // 1200 ms.
            animatorSet.play(start1to2x).before(start2to1x);
            animatorSet.play(start1to2y).before(start2to1y);
            animatorSet.removeAllListeners();

            animatorSet.addListener(new SimpleAnimatorListener() {

                @Override
                public void onAnimationEnd(Animator animation) {
                    // With count 2: first end, flashCount 0 < 2, so restart and flashCount becomes
                    // 1; second end, restart and flashCount becomes 2; third end, the condition
                    // fails and the pulse stops after three plays.
                    if (count == -1 || flashCount < count) {
                        animatorSet.start();
                        flashCount++;
                    }
                }
            });
            animatorSet.start();
         }
    }

    /**
     * The repeating pulse from animateImage; the HTTP and TCP methods replace its listener to run
     * their own transition after its current pulse.
     */
    private AnimatorSet animatorSet = null;
    /**
     * Pulse played after the TCP transition in setTcp1, repeated once through setOverCount.
     */
    private AnimatorSet setOverTcp = null;
    /**
     * Pulse played after setFinalHttp; its restart is limited by setOverhttp1 or setOverhttp2,
     * depending on the branch.
     */
    private AnimatorSet setOverHttp = null;
    /**
     * Single transition to the target scale; its end listener starts setOverHttp.
     */
    private AnimatorSet setFinalHttp = null;
    /**
     * TCP transition from the from scale to the target scale; its end listener starts setOverTcp.
     */
    private AnimatorSet setTcp1 = null;
    /**
     * Start scale of the last pulse built by animateImage; set to 0 once a deferred transition
     * starts.
     */
    private float animatorSetDesScale;

    /**
     * Empty listener adapter so the anonymous listeners in this class only override
     * onAnimationEnd.
     */
    public static class SimpleAnimatorListener implements Animator.AnimatorListener {

        @Override
        public void onAnimationStart(Animator animation) {

        }

        @Override
        public void onAnimationEnd(Animator animation) {

        }

        @Override
        public void onAnimationCancel(Animator animation) {

        }

        @Override
        public void onAnimationRepeat(Animator animation) {

        }
    }

    @Override
    public void startFlash(float sscale, float eescale, int count) {
        animateImage(sscale, eescale, count);
    }

    @Override
    public void startFlash(int accuracy) {
        if(isRunning()){
            return ;
        }
        // The accuracy is turned into a scale by dividing by getPixelGeoLength() and by the
        // inherited width, then capped at 1.0; for accuracy 400, getPixelGeoLength() 2 and width
        // 100 the ratio is 2, so the icon pulses between 1.0 and 1.25 forever.
        float accuracyScale = (float) (accuracy / mapView.getPixelGeoLength() / width);
        if (accuracyScale > 1.0f)
            accuracyScale = 1.0f;
        startFlash(accuracyScale, accuracyScale * 1.25f, -1);
    }



    @Override
    public void startFlash(int from ,int desscale) {
        if(isRunning()){
            return ;
        }
        // Sets the icon straight to the from scale with no animation and no cap; desscale does not
        // affect the result.
        float fromScaleSize = (float) (from/ mapView.getPixelGeoLength() / width);
        locAccuracyIv.setScaleX(fromScaleSize);
        locAccuracyIv.setScaleY(fromScaleSize);
    }

    /**
     * Animates the accuracy icon to the scale for desscale and, when overAnim is true, follows
     * with two pulses around that size. A hidden icon makes the whole call do nothing, and the
     * call is not blocked by isRunning().
     */
    @Override
    public void startFlashByHttp(final boolean overAnim, int from,final int desscale) {

        if(locAccuracyIv.getVisibility()!=View.VISIBLE){
            return ;
        }
        // All repeat counters start from zero so each call gets its full number of pulses.
        flashCount = 0;
        setOverhttp1=0;
        setOverhttp2=0;

        // Exact float comparison: only a previous pulse that started at exactly 0.75 selects this
        // branch, and the from argument is then ignored.
        if(animatorSetDesScale==0.75f){ // 初始状态下，按照desscale大小来进行

            // Unlike animateImage, the target scale and its 1.25 peak are not capped.
            float desScaleSize = (float) (desscale / mapView.getPixelGeoLength() / width);
            ObjectAnimator start1to2x = ObjectAnimator.ofFloat(locAccuracyIv, "scaleX", animatorSetDesScale, desScaleSize);
            start1to2x.setDuration(600);
            ObjectAnimator start1to2y = ObjectAnimator.ofFloat(locAccuracyIv, "scaleY", animatorSetDesScale, desScaleSize);
            start1to2y.setDuration(600);

            ObjectAnimator start1to2x1 = ObjectAnimator.ofFloat(locAccuracyIv, "scaleX", desScaleSize, desScaleSize*1.25f);
            start1to2x1.setDuration(600);
            ObjectAnimator start1to2y1 = ObjectAnimator.ofFloat(locAccuracyIv, "scaleY", desScaleSize,desScaleSize*1.25f);
            start1to2y1.setDuration(600);
            ObjectAnimator start2to1x1 = ObjectAnimator.ofFloat(locAccuracyIv, "scaleX", desScaleSize*1.25f, desScaleSize);
            start2to1x1.setDuration(600);
            ObjectAnimator start2to1y1 = ObjectAnimator.ofFloat(locAccuracyIv, "scaleY", desScaleSize*1.25f, desScaleSize);
            start2to1y1.setDuration(600);
            setFinalHttp = new AnimatorSet();
            // Both play calls have no before(), so the X and Y transitions run together for 600
            // ms.
            setFinalHttp.play(start1to2x);
            setFinalHttp.play(start1to2y);
            setOverHttp = new AnimatorSet();
            setOverHttp.play(start1to2x1).before(start2to1x1);
            setOverHttp.play(start1to2y1).before(start2to1y1);
            setFinalHttp.removeAllListeners();
            setFinalHttp.addListener(new SimpleAnimatorListener() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    // With overAnim false the icon stays at the target scale once the transition
                    // ends.
                    if(overAnim){
                        setOverHttp.start();
                    }
                }
            });

            setOverHttp.removeAllListeners();
            setOverHttp.addListener(new SimpleAnimatorListener() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    // setOverhttp1 is reset at the start of startFlashByHttp and startFlashByTcp,
                    // whose initial branch shares it. One restart gives two pulses in total.
                    if(setOverhttp1<1){
                        setOverHttp.start();
                        setOverhttp1++;
                    }
                }
            });
            if(animatorSet!=null&&animatorSet.isRunning()){ // 闪动动画运行中时，等其结束后再执行定位数据的动画
                // Clearing animatorSet's listeners removes its looping restart, so the pulse now
                // playing is the last one and the transition follows it.
                animatorSet.removeAllListeners();
                animatorSet.addListener(new SimpleAnimatorListener() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        setFinalHttp.start(); // 当前动画结束，直接进行定位数据的动画
                        // Zeroing the start scale sends later calls to the other branch; the
                        // immediate path below leaves it at 0.75, so the next call takes this
                        // branch again.
                        animatorSetDesScale=0;
                    }
                });
            }else {
                setFinalHttp.start(); // 直接进行定位数据的动画
            }

        }else {
            // Both scales use the same conversion as startFlash(int), so the transition starts
            // from the size the caller gives.
            float fromScaleSize = (float) (from/ mapView.getPixelGeoLength() / width);
            float desScaleSize = (float) (desscale / mapView.getPixelGeoLength() / width);
            ObjectAnimator start1to2x = ObjectAnimator.ofFloat(locAccuracyIv, "scaleX", fromScaleSize, desScaleSize);
            start1to2x.setDuration(600);
            ObjectAnimator start1to2y = ObjectAnimator.ofFloat(locAccuracyIv, "scaleY", fromScaleSize, desScaleSize);
            start1to2y.setDuration(600);

            ObjectAnimator start1to2x1 = ObjectAnimator.ofFloat(locAccuracyIv, "scaleX", desScaleSize, desScaleSize*1.25f);
            start1to2x1.setDuration(600);
            ObjectAnimator start1to2y1 = ObjectAnimator.ofFloat(locAccuracyIv, "scaleY", desScaleSize,desScaleSize*1.25f);
            start1to2y1.setDuration(600);
            ObjectAnimator start2to1x1 = ObjectAnimator.ofFloat(locAccuracyIv, "scaleX", desScaleSize*1.25f, desScaleSize);
            start2to1x1.setDuration(600);
            ObjectAnimator start2to1y1 = ObjectAnimator.ofFloat(locAccuracyIv, "scaleY", desScaleSize*1.25f, desScaleSize);
            start2to1y1.setDuration(600);

            // 先从from大小缩放到desscale大小，再进行闪动动画
            setFinalHttp = new AnimatorSet();
            setFinalHttp.play(start1to2x);
            setFinalHttp.play(start1to2y);
            setOverHttp = new AnimatorSet();
            setOverHttp.play(start1to2x1).before(start2to1x1);
            setOverHttp.play(start1to2y1).before(start2to1y1);
            setFinalHttp.removeAllListeners();
            setFinalHttp.addListener(new SimpleAnimatorListener() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    if(overAnim){
                        setOverHttp.start();
                    }
                }
            });

            setOverHttp.removeAllListeners();
            setOverHttp.addListener(new SimpleAnimatorListener() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    // This branch counts with setOverhttp2, which only this method resets, so it
                    // also gives two pulses after the transition.
                    if(setOverhttp2<1){
                        setOverHttp.start();
                        setOverhttp2++;
                    }
                }
            });

            if(animatorSet!=null&&animatorSet.isRunning()){ // 闪动动画运行中时，等其结束后再执行定位数据的动画
                animatorSet.removeAllListeners();
                animatorSet.addListener(new SimpleAnimatorListener() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        setFinalHttp.start(); // 当前动画结束，直接进行定位数据的动画
                        animatorSetDesScale=0;
                    }
                });
            }else {
                setFinalHttp.start(); // 直接进行定位数据的动画
            }


        }

    }
    /**
     * Restart counter for setOverHttp, shared by the initial branches of startFlashByHttp and
     * startFlashByTcp.
     */
    private int setOverhttp1=0;
    /**
     * Restart counter for setOverHttp in the second branch of startFlashByHttp.
     */
    private int setOverhttp2=0;

    /**
     * Restart counter for setOverTcp; one restart gives two pulses.
     */
    private int setOverCount = 0;

    @Override
    public void startFlashByTcp( int from ,int desscale) {
        setOverCount=0;
        setOverhttp1=0;
        float fromScaleSize = (float) (from/ mapView.getPixelGeoLength() / width);
        float desScaleSize = (float) (desscale / mapView.getPixelGeoLength() / width);
        // Same exact 0.75f test as startFlashByHttp; here fromScaleSize is computed but only the
        // other branch uses it.
        if(animatorSetDesScale==0.75f){// 初始状态
            ObjectAnimator start1to2x1 = ObjectAnimator.ofFloat(locAccuracyIv, "scaleX", animatorSetDesScale, desScaleSize);
            start1to2x1.setDuration(600);
            ObjectAnimator start1to2y1 = ObjectAnimator.ofFloat(locAccuracyIv, "scaleY", animatorSetDesScale, desScaleSize);
            start1to2y1.setDuration(600);
            ObjectAnimator start1to2x = ObjectAnimator.ofFloat(locAccuracyIv, "scaleX", desScaleSize, desScaleSize*1.25f);
            start1to2x.setDuration(600);
            ObjectAnimator start1to2y = ObjectAnimator.ofFloat(locAccuracyIv, "scaleY", desScaleSize,desScaleSize*1.25f);
            start1to2y.setDuration(600);

            ObjectAnimator start2to1x = ObjectAnimator.ofFloat(locAccuracyIv, "scaleX", desScaleSize*1.25f, desScaleSize);
            start2to1x.setDuration(600);
            ObjectAnimator start2to1y = ObjectAnimator.ofFloat(locAccuracyIv, "scaleY", desScaleSize*1.25f, desScaleSize);
            start2to1y.setDuration(600);
            setFinalHttp = new AnimatorSet();
            setFinalHttp.play(start1to2x1);
            setFinalHttp.play(start1to2y1);
            setOverHttp = new AnimatorSet();
            setOverHttp.play(start1to2x).before(start2to1x);
            setOverHttp.play(start1to2y).before(start2to1y);
            setFinalHttp.removeAllListeners();
            setFinalHttp.addListener(new SimpleAnimatorListener() {
                @Override
                public void onAnimationEnd(Animator animation) {
                        // There is no overAnim flag in this method, so the pulse always follows
                        // the transition.
                        setOverHttp.start();
                }
            });

            setOverHttp.removeAllListeners();
            setOverHttp.addListener(new SimpleAnimatorListener() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    if(setOverhttp1<1){
                        setOverHttp.start();
                        setOverhttp1++;
                    }
                }
            });

            // As in startFlashByHttp, a running pulse is allowed to finish before the transition,
            // and the start scale is zeroed only on this deferred path.
            if(animatorSet!=null&&animatorSet.isRunning()){
                animatorSet.removeAllListeners();
                animatorSet.addListener(new SimpleAnimatorListener() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        setFinalHttp.start();
                        animatorSetDesScale=0;
                    }
                });
            }else {
                setFinalHttp.start();
            }


        }else {  // 正常情况
            // This branch does not wait for animatorSet; setTcp1 starts right away even if a pulse
            // is still playing.
            ObjectAnimator start1to2x1 = ObjectAnimator.ofFloat(locAccuracyIv, "scaleX", fromScaleSize, desScaleSize);
            start1to2x1.setDuration(600);
            ObjectAnimator start1to2y1 = ObjectAnimator.ofFloat(locAccuracyIv, "scaleY", fromScaleSize, desScaleSize);
            start1to2y1.setDuration(600);
            setTcp1 = new AnimatorSet();
            setTcp1.play(start1to2x1);
            setTcp1.play(start1to2y1);

            ObjectAnimator start1to2x = ObjectAnimator.ofFloat(locAccuracyIv, "scaleX", desScaleSize, desScaleSize*1.25f);
            start1to2x.setDuration(600);
            ObjectAnimator start1to2y = ObjectAnimator.ofFloat(locAccuracyIv, "scaleY", desScaleSize,desScaleSize*1.25f);
            start1to2y.setDuration(600);
            ObjectAnimator start2to1x = ObjectAnimator.ofFloat(locAccuracyIv, "scaleX", desScaleSize*1.25f, desScaleSize);
            start2to1x.setDuration(600);
            ObjectAnimator start2to1y = ObjectAnimator.ofFloat(locAccuracyIv, "scaleY", desScaleSize*1.25f, desScaleSize);
            start2to1y.setDuration(600);
            // setOverTcp is created anew on each call. Its listeners are replaced below
            // before it is started.
            setOverTcp = new AnimatorSet();
            setOverTcp.play(start1to2x).before(start2to1x);
            setOverTcp.play(start1to2y).before(start2to1y);


            setTcp1.removeAllListeners();
            setTcp1.addListener(new SimpleAnimatorListener() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    setOverTcp.start();
                }
            });
            setOverTcp.removeAllListeners();
            setOverTcp.addListener(new SimpleAnimatorListener() {
                @Override
                public void onAnimationEnd(Animator animation) {
                   // Once setOverCount reaches 1, the second pulse ends without a restart.
                   if(setOverCount<1){
                       setOverTcp.start();
                       setOverCount++;
                   }
                }
            });
            setTcp1.start();
        }

    }

    private boolean isRunning(){
        // A set counts only while it is running, so sets waiting to be started by another set's
        // listener do not count.
        if((animatorSet!=null&&animatorSet.isRunning())||(setOverTcp!=null&&setOverTcp.isRunning())||(setOverHttp!=null&&setOverHttp.isRunning())||(setFinalHttp!=null&&setFinalHttp.isRunning())||(setTcp1!=null&&setTcp1.isRunning())){
            return true;
        }
        return false;
    }

    @Override
    public void stopFlash() {
        // Each running set is jumped to its end and then cancelled; sets that are not running are
        // left alone.
        if (animatorSet != null && animatorSet.isRunning()) {
            // Only animatorSet loses its listeners first, so its looping restart cannot fire
            // during end(); the other sets keep their listeners.
            animatorSet.removeAllListeners();
            animatorSet.end();
            animatorSet.cancel();
        }
        if (setOverTcp != null && setOverTcp.isRunning()) {
            setOverTcp.end();
            setOverTcp.cancel();
        }
        if (setOverHttp != null && setOverHttp.isRunning()) {
            setOverHttp.end();
            setOverHttp.cancel();
        }
        if (setFinalHttp != null && setFinalHttp.isRunning()) {
            setFinalHttp.end();
            setFinalHttp.cancel();
        }
        if (setTcp1 != null && setTcp1.isRunning()) {
            setTcp1.end();
            setTcp1.cancel();
        }
    }

    @Override
    public int getLevel() {
        return -1;
    }
    /**定位动画*/
    private AnimatorSet animationSet;//角色图标跳动动画
/**定位角色图标跳动动画*/
    @Override
    public void showLocationAnim(){
          // The bounce set is built once and reused, so later calls replay the same animators.
          if(animationSet==null){
              initAnim();
          }
          // The bounce starts 500 ms later on the inherited handler; calling again within that
          // time queues another start.
          handler.postDelayed(new Runnable() {
              @Override
              public void run() {
                  animationSet.start();
              }
          },500);
    }

    private void initAnim(){
        // The role image is looked up in the inherited _view, so a layout must already be shown.
        View animRole=_view.findViewById(R.id.role_img);
        // Moves the role image up 30 pixels in 300 ms and back down in another 300 ms, one 600 ms
        // bounce that ends at its original position.
        ObjectAnimator start1to2y =ObjectAnimator.ofFloat(animRole,"translationY",0,-30);
        start1to2y.setDuration(300);
        ObjectAnimator start2to1y =ObjectAnimator.ofFloat(animRole,"translationY",-30,0);
        start2to1y.setDuration(300);
        animationSet=new AnimatorSet();
        animationSet.play(start1to2y).before(start2to1y);
    }
}
