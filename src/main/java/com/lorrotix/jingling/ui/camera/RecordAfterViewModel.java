/*
 * View model with no state; it only passes the Application to BaseViewModel for
 * RecordAfterActivity.
 */
package com.lorrotix.jingling.ui.camera;

import android.app.Application;

import androidx.annotation.NonNull;

import com.svkj.basemvvm.base.BaseViewModel;

public class RecordAfterViewModel extends BaseViewModel {
    public RecordAfterViewModel(@NonNull Application application) {
        super(application);
    }
}
