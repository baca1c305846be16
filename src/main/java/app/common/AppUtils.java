/*
 * Gathers static helpers shared by the app's screens. It builds themed HTML pages, launches the
 * homework and classes screens with their sync flags, and converts Calendar and Date values to and
 * from compact yyyyMMdd, dashed and ISO-like UTC strings. It also formats dates in locale order,
 * counts school days against user settings, and handles view, drawable, screen-size and JSON
 * chores. Date keys written by formatDateKey and formatDateCompact are read back by
 * parseCompactDate, parseUtcDate and parseDateTimeWithTime, and the UTC writers all pass through
 * toIsoTimestamp. State carried between calls lives in the static random generator, the two static
 * SimpleDateFormat instances whose zone is reset to UTC before each use, and the nextViewId
 * counter.
 */
package app.common;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Build;
import android.os.StrictMode;
import android.text.format.DateFormat;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Adapter;
import android.widget.ListView;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import app.planner.HomeworkStore;
import app.planner.UserEventsStore;

import com.renlavel.App;
import com.renlavel.MyHwApplication;
import com.renlavel.activities.ClassesActivity;
import com.renlavel.activities.HomeworkActivity;
import com.renlavel.ui.ThemeColors;
import com.renlavel.ui.UIUtils;
import com.rey.material.widget.EditText;

import java.io.File;
import java.lang.reflect.Method;
import java.text.FieldPosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings({"deprecation", "WeakerAccess"})
public abstract class AppUtils {
	
	// Digits used for the forced positions in generateRandomString; 0 and 1 are left out, as they
	// are from CODE_ALPHABET.
	static CharSequence DIGITS = "23456789";
	static CharSequence CODE_ALPHABET;
	// Shared by every generateRandomString call; a plain java.util.Random created once when the
	// class loads.
	static Random random;
	
	static {
		random = new Random();
		CODE_ALPHABET = "23456789ABCDEFGHIJKLMNPQRSTUVWXYZabcdefghijkmnopqrstuvwxyz";
	}
	
	// Builds a full HTML document with an inline stylesheet that uses three theme colors: body
	// text in the accent color, h1 and h2 in the hint text color, h3 in accent, and links and the
	// blockquote bar in the primary color. The caller's markup is placed between the body tags
	// exactly as given, with no escaping.
	public static String wrapHtml(Context c, String html) {
		String textColorHex = ThemeColors.getHintColorHex(c);
		String accentColorHex = ThemeColors.getAccentColorHex(c);
        String primaryColorHex = ThemeColors.getPrimaryColorHex(c);

        String result = "<html><head><style type=\"text/css\">" +
                "body { background: transparent; margin: 0; padding: 0; font-family: 'Roboto', roboto, sans-serif; font-size: 15px; color: "
                + accentColorHex + "; " +
                " line-height: 1.5em;} " +
                "h1 { font-size: 14px; color: " + textColorHex + "; } "
                + " h2 { font-size: 14px; color: " + textColorHex
                + "; font-weight: normal; margin: 0;} "
			+ " h3 { font-size: 14px; font-weight: normal; color: " + accentColorHex + "; } "
						+ " a, a:visited { color: " + primaryColorHex
						+ "; word-break: break-all;} "
			+ "ol, ul {-webkit-padding-start: 20px; margin: 0; } "
			+ "img {max-width: 300px;} "
			+ "blockquote {margin: 0; padding: 0 0 0 10px; border-left: 5px solid "
										+ primaryColorHex
			+ "; font-style: italic;}</style>";
		return result +
	             "</head><body>" + html + "</body></html>";
    }
	
	// Same stylesheet as wrapHtml except for the body color, so shared rules such as link, list or
	// image styling have to be changed in both methods.
	public static String wrapHtmlAltColor(Context c, String html) {
		String textColorHex = ThemeColors.getHintColorHex(c);
		String accentColorHex = ThemeColors.getAccentColorHex(c);
        String primaryColorHex = ThemeColors.getPrimaryColorHex(c);

        // body text uses the heading color instead of the accent color
        String result = "<html><head><style type=\"text/css\">" +
                "body { background: transparent; margin: 0; padding: 0; font-family: 'Roboto', roboto, sans-serif; font-size: 15px; color: "
                + textColorHex + "; " +
                " line-height: 1.5em;} " +
                "h1 { font-size: 14px; color: " + textColorHex + "; } "
                + " h2 { font-size: 14px; color: " + textColorHex
                + "; font-weight: normal; margin: 0;} "
			+ " h3 { font-size: 14px; font-weight: normal; color: " + accentColorHex + "; } "
						+ " a, a:visited { color: " + primaryColorHex
						+ "; word-break: break-all;} "
			+ "ol, ul {-webkit-padding-start: 20px; margin: 0; } "
			+ "img {max-width: 300px;} "
			+ "blockquote {margin: 0; padding: 0 0 0 10px; border-left: 5px solid "
										+ primaryColorHex
			+ "; font-style: italic;}</style>";
		return result +
	             "</head><body>" + html + "</body></html>";
    }	

	
	// Single launcher behind openHomework and the startHomework* wrappers, each of which picks one
	// combination of the flags. CLEAR_TOP together with NEW_TASK brings an existing
	// HomeworkActivity to the top instead of stacking another copy.
	private static void startHomeworkIntent(Activity c, boolean justLoggedIn, boolean forceSync, JSONObject justBoughtTheme, boolean justBoughtAcct, boolean showSchool) { 							
		Intent i = new Intent(c, HomeworkActivity.class);		
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		
		// forcesync, loginsync and showschool are always written, as true or false.
		// justboughtaccount is added only when true, and justboughttheme only when a theme object
		// is given.
		if (forceSync) {
			i.putExtra("forcesync", true);
		} else {
			i.putExtra("forcesync", false);
		}
		
		if (justLoggedIn) {
			i.putExtra("loginsync", true);
		} else {
			i.putExtra("loginsync", false);
		}
		
		if (justBoughtTheme != null) {
			if (App.debugLogging && App.logNotifications) {
				Log.d("AppUtils", "Purchased Theme:" + justBoughtTheme.optString("iap"));
			}
			// The theme is passed as its JSON text because an Intent extra cannot hold a
			// JSONObject; the receiving side has to parse it back.
			i.putExtra("justboughttheme", justBoughtTheme.toString());
		}
		
		if (justBoughtAcct) {
			i.putExtra("justboughtaccount", true);
		}
		
		if (showSchool) {
			i.putExtra("showschool", true);
		} else {
			i.putExtra("showschool", false);
		}
		
		// Order matters here: overridePendingTransition only takes effect when called right after
		// startActivity or finish, so it comes last. Its two numbers are the enter and exit
		// animation resources.
		c.startActivity(i);			
		c.finish();
		c.overridePendingTransition(com.renlavel.R.anim.task_fade_in, com.renlavel.R.anim.task_fade_out);
	}
	
	public static void startHomeworkWithSyncAndLogin(Activity c) {
		startHomeworkIntent(c, true, true, null, false, false);
	}
	
	public static void startHomeworkForceSync(Activity c) {	
		startHomeworkIntent(c, false, true, null, false, false);
	}

	public static void openHomework(Activity c) {
		startHomeworkIntent(c, false, false, null, false, false);
	}

	public static void startHomeworkJustBoughtAccount(Activity c) {
		startHomeworkIntent(c, false, false, null, true, false);		
	}
	
	public static void startHomeworkJustBoughtSchool(Activity c) {
		startHomeworkIntent(c, false, false, null, false, true);		
	}
	
	public static void startHomeworkSyncAndSchool(Activity c) {
		startHomeworkIntent(c, true, true, null, false, true);		
	}
	
	
	// Relaunches ClassesActivity as the root of a fresh task, since makeRestartActivityTask adds
	// NEW_TASK and CLEAR_TASK. It passes the class id to join, which may be null, and turns both
	// sync flags off.
	public static void startClassesActivity(Activity c, String join) {
    	Intent intent = Intent.makeRestartActivityTask(new Intent(c, ClassesActivity.class).getComponent());
    	intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    	intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    	intent.putExtra("forcesync", false);
		intent.putExtra("loginsync", false);
		intent.putExtra("joinclassid", join);
    	c.startActivity(intent);			
		c.finish();
		c.overridePendingTransition(com.renlavel.R.anim.screen_slide_in, com.renlavel.R.anim.screen_slide_out);
    }
	
	// Works like startClassesActivity but for HomeworkActivity with forcesync on. It does not call
	// finish, because the restart flags already clear the task's existing activities.
	public static void restartHomeworkTask(FragmentActivity c) {
    	Intent intent = Intent.makeRestartActivityTask(new Intent(c, HomeworkActivity.class).getComponent());
    	intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    	intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    	intent.putExtra("forcesync", true);
    	c.startActivity(intent);			
		c.overridePendingTransition(com.renlavel.R.anim.task_fade_in, com.renlavel.R.anim.task_fade_out);
    }

	// Takes a zero-based month, as Calendar does, and adds one; the year is not padded. Example:
	// month 0 and day 5 give the year followed by "0105".
	public static String formatDateKey(int year, int month, int day) {
		return year
				+ AppUtils.padTwoDigits((month + 1))
				+ AppUtils.padTwoDigits(day);
	}

	// Only values under 10 are padded, so 7 gives "07" and 12 gives "12".
	public static String padTwoDigits(int num) {
		if (num < 10) {
			return "0" + num;
		}
		return num + "";
	}

	// A null calendar means today in the default zone. The yyyy-MM-dd output is the layout that
	// parseDateOrTime splits on dashes.
	public static String formatDateDashed(Calendar date) {
		if (date == null) {
			date = Calendar.getInstance();
		}
		return date.get(Calendar.YEAR) + "-"
				+ padTwoDigits(date.get(Calendar.MONTH) + 1) + "-"
				+ padTwoDigits(date.get(Calendar.DAY_OF_MONTH));
	}

	// Parsing goes through parseCompactDate, whose Calendar is lenient by default, so an
	// out-of-range day rolls forward: day 32 of month 01 comes back as day 01 of month 02.
	public static String compactToDashedDate(String date) {
		// yyyyMMdd to yyyy-MM-dd
		Calendar cal = parseCompactDate(date);
		return cal.get(Calendar.YEAR) + "-"
				+ padTwoDigits(cal.get(Calendar.MONTH) + 1) + "-"
				+ padTwoDigits(cal.get(Calendar.DAY_OF_MONTH));
	}
	
	// The yyyyMMdd keys produced here are what isSchoolDay and UserEventsStore.isOffDay compare
	// against.
	public static String formatDateCompact(Calendar date) {
		if (date == null) {
			date = Calendar.getInstance();
		}
		return date.get(Calendar.YEAR) + padTwoDigits(date.get(Calendar.MONTH) + 1) + padTwoDigits(date.get(Calendar.DAY_OF_MONTH));
	}

	// Shared formatters whose time zone is part of the state they carry between calls; each caller
	// sets it to UTC just before formatting.
	static SimpleDateFormat utcDateTimeFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.ENGLISH);
	static SimpleDateFormat minuteFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm", Locale.ENGLISH);
	
	private static String toIsoTimestamp(String target) {
		// convert yyyy/MM/dd hh:mm:ss to yyyy-MM-ddThh:mm:ssZ
		StringBuilder sb = new StringBuilder();
		// Input from minuteFormat has no seconds, so its result is yyyy-MM-ddTHH:mmZ, one field
		// shorter than the output of currentUtcTimestamp.
		String result = sb.append(target.replace("/", "-")).append("Z").toString().replace(" ", "T");
		return result;
	}
	
	public static String currentUtcTimestamp() {
		utcDateTimeFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
		return toIsoTimestamp(utcDateTimeFormat.format(new Date()));
	}
	
	// The fields are read as local wall-clock time, because the Calendar uses the default zone,
	// and are then printed in UTC. On a device at UTC+2, hour 14 minute 30 is written as T12:30Z.
	// Seconds are forced to zero.
	public static String formatUtcTimestamp(int year, int monthZeroIndexed, int day, int hour, int min) {	
		Calendar c = Calendar.getInstance();
		c.set(year, monthZeroIndexed, day, hour, min, 0);
		
		minuteFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
		return toIsoTimestamp(minuteFormat.format(c.getTime()));
	}
	
	// Passes the calendar's own field values, so a calendar in a non-default zone is treated as
	// local wall-clock time before the conversion.
	public static String formatCalendarUtc(Calendar c) {
		return formatUtcTimestamp(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH), c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE));
	}
	
	// Returns null whenever parseCompactDate does, which happens for null or empty input.
	public static Date parseDate(String date) {
		Calendar cal = parseCompactDate(date);
		if (cal != null) {
			return cal.getTime();
		}
		return null;
	}
	
	public static Date parseUtcDate(String date) {
		// date that's assumed to be in UTC time; noon when there is no time part
		String[] parts = null;
		String[] timeParts = null;
		
		// Handles three input shapes. With a T after the first character, the string splits into a
		// dashed date and a time whose trailing Z is dropped. Without one it is either a dashed
		// date or compact yyyyMMdd, which needs at least eight characters. Only the hour and
		// minute of a time are used.
		if (date.indexOf("T") > 0) {
			String[] dateTime = date.split("T");
			parts = dateTime[0].split("-");
			timeParts = dateTime[1].replace("Z", "").split(":");
		} else {
			if (date.indexOf("-") > 0) {
				parts = date.split("-");
			} else {
				parts = new String[] {date.substring(0, 4), date.substring(4, 6), date.substring(6, 8)};
			}
		}

		Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
		// Month text is one-based, so 1 is subtracted for Calendar. A non-numeric part throws
		// NumberFormatException.
		cal.set(Integer.parseInt(parts[0]), Integer.parseInt(parts[1]) - 1, Integer.parseInt(parts[2]));
		
		if (timeParts != null) {
			cal.set(Calendar.HOUR_OF_DAY, Integer.parseInt(timeParts[0]));
			cal.set(Calendar.MINUTE, Integer.parseInt(timeParts[1]));
		} else {
			cal.set(Calendar.HOUR_OF_DAY, 12);
			cal.set(Calendar.MINUTE, 0);
		}
		
		return cal.getTime();
	}

	public static Calendar parseCompactDate(String date) {
		// yyyyMMdd date in local time -- assumes no time components

		if (date == null || "".equals(date)) {
			return null;
		}

		// Only year, month and day are set; the time-of-day fields keep the current local time
		// from getInstance. Input shorter than eight characters throws
		// StringIndexOutOfBoundsException.
		Calendar cal = Calendar.getInstance();
		String year = date.substring(0, 4);
		String month = date.substring(4, 6);
		String day = date.substring(6, 8);
		cal.set(Integer.parseInt(year), Integer.parseInt(month) - 1, Integer.parseInt(day));
		return cal;
	}
	
	public static Date parseDateOrTime(String value) {
		Calendar result = Calendar.getInstance();
		
		// A colon marks a timestamp, which parseUtcDate reads as UTC. Otherwise the value must be
		// dashed y-M-d, and it is read in local time with the current time of day; compact
		// yyyyMMdd is not accepted on this path.
		if (value.indexOf(":") != -1) {
			
			Date d = parseUtcDate(value);
			result.setTime(d);
			
		} else {
			String[] valueParts = value.split("-");
			result.set(Integer.parseInt(valueParts[0]), Integer.parseInt(valueParts[1]) - 1, Integer.parseInt(valueParts[2]));
		}
		
		return result.getTime();
	}
	
	public static Calendar parseDateTimeWithTime(String target, int[] hourMin) {		
		// date in local time; hourMin, if given, overrides the parsed time
		String[] dateParts = null;
		String[] timeParts = null;
		
		if (target.indexOf("T") > 0) {
			String[] dateTime = target.split("T");
			dateParts = dateTime[0].split("-");
			timeParts = dateTime[1].replace("Z", "").split(":");
		} else {
			if (target.indexOf("-") > 0) {
				dateParts = target.split("-");
			} else {
				dateParts = new String[] {target.substring(0, 4), target.substring(4, 6), target.substring(6, 8)};
			}
		}

		Calendar cal = Calendar.getInstance();
		cal.set(Integer.parseInt(dateParts[0]), Integer.parseInt(dateParts[1]) - 1, Integer.parseInt(dateParts[2]));
		
		// hourMin wins over any parsed time. With neither, hour and minute stay at the current
		// local time. A parsed time is taken as local even when it ends in Z, unlike in
		// parseUtcDate.
		if (hourMin != null) {
			cal.set(Calendar.HOUR_OF_DAY, hourMin[0]);
			cal.set(Calendar.MINUTE, hourMin[1]);
		} else if (timeParts != null) {
			cal.set(Calendar.HOUR_OF_DAY, Integer.parseInt(timeParts[0]));
			cal.set(Calendar.MINUTE, Integer.parseInt(timeParts[1]));
		}
		
		return cal;
	}
	
	// Reads the string as UTC through parseUtcDate, then reports hour and minute in the device
	// zone. On a device at UTC+2, "...T14:30Z" gives {16, 30}, and a date-only string becomes noon
	// UTC, giving {14, 0}.
	public static int[] parseHourMinute(String target) {
		Date date = parseUtcDate(target);
		int[] hourMin = new int[2];		
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		hourMin[0] = cal.get(java.util.Calendar.HOUR_OF_DAY);  
		hourMin[1] = cal.get(java.util.Calendar.MINUTE);
		return hourMin;
	}

    public static String formatTimeOfDay(Context c, int hour, int minute) {
        // show time with default settings (12 or 24 hour format)
        Calendar cal = Calendar.getInstance();
        // Only hour and minute are replaced on today's calendar and only the time is shown.
        // DateUtils takes the separator and any am/pm marker from the locale.
        cal.set(Calendar.HOUR_OF_DAY, hour);
        cal.set(Calendar.MINUTE, minute);

        int flags = DateUtils.FORMAT_SHOW_TIME;
        if (DateFormat.is24HourFormat(c)) {
            flags = flags | DateUtils.FORMAT_24HOUR;
        } else {
            flags = flags | DateUtils.FORMAT_12HOUR;
        }
        return DateUtils.formatDateTime(c, cal.getTimeInMillis(), flags);
    }

    // Looks only at the first entry of the settings array under "b". School info counts as present
    // when that entry has an "si" key, whatever its value.
    public static boolean hasSchoolInfo(Context c) {
        JSONObject settings = HomeworkStore.getUserSettings(c);
        JSONArray b = settings.optJSONArray("b");
        if (b != null && b.length() > 0) {
            JSONObject account = b.optJSONObject(0);
            if (account != null && account.has("si")) {
                return true;
            }
        }
        return false;
    }
	
	// Moves each Calendar weekday constant one step forward with wrap-around, Sunday (1) to Monday
	// (2) through Saturday (7) to Sunday (1), which equals day % 7 + 1. Any value outside 1..7
	// gives -1.
	public static int toMondayFirstDay(int day) {
		int result = -1;
		if (day == Calendar.SUNDAY) {
			result = Calendar.MONDAY;
		} else if (day == Calendar.MONDAY) {
			result = Calendar.TUESDAY;			
		} else if (day == Calendar.TUESDAY) {
			result = Calendar.WEDNESDAY;			
		} else if (day == Calendar.WEDNESDAY) {
			result = Calendar.THURSDAY;			
		} else if (day == Calendar.THURSDAY) {
			result = Calendar.FRIDAY;			
		} else if (day == Calendar.FRIDAY) {
			result = Calendar.SATURDAY;			
		} else if (day == Calendar.SATURDAY) {
			result = Calendar.SUNDAY;			
		}
		return result;
	}


    // The public helpers below differ only in the year and weekday flags they pass to the short
    // builder (abbreviated names) or the long one (full names).
    public static CharSequence formatMonthDay(Context c, Date d) {
        return formatDateShort(c, d, false, false);
    }

    public static CharSequence formatWeekdayMonthDay(Context c, Date d) {
        return formatDateShort(c, d, false, true);
    }

    public static CharSequence formatMonthDayYearShort(Context c, Date d) {
        return formatDateShort(c, d, true, false);
    }

    public static CharSequence formatDayWithYear(Context c, Date d) {
        return formatDateShort(c, d, true, true);
    }

	public static CharSequence formatMonthDayYearAgain(Context c, Date d) {
		return formatDateLong(c, d, true, false);
	}

    public static CharSequence formatWeekdayNoYear(Context c, Date d) {
        return formatDateLong(c, d, false, true);
    }

    public static CharSequence formatMonthDayYear(Context c, Date d) {
        return formatDateLong(c, d, true, false);
    }

    // Picks month-first or day-first order from the locale's default date format, then adds the
    // weekday and year parts. With both flags, a month-first locale gives "EEE, MMM d, yyyy" and a
    // day-first one gives "EEE, d MMM, yyyy".
    private static CharSequence formatDateShort(Context c, Date d, boolean includeYear, boolean includeWeekday) {
        String format = "";
        if (isMonthBeforeDay(android.text.format.DateFormat.getDateFormat(c))) {
            if (includeWeekday) {
                format += "EEE, MMM d";
            } else {
                format += "MMM d";
            }
        } else {
            if (includeWeekday) {
                format += "EEE, d MMM";
            } else {
                format += "d MMM";
            }
        }
        if (includeYear) {
            format += ", yyyy";
        }
        return DateFormat.format(format, d);
    }

    // Makes the same choice as formatDateShort but with full names, for example "EEEE, MMMM d" or
    // "d MMMM, yyyy".
    private static CharSequence formatDateLong(Context c, Date d, boolean includeYear, boolean includeWeekday) {
        String format = "";
        if (isMonthBeforeDay(android.text.format.DateFormat.getDateFormat(c))) {
            if (includeWeekday) {
                format += "EEEE, MMMM d";
            } else {
                format += "MMMM d";
            }
        } else {
            if (includeWeekday) {
                format += "EEEE, d MMMM";
            } else {
                format += "d MMMM";
            }
        }
        if (includeYear) {
            format += ", yyyy";
        }
        return DateFormat.format(format, d);
    }

    /**
     * @param format a date format for the user's locale
     * @return true if the month comes before the day in that format, or if either is missing
     */
    public static boolean isMonthBeforeDay(java.text.DateFormat format) {
        // For a SimpleDateFormat, the pattern text is scanned for the first M and the first d that
        // sit outside quoted literals.
        if (format instanceof  SimpleDateFormat) {
            String strFormat = ((SimpleDateFormat)format).toPattern();
            int mPos = -1, dPos = -1;
            int i = 0;
            while (i < strFormat.length()) {
                // Quoted literals are skipped so their letters are not read as fields. In "'de'
                // MM/dd" the d of "de" would otherwise come first and give false; skipping it
                // finds M at 5 and d at 8 and gives true.
                if (strFormat.charAt(i)=='\'') {
                    // skip quoted text; a doubled quote is an escaped quote
                    i++;
                    // Inside a literal, a doubled quote stays part of the literal and scanning
                    // moves past both quotes. A single quote ends the literal and i moves to the
                    // next character. A quote at the very end, or an unterminated literal, leaves
                    // the scan at the end of the pattern.
                    for (; i < strFormat.length(); i++) {
                        if (strFormat.charAt(i)=='\'') {
                            int next = i + 1;
                            if (next >= strFormat.length()) {
                                break;
                            }
                            if (strFormat.charAt(next)!='\'') {
                                i = next;
                                break;
                            }
                            i = next;
                        }
                    }
                    continue;
                }
                if (strFormat.charAt(i)=='M' && mPos<0) {
                    mPos = i;
                }
                else if (strFormat.charAt(i)=='d' && dPos<0) {
                    dPos = i;
                }
                i++;
            }
            if (mPos>=0 && dPos>=0) return mPos < dPos;
            return true;
        }
        // Any other DateFormat is handled by formatting a sample date and comparing where the
        // month text and the day text begin.
        StringBuffer sbuf = new StringBuffer();
        FieldPosition mFPos = new FieldPosition(java.text.DateFormat.MONTH_FIELD);
        FieldPosition dFPos = new FieldPosition(java.text.DateFormat.DATE_FIELD);
        Date sample = new GregorianCalendar(2000, 0, 20).getTime();
        format.format(sample,sbuf,mFPos);
        // The buffer is emptied between the two calls because format appends to it. Without this,
        // the day's begin index would be shifted by the whole first output, and the month would
        // always appear to come first.
        sbuf.delete(0,sbuf.length());
        format.format(sample,sbuf,dFPos);
        return mFPos.getBeginIndex() < dFPos.getBeginIndex();
    }

	// A day counts as a school day unless it is listed in ignoreDays, falls on Saturday or Sunday,
	// or is an off day in UserEventsStore. Dates under "d" have their dashes removed before being
	// compared with the yyyyMMdd key, so dashed and compact entries both match. Entries that are
	// not objects are skipped.
	private static boolean isSchoolDay(Context c, Calendar cal, JSONArray ignoreDays) {
		String dateKey = formatDateCompact(cal);
		if (ignoreDays != null && ignoreDays.length() > 0) {
			for(int i = 1; i <=ignoreDays.length(); i++) {
				JSONObject ignore = ignoreDays.optJSONObject(i - 1);
				if (ignore != null) {
					if (ignore.optString("d", "").replaceAll("-", "").equals(dateKey)) {
						// a custom non-school day
						return false;
					}
				}
			}
		}
		return cal.get(Calendar.DAY_OF_WEEK) != Calendar.SATURDAY && cal.get(Calendar.DAY_OF_WEEK) != Calendar.SUNDAY && !UserEventsStore.isOffDay(c, dateKey);
	}

	// Returns the constant version string when it is not blank. Otherwise it returns the package's
	// versionName, keeping "0.0" if the lookup fails.
	public static String getAppVersion(Context c) {
        final String cgVersion = "4.3.32";

		String version = "0.0";
		if (!AppUtils.isBlank(cgVersion)) {
            version = cgVersion;
        } else {
            try {
                PackageInfo pInfo = c.getPackageManager().getPackageInfo(
                        c.getPackageName(), 0);
                version = pInfo.versionName;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
		return version;
	}

	// A missing context, resources or configuration gives false. Landscape counts for the XLARGE
	// and LARGE size classes, and also for NORMAL while App.debugLogging is on.
	public static boolean isLargeScreenLandscape(Context context) {
		// debug override
		if (context != null && context.getResources() != null && context.getResources().getConfiguration() != null) {
			if (App.debugLogging
					&& ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_NORMAL && context
					.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)) {
				return true;
			}

			if ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE && context
					.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
				return true;
			}


			if ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE && context
					.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
				return true;
			}

		}
		return false;
	}
	
	
	public static int getLayoutColumns(Context c) {
		// returns 1, or 2 for large screen landscape
		if (isLargeScreenLandscape(c)) {
			return 2;
		} else {
			return 1;
		}
	}
	
	
	// Seven characters from generateRandomString, so indexes 2 and 4 are always digits.
	public static String generateRandomCode() {
		return AppUtils.generateRandomString(7);
	}
	
	// Each position is drawn from CODE_ALPHABET, which has 58 characters and leaves out 0, 1, O
	// and l. Index 2 is then replaced by a digit when length exceeds 3, and index 4 when it
	// exceeds 5. Length 0 gives an empty string; a negative length throws
	// NegativeArraySizeException.
	public static String generateRandomString(int length) {
		char[] text = new char[length];
		for (int i = 0; i < length; i++) {
			text[i] = CODE_ALPHABET.charAt(random.nextInt(CODE_ALPHABET.length()));
        }
		// force digits at fixed positions
		if (length > 3) {
			text[2] = DIGITS.charAt(random.nextInt(DIGITS.length()));
		}
		if (length > 5) {
			text[4] = DIGITS.charAt(random.nextInt(DIGITS.length()));
		}
		return new String(text);
	}

	public static boolean isWithinLastDay(long checkDate) {
        Calendar checkCal = Calendar.getInstance();
        checkCal.setTimeInMillis(checkDate);
        Calendar today = Calendar.getInstance();
        // True for a time ahead of now, on another day and less than 24 hours away: callers
        // show it as "Tomorrow".
        if (checkCal.get(Calendar.DAY_OF_WEEK) != today.get(Calendar.DAY_OF_WEEK)) {
            if (checkCal.getTimeInMillis() > today.getTimeInMillis()
                    && checkCal.getTimeInMillis() - today.getTimeInMillis() < (1000 * 60 * 60 * 24)) {
                return true;
            }
        }
        return false;
	}

	// Counts school days after startDate up to and including endDate; the two dates may be passed
	// in either order.
	public static int countSchoolDaysBetween(Context c, Date startDate, Date endDate) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(startDate);
        Calendar end = Calendar.getInstance();
        end.setTime(endDate);

        if (cal.getTimeInMillis() == end.getTimeInMillis()) {
            return 0;
        }

        // The swap keeps cal on the earlier day so the loop below always walks forward.
        if (cal.getTimeInMillis() > end.getTimeInMillis()) {
            cal.setTime(endDate);
            end.setTime(startDate);
        }

        // Clearing the time sets both ends to midnight, so the <= test compares whole days.
        // Without it, a start time later in the day than the end time would drop the last day.
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);

        end.set(Calendar.HOUR_OF_DAY, 0);
        end.set(Calendar.MINUTE, 0);
        end.set(Calendar.SECOND, 0);
        end.set(Calendar.MILLISECOND, 0);

        int schoolDays = 0;
        JSONArray ignoreDays = HomeworkStore.getUserSettings(c).optJSONArray("exbd");
        // The first step comes before any test, so the start day itself is never counted. Example:
        // Friday to the next Monday visits Saturday, Sunday and Monday and returns 1 if that
        // Monday is not an off day. Two times on the same day visit only the following day, which
        // lies past end, so the result is 0.
        do {
            cal.add(Calendar.DAY_OF_MONTH, 1);
            if (isSchoolDay(c, cal, ignoreDays)) {
                if (cal.getTimeInMillis() <= end.getTimeInMillis()) {
                    schoolDays++;
                }
            }
        } while (cal.getTimeInMillis() < end.getTimeInMillis());

        return schoolDays;
    }
	
	
	// Shared counter across all calls and all parents; it only grows.
	static int nextViewId = 1;
	
	public static int generateViewId(View parent) {
	    // advance until an id not used under parent is found
	    for (View v = parent.findViewById(nextViewId); v != null; v = parent.findViewById(++nextViewId)) {
	    	
	    }
	    // The loop stops with nextViewId at the first id no view under parent uses. The
	    // post-increment returns that id and moves the counter past it, so the next call starts
	    // one higher.
	    return nextViewId++;
	}
	
	public static int dpToPx(Context c, int dp) {
        Resources r = c.getResources();
        // Adding 0.5 before the cast rounds to the nearest pixel instead of truncating: 3 dp at
        // density 1.5 is 4.5 and becomes 5, and 10 dp at 2.625 is 26.25 and becomes 26.
        int px = (int) (dp * r.getDisplayMetrics().density + 0.5f);
        return px;
    }
	
	public static Drawable tintDrawable(int resId, int tint, Context c) {
		// mutate() gives this drawable its own state, so the color filter does not spread to other
		// drawables loaded from the same resource. SRC_ATOP paints the tint only where the image
		// is opaque.
		Drawable originalDrawable = c.getResources().getDrawable(resId).mutate();
		originalDrawable.setColorFilter(tint, PorterDuff.Mode.SRC_ATOP);
		return originalDrawable;
	}
	
	public static int getDisplayPixelWidth(Context c) {
		int width = 0;
		
		Display display = ((WindowManager) c.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay(); 
		// use reflection
		try {
			// Display.getSize is called through reflection; any failure, including the method
			// being absent, falls back to the older getWidth.
			Class<?>[] paramTypes = new Class[1]; 
			paramTypes[0] = Point.class; 

			Point size = new Point();
			Method method = Display.class.getMethod("getSize", paramTypes);
			method.invoke(display, size); 

			width = size.x;
		} catch (Exception e) { 
			width = display.getWidth(); 
		}	
		return width;
	}
	
	public static void setTextFromJson(EditText e, JSONObject o, String key) {
		// A missing key or a JSON null leaves the field's current text untouched.
		if (!o.isNull(key)) {
			try {
				e.setText(o.getString(key));
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
		}
	}

	public static String capitalize(final String line) {
		if (line == null) {
			return null;
		}
		// Needs at least one character. The first character is upper-cased with the default locale
		// and the rest is kept as it is.
		return line.substring(0, 1).toUpperCase() + line.substring(1);
	}
	
	public static Drawable getTintedDrawable(int drawableId, Context c) {
		Drawable d = c.getResources().getDrawable(drawableId);		
		// Tints with the theme's primary color; tintDrawableWithTheme calls mutate first, so other
		// drawables from the same resource keep their colors.
		return tintDrawableWithTheme(d, c);		
	}
	
	public static Drawable tintDrawableWithTheme(Drawable d, Context context) {
		d.mutate();
		d.setColorFilter(ThemeColors.getPrimaryColor(context), PorterDuff.Mode.SRC_ATOP);
		return d;
	}
	
	public static Drawable createColorDrawable(Resources res, int height, int width, String color) {
		// The parameters are height then width, while Bitmap.createBitmap takes width then height.
		// A blank color falls back to white and a missing # is added, so "FF0000" becomes
		// "#FF0000". Color.parseColor throws IllegalArgumentException on anything it cannot read.
		String useColor = color;
        if (isBlank(color)) {
            useColor = "#FFFFFF";
        }
        if (!useColor.startsWith("#")) {
            useColor = "#" + useColor;
        }
		
		Bitmap bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bmp);	
		canvas.drawColor(Color.parseColor(useColor.trim()));
		
		return new BitmapDrawable(res, bmp);	
	}
	
	public static boolean isBlank(String s) {
		// Whitespace-only strings count as blank here. isEmptyOrNull works differently: it treats
		// " " as not empty but the text "null" as empty.
		if (s == null) {
			return true;
		}
		return "".equals(s.trim());
	}
	
	public static boolean isBatteryCharging(Context context) {
		// ACTION_BATTERY_CHANGED is sticky, so registering a null receiver returns the last
		// broadcast without staying registered. A full battery counts as charging, and a missing
		// status extra reads as -1, which gives false.
		Intent batteryStatus = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
		int status = batteryStatus.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
		boolean charging = status == BatteryManager.BATTERY_STATUS_CHARGING || status == BatteryManager.BATTERY_STATUS_FULL;
		return charging;
	}
	
	public static boolean isEmptyField(JSONObject o, String key) {		
		// isNull catches both a missing key and a JSON null. Beyond that, only an exact empty
		// string counts, so " " is not empty.
		if (o.isNull(key) || o.optString(key) == null || "".equals(o.optString(key))) {
			return true;
		}
		return false;
	}
	
	
	public static void fixListViewHeight(ListView listView) {
	    Adapter listAdapter = listView.getAdapter(); 
	    if (listAdapter == null) {
	        // pre-condition
	        return;
	    }

	    // Sets the list's height to the sum of its rows' measured heights plus one divider between
	    // each pair of rows: three rows of 40 px with 2 px dividers give 120 + 4 = 124.
	    int totalHeight = 0;
	    for (int i = 0; i < listAdapter.getCount(); i++) {
	        View listItem = listAdapter.getView(i, null, listView);
	        // measure(0, 0) passes UNSPECIFIED specs, so each row reports the size it wants.
	        // getView is called with no recycled view, so every row is built once here.
	        listItem.measure(0, 0);
	        totalHeight += listItem.getMeasuredHeight(); 
	    }

	    ViewGroup.LayoutParams params = listView.getLayoutParams();
	    params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
	    listView.setLayoutParams(params);
	}
	
	/**
	 * Converts a List of Integers into an int[]
	 *
	 * @param list List of Integers
	 *
	 * @return An array containing ints.
	 */
	public static int[] toIntArray(List<Integer> list){
		// Every element must be non-null, because unboxing a null Integer throws
		// NullPointerException.
		int[] ret = new int[list.size()];
		Iterator<Integer> iterator = list.iterator();
		for(int i = 0;i < ret.length;i++)
		{
			ret[i] = iterator.next();
		}
		return ret;
	}
	
	public static boolean isEmptyOrNull(String val) {
		if ("".equals(val)) {
			return true;
		}
		// Besides null and the empty string, the literal text "null" also counts as empty;
		// whitespace does not.
		if (val == null || "null".equals(val)) {
			return true;
		}
		return false;
	}

    public static String getDeviceInfo(Context c) {
        String mfg = Build.MANUFACTURER + " ";
        String model = Build.MODEL;
        if (!isBlank(model)) {
            mfg += model + " ";
        }
        return mfg + Build.ID;
    }
	
	
	public static void copyOptionalInt(JSONObject dest, String key, JSONObject source) {
		try {
			// Changes dest only for keys it already has. The source value is copied as an int,
			// with a missing or non-numeric value becoming -1 through optInt, and a zero is put as
			// null, which in org.json removes the key from dest.
			if (dest.has(key)) {
				int val = source.optInt(key, -1);
				if (val == 0) {
					dest.put(key, (String) null);
				} else {
					dest.put(key, val);
				}
			} else {
				dest.put(key, (String) null);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}


	public static void openFile(Context c, String localPath, String mimeType, FragmentManager fm) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			try {
				Method m = StrictMode.class.getMethod("disableDeathOnFileUriExposure");
				m.invoke(null);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		File file = new File(localPath);
        Intent openDoc = new Intent(Intent.ACTION_VIEW);
        openDoc.setDataAndType(Uri.fromFile(file), mimeType);
        openDoc.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        try {
            // A null context falls back to the application context. ActivityNotFoundException
            // means no installed app handles the MIME type; that case is tracked and reported in a
            // dialog shown through fm.
            if (c == null) {
                c = MyHwApplication.getAppContext();
                openDoc.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            c.startActivity(openDoc);
        } catch (ActivityNotFoundException x) {
        	App.getTracker(c).trackPageView(c, "/file-not-supported/" + mimeType);
            UIUtils.showSimpleDialog(c, fm, "No App to Open File!", "You don't have an app that can open files of type " + mimeType + ".", "Ok");
        }
	}

	
	public static int getScreenWidth(Context c) {
		int screenWidth = 0;
		// The decor view width is 0 before the first layout and is not available for a
		// non-activity context; both cases fall back to the display width.
		if (c instanceof Activity) {
			Activity a = (Activity) c; 
			screenWidth = ((ViewGroup)a.getWindow().getDecorView()).getWidth();
		}
		if (screenWidth == 0) {
			screenWidth = getDisplayPixelWidth(c);
		} else {
			if (App.debugLogging) {
				Log.d("AppUtils", "Display width not zero:" + screenWidth);
			}
		}
		return screenWidth;
	}
	
	/**
	 * Truncates a string to maxlen or less
	 */
	public static String truncate(String input, int maxlen)
	{
		// Never pads: "abcdef" with 4 gives "abcd", and with 10 gives the whole string. maxlen
		// must not be negative.
		return input.substring(0, Math.min(input.length(), maxlen));
	}
	
	// Deep comparison that ignores key order. Two nulls are equal; otherwise the sorted key lists
	// must match, nested objects are compared recursively, and every other value, arrays included,
	// is compared with equals.
	public static boolean isJsonEqual(JSONObject j1, JSONObject j2) throws JSONException {
		if (j1 == null) {
			return j2 == null;
		}
		if (j2 == null) {
			return false;
		}
		
		ArrayList<String> n1 = new ArrayList<String>();
		JSONArray jsonK1 = j1.names();
		if (jsonK1 != null) {
			for (int i = 0; i < jsonK1.length(); i++) {
				n1.add(jsonK1.get(i).toString());
			}
		}		
		ArrayList<String> n2 = new ArrayList<String>();
		JSONArray jsonK2 = j2.names();
		if (jsonK2 != null) {
			for (int i = 0; i < jsonK2.length(); i++) {
				n2.add(jsonK2.get(i).toString());
			}
		}
		
		Collections.sort(n1);
		Collections.sort(n2);
		
		if (!n1.equals(n2)) {
			return false;
		}
		
		for (String key : n1) {
			Object val1 = j1.get(key);
			Object val2 = j2.get(key);
			
			if (val1 instanceof JSONObject) {
				if (!(val2 instanceof JSONObject)) {
					return false;
				}
				if (!isJsonEqual((JSONObject) val1, (JSONObject) val2)) {
					return false;
				}
				continue;
			}
			
			if (val1 == null) {
				if (val2 != null) {
					return false;
				}
			} else {
				// equals also compares boxed types, so an Integer 1 and a Double 1.0 under the
				// same key count as different.
				if (!val1.equals(val2)) {
					return false;
				}
			}
		}
		
		return true;
	}
    
}
