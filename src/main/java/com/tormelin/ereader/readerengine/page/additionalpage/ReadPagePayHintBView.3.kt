package com.tormelin.ereader.readerengine.page.additionalpage

import android.annotation.SuppressLint
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.tormelin.app.ereader.R
import com.tormelin.ereader.core.widget.throttleClick
import com.tormelin.ereader.model.ChapterPreviewPage
import com.tormelin.ereader.model.CoinShopItem
import com.tormelin.ereader.model.DailyCoinsBundleBCardInfo
import com.tormelin.ereader.model.PaymentTypeInfo
import com.tormelin.ereader.model.SVIPCardInfo
import com.tormelin.ereader.readerengine.model.ReadPageBookInfo
import java.util.ArrayList

/**
 * Suppresses the lint check that expects custom views to have the standard constructors used for
 * XML inflation.
 */
@SuppressLint("ViewConstructor")
class ReadPagePayHintBView : ReadPagePayHintBaseView {

    private var paymentTypeInfo = PaymentTypeInfo(isUnspecified = true)

    private var coinShopItems: ArrayList<CoinShopItem> = arrayListOf()
    private var dailyCoinsBundleCards: ArrayList<DailyCoinsBundleBCardInfo> = arrayListOf()
    private var svipCardInfo: SVIPCardInfo? = null

    private var hasPaymentSelected: Boolean = false // 标记是否显示支付方式选项

    /**
     * Both lateinit fields must be assigned before setupPaymentView or setupFootLink runs, or the
     * first access throws UninitializedPropertyAccessException.
     */
    private lateinit var chapterPreviewPage: ChapterPreviewPage

    private lateinit var bookInfo: ReadPageBookInfo

    private var isAutoBuyNextChapter: Boolean = false

    private fun setupPaymentView() {
        val newShopInfo = chapterPreviewPage.previewInfo.newShopInfo
        // A null shop info and a null or empty payment list both hide the payment group in the
        // same way.
        if (newShopInfo == null || newShopInfo.paymentList.isNullOrEmpty()) {
            findViewById<LinearLayout>(R.id.paymentGroupView).visibility = View.GONE
            hasPaymentSelected = false
            return
        }
        // getOrNull yields null for a negative or past-end index. For example, index 3 with a
        // two-entry list falls through to the branch below.
        val paymentInfo = newShopInfo.paymentList.getOrNull(
            bookInfo.choosePaymentIndex
        )
        // The saved index is out of range here, so the item lists and the SVIP card are filled
        // only on this branch. When a payment option resolves, they keep whatever they held
        // before.
        if (paymentInfo == null) {
            findViewById<LinearLayout>(R.id.paymentGroupView).visibility = View.GONE
            hasPaymentSelected = false
            coinShopItems.addAll(newShopInfo.itemList)
            dailyCoinsBundleCards.addAll(newShopInfo.newDailyCoinsBundleList)
            svipCardInfo = newShopInfo.svipItem
            return
        }
        findViewById<LinearLayout>(R.id.paymentGroupView).visibility = View.VISIBLE
        hasPaymentSelected = true
        // The default paymentTypeInfo (isSelected = true) is replaced only when the saved index
        // points at a real entry.
        paymentTypeInfo = paymentInfo
        // All three slots are always bound. With a one-entry list, slots 1 and 2 receive info =
        // null.
        bindPaymentOption(
            0,
            findViewById(R.id.payment1View),
            findViewById(R.id.payment1SelectView),
            findViewById(R.id.payment1IconView),
            findViewById(R.id.payment1BonusView),
            info = newShopInfo.paymentList.getOrNull(0)
        )
        bindPaymentOption(
            1,
            findViewById(R.id.payment2View),
            findViewById(R.id.payment2SelectView),
            findViewById(R.id.payment2IconView),
            findViewById(R.id.payment2BonusView),
            info = newShopInfo.paymentList.getOrNull(1)
        )
        bindPaymentOption(
            2,
            findViewById(R.id.payment3View),
            findViewById(R.id.payment3SelectView),
            findViewById(R.id.payment3IconView),
            findViewById(R.id.payment3BonusView),
            info = newShopInfo.paymentList.getOrNull(2)
        )
    }

    private fun setupFootLink() {
        val footLinkList = chapterPreviewPage.previewInfo.footLinkList
        // Any size above three matches no branch, so the group keeps whatever visibility and
        // button bindings it had before.
        when (footLinkList.size) {
            0 -> {
                findViewById<LinearLayout>(R.id.footLinkGroupView).visibility = View.GONE
            }
            1 -> {
                findViewById<LinearLayout>(R.id.footLinkGroupView).visibility = View.VISIBLE
                findViewById<TextView>(R.id.footLink1Btn).visibility = View.VISIBLE
                findViewById<TextView>(R.id.footLink2Btn).visibility = View.GONE
                findViewById<TextView>(R.id.footLink3Btn).visibility = View.GONE

                findViewById<TextView>(R.id.footLink1Btn).text = footLinkList[0].title
                findViewById<TextView>(R.id.footLink1Btn).tag = footLinkList[0].linkUrl
                // The URL is read back from the tag set just above. A missing, empty or non-String
                // tag skips both navigation and the beacon. Any foot link click still turns off
                // auto-buy for the next chapter.
                findViewById<TextView>(R.id.footLink1Btn).throttleClick({
                    val url = it.tag as? String
                    if (!url.isNullOrEmpty()) {
                        handerActionUrl(url)
                        // The event key is the clicked view's id as a string. The payload is the
                        // constant 1 followed by the URL.
                        addBeaconEvent(it.id.toString(), listOf(1, url.toString()))
                    }
                    isAutoBuyNextChapter = false
                })
            }
            2 -> {
                findViewById<LinearLayout>(R.id.footLinkGroupView).visibility = View.VISIBLE
                findViewById<TextView>(R.id.footLink1Btn).visibility = View.VISIBLE
                findViewById<TextView>(R.id.footLink2Btn).visibility = View.VISIBLE
                findViewById<TextView>(R.id.footLink3Btn).visibility = View.GONE

                findViewById<TextView>(R.id.footLink1Btn).text = footLinkList[0].title
                findViewById<TextView>(R.id.footLink1Btn).tag = footLinkList[0].linkUrl
                findViewById<TextView>(R.id.footLink1Btn).throttleClick({
                    val url = it.tag as? String
                    if (!url.isNullOrEmpty()) {
                        handerActionUrl(url)
                        addBeaconEvent(it.id.toString(), listOf(1, url.toString()))
                    }
                    isAutoBuyNextChapter = false
                })

                findViewById<TextView>(R.id.footLink2Btn).text = footLinkList[1].title
                findViewById<TextView>(R.id.footLink2Btn).tag = footLinkList[1].linkUrl
                findViewById<TextView>(R.id.footLink2Btn).throttleClick({
                    val url = it.tag as? String
                    if (!url.isNullOrEmpty()) {
                        handerActionUrl(url)
                        addBeaconEvent(it.id.toString(), listOf(1, url.toString()))
                    }
                    isAutoBuyNextChapter = false
                })
            }
            3 -> {
                findViewById<LinearLayout>(R.id.footLinkGroupView).visibility = View.VISIBLE
                findViewById<TextView>(R.id.footLink1Btn).visibility = View.VISIBLE
                findViewById<TextView>(R.id.footLink2Btn).visibility = View.VISIBLE
                findViewById<TextView>(R.id.footLink3Btn).visibility = View.VISIBLE

                findViewById<TextView>(R.id.footLink1Btn).text = footLinkList[0].title
                findViewById<TextView>(R.id.footLink1Btn).tag = footLinkList[0].linkUrl
                findViewById<TextView>(R.id.footLink1Btn).throttleClick({
                    val url = it.tag as? String
                    if (!url.isNullOrEmpty()) {
                        handerActionUrl(url)
                        addBeaconEvent(it.id.toString(), listOf(1, url.toString()))
                    }
                    isAutoBuyNextChapter = false
                })

                findViewById<TextView>(R.id.footLink2Btn).text = footLinkList[1].title
                findViewById<TextView>(R.id.footLink2Btn).tag = footLinkList[1].linkUrl
                findViewById<TextView>(R.id.footLink2Btn).throttleClick({
                    val url = it.tag as? String
                    if (!url.isNullOrEmpty()) {
                        handerActionUrl(url)
                        addBeaconEvent(it.id.toString(), listOf(1, url.toString()))
                    }
                    isAutoBuyNextChapter = false
                })

                findViewById<TextView>(R.id.footLink3Btn).text = footLinkList[2].title
                findViewById<TextView>(R.id.footLink3Btn).tag = footLinkList[2].linkUrl
                findViewById<TextView>(R.id.footLink3Btn).throttleClick({
                    val url = it.tag as? String
                    if (!url.isNullOrEmpty()) {
                        handerActionUrl(url)
                        addBeaconEvent(it.id.toString(), listOf(1, url.toString()))
                    }
                    isAutoBuyNextChapter = false
                })
            }
            else -> {} // 超过3条时不做处理
        }
    }

}
