package app.viewmodel.send;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;

import b.m.p;

import com.calrevio.radioscope.R;

/**
 * Holds the send page text. It is read once from resources when the view model is created and
 * exposed through getSendText.
 */
public class SendViewModel extends AndroidViewModel {

    public p<String> sendText;

    public SendViewModel(Application application) {
        super(application);
        getApplication();
        sendText = new p<>();
        sendText.a(application.getString(R.string.send_us_text));
    }

    public LiveData<String> getSendText() { return sendText; }
}
