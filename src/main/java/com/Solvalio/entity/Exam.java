/*
 * Mutable exam record with public fields; its dates stay as raw strings and its type is a nested
 * ExamType.
 */
package com.Solvalio.entity;

public class Exam {
	 public int ExamId;
	 public String  ExamName;
	 public String  ExamBDate;
	 public String  ExamEDate;
	 public String  EnterBDate;
	 public String  EnterEDate;
	 public ExamType et;
	 public String Url;
}
