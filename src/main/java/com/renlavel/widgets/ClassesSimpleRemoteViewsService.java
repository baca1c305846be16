/*
 * Hands the widget host a ClassesRemoteViewsFactory, built on the application context and the
 * binding intent, to fill the classes list.
 */
package com.renlavel.widgets;

import app.widget.ClassesRemoteViewsFactory;

import android.content.Intent;
import android.widget.RemoteViewsService;

public class ClassesSimpleRemoteViewsService extends RemoteViewsService {

    @Override
    public RemoteViewsFactory onGetViewFactory(Intent intent) {
        return new ClassesRemoteViewsFactory(getApplicationContext(), intent);
    }

}
