/*
 * Shows one user's outdoor-exercise statistics for the selected date tab and lets the user share
 * them. Requests go from getData into OutDoorViewModel, and its LiveData delivers each
 * OutdoorDataBean to observer. The observer fills either the day ring and rank view or the range
 * total and histogram, then builds the strength card with createStrengthPercent. It also stores
 * percent, currentCount and reachCount, which onClickShare reads later, so a share reflects the
 * last data received. The other overrides supply the base class with its title, unit, chart
 * colours, axis range and rank type.
 */
package com.evrovan.upd.x1.activity.health_sport.sport.outdoor

import android.app.Activity
import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.CardView
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView

import com.evrovan.tm.commonlib.log.client.Logu
import com.evrovan.upd.x1.durationMin
import com.evrovan.upd.x1.hide
import com.evrovan.upd.x1.show
import com.evrovan.upd.x1.R
import com.evrovan.upd.x1.activity.health_sport.sport.AxisRangeStep
import com.evrovan.upd.x1.activity.health_sport.sport.RequestBean
import com.evrovan.upd.x1.activity.health_sport.sport.SportBaseActivity
import com.evrovan.upd.x1.activity.health_sport.sport.rank.SportRankActivity
import com.evrovan.upd.x1.activity.health_sport.sport.share.SportShareActivity
import com.evrovan.upd.x1.base.utils.DateTab
import com.evrovan.upd.x1.base.utils.DateUtil
import com.evrovan.upd.x1.base.utils.DensityUtil
import com.evrovan.upd.x1.base.view.TypefaceTextView
import com.evrovan.upd.x1.bean.sport.OutdoorDataBean
import com.evrovan.upd.x1.utils.FamilyUtils
import com.evrovan.upd.x1.widget.ColorfulCircleProgressBar
import com.evrovan.upd.x1.widget.HistogramChart
import com.evrovan.upd.x1.widget.NumberAnimTextView

class OutDoorActivity : SportBaseActivity() {

    private lateinit var viewModel: OutDoorViewModel

    /**
     * Nationwide rank percent from the last response, or null when the response had no
     * nation_rank; onClickShare turns it into a string.
     */
    private var percent: Float? = null
    /**
     * Minutes shown for the current tab: the day total on the DAY tab, or the sum over history on
     * the other tabs.
     */
    private var currentCount = 0
    /**
     * Only set on non-DAY tabs whose history is present, so it keeps its earlier value otherwise.
     */
    private var reachCount = 0

    override fun onCreate(savedInstanceState: Bundle?) {

        // viewModel is assigned before super.onCreate, so a getData call during the base class's
        // setup finds the lateinit field initialized instead of throwing.
        viewModel = ViewModelProviders.of(this).get(OutDoorViewModel::class.java)
        super.onCreate(savedInstanceState)

        // observer is a property initialized at construction, so it already exists here even
        // though it is declared further down.
        viewModel.outDoorData.observe(this, observer)
    }

    override fun getHeaderTitle(): String {
        return getString(R.string.title_outdoor)
    }

    override fun initView() {
        super.initView()
        val colorStart = Color.parseColor("#6EE70F")
        val colorEnd = Color.parseColor("#13AE30")
        findViewById<ColorfulCircleProgressBar>(R.id.progress_day_count).setArcColors(intArrayOf(colorStart, colorEnd, colorStart))

        findViewById<View>(R.id.view_top_bg).setBackgroundColor(resources.getColor(R.color.color_0099FB))
        findViewById<View>(R.id.view_bg_scroll_top).setBackgroundResource(R.drawable.shape_blue_top_bg)

        val list = tabViewArr.map {
            it.setTextColor(resources.getColorStateList(R.color.selector_text_sport_tab_blue))
        }

        findViewById<TextView>(R.id.tv_day_chart_label).apply {
            text = resources.getString(R.string.label_today_outdoor)
        }
    }

    override fun getData(tab: DateTab) {
        viewModel.getOutdoorData(RequestBean(
                userId,
                tab.value,
                DateUtil.getStamp(day, month, year)
        ))
    }

    override fun getStepUnit(): String = resources.getString(R.string.unit_minute)

    private val observer = Observer<OutdoorDataBean> {
        Logu.e("====== Observer")
        // The refresh spinner is stopped before the null check, so it also stops when the response
        // is null.
        findViewById<SwipeRefreshLayout>(R.id.layout_swipe).isRefreshing = false
        it ?: return@Observer

        percent = it.nation_rank?.percent

        when (DateTab.fromValue(it.date_type)) {
            DateTab.DAY -> {
                // durationMin converts the raw total into the whole-minute value that is displayed
                // and shared.
                currentCount = it.total.durationMin
                findViewById<NumberAnimTextView>(R.id.tv_day_count).setNumberString(currentCount.toString())
                // Integer division by 60, so a target of 3630 shows as 60.
                findViewById<TextView>(R.id.tv_day_goal).text = getString(R.string.tip_outdoor_target_goal, (it.target / 60))
                // With total 1800 and target 3600 the ring animates to 50f. Once total reaches or
                // exceeds the target it is capped at 100f, and a zero target with a non-negative
                // total also takes that branch, so there is no division by zero.
                if (it.total < it.target) {
                    findViewById<ColorfulCircleProgressBar>(R.id.progress_day_count).startAnim(100f * it.total / it.target)
                } else {
                    findViewById<ColorfulCircleProgressBar>(R.id.progress_day_count).startAnim(100f)
                }
                showRankView(it)
            }
            else -> {
                // Without history, the range views, currentCount and reachCount keep whatever the
                // previous response set.
                it.history?.let { history ->
                    currentCount = history.map { sport ->
                        sport.duration_out.durationMin
                    }.sum()
                    findViewById<NumberAnimTextView>(R.id.tv_count_of_range).setNumberString(currentCount.toString())
                    // The bars use the same per-entry minute values that were summed above. The
                    // target is passed after the same division by 60.
                    findViewById<HistogramChart>(R.id.chart_count_of_range).setData(
                            constructChartData(
                                    it.date_type,
                                    history.map { sport ->
                                        sport.duration_out.durationMin
                                    }.toIntArray(),
                                    it.curPos,
                                    it.target / 60,
                                    5
                            )
                    )
                    findViewById<TypefaceTextView>(R.id.tv_reach_count_value).text = it.reach.reach.toString()
                    reachCount = it.reach.reach
                    findViewById<View>(R.id.card_reach_count).show()
                }
            }
        }

        dateStart.apply {
            // dateStart must be updated before calcDateRange so that the range is computed from
            // this response's start time.
            timeInMillis = it.date_start
        }

        calcDateRange(tab_current)

        it.level_rate?.let { list ->
            createStrengthPercent(list)
            findViewById<CardView>(R.id.card_bottom_detail).show()

            (findViewById<CardView>(R.id.card_bottom_detail).layoutParams as RelativeLayout.LayoutParams).apply {
                // The detail card is anchored below whichever view the current tab shows, the day
                // ring or the histogram. Re-adding BELOW replaces the earlier anchor.
                if (tab_current == DateTab.DAY) {
                    addRule(RelativeLayout.BELOW, R.id.progress_day_count)
                } else {
                    addRule(RelativeLayout.BELOW, R.id.chart_count_of_range)
                }
                topMargin = DensityUtil.dip2px(10f)
            }
        } ?: findViewById<CardView>(R.id.card_bottom_detail).hide()
    }

    /**
     * Rebuilds the strength card from scratch: clear it, add a label, then add one inflated row
     * per level. With an empty list only the label is added, and the card is still shown.
     */
    private fun createStrengthPercent(list: List<OutdoorDataBean.LevelBean>) {
        // Clearing first stops rows from piling up when the observer fires again after a refresh
        // or a tab change.
        findViewById<LinearLayout>(R.id.layout_bottom_detail).removeAllViews()

        findViewById<LinearLayout>(R.id.layout_bottom_detail).apply {
            val tvLabel = TextView(this@OutDoorActivity).apply {
                setText(R.string.label_sport_strength)
                setTextColor(resources.getColor(R.color.color_84838C))
                textSize = 14f
            }
            val param = LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
            ).apply {
                topMargin = DensityUtil.dip2px(20f)
                leftMargin = DensityUtil.dip2px(18f)
            }
            addView(tvLabel, param)
        }

        list.forEachIndexed { index, levelBean ->
            val view = View.inflate(this, R.layout.item_sport_strength, null)
            view.findViewById<TextView>(R.id.tv_strength_label).apply {
                text = levelBean.title
            }
            view.findViewById<ProgressBar>(R.id.progress_strength).apply {
                progress = levelBean.rate
            }
            // Drawables repeat cyclically over the five entries, so index 6 uses the second
            // drawable.
            val drawableResId = progressDrawableArray[index % progressDrawableArray.size]
            view.findViewById<ProgressBar>(R.id.progress_strength).progressDrawable = view.resources.getDrawable(drawableResId)
            view.findViewById<TextView>(R.id.tv_strength_percent).apply {
                text = "${levelBean.rate}%"
            }
            val param = LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
            ).apply {
                topMargin = DensityUtil.dip2px(20f)
                // Only the last row gets a bottom margin, which pads the end of the card.
                if (index == list.size - 1) {
                    bottomMargin = DensityUtil.dip2px(20f)
                }
            }
            findViewById<LinearLayout>(R.id.layout_bottom_detail).addView(view, param)
        }
        findViewById<CardView>(R.id.card_bottom_detail).show()
    }

    override fun yAxisValueRangeOfDay(): AxisRangeStep {
        return AxisRangeStep(120, 40, 3800, 400)
    }

    private val progressDrawableArray = arrayOf(
            R.drawable.progressbar_color_strength_1,
            R.drawable.progressbar_color_strength_2,
            R.drawable.progressbar_color_strength_3,
            R.drawable.progressbar_color_strength_4,
            R.drawable.progressbar_color_strength_5
    )

    override fun getRankType(): SportRankActivity.RankType = SportRankActivity.RankType.OUTDOOR

    override fun onClickShare() {
        // Any tab outside DAY, WEEK, MONTH and YEAR is shared as DAY.
        val shareTab = when (tab_current) {
            DateTab.DAY -> SportShareActivity.ShareDateTab.DAY
            DateTab.WEEK -> SportShareActivity.ShareDateTab.WEEK
            DateTab.MONTH -> SportShareActivity.ShareDateTab.MONTH
            DateTab.YEAR -> SportShareActivity.ShareDateTab.YEAR
            else -> SportShareActivity.ShareDateTab.DAY
        }
        // The rank percent is truncated to an integer string, so 83.7 becomes "83". It becomes an
        // empty string when percent is null.
        val city = percent?.toInt()?.toString() ?: ""

        SportShareActivity.startActivity(this, SportShareActivity.ShareData(
                FamilyUtils.getUserName(userId),
                currentCount,
                "\u5206\u949f",
                findViewById<TypefaceTextView>(R.id.tv_date).text.toString(),
                0,
                city,
                reachCount,
                source = shareTab,
                type = SportShareActivity.ShareSource.OUTDOOR
        ))
    }

    override fun histogramChartNormalResId(): Int = R.array.outdoor_histogram_color_normal

    companion object {

        fun startActivity(activity: Activity, userId: String) {
            activity.startActivity(Intent(activity, OutDoorActivity::class.java).also {
                // The id travels as the "user_id" extra in the Intent.
                it.putExtra("user_id", userId)
            })
        }

    }
}
