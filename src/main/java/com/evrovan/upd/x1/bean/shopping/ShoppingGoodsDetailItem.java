package com.evrovan.upd.x1.bean.shopping;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.evrovan.upd.x1.utils.StringUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 有赞商品详情；规格(skus)和留言(messages)由parseSkusData、parseMsg整理成界面用的表
 */
public class ShoppingGoodsDetailItem implements Serializable {

    private int item_id;
    private int kdt_id;
    private String alias;
    private String title;
    private String desc;
    private String digest;
    private int price;
    private String origin_price;
    private String pic_thumb_url;
    private String share_url;
    private String watermark_pic;
    private String auto_listing_time;
    private boolean is_listing;
    private int quantity;
    private String messages;
    private List<Integer> tag_ids;
    private List<String> service;
    private List<ItemImgsBean> item_imgs;
    private List<SkusBean> skus;
    private List<SkuImage> sku_images;

    private List<SkusProperty> skusPropertyList;
    private LinkedHashMap<String, List<SkusProperty>> listHashMap;
    private HashMap<String, Integer> integerHashMap;
    private HashMap<Integer, SkusBean> skuIdSkusBeanHM;
    private HashMap<Integer, SkuImage> skusImgMap;
    private List<MsgBean> msgBeanList;
    private HashMap<String, String> msgTypeHint;

    /**
     * 每个sku的properties_name_json解析成规格：按规格名分组，规格值组合(排好序的vid)对应sku_id
     */
    public void parseSkusData() {
        skusPropertyList = new ArrayList<>();
        listHashMap = new LinkedHashMap<>();
        integerHashMap = new HashMap<>();
        skuIdSkusBeanHM = new HashMap<>();
        skusImgMap = new HashMap<>();
        if (skus != null) {
            for (SkusBean sku : skus) {
                skuIdSkusBeanHM.put(sku.sku_id, sku);
                List<SkusProperty> properties = null;
                try {
                    properties = new Gson().fromJson(sku.properties_name_json,
                            new TypeToken<List<SkusProperty>>() {
                            }.getType());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (properties == null) {
                    continue;
                }
                String[] vids = new String[properties.size()];
                for (int i = 0; i < properties.size(); i++) {
                    SkusProperty property = properties.get(i);
                    vids[i] = property.v_id + "";
                    List<SkusProperty> group = listHashMap.get(property.k);
                    if (group == null) {
                        group = new ArrayList<>();
                        listHashMap.put(property.k, group);
                    }
                    boolean exists = false;
                    for (SkusProperty p : group) {
                        if (p.v_id == property.v_id) {
                            exists = true;
                            break;
                        }
                    }
                    if (!exists) {
                        group.add(property);
                        skusPropertyList.add(property);
                    }
                }
                Arrays.sort(vids);
                String key = Arrays.toString(vids);
                integerHashMap.put(key, sku.sku_id);
                sku.skuVids = key.replace("[", "").replace("]", "");
            }
        }
        if (sku_images != null) {
            for (SkuImage image : sku_images) {
                skusImgMap.put(image.v_id, image);
            }
        }
    }

    /**
     * messages是留言项的json数组
     */
    public void parseMsg() {
        msgBeanList = new ArrayList<>();
        msgTypeHint = new HashMap<>();
        msgTypeHint.put(MsgType.TEXT.getValue(), "请输入");
        msgTypeHint.put(MsgType.TEL.getValue(), "请输入手机号");
        msgTypeHint.put(MsgType.IDNO.getValue(), "请输入身份证号");
        msgTypeHint.put(MsgType.EMAIL.getValue(), "请输入邮箱");
        msgTypeHint.put(MsgType.DATE.getValue(), "请选择日期");
        msgTypeHint.put(MsgType.TIME.getValue(), "请选择时间");
        if (StringUtils.isBlank(messages)) {
            return;
        }
        try {
            List<MsgBean> list = new Gson().fromJson(messages, new TypeToken<List<MsgBean>>() {
            }.getType());
            if (list != null) {
                msgBeanList.addAll(list);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 各规格价格不同时为"最低-最高"，否则为空
     */
    public String getPriceInterval() {
        if (skus == null || skus.size() <= 1) {
            return "";
        }
        int min = Integer.MAX_VALUE;
        int max = 0;
        for (SkusBean sku : skus) {
            min = Math.min(min, sku.price);
            max = Math.max(max, sku.price);
        }
        if (min == max) {
            return "";
        }
        return StringUtils.getRealPrice(min) + "-" + StringUtils.getRealPrice(max);
    }

    public int getItem_id() {
        return item_id;
    }

    public int getKdt_id() {
        return kdt_id;
    }

    public String getAlias() {
        return alias;
    }

    public String getTitle() {
        return title;
    }

    public String getDesc() {
        return desc;
    }

    public String getDigest() {
        return digest;
    }

    public int getPrice() {
        return price;
    }

    public String getOrigin_price() {
        return origin_price;
    }

    public String getPic_thumb_url() {
        return pic_thumb_url;
    }

    public String getShare_url() {
        return share_url;
    }

    public String getWatermark_pic() {
        return watermark_pic;
    }

    public String getAuto_listing_time() {
        return auto_listing_time;
    }

    public boolean isIs_listing() {
        return is_listing;
    }

    public int getQuantity() {
        return quantity;
    }

    public String getMessages() {
        return messages;
    }

    public List<Integer> getTag_ids() {
        return tag_ids;
    }

    public List<String> getService() {
        return service;
    }

    public List<ItemImgsBean> getItem_imgs() {
        return item_imgs;
    }

    public List<SkusBean> getSkus() {
        return skus;
    }

    public List<SkusProperty> getSkusPropertyList() {
        return skusPropertyList;
    }

    public LinkedHashMap<String, List<SkusProperty>> getListHashMap() {
        return listHashMap;
    }

    public HashMap<String, Integer> getIntegerHashMap() {
        return integerHashMap;
    }

    public HashMap<Integer, SkusBean> getSkuIdSkusBeanHM() {
        return skuIdSkusBeanHM;
    }

    public HashMap<Integer, SkuImage> getSkusImgMap() {
        return skusImgMap;
    }

    public List<MsgBean> getMsgBeanList() {
        return msgBeanList;
    }

    public HashMap<String, String> getMsgTypeHint() {
        return msgTypeHint;
    }

    public static class ItemImgsBean implements Serializable {
        private String url;
        private String medium;

        public String getUrl() {
            return url;
        }

        public String getMedium() {
            return medium;
        }
    }

    public static class SkusBean implements Serializable {
        private int sku_id;
        private int price;
        private int quantity;
        private String properties_name_json;
        private String skuVids;

        public int getSku_id() {
            return sku_id;
        }

        public int getPrice() {
            return price;
        }

        public int getQuantity() {
            return quantity;
        }

        public String getSkuVids() {
            return skuVids;
        }
    }

    public static class SkusProperty implements Serializable {
        private String k;
        private int k_id;
        private String v;
        private int v_id;

        public String getK() {
            return k;
        }

        public String getV() {
            return v;
        }

        public int getVid() {
            return v_id;
        }
    }

    public static class SkuImage implements Serializable {
        private int v_id;
        private String img_url;

        public String getImg_url() {
            return img_url;
        }
    }

    public static class MsgBean implements Serializable {
        private String name;
        private String type;
        private int required;

        public String getName() {
            return name;
        }

        public String getType() {
            return type;
        }

        public int getRequired() {
            return required;
        }
    }

    public enum MsgType {
        TEXT("text"), TEL("tel"), IDNO("id_no"), EMAIL("email"), DATE("date"), TIME("time");

        private final String value;

        MsgType(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }
}
