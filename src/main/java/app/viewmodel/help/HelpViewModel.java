/*
 * Loads the help page text from a string resource once, at construction, and exposes it to
 * observers through LiveData.
 */
package app.viewmodel.help;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;

import androidx.lifecycle.MutableLiveData;

import com.calrevio.radioscope.R;

public class HelpViewModel extends AndroidViewModel {

    public MutableLiveData<String> helpText = new MutableLiveData<>();

    public HelpViewModel(Application application) {
        super(application);
        // getApplication() returns the application handed to super, so this line must come after
        // the super call.
        helpText.setValue(getApplication().getString(R.string.help_page_text));
    }

    public LiveData<String> getHelpText() {
        return helpText;
    }
}
