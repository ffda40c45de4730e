/*
 * Feeds a RecyclerView with announcement cells. setAnnouncementList refills the adapter's own list
 * and refreshes the view, onCreateViewHolder inflates a cell and wraps it in an inner holder, and
 * onBindViewHolder hands the item at each position to that holder. The holder colours the type
 * label by its text and passes taps on the whole cell to the click listener, together with the
 * announcement it last bound.
 */
package com.melvonix.qreeting.ui.inbox;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melvonix.qreeting.R;
import com.melvonix.qreeting.model.VDTAnnouncement;

import java.util.ArrayList;
import java.util.List;

public class AnnouncementsAdapter extends RecyclerView.Adapter {

    /**
     * The adapter owns this list; setAnnouncementList copies the caller's elements into it rather
     * than keeping the caller's list object.
     */
    private List<VDTAnnouncement> mAnnouncementList = new ArrayList<>();
    private final LayoutInflater mLayoutInflater;
    private OnViewHolderClickListener mOnViewHolderClickListener;

    public interface OnViewHolderClickListener {
        void onAnnouncementClick(VDTAnnouncement announcement);
    }

    public AnnouncementsAdapter(LayoutInflater layoutInflater) {
        this.mLayoutInflater = layoutInflater;
    }

    /**
     * Passing null leaves the list empty, so getItemCount returns 0 and nothing is shown.
     */
    public void setAnnouncementList(List<VDTAnnouncement> announcementList) {
        mAnnouncementList.clear();
        if (announcementList != null) {
            mAnnouncementList.addAll(announcementList);
        }
        notifyDataSetChanged();
    }

    /**
     * Each holder stores the listener it was given when created, so holders created before this
     * call keep the earlier listener, which may be null.
     */
    public void setOnViewHolderClickListener(OnViewHolderClickListener onViewHolderClickListener) {
        this.mOnViewHolderClickListener = onViewHolderClickListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        final View contentCell = mLayoutInflater.inflate(R.layout.cell_announcement_item, parent, false);
        final RecyclerView.ViewHolder viewHolder = new AnnouncementViewHolder(contentCell, mOnViewHolderClickListener);
        viewHolder.setIsRecyclable(true);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The position is always below getItemCount, so it is a valid index into the list.
        final VDTAnnouncement announcement = mAnnouncementList.get(position);
        final AnnouncementViewHolder announcementViewHolder = (AnnouncementViewHolder) holder;
        announcementViewHolder.setAnnouncement(announcement);
    }

    @Override
    public int getItemCount() {
        return mAnnouncementList.size();
    }

    private class AnnouncementViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private VDTAnnouncement mAnnouncement;

        private TextView mTypeTextView;
        private TextView mDetailsTextView;
        private OnViewHolderClickListener mListener;

        public AnnouncementViewHolder(View itemView, OnViewHolderClickListener clickListener) {
            super(itemView);
            this.mListener = clickListener;
            this.mTypeTextView = (TextView) itemView.findViewById(R.id.cell_announcement_tv_type);
            this.mDetailsTextView = (TextView) itemView.findViewById(R.id.cell_announcement_tv_subject);
            itemView.setOnClickListener(this);
        }

        public void setAnnouncement(VDTAnnouncement announcement) {
            this.mAnnouncement = announcement;

            // The match ignores case, so "promotion" or "PROMOTION" gives green, and any other
            // type text gives blue.
            int typeColorRes = mAnnouncement.getTypeDesc().equalsIgnoreCase("Promotion") ? R.color.vdt_green : R.color.vdt_blue;

            mTypeTextView.setTextColor(mLayoutInflater.getContext().getResources().getColor(typeColorRes));

            mTypeTextView.setText(mAnnouncement.getTypeDesc());
            mDetailsTextView.setText(mAnnouncement.getSubject());
        }

        @Override
        public void onClick(View v) {
            // A null listener makes taps do nothing, which is the case when no listener was set
            // before the holder was created.
            if (mListener != null) {
                mListener.onAnnouncementClick(mAnnouncement);
            }
        }
    }
}
