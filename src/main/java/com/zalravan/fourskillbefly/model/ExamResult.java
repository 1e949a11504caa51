/*
 * Collects a learner's answers for one exam into a fixed array and derives scoring and submission
 * data from it. setTotalCount must run first: it allocates the array of that size, and the add,
 * count and string methods all index into it. addExamAnswer places an answer at its 1-based
 * question slot and keeps fScore as a running total of 100/totalCount per correct answer, while
 * addExamAnswerForWrong appends answers in arrival order through answerList. getAnswerChk decides
 * whether a stored answer holds real input, and the string builders use it to include or omit the
 * user's answer.
 */
package com.zalravan.fourskillbefly.model;

import android.util.Log;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.ArrayList;

public class ExamResult 
{
	private String bIsKwon = "0"; // 어법 포함 여부
	private int iAttendBery = 5;
	private String iRestudyCnt = "3001";
	private int iStudyBery = 1;
	/**
	 * Integer points, so a perfect score can fall short of 100: with totalCount 3 each correct
	 * answer adds 100/3 = 33, and three correct give 99.
	 */
	private int fScore = 0;
	
	/**
	 * Null until setTotalCount; addExamAnswer fills slot index-1, so question 1 lives at 0.
	 */
	private ExamAnswer[] answerData = null;
	private ArrayList<ExamAnswer> answerList = new ArrayList<ExamAnswer>();
	/**
	 * "-1" means no answer has arrived yet; the first answer added through either add method
	 * replaces it with that answer's qOrder, and later answers leave it alone.
	 */
	private String start_num = "-1";//예제 시작 번호
	private int iAnswerCount = 0;
	private int totalCount = 0;//예제 갯수
	
	private String estkind = "1", iECode ="0", iStatus = "0", iPCode = "22850";
	
	private String Study_Code = "22850";
	
	/**
	 * index is 1-based and must lie in 1..totalCount, otherwise the array access throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public void addExamAnswer(int index, ExamAnswer answerData)
	{
		FirebaseCrashlytics.getInstance().log("addExamAnswer index : " + index);
		FirebaseCrashlytics.getInstance().log("addExamAnswer answerData.size : " + this.answerData.length);
		FirebaseCrashlytics.getInstance().log("iAnswerCount iAnswerCount.size : " + iAnswerCount);

		if (answerData != null && this.answerData != null)
		{
			//예제 시작 번호
			if("-1".equals(start_num))
			{
				this.start_num = answerData.getqOrder();
			}
			
			// 같은 문항을 다시 채점하면 (저장 재시도, 시험 중 답 고치기) 앞 답의 점수를 먼저 뺀다
			if(this.answerData[index-1] != null && this.answerData[index-1].getAnswerChk().equals("1"))
			{
				// Example with totalCount 4: a correct answer gave 25; replacing it with a wrong
				// one subtracts 25 and adds nothing, leaving 0, while replacing it with another
				// correct one nets 25 again.
				fScore -= 100/totalCount;
			}
			
			if(answerData.getAnswerChk().equals("1"))
			{
				fScore += 100/totalCount;
			}
			
			this.answerData[index-1] = answerData;
    		Log.i("로그 (addExamAnswer)", " str : " + getAnswerDataStr());
		}
	}
	
	/**
	 * Fills slots from 0 in arrival order regardless of qOrder and never subtracts an earlier
	 * score, so the same question added twice scores twice; more than totalCount calls overflow
	 * the array.
	 */
	public void addExamAnswerForWrong(ExamAnswer answerData)
	{
		if (answerData != null && this.answerData != null)
		{
			//예제 시작 번호
			if("-1".equals(start_num))
			{
				this.start_num = answerData.getqOrder();
			}
			
			if(answerData.getAnswerChk().equals("1"))
			{
				fScore += 100/totalCount;
			}
			
			answerList.add(answerData);
			
			// Recopies the whole list each time; the earlier slots get the same objects back, so
			// only the newest slot actually changes.
			for(int i = 0; i < answerList.size(); i++)
			{
				this.answerData[i] = answerList.get(i);
			}
		}
	}
	
	//문제를 모두 풀었는지 판단
	public boolean isAllAnswerChk() 
	{
		// Checks presence only, so an answer stored with an empty user answer still counts as
		// done.
		for (int i = 0; i < totalCount; i++) 
		{
			if(answerData[i] == null)
			{
				return false;	
			}
		}
		
		return true;
	}
	
	//답 입력 여부 확인 (3,5,7 다중선택형은 ^로 나뉜 칸을 모두 확인)
	public boolean getAnswerChk(int index)
	{
		int emp = 1;
        
		if(answerData[index] != null )
		{
			//주관식만 check
			if (!(answerData[index].getQType().equals(Question.QTYPE_DRAG) || answerData[index].getQType().equals(Question.QTYPE_INPUT) || answerData[index].getQType().equals(Question.QTYPE_KEYBOARD))) 
			{
				// These types count as answered when anything besides ^ remains: "^^" becomes ""
				// and is unanswered, while "2^" becomes "2" and is answered.
				String str = answerData[index].getUserAnswer().replaceAll("\\^", "");
				
				if (str.equals("") || str.length() < 0) 
				{
					emp = 0;
				}
				else 
				{
					emp = 1;
				}
			}
			// 사용자가 입력한 값(정답)을 ^를 기준으로 잘라서 글자가 없다면 정답 체크 하지 않도록 함.
			else 
			{
				//빈 칸이 하나라도 있으면 답이 없는 것으로 처리
				String tempStr = answerData[index].getUserAnswer();
				int startIndex = -1;
				int electAnser = 0;
	
				do
				{
					startIndex = tempStr.indexOf("^", startIndex + 1);
					if(startIndex != -1)
					{
						electAnser = electAnser + 1;
					}
				}while(startIndex != -1);
				
				tempStr = tempStr.trim();
				// The positive limit makes split keep trailing empty boxes: "a^b" gives [a, b] and
				// passes, while "a^" gives [a, ""] and "a^^c" gives [a, "", c], and both fail; the
				// trim can also empty a leading box, as " ^a" becomes ["", "a"].
				String[] answerBoxes = tempStr.split("\\^", electAnser + 1);	
				boolean checker = true;
				for(int i=0; i<answerBoxes.length;i++)
				{
					if(answerBoxes[i].equals(""))
						checker = false;
				}
				if(checker)
				{
					emp = 1;
				}
				else
				{
					emp = 0;
				}
			}
		}
		
		//답이 없는 예제는 정답 체크하지 않음
		if(answerData[index] == null){
			return false;
		}
		
		if(emp == 0)
		{
			return false;
		}
		else 
		{
			return true;
		}		
	}
	
	/**
	 * Returns the live array, not a copy, so writes through it change this result's state.
	 */
	public ExamAnswer[] getAnswerData()
	{
		return answerData;
	}
	
	/**
	 * True only when all totalCount slots are null, and also when totalCount is 0.
	 */
	public boolean getAnswerEmpty()
	{
		int c = 0;
		
		for(int i = 0; i < totalCount; i++)
		{
			if(answerData[i] != null)
			{
				c++;
			}
		}
		
		if(c > 0)
		{
			return false;
		}
		else 
		{
			return true;
		}
	}
	
	/**
	 * Counts null slots only; a stored answer that is blank is not counted as empty here.
	 */
	public int getAnswerEmptyCnt()
	{
		int c = 0;
		
		for(int i = 0; i < totalCount; i++)
		{
			if(answerData[i] == null)
			{
				c++;
			}
		}
		return c;
	}
	
	/**
	 * Each stored answer contributes getDivisionStr, then qOrder_ and AnswerChk_, then the user
	 * answer only when getAnswerChk passes; null slots add nothing and "_qst_" ends the string, so
	 * with no answers the result is just "_qst_".
	 */
	public String getAnswerDataStr()
	{
		String str = "";
		
		for(int i = 0; i < totalCount; i++)
		{
			if(answerData[i] != null)
			{
				str += answerData[i].getDivisionStr();
				str += answerData[i].getqOrder() + "_";
				str += answerData[i].getAnswerChk() + "_";
				if(getAnswerChk(i))
				{
					str += answerData[i].getUserAnswer();
				}
			}
		}
		str += "_qst_";
		
		return str;
	}
	
	/**
	 * Same layout with QCode_ and WithTime_ added after qOrder, and "-1" in place of a blank
	 * answer: qOrder 3, QCode 10, WithTime 5, chk 0 and a blank answer give the division string
	 * followed by 3_10_5_0_-1.
	 */
	public String getSemesterAnswerDataStr()
	{
		String str = "";
		
		for(int i = 0; i < totalCount; i++)
		{
			if(answerData[i] != null)
			{
				str += answerData[i].getDivisionStr();
				str += answerData[i].getqOrder() + "_";
				str += answerData[i].getQCode() + "_";
				str += answerData[i].getWithTime() + "_";
				str += answerData[i].getAnswerChk() + "_";

				//답이 없으면 -1을 보냄
				if(getAnswerChk(i))
				{
					str += answerData[i].getUserAnswer();
				}
				else
				{
					str += "-1";
				}
			}
		}
		str += "_qst_";
		return str;
	}
	
	/**
	 * The array length, equal to totalCount once setTotalCount has run.
	 */
	public int getSize() {
		return answerData.length;
	}
	
	public String getbIsKwon() {
		return bIsKwon;
	}
	
	public void setbIsKwon(String bIsKwon) {
		this.bIsKwon = bIsKwon;
	}
	
	public int getiAttendBery() {
		return iAttendBery;
	}
	
	public void setiAttendBery(int iAttendBery) {
		this.iAttendBery = iAttendBery;
	}
	
	public String getiRestudyCnt() {
		return iRestudyCnt;
	}
	
	public void setiRestudyCnt(String iRestudyCnt) {
		this.iRestudyCnt = iRestudyCnt;
	}
	
	/**
	 * Ignores the iStudyBery field and returns two per correct answer, so four correct give 8; an
	 * AnswerChk that is not an integer throws inside the try, ending the loop, and the count
	 * reached so far is still doubled and returned.
	 */
	public int getiStudyBery() {
		int count = 0;
		
		try
		{
			for(int i = 0; i < totalCount; i++)
			{
				if(answerData[i] != null && Integer.parseInt(answerData[i].getAnswerChk()) == 1)
				{
					count++;
				}
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		
		return count * 2;
	}
	
	public int getfScore() {
		return fScore;
	}
	
	/**
	 * Overwrites the running total; later add calls keep adding to and subtracting from the new
	 * value.
	 */
	public void setfScore(int fScore) {
		this.fScore = fScore;
	}
	
	public String getStart_num() {
		return start_num;
	}
	
	public void setStart_num(String start_num) {
		this.start_num = start_num;
	}
	
	//답이 입력된 예제 수 (3,5,7 다중선택형은 빈 칸이 없어야 입력된 것으로 셈)
	public int getiAnswerCount() 
	{
		// Recomputed from scratch on every call, so a value passed to setiAnswerCount lasts only
		// until the next call here; the rules match getAnswerChk, but the loop runs over the whole
		// array length.
		this.iAnswerCount = 0;
		
		for (int index = 0; index < answerData.length; index++) 
		{
			if (answerData[index] != null) 
			{
				if(((answerData[index].getQType().equals(Question.QTYPE_DRAG) || answerData[index].getQType().equals(Question.QTYPE_INPUT) || answerData[index].getQType().equals(Question.QTYPE_KEYBOARD))))
				{
					String tempStr = answerData[index].getUserAnswer();
					int startIndex = -1;
					int electAnser = 0;

					do
					{
						startIndex = tempStr.indexOf("^", startIndex + 1);
						if(startIndex != -1)
						{
							electAnser = electAnser + 1;
						}

					}while(startIndex != -1);

					tempStr = tempStr.trim();
					String[] answerBoxes = tempStr.split("\\^", electAnser + 1);
					
					boolean checker = true;
					for(int i=0; i<answerBoxes.length;i++)
					{
						if(answerBoxes[i].equals(""))
						{
							checker = false;
						}
					}
					if(checker)
					{
						this.iAnswerCount = this.iAnswerCount + 1;
					}
				}
				else
				{
					String str = answerData[index].getUserAnswer().replaceAll("\\^", "");
					if (str.equals("") || str.length() < 0) 
					{
						
					}
					else 
					{
						this.iAnswerCount = this.iAnswerCount + 1;
					}
				}
			}
		}
		
		return iAnswerCount;
	}
	
	public void setiAnswerCount(int iAnswerCount) {
		this.iAnswerCount = iAnswerCount;
	}
	
	public String getEstkind() {
		return estkind;
	}
	
	public void setEstkind(String estkind) {
		this.estkind = estkind;
	}
	
	public String getiECode() {
		return iECode;
	}
	
	public void setiECode(String iECode) {
		this.iECode = iECode;
	}
	
	public String getiStatus() {
		return iStatus;
	}
	
	public void setiStatus(String iStatus) {
		this.iStatus = iStatus;
	}
	
	public String getiPCode() {
		return iPCode;
	}
	
	public void setiPCode(String iPCode) {
		this.iPCode = iPCode;
	}
	
	public int getTotalCount() {
		return totalCount;
	}
	
	public void setTotalCount(int totalCount) 
	{
		// Allocates a fresh array, discarding every stored answer, while fScore, start_num and
		// answerList are not reset; a negative count throws NegativeArraySizeException.
		this.answerData = new ExamAnswer[totalCount];
		this.totalCount = totalCount;
	}

	public String getStudy_Code() {
		return Study_Code;
	}

	public void setStudy_Code(String study_Code) {
		Study_Code = study_Code;
	}
}
