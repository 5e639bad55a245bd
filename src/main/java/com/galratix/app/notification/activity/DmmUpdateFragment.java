/*
 * Shows the update prompt in a DialogFragment whose message, URL and forced flag travel in its
 * arguments Bundle, where onCreateDialog reads them back. OK opens the URL in a viewer and
 * finishes the host activity. "Later" saves the offered version through the DmmUpdateNotification
 * singleton and closes the dialog. A forced dialog hides "later", leaving OK as the only way out.
 */
package com.galratix.app.notification.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import com.galratix.app.common.R;
import com.galratix.app.notification.DmmUpdateNotification;

public class DmmUpdateFragment extends DialogFragment {
    
	public static final String UPDATE_DIALOG_REMIND  = "後で";
    public static final String UPDATE_DIALOG_NOW     = "OK";
    public static final String UPDATE_DIALOG_TITLE   = "アップデート情報";
    
	private static final String UPDATE_MESSAGE  = "message";
	private static final String UPDATE_ISFORCE  = "isForce";
    private static final String UPDATE_URL      = "url";
    
    /**
     * isForce is unboxed when stored, so passing null throws a NullPointerException.
     */
    public static void show(FragmentManager manager, String message, String url, Boolean isForce) {
		final DmmUpdateFragment frag = new DmmUpdateFragment();
		final Bundle args = new Bundle();
        args.putString(UPDATE_MESSAGE, message);
        args.putBoolean(UPDATE_ISFORCE, isForce);
        args.putString(UPDATE_URL, url);
        frag.setArguments(args);
        // Back press and outside taps cannot close the dialog; only its buttons can.
        frag.setCancelable(false);
        FragmentTransaction ft = manager.beginTransaction();
        ft.add(frag, null);
        // commitAllowingStateLoss lets this run from a network callback even after the activity
        // has saved its state, at the cost of the dialog being dropped if that state is later
        // restored.
        ft.commitAllowingStateLoss();
    }
    
    @Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments();
        Boolean isForce = args.getBoolean(UPDATE_ISFORCE);
        String message = args.getString(UPDATE_MESSAGE);
        final String url = args.getString(UPDATE_URL);

    	LayoutInflater inflater = getActivity().getLayoutInflater();
    	// The layout must contain dialogUpdateNow and dialogUpdateRemind; the buttons are found
    	// and labelled below.
    	View view = inflater.inflate(R.layout.dialog_update, null, false);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(UPDATE_DIALOG_TITLE);
        builder.setMessage(message);
        builder.setView(view);

        Button updateNow = (Button) view.findViewById(R.id.dialogUpdateNow);
        updateNow.setText(UPDATE_DIALOG_NOW);
        updateNow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Uri uri = Uri.parse(url);
				Intent i = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(i);
				// Finishing the host activity after launching the view intent keeps the user from
				// going back to the current screen.
				getActivity().finish();
			}
		});
        
        Button updateRemind = (Button) view.findViewById(R.id.dialogUpdateRemind);
        updateRemind.setText(UPDATE_DIALOG_REMIND);
        updateRemind.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Stores the version the check recorded just before showing this dialog.
				DmmUpdateNotification.getInstance().setRemindAppVersion(getActivity());
				dismiss();
			}
		});
        
        if(isForce){
        	updateRemind.setVisibility(View.GONE);
        }

        return builder.create();
    }
	
}
