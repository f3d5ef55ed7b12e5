/*
 * Shows a two-item menu for one station and turns the choice into an "action_data" Bundle. The
 * Bundle holds the station index and a "selectedAction" of "edit" or "delete", and is delivered to
 * the target fragment's onActivityResult. Dismissing the menu sends nothing.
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

public class StationActionDialog extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle bundle) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.AlertDialogDanger);

        // Defaults to -1 here, whereas the add and remove dialogs default to 0.
        final int stationIndex = getArguments().getInt("stationIndex", -1);
        TextView titleText = (TextView) LayoutInflater.from(getActivity()).inflate(R.layout.alert_dialog_title, null);
        titleText.setText(R.string.request_dialog_title);
        builder.setCustomTitle(titleText);

        // "which" is the 0-based position in R.array.request_dialog_items, so that array's order
        // must match the cases: 0 is edit and 1 is delete. Any other position does nothing.
        builder.setItems(R.array.request_dialog_items,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent;
                        Bundle bundle;

                        switch (which) {
                            case 0: {
                                intent = new Intent();
                                bundle = new Bundle();
                                bundle.putInt("stationIndex", stationIndex);
                                bundle.putString("selectedAction", "edit");
                                intent.putExtra("action_data", bundle);
                                // Both cases need a target fragment set by the caller; only the
                                // action string differs between them.
                                getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, intent);
                                break;
                            }
                            case 1: {
                                intent = new Intent();
                                bundle = new Bundle();
                                bundle.putInt("stationIndex", stationIndex);
                                bundle.putString("selectedAction", "delete");
                                intent.putExtra("action_data", bundle);
                                getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, intent);
                                break;
                            }
                        }
                    }
                });
        return builder.create();
    }
}
