/*
 * Displays a user's wear-time statistics and lets them set a daily wear target, on top of the
 * shared sport screen in SportBaseActivity. getData sends a RequestBean (user, tab value,
 * timestamp of the selected day) to WearViewModel. The wearData LiveData then feeds the observer,
 * which fills either the day view (duration, progress ring, goal text, rank, picker position) or
 * the range view (histogram, reach count). Picking a target calls updateWearTarget, and the
 * updateTargetSuccessData emission then triggers onRefresh so the screen reloads with the new
 * goal.
 */
package com.evrovan.upd.x1.activity.health_sport.sport.wear

import android.app.Activity
import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.content.Intent
import android.os.Bundle
import android.support.constraint.ConstraintLayout
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.CardView
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.bigkoo.pickerview.listener.OnOptionsSelectListener
import com.bigkoo.pickerview.view.OptionsPickerView
import com.evrovan.tm.commonlib.log.client.Logu
import com.evrovan.upd.x1.R
import com.evrovan.upd.x1.durationHour
import com.evrovan.upd.x1.durationMin
import com.evrovan.upd.x1.hide
import com.evrovan.upd.x1.show
import com.evrovan.upd.x1.activity.health_sport.sport.AxisRangeStep
import com.evrovan.upd.x1.activity.health_sport.sport.RequestBean
import com.evrovan.upd.x1.activity.health_sport.sport.SportBaseActivity
import com.evrovan.upd.x1.activity.health_sport.sport.rank.SportRankActivity
import com.evrovan.upd.x1.base.utils.DateTab
import com.evrovan.upd.x1.base.utils.DateUtil
import com.evrovan.upd.x1.base.utils.DensityUtil
import com.evrovan.upd.x1.base.view.TypefaceTextView
import com.evrovan.upd.x1.bean.PickerBean
import com.evrovan.upd.x1.bean.sport.BaseSportBean
import com.evrovan.upd.x1.bean.sport.WearDataBean
import com.evrovan.upd.x1.dialog.CommonDialog
import com.evrovan.upd.x1.widget.ColorfulCircleProgressBar
import com.evrovan.upd.x1.widget.HistogramChart

class WearActivity : SportBaseActivity() {
    companion object {
        /**
         * Launches this screen from the given activity, passing userId under the "user_id" extra.
         */
        fun startActivity(activity: Activity, userId: String) {
            Intent(activity, WearActivity::class.java)
                    .apply {
                        putExtra("user_id", userId)
                    }
                    .run { activity.startActivity(this) }
        }
    }

    override fun histogramChartFullResId(): Int = R.array.wear_histogram_color_normal_full

    private lateinit var viewModel: WearViewModel
    private lateinit var wearTargetCard: View
    private lateinit var tipText: TextView

    /**
     * Created once in initTargetPicker, which runs at the end of initView; it stays null until
     * then.
     */
    private var mPicker: OptionsPickerView<PickerBean>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        // Assigned before super.onCreate so that any override the base class reaches during its
        // own onCreate finds this lateinit already set.
        viewModel = ViewModelProviders.of(this@WearActivity).get(WearViewModel::class.java)
        super.onCreate(savedInstanceState)
        viewModel.wearData.observe(this@WearActivity, observer)
        viewModel.updateTargetSuccessData.observe(this, targetObserver)
    }

    override fun initView() {
        findViewById<View>(R.id.layout_header).findViewById<ImageView>(R.id.iv_share).hide(false)
        findViewById<View>(R.id.layout_header).findViewById<ImageView>(R.id.iv_head_teemo).hide(false)
        // The target card and tip text are built in code and added to the scroll container before
        // super.initView. The card gets its id so the findViewById<CardView> call below can find
        // it; the card sits below the tabs.
        wearTargetCard = View.inflate(this@WearActivity, R.layout.card_sport_wear_target, null)
        wearTargetCard.id = R.id.card_sport_wear_target
        val margin = DensityUtil.dip2px(10f)
        val layoutParamsTarget = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, resources.getDimensionPixelSize(R.dimen.card_height_rank))
        layoutParamsTarget.topMargin = margin
        layoutParamsTarget.leftMargin = margin
        layoutParamsTarget.rightMargin = margin
        layoutParamsTarget.addRule(RelativeLayout.BELOW, R.id.layout_tabs)
        findViewById<RelativeLayout>(R.id.layout_scoll_container).addView(wearTargetCard, layoutParamsTarget)
        tipText = TextView(this@WearActivity)
        tipText.text = resources.getString(R.string.wear_data_tip)
        tipText.id = R.id.text_wear_data_tip
        tipText.textSize = 13f
        tipText.setTextColor(resources.getColor(R.color.color_A9A8AE))
        val layoutParamsTip = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        layoutParamsTip.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE)
        layoutParamsTip.topMargin = DensityUtil.dip2px(40f)
        layoutParamsTip.bottomMargin = DensityUtil.dip2px(20f)
        findViewById<RelativeLayout>(R.id.layout_scoll_container).addView(tipText, layoutParamsTip)

        // The card and tip are already in the container at this point, so id lookups from here on
        // can reach them.
        super.initView()


        //界面颜色
        findViewById<View>(R.id.view_top_bg).setBackgroundColor(resources.getColor(R.color.color_F2496C))
        findViewById<View>(R.id.view_bg_scroll_top).setBackgroundResource(R.drawable.shape_pink_top_bg)
        tabViewArr.forEach { it.setTextColor(resources.getColorStateList(R.color.selector_text_sport_tab_pink)) }
        findViewById<TextView>(R.id.tv_day_chart_label).text = resources.getString(R.string.label_today_wear)

        findViewById<CardView>(R.id.card_sport_wear_target).setOnClickListener(this@WearActivity)


        initTargetPicker()
    }

    //佩戴目标观察者
    private val targetObserver = Observer<Boolean> { toRefresh ->
        onRefresh()
    }

    /**
     * A null bean still stops the swipe spinner; only the rest of the update is skipped.
     */
    private val observer = Observer<WearDataBean> { bean ->
        val layoutSwipe = findViewById<View>(R.id.layout_swipe) as SwipeRefreshLayout
        layoutSwipe.isRefreshing = false


        bean?.let {
            // DAY fills the single-day ring and target card; every other tab value is treated as a
            // range and uses history.
            when (DateTab.fromValue(it.date_type)) {
                DateTab.DAY -> {
                    //佩戴时长
                    val wearDuration = it.total.durationMin
                    stepCountCircleView?.apply {
                        setWearDuration(stepCountCircleView!!.findViewById<ConstraintLayout>(R.id.layout_wear_duration), wearDuration)
                    }

                    //目标及进度设置
                    findViewById<TextView>(R.id.tv_day_goal).text = getString(R.string.tip_wear_target_goal, it.target / 3600f)
                    // Percentage is total*100/target, e.g. 14400 of 28800 gives 50. When total
                    // reaches or exceeds target, the ring is full and the goal-reached text is
                    // shown. A target of 0 also lands in the else branch, so the division is never
                    // done with 0.
                    if (it.total < it.target) {
                        findViewById<ColorfulCircleProgressBar>(R.id.progress_day_count).startAnim(it.total * 100f / it.target)
                        findViewById<TextView>(R.id.tv_day_goal).text = getString(R.string.tip_wear_target_goal, it.target / 3600f)
                    } else {
                        findViewById<ColorfulCircleProgressBar>(R.id.progress_day_count).startAnim(100f)
                        findViewById<TextView>(R.id.tv_day_goal).text = getString(R.string.tip_today_goal_got)
                    }

                    //排名
                    showRankView(it as BaseSportBean)

                    //更新佩戴目标设置界面
                    findViewById<TypefaceTextView>(R.id.tv_wear_target_value).text = String.format("%.1f", it.target / 3600f)
                    // Inverse of the picker list, where index i-1 holds 0.5*i hours. For example,
                    // 8.0 hours gives 16-1 = 15, the "8.0" entry. Targets that are not multiples
                    // of 1800 are truncated to the lower half hour.
                    mPicker?.setSelectOptions(((it.target / 3600f) / 0.5).toInt() - 1)
                }
                else -> {
                    it.history?.let { history ->
                        //佩戴时长
                        val wearDuration = history.map { it.wear.durationMin }.sum()
                        stepCountRangeView?.apply {
                            setWearDuration(stepCountRangeView!!.findViewById<ConstraintLayout>(R.id.layout_wear_duration), wearDuration)
                        }

                        val wearChart = findViewById<HistogramChart>(R.id.chart_count_of_range)
                        // Each entry is plotted as whole hours. The target line uses integer
                        // division, so 27000 seconds becomes 7.
                        wearChart.setData(constructChartData(
                                it.date_type,
                                history.map { it.wear.durationHour }.toIntArray(),
                                it.curPos,
                                it.target / 3600,
                                5
                        ))
                        findViewById<View>(R.id.card_reach_count).show()
                        refreshReachCount(it.reach)
                    }
                }
            }

            // Runs for every non-null bean, including a range bean whose history is null. This
            // keeps the date label in step with the period the server answered for.
            dateStart.timeInMillis = it.date_start
            calcDateRange(tab_current)
        }
    }

    /**
     * Day layout: shows the target card and the tip text and hides tv_tip_wear. The tip is
     * re-anchored below the target card through its existing layout params.
     */
    override fun layoutDayCount(view: View) {
        view.findViewById<View>(R.id.layout_day_count).show()
        view.findViewById<View>(R.id.layout_range_count).hide(false)
        wearTargetCard.show()
        findViewById<TextView>(R.id.tv_tip_wear).hide(false)
        tipText.show()
        val params = tipText.layoutParams as RelativeLayout.LayoutParams
        params.addRule(RelativeLayout.BELOW, R.id.card_sport_wear_target)
    }

    /**
     * Range layout: applies the histogram's full colour, then hides the target card and tip and
     * shows tv_tip_wear instead.
     */
    override fun layoutRangeCount(view: View) {
        view.findViewById<HistogramChart>(R.id.chart_count_of_range).setFullColor(getHistogramChatFullColor())
        view.findViewById<View>(R.id.layout_day_count).show()
        view.findViewById<View>(R.id.layout_range_count).hide(false)
        wearTargetCard.hide(false)
        tipText.hide(false)
        findViewById<View>(R.id.tv_tip_wear).show()
    }


    /**
     * Splits minutes into hours and remainder, e.g. 135 becomes 2 h 15 min. When the hour part is
     * 0 (e.g. 45), the hour number and unit are hidden and only minutes show. The texts are
     * written either way.
     */
    private fun setWearDuration(wearDuration: View, mins: Int) {
        val eles = Pair(mins / 60, mins % 60)

        if (eles.first == 0) {
            wearDuration.findViewById<TextView>(R.id.tv_duration_hour).visibility = View.GONE
            wearDuration.findViewById<TextView>(R.id.tv_unit_hour).visibility = View.GONE
        } else {
            wearDuration.findViewById<TextView>(R.id.tv_duration_hour).visibility = View.VISIBLE
            wearDuration.findViewById<TextView>(R.id.tv_unit_hour).visibility = View.VISIBLE
        }

        wearDuration.findViewById<TextView>(R.id.tv_duration_hour).text = eles.first.toString()
        wearDuration.findViewById<TextView>(R.id.tv_duration_min).text = eles.second.toString()
    }


    override fun getHeaderTitle() = getString(R.string.title_wear)

    override fun onClickShare() {
    }

    /**
     * The day, month and year fields select the period. The tab value tells the server whether to
     * return a day or a range.
     */
    override fun getData(tab: DateTab) {
        viewModel.getWearData(
                RequestBean(
                        userId,
                        tab.value,
                        DateUtil.getStamp(day, month, year)
                )
        )
    }

    override fun yAxisValueRangeOfDay(): AxisRangeStep {
        return AxisRangeStep(8, 4, 240, 40)
    }

    /**
     * The base handler runs first; only a tap on the wear target card is handled here.
     */
    override fun onClick(v: View?) {
        super.onClick(v)
        when (v?.id) {
            R.id.card_sport_wear_target -> {
                showSetWearDlg()
            }
        }
    }

    private fun showSetWearDlg() {
        // The picker exists only after initTargetPicker has run in initView.
        mPicker!!.show()
    }


    override fun getRankType() = SportRankActivity.RankType.WEAR

    override fun getStepUnit() = "分"


    /**
     * Builds 48 options from 0.5 to 24.0 hours in half-hour steps, each formatted with one
     * decimal. The null check keeps the picker from being created twice.
     */
    private fun initTargetPicker() {
        val options1Items = ArrayList<PickerBean>()
        for (i in 1..48) {
            PickerBean().apply {
                value = String.format("%.1f", 0.5 * i)
            }.run { options1Items.add(this) }
        }

        if (null == mPicker) {
            mPicker = CommonDialog.newWearPicker(this, options1Items, object : OnOptionsSelectListener {
                override fun onOptionsSelect(options1: Int, option2: Int, options3: Int, v: View) {
                    // The chosen string, e.g. "8.0", is shown at once and sent as the new target.
                    // The goal line is also updated locally, before the server confirms. Success
                    // is then handled by targetObserver.
                    val target = options1Items[options1].value
                    Logu.d("target=$target")
                    findViewById<TypefaceTextView>(R.id.tv_wear_target_value).text = target
                    //更新佩戴目标
                    viewModel.updateWearTarget(
                            userId,
                            target
                    )
                    findViewById<TextView>(R.id.tv_day_goal).text = getString(R.string.tip_wear_target_goal, target.toFloat())
                }
            }) as OptionsPickerView<PickerBean>
        }
    }
}
