/*
 * Starts the splash screen under Robolectric with nothing stored, then checks that the latest
 * dialog is a PrivacyAgreeDialog that is showing, which is the consent prompt of a first run.
 */
package com.limelight

import com.limelight.ui.home.SplashActivity
import com.limelight.view.dialog.PrivacyAgreeDialog
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class LaunchTest {
    @Test
    fun firstRunShowsTheConsentDialog() {
        Robolectric.buildActivity(SplashActivity::class.java).setup()
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog is PrivacyAgreeDialog && dialog.isShowing)
    }
}
