/*
 * Shows one user's sport ranking from a RankBean passed in the launching Intent. onCreate reads
 * the extras, styles the screen by rank type, and fills in the user's own value, the top three
 * cards and rows for later places. Each onResume asks the RankViewModel for a media list, and a
 * count from that list appears in a label. The rank type comes from a unit string carried in the
 * Intent; it picks colours, backgrounds, unit labels and how each value is formatted. After the
 * first layout pass, onGlobalLayout sizes a spacer from the remaining screen height and
 * unregisters itself, and the share button forwards the user's value to SportShareActivity.
 */
package com.evrovan.upd.x1.activity.health_sport.sport.rank

import android.app.Activity
import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.content.Intent
import android.os.Bundle
import android.support.constraint.ConstraintLayout
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import com.evrovan.tm.commonlib.log.client.Logu
import com.evrovan.upd.x1.R
import com.evrovan.upd.x1.TimoActivity
import com.evrovan.upd.x1.activity.health_sport.HealthSpaceActivity
import com.evrovan.upd.x1.activity.health_sport.sport.share.SportShareActivity
import com.evrovan.upd.x1.base.utils.DateUtil
import com.evrovan.upd.x1.base.utils.DensityUtil
import com.evrovan.upd.x1.bean.sport.BaseSportBean
import com.evrovan.upd.x1.imageprocess.ImageLoader
import com.evrovan.upd.x1.utils.FamilyUtils
import com.evrovan.upd.x1.utils.JsonUtils
import com.evrovan.upd.x1.durationMin
import com.evrovan.upd.x1.hide
import com.evrovan.upd.x1.show
import kotlinx.android.synthetic.main.activity_rank.*

class SportRankActivity : TimoActivity(), View.OnClickListener, ViewTreeObserver.OnGlobalLayoutListener {
    // Each type carries the unit string that is shown beside values and that also travels through
    // the Intent as the type key.
    enum class RankType(val value: String) {
        STEP("步"), OUTDOOR("分钟"), WEAR("小时"), OTHER("");

        companion object {
            /**
             * Finds the type whose unit string matches exactly; a string that matches no type
             * yields OTHER.
             */
            fun fromValue(value: String) = RankType.values().find { it.value == value } ?: OTHER
        }
    }

    // These lateinit fields are assigned in initData, so reading any of them earlier throws
    // UninitializedPropertyAccessException.
    private lateinit var rankBean: BaseSportBean.RankBean
    private lateinit var type: RankType
    private lateinit var user_id: String
    private lateinit var viewModel: RankViewModel

    companion object {
        /**
         * The type travels as its unit string under "type", so initData must turn it back into a
         * type through fromValue; the keys here must match the ones initData reads.
         */
        fun startActivity(activity: Activity, bean: BaseSportBean.RankBean, user_id: String, type: RankType) {
            val intent = Intent(activity, SportRankActivity::class.java)
            intent.putExtra("rankBean", bean)
            intent.putExtra("type", type.value)
            intent.putExtra("user_id", user_id)
            activity.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_rank)
        viewModel = ViewModelProviders.of(this).get(RankViewModel::class.java)
        // A null list shows only the label; otherwise it counts the items whose own equals 1, so
        // three items with two owned show "2  " followed by the label.
        viewModel.mediaBean.observe(this, Observer {
            if (it == null) {
                tv_media.text = getString(R.string.text_media)
            } else {
                tv_media.text = "${it.filter { it.own == 1 }.size}  ${getString(R.string.text_media)}"
            }
        })

        // initData must run before initView, because initView reads rankBean, type and user_id.
        initData()
        initView()
    }

    override fun onResume() {
        super.onResume()
        // Refetches every time the screen returns to the front; the result reaches the label
        // through the mediaBean observer set up in onCreate.
        viewModel.getMediaList(user_id)
    }

    private fun initData() {
        rankBean = intent.getParcelableExtra("rankBean")
        type = RankType.fromValue(intent.getStringExtra("type"))
        user_id = intent.getStringExtra("user_id")
        if (type == RankType.OTHER) {
            Toast.makeText(this, "类型错误", Toast.LENGTH_SHORT).show()
            finish()
        }
    }

    private fun initView() {
        (layout_header.findViewById(R.id.tv_title) as TextView).text = rankBean.title
        (layout_header.findViewById(R.id.mllBack) as LinearLayout).setOnClickListener(this)
        (layout_header.findViewById<View>(R.id.iv_head_teemo) as ImageView).hide()
        mllShare.setOnClickListener(this)
        // The defaults serve STEP and any other type; the when below overrides them only for
        // OUTDOOR and WEAR, and WEAR also hides the share button.
        var tagColor = resources.getColor(R.color.color_00C861)
        var topBgRes = R.drawable.teemo_step_rank_bg
        when (type) {
            RankType.OUTDOOR -> {
                tagColor = resources.getColor(R.color.color_0099FB)
                topBgRes = R.drawable.teemo_outdoor_rank_bg
            }
            RankType.WEAR -> {
                tagColor = resources.getColor(R.color.color_F2496C)
                topBgRes = R.drawable.teemo_wear_rank_bg
                mllShare.hide()
            }
            else -> {
            }
        }
        (layout_header.findViewById(R.id.mllBack) as LinearLayout).setOnClickListener(this)
        view_top_bg.setBackgroundResource(topBgRes)
        view_header_bg.setBackgroundColor(tagColor)
        ImageLoader.Builder()
                .with(this)
                .targetImageView(iv_user_head)
                .imageUrl(FamilyUtils.getUserIcon(user_id))
                .border(true)
                .circleCrop(true)
                .borderWidth(DensityUtil.dip2px(2f))
                .placeHolder(R.drawable.defaultavatar)
                .build().load()
        tv_user_name.text = FamilyUtils.getUserName(user_id)
        tv_user_data.text = rankBean.current.toString()
        tv_data_unit.text = type.value
        // WEAR splits durationMin into hours and minutes, so 135 puts 2 in the main field and 15
        // in the second field. A value of 45 instead shows 45 with a minute unit and leaves the
        // second field as laid out. OUTDOOR shows durationMin, and the other types show current as
        // text.
        when (type) {
            RankType.WEAR -> {
                val hour = rankBean.current.durationMin / 60
                val min = rankBean.current.durationMin % 60
                if (hour > 0) {
                    tv_user_data.text = hour.toString()
                    tv_user_data_2.text = min.toString()
                    tv_user_data_2.show()
                    tv_data_unit_2.show()
                } else {
                    tv_user_data.text = min.toString()
                    tv_data_unit.text = "分钟"
                }
            }
            RankType.OUTDOOR -> {
                tv_user_data.text = rankBean.current.durationMin.toString()
                tv_data_unit.text = type.value
            }
            else -> {
                tv_user_data.text = rankBean.current.toString()
                tv_data_unit.text = type.value
            }
        }

        // 个人排名
        if (rankBean.rank in 1..100) {
            tv_user_rank_label.show()
            tv_user_rank_value.text = "${rankBean.rank}"
            tv_user_rank_value.show()
        }

        // 前三的奖杯
        val cards: Array<LinearLayout> = arrayOf(card_rank_first, card_rank_second, card_rank_third)
        // Card i shows order entry i. The code assumes fixed child positions: 1 is the head image,
        // 2 the name, 3 a ConstraintLayout holding the value and a second unit, and 4 the trailing
        // text.
        for (i in 0..2) {
            val orderBean: BaseSportBean.OrderBean? = getOrderBean(i)
            // When no entry exists for this place, every child except the first one is hidden.
            if (orderBean == null) {
                // 没有该名次时只保留第一个子 view
                for (index in 0 until cards[i].childCount) {
                    val childIt = cards[i].getChildAt(index)
                    if (index != 0) {
                        childIt.hide()
                    }
                }
            } else {
                ImageLoader.loadCircler(this, cards[i].getChildAt(1) as ImageView, orderBean.head)
                (cards[i].getChildAt(2) as TextView).text = orderBean.name
                val layTimeAndUnit: ConstraintLayout = cards[i].getChildAt(3) as ConstraintLayout
                when (type) {
                    RankType.WEAR -> {
                        val tvHour: TextView = layTimeAndUnit.getChildAt(0) as TextView
                        // WEAR puts whole hours in the card value and the leftover minutes in
                        // child 4, so 135 becomes "2" and "15分钟".
                        tvHour.text = (orderBean.current.durationMin / 60).toString()
                        layTimeAndUnit.getChildAt(1).show()
                        (cards[i].getChildAt(4) as TextView).text = "${orderBean.current.durationMin % 60}分钟"
                    }
                    RankType.OUTDOOR -> {
                        val tvData: TextView = layTimeAndUnit.getChildAt(0) as TextView
                        tvData.text = orderBean.current.durationMin.toString()
                        layTimeAndUnit.getChildAt(1).hide()
                        (cards[i].getChildAt(4) as TextView).text = type.value
                    }
                    else -> {
                        val tvData: TextView = layTimeAndUnit.getChildAt(0) as TextView
                        tvData.text = orderBean.current.toString()
                        layTimeAndUnit.getChildAt(1).hide()
                        (cards[i].getChildAt(4) as TextView).text = type.value
                    }
                }
            }
        }
        // 第4名起的排名列表
        createOtherRankView()
        // 更新时间
        tv_update_time.text = getString(R.string.text_update_time, DateUtil.formatDate(rankBean.stamp, "HH:mm"))

        // 获取空的view的高度计算长度
        layout_container.viewTreeObserver.addOnGlobalLayoutListener(this)
        layout_media.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // The click does nothing until the view model has delivered a media list; after
                // that it opens HealthSpaceActivity with the user id and the list as JSON.
                viewModel.mediaBean.value?.let {
                    val i = Intent(this@SportRankActivity, HealthSpaceActivity::class.java)
                    i.putExtra("UserId", user_id)
                    i.putExtra("medalBean", JsonUtils.toJson(it))
                    startActivity(i)
                }
            }
        })

    }

    private fun createOtherRankView() {
        // Indexes 3 through 10 produce at most eight further rows; getOrderBean returns null for a
        // missing index, so those places are skipped, and entries past index 10 are never shown.
        for (i in 3..10) {
            val getOrderBean: BaseSportBean.OrderBean? = getOrderBean(i)
            if (getOrderBean != null) {
                val itemView = View.inflate(this, R.layout.item_rank_other, null)
                (itemView.findViewById(R.id.tv_rank_order) as TextView).text = "${getOrderBean.rank}"
                ImageLoader.loadCircler(this, itemView.findViewById(R.id.iv_rank_other_user_head) as ImageView, getOrderBean.head)
                (itemView.findViewById(R.id.tv_rank_other_name) as TextView).text = getOrderBean.name
                when (type) {
                    RankType.WEAR -> {
                        val hour = getOrderBean.current.durationMin / 60
                        val min = getOrderBean.current.durationMin % 60
                        val tvData = itemView.findViewById(R.id.tv_rank_other_data) as TextView
                        // This uses the same hour and minute split as the top cards, so 135 gives
                        // "2小时15分钟" and 45 gives "45分钟".
                        if (hour > 0) {
                            tvData.text = "${hour}小时${min}分钟"
                        } else {
                            tvData.text = "${min}分钟"
                        }
                    }
                    RankType.OUTDOOR -> {
                        val tvData = itemView.findViewById(R.id.tv_rank_other_data) as TextView
                        tvData.text = "${getOrderBean.current.durationMin}${type.value}"
                    }
                    else -> {
                        val tvData = itemView.findViewById(R.id.tv_rank_other_data) as TextView
                        tvData.text = "${getOrderBean.current}${type.value}"
                    }
                }
                // Each row is added with a fixed height of 68dp, converted to pixels.
                layout_rank_other.addView(itemView, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(68f)))
            }
        }
    }

    private fun getOrderBean(i: Int): BaseSportBean.OrderBean? {
        // Returns null when the list is null or empty or the index is past its end, so callers can
        // ask for any index without their own bounds check.
        return if (rankBean.order.isNullOrEmpty() || i >= rankBean.order.size) null
        else rankBean.order[i]
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.mllBack -> finish()
            R.id.mllShare -> {
                onClickShare()
            }
        }
    }

    override fun onGlobalLayout() {
        // 用屏幕剩余的高度撑开占位空间
        val height = TimoActivity.screenHeight - layout_container.height - layout_header.height

        Logu.e("height=$height")
        if (height > 0) {
            (view_space.layoutParams as ConstraintLayout.LayoutParams).height = height
        }
        // The update time becomes visible only once this first layout pass has run.
        tv_update_time.show()
        // 移除listener
        layout_container.viewTreeObserver.removeGlobalOnLayoutListener(this)
        layout_container.requestLayout();
    }

    private fun onClickShare() {
        val date = DateUtil.formatDate(rankBean.stamp, "yyyy.MM.dd")
        val value = rankBean.current
        // Only OUTDOOR shares durationMin; every other type, WEAR included, shares current
        // unchanged.
        val current = if (type == RankType.OUTDOOR) value.durationMin else value
        // Only STEP maps to the STEP source; every other type, WEAR included, uses OUTDOOR.
        val source = when (type) {
            RankType.STEP -> SportShareActivity.ShareSource.STEP
            else -> SportShareActivity.ShareSource.OUTDOOR
        }

        // Passes the user name, the value, the unit string, the date, the rank, the RANK tab, the
        // source and the title; the remaining positions are filled with empty strings and 0.
        SportShareActivity.startActivity(this, SportShareActivity.ShareData(
                FamilyUtils.getUserName(user_id),
                current,
                type.value,
                date,
                rankBean.rank,
                "", 0,
                "", "",
                SportShareActivity.ShareDateTab.RANK,
                source, rankBean.title
        ))
    }
}
