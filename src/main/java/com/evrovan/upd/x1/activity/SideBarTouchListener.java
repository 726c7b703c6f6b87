package com.evrovan.upd.x1.activity;

import com.evrovan.upd.x1.widget.sortlistview.SideBar;

/**
 * Scrolls the contact list of PhoneContactActivity to the first contact of the touched letter.
 */
class SideBarTouchListener implements SideBar.OnLetterChangedListener {
    private final PhoneContactActivity activity;

    SideBarTouchListener(PhoneContactActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onLetterChanged(String s) {
        if (activity.adapter == null) return;
        int position = activity.adapter.getPositionForSection(s.charAt(0));
        if (position != -1) {
            activity.contactList.setSelection(position);
        }
    }
}
