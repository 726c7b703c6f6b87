/*
 * Lets the user name a recorded voice and submit that name together with the training id taken
 * from the fragment arguments. After the activity is created, initView fills the name field from
 * FamilyUtils.getUserRole for the local user and sets the submit button and clear icon to match. A
 * TextWatcher then keeps both in step with the typed text. initData reads the VoiceChangeBean
 * argument. onClick handles submit, clear and back. Submit hides the keyboard and calls
 * StoryHttpManager.postVoiceChangeEnd; success shows a dialog whose confirm closes the host, and
 * failure shows a toast.
 */
package com.evrovan.upd.x1.fragment.story

import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.Toast
import com.evrovan.upd.x1.R
import com.evrovan.upd.x1.bean.TrainingText
import com.evrovan.upd.x1.bean.VoiceChangeBean
import com.evrovan.upd.x1.dataManager.HttpListener
import com.evrovan.upd.x1.dataManager.StoryHttpManager
import com.evrovan.upd.x1.dialog.CommonDialog
import com.evrovan.upd.x1.fragment.BasePageFragment
import com.evrovan.upd.x1.jvideocall.hide
import com.evrovan.upd.x1.jvideocall.show
import com.evrovan.upd.x1.utils.FamilyUtils
import com.evrovan.upd.x1.utils.LogUtil

class StoryVoiceRecordEditNameFragment : BasePageFragment(), View.OnClickListener {
    /**
     * Set only by initData, and only when arguments exist; it is read from the Serializable stored
     * under the key "VoiceChangeBean".
     */
    lateinit var voiceChangeBean: VoiceChangeBean
    /**
     * Taken from the bean's training_texts; postVoiceChangeEnd force-unwraps its training_id, so
     * it must be set before submit.
     */
    var trainingText: TrainingText? = null




    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        return inflater.inflate(R.layout.story_voice_change_editname, null)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // initView does not use the bean, so only the submit path depends on initData having run.
        initView()
        initData()
    }




    fun initView() {
        caller.setTitleTv("编辑声音名称")
        val text = requireView().findViewById<EditText>(R.id.et_voice_change_edit)
        // A non-empty role is shown as the starting name and enables the button at once, before
        // any typing reaches the watcher.
        val userRole = FamilyUtils.getUserRole(lv.localUserId)
        if (!TextUtils.isEmpty(userRole)) {
            text.setText(userRole)
            val button = requireView().findViewById<Button>(R.id.btn_voice_change_edit)
            button.isEnabled = true
            (requireView().findViewById<View>(R.id.iv_voice_change_name_clear)).show()
        } else {
            val button = requireView().findViewById<Button>(R.id.btn_voice_change_edit)
            button.isEnabled = false
            (requireView().findViewById<View>(R.id.iv_voice_change_name_clear)).hide()
        }
        text.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

            }

            // The button is enabled only for 1 to 10 characters; for example, 11 characters
            // disable it while the clear icon stays visible, and 0 characters disable it and hide
            // the icon.
            override fun afterTextChanged(s: Editable) {
                requireView().findViewById<Button>(R.id.btn_voice_change_edit).isEnabled = s.length <= 10 && s.length != 0
                if (s.length != 0) {
                    (requireView().findViewById<ImageView>(R.id.iv_voice_change_name_clear)).show()
                } else {
                    (requireView().findViewById<ImageView>(R.id.iv_voice_change_name_clear)).hide()
                }
            }
        })

    }

    fun initData() {
        if (arguments != null) {
            // The non-null cast fails if the argument is missing under this key, so the sender
            // must use the same key.
            voiceChangeBean = arguments!!.getSerializable("VoiceChangeBean") as VoiceChangeBean
            trainingText = voiceChangeBean!!.training_texts
        }
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.btn_voice_change_edit -> postVoiceChangeEnd()
            R.id.iv_voice_change_name_clear -> {
                // setText("") also fires afterTextChanged, which computes the same disabled and
                // hidden state that the next two lines set.
                requireView().findViewById<EditText>(R.id.et_voice_change_edit).setText("")
                requireView().findViewById<Button>(R.id.btn_voice_change_edit).isEnabled = false
                (requireView().findViewById<View>(R.id.iv_voice_change_name_clear)).hide()
            }
            // Back arrow in the host's title bar closes the whole host.
            R.id.activity_base_title_left_iv -> caller.finish()
        }
    }

    private fun postVoiceChangeEnd() {
        var view = requireContext().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        val findViewById = requireView().findViewById<EditText>(R.id.et_voice_change_edit)
        // Uses the field's window token so the keyboard opened for this field is dismissed before
        // the request goes out.
        view.hideSoftInputFromWindow(findViewById.windowToken, 0) //隐藏键盘
        // The name is sent exactly as typed, with no trimming.
        val voiceTag = requireView().findViewById<EditText>(R.id.et_voice_change_edit).text.toString()

        val httpListener = object : HttpListener {
            override fun onSuccess(vararg objects: Any) {
                // The callback may arrive after the fragment is detached, when context and caller
                // would no longer be usable for the dialog.
                if (!isAdded) return
                CommonDialog.showKnowDialog(context, "", "系统正在对您的声音进行处理，处理过程会需要一些时间，处理后会给您发通知，请注意查收并在声音库中查看", "确认", object : CommonDialog.CallBack {
                    override fun ok() {
                        caller.finish()
                    }

                    override fun cancel() {}
                })
                LogUtil.e("整体上传成功")
            }

            override fun onFailure(vararg objects: Any?) {
                if (!isAdded) return
                // Failure expects its first argument to be the message string that is shown in the
                // toast.
                val msg = objects[0] as String
                LogUtil.e("整体上传失败")
                Toast.makeText(context, msg, Toast.LENGTH_LONG).show()
            }
        }
        // Throws if trainingText or its training_id is null, for example when no arguments were
        // given.
        StoryHttpManager.postVoiceChangeEnd(context, trainingText?.training_id!!, voiceTag, httpListener)
    }
}
