/*
 * Declares three callbacks that open pick-list dialogs, each given a KeyValueEditText, a title map
 * and a form field name.
 */
package com.renlavel.homework;

import com.brasato.util.KeyValueEditText;

import java.util.Map;

public interface IHomeworkDetails {
  void showListDialog(KeyValueEditText ref, Map<String,String> titleMap, String formField);
  void showClassListDialog(KeyValueEditText ref, Map<String,String> titleMap, String formField);
  void showRemindersListDialog(KeyValueEditText ref, Map<String,String> titleMap, String formField);
}
