/*
 * Loads the feedback page text from a string resource once, when the view model is built, and
 * publishes it as observable LiveData.
 */
package app.viewmodel.feedback;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;

import androidx.lifecycle.MutableLiveData;

import com.calrevio.radioscope.R;

public class FeedbackViewModel extends AndroidViewModel {
    public MutableLiveData<String> feedbackText = new MutableLiveData<>();
    public FeedbackViewModel(Application application) {
        super(application);
        // Observers that attach later still get this text, because LiveData keeps its latest
        // value.
        feedbackText.setValue(application.getString(R.string.feedback_text));
    }

    public LiveData<String> getFeedbackText() { return feedbackText; }
}
