package com.prinevo.adkx;

import androidx.databinding.BindingBuildInfo;

/**
 * DataBinding info.<br>
 */
@BindingBuildInfo
public class DataBindingInfo {
}
