/*
 * Builds the contact screen, which shows the contact text and address. One button opens a mail
 * composer addressed to that address. Another opens a group link, but only when one of two known
 * Telegram client packages is installed. The main text view is first set from a string resource
 * and is then overwritten by the view model's LiveData whenever it emits.
 */
package com.calrevio.radioscope.ui.send;

import androidx.lifecycle.ViewModelProvider;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import app.radio.Globals;
import app.viewmodel.send.SendViewModel;

import androidx.lifecycle.Observer;

import com.calrevio.radioscope.R;

public class SendFragment extends Fragment {

    public SendViewModel viewModel;

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {

        viewModel = new ViewModelProvider(this).get(SendViewModel.class);

        View root = inflater.inflate(R.layout.fragment_send, container, false);
        final TextView sendTextView = root.findViewById(R.id.text_send);
        // The resource text shows immediately and stays until the view model's LiveData emits a
        // value.
        sendTextView.setText(R.string.send_us_text);

        TextView emailTextView = root.findViewById(R.id.emailTextView);
        emailTextView.setText(R.string.contact_email);

        Button openEmailButton = root.findViewById(R.id.open_email_button);
        openEmailButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // ACTION_SENDTO with a bare mailto: URI limits handlers to mail apps. The
                // recipient goes in EXTRA_EMAIL, which takes a String array.
                Intent sendIntent = new Intent(Intent.ACTION_SENDTO);
                sendIntent.setData(Uri.parse("mailto:"));
                String emailAddress = getString(R.string.contact_email);
                sendIntent.putExtra(Intent.EXTRA_EMAIL, new String[] {emailAddress});
                sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Radioscope feedback");

                try {
                    startActivity(sendIntent);
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(getContext(), R.string.open_mail_error, Toast.LENGTH_SHORT).show();
                }
            }
        });

        Button openTelegramButton = root.findViewById(R.id.open_telegram_button);
        openTelegramButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PackageManager pm = Globals.context.getPackageManager();
                // Starts true and is cleared only if getPackageInfo throws NameNotFoundException,
                // meaning the package is absent.
                boolean isTelegramClientInstalled = true;
                try {
                    pm.getPackageInfo("org.telegram.messenger", PackageManager.GET_ACTIVITIES);
                } catch (PackageManager.NameNotFoundException e) {
                    isTelegramClientInstalled = false;
                }

                // The second package is checked only when the first is missing, and either one
                // counts as installed.
                if (!isTelegramClientInstalled) {
                    isTelegramClientInstalled = true;
                    try {
                        pm.getPackageInfo("org.thunderdog.challegram", PackageManager.GET_ACTIVITIES);
                    } catch (PackageManager.NameNotFoundException e) {
                        isTelegramClientInstalled = false;
                    }
                }

                // The package checks above decide whether the link intent is sent at all or a
                // toast is shown instead.
                if (isTelegramClientInstalled) {
                    Intent telegramIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://t.me/example_group"));
                    startActivity(telegramIntent);
                } else {
                    Toast.makeText(getContext(), R.string.open_telegram_error, Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Registered after the initial setText, so any emitted value replaces the resource text.
        viewModel.getSendText().observe(getViewLifecycleOwner(), new Observer<String>() {
            @Override
            public void onChanged(String s) {
                sendTextView.setText(s);
            }
        });

        return root;
    }
}
