package com.lorrotix.jingling.viewmodel;

import android.app.Application;

import androidx.annotation.NonNull;

import com.svkj.basemvvm.base.BaseViewModel;

/**
 * Holds no state; it only fills the ViewModel type of EditLocalPictureActivity.
 */
public class EditLocalPictureViewModel extends BaseViewModel {
    public EditLocalPictureViewModel(@NonNull Application application) {
        super(application);
    }
}
