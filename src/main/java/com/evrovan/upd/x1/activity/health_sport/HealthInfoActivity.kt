/*
 * Shows a user's body report (weight, height, a BMI band with a sliding indicator) and lets them
 * edit height, weight, a daily goal, a target switch and a ranking switch. onCreate reads the
 * intent extras, binds the list rows, builds the three pickers and then fetches the report, which
 * refreshViewByReport paints. Picking a value or tapping the rank switch sends a full update whose
 * reply repaints the screen; a failed update fetches the report again. isOutDoor picks minutes or
 * steps throughout. The target switch is sent as a separate config request, and a local broadcast
 * can also change it while the receiver is registered between onCreate and onDestroy.
 */
package com.evrovan.upd.x1.activity.health_sport

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.support.constraint.ConstraintSet
import android.support.v4.content.LocalBroadcastManager
import android.support.v7.widget.SwitchCompat
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import com.bigkoo.pickerview.listener.OnOptionsSelectListener
import com.bigkoo.pickerview.view.OptionsPickerView
import com.evrovan.tm.commonlib.log.client.Logu
import com.evrovan.upd.x1.R
import com.evrovan.upd.x1.activity.BaseActivity
import com.evrovan.upd.x1.app.AppContext
import com.evrovan.upd.x1.base.utils.TextViewUtil
import com.evrovan.upd.x1.bean.EyesProtectParam
import com.evrovan.upd.x1.bean.MedicalReportNewBean
import com.evrovan.upd.x1.bean.PickerBean
import com.evrovan.upd.x1.bean.TimoConfigInfoBean
import com.evrovan.upd.x1.dataManager.HttpListener
import com.evrovan.upd.x1.dataManager.OtherFunctionHttpManager
import com.evrovan.upd.x1.dataManager.SportHttpManager
import com.evrovan.upd.x1.dialog.CommonDialog
import com.evrovan.upd.x1.utils.FamilyUtils
import com.evrovan.upd.x1.utils.NetUtils
import com.evrovan.upd.x1.utils.Utils

import kotlinx.android.synthetic.main.activity_health_info.*

class HealthInfoActivity : BaseActivity() {

    var userId: String? = null
    var name: String? = null
    // Latest report, replaced by both the fetch reply and the update reply.
    var bean: MedicalReportNewBean? = null

    private var mReceiver: MyReceiver? = null
    var switchCompatTarget: SwitchCompat? = null
    var switchCompatRank: SwitchCompat? = null
    var mHeightPicker: OptionsPickerView<*>? = null
    var mWeightPicker: OptionsPickerView<*>? = null
    var mGoalPicker: OptionsPickerView<*>? = null
    // height, weight and goal hold only values chosen in this screen's pickers; the fetched report
    // does not set them, so until a picker is used updateHealthInfo sends 0 for them.
    var height: Double = 0.0
    var weight: Double = 0.0
    // Minutes when isOutDoor is true, steps otherwise.
    var goal: Int = 0

    /**
     * 是否是户外要求
     */
    var isOutDoor = true

    // overlays shown while the target switch is off
    var vDisableRank: View? = null
    // Overlay over the goal row, shown with vDisableRank whenever the target switch is off.
    var vDisableTargetSet: View? = null

    protected var identifier: String? = null

    protected var eyesProtectParam: EyesProtectParam? = null

    // 是否是护眼桌面
    protected var isEyeProtectWatch: Boolean = true

    // initData must run first because initView and setupView read isOutDoor and name; initView
    // must run before setupView because the pickers and getReport write into the rows it binds.
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_health_info)
        initData()
        initView()
        setupView()
        setTitleVisibility(View.GONE)
        registerReceiver()
    }

    companion object {
        /**
         * Launches this screen with the two extras that initData reads back.
         */
        fun startActivity(
                activity: Activity,
                userId: String,
                isOutDoor: Boolean) {
            val intentStep = Intent(activity, HealthInfoActivity::class.java)
            intentStep.putExtra("userId", userId)
            intentStep.putExtra("isOutDoor", isOutDoor)
            activity.startActivity(intentStep)
        }
    }

    // Bound in initView; picker callbacks and refreshViewByReport write into them, so they must be
    // set before setupView runs.
    lateinit var etHeight: EditText
    lateinit var etWeight: EditText
    lateinit var etGoal: EditText

    protected fun initData() {
        // The extra defaults to false when absent, overriding the field's initial true.
        isOutDoor = intent.getBooleanExtra("isOutDoor", false)
        userId = intent.getStringExtra("userId")
        name = FamilyUtils.getUserName(userId)
    }

    protected fun initView() {
        etHeight = mrlHeight.findViewById<View>(R.id.etSubTitle) as EditText
        etWeight = mrlWeight.findViewById<View>(R.id.etSubTitle) as EditText
        etGoal = mrlGoal.findViewById<View>(R.id.etSubTitle) as EditText
        switchCompatTarget = mrlTargetSwitch.findViewById<View>(R.id.switchCompat) as SwitchCompat
        switchCompatRank = mrlRank.findViewById<View>(R.id.switchCompat) as SwitchCompat
        // A click listener, not a checked-change listener, so only user taps send config;
        // setChecked calls from refreshViewByReport or the receiver do not trigger it.
        switchCompatTarget!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                vDisableRank!!.visibility = if (switchCompatTarget!!.isChecked) View.GONE else View.VISIBLE
                vDisableTargetSet!!.visibility = if (switchCompatTarget!!.isChecked) View.GONE else View.VISIBLE

                if (isOutDoor) {
                    // Sends 1 for on and 0 for off to the mode's own switch key.
                    timoConfigSetDuration(if (switchCompatTarget!!.isChecked) 1 else 0)
                } else {
                    timoConfigSetStep(if (switchCompatTarget!!.isChecked) 1 else 0)
                }
            }

        })
        switchCompatRank!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // Any rank tap sends the whole update, including the current height, weight and
                // goal fields.
                updateHealthInfo()
            }
        })

        // The overlays are bound after the switch listeners are attached; that works because those
        // listeners only read them when clicked.
        vDisableRank = mrlRank.findViewById<View>(R.id.vDisable) as View
        vDisableTargetSet = mrlGoal.findViewById<View>(R.id.vDisable) as View
        // An empty listener consumes taps so the covered row's own click listener never runs.
        vDisableRank!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // swallow clicks so the covered item can't be used
            }

        })
        vDisableTargetSet!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // swallow clicks so the covered item can't be used
            }

        })
        (mrlHeight.findViewById<View>(R.id.tvTitle) as TextView).setText(getString(R.string.health_height))
        (mrlWeight.findViewById<View>(R.id.tvTitle) as TextView).setText(getString(R.string.health_weight))
        (mrlGoal.findViewById<View>(R.id.tvTitle) as TextView).setText(getString(when (isOutDoor) {
            // The goal row is titled for minutes outdoors and for steps otherwise.
            true -> R.string.outdoor_target
            else -> R.string.health_baby_sporttarget
        }))
        (mrlTargetSwitch.findViewById<View>(R.id.tvTitle) as TextView).setText(getString(when (isOutDoor) {
            true -> R.string.text_sport_time
            else -> R.string.tv_sport_steps
        }))
        (mrlRank.findViewById<View>(R.id.tvTitle) as TextView).setText(getString(R.string.health_rank))
        // Only the weight number and the three editable rows get this typeface.
        TextViewUtil.setTypeFaceBarlowMedium(this, mtvWeight)
        TextViewUtil.setTypeFaceBarlowMedium(this, etHeight)
        TextViewUtil.setTypeFaceBarlowMedium(this, etWeight)
        TextViewUtil.setTypeFaceBarlowMedium(this, etGoal)
    }


    protected fun setupView() {
        // Header title is the user's name from FamilyUtils followed by the fixed suffix.
        val tvTitle = layout_header.findViewById<View?>(R.id.tv_title) as TextView?
        tvTitle!!.text = name + "的身体信息"
        layout_header.findViewById<View?>(R.id.mllBack).setOnClickListener {
            finish()
        }
        val ivHeadTeemo = layout_header.findViewById<View?>(R.id.iv_head_teemo) as ImageView?
        ivHeadTeemo!!.visibility = View.GONE
        val llShare = layout_header.findViewById<View?>(R.id.mllShare) as LinearLayout?
        llShare!!.visibility = View.GONE

        // Heights 1 to 200, so the item at index i holds i + 1; refreshViewByReport relies on this
        // when it selects height - 1.
        val itemsHeight = ArrayList<PickerBean>()
        for (i in 1..200) {
            val pickerBean = PickerBean()
            pickerBean.value = "" + i.toString()
            itemsHeight.add(pickerBean)
        }
        // options1 is the selected index in itemsHeight; the other two levels are unused.
        mHeightPicker = CommonDialog.newHeightPicker(this, itemsHeight, OnOptionsSelectListener { options1, option2, options3, v ->
            //返回的分别是三个级别的选中位置
            etHeight.setText(itemsHeight[options1].pickerViewText + "cm")
            // The text value is parsed back to a number for the update request.
            height = itemsHeight[options1].value.toDouble()
            updateHealthInfo()
        })

        // Weights 1 to 100, same index rule as heights.
        val itemsWeight = ArrayList<PickerBean>()
        for (i in 1..100) {
            val pickerBean = PickerBean()
            pickerBean.value = "" + i.toString()
            itemsWeight.add(pickerBean)
        }
        mWeightPicker = CommonDialog.newWeightPicker(this, itemsWeight, OnOptionsSelectListener { options1, option2, options3, v ->
            //返回的分别是三个级别的选中位置
            etWeight.setText(itemsWeight[options1].pickerViewText + "kg")
            weight = itemsWeight[options1].value.toDouble()
            updateHealthInfo()
        })

        val itemsGoal = ArrayList<PickerBean>()
        if (isOutDoor) {
            // Outdoor goals run from 10 to 720 minutes in steps of 10, so index = minutes / 10 -
            // 1.
            for (i in 1..72) {
                val pickerBean = PickerBean()
                pickerBean.value = "" + (i*10).toString()
                itemsGoal.add(pickerBean)
            }
            mGoalPicker = CommonDialog.newOutDoorPicker(this, itemsGoal, OnOptionsSelectListener { options1, option2, options3, v ->
                //返回的分别是三个级别的选中位置
                etGoal.setText(itemsGoal[options1].pickerViewText + "分钟")
                goal = itemsGoal[options1].value.toInt()
                updateHealthInfo()
            })
        } else {
            // Step goals run from 1000 to 30000 in steps of 1000, so index = steps / 1000 - 1.
            for (i in 1..30) {
                val pickerBean = PickerBean()
                pickerBean.value = "" + (i*1000).toString()
                itemsGoal.add(pickerBean)
            }
            mGoalPicker = CommonDialog.newStepPicker(this, itemsGoal, OnOptionsSelectListener { options1, option2, options3, v ->
                //返回的分别是三个级别的选中位置
                etGoal.setText(itemsGoal[options1].pickerViewText + "步")
                goal = itemsGoal[options1].value.toInt()
                updateHealthInfo()
            })
        }

        mrlHeight.setOnClickListener {
            mHeightPicker!!.show()
        }
        mrlWeight.setOnClickListener {
            mWeightPicker!!.show()
        }
        mrlGoal.setOnClickListener {
            mGoalPicker!!.show()
        }
        // Fetched only after every picker exists, so refreshViewByReport can preselect them.
        getReport()
    }

    // Picks the band from thresholds percentile1 < percentile2 < percentile3; a bmiPercentile
    // above 100 matches no branch and leaves the previous colours and text.
    private fun setIndicatorProgress(bean: MedicalReportNewBean) {
        if (bean.bmiPercentile < bean.percentile1) {
            mvIndicator.setBackgroundResource(R.drawable.health_info_indicator_thin)
            viewBgTop1.setBackgroundColor(resources.getColor(R.color.health_bg_thin))
            viewBgTop2.setBackgroundResource(R.drawable.health_info_bg_color_thin)
            mtvWeightResult.text = getString(R.string.health_babyphysique_title) + getString(R.string.tv_figure_thin)
        } else if (bean.bmiPercentile < bean.percentile2) {
            mvIndicator.setBackgroundResource(R.drawable.health_info_indicator_normal)
            viewBgTop1.setBackgroundColor(resources.getColor(R.color.health_bg_normal))
            viewBgTop2.setBackgroundResource(R.drawable.health_info_bg_color_normal)
            mtvWeightResult.text = getString(R.string.health_babyphysique_title) + getString(R.string.tv_figure_normal)
        } else if (bean.bmiPercentile < bean.percentile3) {
            mvIndicator.setBackgroundResource(R.drawable.health_info_indicator_fat)
            viewBgTop1.setBackgroundColor(resources.getColor(R.color.health_bg_fat))
            viewBgTop2.setBackgroundResource(R.drawable.health_info_bg_color_fat)
            mtvWeightResult.text = getString(R.string.health_babyphysique_title) + getString(R.string.tv_figure_fat)
        } else if (bean.bmiPercentile <= 100) {
            mvIndicator.setBackgroundResource(R.drawable.health_info_indicator_high_fat)
            viewBgTop1.setBackgroundColor(resources.getColor(R.color.health_bg_high_fat))
            viewBgTop2.setBackgroundResource(R.drawable.health_info_bg_color_high_fat)
            mtvWeightResult.text = getString(R.string.health_babyphysique_title) + getString(R.string.tv_figure_too_fat)
        }
        // Maps the four bands onto fixed shares of the bar: 5/34, 15/34, 10/34 and 5/34, each band
        // filled in proportion to where the value sits inside it. With fractional percentiles, a
        // value halfway through the normal band gives 0.147 + 0.5 × 0.441 ≈ 0.368.
        val progress: Float
        if (bean.bmiPercentile < bean.percentile1) {
            progress = (bean.bmiPercentile / bean.percentile1 * 0.14705882352941177).toFloat()
        } else if (bean.bmiPercentile < bean.percentile2) {
            progress = 0.14705882352941177.toFloat() + ((bean.bmiPercentile - bean.percentile1) / (bean.percentile2 - bean.percentile1) * 0.4411764705882353).toFloat()
        } else if (bean.bmiPercentile < bean.percentile3) {
            progress = 0.5882352941176471.toFloat() + ((bean.bmiPercentile - bean.percentile2) / (bean.percentile3 - bean.percentile2) * 0.29411764705882354).toFloat()
        } else {
            progress = 0.8823529411764706.toFloat() + ((bean.bmiPercentile - bean.percentile3) / (100 - bean.percentile3) * 0.14705882352941177).toFloat()
        }
        // The indicator's horizontal bias inside mclProgress moves it along the bar, from 0 at the
        // left edge to 1 at the right edge.
        val constraintSet = ConstraintSet()
        constraintSet.clone(mclProgress)
        constraintSet.setHorizontalBias(R.id.mvIndicator, progress)
        constraintSet.applyTo(mclProgress)
    }

    private fun getReport() {
        // Without a network only a toast is shown and no request is made.
        if (!NetUtils.hasNet()) {
            Toast.makeText(this, R.string.netfail, Toast.LENGTH_SHORT).show()
            return
        }

        val listener = object : HttpListener {
            override fun onSuccess(vararg objects: Any?) {
                // The reply's first argument is taken as the report; any other type would throw a
                // cast exception here.
                bean = objects[0] as MedicalReportNewBean
                refreshViewByReport(bean!!);
            }

            override fun onFailure(vararg objects: Any?) {
                Toast.makeText(this@HealthInfoActivity, R.string.netfail, Toast.LENGTH_SHORT).show()
            }
        }
        // The report is requested for the userId taken from the intent.
        SportHttpManager.getMedicalNewReport(userId, listener)
    }

    private fun refreshViewByReport(bean: MedicalReportNewBean) {
        setIndicatorProgress(bean);
        mtvReport.text = bean.weightDesc
        mtvWeight.text = bean.weight.toString()
        etHeight.setText(bean.height.toString()+"cm")
        // Picker index is value - 1 because the lists start at 1; for example, height 120 selects
        // index 119.
        mHeightPicker?.setSelectOptions(bean.height-1)
        etWeight.setText(bean.weight.toString()+"kg")
        mWeightPicker?.setSelectOptions(bean.weight-1)
        etGoal.setText(if (isOutDoor) {
            (bean.targetDurationOut/60).toString() + getString(R.string.tv_unit_minutes)
        } else {
            bean.targetStep.toString() + getString(R.string.tv_sport_steps_unit)
        })
        mGoalPicker?.setSelectOptions(if (isOutDoor) {
            // Seconds / 600 gives tens of minutes: 1800 / 600 = 3, minus 1 gives index 2, the "30"
            // item.
            bean.targetDurationOut/600
        } else {
            // For example, 8000 steps gives 8 - 1 = index 7, the "8000" item.
            bean.targetStep/1000
        }-1)
        // Programmatic setChecked does not fire the switches' click listeners, so repainting sends
        // nothing.
        switchCompatTarget?.setChecked(if (isOutDoor) {bean.isDurationOutSwitch} else bean.isStepSwitch)
        switchCompatRank?.setChecked(if (isOutDoor) {bean.isDurationOutRank} else bean.isStepRank)
        // The overlays follow the target switch state just restored from the server.
        vDisableRank!!.visibility = if (switchCompatTarget!!.isChecked) View.GONE else View.VISIBLE
        vDisableTargetSet!!.visibility = if (switchCompatTarget!!.isChecked) View.GONE else View.VISIBLE
    }

    // Sends rank, goal, height and weight together; the reply is the new report, which is
    // repainted.
    private fun updateHealthInfo() {
        if (!NetUtils.hasNet()) {
            Toast.makeText(this, "网络异常", Toast.LENGTH_SHORT).show()
            return
        }

        val listener = object : HttpListener {
            override fun onSuccess(vararg objects: Any?) {
                bean = objects[0] as MedicalReportNewBean
                refreshViewByReport(bean!!);
            }

            override fun onFailure(vararg objects: Any?) {
                // On failure the report is fetched again so the screen shows the server's values
                // instead of the unsent edits.
                getReport()
            }
        }
        // Only the rank flag for the current mode is sent, as "1" or "0".
        val paramRank = HashMap<String, String>()
        if (isOutDoor) {
            paramRank.put("durationOutRank", (if (switchCompatRank!!.isChecked) 1 else 0).toString())
        } else {
            paramRank.put("stepRank", (if (switchCompatRank!!.isChecked) 1 else 0).toString())
        }
        // Indoor sends goal as the step goal and 0 minutes; outdoor sends 0 steps and converts
        // minutes to seconds (30 becomes 1800). Height and weight go as 0 unless a positive value
        // was picked.
        SportHttpManager.medicalInfoNewUpdate(this,
                userId,
                paramRank,
                if (isOutDoor) 0 else {goal},
                if (isOutDoor) 60 * goal else 0,
                if (height > 0 ) height.toFloat() else 0.0f,
                if (weight > 0) weight.toFloat() else 0.0f,
                listener)
    }

    // Same flow as timoConfigSetDuration, but with the step_switch key.
    private fun timoConfigSetStep(switchValue: Int) {
        OtherFunctionHttpManager.TimoConfigSet("step_switch", switchValue, userId, 0, object : HttpListener {
            override fun onSuccess(vararg objects: Any) {
                Logu.d(" set step_switch success!, isOpen? " + switchValue)
            }

            override fun onFailure(vararg objects: Any?) {
                // The report is fetched again so the switch returns to the server's state, then
                // the error dialog is shown with the failure arguments.
                getReport()
                Logu.d(" set step_switch failure, now step_switch")
                showErrorCodeDialog(*objects)
            }
        })
    }

    private fun timoConfigSetDuration(switchValue: Int) {
        // Writes the outdoor-duration switch; a success is only logged, because the switch already
        // shows the tapped state.
        OtherFunctionHttpManager.TimoConfigSet("duration_out_switch", switchValue, userId, 0, object : HttpListener {
            override fun onSuccess(vararg objects: Any) {
                Logu.d(" set duration_out_switch success!, isOpen? " + switchValue)
            }

            override fun onFailure(vararg objects: Any?) {
                getReport()
                Logu.d(" set duration_out_switch failure, now duration_out_switch")
                showErrorCodeDialog(*objects)
            }
        })
    }

    // Registers on the application-wide LocalBroadcastManager, so onDestroy must unregister this
    // same receiver instance.
    fun registerReceiver() {
        mReceiver = MyReceiver();
        val intentFilter = IntentFilter()
        intentFilter.addAction("com.evrovan.x1.tcp.action.timoconfig")
        val broadcastManager = LocalBroadcastManager.getInstance(AppContext.getContext())
        broadcastManager.registerReceiver(mReceiver!!, intentFilter)
    }

    override fun onDestroy() {
        super.onDestroy()
        val broadcastManager = LocalBroadcastManager.getInstance(AppContext.getContext())
        // Unregisters the receiver created in registerReceiver so it stops updating this screen
        // after it is destroyed.
        broadcastManager.unregisterReceiver(mReceiver!!)
    }

    // Applies target-switch config pushed through the local broadcast registered in
    // registerReceiver.
    inner class MyReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            if (intent.action == "com.evrovan.x1.tcp.action.timoconfig") {
                // config carried by the broadcast
                val timoConfigInfoBean = intent.getSerializableExtra("TimoConfigInfoBean") as TimoConfigInfoBean
                // ignore configs of other babies
                if (!Utils.isEmpty(userId)) {
                    // Acts only on a config for this userId that carries a setting; userId is
                    // compared as a number here.
                    if (timoConfigInfoBean.baby_id == userId!!.toLong() && timoConfigInfoBean.setting != null) {
                        // A negative switch value leaves the switch as it is; only values of 0 or
                        // above are applied, and only 1 counts as on.
                        if (isOutDoor && timoConfigInfoBean.setting!!.duration_out_switch >= 0) {
                            // set now
                            if (switchCompatTarget != null) {
                                switchCompatTarget!!.isChecked = (timoConfigInfoBean.setting != null && timoConfigInfoBean.setting!!.duration_out_switch == 1)
                            }
                        } else if (!isOutDoor && timoConfigInfoBean.setting!!.step_switch >= 0) {
                            // set now
                            if (switchCompatTarget != null) {
                                switchCompatTarget!!.isChecked = (timoConfigInfoBean.setting != null && timoConfigInfoBean.setting!!.step_switch == 1)
                            }
                        }
                        // The overlays are resynced even when neither branch above changed the
                        // switch.
                        vDisableRank!!.visibility = if (switchCompatTarget!!.isChecked) View.GONE else View.VISIBLE
                        vDisableTargetSet!!.visibility = if (switchCompatTarget!!.isChecked) View.GONE else View.VISIBLE
                    }
                }
            }
        }
    }

}
