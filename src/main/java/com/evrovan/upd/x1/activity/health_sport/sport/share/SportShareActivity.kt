/*
 * Shows a child's sport result as a shareable card, lets the user swap the data card's background
 * for a picked or photographed image, and exports the visible card as an image. Callers launch it
 * through the companion's startActivity, which parcels a ShareData under the key that onCreate
 * reads back. onCreate observes two view-model LiveData streams, and selectTab asks the view model
 * to build whichever card is active, so the observers fill the views. The tab held in shareTab
 * decides which card layout share() later renders to a bitmap, either for saving or for handing to
 * ShareActivity.
 */
package com.evrovan.upd.x1.activity.health_sport.sport.share

import android.Manifest
import android.app.Activity
import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.content.Intent
import android.graphics.BitmapFactory
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.os.Bundle
import android.os.Parcelable
import android.provider.MediaStore
import android.text.SpannableString
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateInterpolator
import android.view.animation.Animation
import android.view.animation.TranslateAnimation
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow

import com.evrovan.upd.x1.Constant.Constants
import com.evrovan.upd.x1.Constant.ShareType
import com.evrovan.upd.x1.R
import com.evrovan.upd.x1.TimoActivity
import com.evrovan.upd.x1.app.AppContext
import com.evrovan.upd.x1.cropimage.Tools
import com.evrovan.upd.x1.dialog.CommonDialog
import com.evrovan.upd.x1.hide
import com.evrovan.upd.x1.manager.TaskManager
import com.evrovan.upd.x1.show
import com.evrovan.upd.x1.utils.Files
import com.evrovan.upd.x1.utils.ImageUtil
import com.evrovan.upd.x1.utils.PermissionUtils
import com.evrovan.upd.x1.utils.ScreenShot
import com.evrovan.upd.x1.utils.ShareUtil
import com.evrovan.upd.x1.utils.ToastUtil
import com.evrovan.upd.x1.utils.ViewUtils
import com.evrovan.upd.x1.base.utils.DensityUtil
import com.evrovan.upd.x1.videocall.utils.FileUtils

import java.io.File

import kotlinx.android.parcel.Parcelize
import kotlinx.android.synthetic.main.activity_share.*

class SportShareActivity : TimoActivity(), View.OnClickListener {
    companion object {
        const val IMAGE_FILE_NAME = "share_data_bg.jpg"
        const val IMAGE_REQUEST_CODE = 11
        const val CAMERA_REQUEST_CODE = 12
        const val RESULT_REQUEST_CODE = 2
        /**
         * The "share_data" extra key must match the one read in onCreate, or shareData will not be
         * restored there.
         */
        fun startActivity(activity: Activity, data: ShareData) {
            val intent = Intent(activity, SportShareActivity::class.java)
            intent.putExtra("share_data", data)
            activity.startActivity(intent)
        }

        /**
         * The part count is taken from the raw string, but the parts come from the copy with
         * spaces removed. For example, "2018.05.01 - 2018.05.07" splits on '/', '-' and '.' into
         * six parts and gives "2018年05月01日 - 2018年05月07日". "2018/05/03" gives three parts and
         * "2018年05月03日". A lone "2018" becomes "2018年". Any other count returns the input
         * unchanged.
         */
        fun convertDate(date: String): String {
            val dateEleArray = date.replace(" ", "").split("/|-|\\.".toRegex())
            return when (date.split("/|-|\\.".toRegex()).size) {
                1 -> "$date" + "年"
                2 -> dateEleArray[0] + "年" + dateEleArray[1] + "月"
                3 -> dateEleArray[0] + "年" + dateEleArray[1] + "月" + dateEleArray[2] + "日"
                6 -> dateEleArray[0] + "年" + dateEleArray[1] + "月" + dateEleArray[2] + "日 - " + dateEleArray[3] + "年" + dateEleArray[4] + "月" + dateEleArray[5] + "日"
                else -> date
            }
        }
    }

    private lateinit var viewModel: ShareViewModel
    private lateinit var shareData: ShareData
    // Starts on the data card. It is forced to DIPLOMA for rank shares, and it is read at click
    // time by the share options.
    private var shareTab = ShareTab.DATA

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_share)

        viewModel = ViewModelProviders.of(this).get(ShareViewModel::class.java)

        shareData = intent.getParcelableExtra("share_data")
        // Rank shares hide both tab buttons and show only the diploma card, so the user can never
        // switch back to the data tab.
        if (shareData.source == ShareDateTab.RANK) {
            iv_share_tab_diploma.hide()
            iv_share_tab_data.hide()
            tv_share_rank_title.show()
            shareTab = ShareTab.DIPLOMA
        }

        // Both observers are registered before initView runs selectTab, so the first card built by
        // the view model reaches them. The card-specific text comes from the emitted data, while
        // the name, value and unit come from shareData.
        viewModel.datacardLiveData.observe(this, Observer {
            it?.let { data ->
                iv_share_top_icon.setImageResource(data.top_icon)
                tv_share_data_top.text = resources.getString(data.top_label)
                tv_user_name.text = shareData.username + "小朋友"
                tv_data_label.text = data.dateDesp
                tv_user_data.text = shareData.current_value.toString()
                tv_user_data_unit.text = shareData.unit
                tv_reach_count_tip.text = data.desc
                // Outdoor shares have no distance or calorie values, so a different bottom section
                // replaces the step bottom row.
                if (shareData.type == ShareSource.OUTDOOR) {
                    layout_step_data_bottom.hide()
                    layout_outdoor_data_bottom.show()
                } else {
                    tv_step_km_value.text = shareData.km.toString()
                    tv_step_cal_value.text = shareData.cal.toString()
                    layout_step_data_bottom.show()
                    layout_outdoor_data_bottom.hide()
                }
            }
        })

        viewModel.diplomaLiveData.observe(this, Observer {
            it?.let { data ->
                tv_diploma_title.text = data.title
                tv_username_diploma.text = shareData.username + "小朋友"
                tv_diploma_desc_1.text = data.desc1
                tv_diploma_desc_2.text = data.desc2
                tv_diploma_date.text = convertDate(shareData.date)
            }
        })

        initView()
    }

    private fun initView() {
        iv_share_tab_data.setOnClickListener(this)
        iv_share_tab_diploma.setOnClickListener(this)
        iv_from_album.setOnClickListener(this)
        iv_from_camera.setOnClickListener(this)
        iv_back.setOnClickListener(this)
        tv_share.setOnClickListener(this)

        // Applies the starting tab, which is DIPLOMA for rank shares, so the right card and
        // view-model build run once on entry.
        selectTab(shareTab)
    }

    // Dims the inactive tab to half alpha. The album and camera buttons appear only on the data
    // tab, because a chosen background is applied only to the data card.
    private fun selectTab(tab: ShareTab) {
        if (tab == ShareTab.DATA) {
            ViewUtils.setAlpha(iv_share_tab_data, 1f)
            ViewUtils.setAlpha(iv_share_tab_diploma, 0.5f)
            layout_share_data_card.show()
            layout_share_diploma_card.hide()
            iv_from_album.show()
            iv_from_camera.show()
            viewModel.constructShareDataView(shareData)
        } else {
            ViewUtils.setAlpha(iv_share_tab_data, 0.5f)
            ViewUtils.setAlpha(iv_share_tab_diploma, 1f)
            layout_share_data_card.hide()
            layout_share_diploma_card.show()
            iv_from_album.hide()
            iv_from_camera.hide()
            viewModel.constructDiplomaView(shareData)
        }
    }


    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.iv_share_tab_data -> {
                shareTab = ShareTab.DATA
                selectTab(shareTab)
            }
            R.id.iv_share_tab_diploma -> {
                shareTab = ShareTab.DIPLOMA
                selectTab(shareTab)
            }
            R.id.iv_from_album -> {
                // The picker opens only after storage permission is accepted. Its result returns
                // under IMAGE_REQUEST_CODE.
                PermissionUtils.getInstance(this).requestExternalPermissions(this,
                        object : PermissionUtils.SimplePermissionListener() {
                            override fun accept() {
                                super.accept()
                                val intent2 = Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
                                startActivityForResult(intent2, IMAGE_REQUEST_CODE)
                            }
                        })
            }
            R.id.iv_from_camera -> {
                CommonDialog.checkPermission(this, Manifest.permission.CAMERA, object : PermissionUtils.SimplePermissionListener() {
                    override fun accept() {
                        // This path must match the file that onActivityResult reads for
                        // CAMERA_REQUEST_CODE, since the captured photo is expected to be written
                        // there.
                        val path = AppContext.getInstance().dirFile.toString() + "/$IMAGE_FILE_NAME"
                        val intent = FileUtils.getUriIntent(this@SportShareActivity, path)
                        startActivityForResult(intent, CAMERA_REQUEST_CODE)
                    }
                })
            }
            R.id.iv_back -> {
                finish()
            }
            R.id.tv_share -> {
                showSharePop()
            }
            else -> {
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled pick, photo or crop leaves the current background untouched.
        if (resultCode == Activity.RESULT_CANCELED)
            return
        // Picked or captured images are first sent to cropping, and the cropped image then sets
        // the data card's background. The RESULT_REQUEST_CODE branch expects a Uri extra named
        // "data".
        when (requestCode) {
            IMAGE_REQUEST_CODE -> {
                Tools.startCrop(this, data?.data)
            }
            CAMERA_REQUEST_CODE -> {
                val file = File(AppContext.getInstance().dirFile, IMAGE_FILE_NAME)
                Tools.startCrop(this, Uri.fromFile(file))
            }
            RESULT_REQUEST_CODE -> {
                if (data != null) {
                    val uri = data.getParcelableExtra<Uri>("data")
                    val options = BitmapFactory.Options()
                    options.inJustDecodeBounds = true//只获取大小
                    // The first decode only fills outWidth and outHeight. These size the sample
                    // factor against the card's current dimensions before the real, downsampled
                    // decode.
                    BitmapFactory.decodeFile(uri.path, options)
                    options.inSampleSize = calculateInSampleSize(options, layout_share_data_card.width, layout_share_data_card.height)//自动压缩
                    options.inJustDecodeBounds = false
                    layout_share_data_card.background = BitmapDrawable(resources, BitmapFactory.decodeFile(uri.path, options))
                }
            }
        }
    }

    // The factor stays 1 unless the image is more than twice the target in either dimension. After
    // that it doubles while both halved dimensions, divided by the factor, still exceed the
    // target. For example, a 4000x3000 image for a 1000x500 card gives halves of 2000 and 1500. At
    // factor 1, 2000 > 1000 and 1500 > 500, so the factor becomes 2. At factor 2, 1000 is not
    // above 1000, so the result is 2.
    private fun calculateInSampleSize(options: BitmapFactory.Options, reqWidth: Int, reqHeight: Int): Int {
        val height = options.outHeight//获取图片原来的宽高
        val width = options.outWidth
        var inSampleSize = 1
        if (height > reqHeight * 2 || width > reqWidth * 2) {
            val heightRatio = height / 2
            val widthRatio = width / 2
            while (heightRatio / inSampleSize > reqHeight && widthRatio / inSampleSize > reqWidth)
                inSampleSize *= 2
        }
        return inSampleSize
    }


    private fun showSharePop() {
        val view = View.inflate(this, R.layout.poplayout_share, null)
        // The window is full width and 260dp tall, and it is focusable. The background drawable is
        // set together with outside touchability so that touches outside the window can dismiss
        // it.
        val popupWindow = PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(260f), true);
        popupWindow.setBackgroundDrawable(BitmapDrawable())
        popupWindow.isOutsideTouchable = true

        // Slides the panel from one parent height below up to its resting place over 200 ms,
        // accelerating. The animation starts only after the window is shown.
        val animation = TranslateAnimation(
                Animation.RELATIVE_TO_PARENT, 0f, Animation.RELATIVE_TO_PARENT, 0f,
                Animation.RELATIVE_TO_PARENT, 1f, Animation.RELATIVE_TO_PARENT, 0f);
        animation.interpolator = AccelerateInterpolator();
        animation.duration = 200;
        popupWindow.showAtLocation(layout_share_root, Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL, 0, 0)
        view.findViewById<ImageView>(R.id.iv_share_pop_close).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                popupWindow.dismiss()
            }
        })

        view.findViewById<LinearLayout>(R.id.layout_share_quan).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Each option passes the current shareTab, so whichever card is visible when the
                // option is tapped is the one exported.
                share(ShareType.WECHAT_MOMENT, shareData.type,shareTab)
            }
        })
        view.findViewById<LinearLayout>(R.id.layout_share_wx).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                share(ShareType.WECHAT_SESSION, shareData.type,shareTab)
            }
        })
        view.findViewById<LinearLayout>(R.id.layout_share_weibo).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                share(ShareType.SINA_WEIBO, shareData.type,shareTab)
            }
        })
        view.findViewById<LinearLayout>(R.id.layout_share_save).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                share(ShareType.DOWNLOAD, shareData.type,shareTab)
            }
        })
        view.startAnimation(animation)
    }

    // Only SINA_WEIBO gets caption text; every other share type sends null. Step shares quote
    // current_value as a step count, and any other source quotes it as minutes of outdoor
    // activity.
    private fun getShareContent(type: ShareType, from: ShareSource): String? {
        return if (type != ShareType.SINA_WEIBO)
            null
        else {
            if (from == ShareSource.STEP)
                resources.getString(R.string.tv_baby_1).toString() + shareData.username + "佩戴糖猫运动了" + shareData.current_value + "步，棒棒哒~（来自@糖猫智能电话手表）"
            else
                resources.getString(R.string.tv_baby_1).toString() + shareData.username + "佩戴糖猫在户外活动了" + shareData.current_value + "分钟，棒棒哒~（来自@糖猫智能电话手表）"
        }
    }

    private fun share(type: ShareType, from: ShareSource,tab:ShareTab) {
        // The chosen card layout is captured as drawn, including any custom background set on the
        // data card.
        val layout = if(tab == ShareTab.DATA) layout_share_data_card else layout_share_diploma_card
        if (type == ShareType.DOWNLOAD) {
            PermissionUtils.getInstance(this).requestExternalPermissions(this, object : PermissionUtils.SimplePermissionListener() {
                override fun accept() {
                    super.accept()
                    // The screenshot and file write run on a background task. Each save gets a
                    // timestamped name, so repeated saves do not overwrite each other. The toast
                    // is posted back to the UI thread and skipped if the activity is already
                    // finishing.
                    TaskManager.addBgTask(Runnable {
                        val bitmap = ScreenShot.getViewBitmap(layout)
                        val filepath = Constants.SAVEPICPATH + System.currentTimeMillis() + ".jpg"
                        Files.mkdir(Constants.SAVEPICPATH)
                        ImageUtil.saveImage(this@SportShareActivity, bitmap, filepath)
                        if (!isFinishing)
                            runOnUiThread { ToastUtil.showShort("保存成功！") }
                    })
                }
            })
        } else {
            // Non-download shares first render the card to the image file at
            // ShareUtil.shareImgPath. Only when that finishes is ShareActivity started with the
            // type value, caption and image path, so the file exists before it is read.
            ShareUtil.getInstance().transformView2ImageFile(this, layout, object : ShareUtil.ITransformFinishListener {
                override fun onFinish() {
                    val intent = Intent()
                    intent.setClass(this@SportShareActivity, com.evrovan.upd.x1.activity.ShareActivity::class.java)
                    intent.putExtra("share_content", getShareContent(type, from))
                    intent.putExtra("share_type", type.value)
                    intent.putExtra("share_image", ShareUtil.shareImgPath)
                    intent.putExtra("share_web_page", false)
                    startActivity(intent)
                }
            })
        }
    }

    enum class ShareTab {
        DATA,
        DIPLOMA
    }

    enum class ShareSource {
        STEP,
        OUTDOOR;
    }

    // RANK is the only value this activity checks. It switches the screen to the diploma-only
    // mode.
    enum class ShareDateTab {
        DAY,
        WEEK,
        MONTH,
        YEAR,
        RANK
    }


    // Parcelable so the whole record can travel as a single intent extra. km and cal default to
    // empty and are shown only for non-OUTDOOR types, and rankTitle has a default.
    @Parcelize
    data class ShareData(val username: String,
                         val current_value: Int,
                         val unit: String,
                         val date: String,
                         val rank: Int,
                         val percent: String,
                         val reachCount: Int,
                         val km: String = "",
                         val cal: String = "",
                         val source: ShareDateTab,
                         val type: ShareSource,
                         val rankTitle: String = "全国排行") : Parcelable

    // desc1 and desc2 are spannable, so styled runs built by the view model are kept when assigned
    // to the diploma text views.
    data class DiplomaCardData(val title: String,
                               val desc1: SpannableString,
                               val desc2: SpannableString)

    // top_icon and top_label are resource ids, used with setImageResource and getString, while
    // dateDesp and desc are shown as plain text.
    data class DataCardData(val top_icon: Int,
                            val top_label: Int,
                            val dateDesp: String,
                            val desc: String)
}
