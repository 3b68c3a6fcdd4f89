/*
 * Drives the game start path from the search screen under Robolectric. Each run signs in through
 * Stands, taps the first hot game, picks a card in CardSelectDialog, waits in QueueDialog, and
 * then checks the Intent that starts Game. The tests share Stands state, the fake host and the
 * platform; one test changes the platform's coin balance and must put it back to 1200 for the
 * others. Two tests call lower layers directly: NvHTTP with a pinned server certificate, and
 * NvHttpNew.getUuid with a GameComputerInfo that has no usable certificate.
 */
package com.limelight

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.limelight.Stands.host
import com.limelight.Stands.platform
import com.limelight.Stands.waitUntil
import com.limelight.bean.GameComputerInfo
import com.limelight.binding.PlatformBinding
import com.limelight.nvstream.http.ComputerDetails
import com.limelight.nvstream.http.NvApp
import com.limelight.nvstream.http.NvHTTP
import com.limelight.ui.pay.PayCenterActivity2
import com.limelight.ui.search.SearchActivity
import com.limelight.utils.NvHttpNew
import com.limelight.view.dialog.CardSelectDialog
import com.limelight.view.dialog.QueueDialog
import java.security.cert.CertificateFactory
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import org.robolectric.android.controller.ActivityController

@RunWith(RobolectricTestRunner::class)
class GameStartTest {
    /** Opens search, whose hot list starts a game on a tap, and taps the first hot game. */
    private fun tapHotGame(): ActivityController<SearchActivity> {
        Stands.signIn()
        val controller = Stands.start(SearchActivity::class.java)
        val search = controller.get()
        val hot = search.findViewById<RecyclerView>(R.id.rvHot)
        // Rows bind only after the hot list loads, so the holder at position 0 is null until then
        // and the !! on the next line would throw without this wait.
        waitUntil { hot.findViewHolderForAdapterPosition(0) != null }
        hot.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        // The card dialog appears only after the tap is handled, so callers can rely on
        // shown(CardSelectDialog) being non-null once this returns.
        waitUntil { ShadowDialog.getShownDialogs().any { it is CardSelectDialog } }
        return controller
    }

    /**
     * Takes the most recently shown dialog of the class that is still showing, so a dismissed
     * earlier copy is skipped. It gives null when none is on screen, which the tests use to assert
     * that a dialog closed.
     */
    private fun shown(cls: Class<*>) = ShadowDialog.getShownDialogs().lastOrNull { cls.isInstance(it) && it.isShowing }

    @Test
    fun aGameStartsAfterTheQueueWithTheHostsExtras() {
        val search = tapHotGame().get()
        val card = shown(CardSelectDialog::class.java)!!
        // The balance starts at 1200 coins, the value the top-up test restores in its finally
        // block, and the time label is checked against that balance.
        assertEquals("1200", card.findViewById<TextView>(R.id.tvMoneyNum).text.toString())
        assertEquals("2小时0分钟", card.findViewById<TextView>(R.id.tvTime).text.toString())
        // The two card rows are exclusive: selecting rl5090 must clear rl5080.
        card.findViewById<View>(R.id.rl5090).performClick()
        assertTrue(card.findViewById<View>(R.id.rl5090).isSelected)
        assertFalse(card.findViewById<View>(R.id.rl5080).isSelected)
        card.findViewById<View>(R.id.tvStart).performClick()
        waitUntil { shown(QueueDialog::class.java) != null }
        // tvNum shows the queue position, which is 1 with a single user queued.
        assertEquals("1", shown(QueueDialog::class.java)!!.findViewById<TextView>(R.id.tvNum).text.toString())

        // After Stands.advance the queue is expected to end and Game to start.
        // peekNextStartedActivity waits without consuming the Intent, and nextStartedActivity then
        // takes it.
        Stands.advance(5)
        waitUntil { shadowOf(search).peekNextStartedActivity() != null }
        val game = shadowOf(search).nextStartedActivity
        assertEquals(Game::class.java.name, game.component!!.className)
        // The extras carry what Game needs to reach the host: its uniqueId, the loopback address
        // and HTTPS port, the app id and name, the loading flag, and the host certificate as DER
        // bytes, compared byte for byte.
        assertEquals(host.uniqueId, game.getStringExtra("UUID"))
        assertEquals("127.0.0.1", game.getStringExtra("Host"))
        assertEquals(host.httpsPort, game.getIntExtra("HttpsPort", 0))
        assertEquals("48864710", game.getStringExtra("AppId"))
        assertEquals("黑神话", game.getStringExtra("AppName"))
        assertEquals(1, game.getIntExtra("AppLoading", 0))
        assertArrayEquals(host.certificate.encoded, game.getByteArrayExtra("ServerCert"))
        assertTrue(host.clientCertificates.isNotEmpty())
        // Starting the game must also close the queue dialog.
        assertNull(shown(QueueDialog::class.java))
    }

    @Test
    fun leavingTheQueueCancelsIt() {
        val search = tapHotGame().get()
        shown(CardSelectDialog::class.java)!!.findViewById<View>(R.id.tvStart).performClick()
        waitUntil { shown(QueueDialog::class.java) != null }
        shown(QueueDialog::class.java)!!.findViewById<View>(R.id.tvQuit).performClick()
        // Advancing 10, twice the 5 that starts a game in the first test, shows that a queue left
        // early does not start Game later.
        Stands.advance(10)
        waitUntil { shown(QueueDialog::class.java) == null }
        assertNull(shadowOf(search).nextStartedActivity)
    }

    @Test
    fun noMinutesKeepsTheDialogAndTopUpReloadsTheCoins() {
        // With zero coins the start button must refuse: a toast is shown and the card dialog stays
        // up. The finally block restores 1200 so later tests see the default balance.
        platform.setCoins(0)
        try {
            val controller = tapHotGame()
            val search = controller.get()
            val card = shown(CardSelectDialog::class.java)!!
            card.findViewById<View>(R.id.tvStart).performClick()
            assertEquals("游戏时长不足，请充值", ShadowToast.getTextOfLatestToast())
            assertTrue(card.isShowing)
            card.findViewById<View>(R.id.tvGoPay).performClick()
            assertEquals(PayCenterActivity2::class.java.name, shadowOf(search).nextStartedActivity.component!!.className)
            platform.setCoins(300)
            // Pausing and resuming the search activity makes the open card dialog reload the
            // balance, which then reads 300.
            controller.pause().resume()
            waitUntil { card.findViewById<TextView>(R.id.tvMoneyNum).text.toString() == "300" }
        } finally {
            platform.setCoins(1200)
        }
    }

    @Test
    fun onlyTheHostsOwnCertificateIsTrusted() {
        val context = org.robolectric.RuntimeEnvironment.getApplication()
        val address = ComputerDetails.AddressTuple("127.0.0.1", host.httpsPort)
        val provider = PlatformBinding.getCryptoProvider(context)
        // Pinning the host's own certificate lets getServerInfo succeed, and the uniqueid read
        // from its XML matches the host.
        val good = NvHTTP(address, host.httpsPort, "", host.certificate, provider).getServerInfo(true)
        assertEquals(host.uniqueId, NvHTTP.getXmlString(good, "uniqueid", true))
        // The client certificate parses into a valid X.509 certificate that is not the host's.
        // Pinning it makes getServerInfo return null rather than throw.
        val other = CertificateFactory.getInstance("X.509").generateCertificate(
            provider.clientCertificate.encoded.inputStream()) as java.security.cert.X509Certificate
        assertNull(NvHTTP(address, host.httpsPort, "", other, provider).getServerInfo(true))
    }

    @Test
    fun anEmptyServerCertStopsTheStart() {
        Stands.signIn()
        val search = Stands.start(SearchActivity::class.java).get()
        val events = mutableListOf<String>()
        // getUuid is a suspend function, so runBlocking waits for it while each callback string is
        // recorded. With no serverCert, the only callback is cleanDialog, a toast is shown and
        // Game is never started.
        runBlocking { NvHttpNew(search).getUuid(GameComputerInfo().apply { port47984 = 47984 }, NvApp()) { events.add(it) } }
        assertEquals(listOf("cleanDialog"), events)
        assertEquals("ServerCert为空", ShadowToast.getTextOfLatestToast())
        assertNull(shadowOf(search).nextStartedActivity)

        events.clear()
        // A serverCert that cannot be parsed takes the showNetError path instead.
        runBlocking { NvHttpNew(search).getUuid(GameComputerInfo().apply { port47984 = 47984; serverCert = "not a certificate" }, NvApp()) { events.add(it) } }
        assertEquals(listOf("showNetError"), events)
    }
}
