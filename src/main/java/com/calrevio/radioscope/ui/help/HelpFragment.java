/*
 * Shows a help screen whose text is supplied by a view model scoped to this fragment. LiveData
 * observation tied to the view's lifecycle pushes that text into a single text view.
 */
package com.calrevio.radioscope.ui.help;

import androidx.lifecycle.ViewModelProvider;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.viewmodel.help.HelpViewModel;

import androidx.lifecycle.Observer;

import com.calrevio.radioscope.R;

public class HelpFragment extends Fragment {

    public HelpViewModel viewModel;

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        viewModel = new ViewModelProvider(this).get(HelpViewModel.class);

        View root = inflater.inflate(R.layout.fragment_help, container, false);
        final TextView helpTextView = root.findViewById(R.id.text_help);

        // Bound to the view lifecycle owner, so the observer is dropped with the view and each
        // re-inflated view registers exactly one fresh observer.
        viewModel.getHelpText().observe(getViewLifecycleOwner(), new Observer<String>() {
            @Override
            public void onChanged(String s) {
                helpTextView.setText(s);
            }
        });

        return root;
    }
}
