/*
 * Orders announcement JSON objects by the date parsed from their "c" field, newest first.
 */
package com.renlavel.announcements;

import com.brasato.util.BrasatoUtils;

import java.util.Comparator;
import java.util.Date;

import org.json.JSONObject;

public class AnnouncementComparable implements Comparator<JSONObject> {
    @Override
    public int compare(JSONObject square1, JSONObject square2) {
        Date dt1 = BrasatoUtils.getLocalFromStorage(square1.optString("c"));
        Date dt2 = BrasatoUtils.getLocalFromStorage(square2.optString("c"));
        @SuppressWarnings("unchecked")
        Comparable<Date> dd1 =  dt1;
        // Negation reverses the order. If dt1 is later than dt2, compareTo gives a positive value,
        // the negated result is negative, and square1 sorts first.
        return -dd1.compareTo(dt2); // reversed, newest first
    }  
}
