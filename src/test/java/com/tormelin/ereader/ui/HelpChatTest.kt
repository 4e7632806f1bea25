/*
 * Tests the customer service chat, reached from the me tab. openChat goes from the me tab to the
 * help entry, then the message list, then the conversation, and waits for the welcome and the hot
 * questions. rows lays the chat's list out at a fixed large size so its rows are attached, and
 * texts gathers their shown texts. sendPicture answers the picker's result intent with a small
 * file. Tests compare the screen with what the server records in chatSent and chatVotes. openMeTab
 * at the end is a shared top-level helper.
 */
package com.tormelin.ereader.ui

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.tormelin.component.customservice.R
import com.tormelin.component.customservice.view.ConversationActivity
import com.tormelin.component.customservice.view.MessageListActivity
import com.tormelin.component.customservice.view.ViewPictureActivity
import com.tormelin.ereader.AppDriver
import com.tormelin.ereader.ui.fragment.UserCenterFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import stubs.server.StubServer
import java.io.File

/** The help chat, opened from the "me" tab: welcome, hot questions, messages, votes, pictures. */
@RunWith(RobolectricTestRunner::class)
class HelpChatTest {

    @Before
    fun setUp() = AppDriver.startServer()

    /** The me tab's help entry, the list's contact button, then the chat with its welcome shown. */
    private fun openChat(): ConversationActivity {
        val me = openMeTab()
        // The app's R is written out in full because the imported R belongs to the chat component.
        me.requireView().findViewById<View>(com.tormelin.ereader3.en.R.id.helpCenterContainer).performClick()
        val list = AppDriver.follow(me.requireActivity(), MessageListActivity::class.java)
        list.findViewById<View>(R.id.toolbarCustomServiceBtn).performClick()
        val chat = AppDriver.follow(list, ConversationActivity::class.java)
        AppDriver.waitFor("the welcome and the hot questions") {
            rows(chat).isNotEmpty() && chat.findViewById<LinearLayout>(R.id.quickHelpListView).childCount > 0
        }
        return chat
    }

    /** The texts of the chat's rows (laid out at full height), in order. */
    private fun rows(chat: Activity): List<View> {
        val list = chat.findViewById<RecyclerView>(R.id.recyclerView)
        // An exact 1080 by 20000 measure and layout attach rows beyond a normal screen height, so
        // childCount covers the chat up to that height.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 20000)
        return (0 until list.childCount).map { list.getChildAt(it) }
    }

    private fun texts(chat: Activity) = rows(chat).flatMap { AppDriver.shownTexts(it) }

    private fun send(chat: ConversationActivity, text: String) {
        chat.findViewById<EditText>(R.id.inputView).setText(text)
        chat.findViewById<View>(R.id.sendBtn).performClick()
    }

    private fun sendPicture(chat: ConversationActivity) {
        // The file holds 64 bytes counting up from 0, enough to stand as a picked picture.
        val file = File(chat.cacheDir, "picked.png").apply { writeBytes(ByteArray(64) { it.toByte() }) }
        // The picture button must have been clicked first so that a started result intent exists
        // to answer.
        shadowOf(chat).receiveResult(
            shadowOf(chat).nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file))
        )
    }

    @Test
    fun welcomeHotQuestionsAndMessagesWithAnswers() {
        val chat = openChat()
        assertTrue(texts(chat).any { it.startsWith("Hello! How can we help you?") })
        assertEquals(3, chat.findViewById<LinearLayout>(R.id.quickHelpListView).childCount)

        send(chat, "Where is my book?")
        AppDriver.waitFor("the answer to the text") { texts(chat).any { it.startsWith("Thank you for your message.") } }
        assertTrue(texts(chat).contains("Where is my book?"))

        chat.findViewById<View>(R.id.pictureBtn).performClick()
        sendPicture(chat)
        AppDriver.waitFor("the answer to the picture") { texts(chat).any { it.startsWith("We have received your picture") } }
        val sent = StubServer.read { s -> s.chatSent.values.single() }
        // Messages are kept in send order; the picture goes with empty content.
        assertEquals(listOf("Where is my book?", ""), sent.map { it["content"].asString })
        // The picture is uploaded first, and its URL under the stub server's feedback files is
        // what gets sent.
        assertTrue(sent[1]["picture"].asString.startsWith("http://localhost:8686/files/feedback/"))
    }

    @Test
    fun votesAReply() {
        val chat = openChat()
        send(chat, "How do I top up coins?")
        AppDriver.waitFor("the hot question's answer") { texts(chat).contains("Open Me, tap Top up and choose a package.") }
        // last picks the newest row holding the answer text.
        val answer = rows(chat).last { "Open Me, tap Top up and choose a package." in AppDriver.shownTexts(it) }
        answer.findViewById<View>(R.id.usefulView).performClick()
        AppDriver.waitFor("the vote kept") { StubServer.read { it.chatVotes.isNotEmpty() } }
        // A useful vote is stored as 1.
        assertEquals(1, StubServer.read { it.chatVotes.values.single() })
        AppDriver.waitFor("the vote shown") {
            // The row is looked up again because the list may have rebound it since the click.
            rows(chat).last { "Open Me, tap Top up and choose a package." in AppDriver.shownTexts(it) }
                .findViewById<TextView>(R.id.usefulView).isSelected
        }
    }

    @Test
    fun opensAPictureAndSavesIt() {
        val chat = openChat()
        chat.findViewById<View>(R.id.pictureBtn).performClick()
        sendPicture(chat)
        AppDriver.waitFor("the picture on the server") {
            // The image must be shown and the server must already hold its URL before the picture
            // is opened.
            rows(chat).any { row -> row.findViewById<View>(R.id.imageView)?.isShown == true && pictureOf(chat).startsWith("http") }
        }
        rows(chat).first { it.findViewById<View>(R.id.imageView)?.isShown == true }.findViewById<View>(R.id.imageView).performClick()
        val viewer = AppDriver.follow(chat, ViewPictureActivity::class.java)
        viewer.findViewById<View>(R.id.downloadView).performClick()
        // Waiting for any toast first, then the assert checks it is the saved message.
        AppDriver.waitFor("the saved toast") { ShadowToast.getTextOfLatestToast() != null }
        assertEquals(viewer.getString(R.string.cdc_cs_picture_saved_to_gallery), ShadowToast.getTextOfLatestToast())
    }

    private fun pictureOf(chat: ConversationActivity) =
        StubServer.read { s -> s.chatSent.values.flatten().lastOrNull()?.get("picture")?.asString ?: "" }
}

/** The main screen from the launcher, on its "me" tab. */
fun openMeTab(): UserCenterFragment {
    val main = AppDriver.launchToMain()
    val tabs = main.findViewById<LinearLayout>(com.tormelin.ereader3.en.R.id.bottomTabView)
    (0 until tabs.childCount).map { tabs.getChildAt(it) }.first { "Me" in AppDriver.shownTexts(it) }.performClick()
    // Idling lets the tab switch add its fragment before the lookup.
    AppDriver.idle()
    return main.supportFragmentManager.fragments.filterIsInstance<UserCenterFragment>().single()
}
