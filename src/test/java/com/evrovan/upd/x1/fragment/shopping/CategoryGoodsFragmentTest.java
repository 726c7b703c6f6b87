package com.evrovan.upd.x1.fragment.shopping;

import com.evrovan.upd.x1.host.Host;
import static org.junit.Assert.assertEquals;

import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.evrovan.upd.x1.R;
import com.evrovan.upd.x1.bean.shopping.ShoppingTagsItem;
import com.evrovan.upd.x1.utils.LocalVariable;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CategoryGoodsFragmentTest {

    private static View orderBar(int tagId) {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ShoppingTagsItem tag = new Gson().fromJson("{\"id\":" + tagId + "}", ShoppingTagsItem.class);
        activity.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, CategoryGoodsFragment.newInstance(tag)).commitNow();
        return activity.findViewById(R.id.ll_order);
    }

    /** A goods category offers the sort bar; the group-buy category does not. */
    @Test
    public void sortBarOnlyForOrdinaryCategories() {
        Host.start();
        LocalVariable.getInstance().setGroupTagsId(9);
        assertEquals(View.VISIBLE, orderBar(5).getVisibility());
        assertEquals(View.GONE, orderBar(9).getVisibility());
    }
}
