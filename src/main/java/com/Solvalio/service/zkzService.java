package com.Solvalio.service;

import com.Solvalio.entity.Exam;
import com.Solvalio.util.BuildUrl;

import java.util.List;

/**
 * Exams open for admission-ticket look-up, from admissionlist.aspx (no parameters, no key).
 * The same shape as certificatelist.aspx; the root element is not checked:
 *   <Exams><ExamTypeId>2</ExamTypeId><ExamTypeName>...</ExamTypeName>
 *   <Exam><ExamId>15</ExamId><ExamName>...</ExamName></Exam>...</Exams>
 * A type (ExamTypeId starts it) goes to the first Exam after it only; wrapping elements such as
 * <ExamType> are ignored.
 */
public class zkzService {
	public static List<Exam> getadmissionlist() throws Exception {
		SyncHttp syncHttp = new SyncHttp();
		String path = BuildUrl.admissionlist();
		String retString = syncHttp.httpGet(path, null);
		return resultslistService.parseXML(retString);
	}
}
