/*
 * Base screen for a sport statistics page that shows one user's data by day, week, month or year,
 * with rank cards, a chart and a reach count. Subclasses supply the title, unit, rank type and
 * colors, and load the data through getData. A tab click or an arrow click changes the viewed date
 * held in day, month and year. refreshView then swaps the chart layout, calls getData and
 * recomputes the date text and arrow states through calcDateRange. The snapshot of the current
 * date in c and the lower bound in dateStart are shared by the arrow checks. Rank cards and chart
 * data are built from beans passed in by subclasses.
 */
package com.evrovan.upd.x1.activity.health_sport.sport

import android.graphics.Color
import android.os.Bundle
import android.support.constraint.ConstraintLayout
import android.support.v4.widget.SwipeRefreshLayout
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import com.evrovan.tm.commonlib.log.client.Logu
import com.evrovan.upd.x1.R
import com.evrovan.upd.x1.TimoActivity
import com.evrovan.upd.x1.hide
import com.evrovan.upd.x1.show
import com.evrovan.upd.x1.activity.health_sport.HealthInfoActivity
import com.evrovan.upd.x1.activity.health_sport.sport.outdoor.OutDoorActivity
import com.evrovan.upd.x1.activity.health_sport.sport.rank.SportRankActivity
import com.evrovan.upd.x1.base.utils.DateTab
import com.evrovan.upd.x1.base.utils.DateUtil
import com.evrovan.upd.x1.base.utils.DensityUtil
import com.evrovan.upd.x1.base.view.TypefaceTextView
import com.evrovan.upd.x1.bean.sport.BaseSportBean
import com.evrovan.upd.x1.imageprocess.ImageLoader
import com.evrovan.upd.x1.utils.ClickUtil
import com.evrovan.upd.x1.utils.FamilyUtils
import com.evrovan.upd.x1.widget.HistogramChart

import kotlinx.android.synthetic.main.activity_sport_base.*

import java.util.Arrays
import java.util.Calendar

/**
 * Subclasses implement the data loading, title, unit, rank type, share action and Y-axis rounding
 * steps; this class owns tab state, date navigation and the shared views.
 */
abstract class SportBaseActivity : TimoActivity(), View.OnClickListener, SwipeRefreshLayout.OnRefreshListener {
    companion object {
        const val USER_ID = "user_id"
    }

    /**
     * Snapshot of the current date, taken in onCreate and again on each tab change; the right
     * arrow is disabled once the viewed date reaches it.
     */
    lateinit var c: Calendar
    lateinit var userId: String
    /**
     * Starts as OTHER so that the first selectTab(DAY) in initView is not skipped by the same-tab
     * check, and onRefresh loads nothing before a tab is chosen.
     */
    var tab_current = DateTab.OTHER // default
    /**
     * Index in this list must match the DateTab ordinal, since selectTab and refreshView look tabs
     * up by ordinal.
     */
    val tabViewArr = ArrayList<TextView>()
    var stepCountCircleView: View? = null
    var stepCountRangeView: View? = null
    /**
     * Viewed date; month is zero-based as returned by Calendar.MONTH.
     */
    var day = -1
    var month = -1
    var year = -1

    /**
     * Earliest viewable date; calcDateRange disables the left arrow when the viewed period does
     * not lie after it.
     */
    var dateStart = Calendar.getInstance()
    var dateEnd = Calendar.getInstance()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_sport_base)

        c = Calendar.getInstance()
        day = c.get(Calendar.DATE)
        month = c.get(Calendar.MONTH)
        year = c.get(Calendar.YEAR)

        val id = intent.getStringExtra(USER_ID)
        // A missing user id ends the screen before any view is wired or data requested.
        if (id == null) {
            Toast.makeText(this, "UserId is Null!", Toast.LENGTH_SHORT).show()
            finish()
            return
        }

        userId = id
        initView()
        initData()
    }

    private fun initData() {
        val deviceBean = FamilyUtils.getDeviceBean(userId)
        // Loads the round avatar with a 1.5 border into the header image for the device bean's
        // user.
        ImageLoader.loadCircleWithBolder(this, iv_head_teemo, FamilyUtils.getUserIcon(deviceBean.user_id), 1.5f)

    }

    open fun initView() {
        // init date tab view
        tv_tab_day.setOnClickListener(this)
        // Order of adding must stay day, week, month, year to line up with DateTab ordinals.
        tabViewArr.add(tv_tab_day)
        tv_tab_week.setOnClickListener(this)
        tabViewArr.add(tv_tab_week)
        tv_tab_month.setOnClickListener(this)
        tabViewArr.add(tv_tab_month)
        tv_tab_year.setOnClickListener(this)
        tabViewArr.add(tv_tab_year)
        // Selecting DAY here runs refreshView, which performs the first data request.
        selectTab(DateTab.DAY)

        // init header
        layout_header.findViewById<TextView>(R.id.tv_title).text = getHeaderTitle()
        layout_header.findViewById<LinearLayout>(R.id.mllBack).setOnClickListener(this)
        layout_header.findViewById<ImageView>(R.id.iv_head_teemo).setOnClickListener(this)
        layout_header.findViewById<LinearLayout>(R.id.mllShare).setOnClickListener(this)

        // arrows for switch data
        layout_arrow_left.setOnClickListener(this)
        layout_arrow_right.setOnClickListener(this)

        layout_swipe.setOnRefreshListener(this)
    }

    abstract fun getHeaderTitle(): String

    abstract fun getData(dateTab: DateTab)

    abstract fun getRankType(): SportRankActivity.RankType

    /**
     * Gathers whichever of the class, school, nation and friend ranks are non-null, in that order,
     * one card each; with none the container is hidden.
     */
    open fun showRankView(bean: BaseSportBean) {
        val rangeData: MutableList<BaseSportBean.RankBean> = ArrayList()
        bean.class_rank?.run {
            rangeData.add(this)
        }
        bean.school_rank?.run {
            rangeData.add(this)
        }
        bean.nation_rank?.run {
            rangeData.add(this)
        }
        bean.friend_rank?.run {
            rangeData.add(this)
        }

        if (!rangeData.isEmpty()) {
            constructRangeView(rangeData)
            layout_range_container.show()
        } else {
            layout_range_container.hide()
        }

    }

    /**
     * Fills one rank card: the rank number shows only when positive, and up to three avatars from
     * the order list are stacked at the right edge.
     */
    private fun refreshRangeItem(layout: View, rankData: BaseSportBean.RankBean) {
        layout.findViewById<TextView>(R.id.tv_label).text = rankData.title
        if (rankData.rank > 0) {
            layout.findViewById<LinearLayout>(R.id.layout_range_no).show()
            layout.findViewById<LinearLayout>(R.id.layout_range_no)
                    .findViewById<TypefaceTextView>(R.id.tv_range_value).text = rankData.rank.toString()
        } else {
            layout.findViewById<LinearLayout>(R.id.layout_range_no).hide()
        }

        // head_img of user

        layout.findViewById<ConstraintLayout>(R.id.layout_range_user_head).removeAllViews()
        if (rankData.order.isNotEmpty()) {
            val head_max = if (rankData.order.size > 3) 3 else rankData.order.size
            val head_list: MutableList<BaseSportBean.OrderBean> = rankData.order.subList(0, head_max)
            // Reversed so the first order entry is added last and drawn on top. With entries a, b,
            // c the right margins are c 0dp, b 20dp, a 40dp; each avatar is 30dp wide, so
            // neighbours overlap by 10dp.
            head_list.reversed().forEachIndexed { index, it ->
                val iv: ImageView = ImageView(this)
                ImageLoader.Builder()
                        .with(this)
                        .targetImageView(iv)
                        .imageUrl(it.head)
                        .border(true)
                        .circleCrop(true)
                        .borderWidth(DensityUtil.dip2px(2f))
                        .placeHolder(R.drawable.defaultavatar)
                        .build()
                        .load()
                val layoutParams = ConstraintLayout.LayoutParams(DensityUtil.dip2px(30f), DensityUtil.dip2px(30f))
                layoutParams.rightMargin = DensityUtil.dip2px(20f) * index
                layoutParams.endToEnd = ConstraintLayout.LayoutParams.PARENT_ID
                layoutParams.topToTop = ConstraintLayout.LayoutParams.PARENT_ID
                layoutParams.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID
                layout.findViewById<ConstraintLayout>(R.id.layout_range_user_head).addView(iv, layoutParams)
            }
        }
    }

    /**
     * Rebuilds all rank cards from scratch; every card after the first gets a 10dp top margin.
     */
    private fun constructRangeView(rangeData: List<BaseSportBean.RankBean>) {
        Logu.d("rangeData size=${rangeData.size}")
        layout_range_container.removeAllViews()
        val margin = DensityUtil.dip2px(10f)
        rangeData.forEachIndexed { index, bean ->
            val layout = View.inflate(this, R.layout.card_sport_range, null)
            refreshRangeItem(layout, bean)
            // reset layout params
            val layoutParams =
                    LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            layout.resources.getDimensionPixelSize(R.dimen.card_height_rank))
            if (index != 0) {
                layoutParams.topMargin = margin
            }
            layout.layoutParams = layoutParams
            layout_range_container.addView(layout, layout.layoutParams)
            // A card opens the rank list only when it has order entries to show.
            layout.setOnClickListener {
                if (bean.order != null && !bean.order.isEmpty()) {
                    SportRankActivity.startActivity(this, bean, userId, getRankType())
                }
            }
        }
    }

    /**
     * Hook for subclasses to fill the day chart view; empty by default.
     */
    open fun layoutDayCount(stepCountCircleView: View) {
    }

    /**
     * Sets the unit label and the normal bar colors on the week/month/year chart.
     */
    open fun layoutRangeCount(layout_chart: View) {
        layout_chart.findViewById<TextView>(R.id.label_count_of_range_unit).text = getStepUnit()
        layout_chart.findViewById<HistogramChart>(R.id.chart_count_of_range)
                .setNormalColor(getHistogramChartNormalColor())
    }

    abstract fun getStepUnit(): String

    /**
     * Swaps the chart layout for the tab, requests data, then updates date text and arrows. Called
     * before tab_current is updated, so the range chart is inflated and added only when coming
     * from DAY; moving between week, month and year keeps the existing range view.
     */
    private fun refreshView(dateTab: DateTab) {
        when (dateTab) {
            DateTab.DAY -> {
                layout_chart.removeAllViews()
                // The day view is inflated once and reused across tab switches.
                if (stepCountCircleView == null)
                    stepCountCircleView = View.inflate(this, R.layout.chart_view_count_day, null)
                layoutDayCount(stepCountCircleView!!)
                Logu.d("add stepCountCircleView")
                layout_chart.addView(stepCountCircleView)

                // reach view
                card_reach_count.hide()
            }
            DateTab.WEEK, DateTab.MONTH, DateTab.YEAR -> {
                if (tab_current == DateTab.DAY) {
                    layout_chart.removeAllViews()
                    if (stepCountRangeView == null) {
                        stepCountRangeView = View.inflate(this, R.layout.chart_view_count_range, null)
                    }
                    layoutRangeCount(stepCountRangeView!!)
                    layout_chart.addView(stepCountRangeView)
                }
                // range view
                layout_range_container.hide()
                // reach view
                card_reach_count.show()
                // Label text is taken from the tab view at the same ordinal, so it reads the tab's
                // own title.
                card_reach_count.findViewById<TextView>(R.id.tv_label_reach_count).text =
                        resources.getString(R.string.label_range_reach_count, tabViewArr[dateTab.ordinal].text)
            }
            else -> {}
        }

        getData(dateTab)
        calcDateRange(dateTab)
    }

    /**
     * Overwrites the reach card's title, value and unit with the values of the given bean.
     */
    fun refreshReachCount(reachItem: BaseSportBean.ReachBean) {
        card_reach_count.findViewById<TextView>(R.id.tv_label_reach_count).text = reachItem.reachTitle
        card_reach_count.findViewById<TypefaceTextView>(R.id.tv_reach_count_value).text = reachItem.reach.toString()
        card_reach_count.findViewById<TextView>(R.id.tv_reach_count_unit).text = reachItem.unit
    }

    open fun histogramChartNormalResId(): Int = R.array.histogram_color_normal

    /**
     * Colors come from a string-array resource that subclasses may swap by overriding
     * histogramChartNormalResId.
     */
    private fun getHistogramChartNormalColor(): IntArray {
        return parseColorArray(histogramChartNormalResId())
    }

    open fun histogramChartFullResId(): Int = R.array.histogram_color_full

    protected fun getHistogramChatFullColor(): IntArray {
        return parseColorArray(histogramChartFullResId())
    }

    /**
     * Each string is passed to Color.parseColor, which throws IllegalArgumentException on a string
     * it cannot parse; index steps in the same order as the generator position.
     */
    private fun parseColorArray(resourceId: Int): IntArray {
        val array = resources.getStringArray(resourceId)
        var index = 0
        return IntArray(array.size) {
            return@IntArray Color.parseColor(array[index++])
        }
    }

    private fun selectTab(tab: DateTab) {
        // Re-clicking the current tab does nothing, keeping the viewed date as is.
        if (tab == tab_current) return

        // Switching tabs resets the viewed date to today.
        c = Calendar.getInstance()
        day = c.get(Calendar.DATE)
        month = c.get(Calendar.MONTH)
        year = c.get(Calendar.YEAR)

        var i = 0
        tabViewArr.forEach {
            // Marks as selected only the tab whose list index equals the new tab's ordinal.
            it.isSelected = i++ == tab.ordinal
        }

        // refresh view
        refreshView(tab)

        // refresh date
        tab_current = tab
    }

    // {@code day, month, year} 为空时取成员变量（当前）
    fun calcDateRange(dateTab: DateTab) {
        // Builds the period text from day, month and year and enables each arrow only if a step
        // that way stays between dateStart and c.
        Logu.d()
        val calendar = getCalendarInstance()

        val startYear = dateStart.get(Calendar.YEAR)
        val startMonth = dateStart.get(Calendar.MONTH)
        val startDay = dateStart.get(Calendar.DAY_OF_MONTH)

        val text: String
        when (dateTab) {
            DateTab.DAY -> {
                layout_arrow_right.isEnabled = !(c.get(Calendar.YEAR) == year && c.get(Calendar.MONTH) == month && c.get(Calendar.DAY_OF_MONTH) == day)
                // Left is disabled when the viewed date is on or before dateStart, comparing year,
                // then month, then day. Example: start 2020/03/10, viewed 2020/03/10 gives all
                // three parts true, so left is disabled; viewed 2020/03/11 fails the day check, so
                // left stays enabled.
                layout_arrow_left.isEnabled = !(year <= startYear && (year < startYear || month <= startMonth) && (year < startYear || month < startMonth || day <= startDay))
                text = DateUtil.formatDate(calendar.timeInMillis, "yyyy/MM/dd")
            }
            DateTab.WEEK -> {
                val firstDayOfWeek: Int = calendar.get(Calendar.DAY_OF_WEEK)
                // Moves back to Monday of the viewed week, with Sunday counted as the week's last
                // day. Wednesday (4) moves by 2 - 4 = -2; Sunday (1) uses 8, moving by -6 to the
                // prior Monday.
                calendar.add(Calendar.DAY_OF_WEEK, 2 - if (firstDayOfWeek == Calendar.SUNDAY) 8 else firstDayOfWeek) // 本周的星期一
                val weekStart = calendar.time
                // Six days after Monday gives Sunday, the end of the displayed week.
                calendar.add(Calendar.DAY_OF_WEEK, 6) // 本周的星期日
                val weekEnd = calendar.time

                // Left stays enabled only while the week's Monday is later than dateStart; right
                // only while its Sunday is earlier than c.
                layout_arrow_left.isEnabled = weekStart.time > dateStart.timeInMillis
                layout_arrow_right.isEnabled = weekEnd.time < c.timeInMillis

                text = DateUtil.formatDate(weekStart.time, "yyyy/MM/dd") + " - " + DateUtil.formatDate(weekEnd.time, "yyyy/MM/dd") + " "
            }
            DateTab.MONTH -> {
                // Month navigation compares only year and month, ignoring the day.
                layout_arrow_left.isEnabled = year > startYear || (year == startYear && month > startMonth)
                layout_arrow_right.isEnabled = !(c.get(Calendar.YEAR) == year && c.get(Calendar.MONTH) == month)
                text = DateUtil.formatDate(calendar.timeInMillis, "yyyy/MM") + " "
            }
            DateTab.YEAR -> {
                layout_arrow_left.isEnabled = year > startYear
                layout_arrow_right.isEnabled = c.get(Calendar.YEAR) > year
                text = "$year"
            }
            else -> {
                text = DateUtil.formatDate(calendar.timeInMillis, "yyyy/MM/dd")
            }
        }

        tv_date.text = text

        // 设置是否可以切换到前一个/后一个
        if (layout_arrow_left.isEnabled) {
            // An enabled arrow gets the pressed drawable, a disabled one the normal drawable.
            iv_arrow_left.setImageDrawable(resources.getDrawable(R.drawable.ic_arrow_left_pressed))
        } else
            iv_arrow_left.setImageDrawable(resources.getDrawable(R.drawable.ic_arrow_left_normal))

        if (layout_arrow_right.isEnabled) {
            iv_arrow_right.setImageDrawable(resources.getDrawable(R.drawable.ic_arrow_right_pressed))
        } else
            iv_arrow_right.setImageDrawable(resources.getDrawable(R.drawable.ic_arrow_right_normal))
    }

    private fun preUnit(dateTab: DateTab) {
        changeUnitAction(dateTab, true)
    }

    private fun nextUnit(dateTab: DateTab) {
        changeUnitAction(dateTab, false)
    }

    /**
     * Starts from the current time and overwrites only year, month and day, so the time of day is
     * that of the call.
     */
    private fun getCalendarInstance(d: Int = day, m: Int = month, y: Int = year): Calendar {
        val c = Calendar.getInstance()
        c.set(Calendar.YEAR, y)
        c.set(Calendar.MONTH, m)
        c.set(Calendar.DAY_OF_MONTH, d)
        return c
    }

    /**
     * Shifts the viewed date by one unit of the tab and reloads. WEEK adds one WEEK_OF_MONTH,
     * which moves seven days. MONTH from January 31 lands on the last day of February, as
     * Calendar.add keeps the day within the new month.
     */
    private fun changeUnitAction(dateTab: DateTab, isPre: Boolean) { // true:previous, false:next
        val offset = if (isPre) -1 else 1
        val calendar = getCalendarInstance()
        when (dateTab) {
            DateTab.DAY -> calendar.add(Calendar.DATE, offset)
            DateTab.WEEK -> calendar.add(Calendar.WEEK_OF_MONTH, offset)
            DateTab.MONTH -> calendar.add(Calendar.MONTH, offset)
            DateTab.YEAR -> calendar.add(Calendar.YEAR, offset)
            else -> {}
        }

        // Values are read back from the calendar so that overflow rolls into month and year, e.g.
        // December 31 plus one day gives January 1 of the next year.
        day = calendar.get(Calendar.DATE)
        month = calendar.get(Calendar.MONTH)
        year = calendar.get(Calendar.YEAR)

        refreshView(dateTab)
    }

    override fun onClick(view: View?) {
        if (view != null) {
            // Header children are looked up on each click and matched by equality against the
            // clicked view.
            when (view) {
                layout_header.findViewById<LinearLayout>(R.id.mllBack) -> finish()
                tv_tab_day -> selectTab(DateTab.DAY)
                tv_tab_week -> selectTab(DateTab.WEEK)
                tv_tab_month -> selectTab(DateTab.MONTH)
                tv_tab_year -> selectTab(DateTab.YEAR)
                layout_arrow_left -> preUnit(tab_current)
                layout_arrow_right -> nextUnit(tab_current)
                layout_header.findViewById<ImageView>(R.id.iv_head_teemo) -> {
                    // Repeated fast taps on the avatar are ignored so the info screen opens once.
                    if (ClickUtil.isFastClick()) {
                        return
                    }
                    // The last flag tells the info screen whether this instance is the outdoor
                    // screen.
                    HealthInfoActivity.startActivity(this, userId, this is OutDoorActivity)
                }
                layout_header.findViewById<LinearLayout>(R.id.mllShare) -> onClickShare()
            }
        }
    }

    abstract fun onClickShare()

    /**
     * Pull-to-refresh and onResume both reload data for the current tab, leaving date and arrows
     * untouched.
     */
    override fun onRefresh() {
        Logu.d("onRefresh")
        if (tab_current != DateTab.OTHER) {
            getData(tab_current)
        }

    }

    abstract fun yAxisValueRangeOfDay(): AxisRangeStep

    /**
     * Turns raw values into chart data with Y labels from the rounded top value down to 0, and X
     * labels by period type. Reads data[0], so data must not be empty, and divides by rangeCount -
     * 1.
     */
    fun constructChartData(date_type: Int,
                           data: IntArray,
                           curPos: Int,
                           target: Int,
                           rangeCount: Int) : HistogramChart.ChartBean {
        Logu.d("date_type=$date_type, data.size=${data.size}, curPos=$curPos, rangeCount=$rangeCount")
        val chartData = HistogramChart.ChartBean()
        chartData.data = data
        chartData.target = target
        chartData.curPos = curPos
        chartData.dataRangeCount = rangeCount

        var maxValue = data[0]
        data.forEach {
            if (it > maxValue) maxValue = it
        }

        maxValue = calcMaxValue(date_type, maxValue)

        chartData.labelY = arrayOfNulls(rangeCount)
        // Integer step, so labels may not reach 0 exactly. Example: maxValue 10000 and rangeCount
        // 4 give diff 3333 and labels 10000, 6667, 3334, 1.
        var diff = maxValue / (rangeCount - 1)
        chartData.labelY!!.forEachIndexed { index, _ ->
            if (maxValue >= 100000)
                // Values from 100000 up are shown in thousands with a K suffix, truncated; 120000
                // with rangeCount 4 gives 120K, 80K, 40K and 0K.
                chartData.labelY!![index] = ((maxValue - (diff * index)) / 1000).toString() + "K"
            else
                chartData.labelY!![index] = (maxValue - (diff * index)).toString()

            // Forces the bottom label to "0", replacing leftovers such as "1" or "0K" from the
            // cases above.
            if (index == chartData.labelY!!.size - 1 && chartData.labelY!![index] != "0")
                chartData.labelY!![index] = "0"
        }

        val dateTab = DateTab.fromValue(date_type)
        if (dateTab != null) {

            when (dateTab) {
                DateTab.YEAR -> {
                    chartData.labelX = arrayOf("01", "02", "03", "04", "05", "06", "07", "08", "09", "10", "11", "12")
                    chartData.axis_x_label = "月"
                }

                DateTab.MONTH, DateTab.WEEK -> {
                    if (date_type == DateTab.WEEK.value) {
                        chartData.labelX = arrayOf("一", "二", "三", "四", "五", "六", "日")
                        chartData.axis_x_label = "星期"
                    } else {
                        // Month labels show day 1, every eighth day and the last day; for 30
                        // values that is 1, 8, 16, 24 and 30, the rest blank.
                        chartData.labelX = arrayOfNulls(data.size)
                        chartData.labelX!!.forEachIndexed { index, _ ->
                            if (index == 0 || index == data.size - 1 || (index + 1) % 8 == 0)
                                chartData.labelX!![index] = (index + 1).toString()
                            else chartData.labelX!![index] = ""
                        }
                        chartData.axis_x_label = "日"
                    }
                }

                else -> {}
            }
        }

        Logu.e("data=" + Arrays.toString(data))
        Logu.e("labelX=" + Arrays.toString(chartData.labelX))
        Logu.e("labelY=" + Arrays.toString(chartData.labelY))

        chartData.max_value = maxValue

        return chartData
    }

    /**
     * Rounds the chart top up to the subclass's step, with a floor. Year charts use min_month and
     * sep_month; week and month use min_day and step_day; other types return max unchanged.
     * Example: step_day 2000 and max 7300 give 7300 % 2000 = 1300, so (3 + 1) * 2000 = 8000.
     */
    fun calcMaxValue(date_type: Int, max : Int) : Int {
        val step = yAxisValueRangeOfDay()
        var maxValue = max
        val dateTab = DateTab.fromValue(date_type)
        if (dateTab != null) {
            when (dateTab) {
                DateTab.YEAR -> {
                    if (maxValue < step.min_month) {
                        maxValue = step.min_month
                    } else if (maxValue % step.sep_month > 0) maxValue = (maxValue / step.sep_month + 1) * step.sep_month
                }

                DateTab.MONTH, DateTab.WEEK -> {
                    if (maxValue < step.min_day)
                        maxValue = step.min_day
                    else if (maxValue % step.step_day > 0) maxValue = (maxValue / step.step_day + 1) * step.step_day
                }
                else -> {}
            }
        }
        return maxValue
    }

    override fun onResume() {
        super.onResume()
        // Data is requested again on each resume, in addition to the request made by the initial
        // tab selection.
        onRefresh()
    }

}
