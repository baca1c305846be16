/*
 * Supplies homework list rows to the widget host by returning a HomeworkRemoteViewsFactory on the
 * application context and binding intent, logging the call when App.debugLogging is on.
 */
package com.renlavel.widgets;

import app.widget.HomeworkRemoteViewsFactory;

import android.content.Intent;
import android.util.Log;
import android.widget.RemoteViewsService;

import com.renlavel.App;

public class HomeworkSimpleRemoteViewsService extends RemoteViewsService {

    @Override
    public RemoteViewsFactory onGetViewFactory(Intent intent) {
        if (App.debugLogging)
            Log.d("HomeworkSimpleRem", "returning homeworksimplelistprovider");
        return new HomeworkRemoteViewsFactory(getApplicationContext(), intent);
    }

}
