/*
 * Builds request URLs for a set of XML endpoints under one base address. Most methods concatenate
 * their parameter values, with no separators, into a string, pass it to MD5.getMD5, and append the
 * result minus its last two characters as Key. Free-text parameters are mostly URL-encoded as
 * gb2312 and lowercased in the same way in both the key and the query, so the two agree. List,
 * results and info endpoints without parameters return bare URLs with no key.
 */
package com.Solvalio.util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.MessageDigest;

public class BuildUrl {
	public final static String baseUrl = "http://www.solvalio.gov.cn/xml/";
	/**
	 * With NewsTypeId 3, limit 20, page 1, kValue "ab", ExamId 0, the key input is
	 * "3"+"20"+"1"+"ab"+"0" = "3201ab0". Lowercasing turns uppercase percent escapes into
	 * lowercase ones.
	 */
	public static String getNewsByCategory(int NewsTypeId, int limit, int page,String kValue,int ExamId) throws UnsupportedEncodingException {
		String KeyStr;
		KeyStr = Integer.valueOf(NewsTypeId).toString() + Integer.valueOf(limit).toString() + Integer.valueOf(page).toString() + URLEncoder.encode(kValue, "gb2312").toLowerCase() + Integer.valueOf(ExamId).toString();
		KeyStr = MD5.getMD5(KeyStr);
		return baseUrl + "newslist.aspx?NewsTypeId=" + NewsTypeId + "&Ln="+ limit + "&Page=" + page + "&SearStr="+URLEncoder.encode(kValue, "gb2312").toLowerCase()+"&ExamId="+ExamId+"&Key=" +KeyStr.substring(0, KeyStr.length()-2);
	}

	/**
	 * The key input is the id alone, the same scheme newscontent, ruleotherinfo and rulecontent
	 * use.
	 */
	public static String newsotherinfo(int Id) {
		String KeyStr;
		KeyStr = Integer.valueOf(Id).toString();
		KeyStr = MD5.getMD5(KeyStr);
		return baseUrl	+ "newsotherinfo.aspx?id=" + Id + "&Key=" +KeyStr.substring(0, KeyStr.length()-2);
	}

	public static String newscontent(int Id) {
		String KeyStr;
		KeyStr = Integer.valueOf(Id).toString();
		KeyStr = MD5.getMD5(KeyStr);
		return baseUrl	+ "newscontent.aspx?id=" + Id + "&Key="+KeyStr.substring(0, KeyStr.length()-2);
	}
	
	public static String ruletypes() {
		return baseUrl + "ruletypes.aspx";
	}

	/**
	 * The key takes kValue as given plus a literal 0, while the query carries kValue UTF-8 encoded
	 * and has no ExamId: RuleTypeId 2, limit 10, page 1, kValue "x" gives "2101x0".
	 */
	public static String rulelist(int RuleTypeId, int limit, int page,String kValue) throws UnsupportedEncodingException {
		String KeyStr;
		KeyStr = Integer.valueOf(RuleTypeId).toString() + Integer.valueOf(limit).toString() + Integer.valueOf(page).toString() + kValue + 0;
		KeyStr = MD5.getMD5(KeyStr);
		return baseUrl	+ "rulelist.aspx?Id=" + RuleTypeId + "&Ln=" + limit+ "&Page=" + page + "&SearStr="+URLEncoder.encode(kValue, "UTF-8")+"&Key="+KeyStr.substring(0, KeyStr.length()-2);
	}
	
	/**
	 * Like getNewsByCategory, the search text is gb2312-encoded and lowercased in both the key and
	 * the query, with examid last.
	 */
	public static String rulelist(int RuleTypeId, int limit, int page,String kValue,int examid) throws UnsupportedEncodingException {
		String KeyStr;
		KeyStr = Integer.valueOf(RuleTypeId).toString() + Integer.valueOf(limit).toString() + Integer.valueOf(page).toString() + URLEncoder.encode(kValue, "gb2312").toLowerCase() + examid;
		KeyStr = MD5.getMD5(KeyStr);
		return baseUrl	+ "rulelist.aspx?Id=" + RuleTypeId + "&Ln=" + limit+ "&Page=" + page + "&SearStr="+URLEncoder.encode(kValue, "gb2312").toLowerCase()+"&ExamId="+examid+"&Key="+KeyStr.substring(0, KeyStr.length()-2);
	}

	public static String ruleotherinfo(int Id) {
		String KeyStr;
		KeyStr = Integer.valueOf(Id).toString();
		KeyStr = MD5.getMD5(KeyStr);
		return baseUrl	+ "ruleotherinfo.aspx?id=" + Id + "&Key="+KeyStr.substring(0, KeyStr.length()-2);
	}

	public static String rulecontent(int Id) {
		String KeyStr;
		KeyStr = Integer.valueOf(Id).toString();
		KeyStr = MD5.getMD5(KeyStr);
		return baseUrl	+ "rulecontent.aspx?id=" + Id + "&Key="+KeyStr.substring(0, KeyStr.length()-2);
	}
	
	/**
	 * The key is the year followed by Ln, in query order.
	 */
	public static String examplanlist(int SelYear,int Ln){
		String KeyStr;
		KeyStr = Integer.valueOf(SelYear).toString() + Integer.valueOf(Ln).toString();
		KeyStr = MD5.getMD5(KeyStr);
		return baseUrl	+ "examplanlist.aspx?SelYear=" + SelYear + "&Ln="+ Ln + "&Key="+ KeyStr.substring(0, KeyStr.length()-2);
	}
	
	/**
	 * Only Ln goes into the key; SelYear appears in the query alone.
	 */
	public static String examinfolist(int SelYear,int Ln){
		String KeyStr;
		KeyStr = Integer.valueOf(Ln).toString();
		KeyStr = MD5.getMD5(KeyStr);
		return baseUrl	+ "examinfolist.aspx?SelYear=" + SelYear + "&Ln="+ Ln+ "&Key="+ KeyStr.substring(0, KeyStr.length()-2);
	}
	
	/**
	 * The key takes Id, ActTypes, AreaId and Ln in that order.
	 */
	public static String exam(int Id,int ActTypes,int AreaId,int Ln){
		String KeyStr;
		KeyStr = Integer.valueOf(Id).toString() + Integer.valueOf(ActTypes).toString() +Integer.valueOf(AreaId).toString() + Integer.valueOf(Ln).toString();
		KeyStr = MD5.getMD5(KeyStr);
		return baseUrl	+ "exam.aspx?Id=" + Id + "&ActTypes="+ActTypes+ "&AreaId=" + AreaId +"&Ln="+ Ln+ "&Key="+KeyStr.substring(0, KeyStr.length()-2);
	}
	
	/**
	 * SubName enters the key unencoded, while SubKey is encoded and lowercased; in the query both
	 * are gb2312-encoded without lowercasing.
	 */
	public static String exam_post(int ExamId,int DwId,int Page,int Ln,String SubName,String SubKey) throws UnsupportedEncodingException{
		String KeyStr;
		KeyStr = Integer.valueOf(ExamId).toString() + Integer.valueOf(DwId).toString() + Integer.valueOf(Page).toString()+ Integer.valueOf(Ln).toString()+ SubName + URLEncoder.encode(SubKey, "gb2312").toLowerCase();
		KeyStr = MD5.getMD5(KeyStr);
		return baseUrl	+ "exam_post.aspx?Id=" + ExamId + "&DwId="+DwId+ "&Page=" + Page +"&Ln="+ Ln+ "&SubName="+URLEncoder.encode(SubName, "gb2312")+ "&SubKey="+URLEncoder.encode(SubKey, "gb2312")+ "&Key="+KeyStr.substring(0, KeyStr.length()-2);
	}
	
	public static String admissionlist(){
		return baseUrl+"admissionlist.aspx";
	}
	
	/**
	 * resultslist uses the same scheme: type id, year, then the encoded, lowercased TpName, sent
	 * as Id, PrYear and TpName.
	 */
	public static String certificatelist(int ExamTypeId,int Year,String TpName)throws UnsupportedEncodingException{
		String KeyStr;
		KeyStr = Integer.valueOf(ExamTypeId).toString() + Integer.valueOf(Year).toString() + URLEncoder.encode(TpName, "gb2312").toLowerCase();
		KeyStr = MD5.getMD5(KeyStr);
		return baseUrl+ "certificatelist.aspx?Id=" + ExamTypeId + "&PrYear="+Year+ "&TpName=" + URLEncoder.encode(TpName, "gb2312").toLowerCase()+"&Key="+KeyStr.substring(0, KeyStr.length()-2);
	}
	
	/**
	 * The key is the id alone, sent as parameter u; resultschecksub does the same.
	 */
	public static String cartificate_q_vaild(int cid){
		String KeyStr;
		KeyStr =Integer.valueOf(cid).toString();
		KeyStr=MD5.getMD5(KeyStr);
		return baseUrl+"certificatechecksub.aspx?u="+cid+ "&Key="+KeyStr.substring(0, KeyStr.length()-2);
	}
	
	public static String cartificate_q_vaildResult(){
		return baseUrl+"certificate.aspx";
	}
	
	public static String resultslist(int ExamTypeId,int Year,String TpName)throws UnsupportedEncodingException{
		String KeyStr;
		KeyStr = Integer.valueOf(ExamTypeId).toString() + Integer.valueOf(Year).toString() + URLEncoder.encode(TpName, "gb2312").toLowerCase();
		KeyStr = MD5.getMD5(KeyStr);
		return baseUrl+ "resultslist.aspx?Id=" + ExamTypeId + "&PrYear="+Year+ "&TpName=" + URLEncoder.encode(TpName, "gb2312").toLowerCase()+"&Key="+KeyStr.substring(0, KeyStr.length()-2);
	}
	
	public static String  resultschecksub(int cid){
		String KeyStr;
		KeyStr =Integer.valueOf(cid).toString();
		KeyStr=MD5.getMD5(KeyStr);
		return baseUrl+"resultschecksub.aspx?u="+cid+ "&Key="+KeyStr.substring(0, KeyStr.length()-2);
	}
	
	public static String results(){
		return baseUrl+"results.aspx";
	}
	
	public static String getRcList() {
		return baseUrl+"rclist.aspx";
	}

	/**
	 * The id is sent without a Key parameter.
	 */
	public static String getRcInfo(int id) {
		return baseUrl+"rcinfo.aspx?id="+id;
	}
	
	/**
	 * Writes two hex digits per digest byte, high nibble first; masking with 0xf drops sign
	 * extension, so byte -1 gives "ff" and 0x0A gives "0a".
	 */
	private static String getHashString(MessageDigest digest) {
		StringBuilder builder = new StringBuilder();
		for (byte b : digest.digest()) {
			builder.append(Integer.toHexString((b >> 4) & 0xf));
			builder.append(Integer.toHexString(b & 0xf));
		}
		return builder.toString();
	}

}
