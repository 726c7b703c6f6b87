package com.evrovan.upd.x1.fragment.shopping;

import com.evrovan.upd.x1.host.Finger;
import com.evrovan.upd.x1.host.Host;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evrovan.upd.x1.R;
import com.evrovan.upd.x1.activity.BasePageFragActivity;
import com.google.gson.Gson;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class ShoppingGoodsDetailsFragmentTest {

    @Rule
    public TemporaryFolder data = new TemporaryFolder();

    /** A SKU of the detail's skus, its colour and size as the shop lists them (properties_name_json, a JSON string). */
    private static String sku(int id, int quantity, String colour, int colourVid, String size, int sizeVid) {
        String properties = "[{\"k\":\"颜色\",\"v\":\"" + colour + "\",\"v_id\":" + colourVid + "},"
                + "{\"k\":\"尺码\",\"v\":\"" + size + "\",\"v_id\":" + sizeVid + "}]";
        return "{\"sku_id\":" + id + ",\"price\":1000,\"quantity\":" + quantity + ",\"properties_name_json\":" + new Gson().toJson(properties) + "}";
    }

    /** Red (vid 1) in size S (vid 12) is sold out while blue (vid 2) in S is not: once red is chosen, S is offered no more and M is. */
    @Test
    public void aSoldOutSizeIsNotOfferedForTheChosenColour() throws Exception {
        Host.answer(data.getRoot(), "eshop/youzan/detail.do", "{\"code\":200,\"data\":{\"detail\":{\"item_id\":1,\"title\":\"T恤\",\"is_listing\":true,"
                + "\"skus\":[" + sku(11, 0, "红", 1, "S", 12) + "," + sku(12, 5, "红", 1, "M", 3) + "," + sku(13, 5, "蓝", 2, "S", 12) + "]}}}");
        Process server = Host.startServer(data.getRoot());
        try {
            Host.start();
            Bundle args = new Bundle();
            args.putInt(ShoppingGoodsDetailsFragment.ITEMID, 1);
            BasePageFragActivity activity = Host.openPage("shoppingdetail", args);
            TextView title = activity.findViewById(R.id.tv_detail_title);
            for (int i = 0; i < 50 && !"T恤".contentEquals(title.getText()); i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                Thread.sleep(100);
            }
            assertEquals("T恤", title.getText().toString());

            Finger.tap(activity.findViewById(R.id.tv_detail_qua));
            Dialog dialog = ShadowDialog.getLatestDialog();
            ViewGroup specs = dialog.findViewById(R.id.ll_spec);
            ViewGroup colours = specs.getChildAt(0).findViewById(R.id.viewgroup);
            ViewGroup sizes = specs.getChildAt(1).findViewById(R.id.viewgroup);
            Finger.tap(colours.getChildAt(0)); // 红
            assertFalse("S", sizes.getChildAt(0).isEnabled());
            assertTrue("M", sizes.getChildAt(1).isEnabled());
        } finally {
            server.destroy();
            server.waitFor();
        }
    }
}
