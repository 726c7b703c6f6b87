/*
 * Lays out a list of strings as TextView or Button items that wrap into rows, and tracks which
 * item is chosen. addItemViews builds the children, and setGroupClickListener then gives each one
 * a click handler: a click chooses the item through chooseItemStyle, and a second click on the
 * chosen item unchooses it. Choice state is held in two maps: hashMap keeps a flag per position,
 * and keyHM keeps the chosen position under the current key. refreshView reads keyHM while it
 * disables items that no in-stock SKU supports. onMeasure takes its width from the spec and its
 * height from getViewHeight, which uses the same row-wrapping rule as onLayout.
 */
package com.evrovan.upd.x1.views;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.evrovan.upd.x1.R;
import com.evrovan.upd.x1.base.utils.DensityUtil;
import com.evrovan.upd.x1.bean.shopping.ShoppingGoodsDetailItem;
import com.evrovan.upd.x1.utils.LogUtil;
import com.evrovan.upd.x1.utils.StringUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * X is used only as the cast target for setItemPadding; the children themselves are created as
 * TextView or Button in addItemView.
 */
public class GoodsViewGroup<X extends TextView> extends ViewGroup {
    private static final String TAG = "IViewGroup";
    /**
     * HorInterval and VerInterval serve as the left and top margins and as the gaps between items
     * and rows, in both onLayout and getViewHeight.
     */
    private final int HorInterval = DensityUtil.dip2px(16);// 横向间隔距离
    private final int VerInterval = DensityUtil.dip2px(12);// 竖向间隔距离
    /**
     * viewWidth is set in onMeasure and is the width limit at which onLayout and getViewHeight
     * start a new row.
     */
    private int viewWidth, viewHeight;
    /**
     * The same list object passed to addItemViews is kept here, so getChooseText(position) reads
     * from it.
     */
    private ArrayList<String> mTexts = new ArrayList<>();
    private Context mContext;
    public static final String TEV_MODE = "TEVMODE";
    public static final String BTN_MODE = "BTNMODE";
    /**
     * For a TextView, textModePadding is the top and bottom padding and textMOdePaddingLR is the
     * side padding; a Button gets textModePadding on its sides only.
     */
    private int textModePadding = DensityUtil.dip2px(10);
    private int textMOdePaddingLR = DensityUtil.dip2px(10);

    private float itemTextSize = 12;
    /**
     * There are three item styles: Nor for normal, Pre for chosen, and Dis for the disabled style
     * that refreshView applies.
     */
    private int itemBGResNor = R.drawable.slidebar_bg;
    private int itemTextColorNor = Color.parseColor("#676767");

    private int itemBGResPre = R.drawable.slidebar_selected;
    private int itemTextColorPre = Color.parseColor("#F2486B");

    private int itemBGResDis = R.drawable.slidebar_dis;
    private int itemTextColorDis = Color.parseColor("#E0E2E6");

    /**
     * -1 means no choice. The value is read when setGroupClickListener sets the initial flags and
     * when setChooseItem decides whether to mark a position chosen.
     */
    private int choosePos = -1;
    /**
     * This map holds a chosen flag per child position. The click handler unboxes the entry for its
     * position, so setGroupClickListener fills in an entry for every child.
     */
    private HashMap<Integer, Boolean> hashMap = new HashMap<>();
    /**
     * Maps the current key to the chosen position. refreshView uses this entry so that it does not
     * restyle the chosen item.
     */
    private Map<String, Integer>keyHM = new HashMap<>();

    /**
     * Wires only the children that exist at call time, so it must run after addItemViews. It
     * resets every flag to false, sets the flag at choosePos to true, and replaces any earlier
     * click handlers.
     */
    public void setGroupClickListener(OnGroupItemClickListener onGroupItemClickListener) {
        this.onGroupItemClickListener = onGroupItemClickListener;
        for (int i = 0; i < getChildCount(); i++) {
            // An anonymous class can capture only effectively final locals, so a fresh copy of i
            // is made on each pass of the loop.
            int itemPos = i;// 点击事件代理事件不能取i为参数
            TextView childAt = (TextView) getChildAt(i);
            hashMap.put(i, false);
            if (choosePos == i) {
                hashMap.put(i, true);
            }

            childAt.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (hashMap.get(itemPos)) {// 已选中项再次点击则取消选择
                        hashMap.put(itemPos, false);
                        onGroupItemClickListener.onGroupItemUnChoose(itemPos);
                        // clearItemStyleChoose resets only enabled children, so items refreshView
                        // disabled stay disabled.
                        clearItemStyleChoose();
                    } else {// 被选择的点击条目
                        // chooseItemStyle restyles the item, records the choice in both maps and
                        // notifies the listener.
                        chooseItemStyle(itemPos);

                    }

                }
            });
        }
    }

    /**
     * Clears all enabled items first, so at most one enabled item shows the chosen style. For
     * example, calling chooseItemStyle(2) on three children resets them, styles child 2, sets
     * hashMap[2] = true and keyHM[key] = 2, and then calls onGroupItemClick(2).
     */
    public void chooseItemStyle(int position) {
        clearItemStyleChoose();
        // A position at or beyond the child count only clears the styles; no state is recorded and
        // the listener is not called.
        if (position < getChildCount()) {
            TextView childAt = (TextView) getChildAt(position);
            childAt.setBackgroundResource(itemBGResPre);
            childAt.setTextColor(itemTextColorPre);
            setItemPadding((X) childAt);
            hashMap.put(position, true);
            // Records the choice under whatever key setKey last supplied.
            keyHM.put(key,position);
            onGroupItemClickListener.onGroupItemClick(position);
        }
    }

    //在设置监听事件之前调用
    public void setChoosePos(int choosePos) {
        this.choosePos = choosePos;
    }

    public int getChoosePos() {
        return choosePos;
    }

    /**
     * Restyles all children through clearItemsStyle, which also re-enables them. Only a selected
     * position equal to choosePos is marked chosen again.
     */
    public void setChooseItem(boolean select, int position) {
        // clearItemsStyle also resets every flag and re-enables every item, including items that
        // refreshView disabled.
        clearItemsStyle();
        if (position < getChildCount()) {
            if (select) {
                TextView childAt1 = (TextView) getChildAt(position);
                childAt1.setBackgroundResource(itemBGResPre);
                childAt1.setTextColor(itemTextColorPre);
                setItemPadding((X) childAt1);
            } else {
                TextView childAt1 = (TextView) getChildAt(position);
                childAt1.setBackgroundResource(itemBGResNor);
                childAt1.setTextColor(itemTextColorNor);
                setItemPadding((X) childAt1);
            }
            if (select && choosePos == position) {
                hashMap.put(position, true);
            }

        }
    }

    /**
     * Records the choice in both maps without changing any item's style.
     */
    public void setChoose(int choosePos) {//选中状态
        hashMap.put(choosePos, true);
        keyHM.put(key,choosePos);
    }

    /**
     * Removes this group's key entry outright, whatever position it held.
     */
    public void setUnChoose(int choosePos){ //未选中状态
        hashMap.put(choosePos,false);
        keyHM.remove(key);
    }

    /**
     * keyHM belongs to this instance, so with a single key it holds at most one entry.
     */
    private String key;

    public void setKey(String key) {
        this.key = key;
    }

    /**
     * This is called after every background change, because setting a background resource can
     * replace the view's padding with the drawable's padding.
     */
    private void setItemPadding(X tv) {
        if (tv instanceof Button) {
            tv.setPadding(textModePadding, 0, textModePadding, 0);
        } else {
            tv.setPadding(textMOdePaddingLR, textModePadding, textMOdePaddingLR, textModePadding);
        }
    }

    /**
     * Resets every child to the normal style, whether or not it is enabled.
     */
    public void clearItemsStyle() {
        for (int i = 0; i < getChildCount(); i++) {
            TextView childAt = (TextView) getChildAt(i);
            childAt.setBackgroundResource(itemBGResNor);
            childAt.setTextColor(itemTextColorNor);
            setItemPadding((X) childAt);
            hashMap.put(i, false);
            childAt.setEnabled(true);
        }
    }

    /**
     * Unlike clearItemsStyle, this leaves disabled children's style and flag unchanged.
     */
    public void clearItemStyleChoose() {
        for (int i = 0; i < getChildCount(); i++) {
            TextView childAt = (TextView) getChildAt(i);
            if (childAt.isEnabled()) {
                childAt.setBackgroundResource(itemBGResNor);
                childAt.setTextColor(itemTextColorNor);
                setItemPadding((X) childAt);
                hashMap.put(i, false);
                childAt.setEnabled(true);
            }
        }
    }

    /**
     * chooseItemStyle calls this listener directly, so setGroupClickListener must have supplied it
     * first.
     */
    private OnGroupItemClickListener onGroupItemClickListener;

    /**
     * onGroupItemClick fires after a position is chosen. onGroupItemUnChoose fires when the chosen
     * item is clicked again.
     */
    public interface OnGroupItemClickListener {
        void onGroupItemClick(int position);

        void onGroupItemUnChoose(int position);
    }

    public GoodsViewGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    public GoodsViewGroup(Context context) {
        this(context, null);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // For example, an EXACTLY 1000 px width spec gives viewWidth = 1010. The height spec
        // result is stored, but the final height comes from getViewHeight.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        viewWidth = measureWidth(widthMeasureSpec) + 10;
        viewHeight = measureHeight(heightMeasureSpec) + 60;
        // The children must be measured before getViewHeight runs, because it reads their measured
        // sizes.
        measureChildren(widthMeasureSpec, heightMeasureSpec);
        setMeasuredDimension(viewWidth, getViewHeight());// 最终息数调用

    }

    /**
     * With UNSPECIFIED this returns 0, so viewWidth becomes 10 and every item is placed on its own
     * row.
     */
    private int measureWidth(int wms) {
        int wSpecMode = MeasureSpec.getMode(wms);
        int wSpecSize = MeasureSpec.getSize(wms);
        switch (wSpecMode) {
            case MeasureSpec.AT_MOST:
            case MeasureSpec.EXACTLY:
                return wSpecSize;
        }
        return 0;
    }

    /**
     * With UNSPECIFIED this falls back to the view's suggested minimum height.
     */
    private int measureHeight(int hms) {
        int hSpecMode = MeasureSpec.getMode(hms);
        int hSpecSize = MeasureSpec.getSize(hms);
        switch (hSpecMode) {
            case MeasureSpec.UNSPECIFIED:
                return getSuggestedMinimumHeight();
            case MeasureSpec.AT_MOST:
            case MeasureSpec.EXACTLY:
                return hSpecSize;
        }
        return 0;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Items are placed left to right from (HorInterval, VerInterval). For example, with
        // HorInterval 48, viewWidth 600 and items 200 wide, the first item goes at x = 48 and
        // usedWidth becomes 296. The second fits because 296 + 248 = 544 ≤ 600, so it goes at x =
        // 296. The third wraps because 544 + 248 > 600.
        int usedWidth = HorInterval;
        int usedHeight = VerInterval;
        for (int i = 0; i < getChildCount(); i++) {
            View childAt = getChildAt(i);
            int heightSpace = childAt.getMeasuredHeight();
            int widthSpace = childAt.getMeasuredWidth();
            int nextPos = getNextHorLastPos(i);
            // When an item wraps, the row advances by the height of the wrapping item plus
            // VerInterval.
            if (usedWidth + nextPos > viewWidth) {
                usedWidth = HorInterval;
                usedHeight += heightSpace + VerInterval;
            }
            childAt.layout(usedWidth, usedHeight, usedWidth + widthSpace, usedHeight + heightSpace);
            usedWidth += (widthSpace + HorInterval);
        }

    }

    /**
     * Applies the same wrap test as onLayout to find where the last row ends. For example, two
     * rows of items 100 tall with VerInterval 36 give 136 + 136 = 272, which is the bottom edge of
     * the second row; no margin is added below it.
     */
    private int getViewHeight() {
        int usedWidth = HorInterval;
        int usedHeight = VerInterval;
        if (getChildCount() > 0) {
            // The first row's height is counted up front, so the loop adds height only when a wrap
            // occurs.
            usedHeight = getChildAt(0).getMeasuredHeight() + VerInterval;
        }
        for (int i = 0; i < getChildCount(); i++) {
            View childAt = getChildAt(i);
            int heightSpace = childAt.getMeasuredHeight();
            int widthSpace = childAt.getMeasuredWidth();
            int nextPos = getNextHorLastPos(i);
            if (usedWidth + nextPos > viewWidth) {
                usedWidth = HorInterval + widthSpace + HorInterval;
                usedHeight += heightSpace + VerInterval;
            } else {
                usedWidth += widthSpace + HorInterval;
            }
        }
        return usedHeight;
    }

    /**
     * Returns the width that item i itself takes up, its measured width plus one gap.
     */
    private int getNextHorLastPos(int i) {
        View nextView = getChildAt(i);
        int nextWidth = nextView.getMeasuredWidth();
        return nextWidth + HorInterval;
    }

    /**
     * refreshView pairs the property list with the children by index: property i controls the
     * style of child i.
     */
    private List<ShoppingGoodsDetailItem.SkusProperty> skusPropertyList;
    private List<ShoppingGoodsDetailItem.SkusBean> skusBeanList;

    public void setSkusBeanList(List<ShoppingGoodsDetailItem.SkusProperty> skusPropertyList, List<ShoppingGoodsDetailItem.SkusBean> skusBeanList) {
        this.skusPropertyList = skusPropertyList;
        this.skusBeanList = skusBeanList;

    }

    /**
     * For each property i, searches the SKUs for one with stock that is compatible with the
     * current selection. If none is found, child i gets the disabled style and is disabled. If one
     * is found and keyHM holds a position under key other than i, child i is restored to normal.
     * The property list must not be longer than the child count.
     */
    public void refreshView(int vid, String skuVids, int currentQuantity, boolean isNormal) {
        String[] vidsStr = new String[0];
        if (!StringUtils.isBlank(skuVids)) {
            // With non-normal mode, a blank skuVids leaves this array empty, so every SKU is
            // skipped and every child is disabled.
            vidsStr = skuVids.split(", ");
        }
        if (skusPropertyList != null && skusPropertyList.size() > 0) {
            for (int i = 0; i < skusPropertyList.size(); i++) {
                ShoppingGoodsDetailItem.SkusProperty skusProperty = skusPropertyList.get(i);
                boolean isOutStock = false;
                boolean isContain;
                if (skusBeanList != null && skusBeanList.size() > 0) {
                    // The first qualifying SKU ends the search for this property.
                    LOOKFOR:
                    for (ShoppingGoodsDetailItem.SkusBean skusBean : skusBeanList) {
                        // The SKU's vids string is split at ", " so that only whole ids match.
                        if (isNormal) {
                            if (StringUtils.isBlank(skusBean.getSkuVids())) {
                                continue;
                            }
                            List<String> skuVidList = Arrays.asList(skusBean.getSkuVids().split(", "));
                            // Ids are compared as strings, so vid is turned into its decimal text.
                            if (skuVidList.contains(vid + "")) {
                                if (skuVidList.contains(skusProperty.getVid() + "")) {
                                    if (skusBean.getQuantity() > 0) {
                                        LogUtil.e(TAG, "正常展示");
                                        isOutStock = true;
                                        break LOOKFOR;
                                    }
                                }
                            }
                        } else {
                            if (vidsStr == null || vidsStr.length <= 0) {
                                continue;
                            }
                            isContain = true;
                            if (StringUtils.isBlank(skusBean.getSkuVids())) {
                                continue;
                            }
                            List<String> skuVidList = Arrays.asList(skusBean.getSkuVids().split(", "));
                            // Every comma-separated id in skuVids must be one of this SKU's vids.
                            for (int j = 0; j < vidsStr.length; j++) {
                                if (!skuVidList.contains(vidsStr[j])) {
                                    isContain = false;
                                }
                            }
                            // For example, with skuVids "3, 7", an SKU with vids "3, 7, 12" and
                            // quantity 5 qualifies for the property with vid 12, but not for the
                            // property with vid 9.
                            if (StringUtils.isBlank(skusBean.getSkuVids()) || isNormal || !isContain || !skuVidList.contains(skusProperty.getVid() + "") || skusBean.getQuantity() <= 0) {
                                continue;
                            }
                            isOutStock = true;
                            break LOOKFOR;
                        }
                    }
                }
                // A disabled view does not respond to clicks, and clearItemStyleChoose skips it.
                if (isOutStock == false) {
                    TextView childAt = (TextView) getChildAt(i);
                    childAt.setBackgroundResource(itemBGResDis);
                    childAt.setTextColor(itemTextColorDis);
                    setItemPadding((X) childAt);
                    childAt.setEnabled(false);
                } else {
                    // An available child is restored only when this group has a recorded choice;
                    // the recorded position keeps its chosen style.
                    if (keyHM != null && keyHM.containsKey(key)) {
                        if (keyHM.get(key) != i) {
                            TextView childAt = (TextView) getChildAt(i);
                            childAt.setBackgroundResource(itemBGResNor);
                            childAt.setTextColor(itemTextColorNor);
                            setItemPadding((X) childAt);
                            childAt.setEnabled(true);
                        }
                    }
                }
            }
        }
    }

    /**
     * Replaces all children but leaves hashMap as it was; call setGroupClickListener afterwards so
     * the new items get click handlers.
     */
    public void addItemViews(ArrayList<String> texts, String itemMode) {// 使能继承集合
        this.mTexts = texts;
        removeAllViews();
        for (String string : texts) {
            addItemView(string, itemMode);
        }

    }

    /**
     * Styles each new item from the current field values, so the style setters must be called
     * before addItemViews to affect new items.
     */
    private void addItemView(String string, String itemMode) {
        TextView childAt = null;
        switch (itemMode) {// 可根据不同模式添加不同样式条目
            case BTN_MODE:
                childAt = new Button(mContext);
                break;
            case TEV_MODE:
                childAt = new TextView(mContext);
                break;
        }
        LayoutParams ly = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        childAt.setLayoutParams(ly);
        // This setTextSize overload treats the value as scaled pixels (sp).
        childAt.setTextSize(itemTextSize);
        childAt.setBackgroundResource(itemBGResNor);
        setItemPadding((X) childAt);
        childAt.setTextColor(itemTextColorNor);
        childAt.setText(string);
        addView(childAt);

    }

    /**
     * A negative position such as the default choosePos of -1 returns null.
     */
    public String getChooseText(int position) {
        if (position >= 0) {
            return mTexts.get(position);
        } else {
            return null;
        }
    }

    /**
     * The text size is read only when items are created, unlike the color and background setters,
     * which also affect later restyles.
     */
    public void setItemTextSize(float itemTextSize) {
        this.itemTextSize = itemTextSize;
    }

    public void setItemBGResNor(int itemBGResNor) {
        this.itemBGResNor = itemBGResNor;
    }

    public void setItemTextColorNor(int itemTextColorNor) {
        this.itemTextColorNor = itemTextColorNor;
    }

    public void setItemBGResPre(int itemBGResPre) {
        this.itemBGResPre = itemBGResPre;
    }

    public void setItemTextColorPre(int itemTextColorPre) {
        this.itemTextColorPre = itemTextColorPre;
    }

}
