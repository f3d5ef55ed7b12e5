/*
 * Builds a modal form for adding or editing a station. The arguments pick the title and, unless
 * the index is -1, fill in the name and URL from the shared station list. On OK the input is
 * checked and handed back to the target fragment through its onActivityResult, as a Bundle stored
 * under "new_station_data" that holds the index and both strings. Cancel and rejected input send
 * nothing back.
 */
package app.radio;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

import com.calrevio.radioscope.R;

public class AddStationDialog extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle bundle) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.AlertDialogDanger);
        // A missing argument falls back to 0, which fills the fields from the first station; only
        // an explicit -1 leaves them empty.
        final int stationIndex = getArguments().getInt("stationIndex", 0);
        String title = getArguments().getString("titleString", getString(R.string.add_station_title));
        final LayoutInflater inflater = LayoutInflater.from(getActivity());
        // No parent is passed to the inflater; the builder places the view inside the dialog.
        final View dialogView = inflater.inflate(R.layout.add_new_station, null);
        builder.setView(dialogView);
        TextView titleText = (TextView) inflater.inflate(R.layout.alert_dialog_title, null);
        titleText.setText(title);
        builder.setCustomTitle(titleText);
        final EditText stationName = dialogView.findViewById(R.id.input_name);
        final EditText stationURL = dialogView.findViewById(R.id.input_url);
        // The index read here is sent back unchanged in the result, so the receiver can tell an
        // edit (a real index) from an add (-1).
        if (stationIndex != -1) {
            stationName.setText(RadioStations.getInstance().stations.get(stationIndex).getName());
            stationURL.setText(RadioStations.getInstance().stations.get(stationIndex).url);
        }
        // With cancelable off, the back key and taps outside the dialog do not close it, so only
        // the two buttons do.
        builder.setCancelable(false)
                .setPositiveButton(R.string.button_ok,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {

                                String newRadioName = stationName.getText().toString();
                                String newRadioURL = stationURL.getText().toString();

                                if (newRadioName.equals("") || newRadioURL.equals("") || newRadioURL.length() < 7) {
                                    Toast.makeText(getActivity(), R.string.add_station_error_toast, Toast.LENGTH_LONG).show();
                                } else {
                                    Intent intent = new Intent();
                                    Bundle bundle = new Bundle();
                                    bundle.putInt("stationIndex", stationIndex);
                                    bundle.putString("newRadioName", newRadioName);
                                    bundle.putString("newRadioURL", newRadioURL);
                                    intent.putExtra("new_station_data", bundle);
                                    // The caller must have set a target fragment before showing
                                    // the dialog; the request code lets that fragment tell which
                                    // dialog replied.
                                    getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, intent);
                                }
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
