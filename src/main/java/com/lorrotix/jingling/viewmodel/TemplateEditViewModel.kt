package com.lorrotix.jingling.viewmodel

import android.app.Application
import com.svkj.basemvvm.base.BaseViewModel

/**
 * 模板编辑页 ViewModel
 */
class TemplateEditViewModel(application: Application) : BaseViewModel(application)
