package com.evrovan.upd.x1.activity;

import android.os.AsyncTask;

import com.evrovan.upd.x1.adapter.PhoneContactAdapter;
import com.evrovan.upd.x1.bean.PhoneContactBean;
import com.evrovan.upd.x1.database.ContactDao;
import com.evrovan.upd.x1.widget.sortlistview.PinyinComparator;

import java.util.Collections;
import java.util.List;

/**
 * Reads the phone's contacts off the main thread, sorts them by letter and shows them in
 * PhoneContactActivity.
 */
class LoadContactsTask extends AsyncTask<Void, Void, List<PhoneContactBean>> {
    private final PhoneContactActivity activity;

    LoadContactsTask(PhoneContactActivity activity) {
        this.activity = activity;
    }

    @Override
    protected List<PhoneContactBean> doInBackground(Void... voids) {
        List<PhoneContactBean> list = ContactDao.getInstance().readAll(activity);
        Collections.sort(list, new PinyinComparator());
        return list;
    }

    @Override
    protected void onPostExecute(List<PhoneContactBean> list) {
        activity.contacts = list;
        activity.adapter = new PhoneContactAdapter(activity, list);
        activity.contactList.setAdapter(activity.adapter);
    }
}
