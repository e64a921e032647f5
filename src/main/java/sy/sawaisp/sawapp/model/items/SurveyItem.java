package sy.sawaisp.sawapp.model.items;

/**
 * One survey question: its id, whether it was shown, its text, the assignment ids and answers
 * split from the server's lists, and its type (1, 2 or 3).
 */
public class SurveyItem {
    private int questionId;
    private boolean viewed;
    private String questionText;
    private String[] assignmentIds;
    private int type;
    private String[] answers;

    public SurveyItem(int questionId, boolean viewed, String questionText, String[] assignmentIds, int type, String[] answers) {
        this.questionId = questionId;
        this.viewed = viewed;
        this.questionText = questionText;
        this.assignmentIds = assignmentIds;
        this.type = type;
        this.answers = answers;
    }

    public String getQuestionText() {
        return questionText;
    }

    public void setViewed(boolean viewed) {
        this.viewed = viewed;
    }

    public String[] getAssignmentIds() {
        return assignmentIds;
    }

    public int getType() {
        return type;
    }

    public String[] getAnswers() {
        return answers;
    }
}
