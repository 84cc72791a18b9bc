/*
 * Shows a profile dialog on top of ChatBrowserActivity, which must be the host because
 * onCreateDialog casts getActivity() to it. onCreateDialog builds an AlertDialog with the custom
 * AlertDialogCustom theme, an inflated profile layout as its body and a separate inflated title
 * view. The cancel button opens LoginActivity before cancelling the dialog.
 * getDrawableResourceIdentifier reads from the activity captured in onCreateDialog, so it only
 * works after the dialog has been created.
 */
package com.ixvezo.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.TextView;

import com.ixvezo.ApplicationConstants;
import com.ixvezo.activities.ChatBrowserActivity;
import com.ixvezo.activities.LoginActivity;
import com.ixvezo.lightchats.R;

public class UserProfileDialog extends DialogFragment {
    private static final String TAG = "UserProfileDialog";

    /**
     * Window context of the host activity, captured in onCreateDialog and later used by the cancel
     * button to build the login Intent.
     */
    private Context context = null;
    private View dialogView;
    private String name;
    private String gender;
    /**
     * Stays null until onCreateDialog runs; getDrawableResourceIdentifier dereferences it.
     */
    private ChatBrowserActivity chatBrowserActivity;

    /**
     * Returns null before onCreateDialog; afterwards it is the inflated dialog_user_profile body,
     * so callers can look up its child views.
     */
    public View getDialogView() {
        return dialogView;
    }
    
    @Override
    public void onStart() {
    	Log.d(TAG, "onStart() <<");
    	super.onStart();
        Log.d(TAG, "onStart() >>");
    }

    @Override
    public void onStop(){
    	Log.d(TAG, "onStop() <<");
        super.onStop();
    	Log.d(TAG, "onStop() >>");
    }

    @Override
    public void onDetach(){
    	Log.d(TAG, "onDetach() <<");
    	super.onDetach();
    	Log.d(TAG, "onDetach() >>");
    }

    @Override
    public void onResume() {
    	Log.d(TAG, "onResume() <<");
    	super.onResume();

    	Log.d(TAG, "onResume() >>");
    }

    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {
    	Log.d(TAG, "onCreateDialog() <<");
        // The window context carries the activity's theme, which the ContextThemeWrapper below
        // then overlays with AlertDialogCustom.
        context = getActivity().getWindow().getContext();
        chatBrowserActivity = (ChatBrowserActivity) getActivity();

        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(context, R.style.AlertDialogCustom));
        
        // Inner view for other business 'R.layout.dialog_user_profile'
        dialogView = View.inflate(getActivity().getApplicationContext(), R.layout.dialog_user_profile, null);

        // Custom title view for this fragment dialog 'R.layout.dialog_title_add_new_user'
        View customTitleView = View.inflate(getActivity().getApplicationContext(), R.layout.dialog_title_add_new_user, null);

        // The title text is set from ApplicationConstants rather than from the layout.
        TextView textView = (TextView) customTitleView.findViewById(R.id.addNewUser);
        textView.setText(ApplicationConstants.ADD_NEW_CHAT_USER_DIALOG_TITLE);
        builder.setView(dialogView)
               .setCustomTitle(customTitleView)
               .setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
                   @Override
                   public void onClick(DialogInterface dialog, int id) {
                   }
               })
               .setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
                   @Override
                   public void onClick(DialogInterface dialog, int id) {
                       // Leaves the profile dialog for the login screen, then cancels this dialog
                       // so it does not remain over the activity.
                       Intent loginIntent = new Intent(context, LoginActivity.class);
                       startActivity(loginIntent);
                       getDialog().cancel();
                   }
               });

        AlertDialog alertDialog = builder.create();
        // Taps outside the dialog no longer dismiss it, so it closes only through its buttons or
        // the back key.
        alertDialog.setCanceledOnTouchOutside(false);

    	Log.d(TAG, "onCreateDialog() >>");
        return alertDialog;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public int getDrawableResourceIdentifier(String resourceName) {
    	Log.d(TAG, "getDrawableResourceIdentifier() <<");
    	int resId = 0;

    	resId = chatBrowserActivity.getResources().getIdentifier("@drawable/" + resourceName, null, chatBrowserActivity.getPackageName());
    	
    	Log.d(TAG, "getDrawableResourceIdentifier() >>");
    	return resId;
    }
}
