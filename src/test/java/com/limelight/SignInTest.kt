/*
 * Walks the sign-in path from the splash consent dialog, through phone entry and the six-box SMS
 * code screen, to home, along with the token rules around it. The platform keeps the code it sent
 * to each phone and the token it issued. The tests read these back to type the right code or a
 * wrong one, and to compare with AppUtils.getToken. Stands.advance gets past the screens' three
 * second and sixty second waits. Dialogs, started intents and stored preferences are checked after
 * each click.
 */
package com.limelight

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.limelight.Stands.PHONE
import com.limelight.Stands.platform
import com.limelight.Stands.waitUntil
import com.limelight.base.BaseWebActivity
import com.limelight.http.Api
import com.limelight.ui.home.HomeActivity
import com.limelight.ui.home.SplashActivity
import com.limelight.ui.login.LoginActivity
import com.limelight.ui.login.SmsCodeActivity
import com.limelight.utils.AppUtils
import com.limelight.utils.SpUtils
import com.limelight.view.dialog.CommonTipsDialog
import com.limelight.view.dialog.PrivacyDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class SignInTest {
    /**
     * Takes the next intent this activity started off the queue, or returns null when none is
     * pending.
     */
    private fun started(activity: Activity): Intent? = shadowOf(activity).nextStartedActivity

    /**
     * The six code boxes in order, so their texts can be compared as one list.
     */
    private fun codeBoxes(sms: Activity) =
        listOf(R.id.tv1, R.id.tv2, R.id.tv3, R.id.tv4, R.id.tv5, R.id.tv6).map { sms.findViewById<TextView>(it) }

    /**
     * Sets the input one character at a time, as typing would; the screen moves each character
     * into the next free box.
     */
    private fun type(sms: Activity, code: String) =
        code.forEach { sms.findViewById<EditText>(R.id.etInput).setText(it.toString()) }

    /**
     * Opens the code screen for PHONE and waits until the platform has a code for it.
     */
    private fun openSmsCode(): SmsCodeActivity {
        val sms = Robolectric.buildActivity(SmsCodeActivity::class.java,
            Intent().putExtra("phone", PHONE)).setup().get()
        waitUntil { platform.smsCodeFor(PHONE) != null }
        return sms
    }

    @Test
    fun newUserSignsInFromLaunch() {
        val splash = Stands.start(SplashActivity::class.java).get()
        // tvQuit on the consent dialog accepts it: the flag is stored, and the splash starts login
        // and finishes.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tvQuit).performClick()
        assertTrue(SpUtils.getBoolean("privacy_key", false))
        val toLogin = started(splash)!!
        assertEquals(LoginActivity::class.java.name, toLogin.component!!.className)
        assertTrue(splash.isFinishing)

        val login = Robolectric.buildActivity(LoginActivity::class.java, toLogin).setup().get()
        login.findViewById<EditText>(R.id.etContent).setText(PHONE)
        // ivCheck ticks the terms box, so Next goes straight to the code screen with the phone.
        login.findViewById<View>(R.id.ivCheck).performClick()
        login.findViewById<View>(R.id.tvNext).performClick()
        val toSms = started(login)!!
        assertEquals(PHONE, toSms.getStringExtra("phone"))

        val sms = Robolectric.buildActivity(SmsCodeActivity::class.java, toSms).setup().get()
        waitUntil { platform.smsCodeFor(PHONE) != null }
        type(sms, platform.smsCodeFor(PHONE)!!)
        // A correct code makes the screen set RESULT_OK, start home, finish and store the token
        // the platform issued.
        waitUntil { sms.isFinishing }
        assertEquals(HomeActivity::class.java.name, started(sms)!!.component!!.className)
        assertEquals(Activity.RESULT_OK, shadowOf(sms).resultCode)
        assertEquals(platform.tokenFor(PHONE), AppUtils.getToken())
    }

    @Test
    fun consentCancelFinishesAndLaterRunsSkipIt() {
        val first = Stands.start(SplashActivity::class.java).get()
        // Cancel on the consent dialog finishes the splash without starting anything.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tvCancel).performClick()
        assertTrue(first.isFinishing)
        assertNull(started(first))

        // With consent stored and a signed-in session, a later launch shows no dialog and goes
        // home; the reset clears the dialog from the first run.
        SpUtils.putBoolean("privacy_key", true)
        Stands.signIn()
        ShadowDialog.reset()
        val later = Stands.start(SplashActivity::class.java).get()
        assertNull(ShadowDialog.getLatestDialog())
        assertEquals(HomeActivity::class.java.name, started(later)!!.component!!.className)
    }

    @Test
    fun consentLinksOpenTheirPages() {
        val splash = Stands.start(SplashActivity::class.java).get()
        val dialog = ShadowDialog.getLatestDialog()
        // The user terms link opens html content and the privacy link opens a url, while the
        // dialog stays up.
        dialog.findViewById<View>(R.id.tvYhxy).performClick()
        waitUntil { shadowOf(splash).peekNextStartedActivity() != null }
        val page = started(splash)!!
        assertEquals(BaseWebActivity::class.java.name, page.component!!.className)
        assertTrue(page.getStringExtra("html")!!.contains("用户协议"))
        dialog.findViewById<View>(R.id.tvYsxy).performClick()
        waitUntil { shadowOf(splash).peekNextStartedActivity() != null }
        assertEquals("http://www.game-portal.example/legal/privacy-policy.html", started(splash)!!.getStringExtra("url"))
        assertTrue(dialog.isShowing)
    }

    @Test
    fun phoneEntryRules() {
        val login = Stands.start(LoginActivity::class.java).get()
        val input = login.findViewById<EditText>(R.id.etContent)
        val error = login.findViewById<View>(R.id.tvError)
        // An empty number does nothing: no screen starts and no dialog shows.
        login.findViewById<View>(R.id.tvNext).performClick()
        assertNull(started(login))
        assertNull(ShadowDialog.getLatestDialog())

        // An eleven-digit number that fails the check shows the error and the red background, and
        // editing the text hides both again.
        input.setText("12345678901")
        login.findViewById<View>(R.id.tvNext).performClick()
        assertEquals(View.VISIBLE, error.visibility)
        assertEquals(R.drawable.bg_rect_red_26, shadowOf(login.findViewById<View>(R.id.ivBg).background).createdFromResId)
        input.setText("1380013800")
        assertEquals(View.INVISIBLE, error.visibility)
        assertEquals(R.drawable.bg_rect_tran_26, shadowOf(login.findViewById<View>(R.id.ivBg).background).createdFromResId)

        // A valid number without ticked terms opens PrivacyDialog. Agreeing ticks the box and
        // moves on with the phone.
        input.setText(PHONE)
        login.findViewById<View>(R.id.tvNext).performClick()
        val terms = ShadowDialog.getLatestDialog()
        assertTrue(terms is PrivacyDialog && terms.isShowing)
        assertNull(started(login))
        terms.findViewById<View>(R.id.tvQuit).performClick()
        assertTrue(login.findViewById<View>(R.id.ivCheck).isSelected)
        assertEquals(PHONE, started(login)!!.getStringExtra("phone"))
    }

    @Test
    fun codeBoxesFillDeleteAndShowAWrongCode() {
        val sms = openSmsCode()
        val boxes = codeBoxes(sms)
        type(sms, "12")
        assertEquals(listOf("1", "2", "", "", "", ""), boxes.map { it.text.toString() })
        // Delete clears the last filled box.
        sms.findViewById<EditText>(R.id.etInput).dispatchKeyEvent(android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_DEL))
        assertEquals(listOf("1", "", "", "", "", ""), boxes.map { it.text.toString() })

        // Adds one to each digit modulo 10, so no digit matches, and drops the first one. For code
        // 123456 this gives 34567, which together with the 1 still in the first box fills all six
        // boxes with a wrong code.
        val wrong = platform.smsCodeFor(PHONE)!!.map { ((it - '0' + 1) % 10).toString() }.joinToString("").drop(1)
        type(sms, wrong)
        waitUntil { ShadowToast.getTextOfLatestToast() == "验证码错误" }
        boxes.forEach { assertEquals(R.drawable.code_error_bg, shadowOf(it.background).createdFromResId) }
        assertFalse(sms.isFinishing)
        // After three seconds the boxes clear, and no token has been stored.
        Stands.advance(3)
        assertTrue(boxes.all { it.text.isEmpty() })
        assertEquals("", AppUtils.getToken())

        // A correct code whose login the platform rejects with 429 shows the network toast and
        // stores nothing.
        platform.failNext("/member/login", 429)
        type(sms, platform.smsCodeFor(PHONE)!!)
        waitUntil { ShadowToast.getTextOfLatestToast() == "网络异常请稍后重试" }
        assertEquals("", AppUtils.getToken())
        assertFalse(sms.isFinishing)
    }

    @Test
    fun resendOnlyAfterTheCountdown() {
        val sms = openSmsCode()
        val first = platform.smsCodeFor(PHONE)
        val time = sms.findViewById<TextView>(R.id.tvTime)
        // A tap during the countdown sends no new code. After 61 seconds the label offers a
        // resend, and a tap restarts it at 60s and brings a new code.
        time.performClick()
        assertEquals(first, platform.smsCodeFor(PHONE))
        Stands.advance(61)
        assertEquals("重新发送", time.text.toString())
        time.performClick()
        assertEquals("60s后重新发送", time.text.toString())
        waitUntil { platform.smsCodeFor(PHONE) != first }
    }

    @Test
    fun anExpiredTokenSendsTheUserToLogin() {
        Stands.platform
        // A token the platform does not know makes the member request return null. It also clears
        // the stored token and starts login from the application as a new, cleared task.
        AppUtils.saveToken("not-a-token")
        assertNull(Api.getInstance().httpGet("/member"))
        waitUntil { AppUtils.getToken().isEmpty() }
        val intent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals(LoginActivity::class.java.name, intent.component!!.className)
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK,
            intent.flags and (Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK))
    }

    @Test
    fun logOutAsksThenClearsTheToken() {
        Stands.signIn()
        val home = Stands.start(HomeActivity::class.java).get()
        home.findViewById<View>(R.id.ll_my).performClick()
        // Logging out asks first, so the token stays until tvQuit is tapped; then it is cleared,
        // login starts and home finishes.
        home.findViewById<View>(R.id.tvLogOut).performClick()
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog is CommonTipsDialog)
        assertEquals(platform.tokenFor(PHONE), AppUtils.getToken())
        dialog.findViewById<View>(R.id.tvQuit).performClick()
        assertEquals("", AppUtils.getToken())
        assertEquals(LoginActivity::class.java.name, started(home)!!.component!!.className)
        assertTrue(home.isFinishing)
    }
}
