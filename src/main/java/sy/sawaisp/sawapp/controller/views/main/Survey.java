/*
 * Runs a questionnaire inside a fragment. It fetches the questions from the server, shows them one
 * at a time, gathers the answers into one pipe-delimited string and submits it. GetSurvey loads
 * the question list after a one-second delay and shows the first question through initQuesAns,
 * which hands off to the choice-list or free-text renderer. The Next and Previous handlers move
 * the shared index, and they share the answers, list, answersAdapter and surveysViews state with
 * both renderers. When index reaches the question count, SendSurvey encodes the answers and sends
 * them as a query parameter.
 */
package sy.sawaisp.sawapp.controller.views.main;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.androidnetworking.error.ANError;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import sy.sawaisp.sawapp.R;
import sy.sawaisp.sawapp.controller.interfaces.ConnectionDelegate;
import sy.sawaisp.sawapp.controller.managers.SurveyManager;
import sy.sawaisp.sawapp.model.items.SurveyItem;
import sy.sawaisp.sawapp.model.items.SurveyViewItem;
import sy.sawaisp.sawapp.util.DisplayResult;
import sy.sawaisp.sawapp.util.PreferencesHelper;
import sy.sawaisp.sawapp.util.Tools;
import sy.sawaisp.sawapp.util.network.DataLoader;

public class Survey extends Fragment {

    /**
     * The ListView showing the current choices; for a revisited question it is replaced by the one
     * stored in surveysViews.
     */
    ListView answersListview = null;
    SimpleAdapter answersAdapter;
    /**
     * Rows of the current choice question, each map holding "key" (answer text), "assign"
     * (assignment id) and "checked" (Boolean).
     */
    List<HashMap<String, Object>> list;

    /**
     * Accumulated answers, one "|assignId/value" segment per answered question; e.g. a single
     * choice (7, "Yes") then a text answer (9, "ok") give "|7/Yes|9/ok".
     */
    String answers = "";
    List<SurveyItem> surveyItemList;
    /**
     * Position of the current question in surveyItemList, also used to look up its saved state in
     * surveysViews.
     */
    int index = 0;
    int surveyId;
    TextView textView;
    /**
     * Saved per-question state so Previous can restore checked rows or typed text; entry i matches
     * question i because entries are appended as questions are first reached in order.
     */
    List<SurveyViewItem> surveysViews = new ArrayList<>();

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    public static Survey newInstance() {
        return new Survey();
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        final View rootView = inflater.inflate(R.layout.fragment_survey, container, false);
        answersListview = rootView.findViewById(R.id.choices);
        // surveyItemList stays null until the response arrives, so a Next tap before then throws
        // inside the try below and shows the not-sent message.
        GetSurvey(rootView);
        rootView.findViewById(R.id.next).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // If the connection check fails, the tap does nothing here.
                if (Tools.test_internet_connection(getActivity())) {
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(rootView.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    try {

                        // Records the current question's answer by type before moving on: 1 single
                        // choice, 2 multiple choice, 3 free text.
                        switch (surveyItemList.get(index).getType()) {
                            case 1:
                                for (int i = 0; i < list.size(); i++) {
                                    HashMap<String, Object> hmp = list.get(i);
                                    if ((Boolean) hmp.get("checked")) {
                                        // Only the first checked row is taken, appended as
                                        // "|assign/key".
                                        answers += "|" + hmp.get("assign") + "/" + hmp.get("key");
                                        break;
                                    }
                                }
                                break;
                            case 2:
                                String ansMulti = "";
                                for (int i = 0; i < list.size(); i++) {
                                    HashMap<String, Object> hmp = list.get(i);
                                    if ((Boolean) hmp.get("checked"))
                                        ansMulti += hmp.get("assign") + "/" + hmp.get("key") + "/";
                                }
                                // E.g. checked rows (3,"A") and (5,"B") build "3/A/5/B/", and the
                                // trailing slash is cut to give "|3/A/5/B"; with nothing checked
                                // nothing is appended.
                                if (ansMulti != "")
                                    answers += "|" + ansMulti.substring(0, ansMulti.length() - 1);
                                break;
                            case 3:
                                TextView txt = rootView.findViewById(R.id.textAnswer);
                                txt.setTypeface(MainList.elham);
                                // An empty text answer adds no segment, but the text is still
                                // saved into surveysViews below so Previous can show it again.
                                if (!txt.getText().toString().equals(""))
                                    answers += "|" + surveyItemList.get(index).getAssignmentIds()[0] + "/" + txt.getText().toString();
                                surveysViews.get(index).setAnswerText(txt.getText().toString());

                                break;
                            default:
                                break;

                        }
                        // index is advanced even when nothing was answered, so questions can be
                        // skipped.
                        index++;

                        if (index < surveyItemList.size())
                            initQuesAns(rootView, index);
                        // On the last question the button becomes Send, so the next tap submits.
                        if (index == surveyItemList.size() - 1) {
                            Button nxt = rootView.findViewById(R.id.next);
                            nxt.setText(R.string.send);
                        }

                        // index now equals the question count, so SendSurvey is called once from
                        // here.
                        if (index == surveyItemList.size())
                            SendSurvey();

                    } catch (Exception e) {
                        // Any exception here, including a failure inside SendSurvey, hides the
                        // progress dialog and reports that the request was not sent.
                        Tools.hidepDialog();
                        Tools.msg(getString(R.string.request_not_sent), getActivity());
                    }

                }
            }
        });

        rootView.findViewById(R.id.previous).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (Tools.test_internet_connection(getActivity())) {
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(rootView.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    if (index != 0) {
                        index--;
                        // Removes the last segment only if its first assignment id belongs to the
                        // question being returned to; e.g. "|7/Yes|9/ok" going back to a question
                        // with ids [9] becomes "|7/Yes". An unanswered question leaves earlier
                        // segments alone.
                        if (answers != null && answers.length() > 0) {
                            int lastIndex = answers.lastIndexOf("|");
                            if (lastIndex != -1 && Arrays.asList(surveyItemList.get(index).getAssignmentIds()).contains(answers.substring(lastIndex + 1).split("/")[0]))
                                answers = answers.substring(0, lastIndex);
                        }
                        if (index < surveyItemList.size()) {
                            initQuesAns(rootView, index);
                            Button nxt = rootView.findViewById(R.id.next);
                            nxt.setText(R.string.next);
                        }

                        // Returning to the last question restores the Send label that the line
                        // above replaced with Next.
                        if (index == surveyItemList.size() - 1) {
                            Button nxt = rootView.findViewById(R.id.next);
                            nxt.setText(R.string.send);
                        }

                    } else {
                        Tools.msg(getString(R.string.no_prev), getActivity());
                    }
                }
            }
        });
        // Posts a fixed Arabic title string on the default EventBus.
        EventBus.getDefault().post("الاستبيانات");

        return rootView;
    }

    /**
     * Resets the previous choice list, shows the question text, marks the question viewed and
     * picks the renderer by type; the renderers read the field this.index, so callers pass the
     * same value.
     */
    public void initQuesAns(View rootView, int index) {
        // The list is hidden here; initQuesAnsRList makes it visible again for choice questions.
        if (answersAdapter != null) {
            answersAdapter.notifyDataSetChanged();
            answersListview.clearChoices();
            answersListview.setVisibility(View.GONE);
        }

        textView = rootView.findViewById(R.id.question);
        textView.setText(surveyItemList.get(index).getQuestionText());
        textView.setTypeface(MainList.elham);
        surveyItemList.get(index).setViewed(true);
        if (surveyItemList.get(index).getType() == 3)

            initQuesAnsText(rootView);
        else
            initQuesAnsRList(rootView, index);

    }

    /**
     * Reuses the stored adapter and rows for this.index when surveysViews has them; otherwise get
     * throws, and the catch builds new rows and stores them. The click handling is then set by
     * type.
     */
    public void initQuesAnsRList(final View rootView, int index) {
        answersListview.setVisibility(View.VISIBLE);
        EditText txt = rootView.findViewById(R.id.textAnswer);
        txt.setVisibility(View.GONE);
        try {
            answersListview = surveysViews.get(this.index).getAnswersListview();
            answersAdapter = surveysViews.get(this.index).getAnswersAdapter();
            list = surveysViews.get(this.index).getList();

            // The binder makes every bound view visible and returns false, so SimpleAdapter still
            // binds the value itself: text for MainText, and the Boolean "checked" as the radio or
            // check state.
            answersAdapter.setViewBinder(new SimpleAdapter.ViewBinder() {

                @Override
                public boolean setViewValue(View view, Object data, String textRepresentation) {
                    view.setVisibility(View.VISIBLE);
                    return false;
                }
            });

            answersListview.setAdapter(answersAdapter);

        } catch (Exception e) {
            // No stored view for this question yet: build its answer list
            list = new ArrayList<>();
            HashMap<String, Object> hmp;
            // This local array hides the answers field inside this block.
            String[] answers = surveyItemList.get(index).getAnswers();
            String[] assignmentId = surveyItemList.get(index).getAssignmentIds();
            // One row per assignment id, paired with answers[i], so answers must have at least as
            // many entries as assignment ids.
            for (int i = 0; i < assignmentId.length; i++) {
                hmp = new HashMap<>();
                hmp.put("key", answers[i]);
                hmp.put("assign", assignmentId[i]);
                list.add(hmp);
            }

            for (HashMap<String, Object> m : list) {
                m.put("checked", false);
            }


            Log.v("surveyListItemType", String.valueOf(surveyItemList.get(this.index).getType()));
            switch (surveyItemList.get(this.index).getType()) {
                case 1:
                    // Binding "checked" to the radio button lets notifyDataSetChanged redraw the
                    // selection from the maps.
                    answersAdapter = new SimpleAdapter(getActivity(), list,
                            R.layout.choices_item, new String[]{"key", "checked"}, new int[]{
                            R.id.MainText, R.id.rb_Choice});
                    break;
                case 2:
                    answersAdapter = new SimpleAdapter(getActivity(), list,
                            R.layout.multi_choices_item, new String[]{"key", "checked"},
                            new int[]{R.id.MainText, R.id.cb_Choice});
                    break;
                default:
                    break;
            }

            answersAdapter.setViewBinder(new SimpleAdapter.ViewBinder() {

                @Override
                public boolean setViewValue(View view, Object data, String textRepresentation) {
                    view.setVisibility(View.VISIBLE);
                    return false;
                }
            });

            answersListview.setAdapter(answersAdapter);

            // The new entry is appended, so it lines up with this.index only on the first,
            // in-order visit.
            SurveyViewItem surveyViewItem = new SurveyViewItem("", answersListview, answersAdapter, list);

            surveysViews.add(surveyViewItem);
        }
        switch (surveyItemList.get(this.index).getType()) {

            case 1:
                answersListview.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
                answersListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position,
                                            long id) {

                        // Single choice clears every flag and resets the background of each
                        // visible child (getChildAt returns null past them), then marks only the
                        // tapped row.
                        for (int i = 0; i < list.size(); i++) {
                            list.get(i).put("checked", false);
                            if (answersListview.getChildAt(i) != null)
                                answersListview.getChildAt(i).setBackgroundColor(getResources().getColor(R.color.darkgrey));
                        }


                        view.setBackgroundColor(getResources().getColor(R.color.ab_end));
                        list.get(position).put("checked", true);
                        answersAdapter.notifyDataSetChanged();
                    }
                });
                break;
            case 2:
                answersListview.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
                answersListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position,
                                            long id) {

                        // Multiple choice toggles the tapped row's flag, background and checkbox
                        // on each tap.
                        CheckBox chk = view.findViewById(R.id.cb_Choice);

                        if ((Boolean) list.get(position).get("checked")) {
                            list.get(position).put("checked", false);
                            view.setBackgroundColor(getResources().getColor(R.color.darkgrey));
                            chk.setChecked(false);
                        } else {
                            view.setBackgroundColor(getResources().getColor(R.color.ab_end));
                            list.get(position).put("checked", true);
                            answersAdapter.notifyDataSetChanged();
                            chk.setChecked(true);
                        }
                    }
                });
                break;
            default:
                break;
        }

    }

    /**
     * Shows the text box instead of the list and restores any text saved for this.index. If none
     * is stored, the lookup throws and an empty placeholder entry is added, which keeps later
     * indices aligned and gives the Next handler a slot to save the text.
     */
    public void initQuesAnsText(View rootView) {

        answersListview = rootView.findViewById(R.id.choices);
        answersListview.setVisibility(View.GONE);
        EditText txt = rootView.findViewById(R.id.textAnswer);
        txt.setVisibility(View.VISIBLE);
        try {
            Log.v("index", String.valueOf(index));
            Log.v("SurveysViewsSize", String.valueOf(surveysViews.size()));

            txt.setText(surveysViews.get(this.index).getAnswerText());
        } catch (Exception e) {
            txt.setText("");
            SurveyViewItem surveyViewItem = new SurveyViewItem("", null, null, null);
            surveysViews.add(surveyViewItem);
        }
    }

    /**
     * Creates the progress dialog, and only when connected shows it and requests the questions
     * after one second. If "status" is false, the fragment is replaced by a no-surveys result;
     * otherwise the questions and survey_id are stored and the question at index is shown.
     */
    public void GetSurvey(final View rootView) {

        Tools.createpdialog(getActivity());
        if (Tools.test_internet_connection(getActivity())) {

            Tools.showpDialog(getActivity());
            final String url_getSurvey = "https://api.provider.example/mobile/getSurvey";

            Log.v("SurveyURL", url_getSurvey);
            Handler mHandler = new Handler();

            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {

                    HashMap<String, String> hashParam = new HashMap<>();
                    DataLoader.getRequest(getActivity(), url_getSurvey, hashParam, new ConnectionDelegate() {
                        @Override
                        public void onConnectionError(int code, String message) {
                            Tools.hidepDialog();
                            // The response can arrive after the fragment is detached; the dialog
                            // is hidden first, then the method returns before using resources or
                            // the activity.
                            if (!isAdded()) return;
                            Tools.msg(getResources().getString(R.string.request_not_sent), getActivity());
                        }

                        @Override
                        public void onConnectionError(ANError error) {
                            Tools.hidepDialog();
                            if (!isAdded()) return;
                            Tools.msg(getResources().getString(R.string.request_not_sent), getActivity());
                        }

                        @Override
                        public void onConnectionSuccess(String object) {

                        }

                        @Override
                        public void onConnectionSuccess(JSONObject object) {
                            Log.d("Response", object.toString());
                            Tools.hidepDialog();
                            if (!isAdded()) return;
                            try {
                                if (!object.getBoolean("status")) {
                                    FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                                    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                                    fragmentTransaction.replace(R.id.frame_container, DisplayResult.newInstance(getActivity().getString(R.string.no_surveys)));
                                    fragmentTransaction.addToBackStack(null);
                                    fragmentTransaction.commit();
                                } else {

                                    JSONObject result = object.getJSONObject("result");
                                    JSONArray questions = result.getJSONArray("Questions");
                                    // Each element of the Questions array becomes one SurveyItem;
                                    // index is still 0 on the first load.
                                    surveyItemList = SurveyManager.JSONParser(questions);
                                    surveyId = result.getInt("survey_id");
                                    initQuesAns(rootView, index);
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                                Tools.msg(getResources().getString(R.string.request_not_sent), getActivity());
                            }

                        }
                    });
                }
            }, 1000L);
        }
    }

    /**
     * Flattens answers and sends them. E.g. "|7/Yes|9/ok" becomes "7/Yes/9/ok" by turning pipes
     * into slashes and dropping the first character. It is then URL-encoded with "+" turned into
     * "%20", so "a b" is sent as "a%20b". If answers is empty, substring(1) throws, and the
     * exception reaches the Next handler's catch.
     */
    public void SendSurvey() {

        Tools.createpdialog(getActivity());

        if (Tools.test_internet_connection(getActivity())) {
            Tools.showpDialog(getActivity());

            try {
                answers = answers.replaceAll("\\|", "/").substring(1);
                Log.v("after answers", answers);
                answers = URLEncoder.encode(answers, "UTF-8").replace("+", "%20");
                Log.v("answers", answers);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            final String url_sendSurvey = "https://api.provider.example/mobile/userAnswers?survey_id=" + surveyId + "&unique_id="
                    + PreferencesHelper.get_user_id(getActivity()) + "&param=" + answers;

            Log.v("SurveyReq", url_sendSurvey);

            Handler mHandler = new Handler();
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {

                    HashMap<String, String> hashParam = new HashMap<>();
                    DataLoader.getRequest(getActivity(), url_sendSurvey, hashParam, new ConnectionDelegate() {
                        @Override
                        public void onConnectionError(int code, String message) {
                            Tools.hidepDialog();
                            if (!isAdded()) return;
                            Tools.msg(getResources().getString(R.string.request_not_sent), getActivity());
                        }

                        @Override
                        public void onConnectionError(ANError error) {
                            Tools.hidepDialog();
                            if (!isAdded()) return;
                            Tools.msg(getResources().getString(R.string.request_not_sent), getActivity());
                        }

                        @Override
                        public void onConnectionSuccess(String object) {

                        }

                        // Any JSON response is treated as success and replaces the fragment with
                        // the survey-sent result, without checking its content.
                        @Override
                        public void onConnectionSuccess(JSONObject object) {
                            Log.d("Response", object.toString());
                            Tools.hidepDialog();
                            if (!isAdded()) return;
                            FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                            fragmentTransaction.replace(R.id.frame_container, DisplayResult.newInstance(getString(R.string.survey_sent)));
                            fragmentTransaction.addToBackStack(null);
                            fragmentTransaction.commit();

                        }
                    });
                }
            }, 1000L);
        }
    }


    public interface OnFragmentInteractionListener {

        public void onFragmentInteraction(Uri uri);
    }

}
