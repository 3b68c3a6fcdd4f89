/*
 * Collects a phone number, checks it, makes sure the terms are accepted, and then opens
 * SmsCodeActivity for a result, closing itself when that screen reports success. The click
 * listeners and the text watcher share two flags, check and inputError. A failed check sets
 * inputError, and the next edit clears it and restores the normal background. The agreement links,
 * and any dialog choice other than agreeing, all go through goPrivacy, which shows a progress
 * dialog while web content loads.
 */
package com.limelight.ui.login

import android.app.Activity
import android.content.Intent
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import androidx.lifecycle.lifecycleScope
import com.limelight.BaseActivity
import com.limelight.R
import com.limelight.databinding.ActivityLoginBinding
import com.limelight.utils.AppUtils
import com.limelight.utils.NetWorkUtils
import com.limelight.view.dialog.PrivacyDialog
import kotlinx.coroutines.launch

class LoginActivity : BaseActivity<ActivityLoginBinding>() {

    /**
     * Mirrors the selected state of ivCheck; it is flipped by tapping the box, or set to true when
     * the user agrees in PrivacyDialog.
     */
    private var check = false
    /**
     * Set when validation fails, so that afterTextChanged resets the error styling only once, on
     * the first edit after the failure.
     */
    private var inputError = false

    override fun getLayoutView(): Int = R.layout.activity_login

    override fun isTransparentForWindow(): Boolean = true

    override fun initView() {
        binding.etContent.requestFocus()
    }

    override fun initData() {}

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode != Activity.RESULT_OK) {
            return
        }
        // Only request code 100 is handled, which is the code both SmsCodeActivity launches use,
        // so a successful SMS step also closes this screen.
        when (requestCode) {
            100 -> {
                finish()
            }
        }
    }

    override fun addListener() {
        binding.ivClear.setOnClickListener {
            binding.ivClear.visibility = View.GONE
            binding.etContent.setText("")
        }

        binding.ivCheck.setOnClickListener {
            check = !check
            binding.ivCheck.isSelected = check
        }

        binding.tvYhxy.setOnClickListener {
            goPrivacy("用户协议")
        }

        binding.tvYszc.setOnClickListener {
            goPrivacy("隐私协议")
        }

        binding.tvNext.setOnClickListener {
            try {
                val str = binding.etContent.text.toString()
                if (str.isEmpty()) {
                    return@setOnClickListener
                }
                // A 10-digit input such as 1380013800 fails the length test, so AppUtils.isPhone
                // is never called; either failure shows the red background and the error text.
                if (str.length != 11 || !AppUtils.isPhone(str)) {
                    inputError = true
                    binding.ivBg.setBackgroundResource(R.drawable.bg_rect_red_26)
                    binding.tvError.visibility = View.VISIBLE
                    return@setOnClickListener
                }

                if (!check) {
                    // Terms not yet accepted: ask first, then continue to the SMS code screen
                    PrivacyDialog(this) {
                        // Any callback value other than "agree" is passed to goPrivacy as the name
                        // of the content to load.
                        if (it == "agree") {
                            check = true
                            binding.ivCheck.isSelected = true
                            startActivityForResult(Intent(this, SmsCodeActivity::class.java).putExtra("phone", str), 100)
                        } else {
                            goPrivacy(it)
                        }
                    }.show()
                    return@setOnClickListener
                }

                // The checked number goes to the next screen as the "phone" extra.
                startActivityForResult(Intent(this, SmsCodeActivity::class.java).putExtra("phone", str), 100)
            } catch (e: Exception) {

            }
        }

        binding.etContent.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            // Any edit clears the error state, even one that leaves the number invalid; validation
            // runs again only when next is tapped.
            override fun afterTextChanged(s: Editable?) {
                if (s != null) {
                    if (s.isNotEmpty()) {
                        binding.ivClear.visibility = View.VISIBLE
                        binding.tvNext.isSelected = true
                    } else {
                        binding.ivClear.visibility = View.GONE
                        binding.tvNext.isSelected = false
                    }
                    if (inputError) {
                        inputError = false
                        binding.tvError.visibility = View.INVISIBLE
                        binding.ivBg.setBackgroundResource(R.drawable.bg_rect_tran_26)
                    }
                }
            }
        })
    }

    private fun goPrivacy(name: String) {
        // showDialog runs before the load starts, and cleanDialog runs in the completion callback
        // of loadWebContent.
        lifecycleScope.launch {
            showDialog()
            NetWorkUtils.loadWebContent(this@LoginActivity, name) {
                cleanDialog()
            }
        }
    }
}
