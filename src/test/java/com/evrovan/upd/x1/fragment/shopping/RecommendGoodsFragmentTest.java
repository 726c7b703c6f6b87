package com.evrovan.upd.x1.fragment.shopping;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;
import com.evrovan.upd.x1.R;
import com.evrovan.upd.x1.activity.YouzanClientActivity;
import com.evrovan.upd.x1.bean.shopping.ShoppingHeaderItem;
import com.evrovan.upd.x1.bean.shopping.ShoppingTagsItem;
import com.evrovan.upd.x1.host.Finger;
import com.evrovan.upd.x1.host.Host;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RecommendGoodsFragmentTest {

    /** The recommended page shows the banners it was handed (first by idx, tap opens its web page); with the goods list unreachable the grid keeps only that header and the refresh ends. */
    @Test
    public void bannersShowWhenGoodsFail() throws Exception {
        Host.start();
        Gson gson = new Gson();
        List<ShoppingHeaderItem> banners = gson.fromJson("[{\"id\":1,\"idx\":2,\"type\":2,\"url\":\"http://127.0.0.1/second\"},"
                + "{\"id\":2,\"idx\":1,\"type\":2,\"url\":\"http://127.0.0.1/first\"}]",
                new TypeToken<java.util.ArrayList<ShoppingHeaderItem>>() { }.getType());
        // as ShoppingFragment.refreshView builds it from eshop/youzan/tags.do
        RecommendGoodsFragment page = RecommendGoodsFragment.newInstance(gson.fromJson("{\"id\":5,\"name\":\"精选\"}", ShoppingTagsItem.class),
                gson.fromJson("{\"id\":9,\"name\":\"团购\"}", ShoppingTagsItem.class), banners, "");
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        SwipeToLoadLayout refresh = page.getView().findViewById(R.id.swipeToLoadLayout);
        for (int i = 0; i < 50 && refresh.isRefreshing(); i++) { // the failed goods request answers on its own thread
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(100);
        }

        RecyclerView grid = page.getView().findViewById(R.id.swipe_target);
        assertEquals(1, grid.getAdapter().getItemCount()); // the header row only, no goods
        assertFalse(refresh.isRefreshing());
        View header = grid.getChildAt(0);
        assertEquals(2, ((ViewGroup) header.findViewById(R.id.indicators)).getChildCount());
        assertEquals(View.GONE, header.findViewById(R.id.countdown_shopping_recommend_textview).getVisibility());

        ViewPager pager = header.findViewById(R.id.viewPager);
        Finger.tap(pager.getChildAt(0)); // the page shown first (ViewPager adds the current page first)
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(YouzanClientActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("http://127.0.0.1/first", next.getStringExtra("url"));
    }
}
