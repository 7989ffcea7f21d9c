/*
 * An empty ViewModel subclass that adds no state or behavior.
 */
package com.prinevo.adkx.aac;

import androidx.lifecycle.ViewModel;

public class RepositoryViewModel extends ViewModel {
}
