/*
 * Parses the server's survey questions into SurveyItem objects, splitting the packed assignment
 * ids and answers into string arrays.
 */
package sy.sawaisp.sawapp.controller.managers;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import sy.sawaisp.sawapp.model.items.SurveyItem;

public class SurveyManager {

    /**
     * The regex splits on "|" followed by any run of "^", so "A|^B|C" gives [A, B, C], and
     * String.split drops trailing empty pieces. A JSON error is logged and rethrown, so the caller
     * gets no partial list.
     */
    public static ArrayList<SurveyItem> JSONParser(JSONArray surveyArray) throws JSONException {
        ArrayList<SurveyItem> surveyList = new ArrayList<>();
        try {
            for (int i = 0; i < surveyArray.length(); i++){
                JSONObject o = (JSONObject) surveyArray.get(i);
                SurveyItem item = new SurveyItem(o.getInt("QuestionID"), false, o.getString("QuestionText"),
                        o.getString("AssignmentIDs").split("\\|\\^*"), o.getInt("type"), o.getString("Answers").split("\\|\\^*"));
                surveyList.add(item);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            throw e;
        }
        return surveyList;
    }
}
