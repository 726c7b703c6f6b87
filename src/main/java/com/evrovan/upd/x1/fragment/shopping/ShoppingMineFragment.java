/*
 * Shows the shopping account page: the layout is inflated into the container without attaching,
 * and once the activity exists the title is set through caller. onClick closes caller for either
 * back control. The about, service, coupon, order and cart rows each log a tracking click under
 * the setting page and open the client activity with a title and url extra.
 */
package com.evrovan.upd.x1.fragment.shopping;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evrovan.upd.x1.R;
import com.evrovan.upd.x1.activity.YouzanClientActivity;
import com.evrovan.upd.x1.fragment.BasePageFragment;
import com.evrovan.upd.x1.utils.TracLog;

public class ShoppingMineFragment extends BasePageFragment implements View.OnClickListener {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle saveInstanceState) {
        // With attachToRoot false, the view is not added to container here; the fragment manager
        // adds it itself.
        return inflater.inflate(R.layout.fragment_shopping_mine, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initView();
    }

    private void initView() {
        caller.setTitleTv(R.string.myshopping);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The title bar's left icon and btn_back fall through to the same finish call.
            case R.id.activity_base_title_left_iv:
            case R.id.btn_back:
                caller.finish();
                break;
            case R.id.rl_shopping_about:
                // Each row sends its own event name, so tracking can tell the rows apart. The cart
                // row opens the same cart URL constant as the cart icon on the shopping home
                // screen.
                TracLog.opClick("setting","instructions",null);
                Intent i = new Intent(getActivity(), YouzanClientActivity.class);
                i.putExtra("title", "关于商城");
                i.putExtra("url", "http://app.example/web/yanxuan/instructor_yanxuan.html");
                getActivity().startActivity(i);
                break;
            case R.id.rl_shop_sev:
                TracLog.opClick("setting","customerservices",null);
                Intent i1 = new Intent(getActivity(), YouzanClientActivity.class);
                i1.putExtra("title", "服务");
                i1.putExtra("url", "http://app.example/web/yanxuan/policy_yanxuan.html");
                getActivity().startActivity(i1);
                break;
            case R.id.rl_coupons:
                TracLog.opClick("setting","coupons",null);
                Intent i2 = new Intent(getActivity(), YouzanClientActivity.class);
                i2.putExtra("title", "我的优惠券");
                i2.putExtra("url", YouzanClientActivity.COUPONS);
                getActivity().startActivity(i2);
                break;
            case R.id.rl_order:
                TracLog.opClick("setting","orderlist",null);
                Intent i3 = new Intent(getActivity(), YouzanClientActivity.class);
                i3.putExtra("title", "我的订单");
                i3.putExtra("url", YouzanClientActivity.ORDERS_ALL_URL);
                getActivity().startActivity(i3);
                break;
            case R.id.rl_cart:
                TracLog.opClick("setting","shopingcart",null);
                Intent i4 = new Intent(getActivity(), YouzanClientActivity.class);
                i4.putExtra("title", "购物车");
                i4.putExtra("url", YouzanClientActivity.TRADECART_URL);
                getActivity().startActivity(i4);
                break;
        }
    }
}
