package com.tortanor.app.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;

import com.tortanor.app.R;

/**
 * Lets the user pick why a profile is reported, starting at the "position" argument. The host
 * Activity implements OnReportListener and hands the reason to the profile.
 */
public class ReportDialog extends DialogFragment {

    public interface OnReportListener {
        void onReport(int reason);
    }

    private int position;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final OnReportListener listener = (OnReportListener) getActivity();
        position = getArguments().getInt("position");
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.action_report)
                .setSingleChoiceItems(R.array.report_reasons, position, (dialog, which) -> position = which)
                .setPositiveButton(R.string.action_report, (dialog, which) -> listener.onReport(position))
                .setNegativeButton(R.string.action_cancel, null)
                .create();
    }
}
