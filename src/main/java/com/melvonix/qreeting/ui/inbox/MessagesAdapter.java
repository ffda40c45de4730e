/*
 * Binds a list of VDTMessage items to inbox rows in a RecyclerView. The adapter keeps its own
 * list, filled by copying whatever setMessageList is given, and each row's holder forwards taps
 * and long presses to listeners set on the adapter. Binding shows the correspondent as a device
 * contact name when the phone number matches a contact, otherwise the number itself. It also shows
 * the posted date, an attachment marker and a sent, unread or read icon, with unread received
 * messages in bold.
 */
package com.melvonix.qreeting.ui.inbox;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Typeface;
import android.net.Uri;
import android.provider.ContactsContract;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvonix.qreeting.R;
import com.melvonix.qreeting.api.VDTRestAPI;
import com.melvonix.qreeting.model.VDTMessage;

import java.util.ArrayList;
import java.util.List;

public class MessagesAdapter extends RecyclerView.Adapter {

    /**
     * The {@link android.content.Context}.
     */
    private final Context mContext;

    /**
     * The {@link android.view.LayoutInflater}.
     */
    private final LayoutInflater mLayoutInflater;

    /**
     * Owned by the adapter: setMessageList copies into it, so later changes to the caller's list
     * do not appear until that list is passed again.
     */
    private List<VDTMessage> mMessageList;

    private OnViewHolderClickListener mOnViewHolderClickListener;

    private OnViewHolderLongClickListener mOnViewHolderLongClickListener;

    public MessagesAdapter(LayoutInflater layoutInflater) {

        mMessageList = new ArrayList<VDTMessage>();

        mLayoutInflater = layoutInflater;
        mContext = mLayoutInflater.getContext();
    }

    /**
     * Replaces all rows with a copy of messageList; null just empties the adapter.
     * notifyDataSetChanged then redraws every row.
     */
    public void setMessageList(List<VDTMessage> messageList) {
        mMessageList.clear();

        if(messageList != null) {
            mMessageList.addAll(messageList);
        }

        notifyDataSetChanged();
    }

    /**
     * Removes by equality rather than by index, then animates removal at position. The position is
     * expected to be that message's current index, so that the list and the displayed rows stay in
     * step.
     */
    public void removeMessage(VDTMessage vdtMessage,int position) {
        mMessageList.remove(vdtMessage);
        notifyItemRemoved(position);

    }

    /**
     * Each holder takes the listeners when it is created, so listeners set after rows exist do not
     * reach those rows.
     */
    public void setOnViewHolderClickListener(OnViewHolderClickListener onViewHolderClickListener) {
        mOnViewHolderClickListener = onViewHolderClickListener;
    }

    public void setOnViewHolderLongClickListener(OnViewHolderLongClickListener onViewHolderLongClickListener) {
        mOnViewHolderLongClickListener = onViewHolderLongClickListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {

        View contentCell = mLayoutInflater.inflate(R.layout.cell_inbox_item, parent, false);
        RecyclerView.ViewHolder viewHolder = new MessageViewHolder(contentCell, mOnViewHolderClickListener, mOnViewHolderLongClickListener);
        viewHolder.setIsRecyclable(true);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        VDTMessage curMessage = mMessageList.get(position);
        ((MessageViewHolder) holder).setMessage(curMessage);
    }

    @Override
    public int getItemCount() {
        return mMessageList.size();
    }

    public interface OnViewHolderClickListener {
        void onMessageClick(VDTMessage message);
    }

    public interface OnViewHolderLongClickListener {
        void onMessageLongClick(VDTMessage message,int position);
    }


    /**
     * Holds one row's views and the message last bound to it, so that clicks report that message.
     */
    private class MessageViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        private OnViewHolderClickListener mListener;
        private OnViewHolderLongClickListener mLongClickListener;


        private ImageView mIconImageView;
        private TextView mNameTextView;
        private TextView mDateTextView;
        private ImageView mAttachmentImageView;

        private VDTMessage mMessage;

        public MessageViewHolder(View itemView, OnViewHolderClickListener listener, OnViewHolderLongClickListener longClickListener) {
            super(itemView);
            mListener = listener;
            mLongClickListener = longClickListener;

            mIconImageView = (ImageView) itemView.findViewById(R.id.cell_inbox_item_iv_icon);
            mNameTextView = (TextView) itemView.findViewById(R.id.cell_inbox_item_tv_name);
            mDateTextView = (TextView) itemView.findViewById(R.id.cell_inbox_item_tv_date);
            mAttachmentImageView = (ImageView) itemView.findViewById(R.id.cell_inbox_item_iv_attachment);
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
        }

        /**
         * A sender that matches the current user's mobile number, compared without case, gets the
         * send icon in normal weight. For other senders the status decides: unread gives bold text
         * and the unread icon, anything else normal text and the read icon.
         */
        public void setMessage(VDTMessage message) {
            mMessage = message;

            String phoneNumber = message.getCorrespondent(mNameTextView.getContext());

            // Uses the contact name when one is found and falls back to the raw number otherwise.
            String correspondent = (getContactNameFromDevice(phoneNumber)==null)?phoneNumber:getContactNameFromDevice(phoneNumber);
            mNameTextView.setText(correspondent);



            // INVISIBLE rather than GONE keeps the date's space in the row layout whether or not a
            // date exists; the attachment marker below is handled the same way.
            if (message.getPostedDate() == null || (message.getPostedDate() != null && message.getPostedDate().isEmpty())) {

                mDateTextView.setVisibility(View.INVISIBLE);
            } else {

                mDateTextView.setVisibility(View.VISIBLE);
                mDateTextView.setText(message.getPostedDate());
            }

            if(mMessage.getFileUrl() == null || mMessage.getFileUrl().isEmpty()) {
                mAttachmentImageView.setVisibility(View.INVISIBLE);
            } else {
                mAttachmentImageView.setVisibility(View.VISIBLE);
            }

            // depending on the status, we might want to highlight it as being bold.
            if(mMessage.getSender().equalsIgnoreCase(VDTRestAPI.getInstance(mContext).getCurrentUser().getMobileNo())) { // sent
                mNameTextView.setTypeface(Typeface.DEFAULT);
                mIconImageView.setImageResource(R.drawable.button_send);
            } else { // received
                if(mMessage.getStatus().intValue() == VDTMessage.MESSAGE_STATUS_UNREAD) { // unread
                    mNameTextView.setTypeface(Typeface.DEFAULT_BOLD);
                    mIconImageView.setImageResource(R.drawable.ic_inbox_unread);
                } else {
                    mNameTextView.setTypeface(Typeface.DEFAULT);
                    mIconImageView.setImageResource(R.drawable.ic_inbox_read);
                }
            }

        }

        /**
         * Looks the number up in the device contacts through PhoneLookup's filter URI and returns
         * the display name of the first match. It returns null when nothing matches or the number
         * is empty.
         */
        private String getContactNameFromDevice(String phoneNumber) {

            String name = null;

            // define the columns I want the query to return
            String[] projection = new String[] {
                    ContactsContract.Contacts.DISPLAY_NAME};

            // The number is URI-encoded so that characters such as '+' or '#' stay inside one path
            // segment.
            Uri phone = Uri.withAppendedPath(
                    ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
                    Uri.encode(phoneNumber));






            ContentResolver contentResolver = mNameTextView.getContext().getContentResolver();

            if(!phoneNumber.isEmpty()) {


                Cursor cursor = contentResolver.query(phone, projection, null, null, null);


                // if the query returns 1 or more results
                // return the first result
                if (cursor.moveToFirst()) {
                  int nameFieldColumnIndex = cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME);
                    name = cursor.getString(nameFieldColumnIndex);
                }

                // close the cursor
                cursor.close();
            }

            return name;
        }

        @Override
        public void onClick(final View v) {
            if (mListener != null) {
                mListener.onMessageClick(mMessage);
            }
        }




        @Override
        public boolean onLongClick(View v) {

            if (mLongClickListener != null) {
                // getAdapterPosition gives the row's current index, which InboxFragment later
                // passes to removeMessage.
                mLongClickListener.onMessageLongClick(mMessage,getAdapterPosition());
            }

            // Returning true consumes the long press, so the ordinary click does not fire as well.
            return true;
        }
    }
}
