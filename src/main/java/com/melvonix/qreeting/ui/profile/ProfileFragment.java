/*
 * Shows the signed-in user's profile read-only: name, gender, date of birth, state and mobile
 * number. When VDTRestAPI has no current user it shows a login prompt. Options menu groups switch
 * between Edit and Save. Edit enables the fields and sets mIsViewEnabled. Save copies the fields
 * into the current user and sends it with consumerUpdateProfile, and on result code 1001 it stores
 * the user and locks the fields again. Each change to mCurrentUser or mIsViewEnabled is followed
 * by a menu invalidation so onPrepareOptionsMenu can pick the visible group. When the fragment's
 * menu is hidden while Save is showing, a dialog asks whether to save or discard.
 */
package com.melvonix.qreeting.ui.profile;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;

import com.melvonix.network.volley.APTJsonVolleyError;
import com.melvonix.qreeting.R;
import com.melvonix.qreeting.api.VDTRestAPI;
import com.melvonix.qreeting.model.VDTUser;
import com.melvonix.qreeting.ui.VDTBaseFragment;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

/**
 * This is where user profile is displayed
 */
public class ProfileFragment extends VDTBaseFragment {
    public static final String TAG = "ProfileFragment";


    private EditText mNameEditText;
    private Button mMaleButton;
    private Button mFemaleButton;
    private EditText mDOBEditText;
    private Spinner mStateSpinner;
    private EditText mMobileEditText;

    /**
     * Formats the picked date of birth as yyyy-MM-dd, e.g. 1990-03-07.
     */
    private SimpleDateFormat simpleDateFormat;
    /**
     * Holds the last picked date and seeds the picker; it starts at the current date, so the first
     * picker opens on today.
     */
    private Calendar mDOBCalendar;

    //List
    private List<String> mStateList;
    /**
     * Adapter over mStateList; updateCurrentUser reads the chosen entry back through it.
     */
    private ArrayAdapter mStateAdapter;

    /**
     * Last menu passed to onPrepareOptionsMenu while a user was present; setMenuVisibility uses it
     * to tell whether Save is showing.
     */
    private Menu mMenu;


    private ViewGroup mLoginLayout;
    private Button mLoginButton;

    /**
     * User last loaded from VDTRestAPI; its presence decides between the profile and the login
     * prompt and which menu group is visible.
     */
    private VDTUser mCurrentUser;

    /**
     * True while the fields are editable; decides whether the menu shows Save (true) or Edit
     * (false).
     */
    private boolean mIsViewEnabled = false;


    public static ProfileFragment newInstance() {
        ProfileFragment fragment = new ProfileFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    public ProfileFragment() {
        // Created in the constructor so both exist before any view callback uses them.
        simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        mDOBCalendar = Calendar.getInstance();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        if (getArguments() != null) {
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_profile, container, false);

        mNameEditText = (EditText) view.findViewById(R.id.profile_tv_name);
        mMaleButton = (Button) view.findViewById(R.id.profile_btn_male);
        mFemaleButton = (Button) view.findViewById(R.id.profile_btn_female);

        mDOBEditText = (EditText) view.findViewById(R.id.profile_tv_dob);
        mStateSpinner = (Spinner) view.findViewById(R.id.profile_spinner);
        mMobileEditText = (EditText) view.findViewById(R.id.profile_tv_mobile);

        mLoginButton = (Button) view.findViewById(R.id.profile_btn_login);
        mLoginLayout = (ViewGroup) view.findViewById(R.id.profile_login_layout);

        // Arrays.asList wraps the state array; indexOf on it maps a saved state name back to its
        // spinner position.
        mStateList = Arrays.asList(getActivity().getResources().getStringArray(R.array.state));
        mStateAdapter = new ArrayAdapter(getActivity(), android.R.layout.simple_spinner_dropdown_item, mStateList);
        mStateSpinner.setAdapter(mStateAdapter);

        // Fields start read-only; only the Edit action enables them.
        disableView();
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mLoginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startLoginActivity();
            }
        });

        //gender selection
        mMaleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The selected flag, not the colors, is what updateCurrentUser reads to decide
                // gender; the colors only mirror it.
                mMaleButton.setSelected(true);
                mFemaleButton.setSelected(false);

                mFemaleButton.setBackgroundColor(getResources().getColor(android.R.color.white));
                mFemaleButton.setTextColor(getResources().getColor(R.color.vdt_green));

                mMaleButton.setBackgroundColor(getResources().getColor(R.color.vdt_green));
                mMaleButton.setTextColor(getResources().getColor(android.R.color.white));
            }
        });
        mFemaleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mFemaleButton.setSelected(true);
                mMaleButton.setSelected(false);

                mMaleButton.setBackgroundColor(getResources().getColor(android.R.color.white));
                mMaleButton.setTextColor(getResources().getColor(R.color.vdt_green));

                mFemaleButton.setBackgroundColor(getResources().getColor(R.color.vdt_green));
                mFemaleButton.setTextColor(getResources().getColor(android.R.color.white));
            }
        });

        //date of birth selection
        mDOBEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker opens on mDOBCalendar's date; months are 0-based on both sides, so
                // monthOfYear goes straight into Calendar.set.
                DatePickerDialog datePickerDialog = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        mDOBCalendar.set(year, monthOfYear, dayOfMonth);
                        mDOBEditText.setText(simpleDateFormat.format(mDOBCalendar.getTime()));
                    }
                }, mDOBCalendar.get(Calendar.YEAR), mDOBCalendar.get(Calendar.MONTH), mDOBCalendar.get(Calendar.DAY_OF_MONTH));
                datePickerDialog.show();
            }
        });

        // With no user the login prompt is shown, and the fields stay empty and disabled.
        mCurrentUser = VDTRestAPI.getInstance(getActivity()).getCurrentUser();
        if (mCurrentUser != null) {
            updateUserDisplay();
        } else {
            mLoginLayout.setVisibility(View.VISIBLE);
        }
    }

    private void updateUserDisplay() {
        //update all the fields in the fragment
        mNameEditText.setText(mCurrentUser.getFullName());

        // Gender is matched against the female button's tag, ignoring case; any other value
        // selects male. performClick runs the listeners above, so selection and colors change
        // together.
        if (mCurrentUser.getGender().equalsIgnoreCase(mFemaleButton.getTag().toString())) {
            mFemaleButton.performClick();
        } else {
            mMaleButton.performClick();
        }
        mDOBEditText.setText(mCurrentUser.getDOB());
        if (mCurrentUser.getState() != null && !mCurrentUser.getState().isEmpty()) {
            // The spinner position is found by exact name in mStateList; a null or empty state
            // leaves the spinner where it is.
            mStateSpinner.setSelection(mStateList.indexOf(mCurrentUser.getState()));
        }
        mMobileEditText.setText(mCurrentUser.getMobileNo());

        //hide login layout
        mLoginLayout.setVisibility(View.GONE);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Rechecks the current user on each resume, so coming back from login after a successful
        // sign-in fills the profile and hides the prompt. The menu is then invalidated so Edit
        // appears; with no user nothing changes.
        VDTUser currentUser = VDTRestAPI.getInstance(getActivity()).getCurrentUser();
        if (currentUser != null) {
            mCurrentUser = VDTRestAPI.getInstance(getActivity()).getCurrentUser();
            updateUserDisplay();

            getActivity().supportInvalidateOptionsMenu();

        }
    }

    private void saveChanges() {

        // The fields are written into the object obtained from VDTRestAPI before the request; on
        // success that object is set as the current user again.
        final VDTUser currentUser = VDTRestAPI.getInstance(getActivity()).getCurrentUser();

        updateCurrentUser(currentUser);

        //update to server
        VDTRestAPI.getInstance(getActivity()).consumerUpdateProfile(currentUser, new VDTRestAPI.OnResponseMessageCompleted() {
            @Override
            public void onComplete(Integer code, String message, APTJsonVolleyError error) {
                Log.d(TAG, "Message: " + message);
                // Only result code 1001 counts as success; any other code shows the error's
                // message in a dialog and leaves the fields editable with Save still shown.
                if (Integer.valueOf(1001).equals(code)) {
                    VDTRestAPI.getInstance(getActivity()).setCurrentUser(currentUser);
                    disableView();
                    mIsViewEnabled = false;
                    getActivity().supportInvalidateOptionsMenu();
                    Snackbar.make(getView(), "Profile updated", Snackbar.LENGTH_SHORT).show();
                } else {
                    popUpDialogMessage("Error", error.getMessage());
                }
            }
        });


    }

    private void updateCurrentUser(VDTUser currentUser) {

        currentUser.setFullName(mNameEditText.getText().toString());

        String gender;
        if (mFemaleButton.isSelected()) {
            gender = mFemaleButton.getTag().toString();
        } else {
            gender = mMaleButton.getTag().toString();
        }
        // The mobile number is not written back here, matching enableView, which never unlocks its
        // field.
        currentUser.setGender(gender);

        currentUser.setDOB(mDOBEditText.getText().toString());
        // Spinner position 0 is saved as an empty string; any other position saves that entry's
        // text.
        currentUser.setState(mStateSpinner.getSelectedItemPosition() == 0 ? "" : mStateAdapter.getItem(mStateSpinner.getSelectedItemPosition()).toString());
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_profile, menu);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

        Log.i(TAG, "onPrepareOptionsMenu");

        // Three cases: with no user both groups are hidden, while editing only Save shows, and
        // while viewing only Edit shows. The menu is kept only in the two user cases.
        if (mCurrentUser == null) {
            menu.setGroupVisible(R.id.group_save, false);
            menu.setGroupVisible(R.id.group_edit, false);
        } else {
            if (mIsViewEnabled) {
                menu.setGroupVisible(R.id.group_save, true);
                menu.setGroupVisible(R.id.group_edit, false);
            } else {
                menu.setGroupVisible(R.id.group_save, false);
                menu.setGroupVisible(R.id.group_edit, true);
            }

            mMenu = menu;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_edit) {
            enableView();
            mIsViewEnabled = true;
        } else if (item.getItemId() == R.id.action_save) {
            saveChanges();
        }

        // Both actions end with an invalidation; after Save the flag is still true, so Save stays
        // until saveChanges succeeds and clears it.
        getActivity().supportInvalidateOptionsMenu();

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onOptionsMenuClosed(Menu menu) {
        super.onOptionsMenuClosed(menu);
        Log.i(TAG, "onOptionMenuClosed");
    }

    @Override
    public void onDestroyOptionsMenu() {
        super.onDestroyOptionsMenu();
        Log.i(TAG, "onDestroyOptionMenu");
    }


    @Override
    public void setMenuVisibility(boolean menuVisible) {
        super.setMenuVisibility(menuVisible);

        Log.i(TAG, "setMenuVisibility " + menuVisible);
        // Runs when the fragment's menu is hidden; a visible Save item means edits are pending, so
        // the keyboard is closed and the save-or-discard dialog is shown.
        if (!menuVisible && mMenu != null) {
            MenuItem saveMenuItem = mMenu.findItem(R.id.action_save);
            if (saveMenuItem != null && saveMenuItem.isVisible()) {
                hideKeyboard(getView());
                displaySaveProfileDialog();
            }
        }
    }

    private void displaySaveProfileDialog() {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());
        dialogBuilder.setTitle(getString(R.string.profile_not_save));
        dialogBuilder.setMessage(getString(R.string.edit_profile_message));
        // Discard reloads the fields from mCurrentUser, locks them and clears the editing flag so
        // the menu returns to Edit.
        dialogBuilder.setNegativeButton(getString(R.string.discard), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                updateUserDisplay();
                disableView();
                mIsViewEnabled = false;

                getActivity().invalidateOptionsMenu();
            }
        });
        // Save takes the same path as the menu action; the fields lock and the flag clears only if
        // the server reports success.
        dialogBuilder.setPositiveButton(getString(R.string.action_save), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                saveChanges();
                getActivity().invalidateOptionsMenu();
            }
        });
        // Not cancelable, so the user must pick save or discard.
        dialogBuilder.setCancelable(false);
        dialogBuilder.show();
    }

    private void disableView() {
        mNameEditText.setEnabled(false);
        mMaleButton.setEnabled(false);
        mFemaleButton.setEnabled(false);
        mDOBEditText.setEnabled(false);
        mStateSpinner.setEnabled(false);
        mMobileEditText.setEnabled(false);
    }

    /**
     * The mobile field is left out, so the number stays read-only even while editing.
     */
    private void enableView() {
        mNameEditText.setEnabled(true);
        mMaleButton.setEnabled(true);
        mFemaleButton.setEnabled(true);
        mDOBEditText.setEnabled(true);
        mStateSpinner.setEnabled(true);
    }
}
