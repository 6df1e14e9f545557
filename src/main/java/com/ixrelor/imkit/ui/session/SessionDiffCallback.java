/*
 * Compares two session lists for DiffUtil. Items match when their opposite names are equal, and
 * matched items are compared on content, extension, nickname, unread count, tag, stick, @-me flag
 * and drafts. For rows that changed, getChangePayload puts only the changed fields into a Bundle
 * under the KEY_ constants, so the adapter can update the row in part. DiffUtil asks for the sizes
 * first, then areItemsTheSame, then areContentsTheSame for matched pairs, and calls
 * getChangePayload only when the contents differ.
 */
package com.ixrelor.imkit.ui.session;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.util.DiffUtil;

import com.ixrelor.imkit.entity.Drafts;
import com.ixrelor.imkit.entity.SessionItem;

import java.util.List;

public class SessionDiffCallback extends DiffUtil.Callback{
    public static final String KEY_CONTENT="key_content";
    public static final String KEY_EXTENSON="key_extension";
    public static final String KEY_SESSION_NAME="key_session_name";
    public static final String KEY_UNREAD_COUNT="key_unread_count";
    public static final String KEY_AT_ME="key_at_me";
    public static final String KEY_STICK="key_stick";

    /**
     * The diff indexes into both lists by position, so neither list may change while DiffUtil
     * runs.
     */
    private List<SessionItem> oldData,newData;
    public SessionDiffCallback(List<SessionItem> oldData,List<SessionItem> newData) {
        this.oldData=oldData;
        this.newData=newData;
    }

    @Override
    public int getOldListSize() {
        // A null list counts as empty.
        return oldData==null?0:oldData.size();
    }

    @Override
    public int getNewListSize() {
        return newData==null?0:newData.size();
    }


    /**
     * Two nulls count as equal, and null against non-null counts as different.
     */
    private boolean stringSame(String oldStr, String newStr) {
        return (oldStr == null && newStr == null)
                || (oldStr != null && newStr != null && oldStr.equals(newStr));
    }


    @Override
    public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
        SessionItem oldItem=oldData.get(oldItemPosition);
        SessionItem newItem=newData.get(newItemPosition);
        final boolean contentSame = stringSame(oldItem.getContent(), newItem.getContent());
        final boolean extSame = stringSame(oldItem.getExtension(), newItem.getExtension());
        final boolean nickNameSame = stringSame(oldItem.getNickName(), newItem.getNickName());
        final boolean unReadCountSame = oldItem.getUnread() == newItem.getUnread();
        final boolean tagSame = stringSame(oldItem.getTag(), newItem.getTag());
        final boolean stickSame = oldItem.getStick()== newItem.getStick();
        final boolean atMeSame = oldItem.isHasAtMe() == newItem.isHasAtMe();


        final Drafts oldDrafts = oldItem.getDrafts();
        final Drafts newDrafts = newItem.getDrafts();
        // Drafts are equal when both are null, or both exist with equal text and status. The old
        // draft's text must not be null.
        final boolean draftsSame = (oldDrafts == null) && (newDrafts == null)
                || (oldDrafts != null && newDrafts != null &&
                oldDrafts.getDrafftsContent().equals(newDrafts.getDrafftsContent()) &&
                oldDrafts.getStatus()==newDrafts.getStatus());

        // The tag and the draft text are compared here but have no payload key. So if only one of
        // them changed, getChangePayload returns null and DiffUtil rebinds the whole row.
        return contentSame && extSame && nickNameSame && unReadCountSame && tagSame && atMeSame && stickSame && draftsSame;
    }

    @Override
    public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
        String oldOpp=oldData.get(oldItemPosition).getOppositeName();
        String newOpp=newData.get(newItemPosition).getOppositeName();
        // The old opposite name must not be null. A null new name counts as a different item.
        return oldOpp.equals(newOpp);
    }

    @Nullable
    @Override
    public Object getChangePayload(int oldItemPosition, int newItemPosition) {
        final SessionItem oldItem = oldData.get(oldItemPosition);
        final SessionItem newItem = newData.get(newItemPosition);
        final Bundle diff = new Bundle();

        String olderContent = oldItem.getContent();
        String newerContent = newItem.getContent();
        final boolean contentSame = stringSame(olderContent, newerContent);
        if (!contentSame) {
            diff.putString(KEY_CONTENT, newerContent);
        }

        String olderExt = oldItem.getExtension();
        String newerExt = newItem.getExtension();
        final boolean extSame = stringSame(olderExt, newerExt);
        if (!extSame) {
            diff.putString(KEY_EXTENSON, newerExt);
        }

        String olderName = oldItem.getNickName();
        String newerName = newItem.getNickName();
        final boolean nickNameSame = stringSame(olderName, newerName);
        if (!nickNameSame) {
            diff.putString(KEY_SESSION_NAME, newerName);
        }

        int olderCount = oldItem.getUnread();
        int newerCount = newItem.getUnread();
        final boolean unReadCountSame = olderCount == newerCount;
        if (!unReadCountSame) {
            diff.putInt(KEY_UNREAD_COUNT, newerCount);
        }

        int olderStick = oldItem.getStick();
        int newerStick = newItem.getStick();
        final boolean stickSame = olderStick == newerStick;
        if (!stickSame) {
            diff.putInt(KEY_STICK, newerStick);
        }

        // This key also fires when the has-drafts flag changes. Its value is always true, so the
        // row has to read both flags from the new item.
        final boolean atMeSame = oldItem.isHasAtMe() == newItem.isHasAtMe()
                && oldItem.isHasDrafts()==newItem.isHasDrafts();
        if(!atMeSame){
            diff.putBoolean(KEY_AT_ME,true);
        }

        // No changed field gives null. For example, unread going from 2 to 5 with nothing else
        // changed gives a Bundle holding only KEY_UNREAD_COUNT = 5.
        return  diff.size()==0?null:diff;
    }
}
