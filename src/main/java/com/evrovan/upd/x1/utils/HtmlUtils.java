package com.evrovan.upd.x1.utils;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

/**
 * 商品详情 HTML 处理
 */
public class HtmlUtils {

    /**
     * 让详情里的图片按屏宽缩放显示，返回完整的 HTML
     *
     * @param content     详情 HTML 片段
     * @param screenWidth 屏幕宽度（像素）
     */
    public static String dealContent(String content, int screenWidth) {
        Document document = Jsoup.parse(content);
        for (Element img : document.select("img")) {
            if (!img.hasAttr("src") && img.hasAttr("data-src")) {
                img.attr("src", img.attr("data-src"));
            }
            img.removeAttr("width");
            img.removeAttr("height");
            img.attr("style", "max-width:100%;width:100%;height:auto;");
        }
        document.head().prepend("<meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0\">");
        document.body().attr("style", "margin:0;padding:0;max-width:" + screenWidth + "px;");
        return document.outerHtml();
    }
}
