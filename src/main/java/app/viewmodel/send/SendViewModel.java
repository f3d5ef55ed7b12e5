/*
 * Loads the "send us" page text from a string resource once, at construction, and publishes it
 * through LiveData for views to observe.
 */
package app.viewmodel.send;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;

import androidx.lifecycle.MutableLiveData;

import com.calrevio.radioscope.R;

public class SendViewModel extends AndroidViewModel {

    public MutableLiveData<String> sendText;

    public SendViewModel(Application application) {
        super(application);
        // The field is created here rather than at its declaration, so it must exist before
        // setValue runs on the next line.
        sendText = new MutableLiveData<>();
        sendText.setValue(application.getString(R.string.send_us_text));
    }

    public LiveData<String> getSendText() { return sendText; }
}
