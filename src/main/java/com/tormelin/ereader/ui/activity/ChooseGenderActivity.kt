/*
 * Asks the user to pick a gender and then continues to the main screen. start packs the action
 * string and the splash intent as extras, and doOnCreated unpacks them. A tap on either image
 * marks it selected and sends the choice in a coroutine to update the user's info. Whatever the
 * result, MainActivity is then opened with the stored extras and this screen finishes, and back
 * presses are ignored meanwhile.
 */
package com.tormelin.ereader.ui.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import com.tormelin.ereader.base.BaseBusActivity
import com.tormelin.ereader.core.business.http.RequestResult
import com.tormelin.ereader.core.business.prefs.SettingsPreferencesHelper
import com.tormelin.ereader.repository.UserRepository
import com.tormelin.ereader3.en.R
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented
import kotlinx.coroutines.launch

/**
 * 用户选择性别页
 *
 */
class ChooseGenderActivity : BaseBusActivity(), View.OnClickListener {

    /**
     * Empty when the extra is absent; forwarded unchanged to MainActivity.
     */
    private var actionStr: String = ""
    private var splashIntent: Intent? = null

    companion object {
        fun start(context: Context?, actionStr: String, splashIntent: Intent?) {
            if(context == null){
                return
            }
            val intent = Intent(context, ChooseGenderActivity::class.java)
                .putExtra("ndActionStr", actionStr)
                .putExtra("splashIntentData", splashIntent)
            context.startActivity(intent)
        }
    }

    override fun getLayoutResId(): Int = R.layout.activity_choose_gender

    override fun doOnCreated(savedInstanceState: Bundle?) {
        actionStr = this@ChooseGenderActivity.intent?.getStringExtra("ndActionStr") ?: ""
        // Any exception while reading the parcelable is swallowed, leaving splashIntent null.
        try {
            splashIntent = this@ChooseGenderActivity.intent?.getParcelableExtra("splashIntentData")
        } catch (_: Exception) {}
        findViewById<ImageView>(R.id.manBtn).setOnClickListener(this)
        findViewById<ImageView>(R.id.womanBtn).setOnClickListener(this)
    }

    @SensorsDataInstrumented
    override fun onClick(v: View) {
        // The two images act as a pair: selecting one always deselects the other.
        when (v.id) {
            R.id.manBtn -> {
                findViewById<ImageView>(R.id.manBtn).isSelected = true
                findViewById<ImageView>(R.id.womanBtn).isSelected = false
                handleChosen(1)
            }

            R.id.womanBtn -> {
                findViewById<ImageView>(R.id.manBtn).isSelected = false
                findViewById<ImageView>(R.id.womanBtn).isSelected = true
                handleChosen(2)
            }
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v)
    }

    /**
     * sex is 1 for the man button and 2 for the woman button, and it is sent as the string "1" or
     * "2" under the key "sexy".
     */
    private fun handleChosen(sex: Int) {
        launch {

            val params = HashMap<String, Any>().apply{
                put("sexy", sex.toString())
            }
            val result = UserRepository.getInstance().updateUserInfo(params)
            when(result) {
                is RequestResult.Success -> {
                    // The choice is saved locally only when the server update succeeds.
                    SettingsPreferencesHelper.setChosenGender(sex)
                }
                is RequestResult.Error -> {

                }
            }

            // Reached after both Success and Error, so a failed update still moves on.
            MainActivity.startWithNdAction(this@ChooseGenderActivity, actionStr, splashIntent)
            finish()
        }
    }

    /**
     * Back is ignored, so leaving this screen requires choosing a gender.
     */
    override fun onBackPressed() {
        // 拦截屏蔽掉
    }
}
