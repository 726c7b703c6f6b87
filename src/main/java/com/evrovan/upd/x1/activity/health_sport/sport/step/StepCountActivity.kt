/*
 * Shows one user's step counts for the selected day, week, month or year on top of
 * SportBaseActivity. getData sends a RequestBean to StepCountViewModel, and its stepCountData
 * LiveData hands each StepCountDataBean to observer. The observer fills either the daily progress
 * ring or the range histogram, then the distance and calorie panel added in initView, the date
 * range and the per-period rows built by createStepRange. It also caches the count, reach count,
 * distance, calories and rank percent in fields, so that onClickShare can pass the last shown
 * values to SportShareActivity.
 */
package com.evrovan.upd.x1.activity.health_sport.sport.step

import android.app.Activity
import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.content.Intent
import android.os.Bundle
import android.support.constraint.ConstraintLayout
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.CardView
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.evrovan.tm.commonlib.log.client.Logu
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
import com.evrovan.upd.x1.bean.sport.StepCountDataBean
import com.evrovan.upd.x1.hide
import com.evrovan.upd.x1.show
import com.evrovan.upd.x1.utils.FamilyUtils
import com.evrovan.upd.x1.widget.ColorfulCircleProgressBar
import com.evrovan.upd.x1.widget.HistogramChart
import com.evrovan.upd.x1.widget.NumberAnimTextView

import java.util.Calendar
import kotlin.math.ceil

class StepCountActivity : SportBaseActivity() {
    /**
     * Rank percent from the last bean's nation_rank; it stays null when that is absent, and
     * onClickShare then sends an empty string.
     */
    private var percent: Float? = null
    /**
     * Day tab total, or the summed steps of the history list on other tabs; it is overwritten on
     * each observed bean.
     */
    private var currentCount: Int = 0
    private var reachCount: Int = 0
    private var kmStr: String = ""
    private var calStr: String = ""

    companion object {
        /**
         * Puts the user id under the "user_id" extra and opens the screen from the given activity.
         */
        fun startActivity(activity: Activity, userId: String) {
            val intent = Intent(activity, StepCountActivity::class.java)
            intent.putExtra("user_id", userId)
            activity.startActivity(intent)
        }
    }

    override fun getStepUnit(): String {
        return resources.getString(R.string.unit_step)
    }

    private lateinit var viewModel: StepCountViewModel

    override fun getHeaderTitle(): String {
        return resources.getString(R.string.health_share_sport_title1)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // The view model is assigned before super.onCreate so that any call the base class makes
        // into getData during creation finds it set. Reading a lateinit property earlier throws
        // UninitializedPropertyAccessException.
        viewModel = ViewModelProviders.of(this).get(StepCountViewModel::class.java)
        super.onCreate(savedInstanceState)
        // observer is a property initializer, so it already exists here even though it is declared
        // further down.
        viewModel.stepCountData.observe(this, observer)
    }

    override fun getData(tab: DateTab) {
        // The stamp is built from the base class's current day, month and year, and the tab value
        // selects the period type of the request.
        viewModel.getStepCount(
            RequestBean(
                userId,
                tab.value,
                DateUtil.getStamp(day, month, year)
            )
        )
    }

    override fun initView() {
        super.initView()
        // The inflated distance and calorie block is pinned below layout_swipe and stretched
        // between the parent's edges. The observer later writes into its tv_sport_distance and
        // tv_sport_calories.
        val childAt = View.inflate(this, R.layout.layout_step_dis_cal, null)
        val rlp = ConstraintLayout.LayoutParams(
            ConstraintLayout.LayoutParams.MATCH_PARENT,
            ConstraintLayout.LayoutParams.WRAP_CONTENT
        ).apply {
            leftToLeft = ConstraintLayout.LayoutParams.PARENT_ID
            rightToRight = ConstraintLayout.LayoutParams.PARENT_ID
            topToBottom = R.id.layout_swipe
            bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID
            bottomMargin = DensityUtil.dip2px(20f)
        }
        findViewById<ConstraintLayout>(R.id.layout_top_chart).addView(childAt, rlp)
    }

    /**
     * Reuses the rows already in layout_bottom_detail instead of rebuilding them. For example,
     * with 5 existing rows and 3 beans, rows 4 and 3 are hidden, and rows 0 to 2 are shown and
     * refilled. With 3 rows and 5 beans, rows 3 and 4 are inflated and appended. Surplus rows are
     * only hidden and never removed.
     */
    private fun createStepRange(beans: List<StepCountDataBean.HistoryBean>) {
        Logu.i("step trace --> createStepRange,beans:$beans 应展示${beans.size}条")
        val layoutBottomDetail = findViewById<LinearLayout>(R.id.layout_bottom_detail)
        if (layoutBottomDetail.childCount > beans.size) {
            for (i in layoutBottomDetail.childCount - 1 downTo beans.size) {
                val child = findViewById<LinearLayout>(R.id.layout_bottom_detail).getChildAt(i)
                child.hide()
            }
        }
        beans.forEachIndexed { index, historyBean ->
            var child: View? = findViewById<LinearLayout>(R.id.layout_bottom_detail).getChildAt(index)
            val isAdd = child == null
            if (child == null) {
                child = View.inflate(this, R.layout.item_sport_step, null)
            } else {
                child.show()
            }
            val tvTimeRange = child!!.findViewById<TypefaceTextView>(R.id.tv_time_range)
            tvTimeRange.text = DateUtil.getDateRange(historyBean.stamp, tab_current)
            child.findViewById<TypefaceTextView>(R.id.tv_item_step_count).text =
                    String.format("%,d", historyBean.step)
            child.findViewById<TypefaceTextView>(R.id.tv_item_step_km).text =
                    String.format("%.2f", historyBean.miles)
            // Calories are rounded up per row, so 12.1 shows as 13.
            child.findViewById<TypefaceTextView>(R.id.tv_item_step_cal).text =
                    ceil(historyBean.calorie.toDouble()).toInt().toString()

            val lp = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            )
            // The up and down lines join neighbouring rows. A single row first loses its up line
            // here, then its down line in the check below, so it shows neither.
            if (index == 0) {
                child.findViewById<View>(R.id.v_line_up).hide()
                child.findViewById<View>(R.id.v_line_down).show()

                lp.topMargin = DensityUtil.dip2px(10f)
            } else if (index == beans.size - 1) {
                child.findViewById<View>(R.id.v_line_down).hide()
                lp.bottomMargin = DensityUtil.dip2px(20f)
            } else {
                lp.topMargin = 0
                lp.bottomMargin = 0
                child.findViewById<View>(R.id.v_line_up).show()
                child.findViewById<View>(R.id.v_line_down).show()
            }
            // This runs after the chain above, so the last row always ends with a 10dp bottom
            // margin, replacing the 20dp set in the branch before.
            if (index == beans.size - 1) {
                child.findViewById<View>(R.id.v_line_down).hide()
                lp.bottomMargin = DensityUtil.dip2px(10f)
            }
            // Fresh rows are added with the params; reused rows get them assigned, which drops any
            // margins left from an earlier layout.
            if (isAdd) {
                findViewById<LinearLayout>(R.id.layout_bottom_detail).addView(child, lp)
            } else {
                child.layoutParams = lp
            }

        }
    }

    private val observer = object : Observer<StepCountDataBean> {
        override fun onChanged(bean: StepCountDataBean?) {
            Logu.e("====== Observer")
            // The refresh spinner is stopped before the null check, so a null bean still ends the
            // pull-to-refresh.
            findViewById<SwipeRefreshLayout>(R.id.layout_swipe).isRefreshing = false
            if (bean == null) return
            percent = bean.nation_rank?.percent
            Logu.i("step trace --> 当前视图：${DateTab.fromValue(bean.date_type)}")
            when (DateTab.fromValue(bean.date_type)) {
                DateTab.DAY -> {
                    findViewById<NumberAnimTextView>(R.id.tv_day_count).setNumberString(bean.total.toString())
                    currentCount = bean.total
                    if (bean.total < bean.target) {
                        findViewById<TextView>(R.id.tv_day_goal).text = getString(R.string.tip_target_goal, bean.target)
                        // Example: a total of 6000 against a target of 8000 starts the ring at 75.
                        // When the target is 0 the else branch is taken for any total of at least
                        // 0, so the division is skipped.
                        findViewById<ColorfulCircleProgressBar>(R.id.progress_day_count).startAnim(bean.total * 100f / bean.target)
                    } else {
                        findViewById<ColorfulCircleProgressBar>(R.id.progress_day_count).startAnim(100f)
                        findViewById<TextView>(R.id.tv_day_goal).text = getString(R.string.tip_today_goal_got)
                    }
                    kmStr = "%.2f".format(bean.miles)
                    findViewById<ConstraintLayout>(R.id.layout_step_dis_cal)
                        .findViewById<TypefaceTextView>(R.id.tv_sport_distance).text = kmStr
                    calStr = ceil(bean.calorie.toDouble()).toInt().toString()
                    findViewById<ConstraintLayout>(R.id.layout_step_dis_cal)
                        .findViewById<TypefaceTextView>(R.id.tv_sport_calories).text = calStr

                    showRankView(bean)


                }
                else -> {
                    // If history is null on a non-day tab, this whole block is skipped and the
                    // previous count, chart and panel values stay on screen.
                    bean.history?.run {
                        val sumOfInt = map { it.step }.sum()
                        findViewById<NumberAnimTextView>(R.id.tv_count_of_range).setNumberString(sumOfInt.toString())
                        currentCount = sumOfInt
                        // The year tab gives the chart a target of 0, while other range tabs pass
                        // the bean's target.
                        val beans_target =
                            if (tab_current == DateTab.YEAR) 0
                            else bean.target

                        findViewById<HistogramChart>(R.id.chart_count_of_range).setData(
                            constructChartData(
                                bean.date_type,
                                map { it.step }.toIntArray(),
                                bean.curPos,
                                target = beans_target,
                                rangeCount = 6
                            )
                        )
                        findViewById<TypefaceTextView>(R.id.tv_reach_count_value).text = bean.reach.reach.toString()
                        reachCount = bean.reach.reach
                        findViewById<View>(R.id.card_reach_count).show()

                        kmStr = "%.2f".format(map { it.miles }.sum())
                        findViewById<ConstraintLayout>(R.id.layout_step_dis_cal)
                            .findViewById<TypefaceTextView>(R.id.tv_sport_distance).text = kmStr
                        // Calories are summed before rounding up, so rows of 1.2 and 2.3 show a
                        // total of 4, while the rows themselves show 2 and 3.
                        calStr = ceil(map { it.calorie }.sum()).toInt().toString()
                        findViewById<ConstraintLayout>(R.id.layout_step_dis_cal)
                            .findViewById<TypefaceTextView>(R.id.tv_sport_calories).text = calStr
                    }

                }
            }

            //更新时间轴
            dateStart.timeInMillis = bean.date_start
            // dateStart and dateEnd must be set before calcDateRange and before the history filter
            // below, because both read them.
            dateEnd.timeInMillis = bean.date_end
            calcDateRange(tab_current)


            if (bean.history.isNullOrEmpty()) {
                findViewById<CardView>(R.id.card_bottom_detail).hide()
                Logu.i("step trace --> history null,card_bottom_detail hide")
            } else {
                findViewById<CardView>(R.id.card_bottom_detail).show()
                Logu.i("step trace --> card_bottom_detail show history:${bean.history}")

                (findViewById<CardView>(R.id.card_bottom_detail).layoutParams as RelativeLayout.LayoutParams).apply {
                    if (tab_current == DateTab.DAY) {
                        addRule(RelativeLayout.BELOW, R.id.container_layout)
                    } else {
                        addRule(RelativeLayout.BELOW, R.id.chart_count_of_range)
                    }
                    topMargin = DensityUtil.dip2px(10f)
                }
                // Day data from the same day of month as dateStart keeps only hours from
                // dateStart's hour onward; other day data keeps any hour. Both cases drop future
                // stamps and zero-step entries. Week and month keep stamps inside dateStart to
                // dateEnd inclusive. Other tabs compare month numbers only, so a
                // January-to-December range keeps every entry whatever its year.
                val beans =
                    bean.history?.filter { historyBean ->
                        val cal = Calendar.getInstance()
                        cal.timeInMillis = historyBean.stamp
                        when (DateTab.fromValue(bean.date_type)) {
                            DateTab.DAY -> {
                                if (cal.get(Calendar.DATE) == dateStart.get(Calendar.DATE))
                                //如果是今天的
                                    cal.get(Calendar.HOUR_OF_DAY) >= dateStart.get(Calendar.HOUR_OF_DAY) && historyBean.stamp <= System.currentTimeMillis() && historyBean.step > 0
                                else
                                    historyBean.stamp <= System.currentTimeMillis() && historyBean.step > 0
                            }
                            DateTab.WEEK, DateTab.MONTH ->
                                cal.timeInMillis >= dateStart.timeInMillis && cal.timeInMillis <= dateEnd.timeInMillis
                            else ->
                                cal.get(Calendar.MONTH) >= dateStart.get(Calendar.MONTH)
                                        && cal.get(Calendar.MONTH) <= dateEnd.get(Calendar.MONTH)
                        }

                    }
                // If the filter leaves nothing, createStepRange hides every row while the card
                // itself stays shown.
                createStepRange(beans?.asSequence()?.toList() ?: listOf()) // 统计表格
            }
        }
    }


    override fun yAxisValueRangeOfDay(): AxisRangeStep {
        // These values are handed to the base class for the y-axis of the day view.
        return AxisRangeStep(5000, 1000, 10 * 10000, 1 * 10000)
    }

    /**
     * 查询全国排名
     */
    override fun getRankType(): SportRankActivity.RankType {
        // Sets which ranking list the base class opens for this screen.
        return SportRankActivity.RankType.STEP
    }

    override fun onClickShare() {
        // Any tab outside the four listed ones is shared as a day.
        val shareDateTab = when (tab_current) {
            DateTab.DAY -> SportShareActivity.ShareDateTab.DAY
            DateTab.WEEK -> SportShareActivity.ShareDateTab.WEEK
            DateTab.MONTH -> SportShareActivity.ShareDateTab.MONTH
            DateTab.YEAR -> SportShareActivity.ShareDateTab.YEAR
            else -> SportShareActivity.ShareDateTab.DAY
        }
        // The share uses the values cached by the last observed bean, plus the date text currently
        // shown. The percent is truncated, so 87.6 is sent as "87".
        SportShareActivity.startActivity(
            this, SportShareActivity.ShareData(
                FamilyUtils.getUserName(userId),
                currentCount, "步",
                findViewById<TypefaceTextView>(R.id.tv_date).text.toString(),
                0,
                percent = percent?.toInt()?.toString() ?: "",
                reachCount = reachCount,
                km = kmStr,
                cal = calStr,
                source = shareDateTab,
                type = SportShareActivity.ShareSource.STEP
            )
        )
    }

}
