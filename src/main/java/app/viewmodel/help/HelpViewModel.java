package app.viewmodel.help;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;

import b.m.p;

import com.calrevio.radioscope.R;

/**
 * Holds the help page text. It is set once from resources at construction and exposed read-only
 * through getHelpText.
 */
public class HelpViewModel extends AndroidViewModel {

    public p<String> helpText = new p<>();

    public HelpViewModel(Application application) {
        super(application);
        helpText.a(getApplication().getString(R.string.help_page_text));
    }

    public LiveData<String> getHelpText() {
        return helpText;
    }
}
