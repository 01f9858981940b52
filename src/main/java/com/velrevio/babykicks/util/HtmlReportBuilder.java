/*
 * Builds HTML reports of pregnancy dates and kick-count sessions for export, appending all output
 * to one static StringBuilder that every builder method returns. No builder empties that buffer,
 * so callers must call clearHtml between reports or the new report follows the old one. Profile
 * dates come from the DatabaseManager cached in db on first use. Stored times are seconds that the
 * format helpers turn into epoch milliseconds and render as dates, times, week-and-day spans and
 * week date ranges.
 */
package com.velrevio.babykicks.util;

import android.content.Context;

import com.velrevio.babykicks.R;
import com.velrevio.babykicks.entity.ZKicks;
import com.velrevio.babykicks.entity.ZLogs;
import com.velrevio.babykicks.entity.ZProfile;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class HtmlReportBuilder {

	/**
	 * Shared output for all builders; each call appends to this one object and returns it, so a
	 * returned reference also changes when a later report is built.
	 */
	static StringBuilder html = new StringBuilder();
	/**
	 * Taken lazily from the first Context passed to buildHistoryReport or buildKicksReport and
	 * reused afterwards.
	 */
	static DatabaseManager db;

	// 清空html数据
	public static void clearHtml() {
		// Resets the shared buffer to empty so the next report starts without earlier output.
		html.delete(0, html.length());
	}

	// 导出全部数据
	public static StringBuilder buildHistoryReport(Context context, List<ZLogs> list) {
		if (db == null) {
			db = DatabaseManager.getInstance(context);
		}
		ZProfile zprofile = db.getProfile();
		// ZPERIOD and ZDUEDATE hold seconds; times 1000 plus TimeUtils.getReferenceMillis gives epoch
		// milliseconds. Zero means unset and falls back to now.
		double pregStart = zprofile.getZPERIOD() * 1000 + TimeUtils.getReferenceMillis();
		double dueDate;
		if (zprofile.getZPERIOD() == 0) {
			pregStart = System.currentTimeMillis();
		}
		if (zprofile.getZDUEDATE() == 0) {
			dueDate = System.currentTimeMillis();
		} else {
			dueDate = zprofile.getZDUEDATE() * 1000 + TimeUtils.getReferenceMillis();
		}
		// One medium-date formatter renders both the period date and the due date.
		SimpleDateFormat formatter = DateFormatter.getMediumDate(context);
		html.append("<font color=\"#999999\">" + context.getString(R.string.LastMenstrualPeriod) + "</font> <font color=\"#FFB9B9\">"
				+ formatter.format(pregStart) + "</font> <br>");
		html.append("<font color=\"#999999\">" + context.getString(R.string.DueDate) + "</font> <font color=\"#FFB9B9\">"
				+ formatter.format(dueDate) + "</font> <br>");
		// Age is now minus pregStart and days left is dueDate minus now, each cast to long
		// milliseconds. A due date already past gives zero or a negative day count.
		html.append("<font color=\"#999999\">" + context.getString(R.string.Youarein) + " <font color=\"#FFB9B9\">"
				+ formatWeeksAndDays((long) (System.currentTimeMillis() - pregStart), context) + "</font>, "
				+ context.getString(R.string.beforeduedatethereare) + "<font color=\"#FFB9B9\"> "
				+ formatDays((long) (dueDate - System.currentTimeMillis()), context) + "</font>." + "</font><br><br/>");
		// The list mixes null markers with logs. A null starts a week section: its week number
		// comes from the next entry's ZWEEKDAY, then the heading, page head and table header are
		// written. A log followed by a null closes its table first. So every null must be followed
		// by a log, and a null as the last entry makes list.get(i + 1) throw
		// IndexOutOfBoundsException.
		for (int i = 0; i < list.size(); i++) {

			ZLogs zLogs = list.get(i);
			if (zLogs != null) {
				// A log without ZATTRIBUTE shows the localized Active label.
				String ZATTRIBUTE = null;
				if (zLogs.getZATTRIBUTE() == null) {
					ZATTRIBUTE = context.getString(R.string.Active);
				} else {
					ZATTRIBUTE = zLogs.getZATTRIBUTE();
				}
				// Four cells per log: date, start time, ZATTRIBUTE under the Duration heading, and
				// ZCOUNT under the number-of-kicks heading.
				html.append("<tr id='b' style=height:50px><td  style=\"word-break : break-word \"><font size=\"2\">"
						+ formatStartDate(zLogs.getZSTARTTIME(), context) + "</font></td>"
						+ "<td  style=\"word-break : break-word \"><font size=\"2\">"
						+ formatStartTime(zLogs.getZSTARTTIME(), context) + "</font></td>" + "<td><font size=\"2\">"
						+ ZATTRIBUTE + "</font></td>" + "<td><font size=\"2\">" + zLogs.getZCOUNT() + "</font></td></tr>");
				// 判断 ：       如果list第i+1项数据为空，则添加表尾
				if (i < list.size() - 1) {
					if (null == list.get(i + 1)) {
						html.append("</table>");
						html.append("</body></html>");
					}
				}

			} else {
				// ZWEEKDAY must be an integer string, because Integer.valueOf parses it as the
				// week number for formatWeekRange.
				String ZWEEKDAY = list.get(i + 1).getZWEEKDAY();
				html.append("<font size=\"4\" color=\"#FFB9B9\">" + ZWEEKDAY + " " + context.getString(R.string.Week)
						+ " </font><font color=\"#999999\">(" + formatWeekRange(Integer.valueOf(ZWEEKDAY), (long) pregStart, context) + ")</font>");

				// The page head and table opening come after the week heading text, so each
				// section's heading sits just before its own table markup.
				html.append(
						"<!DOCTYPE html><html><head><style type='text/css'>*{outline: 0px solid transparent; -webkit-text-fill-color: transparent;text-shadow: 0px 0px 0px; }table{ border-collapse:collapse;}table,td{margin:0;padding: 5px;border: 1px solid rgb(226,228,228);}td{text-align:center;vertical-align:center;white-space: normal;} #a{color:rgb(255,185,185)}#b{color:rgb(153,153,153)}p{ margin:0px;}</style><meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\" /></head><body contenteditable='false';><table style=\"TABLE-LAYOUT: fixed; WORD-BREAK: break-all; WORD-WRAP: break-word \" width=\"100%\" bgcolor=#ffffff>");

				Locale locale = AppUtils.getAppLocale(context);
				// The Russian locale gets column widths of 20, 20, 40 and 20 percent, which makes
				// Duration the widest column. Other locales use the 30 percent header below.
				if (locale.toString().equals(new Locale("ru").toString())) {
					html.append("<tr id='a' bgcolor=\"#FDE3E3\" >" + "<th style=\"width:20% \" style=height:30px>" + context.getString(R.string.Date)
							+ "</th>" + "<th style=\"width:20%;word-break : break-word \" style=height:30px >"
							+ context.getString(R.string.StartTime) + "</th>" + "<th  style=\"width:40% \" style=height:30px >"
							+ context.getString(R.string.Duration) + "</th>" + "<th style=\"width:20%;word-break : break-word\">"
							+ context.getString(R.string.NumofKicks) + "</th></tr>");
				} else {
					html.append("<tr id='a' bgcolor=\"#FDE3E3\" >" + "<th  style=height:30px style=width:30% >" + context.getString(R.string.Date)
							+ "</th>" + "<th style=\"word-break : break-word \" style=height:30px style=width:30%  >"
							+ context.getString(R.string.StartTime) + "</th>" + "<th  style=height:30px style=width:30% >"
							+ context.getString(R.string.Duration) + "</th>" + "<th style=\"word-break : break-word \" style=height:30px style=width:30% >"
							+ context.getString(R.string.NumofKicks) + "</th></tr>");
				}
			}

		}

		// Closes the last open table and adds the footer note. This also runs for an empty list,
		// which leaves just the profile lines and the footer.
		html.append("</table></body></html><br><br/>");
		html.append("<font color=\"#999999\">" + context.getString(R.string.TheDataisCreated) + "</font><font color=\"#0066ff\"> "
				+ context.getString(R.string.htmlcreated) + "</font>");
		return html;
	}

	// 导出过程数据
	public static StringBuilder buildKicksReport(Context context, ZLogs zLogs, int type) {

		// name and icon are parallel lists: the photo file name at index j of icon maps to the
		// localized movement label at the same index of name, so their order must stay in step.
		List<String> name = new ArrayList<String>();
		name.add(context.getString(R.string.Flutter));
		name.add(context.getString(R.string.Jab));
		name.add(context.getString(R.string.Roll));
		name.add(context.getString(R.string.Swish));
		name.add(context.getString(R.string.Turn));
		name.add(context.getString(R.string.Twist));
		name.add(context.getString(R.string.Uncertain));
		List<String> icon = new ArrayList<String>();
		icon.add("Flutter.png");
		icon.add("Jab.png");
		icon.add("Roll.png");
		icon.add("Swish.png");
		icon.add("Turn.png");
		icon.add("Twist.png");
		icon.add("Uncertain.png"); 

		if (db == null) {
			db = DatabaseManager.getInstance(context);
		}
		ZProfile zprofile = db.getProfile();
		// pregStart and dueDate use the same rule as buildHistoryReport: stored seconds become
		// milliseconds, and zero falls back to now.
		double pregStart = zprofile.getZPERIOD() * 1000 + TimeUtils.getReferenceMillis();
		double dueDate = zprofile.getZPERIOD() * 1000 + TimeUtils.getReferenceMillis();
		if (zprofile.getZPERIOD() == 0) {
			pregStart = System.currentTimeMillis();
		} else {
			pregStart = zprofile.getZPERIOD() * 1000 + TimeUtils.getReferenceMillis();
		}
		if (zprofile.getZDUEDATE() == 0) {
			dueDate = System.currentTimeMillis();
		} else {
			dueDate = zprofile.getZDUEDATE() * 1000 + TimeUtils.getReferenceMillis();
		}
		// Kicks are fetched by the log's primary key, passed as a string.
		List<ZKicks> list = db.getKicks(String.valueOf(zLogs.getZ_PK()));
		SimpleDateFormat formatter = DateFormatter.getMediumDate(context);
		// Here the page head is written first, then the profile lines and session heading, then
		// the header row.
		html.append("<!DOCTYPE html><html><head><style type='text/css'>*{outline: 0px solid transparent; -webkit-text-fill-color: transparent;text-shadow: 0px 0px 0px; }table{ border-collapse:collapse;}table,td{ margin:0;padding: 5px;border: 1px solid rgb(226,228,228);}td{text-align:center;vertical-align:center;white-space: normal;} #a{color:rgb(255,185,185)}#b{color:rgb(153,153,153)}p{ margin:0px;}</style><meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\" /></head><body contenteditable='false';><table style=\"TABLE-LAYOUT: fixed; WORD-WRAP: break-word \" width=\"100%\" bgcolor=#ffffff>");

		html.append("<font color=\"#999999\">" + context.getString(R.string.LastMenstrualPeriod) + "</font><font color=\"#FFB9B9\"> "
				+ formatter.format(pregStart) + "</font> <br>");
		html.append("<font color=\"#999999\">" + context.getString(R.string.DueDate) + "</font><font color=\"#FFB9B9\"> " + formatter.format(dueDate)
				+ "</font> <br>");
		html.append("<font color=\"#999999\">" + context.getString(R.string.Youarein) + " <font color=\"#FFB9B9\">"
				+ formatWeeksAndDays((long) (System.currentTimeMillis() - pregStart), context) + "</font>, "
				+ context.getString(R.string.beforeduedatethereare) + "<font color=\"#FFB9B9\"> "
				+ formatDays((long) (dueDate - System.currentTimeMillis()), context) + "</font>." + "</font><br><br/>");

		// 时间
		double sessionStart = zLogs.getZSTARTTIME() * 1000 + TimeUtils.getReferenceMillis();
		String sessionDate = formatter.format(sessionStart);
		// The session's pregnancy age is measured from the period date to the session start, not
		// to now.
		double ageAtSession = (sessionStart - pregStart);
		String ageText = formatWeeksAndDays((long) ageAtSession, context);
		html.append("<font size=\"4\" color=\"#FFB9B9\">" + sessionDate + "</font><font color=\"#999999\"> (" + ageText + ")</font>");

		// type 0 gives number, kick time and session time columns. type 1 adds a Note column
		// holding the kick's photo label. Any other type adds no header or rows.
		if (type == 0) {
			html.append("<tr  id='a' bgcolor=\"#FDE3E3\" >" + "<th  style=height:30px style=width:30% >" + context.getString(R.string.Number)
					+ "</th>" + "<th  style=height:30px style=width:30%  >" + context.getString(R.string.KickTime) + "</th>"
					+ "<th  style=height:30px style=width:30% >" + context.getString(R.string.SessionTime) + "</th></tr>");

			// Rows count down from list.size(): with 3 kicks, the first entry is numbered 3 and
			// the last is numbered 1.
			for (int i = 0; i < list.size(); i++) {
				html.append("<tr id='b' style=height:50px>" + "<td>" + (list.size() - i) + "</td>" + "<td>"
						+ formatStartTime(list.get(i).getZKICKTIME(), context) + "</td>" + "<td>" + list.get(i).getZATTRIBUTE() + "</td></tr>");
			}
		} else if (type == 1) {
			html.append("<tr id='a' bgcolor=\"#FDE3E3\" >" + "<th  style=height:30px style=width:30% >" + context.getString(R.string.Number)
					+ "</th>" + "<th  style=height:30px style=width:30%  >" + context.getString(R.string.KickTime) + "</th>"
					+ "<th  style=height:30px style=width:30% >" + context.getString(R.string.SessionTime) + "</th>"
					+ "<th  style=height:30px style=width:30% >" + context.getString(R.string.Note) + "</th></tr>");

			for (int i = 0; i < list.size(); i++) {
				String zpicture = list.get(i).getZPHOTO();
				LogUtil.log(HtmlReportBuilder.class.getName(), zpicture + "|||数据库" + list.get(i).getZ_PK());
				// A known icon file name is replaced by its localized label. Any other value,
				// including null, is printed unchanged.
				for (int j = 0; j < icon.size(); j++) {
					if (icon.get(j).equals(zpicture)) {
						zpicture = name.get(j);
						LogUtil.log(HtmlReportBuilder.class.getName(), zpicture + "|||对比");
						break;
					}
				}
				html.append("<tr id='b' style=height:50px>" + "<td><font size=\"2\">" + (list.size() - i) + "</font></td>" + "<td><font size=\"2\">"
						+ formatStartTime(list.get(i).getZKICKTIME(), context) + "</font></td>" + "<td><font size=\"2\">"
						+ list.get(i).getZATTRIBUTE() + "</font></td>"
						+ "<td style=white-space:nowrap><font size=\"2\">" + zpicture + "</font></td></tr>");
			}
		}

		// Closes the table and appends the same footer note as the history report.
		html.append("</table></body></html><br><br/>");
		html.append("<font color=\"#999999\">" + context.getString(R.string.TheDataisCreated) + "</font><font color=\"#0066ff\"> "
				+ context.getString(R.string.htmlcreated) + "</font>");
		return html;
	}

	// 导出单次数据
	public static StringBuilder buildSessionTable(Context context, String time, String len, String note, int kckFlag) {
		// The cells take the caller's already-formatted strings as given; no conversion happens
		// here.
		html.append(
				"<!DOCTYPE html><html><head><style type='text/css'>*{outline: 0px solid transparent; -webkit-text-fill-color: transparent;text-shadow: 0px 0px 0px; }table{ border-collapse:collapse;}table,td{margin:0;padding: 5px;border: 1px solid rgb(226,228,228);}td{text-align:center;vertical-align:center;white-space: normal;} #a{color:rgb(255,185,185)}#b{color:rgb(153,153,153)}p{ margin:0px;}</style><meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\" /></head><body contenteditable='false';><table style=\"TABLE-LAYOUT: fixed; WORD-BREAK: break-all; WORD-WRAP: break-word \" width=\"100%\" bgcolor=#ffffff>");
		// kckFlag 1 shows kick time, session time and note. kckFlag 0 drops the note column. Other
		// values leave an empty table.
		if (kckFlag == 1) {
			html.append("<tr id='a' bgcolor=\"#FDE3E3\" >" + "<th style=\"word-break : break-word \" style=height:30px style=width:30%>"
					+ context.getString(R.string.KickTime) + "</th>" + "<th  style=height:30px style=width:30%>"
					+ context.getString(R.string.SessionTime) + "</th>" + "<th  style=height:30px style=width:30% >"
					+ context.getString(R.string.Note) + "</th></tr>");
			html.append("<tr id='b' style=height:60px>" + "<td style=\"word-break : break-word \"><font size=2 >" + time + "</font></td>"
					+ "<td><font size=2 >" + len + "</font></td>" + "<td><font size=2 >" + note + "</font></td></tr>");
		} else if (kckFlag == 0) {
			html.append(
					"<tr id='a' bgcolor=\"#FDE3E3\" >" + "<th  style=height:30px style=width:50%>" + context.getString(R.string.KickTime) + "</th>"
							+ "<th  style=height:30px style=width:50%>" + context.getString(R.string.SessionTime) + "</th></tr>");
			html.append("<tr id='b' style=height:60px>" + "<td style=\"word-break : break-word \"><font size=2 >" + time + "</font></td>"
					+ "<td><font size=2 >" + len + "</font></td></tr>");
		}

		html.append("</table>");
		html.append("</body></html>");
		return html;
	}

	// 单次邮件时间数据
	public static StringBuilder buildSingleLogReport(Context context, ZLogs log) {
		html.append("<!DOCTYPE html><html><head><style type='text/css'>*{outline: 0px solid transparent; -webkit-text-fill-color: transparent;text-shadow: 0px 0px 0px; }table{ border-collapse:collapse;}table,td{margin:0;padding: 5px;border: 1px solid rgb(226,228,228);}td{text-align:center;vertical-align:center;white-space: normal;} #a{color:rgb(255,185,185)}#b{color:rgb(153,153,153)}p{ margin:0px;}</style><meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\" /></head><body contenteditable='false';><table style=\"TABLE-LAYOUT: fixed; WORD-BREAK: break-all; WORD-WRAP: break-word \" width=\"100%\" bgcolor=#ffffff>");
		html.append("<tr id='a' bgcolor=\"#FDE3E3\" >" + "<th style=\"word-break : break-word \" style=height:30px style=width:30%  >"
				+ context.getString(R.string.StartTime) + "</th>" + "<th  style=height:30px style=width:30% >" + context.getString(R.string.Duration)
				+ "</th>" + "<th  style=height:30px style=width:30% >" + context.getString(R.string.Kicks) + "</th></tr>");
		// A null log gives a single placeholder row of dashes instead of values.
		if (log != null) {
			html.append("<tr id='b' style=height:60px>"
					+ "<td style=\"word-break : break-word \"><font size=2 >" + formatDateTime(log.getZSTARTTIME(), context) + "</font></td>"
					+ "<td><font size=2 >" + log.getZATTRIBUTE() + "</font></td>" + "<td><font size=2 >" + log.getZCOUNT() + "</font></td></tr>");
		} else {
			html.append("<tr id='b' style=height:60px>" + "<td><font size=2 >--/--/--</font></td>" + "<td><font size=2 >--/--/--</font></td>"
					+ "<td><font size=2 >--/--/--</font></td></tr>");
		}

		html.append("</table>");
		html.append("</body></html>");
		return html;
	}

	// 转化时区时间
	public static String formatStartDate(Double seconds, Context context) {
		// Stored seconds times 1000, plus TimeUtils.getReferenceMillis(), give epoch milliseconds,
		// truncated to long. A null seconds value throws on unboxing.
		Date date = new Date((long) (seconds * 1000 + TimeUtils.getReferenceMillis()));
		SimpleDateFormat formatter = DateFormatter.getMediumDate(context);
		return formatter.format(date);
	}

	// 转化时区时间
	public static String formatStartTime(Double seconds, Context context) {
		// Same conversion as formatStartDate, formatted as a time of day only.
		Date date = new Date((long) (seconds * 1000 + TimeUtils.getReferenceMillis()));
		SimpleDateFormat formatter = DateFormatter.getTimeFormat(context);
		return formatter.format(date);
	}

	// 转化时区时间
	public static String formatDateTime(Double seconds, Context context) {
		Date date = new Date((long) (seconds * 1000 + TimeUtils.getReferenceMillis()));
		SimpleDateFormat formatter = DateFormatter.getLocalizedDate(context);
		SimpleDateFormat formatter2 = DateFormatter.getTimeFormat(context);
		// A line-break tag puts the date and the time on two lines inside the table cell.
		return formatter.format(date) + "<Br/>" + formatter2.format(date);
	}

	// 计算时间差
	public static String formatWeeksAndDays(Long timestamp, Context context) {
		Integer msPerSecond = 1000;
		Integer msPerMinute = msPerSecond * 60;
		Integer msPerHour = msPerMinute * 60;
		Integer msPerDay = msPerHour * 24;
		Integer msPerWeek = msPerDay * 7;

		// Whole weeks are truncated and the leftover days rounded up. For example, 10.5 days
		// (907,200,000 ms) gives 1 week plus 3.5 days, shown as 1 Week 4 Days; an exact multiple
		// of a week shows 0 days.
		int weeks = (int) (timestamp / msPerWeek);
		timestamp = timestamp % msPerWeek;
		int days = (int) Math.ceil(timestamp / (double) msPerDay);

		return weeks + " " + context.getString(R.string.Week) + " " + days + " " + context.getString(R.string.Days);
	}

	public static String formatDays(Long timestamp, Context context) {
		Integer msPerSecond = 1000;
		Integer msPerMinute = msPerSecond * 60;
		Integer msPerHour = msPerMinute * 60;
		Integer msPerDay = msPerHour * 24;
		// Days round up, so 36 hours gives 2. A negative span such as -36 hours rounds toward
		// zero, giving -1.
		int days = (int) Math.ceil(timestamp / (double) msPerDay);
		return String.valueOf(days) + " " + context.getString(R.string.Days) + " ";
	}

	// 计算日期范围
	public static String formatWeekRange(long week, long pregStarttime, Context context) {
		SimpleDateFormat formatter = DateFormatter.getMediumDate(context);
		Long msPerSecond = 1000L;
		Long msPerMinute = msPerSecond * 60L;
		Long msPerHour = msPerMinute * 60L;
		Long msPerDay = msPerHour * 24L;
		Long msPerWeek = msPerDay * 7L;
		// Week n starts n whole weeks after pregStarttime and ends six days later. For example,
		// week 0 covers the first seven days, and week 2 runs from day 14 to day 20.
		Long startIntervalInMillis = msPerWeek * week + pregStarttime;
		Long endIntervalInMillis = startIntervalInMillis + msPerDay * 6L;
		return formatter.format(startIntervalInMillis) + "-" + formatter.format(endIntervalInMillis);
	}
}
