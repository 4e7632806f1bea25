/*
 * Holds a user's account, balance, profile, display switches and membership data, each field
 * mapped to a JSON key by @SerializedName and given a default value. It is Serializable, so the
 * whole object can be written out by Java serialization. The three shop checks at the end split
 * userShopType into mutually exclusive cases.
 */
package com.tormelin.ereader.core.business.user

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class User(
    @SerializedName("Account")
    val account: String = "",
    @SerializedName("UserId")
    val userId: Long = 0,
    @SerializedName("NickName")
    val nickname: String = "",
    @SerializedName("Sex")
    val sex: Int = 1,
    @SerializedName("Money")
    var money: Int = 0,
    @SerializedName("GiftMoney")
    var giftMoney: Int = 0,
    @SerializedName("SignIn")
    var hasSignIn: Boolean = false,
    @SerializedName("UserHeadImg")
    var headImgUrl: String = "",
    @SerializedName("IsAutoAccount")
    var isAutoAccount: Boolean = false,    //是否是自动注册账号。
    @SerializedName("Birthday")
    var birthday: String = "",
    @SerializedName("ActivityUrl")
    var activityUrl: String = "",
    @SerializedName("ActivityImg")
    var activityImg: String = "",
    @SerializedName("HasRealName")
    var hasRealName: Boolean = false,
    @SerializedName("EMail")
    var email: String = "",
    @SerializedName("EmailBoundStatus")
    var isEmailBound: Boolean = false,    //邮箱是否绑定
    @SerializedName("Phone")
    var phone: String = "",
    @SerializedName("Province")
    var province: String = "",
    @SerializedName("City")
    var city: String = "",
    @SerializedName("Country")
    var country: String = "",
    @SerializedName("Facebook")
    var facebook: String = "",
    @SerializedName("Introduction")
    var introduction: String = "",
    @SerializedName("ShowNewPeople")
    var showNewPeople: Boolean = false,     //个人中心的新人特权条目是否显示
    @SerializedName("ReadTimeStrV2")
    var readTimeStr: String = "",
    @SerializedName("MonthCardExpireTime")
    var signCardExpireTimeStr: String = "",
    @SerializedName("Vip")
    var vipInfo: UserVipInfo = UserVipInfo(),
    @SerializedName("HeadFrameUrl")
    var headFrameUrl: String = "",       // 用户头像框
    @SerializedName("UserShopType")
    var userShopType: Int = 1,
    @SerializedName("BonusIsShowRedPoint")
    val bonusIsShowRedPoint: Int = 0,  // 个人中心签到和等级按钮是否显示小红点,0=不显示，1=显示
    @SerializedName("BookStoreWelfareShow")
    val bookstoreWelfareShow: Boolean = false, // 个人中心书城福利条目是否展示，true=展示，false=不展示
    @SerializedName("BookStoreBounsSub")
    val bookstoreWelfareTitle: String = "", // 个人中心书城福利条目的短说明
    @SerializedName("BookStoreWelfareRedPoint")
    val bookstoreWelfareRedPoint: Boolean = false, // 个人中心书城福利条目是否有小红点
    @SerializedName("LangListIsShow")
    val showChangeLanguage: Int = 0, // 个人中心切换语言的控制，0=不显示，1=显示
    @SerializedName("EmailNeedBound")
    var isEmailNeedBound: Boolean = true,    //是否需要绑定邮箱
    @SerializedName("IsOpenSignPush")
    val isOpenCheckInReminder: Boolean = true,      // 消息设置中的签到提醒开关是否开启
    @SerializedName("DefaultPage")
    val defaultPage: Int = 1,           // 默认首页版本
    @SerializedName("BonusLink")
    val bonusLinkConfig: UserBonusLinkConfig = UserBonusLinkConfig(),      // 福利页、规则页、个人中心福利入口
    @SerializedName("CardInfo")     // 个人中心卡包
    val cardInfo: UserWelfarePackageInfo? = null,
    @SerializedName("UserGroupType")
    val userGroupType: Int = 0,           // 用户群体
    @SerializedName("SvipInfo")
    val svipInfo: SVIPInfo = SVIPInfo(),       // SVIP信息
    @SerializedName("HasUMP")
    val hasUmp: Boolean = false,
    @SerializedName("Sid")
    val sid: String = "",               // session id, sent back as the Sid header
    var lastUpdateTime: Long = System.currentTimeMillis()       // 用户信息上次更新的时间
) : Serializable {

    // Returns true only when both the image and the link are non-empty. For example, an
    // activityImg with an empty activityUrl gives false. isNullOrEmpty is used so that a null left
    // in place of the declared non-null String does not throw.
    fun hasActivityAd(): Boolean {
        // Gson may leave these null despite the declared type
        return !activityImg.isNullOrEmpty() && !activityUrl.isNullOrEmpty()
    }

    // Shop type 2 is checked here. Any value outside 0 to 2 makes all three shop checks return
    // false.
    fun isCoinShopBUser(): Boolean {
        return userShopType == 2
    }

    // Shop type 1 is also the constructor default, so this returns true unless another value is
    // supplied.
    fun isCoinShopUser(): Boolean {
        return userShopType == 1
    }

    // Shop type 0 is the only case handled here.
    fun isOldShopUser(): Boolean {
        return userShopType == 0
    }

}
