package com.android.ex.chips;

import android.content.Context;
import android.net.Uri;

/**
 * Stand-in for the chips library's RecipientEntry: one destination (phone or address) of a contact,
 * with the members LetterAvatar and RecipientViewHelper read.
 */
public class RecipientEntry {
    private final String displayName;
    private final String destination;
    private final int destinationType;
    private final String destinationLabel;
    private final boolean primaryEntry;
    private final Uri photoUri;
    private final byte[] photoBytes;

    public RecipientEntry(String displayName, String destination, int destinationType, String destinationLabel,
                          boolean primaryEntry, Uri photoUri, byte[] photoBytes) {
        this.displayName = displayName;
        this.destination = destination;
        this.destinationType = destinationType;
        this.destinationLabel = destinationLabel;
        this.primaryEntry = primaryEntry;
        this.photoUri = photoUri;
        this.photoBytes = photoBytes;
    }

    public String getDisplayName() { return displayName; }

    public String getDestination() { return destination; }

    public int getDestinationType() { return destinationType; }

    public String getDestinationLabel() { return destinationLabel; }

    public boolean isPrimaryEntry() { return primaryEntry; }

    public Uri getPhotoUri() { return photoUri; }

    public byte[] getPhotoBytes() { return photoBytes; }

    public int getAvatarColor(Context context) {
        return LetterAvatar.getLetterColor(context, displayName);
    }
}
