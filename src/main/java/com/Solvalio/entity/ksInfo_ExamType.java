/*
 * Groups exams under one category; both constructors leave ksList null, so callers must assign a
 * list before reading it.
 */
package com.Solvalio.entity;

import java.util.List;

/**
 * 考试信息类别：考试分类id、考试分类名称、考试列表
 */
public class ksInfo_ExamType {
	public int ExamTypeId;
	public String ExamTypeName;
	public List<ksInfo_Exam> ksList;//存放考试列表信息
	public ksInfo_ExamType(int examTypeId, String examTypeName) {
		super();
		ExamTypeId = examTypeId;
		ExamTypeName = examTypeName;
	}
	public ksInfo_ExamType() {
		super();
	}
	
}
