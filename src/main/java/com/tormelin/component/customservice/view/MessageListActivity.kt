/*
 * Shows the list of customer-service conversations and keeps it in step with
 * CustomServiceViewModel. onCreate inflates the layout, wires the toolbar, refresh and adapter
 * callbacks, and then observes three sources: an interval event from LiveEventBus, the view
 * model's message list, and its unreadCountLiveData. Messages are reloaded on resume, on
 * pull-to-refresh and on every interval tick. Each result replaces the adapter list, and the first
 * result also starts one server pull. Rows are removed only when unreadCountLiveData emits a
 * position.
 */
package com.tormelin.component.customservice.view

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import com.tormelin.component.customservice.CDCustomService
import com.tormelin.component.customservice.R
import com.tormelin.component.customservice.db.CustomServiceDbMsg
import com.tormelin.component.widgets.swiperefresh.SwipeRefreshLayout
import com.jeremyliao.liveeventbus.LiveEventBus

class MessageListActivity : CustomServiceBaseActivity() {
    private lateinit var refreshLayout: SwipeRefreshLayout
    private lateinit var recyclerView: RecyclerView
    private lateinit var emptyView: View

    /**
     * Set on the first list update, so CDCustomService.pullMessage runs at most once per activity
     * instance.
     */
    private var pullRequested = false

    private val adapter = CustomServiceMessageAdapter()

    /**
     * Created lazily, on first use after the activity is attached. ViewModelProvider returns the
     * same instance after a configuration change.
     */
    private val viewModel by lazy {
        ViewModelProvider(this)[CustomServiceViewModel::class.java]
    }

    private fun initViews() {
        setBarColors(navigationBarColor = Color.parseColor("#ededed"))
        findViewById<View>(R.id.backBtn).setOnClickListener(::onBackClick)
        findViewById<ImageView>(R.id.toolbarCustomServiceBtn).setOnClickListener(::onServiceClick)

        refreshLayout = findViewById(R.id.swipeRefreshLayout)
        refreshLayout.setOnRefreshListener(::onRefresh)

        adapter.listener = object : CustomServiceMessageAdapter.MessageActionListener {
            override fun onMessageClick(msg: CustomServiceDbMsg) {
                // beMyMsgType picks whose identity opens the conversation: the to* name and
                // avatars when it is true, and the sender fields otherwise.
                if (msg.beMyMsgType) {
                    startActivity(
                        ConversationActivity.createIntent(
                            this@MessageListActivity,
                            msg.threadId,
                            msg.toNickname,
                            msg.toHeadUrl,
                            msg.toHeadFrameUrl,
                            ""
                        )
                    )
                } else {
                    startActivity(
                        ConversationActivity.createIntent(
                            this@MessageListActivity,
                            msg.threadId,
                            msg.nickname,
                            msg.headUrl,
                            msg.headFrameUrl,
                            ""
                        )
                    )
                }
            }

            override fun onMessageDelete(msg: CustomServiceDbMsg, position: Int) {
                val threadId = msg.threadId
                // The row is not removed here; it disappears only when unreadCountLiveData emits a
                // position that onItemRemoved handles.
                viewModel.launchTask {
                    viewModel.removeMessage(threadId, position)
                }
            }
        }

        recyclerView = findViewById(R.id.recyclerView)
        recyclerView.adapter = adapter

        emptyView = findViewById(R.id.emptyView)
    }

    private fun observeData() {
        // Each Int posted on this key reloads messages, and the observer is bound to this
        // activity's lifecycle.
        LiveEventBus.get<Int>("pullMessageInterval_cdc_cs").observe(this, ::onPullIntervalTick)
        viewModel.messagesLiveData.observe(this, ::updateList)
        // The emitted Int is used as an adapter position, not as a count.
        viewModel.unreadCountLiveData.observe(this, ::onItemRemoved)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.cdc_cs_activity_message_list)
        initViews()
        observeData()
    }

    fun onRefresh() {
        viewModel.loadMessages()
    }

    override fun onResume() {
        super.onResume()
        // This also runs right after onCreate, so the first load happens here, and it runs again
        // each time the user returns from a conversation.
        viewModel.loadMessages()
    }

    fun updateList(msg: ArrayList<CustomServiceDbMsg>?) {
        if (!pullRequested) {
            pullRequested = true
            CDCustomService.pullMessage()
        }

        // The spinner stops for every result, including null or empty ones.
        refreshLayout.isRefreshing = false
        // Null and empty results both show the empty view. The adapter keeps its previous messages
        // but is hidden.
        if (msg.isNullOrEmpty()) {
            emptyView.visibility = View.VISIBLE
            recyclerView.visibility = View.GONE
        } else {
            emptyView.visibility = View.GONE
            recyclerView.visibility = View.VISIBLE

            adapter.messages = msg
            adapter.notifyDataSetChanged()
        }
    }

    fun onItemRemoved(index: Int) {
        // The bounds check ignores stale positions. For example, -1, or 5 on a 5-item list, is
        // dropped without a change.
        if (index >= 0 && index < adapter.messages.size) {
            adapter.messages.removeAt(index)
            adapter.notifyItemRemoved(index)
            // Removing the last row switches to the empty view, matching what updateList does for
            // an empty result.
            if (adapter.messages.size <= 0) {
                recyclerView.visibility = View.GONE
                emptyView.visibility = View.VISIBLE
            }
        }
    }

    fun onBackClick(v: View) {
        finish()
    }

    fun onServiceClick(v: View) {
        // The listener is notified only when one is registered. The conversation then opens with
        // an empty send id.
        CDCustomService.onCustomServiceListener?.onContactServiceBtnClick()
        startActivity(
            Intent(
                this@MessageListActivity,
                ConversationActivity::class.java
            ).apply {
                putExtra(CDCustomService.INTENT_KEY_SEND_ID, "")
            })
    }

    fun onPullIntervalTick(t: Int) {
        viewModel.loadMessages()
    }

    companion object
}
