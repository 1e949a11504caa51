/*
 * Serializable container for a report: a list of ReportList rows plus total count, score and
 * answer count, each stored exactly as callers set it, with no totals computed here.
 */
package com.zalravan.fourskillbefly.model;

import java.io.Serializable;
import java.util.ArrayList;

public class Report implements Serializable {

    private ArrayList<ReportList> list = new ArrayList<ReportList>();
    private int TotalCount = 0;
    private int score = 0;
    private int AnswerCount = 0;

    public Report() {
    }

    public void addList(ReportList value) {
        list.add(value);
    }

    public int getListSize() {
        return list.size();
    }

    /**
     * Returns the live list, so changes made through it change the report.
     */
    public ArrayList<ReportList> getList() {
        return list;
    }

    public int getTotalCount() {
        return TotalCount;
    }

    public void setTotalCount(int value) {
        this.TotalCount = value;
    }

    public int getScore() {
        return score;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public int getAnswerCount() {
        return AnswerCount;
    }

    public void setAnswerCount(int answerCount) {
        AnswerCount = answerCount;
    }

}
