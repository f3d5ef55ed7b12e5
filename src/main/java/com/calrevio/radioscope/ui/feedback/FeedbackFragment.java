package com.calrevio.radioscope.ui.feedback;

import a.a.a.a.h.m;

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

import b.m.q;

import com.calrevio.radioscope.R;

/**
 * Screen that shows feedback text from its view model and a button that opens the Play link.
 */
public class FeedbackFragment extends Fragment {

    public FeedbackViewModel viewModel;

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        viewModel = m.a(this).a(FeedbackViewModel.class);

        View root = inflater.inflate(R.layout.fragment_feedback, container, false);
        final TextView feedbackTextView = root.findViewById(R.id.text_feedback);

        // The callback casts its value to String, so any other type posted here throws
        // ClassCastException.
        viewModel.getFeedbackText().a(this, new q() {
            @Override
            public void a(Object o) {
                String s = (String) o;
                feedbackTextView.setText(s);
            }
        });

        Button openGooglePlayButton = root.findViewById(R.id.open_google_play_button);
        openGooglePlayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(a(R.string.google_play_link)));
                // A view intent with no app to handle it throws ActivityNotFoundException;
                // catching it turns the click into a short toast instead of a crash.
                try {
                    a(intent);
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(n(), "Error! Unable to open Google Play", Toast.LENGTH_SHORT).show();
                }
            }
        });

        return root;
    }

}
