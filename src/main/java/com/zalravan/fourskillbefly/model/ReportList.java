/*
 * Serializable report row holding five string fields whose sample defaults remain until the
 * matching setters replace them. The fixed serialVersionUID lets serialized rows be read back
 * while the fields stay compatible.
 */
package com.zalravan.fourskillbefly.model;

import java.io.Serializable;

public class ReportList implements Serializable {

    private static final long serialVersionUID = 4778710351638331654L;

    /**
     * Correctness is kept as a string such as "0", not as a boolean.
     */
    private String Is_Correct = "0";
    private String Class1 = "듣기";
    private String Substance = "내용추론: 점심을 사는 민호와 폴라";
    private String Question_Order = "9";
    private String Source = "1권 33쪽";

    public ReportList() {
    }

    public String getIs_Correct() {
        return Is_Correct;
    }

    public void setIs_Correct(String value) {
        Is_Correct = value;
    }

    public String getClass1() {
        return Class1;
    }

    public void setClass1(String value) {
        Class1 = value;
    }

    public String getSubstance() {
        return Substance;
    }

    public void setSubstance(String value) {
        Substance = value;
    }

    public String getQuestion_Order() {
        return Question_Order;
    }

    public void setQuestion_Order(String value) {
        Question_Order = value;
    }

    public String getSource() {
        return Source;
    }

    public void setSource(String value) {
        Source = value;
    }

    /**
     * Exposes the class's fixed serialization version constant.
     */
    public static long getSerialversionuid() {
        return serialVersionUID;
    }

}
