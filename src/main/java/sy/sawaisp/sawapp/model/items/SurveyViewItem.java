/*
 * Bundles one survey answer's text with the Android ListView, the SimpleAdapter and the list of
 * maps that make up its answer list. The constructor and setters store the references they are
 * given without copying them, so the caller and this object share the same list and widgets.
 */
package sy.sawaisp.sawapp.model.items;

import android.widget.ListView;
import android.widget.SimpleAdapter;

import java.util.HashMap;
import java.util.List;

public class SurveyViewItem {
    private String answerText ;
    /**
     * Starts out null, and stays null when the no-argument constructor is used.
     */
    private ListView answersListview = null;
    private SimpleAdapter answersAdapter;
    private List<HashMap<String, Object>> list;

    /**
     * Leaves every field null, so getters return null until the matching setters run.
     */
    public SurveyViewItem(){}
    public SurveyViewItem(String answerText, ListView answersListview, SimpleAdapter answersAdapter, List<HashMap<String, Object>> list) {
        this.answersAdapter=answersAdapter;
        // The answer text goes through its setter, while the other three values are assigned
        // directly.
        this.setAnswerText(answerText);
        this.list=list;
        this.answersListview=answersListview;
    }
    public ListView getAnswersListview() {
        return answersListview;
    }

    public void setAnswersListview(ListView answersListview) {
        this.answersListview = answersListview;
    }

    public SimpleAdapter getAnswersAdapter() {
        return answersAdapter;
    }

    public void setAnswersAdapter(SimpleAdapter answersAdapter) {
        this.answersAdapter = answersAdapter;
    }

    /**
     * Returns the stored list itself, so changes made through it are seen by every holder of that
     * reference.
     */
    public List<HashMap<String, Object>> getList() {
        return list;
    }

    public void setList(List<HashMap<String, Object>> list) {
        this.list = list;
    }
    public String getAnswerText() {
        return answerText;
    }

    public void setAnswerText(String answerText) {
        this.answerText = answerText;
    }
}
