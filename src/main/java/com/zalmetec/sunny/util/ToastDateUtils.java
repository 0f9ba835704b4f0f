/*
 * Helpers for showing short custom toasts, reading the screen width and turning timestamps into
 * display strings. Toasts go through one shared Toast object, built from a custom layout on first
 * use. Later calls only change its text, and an identical message is shown again only after time
 * has passed since the last show. The time helpers format to yyyy-MM-dd HH:mm:ss, and
 * formatFriendlyTime turns such a string into a short label relative to today, using the Chinese
 * weekday names from getWeekday and getWeekdayOfTime.
 */
package com.zalmetec.sunny.util;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.zalmetec.edsz.R;
import com.zalmetec.sunny.config.BaseApplication;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class ToastDateUtils {
	private static String lastMessage;
	public static Toast toast = null;
	private static long lastShowTime = 0;
	private static long currentTime = 0;

	/**
	 * Reuses the static toast, so rapid calls replace its text rather than creating new toasts,
	 * and a null message falls back to a generic error text.
	 */
	private static void showToastWithContext(Context context, String message) {
		if (message == null)
			message = "发生未知错误";
		LayoutInflater inflater = LayoutInflater.from(context);
		View toastLayout = inflater.inflate(R.layout.toastlayout, null);
		TextView content = (TextView) toastLayout.findViewById(R.id.content);
		if (toast == null) {
			toast = new Toast(context);
			content.setText(message);
			toast.setView(toastLayout);
			toast.setDuration(Toast.LENGTH_SHORT);
			toast.show();
			lastShowTime = System.currentTimeMillis();
		} else {
			TextView view = (TextView) toast.getView().findViewById(
					R.id.content);
			currentTime = System.currentTimeMillis();
			if (message.equals(lastMessage)) {
				// The same message is shown again only when more than Toast.LENGTH_SHORT
				// milliseconds have passed since lastShowTime.
				if ((currentTime - lastShowTime) > Toast.LENGTH_SHORT) {
					toast.show();
				}
			} else {
				lastMessage = message;
				view.setText(message);
				toast.show();
			}
		}
		lastShowTime = currentTime;
	}

	public static void showToast(String message) {
		// Uses the application context, so it can be called without an activity.
		showToastWithContext(BaseApplication.getInstance(), message);
	}

	public static int getScreenWidth(Activity context) {
		DisplayMetrics dm = new DisplayMetrics();
		context.getWindowManager().getDefaultDisplay().getMetrics(dm);
		return dm.widthPixels;
	}

	public static String formatTime(long time) {
		// Uses the device's default locale and time zone.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		return sdf.format(new Date(time));
	}
	
	public static String formatTimeFriendly(long time) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		return formatFriendlyTime(sdf.format(new Date(time)));
	}

	@SuppressWarnings("deprecation")
	public static String formatFriendlyTime(String time) {
		// An empty input is returned as it is.
		if (!time.isEmpty()) {
			String timeStr = "";
			SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
			String sectionOfDay = "";
			String hour = "";
			String minute = "";
			int day = 0;
			int month = 0;
			int year = 0;
			try {
				Date date = dateTimeFormat.parse(time);
				// Formatting the parsed date again gives a fixed-width string, so the substring
				// offsets below always land on the date and on its MM-dd part.
				sectionOfDay = dateTimeFormat.format(date);
				year = date.getYear() + 1900;
				month = date.getMonth() + 1;
				day = date.getDate();
				int hourOfDay = date.getHours();
				int min = date.getMinutes();
				date.getSeconds();
				// Hours and minutes are zero-padded to two digits, so 9:05 becomes 09:05.
				if (hourOfDay >= 10)
					hour = hourOfDay + "";
				else
					hour = "0" + hourOfDay;
				if (min >= 10)
					minute = min + "";
				else
					minute = "0" + min;
			} catch (ParseException e) {
				e.printStackTrace();
				return time;//无法解析就还原回去
			}
			Calendar calendar = Calendar.getInstance();
			int todayday = calendar.get(Calendar.DATE);
			int todaymonth = calendar.get(Calendar.MONTH) + 1;
			int todayyear = calendar.get(Calendar.YEAR);
			String todayWeek = getWeekday(new Date());
			// Earlier years show only the date with slashes, as yyyy/MM/dd.
			if (year < todayyear) {
				timeStr = sectionOfDay.substring(0, 10).replace("-", "/");
			} else if (year == todayyear) {
				if (month < todaymonth) {
					// An earlier month of this year shows MM/dd HH:mm.
					timeStr = sectionOfDay.substring(5, 10).replace("-", "/")
							+ " " + hour + ":" + minute;
				} else if (month == todaymonth) {
					// The same day shows only the time, and exactly one day earlier shows the word
					// for yesterday.
					if ((todayday - day) == 0) {
						timeStr += hour + ":" + minute;
					}
					else if ((todayday - day) == 1) {
						timeStr += "昨天";
					} 
					else if ((todayday - day) > 1) {

                        // Older days in this month: on a Monday or Tuesday they show MM/dd HH:mm.
                        // From Wednesday on, a day within the current week counted from Monday
                        // shows its weekday name and time, and older days show MM/dd HH:mm.
                        // Example: if today is Thursday and the input is two days earlier, 2 < 4,
                        // so the weekday name is used. The literals are the Locale.CHINA names
                        // that getWeekday returns.
                        if(todayWeek.equals("星期一")){
                            timeStr = sectionOfDay.substring(5, 10).replace("-", "/")
                                    + " " + hour + ":" + minute;
                        }
                        if(todayWeek.equals("星期二")){
                            timeStr = sectionOfDay.substring(5, 10).replace("-", "/")
                                    + " " + hour + ":" + minute;
                        }
                        if(todayWeek.equals("星期三")){
                            if((todayday - day)<3){
                                timeStr = getWeekdayOfTime(time)+" "+hour+":"+minute;
                            }else{
                                timeStr = sectionOfDay.substring(5, 10).replace("-", "/")
                                        + " " + hour + ":" + minute;
                            }
                        }
                        if(todayWeek.equals("星期四")){
                            if((todayday - day)<4){
                                timeStr = getWeekdayOfTime(time)+" "+hour+":"+minute;
                            }else{
                                timeStr = sectionOfDay.substring(5, 10).replace("-", "/")
                                        + " " + hour + ":" + minute;
                            }
                        }
                        if(todayWeek.equals("星期五")){
                            if((todayday - day)<5){
                                timeStr = getWeekdayOfTime(time)+" "+hour+":"+minute;
                            }else{
                                timeStr = sectionOfDay.substring(5, 10).replace("-", "/")
                                        + " " + hour + ":" + minute;
                            }
                        }
                        if(todayWeek.equals("星期六")){
                            if((todayday - day)<6){
                                timeStr = getWeekdayOfTime(time)+" "+hour+":"+minute;
                            }else{
                                timeStr = sectionOfDay.substring(5, 10).replace("-", "/")
                                        + " " + hour + ":" + minute;
                            }
                        }
                        if(todayWeek.equals("星期日")){
                            if((todayday - day)<7){
                                timeStr = getWeekdayOfTime(time)+" "+hour+":"+minute;
                            }else{
                                timeStr = sectionOfDay.substring(5, 10).replace("-", "/")
                                        + " " + hour + ":" + minute;
                            }
                        }
					} else if ((todayday - day) < 0) {
						// A day later than today within this month is returned unchanged.
						System.out.println("此条数据为无效数据！");
						return time;//无效数据就还原回去
					}
				}
			} else if (year > todayyear) {
				// Future years are likewise returned unchanged.
				System.out.println("此条数据为无效数据！");
				return time;//无效数据就还原回去
			}
			return timeStr;
		} else {
			return time;
		}
	}

	/**
	 * Parses a yyyy-MM-dd HH:mm:ss string and returns its full weekday name in Chinese.
	 */
	public static String getWeekdayOfTime(String strDate) {
		SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
		Date date = null;
		try {
			date = dateTimeFormat.parse(strDate);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		SimpleDateFormat sdf = new SimpleDateFormat("EEEE",  Locale.CHINA);
		return sdf.format(date);
	}
    
	public static String getWeekday(Date date) {
		// Gives the full weekday name in Chinese, the form that the comparisons in
		// formatFriendlyTime expect.
		SimpleDateFormat sdf = new SimpleDateFormat("EEEE",  Locale.CHINA);
		return sdf.format(date);
	}
}
