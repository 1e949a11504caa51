/*
 * Ordered group of questions, appended through addQuestion and read back by index. The group
 * counts as complex when it holds more than one question, and as berry when any question's IsBery
 * flag equals 1.
 */
package com.zalravan.fourskillbefly.model;

import java.util.ArrayList;

public class QGroup {
	public ArrayList<Question> _questions = new ArrayList<Question>();
	
	public Question addQuestion(Question question) {
		_questions.add(question);
		return getLast();
	}
	
	public int getQuestionCount() {
		return _questions.size();
	}

	public Question getQuestion(int idx) {
		return _questions.get(idx);
	}
	
	/**
	 * Returns null only for an empty list.
	 */
	private Question getLast() {
		 int last = _questions.size() - 1;
		 if (last >= 0) {
		   return _questions.get(last);
		 }

		 return null;
	}

	public boolean isBerry() {
		boolean isBery = false;
		
		for(Question question : _questions) {
			if(question.getIsBery().equals("1")) {
				isBery = true;
			}
		}
		
		return isBery;
	}
	
	public boolean isComplex() {
		return _questions.size() > 1;
	}
}
