/*
 * Builds a dialog listing a student's name, ID card, area, school and class, filled from the
 * StudentBean passed through newInstance. onCreateDialog inflates the layout, binds the five edit
 * fields, labels each row and hands both buttons over to the hosting activity. onCreateView later
 * reads the bean from the arguments and copies its fields into those edit fields, so it depends on
 * onCreateDialog having run first.
 */
package com.evrovan.upd.x1.fragment

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.RelativeLayout
import android.widget.TextView
import com.evrovan.upd.x1.R
import com.evrovan.upd.x1.activity.SetIdentifierActivity
import com.evrovan.upd.x1.bean.StudentBean
import com.evrovan.upd.x1.utils.DialogUtil

class SetIdentifierDialogFragment : BaseDialogFragment() {
    private var studentBean: StudentBean? = null
    private lateinit var mrlName: RelativeLayout
    private lateinit var mrlIdCard: RelativeLayout
    private lateinit var mrlArea: RelativeLayout
    private lateinit var mrlSchool: RelativeLayout
    private lateinit var mrlClass: RelativeLayout

    private var etName: EditText? = null
    private var etIdcard: EditText? = null
    private var etArea: EditText? = null
    private var etSchool: EditText? = null
    private var etClass: EditText? = null
    // 底部两按钮

    private lateinit var mbtnModify: Button
    private lateinit var mbtnSave: Button


    companion object {
        @JvmStatic
        fun newInstance(studentBean: StudentBean?): SetIdentifierDialogFragment {
            val args = Bundle()
            args.putSerializable("studentBean", studentBean)
            val fragment = SetIdentifierDialogFragment()
            fragment.arguments = args
            return fragment
        }
    }

    override fun onCreateDialog(defaultStyle: Int): Dialog {
        val view = LayoutInflater.from(activity).inflate(R.layout.dialogfragment_setidentifier, null)
        mrlName = view.findViewById(R.id.mrlName) as RelativeLayout
        mrlIdCard = view.findViewById(R.id.mrlIdCard) as RelativeLayout
        mrlArea = view.findViewById(R.id.mrlArea) as RelativeLayout
        mrlSchool = view.findViewById(R.id.mrlSchool) as RelativeLayout
        mrlClass = view.findViewById(R.id.mrlClass) as RelativeLayout

        // Every row reuses the ids etSubTitle and tvTitle, so each lookup is scoped to its row to
        // reach that row's own field.
        etName = mrlName.findViewById(R.id.etSubTitle) as EditText
        etIdcard = mrlIdCard.findViewById(R.id.etSubTitle) as EditText
        etArea = mrlArea.findViewById(R.id.etSubTitle) as EditText
        etSchool = mrlSchool.findViewById(R.id.etSubTitle) as EditText
        etClass = mrlClass.findViewById(R.id.etSubTitle) as EditText


        (mrlName.findViewById(R.id.tvTitle) as TextView).setText("姓名")
        (mrlIdCard.findViewById(R.id.tvTitle) as TextView).setText("身份证")
        (mrlArea.findViewById(R.id.tvTitle) as TextView).setText("所在地区")
        (mrlSchool.findViewById(R.id.tvTitle) as TextView).setText("所在学校")
        (mrlClass.findViewById(R.id.tvTitle) as TextView).setText("所在班级")


        mbtnModify = view.findViewById(R.id.mbtnModify) as Button
        mbtnSave = view.findViewById(R.id.mbtnSave) as Button



        // The modify button hands off to the activity's own back handling.
        mbtnModify.setOnClickListener {
            activity?.onBackPressed()
        }

        // Saving is done by the host, which must be a SetIdentifierActivity; any other host makes
        // the cast throw, and a detached fragment does nothing.
        mbtnSave.setOnClickListener {
            (activity as SetIdentifierActivity?)?.save()
        }



        // Tapping outside the dialog does not dismiss it.
        return DialogUtil.newDialogBuilder(activity)
            .setCustomView(view)
            .setMatchHorizontalParent()
            .setCanceledOnTouchOutside(false)
            .build()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Returns null and supplies no view of its own; it only fills the dialog's fields, and the
        // !! calls throw if the bean or any field is missing.
        studentBean = arguments!!.getSerializable("studentBean") as StudentBean

        etName!!.setText(studentBean!!.name)
        etArea!!.setText(studentBean!!.districtName)
        etIdcard!!.setText(studentBean!!.identityCard)
        etSchool!!.setText(studentBean!!.schoolName)
        etClass!!.setText(studentBean!!.gradeClassName)
        return null
    }
}
