/*
 * Extends the message row to show text, a picture, a list of reply links and a useful/useless vote
 * bar. bind runs the parent binding first. It then picks padding and margins based on whether view
 * types 102 and 103 carry a picture-only message, renders HTML text, and loads the picture. The
 * picture is sized from a "size" query parameter in its URL. The vote bar appears only for view
 * type 100 with a positive reply id. The picture and vote click handlers, like the parent's, look
 * up the message at click time through the adapter.
 */
package com.tormelin.component.customservice.view;

import android.graphics.Color;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import coil.Coil;
import coil.request.ImageRequest;

import com.tormelin.component.customservice.R;
import com.tormelin.component.customservice.db.CustomServiceDbMsg;
import com.tormelin.component.customservice.util.AppUtils;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.List;

import kotlin.text.StringsKt;

public final class TextMessageViewHolder extends MessageViewHolder {
    public final ViewGroup contentRoot;
    public final TextView contentText;
    public final ImageView contentImage;
    public final TextView linkText;
    public final View voteDivider;
    public final View voteGroup;
    public final TextView usefulButton;
    public final TextView uselessButton;

    public TextMessageViewHolder(View itemView, CustomServiceAdapter adapter) {
        super(itemView, adapter);

        contentRoot = itemView.findViewById(R.id.contentRootView);
        contentText = itemView.findViewById(R.id.contentView);
        contentImage = itemView.findViewById(R.id.imageView);
        linkText = itemView.findViewById(R.id.linkView);
        voteDivider = itemView.findViewById(R.id.voteDividerView);
        voteGroup = itemView.findViewById(R.id.voteGroupView);
        usefulButton = itemView.findViewById(R.id.usefulView);
        usefulButton.setOnClickListener(v -> onUsefulClick(this, v));
        uselessButton = itemView.findViewById(R.id.uselessView);
        uselessButton.setOnClickListener(v -> onUselessClick(this, v));

        // Picture taps go to onImageClick, which prefers the message link over opening the
        // picture.
        contentImage.setOnClickListener(v -> onImageClick(this, v));
    }

    /**
     * A non-blank link URL takes precedence and goes to linkListener. Only when the link is null
     * or blank is the picture URL handed to pictureClickListener, and only if the picture is
     * non-blank. Either listener may be null, in which case the tap only gets tracked.
     */
    @SensorsDataInstrumented
    public static final void onImageClick(TextMessageViewHolder holder, View v) {
        CustomServiceDbMsg msg = holder.adapter.getMessageAt(holder.getAdapterPosition());
        if (msg != null) {
            String linkUrl = msg.getMsg().getLinkUrl();
            if (linkUrl == null || StringsKt.isBlank(linkUrl)) {
                String picture = msg.getMsg().getPicture();
                if (picture != null && !StringsKt.isBlank(picture)) {
                    if (holder.adapter.pictureClickListener != null) {
                        holder.adapter.pictureClickListener.onClick(msg.getMsg().getPicture());
                    }
                }
            } else {
                if (holder.adapter.linkListener != null) {
                    holder.adapter.linkListener.onLinkClick(v, msg.getMsg().getLinkUrl());
                }
            }
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @SensorsDataInstrumented
    public static final void onUsefulClick(TextMessageViewHolder holder, View v) {
        CustomServiceAdapter adapter = holder.adapter;
        if (adapter.voteListener != null) {
            CustomServiceDbMsg msg = adapter.getMessageAt(holder.getAdapterPosition());
            if (msg != null) {
                adapter.voteListener.onVote(msg, true);
            }
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @SensorsDataInstrumented
    public static final void onUselessClick(TextMessageViewHolder holder, View v) {
        CustomServiceAdapter adapter = holder.adapter;
        if (adapter.voteListener != null) {
            CustomServiceDbMsg msg = adapter.getMessageAt(holder.getAdapterPosition());
            if (msg != null) {
                adapter.voteListener.onVote(msg, false);
            }
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @Override
    public final void bind(CustomServiceDbMsg item) {
        // The parent binding sets avatars, alignment and the bubble background before the content
        // views are filled.
        super.bind(item);

        AppUtils appUtils = AppUtils.INSTANCE;

        String picture = item.getMsg().getPicture();
        String content = item.getMsg().getContent();
        // Picture-only means a non-blank picture, null or blank content, and a null or empty
        // reply-link value. For example, a picture with a caption is not picture-only.
        boolean pictureOnly = picture != null && !StringsKt.isBlank(picture)
                && ((content == null || StringsKt.isBlank(content)) && (item.getMsg().getReplyLinkUrl() == null || item.getMsg().getReplyLinkUrl().isEmpty()));

        ViewGroup.LayoutParams imageParams = contentImage.getLayoutParams();

        // For view types 102 and 103, a picture-only message gets no padding and zero image
        // margins so the picture fills the bubble. Every other case uses 12dp vertical padding and
        // 12dp top, left and right image margins. The bottom margin is never changed.
        if ((getItemViewType() == 102 || getItemViewType() == 103) && pictureOnly) {
            int contentPadding = 0;
            contentRoot.setPadding(contentPadding, contentPadding, contentPadding, contentPadding);
            if (imageParams instanceof ViewGroup.MarginLayoutParams) {
                ((ViewGroup.MarginLayoutParams) imageParams).topMargin = 0;
                ((ViewGroup.MarginLayoutParams) imageParams).leftMargin = 0;
                ((ViewGroup.MarginLayoutParams) imageParams).rightMargin = 0;
            }
        } else {
            int contentPadding = appUtils.dpToPx(contentRoot.getContext(), 12f);
            contentRoot.setPadding(0, contentPadding, 0, contentPadding);
            if (imageParams instanceof ViewGroup.MarginLayoutParams) {
                ((ViewGroup.MarginLayoutParams) imageParams).topMargin = contentPadding;
                ((ViewGroup.MarginLayoutParams) imageParams).leftMargin = contentPadding;
                ((ViewGroup.MarginLayoutParams) imageParams).rightMargin = contentPadding;
            }
        }
        // Setting the params back makes the view lay out again with the margins chosen above.
        contentImage.setLayoutParams(imageParams);

        String contentValue = item.getMsg().getContent();
        if (contentValue == null || StringsKt.isBlank(contentValue)) {
            contentText.setVisibility(View.GONE);
            contentText.setText("");
        } else {
            contentText.setVisibility(View.VISIBLE);

            // Own messages pass white and others pass #3399ff to setHtmlText, together with the
            // adapter's linkListener.
            int textColor = item.getBeMyMsgType()
                    ? Color.parseColor("#ffffff")
                    : Color.parseColor("#3399ff");
            appUtils.setHtmlText(contentText, item.getMsg().getContent(), textColor, adapter.linkListener);
        }

        String pictureValue = item.getMsg().getPicture();
        if (pictureValue == null || StringsKt.isBlank(pictureValue)) {
            contentImage.setVisibility(View.GONE);
            contentImage.setImageDrawable(null);
        } else {
            contentImage.setVisibility(View.VISIBLE);
            Coil.imageLoader(contentImage.getContext())
                    .enqueue(new ImageRequest.Builder(contentImage.getContext())
                            .data(item.getMsg().getPicture()).target(contentImage).build());

            // Width and height return to wrap-content on every bind so a recycled row does not
            // keep an earlier computed size.
            imageParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            imageParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;

            // A zero ratio means the size is unknown, and the image keeps wrap-content.
            float contentAspectRatio = 0;
            int contentWidth = 0;
            // the picture URL may carry its size as "size=width|height"
            try {
                Uri pictureUri = Uri.parse(item.getMsg().getPicture());
                String contentSize = pictureUri.getQueryParameter("size");
                if (contentSize != null && !StringsKt.isBlank(contentSize)) {
                    List<String> sizeArray = StringsKt.split(contentSize, new String[]{"|"}, false, 0);
                    contentWidth = Integer.parseInt(sizeArray.get(0));
                    float contentHeight = Float.parseFloat(sizeArray.get(1));
                    contentAspectRatio = contentWidth / contentHeight;
                }
            } catch (Throwable ignore) {
            }

            if (contentAspectRatio > 0) {
                DisplayMetrics dm = itemView.getResources().getDisplayMetrics();
                // Measures the whole row at screen width with unbounded height during bind, so
                // convMsgRoot and contentImage have measured widths before the real layout pass.
                itemView.measure(View.MeasureSpec.makeMeasureSpec(dm.widthPixels, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                // The space left inside convMsgRoot after its own padding, contentRoot's
                // horizontal padding and the image's side margins.
                int maxWidth = convMsgRoot.getMeasuredWidth() - convMsgRoot.getPaddingLeft() - convMsgRoot.getPaddingRight()
                        - contentRoot.getPaddingLeft() - contentRoot.getPaddingRight();
                if (imageParams instanceof ViewGroup.MarginLayoutParams) {
                    maxWidth = maxWidth
                            - ((ViewGroup.MarginLayoutParams) imageParams).leftMargin
                            - ((ViewGroup.MarginLayoutParams) imageParams).rightMargin;
                }
                // Takes the larger of the measured image width and the URL width, capped at
                // maxWidth, and keeps the ratio for the height. With size 300|200, a measured
                // width of 0 and a maxWidth of 600, the image is 300x200. With a maxWidth of 240,
                // it is 240x160.
                contentWidth = Math.min(Math.max(contentImage.getMeasuredWidth(), contentWidth), maxWidth);
                imageParams.width = contentWidth;
                imageParams.height = (int) (contentWidth / contentAspectRatio);
                contentImage.setLayoutParams(imageParams);
            }
        }

        // Reply links are hidden and cleared when null or empty; otherwise setLinkListText renders
        // them with the same color rule as the content text.
        if (item.getMsg().getReplyLinkUrl() == null || item.getMsg().getReplyLinkUrl().isEmpty()) {
            linkText.setVisibility(View.GONE);
            linkText.setText("");
        } else {
            linkText.setVisibility(View.VISIBLE);

            int textColor = item.getBeMyMsgType()
                    ? Color.parseColor("#ffffff")
                    : Color.parseColor("#3399ff");
            appUtils.setLinkListText(linkText, item.getMsg().getReplyLinkUrl(), textColor, adapter.linkListener);
        }

        // The vote bar appears only for view type 100 with a positive reply id. While it shows,
        // the bubble is at least 223dp wide; otherwise the minimum goes back to 0 so a recycled
        // row does not keep it.
        if (getItemViewType() == 100 && item.getMsg().getReplyId() > 0) {
            voteDivider.setVisibility(View.VISIBLE);
            voteGroup.setVisibility(View.VISIBLE);
            contentRoot.setMinimumWidth(appUtils.dpToPx(contentRoot.getContext(), 223f));
            // A positive voteStatus selects useful and a negative one selects useless. Both
            // buttons are enabled only while the status is 0. For example, a status of 1 leaves
            // useful selected and both buttons disabled.
            usefulButton.setSelected(item.getVoteStatus() > 0);
            uselessButton.setSelected(item.getVoteStatus() < 0);
            usefulButton.setEnabled(item.getVoteStatus() == 0);
            uselessButton.setEnabled(item.getVoteStatus() == 0);
        } else {
            voteDivider.setVisibility(View.GONE);
            voteGroup.setVisibility(View.GONE);
            contentRoot.setMinimumWidth(0);
        }
    }
}
