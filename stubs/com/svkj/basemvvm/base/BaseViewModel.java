/*
 * Stand-in for com.svkj.basemvvm.base.BaseViewModel, part of an MVVM base library that no public
 * registry serves. Only what this app calls: an AndroidViewModel with the (Application) constructor.
 */
package com.svkj.basemvvm.base;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;

public class BaseViewModel extends AndroidViewModel {
    public BaseViewModel(@NonNull Application application) {
        super(application);
    }
}
