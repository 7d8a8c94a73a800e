/*
 * Stand-in for the VK Android SDK (not served here): show() keeps the dialog in `shown`; a test
 * then answers it as the user would, with complete(postId), cancel() or fail(error).
 */
package com.vk.sdk.dialogs;

import androidx.fragment.app.FragmentManager;

import com.vk.sdk.api.VKError;
import com.vk.sdk.api.photo.VKUploadImage;

public class VKShareDialog {
    /** The dialog shown last; null until one is shown. */
    public static VKShareDialog shown;

    public interface VKShareDialogListener {
        void onVkShareComplete(int postId);
        void onVkShareCancel();
        void onVkShareError(VKError error);
    }

    private CharSequence mText;
    private String mLink;
    private String mLinkTitle;
    private VKUploadImage[] mImages;
    private VKShareDialogListener mListener;

    public VKShareDialog setText(CharSequence text) {
        mText = text;
        return this;
    }

    public VKShareDialog setAttachmentLink(String link, String linkTitle) {
        mLink = link;
        mLinkTitle = linkTitle;
        return this;
    }

    public VKShareDialog setAttachmentImages(VKUploadImage[] images) {
        mImages = images;
        return this;
    }

    public VKShareDialog setShareDialogListener(VKShareDialogListener listener) {
        mListener = listener;
        return this;
    }

    public void show(FragmentManager manager, String tag) {
        shown = this;
    }

    public void complete(int postId) {
        mListener.onVkShareComplete(postId);
    }

    public void cancel() {
        mListener.onVkShareCancel();
    }

    public void fail(VKError error) {
        mListener.onVkShareError(error);
    }

    @Override
    public String toString() {
        return "text=" + mText + " link=" + mLink + " linkTitle=" + mLinkTitle
                + " images=" + (mImages != null ? mImages.length : 0);
    }
}
