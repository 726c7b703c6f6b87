/*
 * Lets a developer type a web address and opens it in WebDevActivity, passing it as the "url"
 * extra; the same activity handles clicks for both the title back icon and the go button.
 */
package com.evrovan.upd.x1.dev

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.Toast
import com.evrovan.upd.x1.R
import com.evrovan.upd.x1.activity.BaseActivity

/**
 *
 * H5任意门
 *
 */
class InputUrlActivity : BaseActivity(), View.OnClickListener {


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_web_input)
        setTitleLeftIv(R.drawable.btn_left, this)
        findViewById<Button>(R.id.btn_go).setOnClickListener(this)
        setTitleTv("H5任意门")
    }

    override fun onClick(v: View?) {
        v ?: return
        when (v.id) {
            R.id.activity_base_title_left_iv -> {
                finish()
            }
            R.id.btn_go -> {
                val et = findViewById<EditText>(R.id.et_url)
                val url = et.text?.toString()

                // Text that is null, empty or only whitespace fails the check and shows a toast
                // instead; anything else is passed on unchanged, without further checks.
                if (url?.isNotBlank() == true) {
                    val intent = Intent(this, WebDevActivity::class.java)
                    intent.putExtra("url", url)
                    startActivity(intent)
                } else {
                    Toast.makeText(this, "url不能为空！", Toast.LENGTH_SHORT).show()
                }
            }
        }
    }
}
