/*
 * Builds and fills list rows for recipient entries. getView reuses or inflates a row, decides from
 * the RecipientType and position which name, address, type label and avatar to show, then
 * ViewHolder finds the child views and bindText and bindAvatar fill or hide them. setCallback must
 * run before getView, because getDisplayText calls the callback for every row.
 */
package com.android.ex.chips;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.TextUtils;
import android.text.util.Rfc822Token;
import android.text.util.Rfc822Tokenizer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

public class RecipientViewHelper {
    private final LayoutInflater inflater;
    private final Context context;
    /**
     * Null until setCallback; getView dereferences it through getDisplayText and would throw
     * NullPointerException without it.
     */
    private RecipientEditor.RecipientEditorCallback callback;

    public RecipientViewHelper(LayoutInflater inflater, Context context) {
        this.inflater = inflater;
        this.context = context;
    }

    protected void bindAvatar(boolean isEnabled, RecipientEntry entry, ImageView view, RecipientType type) {
        if(view == null) {
            return;
        }

        if(isEnabled) {
            switch(type) {
                case BASE_RECIPIENT:
                    Bitmap bmp;
                    byte[] photoBytes = entry.getPhotoBytes();
                    // A decode failure gives null, which toCircle passes through, so the image is
                    // cleared rather than replaced by a letter avatar.
                    if(photoBytes != null && photoBytes.length > 0) {
                        bmp = BitmapFactory.decodeByteArray(photoBytes, 0, photoBytes.length);
                        bmp = LetterAvatar.toCircle(bmp);
                        view.setImageBitmap(bmp);
                    }else {
                        bmp = LetterAvatar.createAvatar(context, entry);
                        view.setImageBitmap(bmp);
                    }
                    break;
                case RECIPIENT_ALTERNATES:
                    Uri photoUri = entry.getPhotoUri();
                    if(photoUri != null) {
                        view.setImageURI(photoUri);
                    }else {
                        Bitmap bmp1 = LetterAvatar.createAvatar(context, entry);
                        view.setImageBitmap(bmp1);
                    }
                    break;
            }

            // SINGLE_RECIPIENT has no case, so its view is made visible with whatever image it
            // already held.
            view.setVisibility(View.VISIBLE);
        }else {
            view.setVisibility(View.GONE);
        }
    }
    protected void bindText(CharSequence cs, TextView view) {
        if(view == null) {
            return;
        }

        // Null text hides the view but leaves its old text; an empty string still shows it.
        int visibility = View.GONE;
        if(cs != null) {
            view.setText(cs);
            visibility = View.VISIBLE;
        }

        view.setVisibility(visibility);
    }

    public View getView(View convertView, ViewGroup parent, RecipientEntry entry, int position, RecipientType type, String inputString) {
        String displayName = entry.getDisplayName();
        String address = entry.getDestination();
        CharSequence constraint = this.getDisplayText(entry);
        View view = this.inflateView(convertView, parent, type);
        // A new holder per call, so findViewById runs again even for a recycled convertView.
        ViewHolder viewHolder = new ViewHolder(view);
        boolean isAvatarEnabled = true;
        switch(type) {
            case BASE_RECIPIENT:
                // With no name, or a name equal to the address, the address moves to the name
                // line; a primary entry then drops the second line so the address is not shown
                // twice.
                if(TextUtils.isEmpty(displayName) || TextUtils.equals(displayName, address)) {
                    boolean isPrimary = entry.isPrimaryEntry();
                    displayName = address;
                    if(isPrimary) {
                        address = null;
                    }
                }

                // Non-primary entries show neither avatar nor name, leaving only the address and
                // type label.
                boolean isPhotoEnabled = entry.isPrimaryEntry();
                if(!isPhotoEnabled) {
                    isAvatarEnabled = false;
                    displayName = null;
                }
                break;
            case RECIPIENT_ALTERNATES:
                // Only the first alternate carries the name and avatar.
                if(position != 0) {
                    displayName = null;
                    isAvatarEnabled = false;
                }
                break;
            case SINGLE_RECIPIENT:
                // The destination must yield at least one token, else indexing [0] throws; the
                // type label is dropped here.
                Rfc822Token tokens = Rfc822Tokenizer.tokenize(entry.getDestination())[0];
                address = tokens.getAddress();
                constraint = null;
        }

        int padding;
        // Padding is reset in the else branch because a recycled view may still carry the indent
        // from an earlier row.
        if(displayName == null && !isAvatarEnabled) {
            padding = this.context.getResources().getDimensionPixelSize(ChipDimensionIds.itemTextPadding);
            viewHolder.displayNameView.setPadding(padding, 0, 0, 0);
        } else {
            viewHolder.displayNameView.setPadding(0, 0, 0, 0);
        }

        // displayName goes to the title view, the address to text1 and the label to text2, e.g.
        // label Mobile shows as (MOBILE).
        this.bindText(displayName, viewHolder.titleView);
        this.bindText(address, viewHolder.displayNameView);
        this.bindText(constraint == null ? null : "(" + constraint + ")", viewHolder.destinationView);
        this.bindAvatar(isAvatarEnabled, entry, viewHolder.avatarView, type);
        return view;
    }

    protected int getSingleLayoutId() {
        return ChipLayoutIds.singleLayoutId;
    }

    protected int getDisplayNameId() {
        return android.R.id.text1;
    }

    protected CharSequence getDisplayText(RecipientEntry entry) {
        // getTypeLabel must not return null; the result is upper-cased before getView wraps it in
        // parentheses.
        CharSequence displayText = this.callback.getTypeLabel(this.context.getResources(), entry.getDestinationType(), entry.getDestinationLabel());
        return displayText.toString().toUpperCase();
    }

    protected int getDestinationId() {
        return android.R.id.text2;
    }

    protected int getTitleId() {
        return android.R.id.title;
    }

    protected int getDefaultLayoutId() {
        return ChipLayoutIds.defaultLayoutId;
    }

    protected int getAvatarId() {
        return android.R.id.icon;
    }

    /**
     * Inflated with a null root, so layout attributes on the layout's root element are not
     * applied.
     */
    public View createView() {
        return this.inflater.inflate(this.getDefaultLayoutId(), null);
    }

    protected View inflateView(View convertView, ViewGroup parent, RecipientType type) {
        int layoutId = this.getDefaultLayoutId();
        switch(type) {
            // Falls through after choosing the single layout; a non-null convertView is returned
            // unchanged whatever layout it came from, so callers must pass only views of the
            // matching type.
            case SINGLE_RECIPIENT:
                layoutId = this.getSingleLayoutId();
            case BASE_RECIPIENT:
            case RECIPIENT_ALTERNATES:
            default:
                return convertView == null?this.inflater.inflate(layoutId, parent, false):convertView;

        }
    }

    public void setCallback(RecipientEditor.RecipientEditorCallback callback) {
        this.callback = callback;
    }

    protected class ViewHolder {
        public final TextView titleView;
        public final TextView displayNameView;
        public final TextView destinationView;
        public final ImageView avatarView;

        /**
         * Ids absent from the layout give null fields; bindText and bindAvatar ignore null views,
         * but getView calls setPadding on displayNameView directly, so text1 must exist.
         */
        public ViewHolder(View view) {
            this.titleView = view.findViewById(RecipientViewHelper.this.getTitleId());
            this.displayNameView = view.findViewById(RecipientViewHelper.this.getDisplayNameId());
            this.destinationView = view.findViewById(RecipientViewHelper.this.getDestinationId());
            this.avatarView = view.findViewById(RecipientViewHelper.this.getAvatarId());
        }
    }

    public static enum RecipientType {
        BASE_RECIPIENT,
        RECIPIENT_ALTERNATES,
        SINGLE_RECIPIENT;

        private RecipientType() {
        }
    }
}
