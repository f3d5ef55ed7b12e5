/*
 * Shows the stations as a three-column grid, lets the user play, add, edit and delete stations,
 * and reflects the player's current track. Playback state comes from a view model shared with the
 * host activity. The station list is the singleton's list handed to the adapter, so every change
 * is made to that list first and then announced to the adapter. Add, edit and delete run as
 * dialogs that report back through onActivityResult under the request codes below, and each add,
 * edit or remove is then persisted with Globals.savePlaylist().
 */
package com.calrevio.radioscope.ui.home;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.activity.ComponentActivity;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.radio.AddStationDialog;
import app.radio.Globals;
import app.radio.RadioStations;
import app.radio.RemoveStationDialog;
import app.radio.StationActionDialog;
import app.radio.StationAdapter;
import app.viewmodel.player.PlayerViewModel;

import com.calrevio.radioscope.R;

import itemclick.ItemClickSupport;
import itemclick.M3uParser;

import java.util.ArrayList;

/**
 * Station grid where the last tile is always the add-station tile; real stations occupy positions
 * 0 to adapter.getItemCount() - 2.
 */
public class HomeFragment extends Fragment {

    /**
     * Request codes passed to setTargetFragment, which onActivityResult switches on to tell which
     * dialog answered.
     */
    private static final int RESULT_EDIT_DIALOG = 1;
    private static final int RESULT_STATION_ACTION_DIALOG = 2;
    private static final int RESULT_REMOVE_STATION_DIALOG = 3;

    public PlayerViewModel viewModel;
    public RecyclerView stationsRecyclerView;
    public StationAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {

        // Get ViewModel from activity scope
        final ComponentActivity activity = getActivity();
        // Built with the activity as owner and the application factory, so this fragment gets the
        // same PlayerViewModel instance as any other component asking this activity, and playback
        // state outlives the fragment's view.
        ViewModelProvider.Factory factory = ViewModelProvider.AndroidViewModelFactory.getInstance(activity.getApplication());
        viewModel = new ViewModelProvider(activity, factory).get(PlayerViewModel.class);

        View root = inflater.inflate(R.layout.fragment_home, container, false);
        final TextView radioNameView = root.findViewById(R.id.radio_name);
        final TextView artistNameView = root.findViewById(R.id.artist_name);
        final TextView songNameView = root.findViewById(R.id.song_name);

        // Expects at least three entries in the order station name, artist, song; a shorter list
        // throws IndexOutOfBoundsException.
        viewModel.getTrackInfo().observe(getViewLifecycleOwner(), new Observer<ArrayList<String>>() {
            @Override
            public void onChanged(ArrayList<String> trackInfo) {
                radioNameView.setText(trackInfo.get(0));
                artistNameView.setText(trackInfo.get(1));
                songNameView.setText(trackInfo.get(2));
            }
        });

        viewModel.getCurrentIndex().observe(getViewLifecycleOwner(), new Observer<Integer>() {
            @Override
            public void onChanged(Integer index) {
                // Rebinds only the tile at the reported index; the previously current tile is not
                // rebound by this observer.
                adapter.notifyItemRangeChanged(index, 1);
            }
        });

        stationsRecyclerView = root.findViewById(R.id.stationsRecyclerView);
        // Tells RecyclerView that adapter content changes do not change its own size, so it can
        // skip a full relayout on item updates.
        stationsRecyclerView.setHasFixedSize(true);

        // The adapter is given the singleton's list, so the grid stays in step by mutating that
        // list and then calling the matching notify method.
        adapter = new StationAdapter(RadioStations.getInstance().stations);
        stationsRecyclerView.setAdapter(adapter);

        GridLayoutManager manager = new GridLayoutManager(getContext(), 3);
        stationsRecyclerView.setLayoutManager(manager);

        // reuse the click support already attached to the view's tag, if any
        ItemClickSupport clickSupport = (ItemClickSupport) stationsRecyclerView.getTag(R.id.item_click_support);
        // The ItemClickSupport constructor stores itself under this same tag, so a later lookup
        // finds that instance.
        if (clickSupport == null) {
            clickSupport = new ItemClickSupport(stationsRecyclerView);
        }
        clickSupport.itemClickListener = new ItemClickSupport.OnItemClickListener() {
            @Override
            public void onItemClicked(RecyclerView recyclerView, int position, View v) {
                // the last tile adds a new station
                if (position == adapter.getItemCount() - 1) {
                    showEditDialog(-1);
                } else {
                    // Every other position is a real station index, because stations fill 0 to
                    // count - 2. With 4 stations the count is 5, so positions 0 to 3 select a
                    // station and position 4 adds one.
                    viewModel.selectStation(position);
                }
            }
        };
        // The lookup above has already tagged the view, so this returns the same object as
        // clickSupport and both listeners end up on one ItemClickSupport.
        ItemClickSupport longClickSupport = (ItemClickSupport) stationsRecyclerView.getTag(R.id.item_click_support);
        if (longClickSupport == null) {
            longClickSupport = new ItemClickSupport(stationsRecyclerView);
        }
        longClickSupport.itemLongClickListener = new ItemClickSupport.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClicked(RecyclerView recyclerView, int position, View v) {
                // A long press on the add tile opens nothing. It still returns true, which
                // consumes the gesture so no plain click follows.
                if (position != adapter.getItemCount() - 1) {
                    showActionDialog(position);
                }
                return true;
            }
        };
        return root;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled dialogs change nothing.
        if (resultCode != Activity.RESULT_OK)
            return;

        switch (requestCode) {
            case RESULT_EDIT_DIALOG: {
                // The add dialog answers with a bundle; stationIndex -1 marks a new station, and
                // any other value is the index being edited.
                Bundle stationData = data.getBundleExtra("new_station_data");
                int selectedIndex = stationData.getInt("stationIndex", -1);
                String newRadioName = stationData.getString("newRadioName", "");
                String newRadioUrl = stationData.getString("newRadioURL", "");
                M3uParser.Station station = new M3uParser.Station();
                station.name = newRadioName;
                station.url = newRadioUrl;
                if (selectedIndex == -1) {      // new radio station, selectedIndex -1
                    // Inserts just before the add tile so that tile stays last. With 3 stations
                    // the count is 4, the new station goes to index 3 and the add tile moves to 4.
                    int targetIndex = adapter.getItemCount() - 1;
                    RadioStations.getInstance().stations.add(targetIndex, station);
                    adapter.notifyItemRangeInserted(targetIndex, 1);
                    // Scrolls to the add tile, which now sits one past the new station.
                    stationsRecyclerView.scrollToPosition(targetIndex + 1);
                }
                else {      // update radio
                    // set replaces the entry in place, so the list size and the add tile's
                    // position stay the same.
                    RadioStations.getInstance().stations.set(selectedIndex, station);
                    adapter.notifyItemRangeChanged(selectedIndex, 1);
                }
                break;
            }
            case RESULT_STATION_ACTION_DIALOG: {
                Bundle actionData = data.getBundleExtra("action_data");
                int stationIndex = actionData.getInt("stationIndex", -1);
                String selectedAction = actionData.getString("selectedAction", "");
                // Edit reopens the add dialog in edit mode for the same index. Delete first asks
                // for confirmation through RemoveStationDialog, whose answer comes back under
                // RESULT_REMOVE_STATION_DIALOG.
                if (selectedAction.equals("edit"))
                    showEditDialog(stationIndex);
                else if (selectedAction.equals("delete")) {
                    RemoveStationDialog removeStationDialog = new RemoveStationDialog();
                    Bundle stationData = new Bundle();
                    stationData.putInt("stationIndex", stationIndex);
                    removeStationDialog.setArguments(stationData);
                    removeStationDialog.setTargetFragment(this, RESULT_REMOVE_STATION_DIALOG);
                    removeStationDialog.show(getParentFragmentManager(), RemoveStationDialog.class.getName());
                }
                // Returns rather than breaks so Globals.savePlaylist() is skipped, since this case only opens
                // another dialog and leaves the list unchanged.
                return;
            }
            case RESULT_REMOVE_STATION_DIALOG: {
                Bundle deleteInfo = data.getBundleExtra("accept_delete");
                int selectedIndex = deleteInfo.getInt("stationIndex", -1);
                // remove(int) removes by position, shifting every later station and the add tile
                // down by one.
                RadioStations.getInstance().stations.remove(selectedIndex);
                adapter.notifyItemRangeRemoved(selectedIndex, 1);
                break;
            }

            default:
                // Unknown request codes return here, so nothing is saved.
                return;
        }

        // Reached only after an add, edit or remove has changed the list.
        Globals.savePlaylist();
    }

    /**
     * -1 opens the dialog for a new station with its default title; any other index opens it for
     * editing with the edit title.
     */
    public final void showEditDialog(int stationIndex) {
        AddStationDialog addStationDialog = new AddStationDialog();
        Bundle args = new Bundle();
        args.putInt("stationIndex", stationIndex);
        if (stationIndex != -1) {
            String editTitle = getString(R.string.edit_station_title);
            args.putString("titleString", editTitle);
        }
        addStationDialog.setArguments(args);
        addStationDialog.setTargetFragment(this, RESULT_EDIT_DIALOG);  // for receiving data from AddStationDialog
        addStationDialog.show(getParentFragmentManager(), AddStationDialog.class.getName());
    }

    /**
     * Called only for real station positions. The dialog returns the chosen action along with the
     * same index under RESULT_STATION_ACTION_DIALOG.
     */
    public final void showActionDialog(int stationIndex) {
        StationActionDialog stationActionDialog = new StationActionDialog();
        Bundle args = new Bundle();
        args.putInt("stationIndex", stationIndex);
        stationActionDialog.setArguments(args);
        stationActionDialog.setTargetFragment(this, RESULT_STATION_ACTION_DIALOG);    // for result
        stationActionDialog.show(getParentFragmentManager(), StationActionDialog.class.getName());
    }
}
