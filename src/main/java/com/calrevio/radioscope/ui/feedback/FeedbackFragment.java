/*
 * Shows a feedback screen. Its text comes from a view model scoped to this fragment, and its
 * button hands a store link to whatever app handles a view intent. A LiveData observer bound to
 * the view lifecycle pushes each text update into the text view, so updates stop when the view is
 * destroyed even if the fragment object lives on.
 */
package com.calrevio.radioscope.ui.feedback;

import androidx.lifecycle.ViewModelProvider;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import app.viewmodel.feedback.FeedbackViewModel;

import androidx.lifecycle.Observer;

import com.calrevio.radioscope.R;

public class FeedbackFragment extends Fragment {

    public FeedbackViewModel viewModel;

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        // Scoped to this fragment, so the view model survives configuration changes of this screen
        // but is not shared with the activity or sibling fragments.
        viewModel = new ViewModelProvider(this).get(FeedbackViewModel.class);

        View root = inflater.inflate(R.layout.fragment_feedback, container, false);
        final TextView feedbackTextView = root.findViewById(R.id.text_feedback);

        // Uses getViewLifecycleOwner rather than this, so the observer is removed with the view
        // and a re-inflated view does not collect duplicate observers.
        viewModel.getFeedbackText().observe(getViewLifecycleOwner(), new Observer<String>() {
            @Override
            public void onChanged(String s) {
                feedbackTextView.setText(s);
            }
        });

        Button openGooglePlayButton = root.findViewById(R.id.open_google_play_button);
        openGooglePlayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                // The link is read from a string resource, and its form decides which installed
                // app, if any, claims the intent.
                intent.setData(Uri.parse(getString(R.string.google_play_link)));
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(getContext(), "Error! Unable to open Google Play", Toast.LENGTH_SHORT).show();
                }
            }
        });

        return root;
    }

}
