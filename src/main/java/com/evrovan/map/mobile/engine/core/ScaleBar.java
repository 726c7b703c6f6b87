/*
 * Builds the map's scale indicator, a vertical layout holding a distance label above a ruler view,
 * pinned to the bottom-right of this RelativeLayout. On each update it reads the camera's rounded
 * zoom and its geographic length per pixel. It picks a round distance from one of two tables,
 * chosen by whether layer 16 is visible, and sizes the ruler to that distance in pixels. The label
 * shows the distance in metres, or in kilometres from 1000 up. The layout setters change the
 * layout and then re-run the same update through the UI-thread path.
 */
package com.evrovan.map.mobile.engine.core;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evrovan.map.mobile.engine.utils.DateUtils;
import com.evrovan.map.mobile.engine.utils.ViewUtils;

public class ScaleBar extends RelativeLayout {

    /**
     * Round distances indexed by rounded zoom 0..18, giving 19 entries, used while layer 16 is
     * visible; values of 1000 or more are shown divided by 1000 with the kilometre suffix.
     */
    private static final int[] GEO_WIDTH_ARRAY_ECITY = new int[] {
        2000000,
        1000000, 500000, 200000, 100000, 50000, 25000,
        20000, 10000, 5000, 2000, 1000, 500, 200, 100, 50, 20, 10, 5
   };

    /**
     * Same 19-slot indexing, used while layer 16 is hidden; from index 2 on each entry is one step
     * coarser than the other table's, e.g. index 8 is 20000 here versus 10000 there.
     */
    private static final int[] GEO_WIDTH_ARRAY_NON_ECITY = new int[] {
        5000000, 2000000,
        1000000, 500000, 200000, 100000, 50000, 25000, 20000,
        10000, 5000, 2000, 1000, 500, 200, 100, 50, 20, 10
   };

    private MapView mapView;

    StrokeTextView phoneScaleText;
    ScaleView phoneScaleView;
    LinearLayout phoneScaleLayout;

    private Button refreshButton = null;

    /**
     * The 9 is only a default; the constructor replaces it with ViewUtils.getPixel(context, 6).
     */
    int scaleHeight = 9;//px

    /**
     * Distance used at the last relayout, compared in updateScaleInternal so an unchanged scale
     * does not request another layout.
     */
    int bestGeoWidth = 0;

    public ScaleBar(Context context, MapView mapView) {
        super(context);
        this.mapView = mapView;
        // Must run before createPhoneScale, which sizes the ruler's height from scaleHeight.
        scaleHeight = ViewUtils.getPixel(context, 6);
        createPhoneScale();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
    }

    /**
     * The initial label and the 12-unit ruler width are placeholders until the first update
     * replaces them.
     */
    private void createPhoneScale() {
        LayoutParams logoParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        logoParams.alignWithParent = true;
        logoParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        logoParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

        phoneScaleLayout = new LinearLayout(getContext());
        phoneScaleLayout.setPadding(0, 0, ViewUtils.getPixel(getContext(), 5), ViewUtils.getPixel(getContext(), 8));
        phoneScaleLayout.setOrientation(LinearLayout.VERTICAL);
        phoneScaleLayout.setGravity(Gravity.RIGHT);

        phoneScaleText = new StrokeTextView(getContext());
        phoneScaleText.setText("2 公里");
        phoneScaleText.setPadding(0, 0, ViewUtils.getPixel(getContext(), 4), 0);
        phoneScaleText.setTextColor(Color.BLACK);
        phoneScaleText.setTextSize(12);
        phoneScaleText.setBorderTextSize(12);
        phoneScaleText.getPaint().setFakeBoldText(true);
        phoneScaleLayout.addView(phoneScaleText, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        phoneScaleView = new ScaleView(getContext());
        LinearLayout.LayoutParams scaleParams = new LinearLayout.LayoutParams(ViewUtils.getPixel(getContext(), 12), scaleHeight);
        phoneScaleLayout.addView(phoneScaleView, scaleParams);

        addView(phoneScaleLayout, logoParams);
    }

    void updateScaleBar() {
        // Hands the work to MapView.runOnUIThread, so the view changes in updateScaleInternal run
        // in that runnable rather than on the calling thread.
        MapView.runOnUIThread(new Runnable() {

            @Override
            public void run() {
                updateScaleInternal();
            }
        });
    }

    /**
     * Worked example: 2.0 geo units per pixel at zoom 15.4 with layer 16 hidden gives index 15,
     * then 100, then a 50 px ruler labelled 100 plus the metre suffix. Any exception is swallowed,
     * so a failed update leaves the previous scale on screen.
     */
    private void updateScaleInternal() {
        try {
            if (mapView == null) {
                return;
            }

            double geoLengthInPixel = mapView.getCamera().getPixelGeoLength();
            int bestGeoWidth = computeBestGeoWidth((float) geoLengthInPixel);
            // The int-to-double division then intValue truncates, e.g. 100 / 3.0 = 33.33 becomes
            // 33.
            Double scaleWidth = bestGeoWidth / geoLengthInPixel;
            int width = scaleWidth.intValue();
            boolean isKilometer = bestGeoWidth >= 1000;
            if (isKilometer) {
                // Integer division is exact here because every table value of 1000 or more is a
                // multiple of 1000, e.g. 25000 becomes 25.
                phoneScaleText.setText(bestGeoWidth / 1000 + "公里");
            } else {
                phoneScaleText.setText(bestGeoWidth + "米");
            }

            int oldWidth = phoneScaleView.getWidth();
            // With layer 16 visible the computed width is passed through ViewUtils.getPixel again;
            // otherwise the raw pixel count is used.
            phoneScaleView.getLayoutParams().width = mapView.isLayerVisable(16) ? ViewUtils.getPixel(getContext(), width) : width;
            phoneScaleView.getLayoutParams().height = scaleHeight;
            phoneScaleLayout.setVisibility(View.VISIBLE);
            if (bestGeoWidth != this.bestGeoWidth || oldWidth != width) {
                requestLayout();
                this.bestGeoWidth = bestGeoWidth;
            }
        } catch (Exception e) {
        }
    }

    public void update() {
    }

    /**
     * Adding 0.5 before the int cast rounds to nearest, and the clamp keeps the index inside the
     * 19-entry tables, e.g. 18.7 becomes 19 then 18, and -0.3 becomes 0.
     */
    private int computeBestGeoWidth(float geoLengthInPixel) {
        double zoom = mapView.getCamera().getZoom();
        int iZoom = (int) (zoom + 0.5);
        if (iZoom < 0) iZoom = 0;
        if (iZoom > 18) iZoom = 18;

        boolean fIsECity = mapView.isLayerVisable(16);

        int bestGeoWidth;
        if (fIsECity) {
            bestGeoWidth = GEO_WIDTH_ARRAY_ECITY[iZoom];
        } else {
            bestGeoWidth = GEO_WIDTH_ARRAY_NON_ECITY[iZoom];
        }

        return bestGeoWidth;
    }

    /**
     * Replaces the layout's params with bottom-right anchoring and the given margins, then
     * relayouts and recomputes the scale.
     */
    public void setLogoPadding(int mLeft, int mTop, int rightMargin, int bottomMargin) {

        LayoutParams logoParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        logoParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        logoParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        logoParams.rightMargin = rightMargin;
        logoParams.bottomMargin = bottomMargin;
        phoneScaleLayout.setLayoutParams(logoParams);

        phoneScaleLayout.requestLayout();
        requestLayout();

        updateScaleBar();
    }

    public ScaleView getScaleRuler() {
        return phoneScaleView;
    }

    public TextView getScaleText() {
        return phoneScaleText;
    }

    /**
     * The gravity flips how the label and ruler align inside their layout, while the params apply
     * to the ScaleBar itself.
     */
    public void setLogoLayoutParam(LayoutParams params, boolean mLeft) {
        if (phoneScaleLayout != null) {
            if (mLeft) {
                phoneScaleLayout.setGravity(Gravity.LEFT);
            } else {
                phoneScaleLayout.setGravity(Gravity.RIGHT);
            }
        }
        setLayoutParams(params);
        requestLayout();
        updateScaleBar();
    }

    private void updateRefreshButton() {
        // Does nothing while refreshButton is null, its starting value.
        if (refreshButton != null) {
            refreshButton.setText(DateUtils.formatChineseDate(System.currentTimeMillis()) +" refresh");
        }
    }
}
