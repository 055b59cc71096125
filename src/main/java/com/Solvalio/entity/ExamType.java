/*
 * Id and name pair for an exam category, held by Exam in its et field; the empty constructor
 * leaves the name null.
 */
package com.Solvalio.entity;

public class ExamType {
	public int ExamTypeId;
	public String ExamTypeName;
	
	public ExamType(int examTypeId, String examTypeName) {
		super();
		ExamTypeId = examTypeId;
		ExamTypeName = examTypeName;
	}
	public ExamType() {
		super();
	}
}
