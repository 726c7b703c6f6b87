/*
 * Turns one SportShareActivity.ShareData into content for two share cards, each posted on its own
 * LiveData: constructShareDataView builds a data card from an image, a string resource and plain
 * text, and constructDiplomaView builds a diploma card with a title and two highlighted lines.
 * Both pick wording by the time tab in source and by step versus other activity in type, and share
 * no state, so either can run alone or in any order.
 */
package com.evrovan.upd.x1.activity.health_sport.sport.share

import android.arch.lifecycle.MutableLiveData
import android.arch.lifecycle.ViewModel
import android.graphics.Color
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import com.evrovan.upd.x1.R

class ShareViewModel : ViewModel() {

    val datacardLiveData = MutableLiveData<SportShareActivity.DataCardData>()
    val diplomaLiveData = MutableLiveData<SportShareActivity.DiplomaCardData>()

    fun constructShareDataView(data: SportShareActivity.ShareData) {

        // Step cards keep this image and the sport string resource; only OUTDOOR swaps both, along
        // with the date text.
        var headImage = R.drawable.ic_share_people
        var detailInfoText: String //背景详细信息

        detailInfoText = SportShareActivity.convertDate(data.date) + "  已经运动了"
        // Used as a value without else, this when must name every ShareDateTab, so a new tab will
        // not compile until it gets wording here.
        var dataDetailText = when (data.source) {
            SportShareActivity.ShareDateTab.DAY -> //日 超越全国水平%
                "超过全国" + data.percent + "%的小朋友"
            // Any type other than STEP, not only OUTDOOR, gets the eye-protection wording.
            SportShareActivity.ShareDateTab.WEEK,
            SportShareActivity.ShareDateTab.MONTH,
            SportShareActivity.ShareDateTab.YEAR -> //周月年
                if (data.type == SportShareActivity.ShareSource.STEP) {
                    "完成健康任务" + data.reachCount + "次"
                } else {
                    "完成保护视力任务" + data.reachCount + "次"
                }
            SportShareActivity.ShareDateTab.RANK -> //排行
                "荣获全国排行第" + data.rank + "名"
        }
        var infoTextId = R.string.text_sport_share
        when (data.type) {
            SportShareActivity.ShareSource.STEP -> {//步数
                detailInfoText = SportShareActivity.convertDate(data.date) + "  已经运动了"
            }
            SportShareActivity.ShareSource.OUTDOOR -> { //户外
                headImage = R.drawable.ic_share_tree
                detailInfoText = SportShareActivity.convertDate(data.date) + "  已在户外活动了"
                infoTextId = R.string.text_outdoor_share
            }
        }

        // postValue hands the card to the main thread later, so two quick calls may deliver only
        // the second card.
        datacardLiveData.postValue(SportShareActivity.DataCardData(headImage, infoTextId, detailInfoText, dataDetailText))
    }

    fun constructDiplomaView(data: SportShareActivity.ShareData) {


        var topTitle = "奖状"
        // Ranks 1 to 10 inclusive get a place title, e.g. rank 3 gives 第3名; rank 0 or 11 keeps the
        // generic 奖状.
        if (data.rank in 1..10) {
            topTitle = "第" + data.rank + "名"
        }

        var headInfoText: SpannableString = when (data.source) {
            SportShareActivity.ShareDateTab.DAY,
            SportShareActivity.ShareDateTab.RANK -> // 今日荣登排行，获取第x名输出当前时间段的步数
                if (data.type == SportShareActivity.ShareSource.STEP) {
                    // With current_value 5000 the text is 今天运动了5000步; the prefix has 5 characters,
                    // so the colour runs from index 5 to 9 exclusive, covering exactly 5000.
                    getSpannableString("今天运动了" + data.current_value + "步", "今天运动了", data.current_value.toString())
                } else {
                    getSpannableString("今天户外活动了" + data.current_value + "分钟", "今天户外活动了", data.current_value.toString())
                }
            SportShareActivity.ShareDateTab.WEEK -> {
                if (data.type == SportShareActivity.ShareSource.STEP) {
                    getSpannableString("本周运动了" + data.current_value + "步", "本周运动了", data.current_value.toString())

                } else {
                    getSpannableString("本周户外活动了" + data.current_value + "分钟", "本周户外活动了", data.current_value.toString())
                }
            }
            SportShareActivity.ShareDateTab.MONTH -> {
                if (data.type == SportShareActivity.ShareSource.STEP) {
                    getSpannableString("本月运动了" + data.current_value + "步", "本月运动了", data.current_value.toString())

                } else {
                    getSpannableString("本月户外活动了" + data.current_value + "分钟", "本月户外活动了", data.current_value.toString())
                }
            }
            SportShareActivity.ShareDateTab.YEAR -> {
                if (data.type == SportShareActivity.ShareSource.STEP) {
                    getSpannableString("今年运动了" + data.current_value + "步", "今年运动了", data.current_value.toString())

                } else {
                    getSpannableString("今年户外活动了" + data.current_value + "分钟", "今年户外活动了", data.current_value.toString())
                }

            }
        }

        var dataDetailText: SpannableString = when (data.source) { //详细信息
            SportShareActivity.ShareDateTab.DAY -> //日 超越全国水平%
                getSpannableString("超过全国" + data.percent + "%的小朋友", "超过全国", data.percent.toString() + "%")
            SportShareActivity.ShareDateTab.WEEK,
            SportShareActivity.ShareDateTab.MONTH,
            SportShareActivity.ShareDateTab.YEAR -> //周月年
                if (data.type == SportShareActivity.ShareSource.STEP) {
                    getSpannableString("完成健康任务" + data.reachCount + "次", "完成健康任务", data.reachCount.toString())
                } else {
                    getSpannableString("完成保护视力任务" + data.reachCount + "次", "完成保护视力任务", data.reachCount.toString())
                }
            SportShareActivity.ShareDateTab.RANK -> //排行
                if (data.type == SportShareActivity.ShareSource.STEP) {
                    // rankTitle is part of the prefix, so only the rank number is coloured,
                    // whatever the title's length.
                    getSpannableString("荣登糖猫步数" + data.rankTitle + "榜第" + data.rank + "名", "荣登糖猫步数" + data.rankTitle + "榜第", data.rank.toString())
                } else {
                    getSpannableString("荣登糖猫户外活动" + data.rankTitle + "榜第" + data.rank + "名", "荣登糖猫户外活动" + data.rankTitle + "榜第", data.rank.toString())

                }
        }

        diplomaLiveData.postValue(SportShareActivity.DiplomaCardData(topTitle, headInfoText, dataDetailText))

    }

    /**
     * Colours the characters from pre.length to pre.length plus span.length without searching, so
     * source must begin with pre followed directly by span; otherwise the wrong characters are
     * coloured, and a range past the end makes setSpan throw IndexOutOfBoundsException.
     */
    private fun getSpannableString(source: String, pre: String, span: String): SpannableString {
        val spannableString = SpannableString(source)
        val colorSpan = ForegroundColorSpan(Color.parseColor("#EC6954"))
        val start = pre.length
        val end = start + span.length
        // INCLUSIVE_EXCLUSIVE means text inserted at start would take the colour while text
        // inserted at end would not.
        spannableString.setSpan(colorSpan, start, end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
        return spannableString
    }

}
