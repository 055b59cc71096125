package com.Solvalio.entity;

public class zhiwei {
	public int  ZwId;      //职位ID
	public String  ZwName;   //职位名称
	public String  ZwCode;   //职位代码
	public String  Pay;      //薪酬待遇
	/**
	 * Counts and ratios are kept as strings, so any arithmetic needs parsing first.
	 */
	public String  LitNum;   //最小开考比例
	public String  ExamUserNum;   //报名人数
	public String  Con;     //基本条件
	public String  Degree;   //文化程度
	public String  UserPost;   //招考对象
	public String  UserArea;   //面向区域
	public String  Other;      //其它
	public String  AddEx;      //补充说明
}
