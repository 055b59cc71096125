package com.Solvalio.service;

import com.Solvalio.entity.Exam;
import com.Solvalio.util.BuildUrl;

import java.util.List;

/**
 * Exams with score look-up for one exam type, year and name text, from
 * resultslist.aspx (BuildUrl.resultslist).
 * The same shape as certificatelist.aspx, so certificatelistService's parser reads it:
 *   <Exams><ExamTypeId>2</ExamTypeId><ExamTypeName>...</ExamTypeName>
 *   <Exam><ExamId>15</ExamId><ExamName>...</ExamName></Exam>...</Exams>
 */
public class resultslistService {
	public static List<Exam> getresultslistQuery(int ExamTypeId, int year, String TpName) throws Exception {
		SyncHttp syncHttp = new SyncHttp();
		String path = BuildUrl.resultslist(ExamTypeId, year, TpName);
		String retString = syncHttp.httpGet(path, null);
		return certificatelistService.parseXML(retString);
	}
}
