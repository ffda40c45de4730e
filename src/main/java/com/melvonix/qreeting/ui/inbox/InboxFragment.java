/*
 * Shows an inbox that switches between a list of messages and a list of announcements, each
 * fetched from VDTRestAPI into a kept list and handed to its own adapter. The display mode picks
 * which adapter the RecyclerView holds: the first switch into a mode creates that mode's list and
 * starts its first fetch, while resume and pull-to-refresh refetch only the list of the current
 * mode. Tapping an unread received message or a type "0" announcement launches ScannerActivity and
 * remembers the item in a scan-target field. A successful scan result opens DisplayFragment for
 * that item, and any result clears the target. Long-pressing a message asks for confirmation
 * before deleting it on the server and from the adapter.
 */
package com.melvonix.qreeting.ui.inbox;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;

import com.melvonix.network.volley.APTJsonVolleyError;
import com.melvonix.qreeting.R;
import com.melvonix.qreeting.api.VDTRestAPI;
import com.melvonix.qreeting.model.VDTAnnouncement;
import com.melvonix.qreeting.model.VDTMessage;
import com.melvonix.qreeting.model.VDTUser;
import com.melvonix.qreeting.ui.VDTBaseFragment;
import com.melvonix.qreeting.ui.scan.ScannerActivity;

import java.util.ArrayList;
import java.util.List;

public class InboxFragment extends VDTBaseFragment implements
        SwipeRefreshLayout.OnRefreshListener, AnnouncementsAdapter.OnViewHolderClickListener, MessagesAdapter.OnViewHolderClickListener, MessagesAdapter.OnViewHolderLongClickListener {

    public static final String TAG = "InboxFragment";

    /**
     * Which of the two lists the RecyclerView shows.
     */
    public enum DisplayMode {
        MESSAGES, ANNOUNCEMENTS
    }

    private VDTUser mCurrentUser;

    private SwipeRefreshLayout mSwipeRefreshLayout;
    private RecyclerView mInboxRecyclerView;
    private ImageButton mMessagesButton;
    private ImageButton mAnnouncementsButton;
    private ViewGroup mLoginLayout;
    private Button mLoginButton;

    /**
     * Null until onViewCreated picks a mode, so the first setDisplayMode call always counts as a
     * change and attaches an adapter.
     */
    private DisplayMode mDisplayMode = null;

    /**
     * Null means announcements have never been shown; setDisplayMode uses that to create the list
     * and start the first fetch, and later fetches clear and refill this same list.
     */
    private List<VDTAnnouncement> mAnnouncements;
    private AnnouncementsAdapter mAnnouncementAdapter;

    /**
     * Null means messages have never been shown; it is handled the same way as mAnnouncements,
     * through refreshMessages.
     */
    private List<VDTMessage> mMessages;
    private MessagesAdapter mMessagesAdapter;

    /**
     * Request code given to ScannerActivity; onActivityResult handles only results that carry it.
     */
    private static final int REQUEST_SCAN_QR = 21;

    /**
     * Item whose scan is in progress; onActivityResult opens it on success, checking the message
     * before the announcement, then clears both fields.
     */
    private VDTMessage mScanTargetMessage;
    private VDTAnnouncement mScanTargetAnnouncement;

    /**
     * Builds the fragment with an empty arguments bundle; onCreate checks for the bundle but reads
     * nothing from it.
     */
    public static InboxFragment newInstance() {
        InboxFragment fragment = new InboxFragment();
        Bundle args = new Bundle();

        fragment.setArguments(args);

        return fragment;
    }

    public InboxFragment() {
        // Required empty public constructor
    }

    public DisplayMode getDisplayMode() {
        return mDisplayMode;
    }

    /**
     * Does nothing when the mode is unchanged. On a change it swaps the RecyclerView adapter and
     * the selected and deselected images of the two buttons. The first time a mode is entered its
     * list is null, so an empty list is created and a fetch started before the adapter is
     * attached. It uses the views from onCreateView, so it must not run before they exist.
     */
    public void setDisplayMode(final DisplayMode displayMode) {
        if (mDisplayMode != displayMode) {
            mDisplayMode = displayMode;

            if (mDisplayMode == DisplayMode.MESSAGES) {
                if (mMessages == null) {
                    mMessages = new ArrayList<VDTMessage>();
                    refreshMessages();
                }
                mInboxRecyclerView.setAdapter(mMessagesAdapter);
                mMessagesButton.setImageResource(R.drawable.button_message_select);
                mAnnouncementsButton.setImageResource(R.drawable.button_announcement_deselect);
            } else if (mDisplayMode == DisplayMode.ANNOUNCEMENTS) {

                if (mAnnouncements == null) {
                    mAnnouncements = new ArrayList<VDTAnnouncement>();
                    refreshAnnouncements();
                }
                mInboxRecyclerView.setAdapter(mAnnouncementAdapter);

                mMessagesButton.setImageResource(R.drawable.button_message_deselect);
                mAnnouncementsButton.setImageResource(R.drawable.button_announcement);
            }

        }
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_inbox, container, false);
        mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.inbox_layout_swiperefresh);
        mInboxRecyclerView = (RecyclerView) view.findViewById(R.id.inbox_layout_messages);
        mMessagesButton = (ImageButton) view.findViewById(R.id.inbox_ib_messages);
        mAnnouncementsButton = (ImageButton) view.findViewById(R.id.inbox_ib_announcements);


        // Create MessagesAdapter
        mMessagesAdapter = new MessagesAdapter(inflater);
        // The fragment handles taps and long presses itself; the adapter gives these listeners to
        // each view holder when it creates it, so they are set before any row exists.
        mMessagesAdapter.setOnViewHolderClickListener(this);
        mMessagesAdapter.setOnViewHolderLongClickListener(this);

        // Create AnnouncementsAdapter
        mAnnouncementAdapter = new AnnouncementsAdapter(inflater);
        mAnnouncementAdapter.setOnViewHolderClickListener(this);

        // A view created again, as the pager does for a page it detached, shows the kept lists.
        mMessagesAdapter.setMessageList(mMessages);
        mAnnouncementAdapter.setAnnouncementList(mAnnouncements);

        mLoginButton = (Button) view.findViewById(R.id.inbox_btn_login);


        mLoginLayout = (ViewGroup) view.findViewById(R.id.inbox_login_layout);
        return view;
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The sign-in button only launches the login screen; onResume hides the login layout once
        // a user is present.
        mLoginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                startLoginActivity();
            }
        });

        // A pull calls onRefresh, which refetches the list of the current mode.
        mSwipeRefreshLayout.setOnRefreshListener(this);

        mInboxRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        // Initial mode: the one shown before when the view is created again, else announcements
        // when no one is signed in, messages otherwise. Runs after the layout manager is set so the
        // adapter has one.
        DisplayMode shownMode = mDisplayMode;
        // Cleared first so that setDisplayMode sees a change even when shownMode is the mode kept
        // from the previous view; otherwise the new RecyclerView would get no adapter.
        mDisplayMode = null;
        if (shownMode != null) {
            setDisplayMode(shownMode);
        } else if(VDTRestAPI.getInstance(getActivity()).getCurrentUser() == null) {
            setDisplayMode(DisplayMode.ANNOUNCEMENTS);
        } else {
            setDisplayMode(DisplayMode.MESSAGES);
        }

        mMessagesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                setDisplayMode(DisplayMode.MESSAGES);
            }
        });

        mAnnouncementsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                setDisplayMode(DisplayMode.ANNOUNCEMENTS);
            }
        });

        // The login layout is shown only when no user is signed in; mCurrentUser is later compared
        // with message senders in displayMessage.
        mCurrentUser = VDTRestAPI.getInstance(getActivity()).getCurrentUser();
        if (mCurrentUser != null) {
            mLoginLayout.setVisibility(View.GONE);
        } else {
            mLoginLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Hides the login layout if a user is now signed in while it is still showing, and refetches
     * the list of the current mode on every resume.
     */
    @Override
    public void onResume() {
        super.onResume();

        if (VDTRestAPI.getInstance(getActivity()).getCurrentUser() != null && mLoginLayout.getVisibility() == View.VISIBLE) {
            mCurrentUser = VDTRestAPI.getInstance(getActivity()).getCurrentUser();
            mLoginLayout.setVisibility(View.GONE);
        }

        // Any mode other than MESSAGES, null included, refetches announcements.
        if(mDisplayMode == DisplayMode.MESSAGES) {
            refreshMessages();
        }
        else {
            refreshAnnouncements();
        }
    }


    /**
     * Refresh the content when user pull down the screen
     */
    @Override
    public void onRefresh() {
        // Same choice as in onResume: MESSAGES refetches messages, any other mode announcements.
        if(mDisplayMode == DisplayMode.MESSAGES) {
            refreshMessages();
        }
        else {
            refreshAnnouncements();
        }
    }



    /**
     * Requests messages with a null first argument. In the callback it stops the refresh spinner,
     * then either shows an error dialog or refills mMessages in place and copies it into the
     * adapter. Because the list is cleared before refilling, a successful empty reply empties the
     * inbox, while an error leaves the old rows on screen.
     */
    public void refreshMessages() {
        VDTRestAPI.getInstance(getActivity()).retrieveMessage(null, new VDTRestAPI.OnRetrieveMessageCompleteListener(){

            @Override
            public void onComplete(Integer code, List<VDTMessage> messages, APTJsonVolleyError error) {

                Log.d(TAG, "Retrieve Message: " + messages);

                // Stopped before the error check, so the spinner ends on either outcome.
                mSwipeRefreshLayout.setRefreshing(false);

                if(error != null){
                    popUpDialogMessage("Error", error.getMessage());
                } else {
                    mMessages.clear();
                    for(VDTMessage message : messages){
                        // status 2 messages are left out of the inbox
                        if(message.getStatus().intValue() != 2) {
                            mMessages.add(message);
                        }
                    }

                    mMessagesAdapter.setMessageList(mMessages);
                }
            }
        });
    }

    /**
     * Same flow as refreshMessages but with no filtering: every returned announcement is kept, in
     * the order received.
     */
    public void refreshAnnouncements() {
        VDTRestAPI.getInstance(getActivity()).getAnnouncements(new VDTRestAPI.OnRetrieveAnnouncementsCompleteListener() {

            @Override
            public void onComplete(Integer code, List<VDTAnnouncement> announcements, APTJsonVolleyError error) {

                Log.d(TAG, "Retrieve Announcements: " + announcements);

                mSwipeRefreshLayout.setRefreshing(false);

                if (error != null) {
                    popUpDialogMessage("Error", error.getMessage());
                } else {

                    mAnnouncements.clear();
                    for (VDTAnnouncement item : announcements) {
                        mAnnouncements.add(item);
                    }

                    mAnnouncementAdapter.setAnnouncementList(mAnnouncements);
                }
            }
        });
    }

    /**
     * Type "0" announcements must be unlocked with a scan before they are shown; any other type
     * opens at once.
     */
    @Override
    public void onAnnouncementClick(VDTAnnouncement announcement) {

        if(announcement.getType().equals("0") ){
            scanForAnnouncement(announcement);

        }else{
            displayAnnouncement(announcement);
        }
    }

    /**
     * Messages the current user sent open at once. A received message needs a scan only while its
     * status is MESSAGE_STATUS_UNREAD and opens directly once it has been read. Expects a
     * signed-in user, because it reads the current user's mobile number.
     */
    @Override
    public void onMessageClick(VDTMessage message) {
        VDTUser currentUser = VDTRestAPI.getInstance(getActivity()).getCurrentUser();
        if(currentUser.getMobileNo().equals(message.getSender())) {
            displayMessage(message); // is from you so you get to access easily
        } else {
            if(message.getStatus().intValue() == VDTMessage.MESSAGE_STATUS_UNREAD) { // unread
                scanForMessage(message);
            } else { // read
                displayMessage(message);
            }
        }
    }

    /**
     * Shows a dialog that cannot be cancelled. On Yes it deletes the message on the server and
     * removes the row only when the reply code is 1001; any other reply shows the server's text in
     * an error dialog. No closes the dialog and does nothing else.
     */
    @Override
    public void onMessageLongClick(final VDTMessage vdtMessage,final int position) {

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());

        alertDialogBuilder
                .setMessage(getString(R.string.dialog_delete_message))
                .setCancelable(false)
                .setPositiveButton(getString(R.string.dialog_yes),new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,int id) {
                        VDTRestAPI.getInstance(getActivity()).deleteMessage(vdtMessage, new VDTRestAPI.OnResponseMessageCompleted() {
                            @Override
                            public void onComplete(final Integer code, final String message, final APTJsonVolleyError error) {
                                Log.d(TAG, "Code" + code);

                                // A null code also counts as failure; testing it first avoids
                                // unboxing null in the 1001 comparison.
                                if (code == null || code != 1001) {
                                    popUpDialogMessage(getString(R.string.error_dialog_message_title), message);

                                } else {

                                    // Removes by object, then animates the row at the position
                                    // it had when it was long-pressed.
                                    mMessagesAdapter.removeMessage(vdtMessage,position);

                                }
                            }
                        });
                    }
                })
                .setNegativeButton(getString(R.string.dialog_no),new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,int id) {
                        // if this button is clicked, just close
                        // the dialog box and do nothing
                        dialog.dismiss();
                    }
                }).show();

    }

    /**
     * Remembers the message and starts ScannerActivity with the message's QR code ID in the
     * messageQRCodeID extra. startActivityFromFragment sends the result back to this fragment's
     * onActivityResult under REQUEST_SCAN_QR.
     */
    public void scanForMessage(final VDTMessage message) {
        mScanTargetMessage = message;

        Intent scanIntent = new Intent(getActivity(), ScannerActivity.class);
        scanIntent.putExtra("messageQRCodeID",message.getQRCodeID());
        getActivity().startActivityFromFragment(this, scanIntent, REQUEST_SCAN_QR);
    }

    /**
     * Same as scanForMessage, except that it passes the fixed value "ANNOUNCEMENT" in
     * messageQRCodeID instead of a code for each item.
     */
    public void scanForAnnouncement(final VDTAnnouncement announcement) {
        mScanTargetAnnouncement = announcement;


        Intent scanIntent = new Intent(getActivity(), ScannerActivity.class);
        scanIntent.putExtra("messageQRCodeID","ANNOUNCEMENT");
        getActivity().startActivityFromFragment(this, scanIntent, REQUEST_SCAN_QR);
    }

    /**
     * An unread message that the current user did not send is marked read on the server, and the
     * reply is only logged. The message then opens in a DisplayFragment that replaces the inbox
     * container and goes on the back stack, so Back returns to the inbox.
     */
    public void displayMessage(final VDTMessage message) {

        if(message.getStatus().intValue() == VDTMessage.MESSAGE_STATUS_UNREAD && !mCurrentUser.getMobileNo().equals(message.getSender())) {
            VDTRestAPI.getInstance(getActivity()).markMessageAsRead(message.getID(), new VDTRestAPI.OnResponseMessageCompleted() {
                @Override
                public void onComplete(final Integer code, final String response, final APTJsonVolleyError error) {
                    Log.d(TAG, "mark read");
                    // ignore potential errors.
                }
            });
        }

        DisplayFragment fragment = DisplayFragment.newInstance(message);
        getActivity().getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.inbox_container, fragment, "DisplayFragment")
                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                .addToBackStack("DisplayFragment")
                .commit();
    }

    /**
     * Opens an announcement the same way as displayMessage, without marking anything read.
     */
    public void displayAnnouncement(final VDTAnnouncement announcement) {
        DisplayFragment fragment = DisplayFragment.newInstance(announcement);
        getActivity().getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.inbox_container, fragment, "DisplayFragment")
                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                .addToBackStack("DisplayFragment")
                .commit();
    }

    /**
     * Handles only REQUEST_SCAN_QR. On RESULT_OK it opens the remembered message, or the
     * announcement if no message is set. On any result both targets are cleared, so a later scan
     * cannot reopen an earlier item.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode,data);
        if (requestCode == REQUEST_SCAN_QR) {
            // Make sure the request was successful
            if (resultCode == Activity.RESULT_OK) {
                Log.d(TAG, "Result OK: ");
                String qrCode = data.getStringExtra("qrCode");
                String itemID = data.getStringExtra("itemID");

                if(mScanTargetMessage != null) {
                    displayMessage(mScanTargetMessage);
                } else if (mScanTargetAnnouncement != null) {
                    displayAnnouncement(mScanTargetAnnouncement);
                }

            }else{
                Log.d(TAG, "Otherresults: ");

            }

            mScanTargetMessage = null;
            mScanTargetAnnouncement = null;
        }
    }
}
