/*
 * Data binding mapper for this module with no layouts or bindings of its own. collectDependencies
 * lists only the base adapters mapper for the caller to consult as well. Both getDataBinder
 * overloads return null after a tag check, and layout and BR id lookups read two fixed tables held
 * in nested classes.
 */
package com.prinevo.logger;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {
  /**
   * Empty, so get(layoutId) returns 0 and neither overload ever throws for a missing tag.
   */
  private static final SparseIntArray viewTagFlags = new SparseIntArray(0);
  @Override
  public List<DataBinderMapper> collectDependencies() {
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    return result;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view,
      int layoutId) {
    if (viewTagFlags.get(layoutId) > 0) {if (view.getTag() == null) {throw new RuntimeException("view must have a tag");}}
    return null;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View[] views,
      int layoutId) {
    // Null or empty arrays return before views[0] is read.
    if(views == null || views.length == 0) {
      return null;
    }if (viewTagFlags.get(layoutId) > 0) {if (views[0].getTag() == null) {throw new RuntimeException("view must have a tag");}}
    return null;
  }

  @Override
  public int getLayoutId(String tag) {
    // Null and unknown tags both give 0, because layoutIds holds no entries.
    if (tag == null) {
      return 0;
    }
    Integer tmpVal = LayoutIdHolder.layoutIds.get(tag);
    return tmpVal == null ? 0 : tmpVal;
  }

  @Override
  public String convertBrIdToString(int localId) {
    // Only id 0 resolves, to "_all"; any other id returns null.
    String tmpVal = BrIdHolder.brIds.get(localId);
    return tmpVal;
  }

  private static class BrIdHolder {
    static final SparseArray<String> brIds = new SparseArray<String>(1);

    static {
      brIds.put(0, "_all");
    }
  }

  private static class LayoutIdHolder {
    static final HashMap<String, Integer> layoutIds = new HashMap<String, Integer>(0);
  }
}
