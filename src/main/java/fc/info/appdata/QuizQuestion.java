/*
 * A plain holder for one quiz question, filled through setters and read back through getters. Only
 * the title, image, the four answers and the correct answer's number have getters here; id, type
 * and quizStatus can be set but not read back through this class.
 */
package fc.info.appdata;

/**
 * One question from Quiz/List: the title, an optional image address ("" for none), the four
 * answers and the number (1-4) of the correct one.
 */
public class QuizQuestion {
    /**
     * Boxed Integer and Boolean fields start as null rather than 0 or false, so a field whose
     * setter was never called stays null.
     */
    private Integer id, answer, type;
    private String title, image, answerOne, answerTwo, answerThree, answerFour;
    private Boolean quizStatus;

    public void setId(Integer id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getAnswerOne() {
        return answerOne;
    }

    public void setAnswerOne(String answerOne) {
        this.answerOne = answerOne;
    }

    public String getAnswerTwo() {
        return answerTwo;
    }

    public void setAnswerTwo(String answerTwo) {
        this.answerTwo = answerTwo;
    }

    public String getAnswerThree() {
        return answerThree;
    }

    public void setAnswerThree(String answerThree) {
        this.answerThree = answerThree;
    }

    public String getAnswerFour() {
        return answerFour;
    }

    public void setAnswerFour(String answerFour) {
        this.answerFour = answerFour;
    }

    /**
     * Returns null when setAnswer was never called, and unboxing that result to an int would throw
     * a NullPointerException.
     */
    public Integer getAnswer() {
        return answer;
    }

    public void setAnswer(Integer answer) {
        this.answer = answer;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    public void setQuizStatus(Boolean quizStatus) {
        this.quizStatus = quizStatus;
    }
}
