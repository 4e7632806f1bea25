/*
 * Binds the account screen to UserCenterViewModel. Every value from userObservable redraws the
 * whole screen through showUser. The login is refreshed on each resume, after a successful profile
 * change, and from the balance refresh button. Clicks on the listed views all go to onClick, which
 * opens the matching screen or action. Nickname edits go through updateUserInfo, and avatar picks
 * are uploaded from onActivityResult. The benefits packet view is released in onDestroyView; when
 * it reports it has finished, the view model checks the packet again.
 */
package com.tormelin.ereader.ui.fragment

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import coil.load
import com.tormelin.component.customservice.CDCustomService
import com.tormelin.ereader.base.BaseBusFragment
import com.tormelin.ereader.core.business.CDConfigs
import com.tormelin.ereader.core.business.user.User
import com.tormelin.ereader.core.util.ToastUtil
import com.tormelin.ereader.repository.PayBizManager
import com.tormelin.ereader.ui.activity.BindEmailActivity
import com.tormelin.ereader.ui.activity.BindPhoneActivity
import com.tormelin.ereader.ui.activity.ChangeLanguageActivity
import com.tormelin.ereader.ui.activity.LoginActivity
import com.tormelin.ereader.ui.activity.PurchaseRecordActivity
import com.tormelin.ereader.ui.activity.SettingsActivity
import com.tormelin.ereader.ui.activity.VipsMembershipActivity
import com.tormelin.ereader.ui.widget.SimpleBenefitsPacketView
import com.tormelin.ereader.util.NdActionUtil
import com.tormelin.ereader.viewmodel.UserCenterViewModel
import com.tormelin.ereader3.en.R
import state.ResourceState

/**
 * The "me" tab: the user (avatar, nickname, account), the coin balance, the benefits packet, and
 * the ways to log in, top up, bind an email or phone, see purchases, VIP, help and settings.
 */
class UserCenterFragment : BaseBusFragment(), View.OnClickListener {

    companion object {
        /**
         * Request code that ties the image picker's result back to onActivityResult.
         */
        private const val REQUEST_PICK_AVATAR = 4001

        fun newInstance(): UserCenterFragment = UserCenterFragment()
    }

    private val viewModel by lazy { getViewModel(UserCenterViewModel::class.java) }

    /**
     * Set in doOnViewCreated and released in onDestroyView.
     */
    private lateinit var benefitsPacketView: SimpleBenefitsPacketView

    override fun getLayoutResId(): Int = R.layout.fragment_user_center

    override fun doOnViewCreated(view: View, savedInstanceState: Bundle?) {
        // Every id here must exist in the layout, because the findViewById result is used without
        // a null check. onClick dispatches on these same ids.
        listOf(
            R.id.avatarContainer, R.id.nicknameContainer, R.id.loginBtn, R.id.balanceRefreshBtn, R.id.coinShopBtn,
            R.id.bindEmailContainer, R.id.bindPhoneContainer, R.id.purchaseRecordContainer, R.id.vipPageBtn,
            R.id.helpCenterContainer, R.id.changeLanguageContainer, R.id.settingsContainer
        ).forEach { view.findViewById<View>(it).setOnClickListener(this) }
        // Abroad the account is bound by email, at home by phone.
        view.findViewById<View>(R.id.bindEmailContainer).visibility = if (CDConfigs.isAbroad) View.VISIBLE else View.GONE
        view.findViewById<View>(R.id.bindPhoneContainer).visibility = if (CDConfigs.isAbroad) View.GONE else View.VISIBLE
        benefitsPacketView = view.findViewById(R.id.simpleBenefitsPacketView)
        benefitsPacketView.setOnViewListener(object : SimpleBenefitsPacketView.OnViewListener {
            override fun onFinish() {
                viewModel.checkUserCenterBenefitsPacket()
            }

            override fun onAction(action: String?) {
                // Actions from the packet go to NdActionUtil.start; a null action is passed on as
                // it is.
                NdActionUtil.start(activity, action)
            }
        })
        viewModel.userObservable.observe(viewLifecycleOwner) { showUser(it) }
        // A successful change refreshes the login, so the new values come back through
        // userObservable and showUser.
        viewModel.userInfoModifyObservable.observe(viewLifecycleOwner) { result ->
            when (result) {
                is ResourceState.Success -> viewModel.refreshLogin()
                is ResourceState.ErrorState -> result.error?.message?.takeIf { it.isNotBlank() }?.let {
                    ToastUtil.showToast(context, it)
                }
                else -> {}
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Coins and bindings may have changed on other screens.
        viewModel.refreshLogin()
    }

    override fun onDestroyView() {
        // The packet view is released while the view is still in place.
        benefitsPacketView.release()
        super.onDestroyView()
    }

    private fun showUser(user: User?) {
        // Updates without a view or without a user are ignored. For a null user, the screen keeps
        // its last values.
        val root = view ?: return
        user ?: return
        // ifBlank turns a blank URL into null, so Coil gets no data and uses the fallback.
        root.findViewById<ImageView>(R.id.headView).load(user.headImgUrl.ifBlank { null }) {
            // CircleImageView draws a bitmap of the drawable it is given, which a crossfade isn't;
            // a user without a head picture (no URL) gets the fallback.
            crossfade(false)
            placeholder(R.drawable.default_user_head)
            error(R.drawable.default_user_head)
            fallback(R.drawable.default_user_head)
        }
        // A blank nickname shows the guest string.
        root.findViewById<TextView>(R.id.nicknameView).text = user.nickname.ifBlank { getString(R.string.user_guest) }
        root.findViewById<TextView>(R.id.usernameView).text = user.account
        // The login button shows only while isAutoAccount is true.
        root.findViewById<View>(R.id.loginBtn).visibility = if (user.isAutoAccount) View.VISIBLE else View.GONE
        root.findViewById<TextView>(R.id.balanceCoinView).text = user.money.toString()
        root.findViewById<TextView>(R.id.balanceGiftView).text = user.giftMoney.toString()
        // The email is shown only when isEmailBound is true. The phone below is shown whenever it
        // is non-blank.
        root.findViewById<TextView>(R.id.bindEmailStatusView).text =
            if (user.isEmailBound) user.email else getString(R.string.user_not_bound)
        root.findViewById<TextView>(R.id.bindPhoneStatusView).text =
            user.phone.ifBlank { getString(R.string.user_not_bound) }
        // showChangeLanguage is a number, and only the value 1 shows the entry.
        root.findViewById<View>(R.id.changeLanguageContainer).visibility =
            if (user.showChangeLanguage == 1) View.VISIBLE else View.GONE
        val packet = user.cardInfo
        // Without card info the packet view is hidden; its earlier data is kept, not cleared.
        benefitsPacketView.visibility = if (packet == null) View.GONE else View.VISIBLE
        packet?.let { benefitsPacketView.setData(it) }
    }

    /**
     * The input is prefilled with the current nickname. On confirm it is trimmed, blank input
     * sends nothing, and the value goes out under the "NickName" key; for example, "  Ann " is
     * sent as "Ann".
     */
    private fun showNicknameEditor() {
        val input = EditText(requireContext())
        input.setText(viewModel.userObservable.value?.nickname)
        AlertDialog.Builder(requireContext())
            .setTitle(R.string.user_nickname)
            .setView(input)
            .setPositiveButton(R.string.confirm) { _, _ ->
                val nickname = input.text.toString().trim()
                if (nickname.isNotEmpty()) viewModel.updateUserInfo(hashMapOf<String, Any>("NickName" to nickname))
            }
            .setNegativeButton(R.string.cancel, null)
            .show()
    }

    override fun onClick(v: View) {
        // Clicks that arrive after the fragment is detached do nothing.
        val activity = activity ?: return
        when (v.id) {
            // Opens a picker for any image type; its result arrives in onActivityResult with
            // REQUEST_PICK_AVATAR.
            R.id.avatarContainer -> startActivityForResult(
                Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), REQUEST_PICK_AVATAR
            )
            R.id.nicknameContainer -> showNicknameEditor()
            R.id.loginBtn -> LoginActivity.start(activity)
            R.id.balanceRefreshBtn -> viewModel.refreshLogin()
            R.id.coinShopBtn -> PayBizManager.startRecharge(activity, source = "UserCenter")
            R.id.bindEmailContainer -> BindEmailActivity.start(activity)
            R.id.bindPhoneContainer -> BindPhoneActivity.start(activity)
            R.id.purchaseRecordContainer -> PurchaseRecordActivity.start(activity)
            R.id.vipPageBtn -> VipsMembershipActivity.start(activity)
            R.id.helpCenterContainer -> CDCustomService.showMessageListView(activity)
            R.id.changeLanguageContainer -> ChangeLanguageActivity.start(activity)
            R.id.settingsContainer -> SettingsActivity.start(activity)
        }
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        val uri = data?.data
        // Only a successful pick for this request that carries a URI is uploaded. A cancel or
        // another request code is ignored.
        if (requestCode == REQUEST_PICK_AVATAR && resultCode == Activity.RESULT_OK && uri != null) {
            viewModel.uploadAvatar(requireContext().contentResolver, uri)
        }
    }
}
