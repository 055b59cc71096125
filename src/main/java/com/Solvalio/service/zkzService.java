package com.Solvalio.service;

import com.Solvalio.entity.Exam;
import com.Solvalio.util.BuildUrl;

import java.util.List;

/**
 * Exams open for admission-ticket look-up, from admissionlist.aspx (no parameters, no key).
 * The same shape as certificatelist.aspx, so certificatelistService's parser reads it.
 */
public class zkzService {
	public static List<Exam> getadmissionlist() throws Exception {
		SyncHttp syncHttp = new SyncHttp();
		String path = BuildUrl.admissionlist();
		String retString = syncHttp.httpGet(path, null);
		return certificatelistService.parseXML(retString);
	}
}
