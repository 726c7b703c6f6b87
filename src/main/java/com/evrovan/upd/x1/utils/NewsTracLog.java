/*
 * Builds news-feed tracking events and hands them to TracLog: each public method assembles a
 * key=value&... string, URL-encodes the whole string as UTF-8, picks a page key (newsflowmain,
 * newsflowdetail or newsimageset) and an operation (opClick, opDrag, opIn or opOut), then writes a
 * debug line. One eagerly created instance holds two pieces of state: the current tabName, set by
 * the channel-switch methods and copied into every later event, and a set of article ids already
 * reported by dragNews, emptied only by clear. Calling a switch method first matters, because
 * until then tabName is null and events carry tabname=null.
 */
package com.evrovan.upd.x1.utils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class NewsTracLog {

    /**
     * Values of the model field; the article model is shared by clickItem, share and dragNews.
     */
    private static final String MODEL_CHANNEL = "channel";
    private static final String MODEL_ARTICLE = "article";
    private static final String MODEL_DETAIL = "detail";
    private static final String MODEL_VIDEO = "video";
    private static final String MODEL_DETAILRECOM = "detailrecom";

    /**
     * Constant names go into the event as shareto via name(), so renaming one changes the reported
     * value.
     */
    public static enum ShareType {
        weibo,
        wxtimeline,
        wxsession,
        ;
    }

    /**
     * Chooses the page key in share: main, details and image map to newsflowmain, newsflowdetail
     * and newsimageset.
     */
    public static enum LogPage {
        main,
        details,
        image,
        ;
    }


    private static final String TAG = "NewsTracLog";

    /**
     * Article ids that dragNews has already reported; the set only grows until clear() is called.
     */
    private Set<String> dragCache = new HashSet<String>();

    /**
     * Created when the class loads; the private constructor keeps this the only instance.
     */
    private static final NewsTracLog instance = new NewsTracLog();

    private NewsTracLog() {

    }

    public static NewsTracLog getInstance() {
        return instance;
    }

    /**
     * Public, so callers can also read or set it directly; each event reads it at the moment the
     * event is built.
     */
    public String tabName;

    /**
     * Stores tabName before reporting, so later item events carry this tab; the switch itself is
     * reported as a click on newsflowmain.
     */
    public void switchChannel(String tabName){
        this.tabName = tabName;
        StringBuilder sb = new StringBuilder();
        sb.append("model")
                .append("=")
                .append(MODEL_CHANNEL)
                .append("&")
                .append("tabname")
                .append("=")
                .append(tabName);

        try {
            // The whole query is encoded in one pass, so the separators are escaped too:
            // model=channel&tabname=news becomes model%3Dchannel%26tabname%3Dnews. UTF-8 is a
            // charset every Java platform must support, so the catch is not expected to run.
            TracLog.opClick("newsflowmain",URLEncoder.encode(sb.toString(),"UTF-8"));
            LogUtil.d(TAG,"switchChannel|" + sb.toString());
        } catch (UnsupportedEncodingException e) {
            LogUtil.e(TAG,e.getMessage(),e);
        }
    }

    /**
     * Builds the same event text as switchChannel but sends it through opDrag instead of opClick.
     */
    public void switchChannelDrag(String tabName) {
        this.tabName = tabName;
        StringBuilder sb = new StringBuilder();
        sb.append("model")
                .append("=")
                .append(MODEL_CHANNEL)
                .append("&")
                .append("tabname")
                .append("=")
                .append(tabName);

        try {
            TracLog.opDrag("newsflowmain",URLEncoder.encode(sb.toString(),"UTF-8"));
            LogUtil.d(TAG,"switchChannelDrag|" + sb.toString());
        } catch (UnsupportedEncodingException e) {
            LogUtil.e(TAG,e.getMessage(),e);
        }
    }

    /**
     * Reports an article click on the feed page; topics are joined with commas, so ["a","b","c"]
     * gives topic=a,b,c, and a null or empty list gives an empty topic.
     */
    public void clickItem(String urlName,String url,String articleid,String sourceid,List<String> topics){
        StringBuilder topic = new StringBuilder();
        if(topics != null && topics.size() > 0){
            for(int i=0;i<topics.size();i++){
                String t = topics.get(i);
                // A comma follows every topic except the last.
                if(i != topics.size() - 1){
                    topic.append(t).append(",");
                }else topic.append(t);
            }
        }

        StringBuilder sb = new StringBuilder();
        sb.append("model")
                .append("=")
                .append(MODEL_ARTICLE)
                .append("&")
                .append("tabname")
                .append("=")
                .append(tabName)
                .append("&")
                .append("urlname")
                .append("=")
                .append(urlName)
                .append("&")
                .append("url")
                .append("=")
                .append(url)
                .append("&")
                .append("articleid")
                .append("=")
                .append(articleid)
                .append("&")
                .append("sourceid")
                .append("=")
                .append(sourceid)
                .append("&")
                .append("topic")
                .append("=")
                .append(topic.toString());

        try {
            TracLog.opClick("newsflowmain",URLEncoder.encode(sb.toString(),"UTF-8"));
            LogUtil.d(TAG,"clickItem|" + sb.toString());
        } catch (UnsupportedEncodingException e) {
            LogUtil.e(TAG,e.getMessage(),e);
        }
    }

    /**
     * Click event with model detailrecom on newsflowdetail, carrying the parentarticledid passed
     * in alongside the clicked article.
     */
    public void clickInItem(String urlName,String url,String articleid,String parentarticledid){
        StringBuilder sb = new StringBuilder();
        sb.append("model")
                .append("=")
                .append(MODEL_DETAILRECOM)
                .append("&")
                .append("tabname")
                .append("=")
                .append(tabName)
                .append("&")
                .append("urlname")
                .append("=")
                .append(urlName)
                .append("&")
                .append("url")
                .append("=")
                .append(url)
                .append("&")
                .append("articleid")
                .append("=")
                .append(articleid)
                .append("&")
                .append("parentarticledid")
                .append("=")
                .append(parentarticledid);

        try {
            TracLog.opClick("newsflowdetail",URLEncoder.encode(sb.toString(),"UTF-8"));
            LogUtil.d(TAG,"clickInItem|" + sb.toString());
        } catch (UnsupportedEncodingException e) {
            LogUtil.e(TAG,e.getMessage(),e);
        }
    }

    /**
     * isIn picks opIn or opOut on newsflowdetail; the event text is the same in both directions
     * and does not contain isIn, which only appears in the debug line.
     */
    public void inOrOutItem(String urlName,String url,String articleid,boolean isIn){
        StringBuilder sb = new StringBuilder();
        sb.append("model")
                .append("=")
                .append(MODEL_DETAIL)
                .append("&")
                .append("tabname")
                .append("=")
                .append(tabName)
                .append("&")
                .append("urlname")
                .append("=")
                .append(urlName)
                .append("&")
                .append("url")
                .append("=")
                .append(url)
                .append("&")
                .append("articleid")
                .append("=")
                .append(articleid);

        try {
            if(isIn)TracLog.opIn("newsflowdetail",URLEncoder.encode(sb.toString(),"UTF-8"));
            else TracLog.opOut("newsflowdetail",URLEncoder.encode(sb.toString(),"UTF-8"));
            LogUtil.d(TAG,"inOrOutItem|" + sb.toString() + "|" + isIn);
        } catch (UnsupportedEncodingException e) {
            LogUtil.e(TAG,e.getMessage(),e);
        }
    }

    /**
     * Video event on newsflowmain: isStar selects event=start with opIn, or event=end with opOut;
     * topics are joined as in clickItem.
     */
    public void starOrStopVideo(String urlName,String url,String articleid,boolean isStar,String sourceid,List<String> topics){
        StringBuilder topic = new StringBuilder();
        if(topics != null && topics.size() > 0){
            for(int i=0;i<topics.size();i++){
                String t = topics.get(i);
                if(i != topics.size() - 1){
                    topic.append(t).append(",");
                }else topic.append(t);
            }
        }

        StringBuilder sb = new StringBuilder();
        sb.append("model")
                .append("=")
                .append(MODEL_VIDEO)
                .append("&")
                .append("tabname")
                .append("=")
                .append(tabName)
                .append("&")
                .append("urlname")
                .append("=")
                .append(urlName)
                .append("&")
                .append("url")
                .append("=")
                .append(url)
                .append("&")
                .append("articleid")
                .append("=")
                .append(articleid)
                .append("&")
                .append("event")
                .append("=")
                .append(isStar ? "start" : "end")
                .append("&")
                .append("sourceid")
                .append("=")
                .append(sourceid)
                .append("&")
                .append("topic")
                .append("=")
                .append(topic.toString());

        try {
            if(isStar)TracLog.opIn("newsflowmain",URLEncoder.encode(sb.toString(),"UTF-8"));
            else TracLog.opOut("newsflowmain",URLEncoder.encode(sb.toString(),"UTF-8"));
            LogUtil.d(TAG,"starOrStopVideo|" + sb.toString() + "|" + isStar);
        } catch (UnsupportedEncodingException e) {
            LogUtil.e(TAG,e.getMessage(),e);
        }
    }

    /**
     * Reuses the article model with a shareto field; a null type throws NullPointerException at
     * type.name(), and a null page throws it at the switch.
     */
    public void share(String urlName,String url,String articleid,ShareType type,LogPage page){
        StringBuilder sb = new StringBuilder();
        sb.append("model")
                .append("=")
                .append(MODEL_ARTICLE)
                .append("&")
                .append("tabname")
                .append("=")
                .append(tabName)
                .append("&")
                .append("urlname")
                .append("=")
                .append(urlName)
                .append("&")
                .append("url")
                .append("=")
                .append(url)
                .append("&")
                .append("articleid")
                .append("=")
                .append(articleid)
                .append("&")
                .append("shareto")
                .append("=")
                .append(type.name());

        try {
            // Every LogPage constant has a case, so each share reaches exactly one opClick.
            switch (page){
                case main:
                    TracLog.opClick("newsflowmain",URLEncoder.encode(sb.toString(),"UTF-8"));
                    break;
                case details:
                    TracLog.opClick("newsflowdetail",URLEncoder.encode(sb.toString(),"UTF-8"));
                    break;
                case image:
                    TracLog.opClick("newsimageset",URLEncoder.encode(sb.toString(),"UTF-8"));
                    break;
            }
            LogUtil.d(TAG,"share|" + sb.toString() + "|" + page.name());
        } catch (UnsupportedEncodingException e) {
            LogUtil.e(TAG,e.getMessage(),e);
        }
    }

    /**
     * Plain holder for one article seen during a drag; dragNews reads all five fields and uses
     * articleid as the key for de-duplication.
     */
    public static final class DragInfo {
        private String urlname;

        private String url;

        private String articleid;

        private List<String> topic;

        private String sourceId;

        public String getUrlname() {
            return urlname;
        }

        public void setUrlname(String urlname) {
            this.urlname = urlname;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public String getArticleid() {
            return articleid;
        }

        public void setArticleid(String articleid) {
            this.articleid = articleid;
        }

        public void setSourceId(String sourceId) {
            this.sourceId = sourceId;
        }

        public String getSourceId() {
            return sourceId;
        }

        public void setTopic(List<String> topic) {
            this.topic = topic;
        }

        public List<String> getTopic() {
            return topic;
        }
    }

    /**
     * Reports, in one opDrag, only articles not reported before. For example, three items with ids
     * 1, 2, 1 and an empty cache give read entries for 1 and 2, because each id is cached as soon
     * as its entry is added; a second call with id 2 then reports nothing.
     */
    public void dragNews(List<DragInfo> list){
        if(list == null || list.isEmpty())return;

        List<String> read = new ArrayList<String>(list.size());
        for(DragInfo info : list){
            StringBuilder topic = new StringBuilder();
            List<String> topics = info.getTopic();
            if(topics != null && topics.size() > 0){
                for(int i=0;i<topics.size();i++){
                    String t = topics.get(i);
                    if(i != topics.size() - 1){
                        topic.append(t).append(",");
                    }else topic.append(t);
                }
            }
            // 同一篇文章只上报一次
            if(!this.dragCache.contains(info.getArticleid())){
                read.add("urlname=" + info.getUrlname() + "&url=" + info.getUrl() + "&articleid=" + info.getArticleid() + "&sourceid=" + info.getSourceId() + "&topic=" + topic.toString());
                this.dragCache.add(info.getArticleid());
            }
        }

        // When nothing is new, no event is sent at all, rather than an event with an empty read
        // list.
        if(read.isEmpty())return;

        StringBuilder sb = new StringBuilder();
        sb.append("model")
                .append("=")
                .append(MODEL_ARTICLE)
                .append("&")
                .append("tabname")
                .append("=")
                .append(tabName)
                .append("&")
                .append("read")
                .append("=")
                .append(read);

        try {
            TracLog.opDrag("newsflowmain",URLEncoder.encode(sb.toString(),"UTF-8"));
            // list.size() counts every item passed in, including any skipped as already reported.
            LogUtil.i(TAG,"dragNews|" + sb.toString() + "|" + list.size());
        } catch (UnsupportedEncodingException e) {
            LogUtil.e(TAG,e.getMessage(),e);
        }
    }

    /**
     * After clearing, articles that dragNews already reported are reported again on their next
     * drag.
     */
    public void clear(){
        this.dragCache.clear();
    }
}
