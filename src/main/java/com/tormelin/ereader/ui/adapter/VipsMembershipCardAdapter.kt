/*
 * Displays VIP membership cards in a RecyclerView, one card for each VipsMembershipVipInfo.
 * Callers hand the list to setVipInfoList, which swaps in the new list and rebinds every row.
 * onCreateViewHolder inflates a card and passes this adapter into the holder, and onBindViewHolder
 * gives the item at that position to the holder's bind. The holder's button click reads the
 * adapter's private listener only when the click happens, so a listener set through
 * setOnItemClickListener works for rows bound before it was set.
 */
package com.tormelin.ereader.ui.adapter

import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import coil.load

import com.tormelin.ereader.core.business.CDApplication
import com.tormelin.ereader.core.util.DisplayUtil
import com.tormelin.ereader.model.VipsMembershipVipInfo
import com.tormelin.ereader3.en.R

import de.hdodenhof.circleimageview.CircleImageView

class VipsMembershipCardAdapter : RecyclerView.Adapter<VipsMembershipCardAdapter.VipsMembershipCardAdapterViewHolder>() {

    /**
     * Backing list for all rows. getItemCount and onBindViewHolder read it directly, and it is the
     * very list object the caller passed in.
     */
    private var vipInfoList = arrayListOf<VipsMembershipVipInfo>()

    /**
     * Set from the parent's context each time a holder is created, so it stays null until the
     * first row is inflated.
     */
    var context: Context? = null

    private var onItemClickListener: OnItemClickListener? = null

    /**
     * 刷新列表
     */
    fun setVipInfoList(list: ArrayList<VipsMembershipVipInfo>?) {
        // A null argument becomes an empty list, so getItemCount returns 0 and no rows are drawn.
        vipInfoList = list ?: arrayListOf<VipsMembershipVipInfo>()
        // Rebinds every row because the whole list object may have been replaced.
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VipsMembershipCardAdapterViewHolder {
        context = parent.context
        val holder = LayoutInflater.from(parent.context).inflate(R.layout.vips_membership_card_list_item, parent, false)
        // The holder keeps a reference to this adapter so that its click handler can reach the
        // listener field.
        return VipsMembershipCardAdapterViewHolder(holder, this)
    }

    /**
     * 设置列表Item点击事件
     */
    fun setOnItemClickListener(listener: OnItemClickListener?) {
        onItemClickListener = listener
    }

    interface OnItemClickListener {
        /**
         * Receives the adapter, the clicked open button and the position that was passed to bind.
         */
        fun onItemClick(vipsMembershipCardAdapter: VipsMembershipCardAdapter, itemView: View?, position: Int)
    }

    override fun onBindViewHolder(holder: VipsMembershipCardAdapterViewHolder, position: Int) {
        val itemData = vipInfoList[position]
        holder.bind(itemData, position)
    }

    fun getVipInfoList(): ArrayList<VipsMembershipVipInfo> {
        // Returns the held list itself, so changes made through it reach the rows only after the
        // adapter is notified.
        return vipInfoList
    }

    fun getVipInfo(position: Int): VipsMembershipVipInfo? {
        // An index outside the list, for example 5 on a two-item list, throws inside the try and
        // yields null instead.
        return try {
            vipInfoList[position]
        } catch (e: Exception) {
            null
        }
    }

    override fun getItemCount(): Int {
        return vipInfoList.size
    }

    class VipsMembershipCardAdapterViewHolder(itemView: View, val adapter: VipsMembershipCardAdapter) : RecyclerView.ViewHolder(itemView) {
        /**
         * Each child view is looked up once when the holder is created and reused on every bind.
         */
        val rootView: View = itemView.findViewById(R.id.rootView)
        val cornerView: ImageView = itemView.findViewById(R.id.cornerView)
        val headView: CircleImageView = itemView.findViewById(R.id.headView)
        val headFrameView: ImageView = itemView.findViewById(R.id.headFrameView)
        val nicknameView: TextView = itemView.findViewById(R.id.nicknameView)
        val subTitleView: TextView = itemView.findViewById(R.id.subTitleView)
        val openImmediatelyBtn: TextView = itemView.findViewById(R.id.openImmediatelyBtn)
        val expireTimeView: TextView = itemView.findViewById(R.id.expireTimeView)

        fun bind(itemData: VipsMembershipVipInfo, position: Int) {
            // 设置头像
            headView.load(itemData.headImgUrl) {
                // The default head image shows while loading, when loading fails and when
                // headImgUrl is null.
                placeholder(R.drawable.default_user_head)
                error(R.drawable.default_user_head)
                fallback(R.drawable.default_user_head)
            }
            // 设置头像框
            headFrameView.setImageDrawable(null)
            // The frame drawable was cleared just above so that a recycled row never shows the
            // previous item's frame. Without a frame URL the head gets a 2 dp border and the frame
            // view is hidden; with one, the border is set to 0 and the frame image is loaded.
            if (itemData.headFrameUrl.isNullOrBlank()) {
                headView.borderWidth = DisplayUtil.dp2pxInt(CDApplication.CONTEXT, 2f)
                headFrameView.visibility = View.GONE
            } else {
                headView.borderWidth = DisplayUtil.dp2pxInt(CDApplication.CONTEXT, 0f)
                headFrameView.visibility = View.VISIBLE
                headFrameView.load(itemData.headFrameUrl)
            }

            nicknameView.text = itemData.nickname
            subTitleView.text = itemData.subTitle
            // When the open button is shown the expiry text aligns right, otherwise it aligns
            // left.
            if (itemData.isShowVipBtn) {
                openImmediatelyBtn.visibility = View.VISIBLE
                expireTimeView.gravity = Gravity.RIGHT
            } else {
                openImmediatelyBtn.visibility = View.GONE
                expireTimeView.gravity = Gravity.LEFT
            }
            // The button text is set even when the button is hidden.
            openImmediatelyBtn.text = itemData.btnTitle
            // 设置VIP点击事件
            openImmediatelyBtn.setOnClickListener {
                // A null listener makes the click do nothing; the position is the one captured
                // when this row was bound.
                adapter.onItemClickListener?.onItemClick(adapter, it, position)
            }

            // 设置样式
            if (itemData.type == 0) {
                // 普通VIP
                rootView.setBackgroundResource(R.drawable.vips_membership_vip_card_bg)
                // The type 0 and type 1 branches set the same views and differ only in drawables
                // and colors. Each branch sets every style again, so a recycled row does not keep
                // the other type's look.
                cornerView.setImageResource(R.drawable.vips_membership_vip_corner_icon)

                // A null or blank expiry string hides the expiry view; otherwise the view is shown
                // with that text.
                if (itemData.expireTimeStr.isNullOrBlank()) {
                    expireTimeView.visibility = View.GONE
                } else {
                    expireTimeView.visibility = View.VISIBLE
                    expireTimeView.text = itemData.expireTimeStr
                }

                // 文字颜色
                nicknameView.setTextColor(Color.parseColor("#ffe6bb"))
                subTitleView.setTextColor(Color.parseColor("#ffe6bb"))

                // 按钮
                openImmediatelyBtn.setBackgroundResource(R.drawable.vips_membership_card_open_vip_immediately_btn_bg)
                openImmediatelyBtn.setTextColor(Color.parseColor("#503b21"))

                // 过期时间文字颜色
                expireTimeView.setTextColor(Color.parseColor("#ffe6bb"))
            } else if (itemData.type == 1) {
                // 超级VIP
                rootView.setBackgroundResource(R.drawable.vips_membership_svip_card_bg)
                cornerView.setImageResource(R.drawable.vips_membership_svip_corner_icon)

                if (itemData.expireTimeStr.isNullOrBlank()) {
                    expireTimeView.visibility = View.GONE
                } else {
                    expireTimeView.visibility = View.VISIBLE
                    expireTimeView.text = itemData.expireTimeStr
                }

                // 文字颜色
                nicknameView.setTextColor(Color.parseColor("#502b13"))
                subTitleView.setTextColor(Color.parseColor("#502b13"))

                // 按钮
                openImmediatelyBtn.setBackgroundResource(R.drawable.vips_membership_card_open_svip_immediately_btn_bg)
                openImmediatelyBtn.setTextColor(Color.parseColor("#ffe6bb"))

                // 过期时间文字颜色
                expireTimeView.setTextColor(Color.parseColor("#502b13"))
            }
        }
    }
}
