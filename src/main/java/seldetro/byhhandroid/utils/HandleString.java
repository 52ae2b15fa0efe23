/*
 * Static helpers that turn raw bulletin-board article text into display strings. One turns a
 * timestamp into a relative description such as minutes, hours, days or weeks ago. Others take the
 * body from the fourth line up to the first "--\n", read the post time and client label from the
 * third line, and split a reply into its own text and the block starting at the first 【 ... 大作中提到
 * quote header. Lines are split on "\n", and where stated also on "<br>".
 */
package seldetro.byhhandroid.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class HandleString {

	private static String dateFormat1 = "yyyy年MM月dd日HH:mm";
	private static String dateFormat2 = "MMM dd HH:mm:ss yyyy";

	/**
	 * 处理时间差
	 * 
	 * @param inputDate
	 *            要比较的时间
	 * @param checkFormat
	 *            输入的日期字符串格式：<br>
	 *            1 --> 「2013年07月18日21:50」<br>
	 *            2 --> 前四个字符之后为「MMM dd HH:mm:ss」，可带年份<br>
	 * @return 时间差的描述；无法解析时返回 null，时间在当前之后时返回输入的日期字符串
	 */
	public static String getTimeDifference(String inputDate, int checkFormat) {
		String result = null;
		
		if (inputDate == null)
			return null;

		long timeLong;

		Date now = new Date(System.currentTimeMillis());

		Date dateInputDate = null;
		Date dateNowDate = null;

		SimpleDateFormat sdf = null;

		// An unknown format code leaves sdf null; the resulting NullPointerException is caught
		// below and the method returns null.
		switch (checkFormat) {
		case ConstantsData.FORMAT_TYPE_ONE:
			sdf = new SimpleDateFormat(dateFormat1, Locale.CHINESE);
			break;
		case ConstantsData.FORMAT_TYPE_TWO:
			// After the first four characters are cut off, a string shorter than 16 characters is
			// taken to lack a year, so the current year is added. For example, "Jul 18 21:50:00"
			// has 15 characters and becomes "Jul 18 21:50:00 2013" when the current year is 2013;
			// getYear counts from 1900.
			inputDate = inputDate.substring(4).trim(); // skip the first four characters
			if (inputDate.length() < 16)
				inputDate = inputDate + " " + Integer.toString(now.getYear() + 1900);
			sdf = new SimpleDateFormat(dateFormat2, Locale.ENGLISH);
			break;
		}

		try {
			// The current time is formatted and then parsed with the same pattern, so it is cut to
			// the same precision as the input. Format 1 has no seconds, so both values are whole
			// minutes.
			String nowDate = sdf.format(now);
			dateInputDate = sdf.parse(inputDate);
			dateNowDate = sdf.parse(nowDate);
		} catch (ParseException e) {
			e.printStackTrace();
		} catch (NullPointerException e) {
			e.printStackTrace();
		}

		if (dateInputDate == null || dateNowDate == null)
			result = null;
		else {
			timeLong = dateNowDate.getTime() - dateInputDate.getTime();

			// A time in the future returns the input string as it was rewritten above, which for
			// format 2 is trimmed and may have a year added.
			if (timeLong < 0)
				result = inputDate;
			else if (timeLong < 60 * 1000L) // < 1 min
				result = "刚刚";
			else if (timeLong < 1 * 60 * 60 * 1000L) { // < 1 hour
				timeLong = timeLong / 1000 / 60;
				result = timeLong + "分钟前";
			} else if (timeLong < 24 * 60 * 60 * 1000L) { // < 1
															// day
				timeLong = timeLong / 60 / 60 / 1000;
				result = timeLong + "小时前";
			} else { // >= 1 day
				// All of these divisions are integer divisions, so they round down. For example,
				// 10 days gives 10/7 = "1周前", 45 days gives 45/30 = "1月前", and 90 minutes is
				// already past the hour branch above, giving "1小时前".
				timeLong = timeLong / 1000 / 60 / 60 / 24;
				if (timeLong < 7)
					result = timeLong + "天前";
				else if (timeLong < 30)
					result = timeLong / 7 + "周前";
				else if (timeLong < 365)
					result = timeLong / 30 + "月前";
				else
					result = timeLong / 365 + "年前";
			}
		}

		return result;
	}
	
	public static String handleArticleDetail(String rawdata) {
		// Only the text before the first "--\n" is used. Every line kept gets a trailing "<br>",
		// the last one too, and fewer than four lines give an empty string.
		String arr[] = rawdata.split("--\\n")[0].split("\\n");
		StringBuffer sb = new StringBuffer();
		for(int i=3; i<arr.length; i++) {	//从第四行开始
			sb.append(arr[i] + "<br>");
		}
		return sb.toString();
	}

	public static String getPostTime(String rawData) {
		int begin = 0, end = 0;
		String arr[] = rawData.split("\\n");
		// If '(' or ')' appears more than once, the last of each wins. The substring starts just
		// after '(' and stops 7 characters before ')'.
		for(int i=0; i<arr[2].length(); i++) {
			if (arr[2].charAt(i) == '(')
				begin = i+1;
			else if (arr[2].charAt(i) == ')')
				end = i-7;	//去掉右括号前的7个字符
		}
		return arr[2].substring(begin, end);
	}

	public static String getClientType(String article) {
		String clientType = "";
		String[] array = article.split("\\n");
		String thirdLine = array[2];
		// A third line with no ", " leaves clientType empty. In that case only a third line that
		// is exactly "站内信件" gets a label, and any unrecognised second field is returned as it
		// stands.
		String[] fields = thirdLine.split(", ");
		
		if(fields.length>=2){
			clientType = fields[1];
		}
				
		if (clientType.equals("安卓客户端")) {
			clientType = "来自 Android";
		} else if (clientType.equals("苹果客户端")) {
			clientType = "来自 iPhone";
		} else if (clientType.equals("Web发表")) {
			clientType = "来自 Web";
		} else if (clientType.equals("白云桌面")) {
			clientType = "来自 白云桌面";
		}
		else if(thirdLine.equals("站内信件")){
			clientType = "来自 站内信件";
		}
		return clientType;
	}

	public static String handleArticleSummary(String rawData) {
		// If there is no "--\n", the whole string is returned.
		String resultArticle =  rawData.split("--\\n")[0];
		return resultArticle;
	}

	public static String getReplyDetail(String article) {

		String[] array = article.split("<br>|\\n");
		StringBuffer stringBuffer = new StringBuffer();
		// Collection stops at the first quote header, and that header is left out. Every line kept
		// ends in "\n".
		for (String str : array) {
			if (str.startsWith("【") && str.contains("大作中提到")) {
				break;
			}
			stringBuffer.append(str + "\n");
		}
		return stringBuffer.toString();
	}

	/**
	 * 从回复文章中得到对该回复的摘要
	 * 
	 * @param reply
	 * @return
	 */
	public static String getReplySummary(String reply) {
		return getReplySummary(reply, null);
	}

	/**
	 * 从回复文章中得到对该回复的摘要
	 * 
	 * @param reply
	 * @param masterPostAuthor 主贴作者
	 * @return
	 */
	public static String getReplySummary(String reply, String masterPostAuthor) {
		String result = null;
		int index = 0;
		String[] array = reply.split("<br>|\\n");
		StringBuffer stringBuffer = new StringBuffer();
		int i;
		// 找到第一个【在 开始的行
		for (i = 0; i < array.length; i++) {
			if (array[i].startsWith("【") && array[i].contains("大作中提到")) {
				index = i;
				break;
			}
		}
		// 如果存在
		if (i != array.length) {
			// 引用的是主贴作者时不生成摘要
			if (masterPostAuthor == null
					|| !array[index].contains(" " + masterPostAuthor + " ")) {
				for (i = index; i < array.length; i++) {
					stringBuffer.append(array[i]).append("\n");
				}
				result = stringBuffer.toString();
			}
		}
		return result;
	}

	public static String getSummary(String rawData) {
		StringBuffer stringBuffer = new StringBuffer();
		// j counts the pieces seen since the last quote header; the header resets it to 0 after it
		// has been counted. For pieces [header, a, b, c, d], the header leaves j at 0 and a, b, c
		// bring it to 3. The loop then stops, d is skipped and the omission note is added.
		String[] array = rawData.split("<br>");
		int j = 0;
		for (String str : array) {
			// A piece that already contains a newline is appended without an extra "\n".
			if (!str.contains("\n"))
				stringBuffer.append(": " + str).append("\n");
			else
				stringBuffer.append(": ").append(str);
			j++;
			if (str.contains("大作中提到"))
				j = 0;
			if (j >= 3)
				break;
		}
		if (j >= 3)
			stringBuffer.append(": (以下引言省略...)");
		return stringBuffer.toString();
	}
}
