/*
 * Binds one row of a customer-service conversation list: it fills the time and title, loads
 * avatars and avatar frames with Coil, aligns the bubble right or left, and shows or hides the
 * resend button. The constructor looks up every child view once and wires click handlers on the
 * bubble and the failed button. Those handlers look up the row's message through the shared
 * adapter by its current adapter position, and call the adapter's listeners only when they are
 * set. bind runs again each time the row is reused, so each branch also resets the views belonging
 * to the other side.
 */
package com.tormelin.component.customservice.view;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import coil.Coil;
import coil.ImageLoader;
import coil.request.ImageRequest;

import com.tormelin.component.core.CDComponent;
import com.tormelin.component.customservice.R;
import com.tormelin.component.customservice.db.CustomServiceDbMsg;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import de.hdodenhof.circleimageview.CircleImageView;

import kotlin.text.StringsKt;

public class MessageViewHolder extends BaseViewHolder2 {

    /**
     * Shared adapter that the click handlers use to find the message at this holder's current
     * position and to reach the listener fields.
     */
    public final CustomServiceAdapter adapter;

    public final TextView timeText;
    public final TextView titleText;
    public final ViewGroup convRootContainer;
    public final ViewGroup toUserHeadGroup;
    public final CircleImageView toUserHead;
    public final ImageView toUserHeadFrame;
    public final ViewGroup fromUserHeadGroup;
    public final CircleImageView fromUserHead;
    public final ImageView fromUserHeadFrame;
    public final LinearLayout convMsgRoot;
    public final FrameLayout convMsgContainer;
    public final ImageView failedButton;


    public MessageViewHolder(View itemView, CustomServiceAdapter adapter) {
        super(itemView);
        this.adapter = adapter;

        timeText = itemView.findViewById(R.id.timeView);
        titleText = itemView.findViewById(R.id.titleView);
        convRootContainer = itemView.findViewById(R.id.convRootContainerView);
        toUserHeadGroup = itemView.findViewById(R.id.toUserHeadGroupView);
        toUserHead = itemView.findViewById(R.id.toUserHeadView);
        toUserHeadFrame = itemView.findViewById(R.id.toUserHeadFrameView);
        fromUserHeadGroup = itemView.findViewById(R.id.fromUserHeadGroupView);
        fromUserHead = itemView.findViewById(R.id.fromUserHeadView);
        fromUserHeadFrame = itemView.findViewById(R.id.fromUserHeadFrameView);
        convMsgRoot = itemView.findViewById(R.id.convMsgRootView);
        convMsgContainer = itemView.findViewById(R.id.convMsgContainerView);
        // Tapping the bubble goes to onContentClick, which may open the message's link.
        convMsgContainer.setOnClickListener(v -> onContentClick(this, v));
        failedButton = itemView.findViewById(R.id.failedBtn);
        failedButton.setOnClickListener(v -> onResendClick(this, v));
    }

    /**
     * Handles a tap on the failed-send indicator by looking up the message at click time from the
     * adapter position rather than from the bound item. Nothing is resent when resendListener is
     * null or the lookup yields null, but the click is still reported to the analytics tracker.
     */
    @SensorsDataInstrumented
    public static final void onResendClick(MessageViewHolder holder, View v) {
        CustomServiceAdapter adapter = holder.adapter;
        if (adapter.resendListener != null) {
            CustomServiceDbMsg msg = adapter.getMessageAt(holder.getAdapterPosition());
            if (msg != null) {
                adapter.resendListener.onResend(msg);
            }
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    public final FrameLayout getConvMsgContainer() {
        return convMsgContainer;
    }

    /**
     * Passes the message's link URL to linkListener only when it is non-null and not blank, so a
     * URL made only of spaces does nothing. The analytics click is tracked in every case, even
     * when no listener is set.
     */
    @SensorsDataInstrumented
    public static final void onContentClick(MessageViewHolder holder, View v) {
        CustomServiceAdapter adapter = holder.adapter;
        if (adapter.linkListener != null) {
            CustomServiceDbMsg msg = adapter.getMessageAt(holder.getAdapterPosition());
            if (msg != null) {
                String linkUrl = msg.getMsg().getLinkUrl();
                if (linkUrl != null && !StringsKt.isBlank(linkUrl)) {
                    adapter.linkListener.onLinkClick(v, msg.getMsg().getLinkUrl());
                }
            }
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @Override
    public void bind(CustomServiceDbMsg item) {
        bindTime(item, timeText);
        bindTitle(item, titleText);

        CDComponent profileProvider = CDComponent.getInstance();

        // A true getBeMyMsgType marks the current user's own message, shown with the own avatar
        // and the send background; any other message uses the other party's avatar and the receive
        // background.
        if (item.getBeMyMsgType()) {
            fromUserHeadGroup.setVisibility(View.VISIBLE);
            // The own avatar prefers the profile URL from CDComponent and falls back to the
            // message's head URL only when the profile value is null or blank.
            String userHeadUrl = profileProvider.getUserHeadUrl();
            if (userHeadUrl == null || StringsKt.isBlank(userHeadUrl)) {
                userHeadUrl = item.getHeadUrl();
            } else {
                userHeadUrl = profileProvider.getUserHeadUrl();
            }

            ImageLoader fromHeadLoader = Coil.imageLoader(fromUserHead.getContext());
            ImageRequest.Builder fromHeadRequest = new ImageRequest.Builder(fromUserHead.getContext())
                    .data(userHeadUrl).target(fromUserHead);
            // The default head drawable is shown while loading, when the data is null, and when
            // loading fails.
            fromHeadRequest.placeholder(R.drawable.cdc_cs_default_user_head);
            fromHeadRequest.fallback(R.drawable.cdc_cs_default_user_head);
            fromHeadRequest.error(R.drawable.cdc_cs_default_user_head);
            fromHeadLoader.enqueue(fromHeadRequest.build());
            // The own frame comes from the profile, not from the message; a blank frame URL hides
            // the frame view.
            String headFrameUrl = profileProvider.getUserHeadFrameUrl();
            if (headFrameUrl == null || StringsKt.isBlank(headFrameUrl)) {
                fromUserHeadFrame.setVisibility(View.GONE);
            } else {
                fromUserHeadFrame.setVisibility(View.VISIBLE);
                Coil.imageLoader(fromUserHeadFrame.getContext())
                        .enqueue(new ImageRequest.Builder(fromUserHeadFrame.getContext())
                                .data(profileProvider.getUserHeadFrameUrl()).target(fromUserHeadFrame)
                                .build());
            }

            // INVISIBLE keeps the other avatar's space in the layout, while clearing its drawables
            // stops a recycled row from showing a previous image.
            toUserHeadGroup.setVisibility(View.INVISIBLE);
            toUserHead.setImageDrawable(null);
            toUserHeadFrame.setImageDrawable(null);
            toUserHeadFrame.setVisibility(View.GONE);

            convMsgRoot.setGravity(Gravity.RIGHT);
            convMsgContainer.setBackgroundResource(R.drawable.cdc_cs_conv_list_item_type_send_bg);
        } else {
            toUserHeadGroup.setVisibility(View.VISIBLE);
            ImageLoader toHeadLoader = Coil.imageLoader(toUserHead.getContext());
            ImageRequest.Builder toHeadRequest = new ImageRequest.Builder(toUserHead.getContext())
                    .data(item.getHeadUrl()).target(toUserHead);
            toHeadRequest.placeholder(R.drawable.cdc_cs_default_user_head);
            toHeadRequest.fallback(R.drawable.cdc_cs_default_user_head);
            toHeadRequest.error(R.drawable.cdc_cs_default_user_head);
            toHeadLoader.enqueue(toHeadRequest.build());
            // The other party's frame is shown only for a VIP message with a non-blank frame URL;
            // every other case hides the frame and clears its image.
            if (item.getBeVip()) {
                String headFrameUrl = item.getHeadFrameUrl();
                if (headFrameUrl == null || StringsKt.isBlank(headFrameUrl)) {
                    toUserHeadFrame.setVisibility(View.GONE);
                    toUserHeadFrame.setImageDrawable(null);
                } else {
                    toUserHeadFrame.setVisibility(View.VISIBLE);
                    Coil.imageLoader(toUserHeadFrame.getContext())
                            .enqueue(new ImageRequest.Builder(toUserHeadFrame.getContext())
                                    .data(item.getHeadFrameUrl()).target(toUserHeadFrame)
                                    .build());
                }
            } else {
                toUserHeadFrame.setVisibility(View.GONE);
                toUserHeadFrame.setImageDrawable(null);
            }

            fromUserHeadGroup.setVisibility(View.INVISIBLE);
            fromUserHead.setImageDrawable(null);
            fromUserHeadFrame.setImageDrawable(null);
            fromUserHeadFrame.setVisibility(View.GONE);

            convMsgRoot.setGravity(Gravity.LEFT);
            convMsgContainer.setBackgroundResource(R.drawable.cdc_cs_conv_list_item_type_recv_bg);
        }

        // The failed button is visible whenever getSendSuccess is false.
        failedButton.setVisibility(item.getSendSuccess() ? View.GONE : View.VISIBLE);

        // The conversation container is hidden when isEmptyContent reports true, after the time
        // and title have already been bound.
        convRootContainer.setVisibility(item.getMsg().isEmptyContent() ? View.GONE : View.VISIBLE);
    }
}
