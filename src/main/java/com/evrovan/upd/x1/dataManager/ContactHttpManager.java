/*
 * Static helpers that carry a device's contact list between the server, the local ContactDao cache
 * and UI callers. Each network method builds a string map that includes the session token, passes
 * it to an HttpPresenter call with an anonymous SubscriberListener, and reports back through the
 * optional HttpListener. Fetch methods rebuild the cached rows per device id from the server
 * reply. Edit methods send one contact or a whole list, and most of them touch the cache only
 * after a 200 reply. Server error messages are mostly shown as toasts, and transport errors as the
 * generic network-failure string.
 */
package com.evrovan.upd.x1.dataManager;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.evrovan.upd.x1.R;
import com.evrovan.upd.x1.bean.ContactAddResultBean;
import com.evrovan.upd.x1.bean.ContactBean;
import com.evrovan.upd.x1.bean.ContactDataBean;
import com.evrovan.upd.x1.bean.PhoneContactInfoBean;
import com.evrovan.upd.x1.bean.PhoneCustomRoleIdbean;
import com.evrovan.upd.x1.bean.RingBean;
import com.evrovan.upd.x1.bean.TimocontactRingListBean;
import com.evrovan.upd.x1.database.ContactDao;
import com.evrovan.upd.x1.http.ApiException;
import com.evrovan.upd.x1.http.Converter.HttpPresenter;
import com.evrovan.upd.x1.http.entity.HttpData;
import com.evrovan.upd.x1.http.utils.subscribers.SubscriberListener;
import com.evrovan.upd.x1.utils.LocalVariable;
import com.evrovan.upd.x1.utils.LogUtil;
import com.evrovan.upd.x1.utils.StringUtils;
import com.evrovan.upd.x1.utils.ToastUtil;
import com.evrovan.upd.x1.utils.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ContactHttpManager extends BaseHttpManager {

    /**
     * Log tag used by syncPhoneToServer.
     */
    private static String TAG = ContactHttpManager.class.getSimpleName();

    /**
     * Orders contacts ascending by idx: the result is o1.idx - o2.idx, so idx 3 against idx 5
     * gives -2 and the first contact sorts earlier.
     */
    static Comparator<ContactBean> comparator = new Comparator<ContactBean>() {

        @Override
        public int compare(ContactBean o1, ContactBean o2) {
            int t = o1.idx - o2.idx;
            if(t != 0){
                return o1.idx - o2.idx;
            }else{
                return o1.idx - o2.idx;
            }
        }
    };

    /**
     * 日志输出用的参数副本,不包含 token
     */
    private static String paramsForLog(Map<String, String> params) {
        // The caller's map is copied first because that same map is sent afterwards, and removing
        // the token from it directly would drop the token from the request.
        HashMap<String, String> copy = new HashMap<>(params);
        copy.remove("token");
        return copy.toString();
    }

    /**
     * 获取手机通讯录
     */

    public static void getTimo2Contact(final String baby_id, final HttpListener listener){
        // Fetches the contacts of every device in one call and rewrites the whole cache. Only the
        // list whose device user_id equals baby_id is returned, and baby_id must be non-null for
        // the equals check.
        final HashMap<String, String> params = new HashMap<>();
        params.put("token", lv.getToken());

        HttpPresenter.getInstance().phoneContactInfo(params, new SubscriberListener<HttpData<PhoneContactInfoBean>>() {

            @Override
            public void onNext(HttpData<PhoneContactInfoBean> o) {
                super.onNext(o);
                List<ContactBean> myList = new ArrayList<>();
                Gson  gson = new Gson();
                if (o.getCode() == 200){
                    if (o.getData() != null && o.getData().getBabys() != null) {
                        // The cache is cleared only when a babys list arrived. A 200 reply without
                        // data keeps the old rows, and the listener still gets an empty list.
                        ContactDao.getInstance().delAllContact();
                        List<PhoneContactInfoBean.BabysBean> allTimocontact = o.getData().getBabys();
                        if (allTimocontact!=null){
                            for (int i = 0; i < allTimocontact.size(); i++) {
                                String user_id = "";
                                PhoneContactInfoBean.BabysBean babysBean = allTimocontact.get(i);
                                if (!TextUtils.isEmpty(babysBean.getUser_id())){
                                    user_id = babysBean.getUser_id();
                                    // A device with an empty user_id skips this delete, and its
                                    // contacts are still inserted below under the empty string.
                                    ContactDao.getInstance().delContactForTimo(user_id);
                                }
                                if (babysBean.getContacts() != null) {
                                    final List<ContactBean> contacts = babysBean.getContacts();
                                    //对通讯录进行一次排序
                                    Collections.sort(contacts, comparator);
                                    if (contacts != null && contacts.size() > 0) {
                                        for (int j = 0; j < contacts.size(); j++) {
                                            // A contact without a positive id gets a placeholder
                                            // of the current time plus its position, so ids made
                                            // in one pass differ: time T gives T for j=0 and T+2
                                            // for j=2.
                                            if (contacts.get(j).user_id <= 0) {
                                                contacts.get(j).user_id = System.currentTimeMillis()+j;
                                            }
                                            contacts.get(j).idx = (j + 1);
                                        }
                                        // If several devices share baby_id, clearing first means
                                        // the last one wins.
                                        if (baby_id.equals(user_id)){
                                            myList.clear();
                                            myList.addAll(contacts);
                                            Utils.setLog("contacts  1111:"+gson.toJson(babysBean.getContacts()));
                                        }
                                        ContactDao.getInstance().insertT2(user_id,contacts);

                                    }
                                }
                            }
                        }


                    }
                    // The listener gets an empty list when no device matched baby_id.
                    if (listener != null){
                        listener.onSuccess(myList);
                    }
                }else {
                    // On a non-200 code the listener is never called, and a toast appears only if
                    // a message came back.
                    if (!TextUtils.isEmpty(o.getMessage())){
                        ToastUtil.showShort(o.getMessage());
                    }
                }
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                ToastUtil.showShort(R.string.netfail);
            }
        });
    }

    /**
     * Renumbers idx to 1..n in the given order, which changes the caller's objects, then sends the
     * whole list as JSON under "contacts". The local cache is not changed here.
     */
    public static void postDelContactT2(final String oneTimoId, List<ContactBean> list, final HttpListener listener){
        if (list != null && list.size()>0){
            for (int i = 0; i < list.size(); i++) {
                list.get(i).idx = (i + 1);
            }
        }

        HashMap<String, String> params = new HashMap<>();
        params.put("token", lv.getToken());
        params.put("user_id", oneTimoId);
        params.put("contacts", gson.toJson(list));

        // Logged through paramsForLog so the token stays out of the log.
        LogUtil.e("param", "post params=====" + paramsForLog(params));

        HttpPresenter.getInstance().timocontactControl(params, new SubscriberListener<HttpData>() {
            @Override
            public void onNext(HttpData o) {
                super.onNext(o);
                // Success is reported with no data. Failure shows only a toast.
                if (o.getCode() == 200){
                    if (listener != null){
                        listener.onSuccess();
                    }
                }else {
                    if (!Utils.isEmpty(o.getMessage())){
                        ToastUtil.showShort(o.getMessage());
                    }
                }
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                ToastUtil.showShort(R.string.netfail);
            }
        });
    }

    /**
     * Sends the full list for timoId through the same endpoint as postDelContactT2, and after a
     * 200 reply replaces that device's cached rows with it. The list must be non-null, since the
     * success path calls size() on it.
     */
    public static void  syncPhoneToServer(final String timoId, final List<ContactBean> list, final HttpListener listener){
        HashMap<String, String> params = new HashMap<>();
        params.put("token", lv.getToken());
        params.put("user_id", timoId);
        params.put("contacts", gson.toJson(list));

        LogUtil.d(TAG, "syncPhoneToServer  1111 :"+paramsForLog(params));
        HttpPresenter.getInstance().timocontactControl(params, new SubscriberListener<HttpData>() {
            @Override
            public void onNext(HttpData o) {
                super.onNext(o);
                int code = o.getCode();
                if (code==200){
                    ContactDao.getInstance().delContactForTimo(timoId);
                    // Placeholder ids are assigned after the request was built, so the server
                    // received the non-positive values while the cache stores the time-based ones.
                    // The same list objects are changed.
                    for (int i = 0; i < list.size(); i++) {
                        if (list.get(i).user_id <= 0) {
                            list.get(i).user_id = System.currentTimeMillis()+i;
                        }
                    }
                    ContactDao.getInstance().insertT2(timoId,list);

                    if (listener != null){
                        listener.onSuccess();
                    }
                }else {
                    // onFailure is called only when the server sent a non-empty message. Otherwise
                    // a failed sync reaches the caller with no callback at all.
                    if (!Utils.isEmpty(o.getMessage())){
                        if (listener != null){
                            listener.onFailure(code,o.getMessage());
                        }
                    }
                }
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                ToastUtil.showShort(R.string.netfail);
            }
        });

    }

    /**
     * Fetches the ring list for one device, stores it as JSON through lv, then hands the list to
     * the listener.
     */
    public static void getT2RoleList(final String oneTimoId, final HttpListener listener){
        HashMap<String, String> params = new HashMap<>();
        params.put("user_id", oneTimoId);
        params.put("token", lv.getToken());

        HttpPresenter.getInstance().timocontactRingList(params, new SubscriberListener<HttpData<TimocontactRingListBean>>() {
            @Override
            public void onNext(HttpData<TimocontactRingListBean> o) {
                super.onNext(o);
                // A non-200 code or missing data ends the call silently, with no toast and no
                // callback.
                if (o.getCode()!=200 || o.getData()==null){
                    return;
                }
                // Stored before the listener runs, so callers that read the saved rings from the
                // callback already see the new value.
                lv.setRings(new Gson().toJson(o.getData().getRings()));
                List<RingBean> rings = o.getData().getRings();
                if (listener != null){
                    listener.onSuccess(rings);
                }

            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                ToastUtil.showShort(R.string.netfail);
            }
        });
    }

    /**
     * 获取自定义角色id
     *
     */

    public static void getCustomRoleT2(String phoneName, final HttpListener listener){
        // Sends a role name and returns the server's role_voice_id for it.
        HashMap<String, String> params = new HashMap<>();
        params.put("roleName", phoneName);
        params.put("token", lv.getToken());

        HttpPresenter.getInstance().phoneCustomRoleId(params, new SubscriberListener<HttpData<PhoneCustomRoleIdbean>>() {
            @Override
            public void onNext(HttpData<PhoneCustomRoleIdbean> o) {
                super.onNext(o);
                if (o.getCode() == 200){
                    // A 200 reply without data produces no callback.
                    if (o.getData() != null && listener != null){
                        listener.onSuccess(o.getData().getRole_voice_id());
                    }
                }else {
                    if (!TextUtils.isEmpty(o.getMessage())){
                        ToastUtil.showShort(o.getMessage());
                    }
                }
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                ToastUtil.showShort(R.string.netfail);
            }
        });
    }

    /**
     * 请求通讯录
     */
    public static void getTimocontact(final String baby_id,final HttpListener listener) {

        // Unlike the other fetches, the reply arrives as a ContactDataBean with no code field.
        // Server errors come through onApiException instead.
        LocalVariable localVariable = LocalVariable.getInstance();
        HashMap<String, String> params = new HashMap<>();
        params.put("token", localVariable.getToken());
        params.put("baby_id", baby_id);
        HttpPresenter.getInstance().getContactInfo(params, new SubscriberListener<ContactDataBean>() {
            @Override
            public void onNext(ContactDataBean o) {
                super.onNext(o);

                if (o.contacts != null) {
                    // 如果有auto_answer_contacts
                    // 则将auto_answer_contacts列表中相同 user_id 和contact_type 的contacts中 auto_answer=1
                    if (o.auto_answer_contacts != null) {
                        // Marks auto-answer on the contacts: for each auto-answer entry, the first
                        // contact with the same user_id and contact_type gets auto_answer=1. The
                        // break stops after that first match, and contacts missing from the
                        // auto-answer list keep the value the server sent.
                        for (ContactDataBean.AutoAnswerBean auto_answer_contact : o.auto_answer_contacts) {
                            for (ContactBean contact : o.contacts) {
                                if (contact.user_id == auto_answer_contact.user_id && contact.contact_type == auto_answer_contact.contact_type){
                                    contact.auto_answer  = 1;
                                    break;
                                }
                            }
                        }
                    }
                    // An empty list does not clear the cache, so old rows for baby_id stay while
                    // the listener receives the empty list.
                    if (o.contacts.size() > 0) {
                        ContactDao.getInstance().delContactForTimo(baby_id);
                        ContactDao.getInstance().replace(baby_id,o.contacts);
                    }

                    if (listener != null) {
                        listener.onSuccess(o.contacts);
                    }
                } else {
                    // A reply without a contacts field is reported as failure with no arguments.
                    if (listener != null) {
                        listener.onFailure();
                    }
                }
            }

            @Override
            public void onApiException(ApiException e) {
                super.onApiException(e);
                if (StringUtils.isNotBlank(e.getMsg())) {
                    ToastUtil.showShort(e.getMsg());
                }
            }
        });

    }

    /**
     * 添加联系人
     */
    public static void addTimocontact(Context context, final String user_id, final ContactBean contactBean,final HttpListener listener) {

        // Here user_id is the device, and contactBean.user_id is the contact's own id, which the
        // server assigns.
        LocalVariable localVariable = LocalVariable.getInstance();
        HashMap<String, String> params = new HashMap<>();
        params.put("user_id", user_id);
        params.put("name", contactBean.name);
        params.put("phone", contactBean.phone);
        // A missing or empty ext map is sent as an empty string rather than as JSON.
        if (contactBean.ext != null && contactBean.ext.size() > 0) {
            params.put("ext",gson.toJson(contactBean.ext));
        } else {
            params.put("ext", "");
        }

        params.put("portrait_id", contactBean.portrait_id);
        // Photo is left out entirely when null, rather than sent empty.
        if (contactBean.photo != null) {
            params.put("photo", contactBean.photo);
        }

        params.put("token", localVariable.getToken());
        HttpPresenter.getInstance().addContactItem(params, new SubscriberListener<ContactAddResultBean>() {
            @Override
            public void onNext(ContactAddResultBean o) {
                super.onNext(o);
                // Any non-null reply counts as success, since no code is checked. The contact is
                // then cached under the device id.
                if (o != null) {
                    // The server id is written back into the caller's ContactBean, so later
                    // updates and deletes on that object use it.
                    contactBean.user_id = o.id;
                    ContactDao.getInstance().replace(user_id,contactBean);
                    if(listener != null){
                        listener.onSuccess();
                    }
                }

            }

            @Override
            public void onApiException(ApiException e) {
                super.onApiException(e);
                if (StringUtils.isNotBlank(e.getMsg())) {
                    ToastUtil.showShort(e.getMsg());
                }
            }
        });
    }


    /**
     * Deletes one contact by its server id. Only the listener is told of success, and the local
     * cache is left for the caller to update.
     */
    public static void deleteTimocontact(Context context,final String user_id ,final long id,final HttpListener listener){

        LocalVariable localVariable = LocalVariable.getInstance();
        HashMap<String, String> params = new HashMap<>();
        params.put("user_id",user_id);
        params.put("id", "" + id);
        params.put("token", localVariable.getToken());
        HttpPresenter.getInstance().deleteContactItem(params, new SubscriberListener<HttpData>() {
            @Override
            public void onNext(HttpData o) {
                super.onNext(o);
                if (o.getCode() == 200){
                    if(listener != null){
                        listener.onSuccess();
                    }

                }else{
                    if (StringUtils.isNotBlank(o.getMessage())) {
                        ToastUtil.showShort(o.getMessage());
                    }
                }
            }
        });
    }

    public static void updateTimocontact(Context context, final String user_id , final ContactBean contactBean,final HttpListener listener){

        LocalVariable localVariable = LocalVariable.getInstance();
        HashMap<String, String> params = new HashMap<>();

        // The contact's server id goes under "id", and "user_id" names the device.
        params.put("id","" + contactBean.user_id);
        params.put("user_id",user_id);
        params.put("name", contactBean.name);
        params.put("phone", contactBean.phone);
        if (contactBean.ext != null && contactBean.ext.size() > 0) {
            params.put("ext", gson.toJson(contactBean.ext));
        } else {
            params.put("ext","");
        }
        params.put("gender",""+contactBean.gender);
        params.put("portrait_id",contactBean.portrait_id);
        if (contactBean.photo != null) {
            params.put("photo", contactBean.photo);
        }
        // Overwrites the earlier name entry with its string form.
        params.put("name", ""+ contactBean.name);
        params.put("role_type", ""+ contactBean.role_type);
        // The server key "type" carries contact_type.
        params.put("type",""+contactBean.contact_type);
        params.put("token", localVariable.getToken());
        HttpPresenter.getInstance().updateContactItem(params, new SubscriberListener<HttpData>() {
            @Override
            public void onNext(HttpData o) {
                super.onNext(o);
                // The local cache takes the edited contact only once the server accepts it.
                if (o.getCode() == 200){
                    ContactDao.getInstance().replace(user_id,contactBean);
                    if(listener != null){
                        listener.onSuccess();
                    }
                }else{
                    if (StringUtils.isNotBlank(o.getMessage())) {
                        ToastUtil.showShort(o.getMessage());
                    }
                }
            }
        });
    }

    /**
     * 修改亲情号码自动接听,并保存至数据库
     */
    public static void updateContactAutoAnswerSwitch(Context context, final String user_id , final ContactBean contactBean,final HttpListener listener){
        // Sends the auto-answer switch for one contact. contactBean.auto_answer must already hold
        // the new value, for example 1 sent as "1".
        LocalVariable localVariable = LocalVariable.getInstance();
        HashMap<String, String> params = new HashMap<>();

        params.put("user_id",user_id);
        params.put("contact_type", ""+contactBean.contact_type);
        // contact_id is the contact's server id, stored in contactBean.user_id.
        params.put("contact_id",""+contactBean.user_id);
        params.put("enabled", contactBean.auto_answer + "");
        params.put("token", localVariable.getToken());
        LogUtil.e("updateTimocontactAutoAnswer,param:",paramsForLog(params));
        HttpPresenter.getInstance().setContactAutoAnswer(params, new SubscriberListener<HttpData>() {
            @Override
            public void onNext(HttpData o) {
                super.onNext(o);
                // As with updates, the local copy takes the new switch state only once the server
                // accepts it.
                if (o.getCode() == 200){
                    ContactDao.getInstance().replace(user_id,contactBean);
                    if(listener != null){
                        listener.onSuccess();
                    }
                }else{
                    // As in syncPhoneToServer, onFailure fires only with a non-blank message, and
                    // it receives the server's code.
                    if (StringUtils.isNotBlank(o.getMessage())) {
                        if(listener != null){
                            listener.onFailure(o.getCode(),o.getMessage());
                        }
                    }
                }
            }
        });

    }
}
