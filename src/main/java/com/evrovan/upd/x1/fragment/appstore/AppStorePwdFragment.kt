/*
 * Collects a four-digit app store password through an on-screen digit pad that feeds a
 * VerificationCodeInput, then sends it with the switch value for one user id to the server through
 * OtherFunctionHttpManager.TimoConfigSet. The fragment arguments decide the user id, the switch
 * value and whether the screen sets or updates the password. While the input is incomplete, the
 * title bar's right button stays disabled. On success the page closes, and in set mode it opens
 * the app store install page with the same values.
 */
package com.evrovan.upd.x1.fragment.appstore

import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.evrovan.upd.x1.R
import com.evrovan.upd.x1.bean.DeviceBean
import com.evrovan.upd.x1.dataManager.HttpListener
import com.evrovan.upd.x1.dataManager.OtherFunctionHttpManager
import com.evrovan.upd.x1.fragment.BasePageFragment
import com.evrovan.upd.x1.fragment.EasyPageManager
import com.evrovan.upd.x1.utils.FamilyUtils
import com.evrovan.upd.x1.utils.NetUtils
import com.evrovan.upd.x1.utils.ToastUtil
import com.evrovan.upd.x1.views.VerificationCodeInput

import java.util.HashMap

import kotlinx.android.synthetic.main.fragment_app_store_pwd.*

class AppStorePwdFragment : BasePageFragment(), View.OnClickListener {
    // Holds whatever string the input last reported, on completion or after a deletion, so it can
    // be shorter than four digits.
    var pwdStr: String = ""
    private var mInflater: LayoutInflater? = null
    // A value of 1 switches the title and prompt to update mode. A value of 0 makes a successful
    // save go on to the install page.
    var set_update = 0
    // Assigned only in initData when arguments exist; reading it before that, or when there are no
    // arguments, throws.
    lateinit var deviceBean: DeviceBean
    lateinit var babyId: String
    var pwdSwitch = 0

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        mInflater = inflater
        return inflater.inflate(R.layout.fragment_app_store_pwd, null)
    }

    // initData must run before initView, because initView reads set_update, which initData fills
    // from the arguments.
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        initData()
        initView()
    }

    private fun initData() {
        if (arguments != null) {
            pwdSwitch = arguments!!.getInt("pwd_switch")
            babyId = arguments!!.getString("user_id")
            deviceBean = FamilyUtils.getDeviceBean(babyId)
            set_update = arguments!!.getInt("set_update")
        }
        // The right title button is enabled only when the input reports completion, and any
        // deletion disables it again.
        vc_pwd_code.setOnCompleteListener(object : VerificationCodeInput.Listener {
            override fun onComplete(pwd: String) {
                caller.setTitleRightTvClickable(true)
                pwdStr = pwd
            }

            override fun ondel(pwd: String) {
                caller.setTitleRightTvClickable(false)
                pwdStr = pwd
            }
        })
    }

    private fun initView() {
        // The set-mode title is applied first and then replaced when set_update is 1.
        caller.setTitleTv(R.string.appstore_setpwd)
        if (set_update == 1) {
            caller.setTitleTv(R.string.appstore_updatepwd)
            tv_appstore_pwd_prompt.text="请输入4位数新密码"
        }
        // Registers this fragment as the click listener for the right title button, so its taps
        // arrive in onClick below.
        caller.setTitleRightTv(R.string.finished, this)
        caller.setTitleRightTvClickable(false)
        // Each digit key pushes its digit into the code input, and the delete icon steps back one
        // position through backFocus.
        tv_pwd_1.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                vc_pwd_code.focusText("1")
            }
        })

        tv_pwd_2.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                vc_pwd_code.focusText("2")
            }
        })

        tv_pwd_3.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                vc_pwd_code.focusText("3")
            }
        })

        tv_pwd_4.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                vc_pwd_code.focusText("4")
            }
        })

        tv_pwd_5.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                vc_pwd_code.focusText("5")
            }
        })

        tv_pwd_6.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                vc_pwd_code.focusText("6")
            }
        })

        tv_pwd_7.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                vc_pwd_code.focusText("7")
            }
        })

        tv_pwd_8.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                vc_pwd_code.focusText("8")
            }
        })

        tv_pwd_9.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                vc_pwd_code.focusText("9")
            }
        })

        tv_pwd_0.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                vc_pwd_code.focusText("0")
            }
        })

        iv_pwd_del.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                vc_pwd_code.backFocus()
            }
        })

    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.activity_base_title_left_iv -> {
                caller.finish()
            }
            // The network check happens before any validation, so with no connection only the
            // network toast appears.
            R.id.activity_base_title_right_tv -> {
                if (!NetUtils.hasNet()) {
                    ToastUtil.showShort(R.string.netfail)
                    return
                }
                // Passes 0 through as the test argument of TimoConfigSet.
                timoConfigSet(0)
            }
        }
    }

    private fun timoConfigSet(test: Int) {
        // Rejects short input even if the button was enabled earlier; for example, "12" shows the
        // four-digit prompt and sends nothing.
        if (TextUtils.isEmpty(pwdStr) || pwdStr.length < 4) {
            ToastUtil.showShort("请输入4位密码")
            return
        }
        // A device whose online flag is 0 blocks the request with a toast asking for the watch to
        // be connected.
        if (deviceBean.online == 0) {
            ToastUtil.showShort("手表未联网，请联网后设置")
            return
        }

        // Shows the sync view with a limit of 30000. The failure branch hides it explicitly.
        caller.showSyncView(30000)
        var map = HashMap<String, Any>()
        map.put("app_store_passwd_switch", pwdSwitch)
        map.put("app_store_passwd", pwdStr)
        OtherFunctionHttpManager.TimoConfigSet(map, babyId, test, object : HttpListener {
            override fun onSuccess(vararg objects: Any?) {
                caller.finish()
                // Only the first-time set flow continues to installation, carrying the user id,
                // switch and password in the bundle.
                if (set_update == 0) {
                    var bundle = Bundle()
                    bundle.putString("user_id", babyId)
                    bundle.putInt("pwd_switch", pwdSwitch)
                    bundle.putString("pwd_str", pwdStr)
                    EasyPageManager.appstoreinstall.showMyPage(activity, bundle)
                }
            }

            // Hides the sync view and passes the failure payload unchanged to the shared
            // error-code dialog.
            override fun onFailure(vararg objects: Any?) {
                caller.showOrHideSyncView(false)
                showErrorCodeDialog(*objects)
            }
        })
    }

}
