package SmartControlLibMain;

import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A sensor's weekly timetable. timetable_flag 0 or 3 follows the entries, 1 holds the value on
 * and 2 holds it off. An entry acts at a minute of the day, every day (day 0) or on one day of
 * the week (1 Sunday to 7 Saturday, as Calendar counts them).
 */
public class ScheduleObj {
  public int timetable_flag;
  /**
   * Holds the time of the next entry, not the last one. It is Long.MAX_VALUE when no entry lies
   * ahead.
   */
  public long last_datetime = 0;
  public int last_action;
  public int last_action_mode;
  public ArrayList<ScheduleEntry> timetable = new ArrayList<ScheduleEntry>();

  public static class ScheduleEntry {
    public int day;
    public int minute;
    public int action;
    public int mode;
  }

  public void setJSONObj(JSONObject json) {
    timetable_flag = json.optInt("timetable_flag");
    JSONArray list = json.optJSONArray("timetable");
    for (int i = 0; list != null && i < list.length(); i++) {
      JSONObject json2 = list.getJSONObject(i);
      ScheduleEntry se = new ScheduleEntry();
      se.day = json2.optInt("day");
      se.minute = json2.optInt("minute");
      se.action = json2.optInt("action");
      se.mode = json2.optInt("mode");
      timetable.add(se);
    }
  }

  public JSONObject getJSONObject() {
    JSONObject json = new JSONObject();
    json.put("timetable_flag", timetable_flag);
    JSONArray list = new JSONArray();
    for (ScheduleEntry se : timetable) {
      JSONObject json2 = new JSONObject();
      json2.put("day", se.day);
      json2.put("minute", se.minute);
      json2.put("action", se.action);
      json2.put("mode", se.mode);
      list.put(json2);
    }
    json.put("timetable", list);
    return json;
  }

  /**
   * Takes the action and mode of the entry in force at current (def_value and mode 0 when no
   * entry has acted in the last week) and stores the time of the next entry in last_datetime.
   */
  public int updateLast_dateTime(long current, int def_value) {
    ScheduleEntry last = null;
    long last_time = Long.MIN_VALUE;
    long next_time = Long.MAX_VALUE;
    // Fifteen days around current. Any weekday entry occurs once in each week on either side, so
    // the latest past and earliest future times are both found.
    for (int k = -7; k <= 7; k++) {
      Calendar day = Calendar.getInstance();
      day.setTimeInMillis(current);
      // Midnight in the default time zone. A minute above 1439 spills into the next day.
      day.set(Calendar.HOUR_OF_DAY, 0);
      day.set(Calendar.MINUTE, 0);
      day.set(Calendar.SECOND, 0);
      day.set(Calendar.MILLISECOND, 0);
      day.add(Calendar.DAY_OF_MONTH, k);
      int dow = day.get(Calendar.DAY_OF_WEEK);
      for (ScheduleEntry se : timetable) {
        // A day outside 0 to 7 never matches, so that entry is never used.
        if (se.day != 0 && se.day != dow) {
          continue;
        }
        // The long multiply keeps large minutes from overflowing int. Minute 90 adds 5,400,000 ms,
        // which is 01:30.
        long t = day.getTimeInMillis() + se.minute * 60000L;
        // An entry at exactly current counts as having acted. On equal times the first one in
        // timetable wins.
        if (t <= current && t > last_time) {
          last_time = t;
          last = se;
        } else if (t > current && t < next_time) {
          next_time = t;
        }
      }
    }
    if (last != null) {
      last_action = last.action;
      last_action_mode = last.mode;
    } else {
      last_action = def_value;
      last_action_mode = 0;
    }
    last_datetime = next_time;
    return last_action;
  }
}
