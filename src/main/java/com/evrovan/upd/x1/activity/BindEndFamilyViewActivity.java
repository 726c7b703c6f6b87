/*
 * Shows the family members at the end of binding. Once the member fetch returns, members from the
 * shared Constants.aui list are split into babies and parents, grouped two per row, and inflated
 * into two linear layouts. onCreate wires the views with the end button disabled, then starts the
 * member fetch and a device-info request. The fetch callback stores the user and family ids, then
 * runs initData and then refreshViewTest, which enables the button and draws the rows. The back
 * key is swallowed; the end button opens HomeActivity and finishes this screen.
 */
package com.evrovan.upd.x1.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.evrovan.upd.x1.Constant.Constants;
import com.evrovan.upd.x1.R;
import com.evrovan.upd.x1.bean.UserInfo;
import com.evrovan.upd.x1.dataManager.FamilyHttpManager;
import com.evrovan.upd.x1.dataManager.HttpListener;
import com.evrovan.upd.x1.utils.HttpUtils;
import com.evrovan.upd.x1.views.RoleListItemView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的家庭成员
 */
public class BindEndFamilyViewActivity extends BaseActivity implements View.OnClickListener{
    /**
     * Ensures the end button stays disabled and the lists stay empty until the member fetch in
     * getUserInfo returns; a failed fetch enables only the end button.
     */
    private final String TAG = BindEndFamilyViewActivity.class.getSimpleName();

    private ImageLoader imageLoader;

    private UserInfo ui;
    private LinearLayout babylistlayout,
            parentlistlayout;
    private RelativeLayout newmemberlayout, endbtnlayout;
    private Button endbtn;
    /**
     * Members with role_type 1, kept in the order of the shared member list.
     */
    private ArrayList<UserInfo.Member> babyLists;
    /**
     * The current user plus other members whose role_type is 2, in member order.
     */
    private ArrayList<UserInfo.Member> parentLists;
    /**
     * Row index mapped to a list of one or two members; keys run from 0 to size-1 with no gaps,
     * which the lookup loops in refreshViewTest rely on.
     */
    private HashMap<Integer, ArrayList<UserInfo.Member>> hmBaby,hmParent;
    /**
     * Request code that makes onActivityResult refetch the members when the result is RESULT_OK.
     */
    private static final int INFO_CODE = 1;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        imageLoader = ImageLoader.getInstance();
        babyLists = new ArrayList<UserInfo.Member>();
        parentLists = new ArrayList<UserInfo.Member>();
        hmBaby = new HashMap<Integer, ArrayList<UserInfo.Member>>();
        hmParent = new HashMap<Integer, ArrayList<UserInfo.Member>>();
        ui = new UserInfo();
        setContentView(R.layout.myfamilyview);
        setTitleTv(getString(R.string.tv_myfamilymember));
        initViews();
        // Asynchronous; the lists stay empty and the end button disabled until its callback runs.
        getUserInfo();
        getDeviceInfo();
    }

    private void initData() {
        // Reads the shared Constants.aui member list, not the ui object just fetched.
        if(Constants.aui.members != null && Constants.aui.members.size() > 0){
            for(int i = 0 ; i < Constants.aui.members.size(); i ++){
                UserInfo.Member member = Constants.aui.members.get(i);
                // The order of checks decides placement: role_type 1 always goes to babies, the
                // current user goes to parents whatever its other role type, and any other member
                // is kept only when role_type is 2.
                if(member.role_type == 1){//宝宝
                    babyLists.add(member);
                }else if(member.user_id.equals(getLocalString("userid", ""))){//我的自己
                    parentLists.add(member);
                }else if(member.role_type == 2){//其他成员
                    parentLists.add(member);
                }
            }
        }

        ArrayList<UserInfo.Member> perBbList = new ArrayList<UserInfo.Member>();
        for(int j=0; j < babyLists.size(); j ++){
            // Starts a new list on each even index so a row holds two members; with three babies,
            // j=0 and j=1 fill the list under key 0, and j=2 opens a new list under key 1.
            if( j % 2 == 0){
                perBbList = new ArrayList<UserInfo.Member>();
            }

            UserInfo.Member m = babyLists.get(j);
            perBbList.add(m);
            // put runs on every pass and stores the same list object again under its key, so the
            // second member of a pair is also seen through the map.
            hmBaby.put(j/2, perBbList);
        }


        for(int k=0; k < parentLists.size(); k ++){
            if(k % 2 == 0){
                // Reusing the variable is harmless because k=0 always creates a fresh list,
                // leaving the last baby row untouched.
                perBbList = new ArrayList<UserInfo.Member>();
            }

            UserInfo.Member m = parentLists.get(k);
            perBbList.add(m);
            hmParent.put(k/ 2, perBbList);
        }


    }

    private void initViews() {

        babylistlayout = (LinearLayout) findViewById(R.id.babylistlayout);
        parentlistlayout = (LinearLayout) findViewById(R.id.parentlistlayout);
        newmemberlayout = (RelativeLayout) findViewById(R.id.newmemberlayout);
        newmemberlayout.setVisibility(View.GONE);
        endbtnlayout = (RelativeLayout) findViewById(R.id.endbtnlayout);
        endbtnlayout.setVisibility(View.VISIBLE);
        endbtn = (Button) findViewById(R.id.endbtn);
        // Stays disabled until the fetch ends, either way.
        endbtn.setEnabled(false);
        endbtn.setBackgroundResource(R.drawable.btn_1_dis);
    }



    public void getUserInfo(){

        FamilyHttpManager.getUserInfo(new HttpListener() {
            @Override
            public void onSuccess(Object... returnValues) {
                // Only a single non-null result replaces ui; anything else keeps the empty
                // UserInfo created in onCreate.
                if(returnValues != null && returnValues.length == 1){
                    if(returnValues[0] != null){
                        ui = (UserInfo)returnValues[0];
                        setLocalString("userid", ui.profile.user_id);
                        // The family id is copied from the shared Constants.aui, not from the
                        // fetched result.
                        setLocalString("familyid", Constants.aui.familyId);
                    }
                }
               // Runs even when no user came back, building rows from whatever Constants.aui
               // holds.
               initData();
               refreshViewTest();
            }

            @Override
            public void onFailure(Object... returnValues) {
                // On failure no rows are drawn, but the button is enabled so the user can still
                // move on.
                endbtn.setEnabled(true);
                endbtn.setBackgroundResource(R.drawable.selector_btn_finished);
            }
        });
    }

    public void getDeviceInfo() {
        // No listener is passed in, so this screen does nothing with the reply.
        HttpUtils.getDeviceInfo(null);           //获取设备信息
    }

    private void refreshViewTest(){
        endbtn.setEnabled(true);
        endbtn.setBackgroundResource(R.drawable.selector_btn_finished);
        // Clears earlier rows so a redraw does not stack on top of them.
        babylistlayout.removeAllViews();
        parentlistlayout.removeAllViews();
        // Looks rows up by counter, matching the j/2 keys that initData produced.
        for( int i = 0 ;i < hmBaby.size() ; i++){
            addView(hmBaby.get(i), 1);
        }

        for( int j = 0 ;j < hmParent.size() ; j++){
            addView(hmParent.get(j), 2);
        }
    }

    private void addView(ArrayList<UserInfo.Member> perBbList, int isBaby){

        LayoutInflater lf = LayoutInflater.from(this);
        View classview = lf.inflate(R.layout.babybindendlayout, null);
        View view1 = classview.findViewById(R.id.view1);
        View view2 = classview.findViewById(R.id.view2);

        loadView(perBbList.get(0), view1, isBaby);
        // A one-member list has size 1, so 1 % 2 == 1 hides the second slot; a pair has size 2 and
        // fills both slots.
        if(perBbList.size() % 2 == 1){//只有1个
            view2.setVisibility(View.GONE);
        }else{
            view2.setVisibility(View.VISIBLE);
            loadView(perBbList.get(1), view2, isBaby);
        }
        // isBaby 2 targets the parent list; any other value goes to the baby list.
        if(isBaby == 2){
            parentlistlayout.addView(classview);
        }else{
            babylistlayout.addView(classview);
        }
    }


    private void loadView(UserInfo.Member member, View v, int isBaby){
        ImageView icon = (ImageView) v.findViewById(R.id.qrlist_icon);
        loadIcon(member.photo, icon);
        TextView role = (TextView) v.findViewById(R.id.role);
        if(isBaby == 1){

            // INVISIBLE rather than GONE keeps the slot's space, so baby cards line up with parent
            // cards.
            role.setVisibility(View.INVISIBLE);
            member.gender.equals("1");
        }else{
            role.setVisibility(View.VISIBLE);
            role.setText(member.role_name);
            // TextUtils.equals tolerates null on either side; a match marks the current user's own
            // card.
            if(TextUtils.equals(getLocalString("userid", ""), member.user_id)){
                role.setText(member.role_name + " (我）");
            }
        }
        TextView name = (TextView) v.findViewById(R.id.name);
        name.setText(member.name);
    }


    public void refreshView(){

        babylistlayout.removeAllViews();

        parentlistlayout.removeAllViews();

        // Draws one RoleListItemView per member with its arrow hidden; unlike refreshViewTest, the
        // current user gets no row.
        if(Constants.aui.members != null && Constants.aui.members.size() > 0){

            for(int i = 0 ; i < Constants.aui.members.size(); i ++){
                UserInfo.Member member = Constants.aui.members.get(i);
                RoleListItemView qrlistitem = null;
                if(member.role_type == 1){//宝宝
                    qrlistitem = new RoleListItemView(this, member);
                    qrlistitem.hideArrow();
                    babylistlayout.addView(qrlistitem);
                }else if( getLocalString("userid", "") == member.user_id || member.user_id.equals(getLocalString("userid", ""))) {//我的自己，不列出

                }else if(member.role_type == 2){//其他家长成员
                    qrlistitem = new RoleListItemView(this, member);
                    qrlistitem.hideArrow();
                    parentlistlayout.addView(qrlistitem);
                }

            }
        }
    }


    private void loadIcon(String photo ,ImageView icon){

        try {
            // With no photo, the ImageView keeps whatever image the layout gave it.
            if( TextUtils.isEmpty(photo)){
                return;
            }
            JSONObject photoj = new JSONObject(photo);
            String photoUrl = "";
            // photo is a JSON object keyed by size; "200x200" wins over "100x100", and if neither
            // key exists an empty URL is handed to the loader.
            if(photoj.has("200x200")){
                photoUrl = photoj.getString("200x200");
            }else if(photoj.has("100x100")){
                photoUrl = photoj.getString("100x100");
            }
            imageLoader.displayImage(photoUrl,
                    icon);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {

        int id = v.getId();
        if (id == R.id.endbtn) {
            Intent it = new Intent();
            // Carries the stored token to the home screen; finish then removes this screen from
            // the back stack.
            it.putExtra("token", getLocalString("token", ""));
            it.setClass(this, HomeActivity.class);
            startActivity(it);
            finish();
        }

    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        switch (requestCode) {
            case INFO_CODE:
                // A successful return refetches the members and redraws both lists.
                if (resultCode ==RESULT_OK) {
                    getUserInfo();
                }
                break;

            default:
                break;
        }

    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Consuming the back key keeps the user on this screen.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }


}
