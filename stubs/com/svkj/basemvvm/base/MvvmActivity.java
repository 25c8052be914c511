/*
 * Stand-in for com.svkj.basemvvm.base.MvvmActivity, part of an MVVM base library that no public
 * registry serves. Only what this app's activities call: it binds getLayoutId() through data
 * binding into mViewDataBinding, creates the view model, then runs initView() and initData().
 */
package com.svkj.basemvvm.base;

import android.content.Context;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

public abstract class MvvmActivity<V extends ViewDataBinding, VM extends BaseViewModel> extends AppCompatActivity {
    protected V mViewDataBinding;

    public abstract int getBindingVariable();

    public abstract int getLayoutId();

    public abstract VM getViewModel();

    public abstract void initView();

    public abstract void initData();

    public abstract boolean enableToolbar();

    public Context getContext() {
        return this;
    }

    protected <T extends ViewModel> T provideViewModel(Class<T> clazz) {
        return new ViewModelProvider(this, ViewModelProvider.AndroidViewModelFactory.getInstance(getApplication())).get(clazz);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mViewDataBinding = DataBindingUtil.setContentView(this, getLayoutId());
        mViewDataBinding.setVariable(getBindingVariable(), getViewModel());
        initView();
        initData();
    }
}
