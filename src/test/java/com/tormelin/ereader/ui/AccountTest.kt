/*
 * Tests the accounts reached from the "me" tab: logins by password, phone code and Facebook,
 * binding an e-mail or a phone, changing the password, logging off and switching the language.
 * Each test starts the StubServer, which holds the users, passwords and the verification codes it
 * sends. The tests read that state to type a correct code and to check the outcome. The helpers
 * type into and tap views by id, wait for a given toast, and produce a code that cannot match the
 * sent one. Logged-in state is read from UserManager.user.
 */
package com.tormelin.ereader.ui

import android.app.Dialog
import android.graphics.drawable.BitmapDrawable
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.facebook.AccessToken
import com.facebook.login.LoginManager
import com.facebook.login.LoginResult
import com.jeremyliao.liveeventbus.LiveEventBus
import com.tormelin.component.webviewcache.CDWebView
import com.tormelin.ereader.AppDriver
import com.tormelin.ereader.core.business.langresource.CDLanguageBizManager
import com.tormelin.ereader.core.business.user.UserManager
import com.tormelin.ereader.core.util.DESAlgorithm
import com.tormelin.ereader.ui.activity.BindPhoneActivity
import com.tormelin.ereader.ui.activity.BookDetailActivity
import com.tormelin.ereader.ui.activity.ChangeLanguageActivity
import com.tormelin.ereader.ui.activity.LoginActivity
import com.tormelin.ereader.ui.activity.MainActivity
import com.tormelin.ereader.ui.activity.PhoneLoginActivity
import com.tormelin.ereader.ui.activity.ResetPasswordActivity
import com.tormelin.ereader.ui.activity.SettingsActivity
import com.tormelin.ereader.ui.fragment.BindEmailDialogFragment
import com.tormelin.ereader.web.CDWebViewActivity
import com.tormelin.ereader.widget.CancelableDialog
import com.tormelin.ereader3.en.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import stubs.server.StubServer
import java.util.Locale

/** The accounts of the "me" tab: logins, bindings, password, log-off and language. */
@RunWith(RobolectricTestRunner::class)
class AccountTest {

    /**
     * Users, codes and passwords live on the StubServer, so it must run before each test.
     */
    @Before
    fun setUp() = AppDriver.startServer()

    /** A password as the app sends it: DES with the key its code names. */
    private fun encoded(password: String) = DESAlgorithm.getInstance().encode("DES_KEY_PLACEHOLDER", password)

    /**
     * The last code the server sent to that phone number or e-mail address, or null before any was
     * sent.
     */
    private fun codeSentTo(to: String): String? = StubServer.read { it.verifyCodes[to] }

    /**
     * Always differs from code: "000000" unless the real code is "000000", in which case "111111".
     */
    private fun wrongCode(code: String) = if (code == "000000") "111111" else "000000"

    /**
     * Passes only when the latest toast's text equals text exactly.
     */
    private fun toastShown(text: String) = AppDriver.waitFor("the toast \"$text\"") { ShadowToast.getTextOfLatestToast() == text }

    /**
     * Looks up the EditText by id inside this view's tree.
     */
    private fun View.type(id: Int, text: String) = findViewById<EditText>(id).setText(text)

    private fun View.tap(id: Int) = findViewById<View>(id).performClick()

    /**
     * The decor view is the root of an activity's whole view tree, so every id on the screen can
     * be found from it.
     */
    private fun root(activity: android.app.Activity): View = activity.window.decorView

    @Test
    fun logsInWithAPasswordAndRefusesAWrongOne() {
        // The account is created on the server before the app starts, with its password stored in
        // the same encoded form the app sends.
        StubServer.edit { s ->
            s.newGuest().apply { account = "mira@example.com"; guest = false; password = encoded("secret7") }
        }
        val me = openMeTab()
        val guestId = UserManager.user!!.userId
        var userChanged = false
        // Any post on "userChanged" sets the flag; the test expects one after the successful
        // login.
        LiveEventBus.get<Any>("userChanged").observeForever { userChanged = true }
        me.requireView().tap(R.id.loginBtn)
        val login = AppDriver.follow(me.requireActivity(), LoginActivity::class.java)
        root(login).type(R.id.accountView, "mira@example.com")
        root(login).type(R.id.passwordView, "wrong77")
        // The privacy consent is ticked before either login attempt.
        root(login).tap(R.id.agreePrivacyBtn)
        root(login).tap(R.id.loginBtn)
        toastShown("Incorrect account or password")
        // A refused login must leave the guest logged in.
        assertEquals(guestId, UserManager.user!!.userId)

        root(login).type(R.id.passwordView, "secret7")
        root(login).tap(R.id.loginBtn)
        // peekNextStartedActivity does not consume the intent, so AppDriver.follow can still find
        // MainActivity at the end.
        AppDriver.waitFor("the login") { shadowOf(login).peekNextStartedActivity() != null }
        assertEquals("mira@example.com", UserManager.user?.account)
        assertTrue(userChanged)
        AppDriver.follow(login, MainActivity::class.java)
    }

    @Test
    fun logsInWithAPhoneCodeAndRefusesAWrongCode() {
        val main = AppDriver.launchToMain()
        PhoneLoginActivity.start(main)
        val screen = AppDriver.follow(main, PhoneLoginActivity::class.java)
        root(screen).type(R.id.phoneView, "13800001111")
        root(screen).tap(R.id.getVerificationCodeBtn)
        AppDriver.waitFor("the code sent") { codeSentTo("13800001111") != null }
        // The code is read back from the server, as the user would read it from a message.
        val code = codeSentTo("13800001111")!!
        root(screen).type(R.id.verificationCodeView, wrongCode(code))
        root(screen).tap(R.id.confirmBindBtn)
        toastShown("Incorrect verification code")
        // After the wrong code the user must not hold this phone number.
        assertNotEquals("13800001111", UserManager.user?.phone)

        root(screen).type(R.id.verificationCodeView, code)
        root(screen).tap(R.id.confirmBindBtn)
        AppDriver.waitFor("the phone login") { UserManager.user?.phone == "13800001111" }
        // A phone login leaves an account that is not automatic.
        assertFalse(UserManager.user!!.isAutoAccount)
    }

    @Test
    fun facebookSignInAnswersTheWebPage() {
        val me = openMeTab()
        me.requireView().tap(R.id.loginBtn)
        val login = AppDriver.follow(me.requireActivity(), LoginActivity::class.java)
        root(login).tap(R.id.privacyPolicyView)
        val web = AppDriver.follow(login, CDWebViewActivity::class.java)
        val page = web.findViewById<CDWebView>(R.id.cdWebView)
        // The next Facebook login gives token "fb-token" for user "fb-user".
        LoginManager.getInstance().setNextLoginResult(LoginResult(AccessToken("fb-token", "fb-user")))
        page.jsBridge.invoke("facebookAuthorize", """{"jsfunctionname":"onFacebookLogin"}""")
        AppDriver.waitFor("the page's callback") {
            // The page's callback must be the named JavaScript function, called with the token and
            // then the user id as string arguments.
            shadowOf(page).lastEvaluatedJavascript == """javascript:onFacebookLogin("fb-token","fb-user")"""
        }
    }

    @Test
    fun bindsAnEmailBeforeACommentAndClaimsTheReward() {
        val main = AppDriver.launchToMain()
        BookDetailActivity.start(main, "1001")
        val detail = AppDriver.follow(main, BookDetailActivity::class.java)
        // For the guest, a comment first asks for an e-mail through the bindEmailDialogFragment.
        detail.onWriteCommentClick("1001")
        AppDriver.idle()
        val dialog = detail.supportFragmentManager.findFragmentByTag("bindEmailDialogFragment") as BindEmailDialogFragment
        val view = dialog.requireView()
        view.type(R.id.inputEmailView, "wren@example.com")
        view.tap(R.id.agreePrivacyBtn)
        view.tap(R.id.confirmBtn)
        // Both are needed: the server has sent a code, and the dialog has moved on to its code
        // step.
        AppDriver.waitFor("the code step") { codeSentTo("wren@example.com") != null && dialog.verifyGroupView.isShown }
        val code = codeSentTo("wren@example.com")!!
        view.type(R.id.inputVerifyCodeView, wrongCode(code))
        view.tap(R.id.confirmBtn)
        toastShown("Incorrect verification code")

        view.type(R.id.inputVerifyCodeView, code)
        view.tap(R.id.confirmBtn)
        AppDriver.waitFor("the reward step") { dialog.receiveRewardGroupView.isShown }
        view.tap(R.id.receiveRewardBtn)
        // Binding the e-mail must credit 30 in giftMoney.
        AppDriver.waitFor("the bound e-mail and its reward") { UserManager.user?.isEmailBound == true && UserManager.user?.giftMoney == 30 }
        assertEquals("wren@example.com", UserManager.user!!.email)
    }

    @Test
    fun bindsAPhone() {
        val main = AppDriver.launchToMain()
        BindPhoneActivity.start(main)
        val screen = AppDriver.follow(main, BindPhoneActivity::class.java)
        root(screen).type(R.id.phoneView, "13900002222")
        root(screen).tap(R.id.getVerificationCodeBtn)
        AppDriver.waitFor("the code sent") { codeSentTo("13900002222") != null }
        // The correct code is read back from the server and typed in a single step.
        root(screen).type(R.id.verificationCodeView, codeSentTo("13900002222")!!)
        root(screen).tap(R.id.confirmBindBtn)
        AppDriver.waitFor("the bound phone shown") { screen.findViewById<View>(R.id.hasBindView).isShown }
        assertEquals("13900002222", UserManager.user!!.phone)
    }

    @Test
    fun changesThePasswordAndRefusesAWrongCurrentOne() {
        val me = openMeTab()
        me.requireView().tap(R.id.settingsContainer)
        val settings = AppDriver.follow(me.requireActivity(), SettingsActivity::class.java)
        // Each call opens a new ResetPasswordActivity from the settings screen and types the new
        // password in both fields, so only the current password varies.
        fun resetPassword(old: String, new: String): ResetPasswordActivity {
            root(settings).tap(R.id.resetPasswordContainer)
            val screen = AppDriver.follow(settings, ResetPasswordActivity::class.java)
            AppDriver.idle()
            root(screen).type(R.id.oldPasswordView, old)
            root(screen).type(R.id.newPasswordView, new)
            root(screen).type(R.id.newPasswordAgainView, new)
            root(screen).tap(R.id.confirmBtn)
            return screen
        }
        // A guest has no password yet: it only sets one.
        val first = resetPassword("", "secret8")
        // The screen finishing means the password was accepted.
        AppDriver.waitFor("the new password") { first.isFinishing }
        val account = UserManager.user!!.userId
        // The server stores the password in the encoded form, so it is compared with
        // encoded("secret8").
        assertEquals(encoded("secret8"), StubServer.read { it.users[account]!!.password })

        resetPassword("wrong88", "secret9")
        toastShown("The current password is wrong")
        // After the refused change the stored password is still the first one.
        assertEquals(encoded("secret8"), StubServer.read { it.users[account]!!.password })
    }

    @Test
    fun logsOffToANewVisitor() {
        val me = openMeTab()
        val oldId = UserManager.user!!.userId
        me.requireView().tap(R.id.settingsContainer)
        val settings = AppDriver.follow(me.requireActivity(), SettingsActivity::class.java)
        root(settings).tap(R.id.logoffContainer)
        // Confirms the log-off in the first dialog.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.confirmBtn).performClick()
        AppDriver.waitFor("the new visitor") { UserManager.user != null && UserManager.user!!.userId != oldId }
        // The old user must be gone from the server once a new visitor is logged in.
        assertFalse(StubServer.read { it.users.containsKey(oldId) })
        // A second dialog, a CancelableDialog, reports the log-off; confirming it must return to
        // MainActivity.
        AppDriver.waitFor("the log-off dialog") { (ShadowDialog.getLatestDialog() as? CancelableDialog)?.isShowing == true }
        val done: Dialog = ShadowDialog.getLatestDialog()
        done.findViewById<View>(R.id.confirmBtn).performClick()
        AppDriver.follow(settings, MainActivity::class.java)
    }

    @Test
    fun switchesTheLanguageAndRestartsTheMainScreen() {
        val me = openMeTab()
        me.requireView().tap(R.id.changeLanguageContainer)
        val screen = AppDriver.follow(me.requireActivity(), ChangeLanguageActivity::class.java)
        val list = screen.findViewById<RecyclerView>(R.id.languageListView)
        // Three languages must be offered.
        AppDriver.waitFor("the languages") { list.adapter?.itemCount == 3 }
        // Exact specs of 1080 by 2000 make the list lay out its rows as children, so the Español
        // row can be found among them.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 2000)
        (0 until list.childCount).map { list.getChildAt(it) }.first { "Español" in AppDriver.shownTexts(it) }.performClick()
        root(screen).tap(R.id.confirmBtn)
        AppDriver.waitFor("the main screen's restart") { screen.isFinishing }
        // Spanish is language id 4, and the restarted main screen must use the "es" locale.
        assertEquals(4, CDLanguageBizManager.getCurrentLangId())
        AppDriver.follow(screen, MainActivity::class.java)
        assertEquals("es", Locale.getDefault().language)
        // An English book switches the language back (id 3); the next start keeps English.
        CDLanguageBizManager.tryChangeLanguageResource(3)
        // Reads the stored id again, as a later start would; after the switch to id 3 the target
        // locale must be English.
        CDLanguageBizManager.initCachedCurrentLangId()
        assertEquals("en", CDLanguageBizManager.langIdTargetLocale.language)
    }

    @Test
    fun meTabShowsTheDefaultHeadOfAUserWithoutAPicture() {
        val me = openMeTab()
        AppDriver.waitFor("the user") { me.requireView().findViewById<TextView>(R.id.usernameView).text.isNotEmpty() }
        // After the user's name shows, half a second more lets the head image be set; a user
        // without a picture must get a BitmapDrawable.
        AppDriver.idle(500)
        assertTrue(me.requireView().findViewById<ImageView>(R.id.headView).drawable is BitmapDrawable)
    }
}
