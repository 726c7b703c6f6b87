/*
 * Merges nearby teammates into shared GroupOverlay markers. addGroup pushes member lists onto a
 * stack, and invalidate pops each one, reuses a queued overlay or builds a new one, fills it and
 * hides each member's own overlay. clear sends every current group overlay back to the reuse queue
 * and drops pending lists, so a redraw calls clear, then addGroup per group, then invalidate.
 */
package com.evrovan.upd.x1.map;

import android.view.View;

import com.evrovan.tm.commonlib.log.client.Logu;
import com.evrovan.upd.x1.bean.PositionBean;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Stack;

/**
 * 队友聚合管理类
 */
public class GroupManager {
    //缓存GroupOverlay，提高效率
    private Queue<GroupOverlay> overlayStack;
    /**
     * Created lazily by the first addGroup; invalidate pops it, so the last list pushed is drawn
     * first.
     */
    private Stack<List<PositionBean>> groupStack;
    private X1MapView mMapView;
    private BaseOverlay.GroupListener groupListener;
    /**
     * Group overlays in use now; clear moves them into the reuse queue and invalidate refills it.
     */
    private List<GroupOverlay> overlayList;

    public GroupManager(X1MapView mapView, BaseOverlay.GroupListener groupListener) {
        this.mMapView = mapView;
        this.groupListener = groupListener;
        overlayStack = new LinkedList<>();
        overlayList = new ArrayList<>();
    }

    public void addGroup(List<PositionBean> roles) {
        //先入，后出
        Logu.d("roles.size=" + roles.size());
        if (groupStack == null) {
            groupStack = new Stack<>();
        }
        groupStack.push(roles);
    }

    public List<GroupOverlay> getOverlayList() {
        return overlayList;
    }

    public void clear(int retainCount) {
        Logu.d("clear retainCount=" + retainCount);
        overlayStack.clear();
        if (groupStack != null) {
            groupStack.clear();
        }
        int index = 0;
        for (GroupOverlay overlay : overlayList) {
            // Overlays at index 0 through retainCount stay on the map; e.g. retainCount 1 keeps
            // the first two and hides and removes the rest. Each overlay, kept or not, goes into
            // the reuse queue.
            if (index > retainCount) {
                overlay.setVisibility(View.INVISIBLE);
                if (overlay.annov != null) {
                    mMapView.removeAnnotationView(overlay.annov);
                }
            }
            overlayStack.offer(overlay);
            index++;
        }
        overlayList.clear();
    }

    /**
     * The map parameter holds role overlays keyed by user id and shadows the field, which is
     * reached through this.
     */
    public void invalidate(Map<String, BaseOverlay> overlayList, boolean enable) {
        if (groupStack == null) {
            Logu.e("invalidate groupStack=null");
            return;
        }
        Logu.e("GroupOverlay 的个数：" + groupStack.size());
        while (!groupStack.isEmpty()) {
            List<PositionBean> groupBeans = groupStack.pop();
            Logu.d("overlayStack.size=" + overlayStack.size());
            GroupOverlay overlay;
            // A queued overlay is reused before a new one is built; a removed one still holds its
            // annotation view, and showOnMap adds it back to the map.
            if (!overlayStack.isEmpty()) {
                overlay = overlayStack.poll();
            } else {
                overlay = new GroupOverlay(mMapView, groupListener);
                if (enable) {
                    overlay.setEnable(false);
                }
            }
            this.overlayList.add(overlay);
            overlay.addPositionBeans(groupBeans);
            for (PositionBean roleGroup : groupBeans) {
                // Each member's own overlay must be a RoleOverlay because of the cast; members
                // with no entry are skipped, leaving the group marker as the only sign of the
                // others.
                RoleOverlay roleoverlay = (RoleOverlay) overlayList.get(roleGroup.user_id);
                if (roleoverlay != null) {
                    roleoverlay.setVisibility(View.INVISIBLE);
                }
            }
            overlay.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Returns the user's own overlay when visible, else the first group holding the user (isExist
     * skips invisible groups), else the own overlay even if hidden or null.
     */
    public BaseOverlay findOverlayById(Map<String, BaseOverlay> overlays, String userId) {
        BaseOverlay leader = overlays.get(userId);
        if (leader != null && leader.getVisibility() == View.VISIBLE) {
            return leader;
        }
        for (GroupOverlay groupoverlay : overlayList) {
            if (groupoverlay.isExist(userId)) {
                return groupoverlay;
            }
        }
        return leader;
    }

    public void refreshTime() {
        if (overlayList != null && overlayList.size() > 0) {
            for (GroupOverlay groupoverlay : overlayList) {
                if (groupoverlay.getVisibility() != View.VISIBLE) {
                    continue;
                }
            }
        }
    }

    public void setAllEnable(Map<String, BaseOverlay> rivals, String leaderId, boolean enable) {
        // Entries are copied to a list before iterating; the leader's own overlay is left alone
        // and only visible groups change.
        List<Map.Entry<String, BaseOverlay>> list = new ArrayList<>(rivals.entrySet());
        for (Map.Entry<String, BaseOverlay> entry : list) {
            if (!entry.getKey().equals(leaderId))
                entry.getValue().setEnable(enable);
        }
        for (GroupOverlay groupOverlay : overlayList) {
            if (groupOverlay.getVisibility() == View.VISIBLE) {
                groupOverlay.setEnable(enable);
            }
        }
    }

    /**
     * Only groups whose visibility is exactly VISIBLE are searched; the first listing the user
     * wins, and null means no such group.
     */
    public GroupOverlay findGroupOverlayById(String userId) {
        for (GroupOverlay groupOverlay : overlayList) {
            if (groupOverlay.getVisibility() == View.VISIBLE) {
                List<PositionBean> lists = groupOverlay.getList();
                if (lists != null && !lists.isEmpty()) {
                    for (PositionBean positionBean : lists) {
                        if (positionBean.getUser_id().equals(userId)) {
                            return groupOverlay;
                        }
                    }
                }
            }
        }
        return null;
    }

    /**
     * 所有可见的
     */
    public List<BaseOverlay> getAllVisibleOverlay(Map<String, BaseOverlay> roles) {
        // Role overlays come first, then visible groups; each role overlay needs its annotation
        // view, since getVisibility reads it directly.
        List<BaseOverlay> visibleOverlays = new ArrayList<>();
        List<Map.Entry<String, BaseOverlay>> list = new ArrayList<>(roles.entrySet());
        for (Map.Entry<String, BaseOverlay> entry : list) {
            BaseOverlay overlay = entry.getValue();
            if(overlay.getVisibility() == View.VISIBLE) {
                visibleOverlays.add(overlay);
            }
        }
        for(GroupOverlay overlay: overlayList) {
            if(overlay.getVisibility() == View.VISIBLE) {
                visibleOverlays.add(overlay);
            }
        }
        return visibleOverlays;
    }

}
