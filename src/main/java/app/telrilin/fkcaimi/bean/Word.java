/*
 * Holds one character placed in an answer box: which text button it came from, which answer box
 * holds it, and the character itself.
 */
package app.telrilin.fkcaimi.bean;

/**
 * 答案框中的一个字：来自哪个文字按钮，放在哪个答案框
 */
public class Word {
	private int questionIndex;
	private int answerIndex;
	private String word;

	public int getQuestionIndex() {
		return questionIndex;
	}

	public void setQuestionIndex(int questionIndex) {
		this.questionIndex = questionIndex;
	}

	public int getAnswerIndex() {
		return answerIndex;
	}

	public void setAnswerIndex(int answerIndex) {
		this.answerIndex = answerIndex;
	}

	public String getWord() {
		return word;
	}

	public void setWord(String word) {
		this.word = word;
	}
}
