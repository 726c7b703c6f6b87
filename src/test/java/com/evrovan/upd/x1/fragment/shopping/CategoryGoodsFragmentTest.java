package com.evrovan.upd.x1.fragment.shopping;

import com.evrovan.upd.x1.host.Finger;
import com.evrovan.upd.x1.host.Host;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evrovan.upd.x1.R;
import com.evrovan.upd.x1.bean.shopping.ShoppingTagsItem;
import com.evrovan.upd.x1.utils.LocalVariable;
import com.google.gson.Gson;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class CategoryGoodsFragmentTest {

    @Rule
    public TemporaryFolder data = new TemporaryFolder();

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

    /** The grid's cells that show a watermark. */
    private static int watermarks(RecyclerView grid) {
        int shown = 0;
        for (int i = 0; i < grid.getChildCount(); i++) {
            ImageView watermark = grid.getChildAt(i).findViewById(R.id.sdv_icon);
            shown += watermark != null && watermark.getDrawable() != null ? 1 : 0;
        }
        return shown;
    }

    /** Swiped down to its end, the grid shows a watermark only on goods that have one, though it binds the cells of the watermarked goods above to goods below. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aCellBoundAgainDropsTheWatermark() throws Exception {
        Files.copy(Paths.get("stubs/backend/example/photos/park.png"), data.newFolder("photos").toPath().resolve("park.png"));
        StringBuilder items = new StringBuilder();
        for (int i = 1; i <= 20; i++) { // goods 1 to 4 with a watermark, 5 to 20 without
            items.append(i > 1 ? "," : "").append("{\"item_id\":").append(i).append(i <= 4 ? ",\"title\":\"marked" + i
                    + "\",\"watermark_pic\":\"http://127.0.0.1:58080/photos/park.png\"}" : ",\"title\":\"plain" + i + "\"}");
        }
        Host.answer(data.getRoot(), "eshop/youzan/onsales.do", "{\"code\":200,\"data\":{\"count\":20,\"items\":[" + items + "]}}");
        Process server = Host.startServer(data.getRoot());
        try {
            Host.start();
            LocalVariable.getInstance().setGroupTagsId(9);
            RecyclerView grid = orderBar(5).getRootView().findViewById(R.id.swipe_target);
            for (int i = 0; i < 50 && watermarks(grid) < 4; i++) { // the first cells, goods 1 to 6
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                Thread.sleep(100);
            }
            assertEquals(4, watermarks(grid));

            for (int swipe = 0; swipe < 10; swipe++) {
                Finger.swipe(grid);
                for (int i = 0; i < grid.getChildCount(); i++) {
                    TextView name = grid.getChildAt(i).findViewById(R.id.goods_name);
                    if (name != null && name.getText().toString().startsWith("plain")) {
                        assertNull(name.getText() + "'s watermark", ((ImageView) grid.getChildAt(i).findViewById(R.id.sdv_icon)).getDrawable());
                    }
                }
            }
        } finally {
            server.destroy();
            server.waitFor();
        }
    }
}
