/*
 * Opens a chat once the welcome message is fetched. The peer comes from the intent or, failing
 * that, from the welcome, and only then is the ChatViewModel built, so every handler reaches it
 * through a nullable field and does nothing before it exists. The view model's message list feeds
 * the adapter, with the welcome shown as an extra first row that is never stored. Sends, resends
 * and pictures go through the view model, while votes and closing the chat call the server here.
 */
package com.tormelin.component.customservice.view

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.jeremyliao.liveeventbus.LiveEventBus
import com.tormelin.component.core.CDComponent
import com.tormelin.component.customservice.CDCustomService
import com.tormelin.component.customservice.R
import com.tormelin.component.customservice.db.CustomServiceDbMsg
import com.tormelin.component.customservice.model.CustomServiceUser
import com.tormelin.component.customservice.repository.CloseChatLambda
import com.tormelin.component.customservice.repository.FeedbackRepository
import com.tormelin.component.customservice.repository.HotProblemLambda
import com.tormelin.component.customservice.repository.ReplyVoteSender
import com.tormelin.component.customservice.repository.WelcomeMsgLambda
import com.tormelin.component.customservice.util.AppUtils
import com.tormelin.component.customservice.util.CustomLinkListener
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * A chat with one other side (by default the help service, whom the welcome message names):
 * the welcome message and the hot questions, the messages, and sending text and pictures.
 */
class ConversationActivity : CustomServiceBaseActivity() {

    companion object {
        private const val KEY_THREAD_ID = "threadId"
        private const val KEY_NICKNAME = "nickname"
        private const val KEY_HEAD_URL = "headUrl"
        private const val KEY_HEAD_FRAME_URL = "headFrameUrl"
        private const val REQUEST_PICK_PICTURE = 3001

        /**
         * sendId travels as an extra; onCreate stores it on the component only when it is not
         * blank, so an empty one leaves the current value.
         */
        fun createIntent(
            context: Context, threadId: String, nickname: String, headUrl: String, headFrameUrl: String, sendId: String
        ): Intent = Intent(context, ConversationActivity::class.java)
            .putExtra(KEY_THREAD_ID, threadId)
            .putExtra(KEY_NICKNAME, nickname)
            .putExtra(KEY_HEAD_URL, headUrl)
            .putExtra(KEY_HEAD_FRAME_URL, headFrameUrl)
            .putExtra(CDCustomService.INTENT_KEY_SEND_ID, sendId)
    }

    private val repository = FeedbackRepository()
    private val adapter = CustomServiceAdapter()
    /**
     * Null until openChat has picked the peer; pull events, quick help taps, resends and sends
     * that come before then are dropped.
     */
    private var viewModel: ChatViewModel? = null
    /**
     * The welcome as a chat row, built only when the welcome's account is the peer; it lives in
     * memory only and is put in front of each list shown.
     */
    private var welcomeRow: CustomServiceDbMsg? = null

    private lateinit var recyclerView: RecyclerView
    private lateinit var titleView: TextView
    private lateinit var inputView: EditText
    private lateinit var quickHelpListView: LinearLayout

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.cdc_cs_activity_conversation)
        setBarColors()
        intent.getStringExtra(CDCustomService.INTENT_KEY_SEND_ID)?.takeIf { it.isNotBlank() }?.let {
            CDComponent.getInstance().sendId = it
        }
        titleView = findViewById(R.id.titleView)
        inputView = findViewById(R.id.inputView)
        quickHelpListView = findViewById(R.id.quickHelpListView)
        recyclerView = findViewById(R.id.recyclerView)
        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.adapter = adapter
        findViewById<View>(R.id.backBtn).setOnClickListener { finish() }
        findViewById<View>(R.id.sendBtn).setOnClickListener { onSendClick() }
        findViewById<View>(R.id.pictureBtn).setOnClickListener {
            startActivityForResult(Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), REQUEST_PICK_PICTURE)
        }
        findViewById<View>(R.id.closeServiceBtn).setOnClickListener { onCloseClick() }
        initAdapterListeners()
        // Each pull event reloads the messages from the store; before the view model exists the
        // call is skipped.
        LiveEventBus.get<Int>("pullMessageInterval_cdc_cs").observe(this) { viewModel?.loadMessages() }
        launch { openChat() }
    }

    private suspend fun openChat() {
        val welcome = try {
            // 10000 is the only status taken as success; any other status, a null response object
            // or a thrown error leaves the welcome null.
            WelcomeMsgLambda(repository)().takeIf { it.statusCode == 10000 }?.responseObject
        } catch (e: Exception) {
            null
        }
        val peerId = intent.getStringExtra(KEY_THREAD_ID) ?: ""
        // A non-blank thread id from the intent names the peer; with none, the welcome's account
        // is the peer, and with neither the chat cannot open.
        val peer = if (peerId.isNotBlank()) CustomServiceUser(
            peerId,
            intent.getStringExtra(KEY_NICKNAME) ?: "",
            intent.getStringExtra(KEY_HEAD_URL) ?: "",
            intent.getStringExtra(KEY_HEAD_FRAME_URL) ?: ""
        ) else welcome?.let { CustomServiceUser(it.userId, it.nickname, it.headUrl, it.headFrameUrl) }
        if (peer == null) {
            Toast.makeText(this, R.string.cdc_cs_load_failed, Toast.LENGTH_SHORT).show()
            finish()
            return
        }
        titleView.text = peer.nickname
        if (welcome != null && welcome.userId == peer.userId) {
            // hasRead and sendSuccess make the row show as read and sent; beMyMsgType stays false,
            // so it is laid out as a received message, type 100.
            welcomeRow = CustomServiceDbMsg().apply {
                threadId = peer.userId
                uid = peer.userId
                nickname = peer.nickname
                headUrl = peer.headUrl
                headFrameUrl = peer.headFrameUrl
                hasRead = true
                sendSuccess = true
                msg.title = welcome.title
                msg.content = welcome.content
            }
        }
        val self = CDCustomService.selfUser()
        // The factory is used only when no ChatViewModel is held for this activity yet; one kept
        // across a configuration change keeps its first peer.
        val vm = ViewModelProvider(this, object : ViewModelProvider.Factory {
            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel> create(modelClass: Class<T>): T = ChatViewModel(self, peer) as T
        })[ChatViewModel::class.java]
        viewModel = vm
        vm.messages.observe(this) { showMessages(it) }
        // Stored messages are loaded first, then CDCustomService.pullMessage is called for the
        // server's new ones.
        vm.loadMessages()
        CDCustomService.pullMessage()
        showHotProblems()
    }

    private suspend fun showHotProblems() {
        val problems = try {
            // A failed or non-10000 answer returns early and leaves the quick help list as it was.
            HotProblemLambda(repository)().takeIf { it.statusCode == 10000 }?.responseObject?.list
        } catch (e: Exception) {
            null
        } ?: return
        // Cleared first so a second call does not stack a second copy of each question; a tap on
        // one sends its title as text.
        quickHelpListView.removeAllViews()
        problems.forEach { problem ->
            val item = layoutInflater.inflate(R.layout.cdc_cs_quick_help_item, quickHelpListView, false) as TextView
            item.text = problem.title
            item.setOnClickListener { viewModel?.sendText(problem.title) }
            quickHelpListView.addView(item)
        }
        quickHelpListView.visibility = if (problems.isEmpty()) View.GONE else View.VISIBLE
    }

    private fun showMessages(list: ArrayList<CustomServiceDbMsg>?) {
        // Example: a welcome row and three stored messages give four rows with the welcome at
        // position 0; a null list shows the welcome alone.
        adapter.messages = listOfNotNull(welcomeRow) + (list ?: arrayListOf())
        adapter.notifyDataSetChanged()
        if (adapter.itemCount > 0) recyclerView.scrollToPosition(adapter.itemCount - 1)
    }

    private fun initAdapterListeners() {
        adapter.resendListener = object : CustomServiceAdapter.ResendListener {
            override fun onResend(msg: CustomServiceDbMsg) {
                val vm = viewModel ?: return
                // The resend runs SendMessageWorker through the view model's launcher, not the
                // row; the worker stores the outcome and reposts the list.
                vm.launchSend { SendMessageWorker(msg, vm)() }
            }
        }
        adapter.pictureClickListener = object : CustomServiceAdapter.PictureClickListener {
            override fun onClick(picture: String) {
                startActivity(Intent(this@ConversationActivity, ViewPictureActivity::class.java).putExtra("pictureUrl", picture))
            }
        }
        adapter.voteListener = object : CustomServiceAdapter.VoteListener {
            override fun onVote(msg: CustomServiceDbMsg, useful: Boolean) {
                lifecycleScope.launch { vote(msg, useful) }
            }
        }
        adapter.linkListener = object : CustomLinkListener {
            override fun onLinkClick(view: View, url: String) {
                try {
                    // A url no app can open throws and is only printed, so the tap does nothing.
                    startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }

    private suspend fun vote(msg: CustomServiceDbMsg, useful: Boolean) {
        val ok = try {
            // The vote goes out with the message's reply id; only a 10000 status counts as done,
            // and on failure voteStatus keeps its old value.
            ReplyVoteSender(repository, msg.msg.replyId, useful)().statusCode == 10000
        } catch (e: Exception) {
            false
        }
        if (!ok) {
            AppUtils.showToast(R.string.cdc_cs_vote_failed)
            return
        }
        msg.voteStatus = if (useful) 1 else -1
        // The store is written off the main thread, then the adapter is refreshed back on the
        // launching scope, since the row shows this same object.
        withContext(Dispatchers.IO) { CDCustomService.dbDao.update(msg) }
        adapter.notifyDataSetChanged()
    }

    private fun onSendClick() {
        val text = inputView.text.toString()
        // Blank input is ignored and left in the box.
        if (text.isBlank()) return
        viewModel?.sendText(text)
        inputView.setText("")
    }

    private fun onCloseClick() {
        launch {
            try {
                // The chat closes whether the close call succeeds, fails or throws.
                CloseChatLambda(repository)()
            } catch (e: Exception) {
                e.printStackTrace()
            }
            finish()
        }
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        val uri = data?.data
        // Only a picture pick that returned OK with a uri is sent; a cancelled pick does nothing.
        if (requestCode == REQUEST_PICK_PICTURE && resultCode == RESULT_OK && uri != null) {
            viewModel?.sendImage(this, uri)
        }
    }
}
