/*
 * The publish date is kept as a raw string; ksInfo_ExamType groups these records in its list.
 */
package com.Solvalio.entity;

/**
 * 考试信息：考试id、考试名称、发布时间
 */
public class ksInfo_Exam {
	public int   ExamId;
	public String ExamName;
	public String PubDate;
}
