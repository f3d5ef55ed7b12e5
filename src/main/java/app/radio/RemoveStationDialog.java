/*
 * Asks the user to confirm removing one station. On confirmation, it reports back to the target
 * fragment's onActivityResult with an "accept_delete" Bundle that carries the station index.
 */
package app.radio;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.calrevio.radioscope.R;

public class RemoveStationDialog extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle bundle) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.AlertDialogDanger);

        // A missing argument defaults to 0, so the first station is the one reported.
        final int stationIndex = getArguments().getInt("stationIndex", 0);

        TextView titleText = (TextView) LayoutInflater.from(getActivity()).inflate(R.layout.alert_dialog_title, null);
        titleText.setText(R.string.remove_station_title);
        builder.setCustomTitle(titleText);

        // Unlike the add dialog, this one stays cancelable, so the back key or an outside tap
        // closes it without a result.
        builder.setMessage(R.string.remove_station)
                .setPositiveButton(R.string.button_remove,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                Intent intent = new Intent();
                                Bundle bundle = new Bundle();
                                bundle.putInt("stationIndex", stationIndex);
                                intent.putExtra("accept_delete", bundle);
                                // The caller must have set a target fragment; the request code
                                // identifies this dialog to it.
                                getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, intent);
                            }
                        })
                .setNegativeButton(R.string.button_cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });

        return builder.create();
    }
}
