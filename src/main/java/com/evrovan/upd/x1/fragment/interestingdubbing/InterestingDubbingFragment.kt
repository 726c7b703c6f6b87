/*
 * Shows a child's dubbing achievements (flowers, today's score, top score, consecutive days) above
 * a two-tab pager with leaderboard and learning-record child fragments, plus an on/off image for
 * the daily practice reminder. On activity creation it sizes the pager, reads the "user_id" and
 * "dubbing_switch" arguments, renders from a locally cached bean, requests a fresh bean and
 * registers a local broadcast receiver. dubbingStatus is the shared switch state: the arguments,
 * the fetch on every resume, a click toggle and matching broadcasts all write it. refreshSwitch is
 * the one place that draws it.
 */
package com.evrovan.upd.x1.fragment.interestingdubbing

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.support.design.widget.TabLayout
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentPagerAdapter
import android.support.v4.content.ContextCompat
import android.support.v4.content.LocalBroadcastManager
import android.support.v4.view.ViewPager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.evrovan.upd.x1.R
import com.evrovan.upd.x1.bean.InterestingDubbingBean
import com.evrovan.upd.x1.bean.TimoConfigInfoBean
import com.evrovan.upd.x1.bean.WatchSettingBean
import com.evrovan.upd.x1.dataManager.HomeMoreHttpManager
import com.evrovan.upd.x1.dataManager.HttpListener
import com.evrovan.upd.x1.dataManager.OtherFunctionHttpManager
import com.evrovan.upd.x1.fragment.BaseFragment
import com.evrovan.upd.x1.fragment.BasePageFragment
import com.evrovan.upd.x1.jvideocall.gone
import com.evrovan.upd.x1.jvideocall.hide
import com.evrovan.upd.x1.jvideocall.show
import com.evrovan.upd.x1.utils.SaveOrReadUtil
import com.evrovan.upd.x1.utils.Utils
import com.evrovan.upd.x1.views.JudgeNestedScrollView
import com.evrovan.upd.x1.views.ProgressRing

/**
 * Describe: 糖猫趣配音fragment
 */
class InterestingDubbingFragment : BasePageFragment(), View.OnClickListener {
    lateinit var tabViewPager: DubbingFragmentPager
    lateinit var userId: String
    var dubbingBean: InterestingDubbingBean? = null
    /**
     * 1 draws the switch as on; any other value draws it as off.
     */
    var dubbingStatus: Int = 0
    /**
     * Registered in onActivityCreated and unregistered in onDestroy.
     */
    private var mReceiver: MyReceiver? = null
    lateinit var oneFragment: LeaderboardFragment //排行榜Fragment
    lateinit var twoFragment: LearningRecordFragment //学习记录Fragment


    /**
     * With a null root, the layout's root layout_ attributes are not applied against a parent.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_interesting_dubbing, null)
    }


    /**
     * initData must run before registerReceiver and any network call, because it assigns the
     * lateinit userId that they read.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        initView()
        initData()
        registerReceiver()

    }

    private fun initView() {
        caller.setTitleTv("糖猫趣配音")
        // Runs the sizing from the scroll view's message queue, so it happens after the current
        // setup code has finished.
        view!!.findViewById<JudgeNestedScrollView>(R.id.sv_dubbing).post {
            dealWithViewPager()
        }
        view!!.findViewById<TabLayout>(R.id.tl_dubbing_tab).tabMode = TabLayout.MODE_FIXED
        view!!.findViewById<TabLayout>(R.id.tl_dubbing_tab).setTabTextColors(
                ContextCompat.getColor(activity!!, R.color.tab_grey),
                ContextCompat.getColor(activity!!, R.color.txt_normal))
        view!!.findViewById<JudgeNestedScrollView>(R.id.sv_dubbing).setNeedScroll(true)

    }

    private fun dealWithViewPager() {
        val layoutParams = view!!.findViewById<ViewPager>(R.id.dubbing_pager).layoutParams
        // Makes the pager one pixel taller than the screen, e.g. 1920 becomes 1921, so its content
        // always exceeds the visible height.
        layoutParams.height = BaseFragment.screenHeight + 1
        view!!.findViewById<ViewPager>(R.id.dubbing_pager).layoutParams = layoutParams
    }

    private fun initData() {
        if (arguments != null) {
            userId = arguments!!.getString("user_id")
            dubbingStatus = arguments!!.getInt("dubbing_switch")
            // The cached bean lets refreshView draw the page before the network reply arrives.
            dubbingBean = SaveOrReadUtil.readInterestingDubbing(userId)
        }
        // With no cached bean, this only updates the switch image.
        refreshView()
        getDubbingInfo()
    }

    private fun getDubbingInfo() {
        val httpListener = object : HttpListener {
            override fun onSuccess(vararg objects: Any) {
                // The reply is stored even when the view is gone, so a later refreshView can still
                // use it.
                dubbingBean = objects[0] as InterestingDubbingBean
                // A reply after the page has left has no view to fill.
                if (!isAdded || view == null) return
                refreshView()
            }

            // On failure the cached rendering, if any, stays on screen.
            override fun onFailure(vararg objects: Any) {

            }
        }
        HomeMoreHttpManager.getInterestingDubbing(userId, httpListener)

    }

    /**
     * 刷新界面
     */
    fun refreshView() {
        // Each call builds new child fragments and a new adapter, so the network reply replaces
        // what the cached bean drew.
        if (dubbingBean != null) {
            val tabs = resources.getStringArray(R.array.dubbing_tabs)
            val fragments: ArrayList<Fragment> = ArrayList()
            oneFragment = LeaderboardFragment.newInstance(dubbingBean)
            twoFragment = LearningRecordFragment.newInstance(dubbingBean)
            fragments.add(0, oneFragment)
            fragments.add(1, twoFragment)

            tabViewPager = DubbingFragmentPager(childFragmentManager, fragments, tabs)
            view!!.findViewById<ViewPager>(R.id.dubbing_pager).adapter = tabViewPager

            view!!.findViewById<TabLayout>(R.id.tl_dubbing_tab).setupWithViewPager(view!!.findViewById<ViewPager>(R.id.dubbing_pager))

            // setupWithViewPager has just created one tab per adapter page, so the count matches
            // the tabs array.
            val count = view!!.findViewById<TabLayout>(R.id.tl_dubbing_tab).tabCount
            for (position in 0 until count) {
                if (view!!.findViewById<TabLayout>(R.id.tl_dubbing_tab).getTabAt(position) != null) {
                    val tab = view!!.findViewById<TabLayout>(R.id.tl_dubbing_tab).getTabAt(position)
                    tab!!.setCustomView(R.layout.tab_dubbing)
                    val holder = ViewHolder(tab.customView!!)
                    holder.tvTabName.text = tabs[position]
                    // Only the tab selected right after setup gets the highlighted style here;
                    // later changes are styled by the listener installed below.
                    if (tab.isSelected) {
                        tab.select()
                        //让fragment隐藏切显示
                        view!!.findViewById<ViewPager>(R.id.dubbing_pager).currentItem = tab.position

                        val holder = ViewHolder(tab.customView!!)
                        holder.tvTabName.isSelected = true
                        holder.tvTabShade.show()
                        holder.tvTabName.setTextColor(resources.getColor(R.color.tab_black))
                    }
                }

            }
            // Flower count gets an "x" prefix, e.g. 12 becomes "x12".
            view!!.findViewById<TextView>(R.id.tv_dubbing_flowernum).text = "x${dubbingBean!!.achieve!!.flowers!!}"
            view!!.findViewById<TextView>(R.id.tv_dubbing_today_score).text = dubbingBean!!.achieve!!.today_score!!.toString()
            view!!.findViewById<ProgressRing>(R.id.pr_dubbing_today_score).setProgress(dubbingBean!!.achieve!!.today_score!!.toInt())
            view!!.findViewById<TextView>(R.id.tv_dubbing_top_score).text = dubbingBean!!.achieve!!.top_score!!.toString()
            view!!.findViewById<ProgressRing>(R.id.pr_dubbing_top_score).setProgress(dubbingBean!!.achieve!!.top_score!!.toInt())
            view!!.findViewById<TextView>(R.id.tv_dubbing_continuousdays).text = dubbingBean!!.achieve!!.days!!.toString()
            // Maps days onto a 30-day span with integer division: 15 days gives 15*100/30 = 50, 7
            // days gives 23.
            view!!.findViewById<ProgressRing>(R.id.pr_dubbing_continuousdays).setProgress(dubbingBean!!.achieve!!.days!! * 100 / 30)
            // This call replaces the listener installed by an earlier refresh, so repeated
            // refreshes do not stack listeners.
            view!!.findViewById<TabLayout>(R.id.tl_dubbing_tab).setOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
                override fun onTabReselected(tab: TabLayout.Tab) {
                }

                override fun onTabUnselected(tab: TabLayout.Tab) {
                    if (tab.customView != null) {
                        val holder = ViewHolder(tab.customView!!)
                        holder.tvTabShade.hide()
                        holder.tvTabName.setTextColor(resources.getColor(R.color.tab_grey))
                    }
                }

                override fun onTabSelected(tab: TabLayout.Tab) {
                    if (tab.customView != null) {
                        tab.select()
                        //让fragment隐藏切显示
                        view!!.findViewById<ViewPager>(R.id.dubbing_pager).currentItem = tab.position
                        val holder = ViewHolder(tab.customView!!)
                        holder.tvTabShade.show()
                        holder.tvTabName.setTextColor(resources.getColor(R.color.tab_black))
                    }
                }
            })

        }
        refreshSwitch()

    }

    /**
     * Keeps every page fragment added to childFragmentManager and moves only their views in and
     * out of the pager container, instead of the base adapter's attach and detach handling.
     */
    inner class DubbingFragmentPager(fm: FragmentManager, fragments: ArrayList<Fragment>, tabs: Array<String>) : FragmentPagerAdapter(fm) {
        private val manager: FragmentManager = fm
        var fragments: List<Fragment> = ArrayList()
        lateinit var tabStr: Array<String>

        /**
         * Only the view is removed; the fragment stays added, so instantiateItem can reattach the
         * same view later.
         */
        override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
            container.removeView(fragments[position].view)
        }

        init {
            this.fragments = fragments
            tabStr = tabs
        }

        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            val fragment = fragments[position]
            if (!fragment.isAdded) {
                // The fragment is added without a container, tagged with its class name. The
                // transaction runs at once so fragment.view exists for the next check.
                val ft = manager.beginTransaction()
                ft.add(fragment, fragment.javaClass.simpleName)
                ft.commitAllowingStateLoss()
                manager.executePendingTransactions()
            }
            // Adding a view that already has a parent throws IllegalStateException, so the view is
            // reattached only when it is detached.
            if (fragment.view!!.parent == null) {
                container.addView(fragment.view)
            }
            return fragment
        }

        /**
         * Returns the prebuilt instance; because instantiateItem is overridden, the base adapter
         * never uses this to create pages.
         */
        override fun getItem(position: Int): Fragment {
            return fragments[position]
        }

        override fun getCount(): Int {
            return fragments.size
        }

        override fun getPageTitle(position: Int): CharSequence {
            return tabStr[position]
        }

    }

    /**
     * LocalBroadcastManager delivers only broadcasts sent inside this app's process.
     */
    private fun registerReceiver() {
        mReceiver = MyReceiver()
        val filter = IntentFilter()
        filter.addAction("com.evrovan.x1.tcp.action.timoconfig")
        LocalBroadcastManager.getInstance(activity!!).registerReceiver(mReceiver!!, filter)
    }

    /**
     * Every path that sets dubbingStatus ends here, and each one also hides the syncing overlay.
     */
    private fun refreshSwitch() {
        if (dubbingStatus == 1) {
            view!!.findViewById<ImageView>(R.id.iv_dubbing_switch)?.setImageResource(R.drawable.on)
        } else {
            view!!.findViewById<ImageView>(R.id.iv_dubbing_switch)?.setImageResource(R.drawable.off)
        }
        view!!.findViewById<RelativeLayout>(R.id.rl_syncing).gone()
    }

    /**
     * Refetches the switch state on every resume, so changes made elsewhere show when the page
     * returns.
     */
    override fun onResume() {
        super.onResume()
        getSwitchInfo()
    }

    private fun getSwitchInfo() {
        OtherFunctionHttpManager.getSocialWitchs(userId, object : HttpListener {
            override fun onSuccess(vararg objects: Any) {
                // The first reply element is a WatchSettingBean; only its
                // daily_practice_remind_switch is used.
                dubbingStatus = (objects[0] as WatchSettingBean).daily_practice_remind_switch
                refreshSwitch()
            }

            override fun onFailure(vararg objects: Any) {

            }
        })
    }

    /**
     * 设置糖猫趣配音功能的开关
     */
    private fun timoConfigSet(test: Int) {
        // Flips the state before the request is sent: 1 becomes 0, and any other value becomes 1.
        dubbingStatus = if (dubbingStatus == 1) 0 else 1
        // On the click path (test 0), the syncing overlay stays up until refreshSwitch hides it or
        // 15 seconds pass.
        if (test == 0) {
            view!!.findViewById<RelativeLayout>(R.id.rl_syncing).show()
            view!!.findViewById<RelativeLayout>(R.id.rl_syncing).postDelayed({
                // The delayed hide checks the view first because the fragment's view may be gone
                // after 15 seconds.
                if (view?.findViewById<RelativeLayout>(R.id.rl_syncing) != null) {
                    view!!.findViewById<RelativeLayout>(R.id.rl_syncing).gone()
                }
            }, 15000)
        }
        OtherFunctionHttpManager.TimoConfigSet("daily_practice_remind_switch", dubbingStatus,
                userId, test, object : HttpListener {
            // Success leaves the image unchanged; it is redrawn when a matching config broadcast
            // or the next getSwitchInfo calls refreshSwitch.
            override fun onSuccess(vararg objects: Any) {
            }

            override fun onFailure(vararg objects: Any) {
                // Only the click path rolls the flip back and redraws. Every failure shows the
                // error dialog.
                if (test == 0) {
                    dubbingStatus = if (dubbingStatus == 1) 0 else 1
                    refreshSwitch()
                }
                showErrorCodeDialog(*objects)
            }

        })
    }

    override fun onDestroy() {
        super.onDestroy()
        LocalBroadcastManager.getInstance(activity!!).unregisterReceiver(mReceiver!!)

    }

    /**
     * The title-bar back icon finishes the host. The switch icon toggles through timoConfigSet(0).
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.activity_base_title_left_iv -> {
                caller.finish()
            }
            R.id.iv_dubbing_switch -> {
                timoConfigSet(0)
            }
        }
    }

    /**
     * Applies reminder-switch changes pushed for the displayed child.
     */
    inner class MyReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            if (("com.evrovan.x1.tcp.action.timoconfig" == intent.action)) {
                val timoConfigInfoBean = intent.getSerializableExtra("TimoConfigInfoBean") as TimoConfigInfoBean
                // The broadcast applies only when its baby_id equals userId read as a Long; an
                // empty userId ignores every broadcast.
                if (!Utils.isEmpty(userId) && timoConfigInfoBean.baby_id == userId.toLong()) {
                    dubbingStatus = timoConfigInfoBean.setting.daily_practice_remind_switch
                    refreshSwitch()
                }
            }
        }


    }

    /**
     * Tab of the dubbing pager: its name and the shade under the selected one.
     */
    class ViewHolder(view: View) {
        val tvTabName: TextView = view.findViewById(R.id.tv_tab_name)
        val tvTabShade: View = view.findViewById(R.id.tv_tab_shade)
    }
}
